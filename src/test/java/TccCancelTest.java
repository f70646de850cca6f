/*
 * Points the check URL at a free port with no server started on it, checks that only cancel is
 * offered while connecting, and that cancel ends the midlet with its cancelled flag set.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class TccCancelTest {

    @Test
    void cancelWhileConnectingLeaves() throws Exception {
        Object midlet = Emulator.start("--propertiesjad",
                Licence.jad("tcc.jad", "URL_CHECK: http://127.0.0.1:" + Licence.freePort() + "/check"));
        Displayable form = (Displayable) Licence.form(midlet);
        // Waits until the check form is on screen before its commands are checked.
        Emulator.waitFor(() -> Emulator.display().getCurrent() == form, 5000);
        Licence.assertCommands(midlet, "cancelCommand");

        Emulator.display().commandAction(Licence.command(midlet, "cancelCommand"), form);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext((MIDlet) midlet) == null, 5000);
        assertEquals(true, Emulator.get(midlet, "cancelled"));
    }
}
