import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryGamesTest {

    private static void playStoryGame(final int npc, final int game) throws Exception {
        final GameEngine e = Harness.engine;
        Prison.talk(npc);
        Harness.check("talk with " + npc, Harness.DIALOG);
        Prison.closeDialogs();
        if (e.confirming) {
            Prison.yes();
        }
        Harness.check("game " + game, Harness.state(25));
        assertEquals(game, e.player.typeIndex);
        Prison.play();
        assertEquals("result of game " + game, 2, e.player.status);
        Harness.check("field after game " + game, Harness.state(13));
    }

    /**
     * The story's games follow one another through the chapters: the guard's nails job, the old
     * prisoner's weightlifting invitation (asked with 是否开始), the guard's fight (whack-a-mole)
     * and the chef's plates and bread jobs; each is played with its keys to its end and counted.
     */
    @Test
    public void eachStoryGamePlaysToItsEnd() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        Prison.talk(1);
        Prison.closeDialogs();
        playStoryGame(5, 1);
        assertEquals(1, e.chapter);
        playStoryGame(0, 7);
        playStoryGame(5, 3);
        assertEquals(2, e.chapter);
        playStoryGame(3, 5);
        playStoryGame(3, 6);
        assertEquals(4, e.chapter);
        assertEquals(5, e.player.stats[20]);
    }
}
