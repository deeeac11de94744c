import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActionColumnTest {

    private static void assertStill(final String what, final boolean column, final boolean box)
            throws Exception {
        Thread.sleep(300);
        assertEquals(what, 13, Harness.engine.gameState);
        assertEquals(what, column, Harness.engine.actionColumnOpen);
        assertEquals(what, box, Harness.engine.workBoxOpen);
    }

    /**
     * Next to the chef (work open, as after the night's save) 5 opens the column: talk, a grey
     * give that does nothing, work, close. The work box offers 洗盘子 and a grey 接盘子; the right
     * soft key closes the box, then the column. 洗盘子 plays game 0, which pays the chef's
     * affinity and money, and returns to the field. Once buying and giving are open (event 25)
     * the column gives and buys through the item screen.
     */
    @Test
    public void columnTalksWorksGivesAndBuys() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        final GameData d = e.player;
        Prison.chapter(0, new int[] { 4 });
        Prison.column(3);
        assertTrue("marker follows the near NPC", e.npcMarkerVisible);
        assertArrayEquals(new int[] { 0, 12, 2, 4 }, e.npcActions[3]);
        final int x = e.playerState[1];
        Harness.press(54);
        assertEquals("the hero stays", x, e.playerState[1]);
        Harness.press(56);
        Harness.press(53);
        assertStill("grey give", true, false);
        Harness.press(50);
        Harness.press(53);
        Harness.check("talk", Harness.DIALOG);
        assertFalse(e.actionColumnOpen);
        Prison.closeDialogs();

        Prison.choose(3, 2);
        assertStill("work box", false, true);
        Harness.press(-7);
        assertStill("back to the column", true, false);
        Harness.press(-7);
        assertStill("closed", false, false);
        Prison.choose(3, 2);
        Harness.press(56);
        Harness.press(53);
        assertStill("grey job", false, true);
        Harness.press(56);
        Harness.press(53);
        Harness.check("洗盘子", Harness.state(25));
        assertEquals(0, d.typeIndex);
        Prison.play();
        Harness.check("field", Harness.state(13));
        assertEquals(10, d.stats[4]);
        assertEquals(100, d.stats[8]);

        Prison.talk(1);
        Prison.closeDialogs();
        Prison.talk(1);
        Harness.check("buying and giving open", Harness.DIALOG);
        Prison.closeDialogs();
        Prison.choose(3, 1);
        Harness.check("give", Harness.state(28));
        assertEquals(2, e.menuMode);
        Harness.press(-7);
        Harness.check("field again", Harness.state(13));
        Prison.choose(1, 2);
        Harness.check("buy", Harness.state(28));
        assertEquals(0, e.menuMode);
    }
}
