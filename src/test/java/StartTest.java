/*
 * Starts the midlet and checks that the canvas begins in state 0, moves to state 1 and ends up
 * with three music images.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void splashGivesWayToTheMusicChoice() throws Exception {
        Object canvas = Emulator.get(Emulator.start(), "gameCanvas");
        assertEquals(0, Emulator.get(canvas, "state"));
        Emulator.state(canvas, 1);
        Emulator.waitFor(() -> ((Object[]) Emulator.get(canvas, "musicImages")).length == 3, 5000);
    }
}
