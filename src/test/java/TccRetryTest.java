import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class TccRetryTest {

    @Test
    void anUnreachableAuthorizationServerOffersRetryWhichChecksAgainThenQuit() throws Exception {
        int port = Licence.startStandIn("http://127.0.0.1:" + Licence.freePort());
        Object midlet = Emulator.start("--propertiesjad",
                Licence.jad("tcc.jad", "URL_CHECK: http://127.0.0.1:" + port + "/check"));
        Licence.waitForCommand(midlet, "retryCommand");
        Licence.assertCommands(midlet, "quitCommand", "retryCommand");
        assertEquals(1, Licence.count("/check"));
        Displayable form = (Displayable) Licence.form(midlet);

        Emulator.display().commandAction(Licence.command(midlet, "retryCommand"), form);
        Emulator.waitFor(() -> Licence.count("/check") == 2, 10000);
        // A short pause after the second request, so the check can finish before the canvas is
        // tested as hidden.
        Thread.sleep(500);
        assertFalse(((Displayable) Emulator.get(midlet, "gameCanvas")).isShown());

        Emulator.display().commandAction(Licence.command(midlet, "quitCommand"), form);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext((MIDlet) midlet) == null, 5000);
    }
}
