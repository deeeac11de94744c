import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    /**
     * In the prison area a talk runs the NPC's dialog and opens the next story event: the guard's
     * nails job, a mini-game played with key 5 to its end, which counts, pays and raises the
     * guard's affinity, then returns to the field without starting another game.
     */
    @Test
    public void talkOpensTheGuardsJobWhichIsPlayedToItsEnd() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        final GameData d = e.player;
        assertEquals("vendor marked", 1, e.npcs[1][16]);
        assertEquals("guard not yet", 0, e.npcs[5][16]);
        Prison.talk(1);
        Harness.check("talk", Harness.DIALOG);
        assertEquals(-1, d.flags[1]);
        Prison.closeDialogs();
        Harness.check("guard marked", new Harness.Condition() {
            public boolean holds() {
                return e.npcs[5][16] == 1;
            }
        });
        Prison.talk(5);
        Harness.check("job talk", new Harness.Condition() {
            public boolean holds() {
                return e.dialogActive && e.challengePending;
            }
        });
        assertEquals(22, e.counters[42]);
        Prison.closeDialogs();
        Harness.check("nails", Harness.state(25));
        assertEquals(1, d.typeIndex);
        assertEquals(1, e.chapter);
        Prison.yes();
        Prison.closeDialogs();
        for (int i = 0; i < 120 && d.status != 2; i++) {
            Harness.press(53);
        }
        Harness.check("back in the field", Harness.state(13));
        assertEquals(1, d.stats[20]);
        assertEquals(1, d.stats[19]);
        assertTrue(d.stats[18] >= 6);
        assertEquals(10, d.stats[3]);
        assertEquals(100, d.stats[8]);
        Thread.sleep(1500);
        assertEquals("no other game follows", 13, e.gameState);
        final int x = e.playerState[1];
        Harness.hold(52, 600);
        assertTrue("walks again", e.playerState[1] < x);
    }
}
