import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldKeysTest {

    private static int[] hero() {
        return Harness.engine.playerState;
    }

    private static final Harness.Condition ON_GROUND = new Harness.Condition() {
        public boolean holds() {
            return !Harness.engine.inAir;
        }
    };

    private static final Harness.Condition IN_AIR = new Harness.Condition() {
        public boolean holds() {
            return Harness.engine.inAir;
        }
    };

    /** A new game up to the prison area. */
    static void toPrisonArea() throws Exception {
        Prison.enter();
        assertEquals(1, Harness.engine.areaType);
    }

    /** Holds key until the condition holds, then lets it go. */
    static void holdUntil(final int key, final String what, final Harness.Condition condition)
            throws Exception {
        Harness.canvas.keyPressed(key);
        try {
            Harness.check(what, condition);
        } finally {
            Harness.canvas.keyReleased(key);
        }
        Thread.sleep(100);
    }

    /**
     * After the truck ride (the hero falls off it: the stage ends) the story leads to the prison
     * area. There 6 and 4 walk and turn the hero, 2 jumps straight up, 3 and 1 jump to a side,
     * 8 crouches. The area has no hiding place, so 7 is not tried here.
     */
    @Test
    public void numberKeysWalkJumpAndCrouch() throws Exception {
        toPrisonArea();
        Harness.check("hero on the ground", ON_GROUND);

        final int x = hero()[1];
        holdUntil(54, "walk right", new Harness.Condition() {
            public boolean holds() {
                return hero()[1] > x + 8;
            }
        });
        assertEquals(1, hero()[4]);
        final int x2 = hero()[1];
        holdUntil(52, "walk left", new Harness.Condition() {
            public boolean holds() {
                return hero()[1] < x2 - 8;
            }
        });
        assertEquals(0, hero()[4]);

        final int y = hero()[2];
        final int x3 = hero()[1];
        holdUntil(50, "2 jumps", new Harness.Condition() {
            public boolean holds() {
                return Harness.engine.inAir && hero()[2] < y;
            }
        });
        Harness.check("landed", ON_GROUND);
        assertEquals(x3, hero()[1]);

        holdUntil(51, "3 jumps", IN_AIR);
        assertEquals(1, hero()[4]);
        Harness.check("landed right", ON_GROUND);
        assertTrue(hero()[1] > x3);
        final int x4 = hero()[1];
        holdUntil(49, "1 jumps", IN_AIR);
        assertEquals(0, hero()[4]);
        Harness.check("landed left", ON_GROUND);
        assertTrue(hero()[1] < x4);

        holdUntil(56, "crouch", new Harness.Condition() {
            public boolean holds() {
                return hero()[3] == 9;
            }
        });
    }
}
