import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

    /**
     * The ending loader (state 22) shows the closing text on screen 16; once it has scrolled
     * away the credits follow, and three presses of the left soft key lead back to the main
     * menu. Nothing in the game sets state 22 yet (and the story that leads to it is far beyond
     * a short test), so the test starts it from the main menu.
     */
    @Test
    public void endingRunsItsTextAndCreditsAndReturnsToTheMenu() throws Exception {
        Harness.toMainMenu();
        Harness.engine.gameState = 22;
        Harness.check("ending text", Harness.state(16));
        assertNotNull(Harness.engine.introText);
        // The text scrolls 2 px a frame: about 15 s.
        assertTrue("credits", Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Harness.engine.values[0] == 1 && null != Harness.engine.texts;
            }
        }, 60000));
        assertNotNull(Harness.engine.texts[0][0]);
        Harness.press(-6);
        Harness.press(-6);
        assertEquals("\u661f\u8fb0\u5de5\u4f5c\u5ba4", Harness.engine.menuItems[0]);
        Harness.press(-6);
        Harness.check("main menu", Harness.state(4));
        assertEquals("\u65b0\u6e38\u620f", Harness.engine.menuItems[0]);
    }
}
