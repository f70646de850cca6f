/*
 * Writes a save for chapter 2, scene 3, stage 1 with two CGs and continues from the title. The
 * screen must open in dialogue mode 1 with those values, and its loaded branch must begin with the
 * same line that loadBranch(2, 3) gives.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ContinueTest {

    @Test
    void continueResumesTheSavedChaptersSavedScene() throws Exception {
        Object screen = Emulator.continueGame(2, 3, 1, 2);
        assertEquals(1, Emulator.get(screen, "mode"));
        assertEquals(2, Emulator.get(screen, "chapter"));
        assertEquals(3, Emulator.get(screen, "scene"));
        assertEquals(1, Emulator.get(screen, "stage"));
        assertEquals(2, Emulator.get(screen, "cgCount"));
        Class<?> scripts = screen.getClass().getClassLoader().loadClass("DialogueScripts");
        String first = ((String[]) Emulator.get(scripts, "branchLines"))[0];
        Emulator.call(scripts, "loadBranch", 2, 3);
        assertEquals(((String[]) Emulator.get(scripts, "branchLines"))[0], first);
    }
}
