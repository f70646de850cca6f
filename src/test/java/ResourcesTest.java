/*
 * Loads every chase stage by setting the screen's fields and raising its pending flag: chapters 1
 * to 4, stages 0 to 2, twelve in all. Each load must end in mode 2 with every actor present, an
 * animator for each actor of kind 3 or more, and map tiles and scenery set. Everything printed
 * meanwhile is captured and searched for three error phrases.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;

import org.junit.jupiter.api.Test;

class ResourcesTest {

    @Test
    void everyChaseStageLoadsItsMapSceneryAndActors() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output goes to a buffer with autoflush so each println lands in it; the real stream is
        // kept to be restored in finally, also when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Object screen = Emulator.newGame();
            for (int chapter = 1; chapter <= 4; chapter++) {
                for (int stage = 0; stage <= 2; stage++) {
                    Emulator.set(screen, "mode", 3);
                    Emulator.set(screen, "chapter", chapter);
                    Emulator.set(screen, "stage", stage);
                    Emulator.set(screen, "nextState", 5);
                    // Raised last, after mode, chapter, stage and nextState already hold this
                    // round's values.
                    Emulator.set(screen, "actionPending", true);
                    // Waits, with a limit of 10000, until the screen clears the flag.
                    Emulator.waitFor(() -> !(Boolean) Emulator.get(screen, "actionPending"), 10000);
                    assertEquals(2, Emulator.get(screen, "mode"));
                    Object enemies = Emulator.get(screen, "enemies");
                    Object animators = Emulator.get(screen, "animators");
                    for (int i = 0; i < Array.getLength(enemies); i++) {
                        Object actor = Array.get(enemies, i);
                        assertNotNull(actor, chapter + "/" + stage + " actor " + i);
                        // Only actors of kind 3 or more need an animator at the same index.
                        if ((Integer) Emulator.get(actor, "kind") >= 3) {
                            assertNotNull(Array.get(animators, i), chapter + "/" + stage + " animator " + i);
                        }
                    }
                    assertNotNull(Emulator.get(screen, "mapTiles"));
                    assertNotNull(Emulator.get(screen, "scenery"));
                }
            }
            // A pause before restoring output, so lines printed late still reach the buffer.
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        String log = printed.toString("UTF-8");
        // The captured log is printed to the real output so it still shows up in the test report.
        System.out.print(log);
        assertFalse(log.contains("img_path"), "an image is missing");
        assertFalse(log.contains("map is wrong"));
        assertFalse(log.contains("init case 7"));
    }
}
