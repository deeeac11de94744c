import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

    /**
     * Hiding the window during play opens the pause menu; once it is shown again the first entry
     * (继续游戏) goes back to play. Hiding it on a menu screen changes nothing.
     */
    @Test
    public void hidingTheWindowPausesPlay() throws Exception {
        Harness.toMainMenu();
        Harness.canvas.hideNotify();
        assertEquals(4, Harness.engine.gameState);
        Harness.canvas.showNotify();
        Harness.press(-6);
        Harness.check("new-game story", Harness.state(32));
        Harness.press(48);
        NewGameTest.pressWhile(53, Harness.state(32));
        Harness.check("first level", Harness.state(13));
        Harness.canvas.hideNotify();
        assertEquals(14, Harness.engine.gameState);
        assertEquals(13, Harness.engine.savedState);
        assertEquals("\u7ee7\u7eed\u6e38\u620f", Harness.engine.menuItems[0]);
        Thread.sleep(300);
        assertEquals(14, Harness.engine.gameState);
        Harness.canvas.showNotify();
        Harness.press(-6);
        Harness.check("play again", Harness.state(13));
    }
}
