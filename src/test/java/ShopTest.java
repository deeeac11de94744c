import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {

    private static final Harness.Condition SHOP = new Harness.Condition() {
        public boolean holds() {
            return Harness.engine.gameState == 28 && Harness.engine.menuMode == 0;
        }
    };

    /**
     * With the guard's pay in hand, the vendor's second story talk opens buying (event 25) and the
     * buy icon of the vendor's column opens the shop: one item is bought for its price and shows in 持有物品; a second
     * one is short of money and opens the money purchase, which fails unpaid and returns to the
     * shop, as key 0 there does too.
     */
    @Test
    public void vendorOpensTheShopWhereMoneyBuysItems() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        final GameData d = e.player;
        Prison.guardsJob();
        assertEquals(100, d.stats[8]);
        Prison.talk(1);
        Prison.closeDialogs();
        assertEquals(-1, d.flags[60]);
        Prison.choose(1, 2);
        Harness.check("shop", SHOP);
        assertEquals(5, e.itemList.size());
        Harness.press(53);
        Prison.yes();
        Harness.check("bought", new Harness.Condition() {
            public boolean holds() {
                return e.itemStock[0][1] == 1;
            }
        });
        assertEquals(100 - e.priceTable[0][1], d.stats[8]);
        Harness.press(53);
        Prison.yes();
        Harness.check("money purchase", SmsPurchaseTest.textPage(0));
        assertEquals("\u91d1\u94b1\u4e0d\u8db3", e.message);
        assertEquals(1, e.itemStock[0][1]);
        Harness.press(-7);
        Harness.check("shop again", SHOP);
        Harness.press(48);
        Harness.check("money purchase", SmsPurchaseTest.textPage(0));
        Harness.press(-6);
        Prison.prompt();
        Harness.press(-6);
        Harness.check("failure page", SmsPurchaseTest.textPage(2));
        Harness.press(-7);
        Harness.check("back to the shop", SHOP);
        Harness.press(-7);
        Harness.check("field", Harness.state(13));
        Harness.press(-7);
        Harness.check("pause menu", Harness.state(14));
        SaveContinueTest.choose(2);
        Harness.check("持有物品", Harness.state(28));
        assertEquals(1, e.menuMode);
        assertEquals(1, e.itemList.size());
        assertEquals(1, ((int[]) e.itemList.elementAt(0))[1]);
    }
}
