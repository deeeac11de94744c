/*
 * Walks two text-message flows from the main menu, with every send answered as unpaid. Entry 2 is
 * the game collection purchase: it ends on failure page 2, purchased[3] stays 0, and taking the
 * entry again still shows the purchase page. Entry 6 is the score screen: it passes through tabs
 * 0, 1 and 4, sends the typed number (or 0 when nothing is typed) and comes back to tab 1 each
 * time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Purchases and the score upload send their text message through SmsSender; the stand-in answers
 * unpaid, so the game shows the failure page and nothing unlocks.
 */
public class SmsPurchaseTest {

    /**
     * Reuses the canvas if an earlier test in the same run left one open. Otherwise it starts the
     * game. Either way, nothing goes on until state 4 holds.
     */
    private static void home() throws Exception {
        if (null == Harness.canvas) {
            Harness.toMainMenu();
        }
        Harness.check("main menu", Harness.state(4));
    }

    /**
     * Key 54 steps the main-menu cursor kept in counters[1] until it rests on entry. The left soft
     * key (-6) then takes that entry. There is no time limit, so an entry the cursor never reaches
     * keeps this loop running.
     */
    private static void select(final int entry) throws Exception {
        while (Harness.engine.counters[1] != entry) {
            Harness.press(54);
        }
        Harness.press(-6);
    }

    /**
     * Names the state 30 pages these tests wait for: page 0 is the purchase page and page 2 is the
     * failure page.
     */
    static Harness.Condition textPage(final int page) {
        return new Harness.Condition() {
            public boolean holds() {
                return Harness.engine.gameState == 30 && Harness.engine.textPage == page;
            }
        };
    }

    /**
     * The popup only takes keys once counters[45] reaches 6, so the next press lands on the open
     * question.
     */
    private static final Harness.Condition POPUP_OPEN = new Harness.Condition() {
        public boolean holds() {
            return Harness.engine.confirming && Harness.engine.counters[45] == 6;
        }
    };

    /**
     * Score screen tabs (state 35) are told apart by counters[1]: 0 is the score page, 1 the QQ
     * page and 4 the number entry.
     */
    private static Harness.Condition tab(final int tab) {
        return new Harness.Condition() {
            public boolean holds() {
                return Harness.engine.gameState == 35 && Harness.engine.counters[1] == tab;
            }
        };
    }

    /** The locked game collection: its page, the send question, yes, the failure page. */
    @Test
    public void unpaidCollectionPurchaseFailsAndStaysLocked() throws Exception {
        home();
        final GameEngine engine = Harness.engine;
        select(2);
        Harness.check("purchase page", textPage(0));
        Harness.press(-6);
        Harness.check("send question", POPUP_OPEN);
        assertEquals("是否发送短信", engine.message);
        Harness.press(-6);
        Harness.check("failure page", textPage(2));
        assertArrayEquals(new String[] { "BUY", "5550102" }, engine.smsTarget);
        assertEquals("短信发送失败，", engine.texts[2][0]);
        assertEquals(0, engine.purchased[3]);
        Harness.press(-7);
        Harness.check("main menu", Harness.state(4));
        // Leaving the failure page keeps the cursor on entry 2, so no key 54 is needed before
        // reopening it.
        assertEquals(2, engine.counters[1]);
        Harness.press(-6);
        Harness.check("still locked", textPage(0));
        Harness.press(-7);
        Harness.check("main menu", Harness.state(4));
    }

    /** The QQ number typed on the score screen (* deletes, empty sends 0) goes out and fails. */
    @Test
    public void scoreUploadSendsTheTypedNumberAndFails() throws Exception {
        home();
        final GameEngine engine = Harness.engine;
        select(6);
        Harness.check("score page", tab(0));
        Harness.press(-6);
        Harness.check("QQ page", tab(1));
        Harness.press(-6);
        Harness.check("number entry", tab(4));
        // Keys 49, 50 and 51 type 1, 2 and 3, then 42 (*) deletes the 3, and 53 adds 5, giving
        // "125".
        final int[] keys = { 49, 50, 51, 42, 53 };
        for (int i = 0; i < keys.length; i++) {
            Harness.press(keys[i]);
        }
        assertEquals("125", engine.inputText);
        Harness.press(-6);
        Harness.check("upload failure page", textPage(2));
        assertEquals(5, engine.purchaseItem);
        assertArrayEquals(new String[] { "REG", "5550103" }, engine.registerTarget);
        Harness.press(-7);
        Harness.check("QQ page again", tab(1));

        // Second send with nothing typed: the text field becomes "0".
        Harness.press(-6);
        Harness.check("number entry", tab(4));
        Harness.press(-6);
        Harness.check("upload failure page", textPage(2));
        assertEquals("0", engine.inputText);
        Harness.press(-7);
        Harness.check("QQ page again", tab(1));
        Harness.press(-7);
        Harness.check("main menu", Harness.state(4));
    }
}
