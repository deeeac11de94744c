import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SaveContinueTest {

    /** Moves the cursor of a vertical menu down to entry and takes it with the left soft key. */
    static void choose(final int entry) throws Exception {
        while (Harness.engine.counters[1] != entry) {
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
     * a restart 继续游戏 plays on from it in the prison area, in the saved chapter: the guard's
     * next talk opens chapter 1's fight. With the save, 新游戏 asks 是否新的游戏: no keeps the
     * main menu, yes starts the new game's story at chapter 0 on day 1 with the story cleared;
     * its talks begin with group 8 and the truck level follows.
     */
    @Test
    public void quitSavesAndContinueGoesOnFromTheSave() throws Exception {
        Prison.enter();
        Prison.guardsJob();
        quitToMenu();
        restart();
        GameEngine e = Harness.engine;
        assertEquals(0, e.player.stats[0]);
        continueGame();
        e = Harness.engine;
        assertEquals(1, e.player.stats[0]);
        assertEquals(140, e.health);
        assertEquals("prison area", 1, e.areaType);
        assertEquals("the guard is there", 0, e.npcs[5][12]);
        assertEquals(1, e.chapter);
        Prison.talk(5);
        Harness.check("chapter 1's fight", new Harness.Condition() {
            public boolean holds() {
                return Harness.engine.dialogActive && Harness.engine.fightPending;
            }
        });
        Prison.closeDialogs();
        Harness.check("fight", Harness.state(25));
        Prison.play();
        Harness.check("field after the fight", Harness.state(13));
        quitToMenu();

        Harness.press(-6);
        Prison.prompt();
        assertEquals("\u662f\u5426\u65b0\u7684\u6e38\u620f", e.message);
        Harness.press(54);
        Harness.press(53);
        Thread.sleep(300);
        assertFalse("no", e.confirming);
        assertEquals(4, e.gameState);
        Harness.press(-6);
        Prison.yes();
        Harness.check("new-game story", Harness.state(32));
        assertEquals(0, e.chapter);
        assertEquals(1, e.player.stats[0]);
        assertEquals(0, e.player.flags[67]);
        Harness.press(48);
        Harness.check("first story talk", Harness.DIALOG);
        assertEquals("story talk group", 8, e.counters[42]);
        NewGameTest.pressWhile(53, Harness.state(32));
        Harness.check("truck level", Harness.state(13));
        assertEquals(0, e.areaType);
        assertEquals(7, e.level);
    }
}
