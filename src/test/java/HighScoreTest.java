import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest {

    /**
     * In the prison area the hero talks to NPC 1, then to NPC 5, who sets the first mini-game
     * (press 5 to score). Quitting from the system menu saves its score; after a restart the
     * score screen (游戏积分) still shows it.
     */
    @Test
    public void newHighScoreIsKeptAcrossARestart() throws Exception {
        Prison.enter();
        Prison.guardsJob();
        final int score = Harness.engine.player.stats[18] + 2 * Harness.engine.player.stats[19];
        assertTrue("scored", score > 0);
        SaveContinueTest.quitToMenu();
        assertEquals(score, Harness.engine.highScores[9]);

        SaveContinueTest.restart();
        while (Harness.engine.counters[1] != 6) {
            Harness.press(54);
        }
        Harness.press(-6);
        Harness.check("score screen", Harness.state(35));
        assertEquals(score, Harness.engine.affinityScore);
    }
}
