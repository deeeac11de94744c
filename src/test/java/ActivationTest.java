import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActivationTest {

    /** Talks to the old prisoner and answers yes to 是否保存. */
    private static void saveForTheNight() throws Exception {
        Prison.talk(0);
        Prison.yes();
    }

    /**
     * The second night's save opens the activation page; the unpaid message fails, and the right
     * soft key leaves for the main menu, which stays (the save banner does not run on there).
     * Continue plays on at day 2, and the next night asks for activation again.
     */
    @Test
    public void refusedActivationKeepsTheMainMenuAndAsksAgain() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        saveForTheNight();
        Harness.check("first night saved", new Harness.Condition() {
            public boolean holds() {
                return e.player.stats[0] == 2 && e.gameState == 13 && !e.frozen;
            }
        });
        saveForTheNight();
        Harness.check("activation page", Harness.state(30));
        assertEquals(0, e.purchaseItem);
        Harness.press(-6);
        Prison.prompt();
        Harness.press(-6);
        Harness.check("failure page", SmsPurchaseTest.textPage(2));
        Harness.press(-7);
        Harness.check("main menu", Harness.state(4));
        Thread.sleep(3000);
        assertEquals(4, e.gameState);
        SaveContinueTest.continueGame();
        assertEquals(2, e.player.stats[0]);
        saveForTheNight();
        Harness.check("activation again", Harness.state(30));
    }
}
