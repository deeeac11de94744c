import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GiftTest {

    /**
     * Items handed over by a talk are given to Xiao Li from the gift list (state 28, mode 2) three
     * at a time; the cellmate's affinity rises by 16 each and reaches level 2 on the affinity
     * screen (pause menu entry 1, state 31).
     */
    @Test
    public void giftRaisesAffinityAndLevel() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        final GameData d = e.player;
        Prison.chapter(0, new int[] { 60 });
        Prison.collectItems(3);
        Prison.give(3);
        assertEquals(2, e.menuMode);
        assertEquals(48, d.stats[2]);
        assertEquals(0, e.itemStock[3][1]);
        Harness.press(-7);
        Harness.check("field", Harness.state(13));
        Harness.press(-7);
        Harness.check("pause menu", Harness.state(14));
        Harness.press(56);
        Harness.press(53);
        Harness.check("affinity screen", Harness.state(31));
        assertEquals(1, d.cellmateLevel);
        assertEquals(8, d.stats[2] - d.levelStart[1][d.cellmateLevel]);
        assertEquals(0, d.guardLevel);
    }
}
