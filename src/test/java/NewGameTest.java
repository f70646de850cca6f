import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NewGameTest {

    @Test
    void newGameWipesLoadsShowsTheIntroThenTheFirstDialogue() throws Exception {
        Object canvas = Emulator.canvas();
        // RIGHT picks choice 1 at the music screen, SELECT goes on to the title, and the next
        // SELECT opens the submenu.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SELECT);
        Emulator.key(Emulator.SELECT);
        // Pressed and released through the display rather than key, so SELECT stays down until the
        // wipe has begun.
        Emulator.display().keyPressed(Emulator.SELECT);
        Emulator.waitFor(() -> (Boolean) Emulator.get(canvas, "wipeActive"), 2000);
        Emulator.display().keyReleased(Emulator.SELECT);
        Emulator.state(canvas, 6);
        Emulator.state(canvas, 10);
        Object screen = Emulator.get(canvas, "gameScreen");
        assertEquals(0, Emulator.get(screen, "mode"));
        int pages = (Integer) Emulator.get(canvas, "textBox.pageCount");
        // pages - 1 presses take the box from page 1 to the last page; with 3 pages, two presses
        // reach page 3.
        for (int page = 1; page < pages; page++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(pages, Emulator.get(canvas, "textBox.page"));
        // Nothing is pending yet on the last page; only the next DOWN leads on to mode 1.
        assertEquals(false, Emulator.get(screen, "actionPending"));
        Emulator.key(Emulator.DOWN);
        Emulator.nextMode(screen, 1);
        assertEquals(1, Emulator.get(screen, "chapter"));
        assertEquals(0, Emulator.get(screen, "scene"));
        assertEquals(0, Emulator.get(screen, "lineIndex"));
        assertTrue(((String) Emulator.get(screen, "answer")).length() > 0);
    }
}
