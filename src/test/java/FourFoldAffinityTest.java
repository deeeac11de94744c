/*
 * Buys the four-fold purchase from the recharge menu in the prison area with the SMS connection
 * set to answer paid, then checks that the guard's job pays four-fold and that the multiplier is
 * back after quitting, restarting and continuing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With the stand-in answering paid, 四倍好感 makes affinity count four-fold, also after a restart. */
public class FourFoldAffinityTest {

    @Test
    public void fourFoldPurchaseMultipliesTheGuardsJob() throws Exception {
        org.microemu.cldc.sms.Connection.paid = true;
        Prison.enter();
        final GameEngine e = Harness.engine;
        Harness.press(48);
        Harness.check("recharge menu", Harness.state(24));
        Harness.press(56);
        Harness.press(-6);
        Harness.check("purchase page", SmsPurchaseTest.textPage(0));
        // The number of pages before the confirmation step is not fixed here, so the left soft key
        // is pressed until the engine is confirming.
        while (!e.confirming) {
            Harness.press(-6);
        }
        Prison.prompt();
        Harness.press(-6);
        Harness.check("success page", SmsPurchaseTest.textPage(3));
        assertEquals(1, e.purchased[1]);
        // State 30 is the purchase screen; its pages are pressed through until it is left.
        while (e.gameState == 30) {
            Harness.press(-6);
        }
        Harness.press(-7);
        Harness.check("field", Harness.state(13));
        Prison.guardsJob();
        // 40 is what the guard's job adds with the purchase in effect.
        assertEquals(40, e.player.stats[3]);
        SaveContinueTest.quitToMenu();
        SaveContinueTest.restart();
        SaveContinueTest.continueGame();
        Harness.check("four-fold after continue", new Harness.Condition() {
            public boolean holds() {
                return Harness.engine.player.multiplier == 4;
            }
        });
    }
}
