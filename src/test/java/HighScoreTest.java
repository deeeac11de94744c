import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest {

    /** Walks right to NPC npc and talks to it until its dialog has closed. */
    private static void talkTo(final int npc) throws Exception {
        Harness.canvas.keyPressed(54);
        try {
            Harness.check("near NPC " + npc, new Harness.Condition() {
                public boolean holds() {
                    return Harness.engine.nearNpc && Harness.engine.actionType == npc;
                }
            });
        } finally {
            Harness.canvas.keyReleased(54);
        }
        Harness.press(53);
        Harness.check("talk", Harness.DIALOG);
        NewGameTest.pressWhile(53, Harness.DIALOG);
    }

    /**
     * In the prison area the hero talks to NPC 1, then to NPC 5, who sets the first mini-game
     * (press 5 to score). Quitting from the system menu saves its score; after a restart the
     * score screen (游戏积分) still shows it.
     */
    @Test
    public void newHighScoreIsKeptAcrossARestart() throws Exception {
        FieldKeysTest.toPrisonArea();
        talkTo(1);
        talkTo(5);
        Harness.check("mini-game", Harness.state(25));
        Prison.yes();
        NewGameTest.pressWhile(53, Harness.state(25));
        Harness.check("back in the area", Harness.state(13));
        final int score = Harness.engine.player.stats[18] + 2 * Harness.engine.player.stats[19];
        assertTrue("scored", score > 0);
        SaveContinueTest.quitToMenu();
        assertEquals(score, Harness.engine.highScores[9]);

        SaveContinueTest.restart();
        while (Harness.engine.values[1] != 6) {
            Harness.press(54);
        }
        Harness.press(-6);
        Harness.check("score screen", Harness.state(35));
        assertEquals(score, Harness.engine.affinityScore);
    }
}
