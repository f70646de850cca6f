/*
 * Presses soft left in a continued game and checks that the saving label shows and that the record
 * holds the screen's current chapter, scene, stage and CG count.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SaveTest {

    @Test
    void leftSoftKeyShowsTheSavingLabelAndWritesTheRecord() throws Exception {
        Object screen = Emulator.continueGame(3, 2, 1, 4);
        // Scene and CG count are changed after the game starts, so reading back 3 and 6 shows that
        // the save takes the live fields.
        Emulator.set(screen, "scene", 3);
        Emulator.set(screen, "cgCount", 6);
        Emulator.key(Emulator.SOFT_LEFT);
        assertEquals(true, Emulator.get(screen, "saving"), "the saving label shows");
        Object saveData = Emulator.get(screen, "game.saveData");
        assertEquals(3, Emulator.call(saveData, "readChapter"));
        assertEquals(3, Emulator.call(saveData, "readScene"));
        assertEquals(1, Emulator.call(saveData, "readStage"));
        assertEquals(6, Emulator.call(saveData, "readCgCount"));
        Emulator.waitFor(() -> !(Boolean) Emulator.get(screen, "saving"), 3000);
    }
}
