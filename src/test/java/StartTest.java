/*
 * Starts the game and follows it from the title frames to the music prompt, then checks that key
 * -6 reaches the main menu with sound setting 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashGivesWayToTitleThenMusicPrompt() throws Exception {
        Harness.start();
        // The title state comes after the game has been running a while, so this waits for it for
        // up to 5000 ms instead of checking it once.
        assertTrue("title frames", Harness.waitFor(Harness.state(1), 5000));
        Harness.check("music prompt", Harness.state(23));
        Harness.press(-6);
        Harness.check("main menu", Harness.state(4));
        assertEquals(1, Harness.engine.soundSetting);
        assertEquals("\u65b0\u6e38\u620f", Harness.engine.menuItems[0]);
    }
}
