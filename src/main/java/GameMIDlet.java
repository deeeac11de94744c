import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    private GameCanvas canvas;
    private boolean started;
    private boolean destroyed;

    /**
     * The first start shows the splash; its thread calls prepareGame and startGame when it ends.
     * A later start (a resume) changes nothing.
     */
    protected final void startApp() {
        if (this.started) {
            return;
        }
        this.started = true;
        final GameEngine splash = new GameEngine(this, 0);
        splash.startThread();
    }

    protected final void pauseApp() {
        if (null != this.canvas) {
            this.stopMusic();
        }
    }

    /**
     * Called by the canvas without a checked exception, and again by the canvas thread once
     * stopThread has ended its loop, so only the first call does anything.
     */
    public final void destroyApp(final boolean unconditional) {
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        if (null != this.canvas) {
            this.canvas.stopThread();
            this.stopMusic();
        }
        this.notifyDestroyed();
    }

    public final void destroy() {
        this.destroyApp(true);
    }

    /** Called by the splash after it has ended, when resources can be opened. */
    public final void prepareGame() {
        this.canvas = new GameCanvas(this);
    }

    public final void startGame() {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    // Same order as GameCanvas.stopMusicOutsidePlay: the flag is cleared so the next play frame
    // starts the player that resumeMusic builds again.
    private void stopMusic() {
        this.canvas.musicPlaying = false;
        this.canvas.closeMusic();
    }
}
