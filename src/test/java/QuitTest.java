/*
 * Goes from the music choice to the title, wraps the cursor to the last entry and selects it, then
 * waits until the emulator no longer has a context for the midlet.
 */
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class QuitTest {

    @Test
    void quitFromTheTitleEndsTheMidlet() throws Exception {
        Object canvas = Emulator.canvas();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 2);
        // UP from entry 0 wraps to entry 4, as TitleMenuTest shows.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SELECT);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
