import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicTest {

    /**
     * With sound chosen at the prompt, the main menu creates the MIDI player from /0.mid and starts
     * it (headless, the host has no audio line, so the emulator plays nothing audible).
     */
    @Test
    public void soundOnStartsTheMusicAtTheMainMenu() throws Exception {
        Harness.start();
        Harness.check("music prompt", Harness.state(23));
        Harness.press(-6);
        Harness.check("main menu", Harness.state(4));
        assertTrue("music started", Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Harness.canvas.musicPlaying;
            }
        }, 20000));
        assertNotNull(Harness.canvas.midiPlayer);
    }
}
