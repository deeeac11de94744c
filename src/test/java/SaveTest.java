import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {

    /**
     * The old prisoner's save for the night (event 5, confirm type 1) writes the day, the story
     * flags, the items, the affinity and its level; after quitting through the system menu, continue brings back exactly
     * what was saved, not what changed after the save.
     */
    @Test
    public void saveThenContinueKeepsStatsAndFlags() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        final GameData d = e.player;
        Prison.talk(1);
        Prison.closeDialogs();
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
        Prison.talk(2);
        Harness.check("item after the save", new Harness.Condition() {
            public boolean holds() {
                return e.cardCounts[3][1] == 2 && !e.bannerVisible;
            }
        });
        Harness.press(-7);
        Harness.check("pause", Harness.state(14));
        for (int i = 0; i < 3; i++) {
            Harness.press(56);
        }
        Harness.press(53);
        Harness.check("system menu", Harness.state(29));
        for (int i = 0; i < 3; i++) {
            Harness.press(56);
        }
        Harness.press(53);
        Harness.check("main menu", Harness.state(4));
        Harness.press(54);
        Harness.press(53);
        Harness.check("prison area", new Harness.Condition() {
            public boolean holds() {
                return e.gameState == 13 && e.areaType == 1 && null != e.playerState;
            }
        });
        // The day is saved before the night passes.
        assertEquals(1, d.stats[0]);
        assertEquals(-1, d.flags[1]);
        assertEquals(1, e.cardCounts[3][1]);
        assertEquals(48, d.stats[2]);
        assertEquals(1, d.cellmateLevel);
    }
}
