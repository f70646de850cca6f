/*
 * Starts the game with a download date ten days ahead and checks that the check settles with the
 * web command while the game canvas stays hidden.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.microedition.lcdui.Displayable;

import org.junit.jupiter.api.Test;

class FetFutureTest {

    @Test
    void aDownloadDateInTheFutureIsRefused() throws Exception {
        Object midlet = Emulator.start("--propertiesjad", Licence.jad("fet.jad", "DL_DATE: " + FetExpiryTest.daysFromNow(10)));
        Licence.waitForCommand(midlet, "webCommand");
        assertFalse(((Displayable) Emulator.get(midlet, "gameCanvas")).isShown());
    }
}
