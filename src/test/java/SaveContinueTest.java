import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveContinueTest {

    /** Moves the cursor of a vertical menu down to entry and takes it with the left soft key. */
    static void choose(final int entry) throws Exception {
        while (Harness.engine.values[1] != entry) {
            Harness.press(56);
        }
        Harness.press(-6);
    }

    /** From play: pause menu 游戏系统, then 返回菜单, back to the main menu. */
    static void quitToMenu() throws Exception {
        Harness.press(-7);
        Harness.check("pause menu", Harness.state(14));
        choose(3);
        Harness.check("system menu", Harness.state(29));
        assertEquals("\u8fd4\u56de\u83dc\u5355", Harness.engine.menuItems[3]);
        choose(3);
        Harness.check("main menu", Harness.state(4));
    }

    /** Main menu entry 继续游戏, up to play. */
    static void continueGame() throws Exception {
        Harness.press(54);
        Harness.press(-6);
        Harness.check("loading", Harness.state(2));
        Harness.check("play", Harness.state(13));
    }

    /**
     * Starts the game again on the same MIDlet as the splash does when it ends: a new canvas
     * with a new engine, shown in place of the old one; the record stores stay. The old canvas
     * keeps idling on the main menu behind it.
     */
    static void restart() throws Exception {
        Harness.midlet.prepareGame();
        Harness.midlet.startGame();
        final java.lang.reflect.Field field = GameMIDlet.class.getDeclaredField("canvas");
        field.setAccessible(true);
        Harness.canvas = (GameCanvas) field.get(Harness.midlet);
        Harness.engine = Harness.canvas.engine;
        Harness.toMainMenu();
    }

    /**
     * Quitting from the system menu (pause menu 游戏系统, then 返回菜单) saves the game, and after
     * a restart 继续游戏 plays on from it instead of starting a new game.
     */
    @Test
    public void quitSavesAndContinueGoesOnFromTheSave() throws Exception {
        FieldKeysTest.toPrisonArea();
        quitToMenu();
        restart();
        assertEquals(0, Harness.engine.player.stats[0]);
        continueGame();
        assertEquals(1, Harness.engine.player.stats[0]);
        assertEquals(140, Harness.engine.difficulty);
    }
}
