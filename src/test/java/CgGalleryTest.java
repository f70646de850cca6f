/*
 * Opens the title's CG gallery (canvas state 4) twice in one run. With no save record, cgCount is
 * 0 and no image loads. With a record of four unlocked CGs, an image is shown, left from index 0
 * wraps to 3 and right from 3 wraps to 0. Soft right returns to the title (state 2) each time.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CgGalleryTest {

    @Test
    void galleryShowsTheUnlockedCgsWrappingOrNone() throws Exception {
        Object canvas = Emulator.title();

        // no save: nothing unlocked, the "no pictures" text instead of a CG
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 4);
        assertEquals(0, Emulator.get(canvas, "cgCount"));
        assertNull(Emulator.get(canvas, "cgImage"));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.state(canvas, 2);

        // Saves chapter 3, scene 0, stage 0 with four CGs; the gallery then reports 4 without a
        // restart, so it reads the record each time it opens.
        Emulator.save(3, 0, 0, 4);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 4);
        assertEquals(4, Emulator.get(canvas, "cgCount"));
        assertNotNull(Emulator.get(canvas, "cgImage"));
        Emulator.key(Emulator.LEFT);
        assertEquals(3, Emulator.get(canvas, "cgIndex"));
        Emulator.key(Emulator.RIGHT);
        assertEquals(0, Emulator.get(canvas, "cgIndex"));
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, Emulator.get(canvas, "cgIndex"));
        assertNotNull(Emulator.get(canvas, "cgImage"));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.state(canvas, 2);
    }
}
