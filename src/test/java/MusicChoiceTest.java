/*
 * Checks that any arrow flips the music choice between 0 and 1, that SELECT on 0 turns music on
 * with the title tune playing, and that choosing 1 through Settings turns it off.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MusicChoiceTest {

    @Test
    void arrowsWrapBetweenOnAndOffAndSelectGoesToTheTitleWithTheMusic() throws Exception {
        Object canvas = Emulator.canvas();
        assertEquals(0, Emulator.get(canvas, "musicChoice"));
        // Each arrow flips the value whatever its direction: RIGHT 0 to 1, DOWN 1 to 0, UP 0 to 1,
        // LEFT 1 to 0.
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, Emulator.get(canvas, "musicChoice"));
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.get(canvas, "musicChoice"));
        Emulator.key(Emulator.UP);
        assertEquals(1, Emulator.get(canvas, "musicChoice"));
        Emulator.key(Emulator.LEFT);
        assertEquals(0, Emulator.get(canvas, "musicChoice"));

        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 2);
        assertEquals(true, Emulator.get(canvas, "musicOn"));
        // Kept from this first visit, so the later state check is made on the same player object.
        Object player = Emulator.get(canvas, "sound.player");
        assertEquals(400, Emulator.call(player, "getState"), "title music started");

        // Title > Settings back to the choice, then "off" stops it.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 1);
        Emulator.key(Emulator.RIGHT);
        // RIGHT flips the choice to 1, which SELECT applies as music off.
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 2);
        assertEquals(false, Emulator.get(canvas, "musicOn"));
        assertEquals(300, Emulator.call(player, "getState"), "title music stopped");
    }
}
