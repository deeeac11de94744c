/*
 * Boots the game once per JVM and gives tests shared static handles to the MIDlet, canvas and
 * engine, plus key and polling helpers. start must run before press, hold or check, since those
 * use the static canvas and engine.
 */
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in headless MicroEmulator inside the test JVM (one game per test class, see
 * the surefire settings in pom.xml) and drives it through the real GameCanvas.
 */
final class Harness {

    static GameMIDlet midlet;
    static GameCanvas canvas;
    static GameEngine engine;

    interface Condition {
        boolean holds();
    }

    /** Starts the game and waits until the splash has handed over to the game canvas. */
    static synchronized void start() throws Exception {
        // A second call returns at once; synchronized keeps two callers from booting the emulator
        // twice.
        if (null != canvas) {
            return;
        }
        // The record store lives in memory, so each JVM starts with no save.
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "GameMIDlet",
                "--propertiesjad", "GameMIDlet.jad" });
        // canvas is private and is set only when the splash calls prepareGame, so it is read by
        // reflection every 20 ms until it is non-null or 60 s pass.
        final Field field = GameMIDlet.class.getDeclaredField("canvas");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 60000;
        while (null == canvas && System.currentTimeMillis() < end) {
            // While the emulator starts, the current MIDlet may be null or not yet GameMIDlet.
            final MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current instanceof GameMIDlet) {
                midlet = (GameMIDlet) current;
                canvas = (GameCanvas) field.get(midlet);
            }
            Thread.sleep(20);
        }
        // The failure message reads two static fields of GameEngine to show how far the splash
        // got.
        if (null == canvas) {
            throw new AssertionError("the game canvas never started; splash stage " + splash("activated")
                    + ", splash clock " + splash("keyOffset") + ", MIDlet " + MIDletBridge.getCurrentMIDlet());
        }
        engine = canvas.engine;
    }

    /**
     * Reads a static GameEngine field by name, whatever its access.
     */
    private static Object splash(final String name) throws Exception {
        final Field field = GameEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Starts the game and answers the music prompt, leaving the main menu on screen. */
    static void toMainMenu() throws Exception {
        start();
        check("music prompt", new Condition() {
            public boolean holds() {
                return engine.gameState == 23;
            }
        });
        // The right soft key, -7, answers the music prompt of state 23.
        press(-7);
        check("main menu", state(4));
    }

    /** One press and release, each held for about two frames. */
    static void press(final int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(200);
        canvas.keyReleased(key);
        Thread.sleep(200);
    }

    /**
     * Keeps the key down for the given time, then waits 100 ms after the release.
     */
    static void hold(final int key, final long millis) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
        Thread.sleep(100);
    }

    static final Condition DIALOG = new Condition() {
        public boolean holds() {
            return engine.dialogActive;
        }
    };

    static Condition state(final int gameState) {
        return new Condition() {
            public boolean holds() {
                return engine.gameState == gameState;
            }
        };
    }

    /**
     * Polls every 20 ms; the final check after the deadline catches a condition that became true
     * during the last sleep.
     */
    static boolean waitFor(final Condition condition, final long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    static void check(final String what, final Condition condition) throws InterruptedException {
        // Each check waits up to 20 s and reports the game state reached when it fails.
        if (!waitFor(condition, 20000)) {
            throw new AssertionError(what + " not reached; game state " + engine.gameState);
        }
    }
}
