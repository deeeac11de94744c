import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {

    /**
     * The old prisoner's save for the night (event 5, confirm type 1) writes the day, the story
     * flags, the items, the affinity and its level; after a restart, continue brings them back.
     */
    @Test
    public void saveThenContinueKeepsStatsAndFlags() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        final GameData d = e.player;
        // The vendor's second talk opens buying and giving (event 25).
        for (int i = 0; i < 2; i++) {
            Prison.talk(1);
            Prison.closeDialogs();
        }
        Prison.collectItems(3);
        Prison.give(3);
        Harness.press(-7);
        Harness.check("field", Harness.state(13));
        Prison.collectItems(1);
        Prison.talk(0);
        Prison.yes();
        Harness.check("saved, next day", new Harness.Condition() {
            public boolean holds() {
                return d.stats[0] == 2 && e.gameState == 13 && !e.frozen;
            }
        });
        SaveContinueTest.restart();
        SaveContinueTest.continueGame();
        final GameData loaded = Harness.engine.player;
        // The day is saved before the night passes.
        assertEquals(1, loaded.stats[0]);
        assertEquals(-1, loaded.flags[1]);
        assertEquals(-1, loaded.flags[60]);
        assertEquals(1, Harness.engine.itemStock[3][1]);
        assertEquals(48, loaded.stats[2]);
        assertEquals(1, loaded.cellmateLevel);
    }
}
