import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a text resource into a table of groups of items. Callers build a loader on the stream and
 * then ask loadTable for the table with the same path.
 *
 * File format: UTF-8, one item per line. A line starting with '#' ends the current group, so it
 * can also carry a comment. Blank lines are skipped, as is a group with no items, so every group
 * holds at least one item. A leading BOM and '\r' are stripped.
 */
public class TextLoader
{
    private static String[][] table;

    public TextLoader(final InputStream in) {
        super();
        TextLoader.table = null;
        // A missing resource gives a null stream; loadTable then returns a blank table.
        if (in == null) {
            return;
        }
        final Vector groups = new Vector();
        Vector items = new Vector();
        final StringBuffer line = new StringBuffer();
        try {
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            final char[] buffer = new char[256];
            int n;
            while ((n = reader.read(buffer, 0, buffer.length)) > 0) {
                for (int i = 0; i < n; ++i) {
                    if (buffer[i] == '\n') {
                        items = TextLoader.addLine(line.toString(), groups, items);
                        line.setLength(0);
                    }
                    else if (buffer[i] != '\r' && buffer[i] != '\ufeff') {
                        line.append(buffer[i]);
                    }
                }
            }
            items = TextLoader.addLine(line.toString(), groups, items);
            TextLoader.addGroup(groups, items);
            reader.close();
        }
        catch (final IOException e) {
            e.printStackTrace();
            return;
        }
        if (groups.size() > 0) {
            TextLoader.table = new String[groups.size()][];
            groups.copyInto(TextLoader.table);
        }
    }

    // Adds one line to the current group, or closes the group at a '#' line and returns a new one.
    private static Vector addLine(final String line, final Vector groups, final Vector items) {
        if (line.startsWith("#")) {
            TextLoader.addGroup(groups, items);
            return new Vector();
        }
        if (line.trim().length() > 0) {
            items.addElement(line);
        }
        return items;
    }

    private static void addGroup(final Vector groups, final Vector items) {
        if (items.size() > 0) {
            final String[] group = new String[items.size()];
            items.copyInto(group);
            groups.addElement(group);
        }
    }

    /**
     * Returns the table read by the last loader. Without one (no stream, or nothing read) it is 32
     * groups of one blank item, so the group indexes the callers use stay in range.
     */
    public static String[][] loadTable(final String path) {
        if (TextLoader.table == null) {
            final String[][] blank = new String[32][];
            for (int i = 0; i < blank.length; ++i) {
                blank[i] = new String[] { " " };
            }
            return blank;
        }
        return TextLoader.table;
    }
}
