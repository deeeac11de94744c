import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollectionTest {

    /**
     * The game collection is bought through the purchase screens (SMS answered paid); each of its
     * six games is entered from the grid, played with its keys to its end, counted in the
     * mini-game stats and left back to the grid. A game from the list pays no affinity.
     */
    @Test
    public void everyGameOfTheCollectionPlaysToItsEnd() throws Exception {
        Harness.toMainMenu();
        final GameEngine e = Harness.engine;
        final GameData d = e.player;
        org.microemu.cldc.sms.Connection.paid = true;
        Harness.press(54);
        Harness.press(54);
        Harness.press(-6);
        Harness.check("purchase page", Harness.state(30));
        for (int i = 0; i < 10 && !e.confirming; i++) {
            Harness.press(-6);
        }
        Prison.prompt();
        Harness.press(-6);
        Harness.check("bought", new Harness.Condition() {
            public boolean holds() {
                return e.purchased[3] == 1;
            }
        });
        for (int i = 0; i < 10 && e.gameState != 33; i++) {
            Harness.press(-6);
        }
        Harness.check("collection", Harness.state(33));
        final int[] games = { 4, 1, 0, 5, 8, 9 };
        for (int cell = 0; cell < games.length; cell++) {
            while (e.counters[1] != cell) {
                Harness.press(56);
            }
            Harness.press(53);
            Prison.yes();
            Harness.check("game " + games[cell], Harness.state(25));
            assertEquals(games[cell], d.typeIndex);
            Prison.play();
            assertEquals("result of game " + games[cell], 2, d.status);
            Harness.check("back to the list", Harness.state(33));
            assertEquals(cell + 1, d.stats[20]);
        }
        assertTrue(d.stats[18] > 0);
        assertTrue(d.stats[19] > 0);
        assertEquals(0, d.stats[2] + d.stats[3] + d.stats[4]);
    }
}
