import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryGamesTest {

    static void playStoryGame(final int npc, final int game) throws Exception {
        final GameEngine e = Harness.engine;
        Prison.talk(npc);
        Harness.check("talk with " + npc, Harness.DIALOG);
        Prison.closeDialogs();
        if (e.confirming) {
            Prison.yes();
        }
        Harness.check("game " + game, Harness.state(25));
        assertEquals(game, e.player.typeIndex);
        Prison.prompt();
        assertEquals("the question offers 手动 / 自动", 1, e.choiceIndex);
        Prison.play();
        assertEquals("result of game " + game, 2, e.player.status);
        Harness.check("field after game " + game, Harness.state(13));
    }

    /**
     * The story's games follow one another through the chapters: the guard's nails job, the old
     * prisoner's weightlifting invitation (asked with 是否开始; no lets it come again), the guard's
     * fight (whack-a-mole) and the chef's plates and bread jobs; each asks 手动 or 自动 and is
     * played with its keys to its end and counted.
     */
    @Test
    public void eachStoryGamePlaysToItsEnd() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        Prison.talk(1);
        Prison.closeDialogs();
        playStoryGame(5, 1);
        assertEquals(1, e.chapter);
        Prison.talk(0);
        Prison.closeDialogs();
        Prison.prompt();
        Harness.press(-7);
        assertEquals("no reopens the invitation", 0, e.player.flags[71]);
        playStoryGame(0, 7);
        playStoryGame(5, 3);
        assertEquals(2, e.chapter);
        playStoryGame(3, 5);
        playStoryGame(3, 6);
        assertEquals(4, e.chapter);
        assertEquals(5, e.player.stats[20]);
    }
}
