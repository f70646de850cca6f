/*
 * Resumes chapter 1, scene 4, stage 2 with no CGs, plays to the scene's choice and confirms it,
 * then plays on into the chapter's CG (mode 4). Confirming that starts chapter 2 at scene 0, stage
 * 0 in dialogue mode 1 with cgCount at 2.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class ChapterCgTest {

    @Test
    void chapterCgLeadsToTheNextChapterWithTwoMoreCgs() throws Exception {
        Object screen = Emulator.continueGame(1, 4, 2, 0);
        Emulator.playScene(screen);
        assertEquals(15, Emulator.get(screen, "lineIndex"), "the scene's choice");
        Emulator.key(Emulator.SELECT);
        Emulator.playScene(screen);
        Emulator.nextMode(screen, 4);
        assertNotNull(Emulator.get(screen, "cgImage"));
        Emulator.key(Emulator.SELECT);
        Emulator.nextMode(screen, 1);
        assertEquals(2, Emulator.get(screen, "chapter"));
        assertEquals(0, Emulator.get(screen, "scene"));
        assertEquals(0, Emulator.get(screen, "stage"));
        assertEquals(2, Emulator.get(screen, "cgCount"));
    }
}
