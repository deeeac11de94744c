import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    /** Presses key while the game stays in the given state (story pages, level dialogs). */
    static void pressWhile(final int key, final Harness.Condition condition) throws Exception {
        final long end = System.currentTimeMillis() + 60000;
        while (condition.holds() && System.currentTimeMillis() < end) {
            Harness.press(key);
        }
    }

    /** From the main menu: new game, its story skipped with 0 and paged with 5, up to play. */
    static void newGame() throws Exception {
        Harness.toMainMenu();
        Harness.press(-6);
        Harness.check("new-game story", Harness.state(32));
        Harness.press(48);
        pressWhile(53, Harness.state(32));
        Harness.check("first level", Harness.state(13));
    }

    /** A new game shows its story and then loads the first level: the truck ride, level 7. */
    @Test
    public void newGameRunsItsIntroAndReachesTheFirstLevel() throws Exception {
        newGame();
        assertEquals(0, Harness.engine.areaType);
        assertEquals(7, Harness.engine.level);
        assertEquals(1, Harness.engine.player.stats[0]);
    }
}
