import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    private static void select(final int entry) throws Exception {
        while (Harness.engine.counters[1] != entry) {
            Harness.press(54);
        }
        Harness.press(-6);
    }

    /**
     * Each main-menu entry opens its screen and the right soft key brings the menu back (the
     * score screen offers it from its second page on); help and contact open at their first
     * page even after the help was paged to its end; the sound menu keeps the choice.
     */
    @Test
    public void everyEntryOpensItsScreenAndBackComesHome() throws Exception {
        Harness.toMainMenu();
        final int[][] entries = { { 2, 30 }, { 4, 6 }, { 5, 7 }, { 6, 35 }, { 8, 36 } };
        for (int i = 0; i < entries.length; i++) {
            select(entries[i][0]);
            Harness.check("screen " + entries[i][1], Harness.state(entries[i][1]));
            if (entries[i][1] == 35) {
                Harness.press(54);
            }
            if (entries[i][1] == 6) {
                // Pages the help to its end; the contact page after it starts at its first line.
                for (int page = 0; page < 3; page++) {
                    Harness.press(56);
                }
                assertEquals(12, Harness.canvas.listOffset);
            }
            if (entries[i][1] == 7) {
                assertEquals(0, Harness.canvas.listOffset);
            }
            Harness.press(-7);
            Harness.check("menu after screen " + entries[i][1], Harness.state(4));
        }
        select(4);
        Harness.check("help again", Harness.state(6));
        assertEquals(0, Harness.canvas.listOffset);
        Harness.press(-7);
        Harness.check("menu", Harness.state(4));
        assertEquals(0, Harness.engine.soundSetting);
        select(3);
        Harness.check("sound menu", Harness.state(5));
        Harness.press(-6);
        Harness.check("menu", Harness.state(4));
        assertEquals(1, Harness.engine.soundSetting);
    }
}
