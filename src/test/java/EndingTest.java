/*
 * Plays a continued game's last scene into the ending choice and checks that all eight CGs are
 * unlocked. It then checks which ending picture a score of 3 selects and plays the ending scene
 * until the canvas reaches state 2.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EndingTest {

    @Test
    void afterChapterFourTheChosenGirlsEndingRunsThenTheTitle() throws Exception {
        Object screen = Emulator.continueGame(4, 4, 2, 6);
        Object canvas = Emulator.get(screen, "game");
        Emulator.playScene(screen);
        Emulator.nextMode(screen, 4);
        Emulator.key(Emulator.SELECT);
        Emulator.nextMode(screen, 5);
        assertEquals(8, Emulator.call(Emulator.get(canvas, "saveData"), "readCgCount"), "all eight CGs unlocked");

        // The choice moves in a ring: RIGHT takes 0 to 1, and the two LEFT presses take 1 to 0 and
        // then wrap to 3.
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, Emulator.get(screen, "endingChoice"));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        assertEquals(3, Emulator.get(screen, "endingChoice"));
        ((int[]) Emulator.get(screen, "scores"))[3] = 3;
        Emulator.key(Emulator.SELECT);
        assertEquals("/cg/cg6.png", Emulator.get(screen, "endingCgPath"), "score 3 earns her good ending");
        Emulator.nextMode(screen, 6);
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "initialized"), 5000);
        Emulator.playScene(screen);
        Emulator.state(canvas, 2);
    }
}
