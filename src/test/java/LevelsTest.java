import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelsTest {

    /**
     * In chapter 1 the inmate with the map (NPC 2) asks 是否进入; yes loads battle level 4 or 8,
     * where the hero jumps and walks to the right, is hit by an enemy and leaves by the exit;
     * then the game comes back to the prison area where the hero stood.
     */
    @Test
    public void inmatesFightLeadsThroughABattleLevelAndBack() throws Exception {
        Prison.enter();
        final GameEngine e = Harness.engine;
        Prison.chapter(1, new int[] { 1, 67 });
        Prison.talk(2);
        Harness.check("talk", Harness.DIALOG);
        Prison.closeDialogs();
        assertEquals("\u662f\u5426\u8fdb\u5165", e.message);
        final int x = e.playerState[1];
        Prison.yes();
        Harness.check("battle level", new Harness.Condition() {
            public boolean holds() {
                return e.gameState == 13 && e.areaType == 0 && null != e.playerState;
            }
        });
        assertTrue("level " + e.level, e.level == 4 || e.level == 8);
        Thread.sleep(600);
        assertFalse("on the floor", e.inAir);
        Prison.closeDialogs();
        // A pit under the hero between two walls up to the map's top: after the fall below the
        // map the hero stands again on the floor beyond the right wall (column 0 is never used).
        // Once the blink after the fall's damage is over, an enemy can hurt the hero again.
        final short[][][] tiles = e.tileLayers;
        final int floor = e.playerState[2] / 16, left = e.footLeft / 16 - 1, right = e.footRight / 16 + 1;
        assertEquals("left wall in column 1", 1, left);
        for (int row = 0; row <= floor; row++) {
            tiles[left][row][0] = tiles[right][row][0] = 1;
        }
        for (int col = left + 1; col < right; col++) {
            tiles[col][floor][0] = -1;
        }
        Harness.check("back on the floor beyond the wall", new Harness.Condition() {
            public boolean holds() {
                return e.playerState[1] == right * 16 + 24 && e.playerState[2] == floor * 16 && !e.inAir
                        && !e.blinkEnabled;
            }
        });
        final int health = e.health;
        Harness.press(50);
        final boolean[] jumped = new boolean[1];
        Harness.canvas.keyPressed(-4);
        try {
            assertTrue("exit reached", Harness.waitFor(new Harness.Condition() {
                public boolean holds() {
                    jumped[0] |= e.inAir;
                    return e.exitReached;
                }
            }, 60000));
        } finally {
            Harness.canvas.keyReleased(-4);
        }
        assertTrue("jumped", jumped[0]);
        assertTrue("hit by an enemy", e.health < health);
        Harness.check("prison area", new Harness.Condition() {
            public boolean holds() {
                return e.gameState == 13 && e.areaType == 1 && null != e.playerState;
            }
        });
        assertEquals("where the hero stood", x, e.playerState[1]);
    }
}
