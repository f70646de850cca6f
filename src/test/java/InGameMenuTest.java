/*
 * Opens the in-game menu of a continued game and walks its rows: music toggles on and off at once,
 * help opens with paging and closes with soft right, back closes the menu, and the last row
 * returns to the title state.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InGameMenuTest {

    @Test
    void menuRowsBackMusicHelpAndToTitle() throws Exception {
        Object screen = Emulator.continueGame(1, 0, 0, 0);
        Object canvas = Emulator.get(screen, "game");
        Emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(true, Emulator.get(screen, "menuActive"));
        // The cursor wraps: UP from row 0 goes to row 3, and the two DOWNs then go 3 to 0 to 1.
        Emulator.key(Emulator.UP);
        assertEquals(3, Emulator.get(screen, "menuCursor"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.get(screen, "menuCursor"));

        Emulator.key(Emulator.SELECT);
        assertEquals(true, Emulator.get(canvas, "musicOn"), "music toggles on at once");
        assertEquals(400, Emulator.call(Emulator.get(canvas, "sound.player"), "getState"));
        Emulator.key(Emulator.SELECT);
        assertEquals(false, Emulator.get(canvas, "musicOn"));

        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SELECT);
        assertEquals(1, Emulator.get(screen, "helpPage"));
        assertTrue((Integer) Emulator.get(canvas, "textBox.pageCount") > 1);
        Emulator.key(Emulator.DOWN);
        assertEquals(2, Emulator.get(canvas, "textBox.page"));
        Emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(0, Emulator.get(screen, "helpPage"));

        // From row 2, two DOWNs pass row 3 and wrap to row 0, the back row.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.get(screen, "menuCursor"));
        Emulator.key(Emulator.SELECT);
        assertEquals(false, Emulator.get(screen, "menuActive"), "back closes the menu");

        // Reopens the menu and picks the row UP reaches, after which the canvas must reach state
        // 2.
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 2);
    }
}
