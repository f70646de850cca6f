/*
 * Checks that the title entries wrap, that entry 0 opens a submenu with New preselected without a
 * save and Continue with one, that soft right closes it, and that Settings returns to the music
 * choice.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TitleMenuTest {

    @Test
    void entriesWrapAndStartOpensNewOrContinue() throws Exception {
        Object canvas = Emulator.title();
        // UP from entry 0 wraps to entry 4, and DOWN wraps back to 0.
        Emulator.key(Emulator.UP);
        assertEquals(4, Emulator.get(canvas, "menuItem"));
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.get(canvas, "menuItem"));

        // no save: New is preselected; soft right leaves the submenu
        Emulator.key(Emulator.SELECT);
        assertEquals(1, Emulator.get(canvas, "menuGroup"));
        assertEquals(0, Emulator.get(canvas, "menuItem"));
        // Two DOWNs bring the submenu cursor back to 0, as a ring of two entries would.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.get(canvas, "menuItem"));
        Emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(0, Emulator.get(canvas, "menuGroup"));

        // with a save: Continue is preselected
        Emulator.save(2, 1, 0, 2);
        Emulator.key(Emulator.SELECT);
        assertEquals(1, Emulator.get(canvas, "menuGroup"));
        assertEquals(1, Emulator.get(canvas, "menuItem"));
        Emulator.key(Emulator.SOFT_RIGHT);

        // Settings returns to the music choice
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 1);
    }
}
