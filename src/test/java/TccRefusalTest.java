import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class TccRefusalTest {

    @Test
    void theStandInRefusesTheFormShowsItAndWebLeaves() throws Exception {
        int port = Licence.startStandIn();
        Object midlet = Emulator.start("--propertiesjad",
                Licence.jad("tcc.jad", "URL_CHECK: http://127.0.0.1:" + port + "/check"));
        Licence.waitForCommand(midlet, "webCommand");
        Licence.assertCommands(midlet, "quitCommand", "webCommand");
        // Counts are exact, so a repeated request fails the test.
        assertEquals(1, Licence.count("/check?gameid=love"));
        assertEquals(1, Licence.count("/auth?gameid=love"));
        // The status item is a static field, read from the midlet's class.
        assertTrue(((StringItem) Emulator.get(midlet.getClass(), "statusItem")).getText().startsWith("retcode=0"));
        Displayable form = (Displayable) Licence.form(midlet);
        // Also waits for the form to be on screen, not only for its commands.
        Emulator.waitFor(() -> Emulator.display().getCurrent() == form, 5000);
        assertFalse(((Displayable) Emulator.get(midlet, "gameCanvas")).isShown());

        Emulator.display().commandAction(Licence.command(midlet, "webCommand"), form);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext((MIDlet) midlet) == null, 5000);
        assertNull(MIDletBridge.getMIDletContext((MIDlet) midlet));
    }
}
