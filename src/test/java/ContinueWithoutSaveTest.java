/*
 * Checks that, with an empty record store, choosing the second main-menu entry and pressing the
 * left soft key leaves the main menu up, no slot loaded and day zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueWithoutSaveTest {

    /** With nothing saved, 继续游戏 loads nothing: the main menu stays. */
    @Test
    public void continueWithoutASaveStaysOnTheMenu() throws Exception {
        Harness.toMainMenu();
        Harness.press(54);
        assertEquals(1, Harness.engine.counters[1]);
        Harness.press(-6);
        Thread.sleep(1000);
        assertEquals(4, Harness.engine.gameState);
        assertEquals(-1, Harness.engine.savedSlot);
        assertEquals(0, Harness.engine.player.stats[0]);
    }
}
