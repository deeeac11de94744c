/*
 * Goes from the main menu to entry 2 and sends the purchase from its page. With sends answered as
 * paid, the test expects text page 3, purchased[3] set to 1 and the main menu cursor left on entry
 * 2. Taking entry 2 again must then open the collection screen (state 33), not the purchase page.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With the stand-in answering paid, buying the game collection opens it. */
public class PaidPurchaseTest {

    @Test
    public void paidCollectionPurchaseOpensTheCollection() throws Exception {
        // This static flag is set before any menu step, so the send made later in this test is
        // answered as paid.
        org.microemu.cldc.sms.Connection.paid = true;
        Harness.toMainMenu();
        final GameEngine engine = Harness.engine;
        while (engine.counters[1] != 2) {
            Harness.press(54);
        }
        Harness.press(-6);
        Harness.check("purchase page", Harness.state(30));
        Harness.press(-6);
        Harness.check("send question", new Harness.Condition() {
            public boolean holds() {
                return engine.confirming && engine.counters[45] == 6;
            }
        });
        Harness.press(-6);
        Harness.check("success page", new Harness.Condition() {
            public boolean holds() {
                return engine.textPage == 3;
            }
        });
        assertEquals(1, engine.purchased[3]);
        assertEquals("游戏合集已开通！", engine.texts[3][0]);
        Harness.press(-6);
        Harness.check("main menu", Harness.state(4));
        // The cursor stays on entry 2 after the success page, so one more left soft key reopens
        // the same entry.
        assertEquals(2, engine.counters[1]);
        Harness.press(-6);
        Harness.check("game collection", Harness.state(33));
    }
}
