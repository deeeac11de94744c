import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HideTest {

    /**
     * The prison area has no hiding place; the plain level that 继续游戏 loads after a restart
     * (level 0) has a flower pot (object type 11). Standing at it, 7 hides the hero (it vanishes
     * and cannot walk) and 7 again lets it out.
     */
    @Test
    public void sevenHidesInTheFlowerPotAndComesOut() throws Exception {
        FieldKeysTest.toPrisonArea();
        SaveContinueTest.quitToMenu();
        SaveContinueTest.restart();
        SaveContinueTest.continueGame();
        final GameEngine e = Harness.engine;
        assertEquals(0, e.areaType);
        assertEquals(11, e.objects[0][0]);
        Harness.canvas.keyPressed(54);
        try {
            Harness.check("at the flower pot", new Harness.Condition() {
                public boolean holds() {
                    return Harness.engine.switchInRange;
                }
            });
        } finally {
            Harness.canvas.keyReleased(54);
        }
        Harness.press(55);
        Harness.check("hidden", new Harness.Condition() {
            public boolean holds() {
                return Harness.engine.frozen2 && !Harness.engine.heroVisible;
            }
        });
        final int x = e.playerState[1];
        Harness.hold(54, 500);
        assertEquals(x, e.playerState[1]);
        Harness.press(55);
        assertTrue(e.heroVisible);
        Harness.check("out again", new Harness.Condition() {
            public boolean holds() {
                return !Harness.engine.frozen2;
            }
        });
        Harness.hold(54, 500);
        assertTrue(e.playerState[1] > x);
    }
}
