import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads tables of short values from a text stream (/wh.txt). One row per line, the values of a
 * row separated by spaces or commas, and the tables separated by a line that starts with '#'.
 * Rows may have different lengths; empty lines are skipped.
 */
public final class TableReader {

    private InputStream in;

    public TableReader(final InputStream in) {
        this.in = in;
    }

    /**
     * Returns tables[table][row][value]. Without a stream, or when it cannot be read, the result
     * is two tables of 13 rows of 12 zeros, the shape the engine indexes.
     */
    public final short[][][] readTables() {
        if (null == this.in) {
            return new short[2][13][12];
        }
        Vector tables = new Vector();
        Vector rows = new Vector();
        Vector row = new Vector();
        int value = 0;
        boolean negative = false;
        boolean inNumber = false;
        boolean comment = false;
        boolean lineStart = true;
        try {
            int c;
            do {
                c = this.in.read();
                if (c == '#' && lineStart) {
                    // separator line: the table read so far ends here
                    comment = true;
                    if (rows.size() > 0) {
                        tables.addElement(rows);
                        rows = new Vector();
                    }
                } else if (c >= '0' && c <= '9' && !comment) {
                    value = value * 10 + (c - '0');
                    inNumber = true;
                } else if (c == '-' && !comment) {
                    negative = true;
                } else {
                    if (inNumber) {
                        row.addElement(new Integer(negative ? -value : value));
                    }
                    value = 0;
                    negative = false;
                    inNumber = false;
                    if (c == '\n' || c == -1) {
                        if (row.size() > 0) {
                            rows.addElement(row);
                            row = new Vector();
                        }
                        comment = false;
                    }
                }
                lineStart = c == '\n';
            } while (c != -1);
            this.in.close();
        } catch (IOException e) {
            return new short[2][13][12];
        }
        if (rows.size() > 0) {
            tables.addElement(rows);
        }
        short[][][] result = new short[tables.size()][][];
        for (int t = 0; t < result.length; t++) {
            rows = (Vector) tables.elementAt(t);
            result[t] = new short[rows.size()][];
            for (int r = 0; r < result[t].length; r++) {
                row = (Vector) rows.elementAt(r);
                result[t][r] = new short[row.size()];
                for (int v = 0; v < result[t][r].length; v++) {
                    result[t][r][v] = (short) ((Integer) row.elementAt(v)).intValue();
                }
            }
        }
        return result;
    }
}
