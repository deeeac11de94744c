import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

    /**
     * From chapter 4 (where the story stands after chapters 0-3) each chapter's vendor talk opens
     * its game: the guard's nails, the chef's plates and the guard's fight lead to chapters 5, 6
     * and 7. In the last chapter the old prisoner's last word (the story's last event) sends the
     * hero walking out to the right; the closing text follows on screen 16 after the last dialog,
     * once it has scrolled away the credits, and three presses of the left soft key lead back to
     * the main menu.
     */
    @Test
    public void storyFromChapterFourLeadsToTheEndingAndTheMenu() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        Prison.chapter(4, new int[] { 1, 67, 3, 71, 19, 68, 51, 6, 17 });
        final int[][] npcAndGame = { { 5, 1 }, { 3, 5 }, { 5, 3 } };
        for (int i = 0; i < npcAndGame.length; i++) {
            Prison.talk(1);
            Prison.closeDialogs();
            StoryGamesTest.playStoryGame(npcAndGame[i][0], npcAndGame[i][1]);
            assertEquals(5 + i, e.chapter);
        }
        Prison.talk(1);
        Prison.closeDialogs();
        Prison.talk(0);
        Harness.check("last word", Harness.DIALOG);
        Prison.closeDialogs();
        final int x = e.playerState[1];
        Thread.sleep(500);
        assertTrue("walks out", null == e.playerState || e.playerState[1] > x);
        // Through the door at the area's right end and out: about 30 s.
        assertTrue("ending text", Harness.waitFor(Harness.state(16), 90000));
        Harness.check("ending dialog", Harness.DIALOG);
        assertNotNull(e.storyText);
        assertEquals("dialog of the ordinary ending", 4, e.counters[42]);
        Prison.closeDialogs();
        // The text scrolls 2 px a frame: about 15 s.
        assertTrue("credits", Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return e.counters[0] == 1 && null != e.texts;
            }
        }, 60000));
        assertNotNull(e.texts[0][0]);
        Harness.press(-6);
        Harness.press(-6);
        assertEquals("\u661f\u8fb0\u5de5\u4f5c\u5ba4", e.menuItems[0]);
        Harness.press(-6);
        Harness.check("main menu", Harness.state(4));
        assertEquals("\u65b0\u6e38\u620f", e.menuItems[0]);
    }
}
