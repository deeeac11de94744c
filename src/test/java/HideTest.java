import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HideTest {

    private static final GameEngine e() {
        return Harness.engine;
    }

    private static final Harness.Condition AT_HIDING_PLACE = new Harness.Condition() {
        public boolean holds() {
            return e().atHidingPlace;
        }
    };

    /**
     * Waits until the patrol has walked away past the hiding place, walks there and hides with 7:
     * the hero vanishes and cannot walk. Once the patrol comes back over the hiding place, 7 lets
     * the hero out and the patrol is knocked out.
     */
    private static void hideFrom(final int[] patrol, final int hidingPlace) throws Exception {
        Harness.check("patrol walks away", new Harness.Condition() {
            public boolean holds() {
                return patrol[4] == 1 && patrol[1] > hidingPlace + 46;
            }
        });
        FieldKeysTest.holdUntil(54, "at the hiding place", AT_HIDING_PLACE);
        Harness.press(55);
        Harness.check("hidden", new Harness.Condition() {
            public boolean holds() {
                return e().heroHidden && !e().heroVisible;
            }
        });
        final int x = e().playerState[1];
        Harness.hold(54, 300);
        assertEquals("no walking while hidden", x, e().playerState[1]);
        Harness.check("patrol over the hiding place", new Harness.Condition() {
            public boolean holds() {
                return e().counters[65] == 1;
            }
        });
        Harness.press(55);
        Harness.check("out again", new Harness.Condition() {
            public boolean holds() {
                return !e().heroHidden && e().heroVisible;
            }
        });
        assertEquals("patrol knocked out", 0, patrol[13]);
    }

    /**
     * In chapter 2 Xiao Li's fight (是否进入) leads into one of the patrol levels 10-12. At each
     * of its two hiding places the hero hides from the patrol and comes out over it, then walks
     * to the exit and back to the prison area where it stood.
     */
    @Test
    public void heroHidesFromThePatrolsAndLeavesThePatrolLevel() throws Exception {
        Prison.enter();
        final GameEngine e = e();
        Prison.chapter(2, new int[] { 1, 67, 3, 71, 19, 68 });
        Prison.talk(6);
        Harness.check("talk", Harness.DIALOG);
        Prison.closeDialogs();
        final int x = e.playerState[1];
        Prison.yes();
        Harness.check("patrol level", new Harness.Condition() {
            public boolean holds() {
                return e.gameState == 13 && e.areaType == 0 && null != e.playerState;
            }
        });
        assertTrue("level " + e.level, e.level >= 10 && e.level <= 12);
        Prison.closeDialogs();
        FieldKeysTest.holdUntil(54, "the first patrol wakes", new Harness.Condition() {
            public boolean holds() {
                return e.enemies[0][10] == 1;
            }
        });
        hideFrom(e.enemies[0], e.objects[0][1]);
        FieldKeysTest.holdUntil(54, "before the second patrol", new Harness.Condition() {
            public boolean holds() {
                return e.playerState[1] >= 300;
            }
        });
        hideFrom(e.enemies[1], e.objects[1][1]);
        FieldKeysTest.holdUntil(54, "exit", new Harness.Condition() {
            public boolean holds() {
                return e.exitRequested;
            }
        });
        Harness.check("prison area", new Harness.Condition() {
            public boolean holds() {
                return e.gameState == 13 && e.areaType == 1 && null != e.playerState;
            }
        });
        assertEquals("where the hero stood", x, e.playerState[1]);
    }
}
