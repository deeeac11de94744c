import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The text files as a new player meets them: a purchase page (rate3.txt), the truck tutorial
 * (helptalk.txt) and an NPC's chatter (3talk.txt) paged with 5, and the description (daoju.txt)
 * of an item the player was given, on the item screen.
 */
public class TextFilesTest {

    private static void select(final int entry) throws Exception {
        while (Harness.engine.counters[1] != entry) {
            Harness.press(54);
        }
        Harness.press(-6);
    }

    /** Presses key until the condition holds, at most 40 times. */
    private static void pressUntil(final int key, final Harness.Condition condition) throws Exception {
        for (int i = 0; i < 40 && !condition.holds(); i++) {
            Harness.press(key);
        }
        Harness.check("condition after key " + key, condition);
    }

    /** Holds key down until the condition holds. */
    private static void holdUntil(final int key, final Harness.Condition condition) throws Exception {
        Harness.canvas.keyPressed(key);
        final boolean reached = Harness.waitFor(condition, 60000);
        Harness.canvas.keyReleased(key);
        assertTrue("condition while holding " + key, reached);
    }

    private static final Harness.Condition BOX_OPEN = new Harness.Condition() {
        public boolean holds() {
            return Harness.engine.dialogActive && Harness.engine.counters[41] == 6;
        }
    };

    private static String shown() {
        final GameEngine engine = Harness.engine;
        return engine.texts[engine.counters[42]][engine.counters[43]];
    }

    @Test
    public void purchasePageDialogPagesAndItemDescriptionsShowTheirFiles() throws Exception {
        Harness.toMainMenu();
        final GameEngine engine = Harness.engine;

        // The game collection is locked: its purchase page shows group 0 of rate3.txt.
        select(2);
        Harness.check("purchase page", Harness.state(30));
        assertEquals(3, engine.purchaseItem);
        assertEquals(0, engine.textPage);
        assertEquals("开通游戏合集后，", engine.texts[0][0]);
        assertEquals("需发送1条短信。", engine.texts[0][4]);
        Harness.press(-7);
        Harness.check("menu", Harness.state(4));

        // New game: skip the story, page its dialogs with 5 up to the truck level.
        select(0);
        Harness.check("story", Harness.state(32));
        Harness.press(48);
        pressUntil(53, Harness.state(13));
        Harness.check("tutorial box", BOX_OPEN);
        assertEquals("你爬上了运货的卡车，车子开动了！", shown());
        Harness.press(53);
        assertEquals("车身会左右晃动，用4、6键左右移动，站稳别从车上掉下去。", shown());
        Prison.closeDialogs();

        // Climb to the prison area and talk to the cook (NPC 3, no story event in chapter 0).
        holdUntil(54, Harness.state(32));
        Harness.press(48);
        pressUntil(53, new Harness.Condition() {
            public boolean holds() {
                return engine.gameState == 13 && engine.areaType == 1 && !engine.dialogActive;
            }
        });
        // On the way the inmate NPC 2 hands over a cigarette (item 3) for the item screen below.
        Prison.talk(2);
        Harness.check("cigarette", new Harness.Condition() {
            public boolean holds() {
                return engine.itemStock[3][1] == 1;
            }
        });
        Prison.talk(3);
        Harness.check("talk box", BOX_OPEN);
        assertEquals("今天做了土豆炖肉，快去排队吧。", engine.texts[0][0]);
        assertEquals(3, engine.texts.length);
        Prison.closeDialogs();

        // Pause menu entry 2 opens the item screen, which reads the descriptions.
        Harness.press(-7);
        Harness.check("pause menu", Harness.state(14));
        pressUntil(56, new Harness.Condition() {
            public boolean holds() {
                return engine.counters[1] == 2;
            }
        });
        Harness.press(-6);
        Harness.check("item screen", new Harness.Condition() {
            public boolean holds() {
                return engine.gameState == 28 && null != engine.daojuTable;
            }
        });
        // The selected row's description is daojuTable[item][0].
        assertEquals(1, engine.itemList.size());
        final int item = ((int[]) engine.itemList.elementAt(engine.counters[1]))[0];
        assertEquals(3, item);
        assertEquals("狱中的硬通货，送给狱友增加好感。", engine.daojuTable[item][0]);
        assertEquals(10, engine.daojuTable.length);
    }
}
