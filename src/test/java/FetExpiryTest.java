/*
 * Starts the game with a download date sixty days back and checks that the form offers only quit
 * and web, that the game canvas stays hidden and that the outcome is stored in the "check" record
 * store; it then reruns the check on a day the date alone would pass.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

class FetExpiryTest {

    /**
     * Formats today shifted by the given number of days as yyyyMMdd; a negative count goes back,
     * so -60 gives the date sixty days ago.
     */
    static String daysFromNow(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd").format(date.getTime());
    }

    @Test
    void expiredIsRefusedAndTheRefusalIsRemembered() throws Exception {
        String downloaded = daysFromNow(-60);
        Object midlet = Emulator.start("--propertiesjad", Licence.jad("fet.jad", "DL_DATE: " + downloaded));
        Licence.waitForCommand(midlet, "webCommand");
        Licence.assertCommands(midlet, "quitCommand", "webCommand");
        Displayable game = (Displayable) Emulator.get(midlet, "gameCanvas");
        assertFalse(game.isShown());
        // With false the store is only opened, never created, so a missing store makes this throw
        // and fails the test.
        RecordStore check = RecordStore.openRecordStore("check", false);
        assertArrayEquals(new byte[] {1, 0, 2}, check.getRecord(1), "refused, remembered");
        check.closeRecordStore();

        // a later check, on a day the date alone would pass, is refused from the record
        Calendar inside = Calendar.getInstance();
        inside.setTime(new SimpleDateFormat("yyyyMMdd").parse(downloaded));
        inside.add(Calendar.DATE, 1);
        // The midlet's calendar is moved to the day after the download date, and its run method is
        // then called directly on this thread.
        Emulator.set(midlet, "calendar", inside);
        ((Runnable) midlet).run();
        // A fixed pause, since a canvas that stays hidden gives nothing to wait for.
        Thread.sleep(500);
        assertFalse(game.isShown());
    }
}
