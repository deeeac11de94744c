import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelsTest {

    /** What the game prints to standard error (a failed image or map load is printed there). */
    private static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();

    private static void startWithErrorsKept() throws Exception {
        if (null != Harness.canvas) {
            return;
        }
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(final int b) {
                ERR.write(b);
                err.write(b);
            }
        }, true));
        Harness.toMainMenu();
    }

    /**
     * Screen 12 is the game's level select (its keys, title and load are in the game); no key and
     * no screen switches to it, so the test opens it by its state number and picks the level.
     */
    private static void loadLevel(final int level) throws Exception {
        final GameEngine engine = Harness.engine;
        engine.gameState = 12;
        engine.values[1] = level;
        Harness.press(-6);
        Harness.check("level " + level, new Harness.Condition() {
            public boolean holds() {
                return engine.gameState == 13 && engine.level == level && null != engine.playerState;
            }
        });
    }

    /**
     * Every level of each kind (1, 2, 3, 4, 7) loads its map and tile images, and the hero stands
     * still on a solid tile (kind 4 has no tile grid: the hero rides and never falls). Kind-2 levels
     * open the prison area from this screen.
     */
    @Test
    public void everyLevelLoadsWithTheHeroOnTheFloor() throws Exception {
        startWithErrorsKept();
        final GameEngine engine = Harness.engine;
        for (int level = 0; level <= 25; level++) {
            ERR.reset();
            loadLevel(level);
            final int kind = engine.itemKinds[level];
            Thread.sleep(600);
            final int x = engine.playerState[1];
            final int y = engine.playerState[2];
            Thread.sleep(600);
            final String where = "level " + level + " kind " + kind;
            assertEquals(where, kind == 2 ? 1 : 0, engine.areaType);
            assertFalse(where + " in the air", engine.inAir);
            if (kind != 4) {
                assertEquals(where + " hero y", y, engine.playerState[2]);
            } else {
                assertTrue(where + " hero falls", engine.playerState[2] <= y);
            }
            assertTrue(where + " hero inside the map", y < engine.mapRows * 16);
            if (kind != 4) {
                assertTrue(where + " floor under the hero", engine.tileLayers[(x + 8) / 16][y / 16][0] > 0);
            }
            final Image[] front = engine.backgroundImages[0];
            if (kind != 4 && null != front) {
                for (int i = kind == 2 ? 1 : 3; i < front.length; i++) {
                    assertNotNull(where + " front tile " + i, front[i]);
                }
            }
            assertEquals(where + " printed errors", "", ERR.toString());
        }
    }

    /** On level 4 the hero walks right, is hit by an enemy and leaves by the right-hand exit. */
    @Test
    public void heroMeetsAnEnemyAndReachesTheExit() throws Exception {
        startWithErrorsKept();
        final GameEngine engine = Harness.engine;
        loadLevel(4);
        while (engine.dialogActive) {
            Harness.press(53);
        }
        final int health = engine.difficulty;
        Harness.canvas.keyPressed(-4);
        try {
            assertTrue("exit reached", Harness.waitFor(new Harness.Condition() {
                public boolean holds() {
                    return engine.isOption22;
                }
            }, 60000));
        } finally {
            Harness.canvas.keyReleased(-4);
        }
        assertTrue("hit by an enemy", engine.difficulty < health);
        assertTrue("walked past the right edge", engine.playerState[1] > engine.maxScrollX);
    }
}
