/*
 * Resumes chapter 4, plays its first scene into the chase (mode 2, scene 1) and tests movement by
 * holding a key for a set time. Running 600 ms moves the player down more than 40 from 976 and the
 * camera follows; release stops him; '5' switches to walking, whose moves come in steps of 4.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChaseTest {

    @Test
    void heldKeysMoveThePlayerAndTheCameraFollows() throws Exception {
        Object screen = Emulator.continueGame(4, 0, 0, 0);
        Emulator.playScene(screen);
        Emulator.nextMode(screen, 2);
        assertEquals(1, Emulator.get(screen, "scene"));
        int y = (Integer) Emulator.get(screen, "player.posY");
        int cameraY = (Integer) Emulator.get(screen, "cameraY");
        assertEquals(976, y, "the stage's start");

        Emulator.display().keyPressed(Emulator.DOWN);
        Thread.sleep(600);
        Emulator.display().keyReleased(Emulator.DOWN);
        // The extra 100 ms lets the last tick land before the position is read, and the later 300
        // ms wait shows that the player does not drift after release.
        Thread.sleep(100);
        int moved = (Integer) Emulator.get(screen, "player.posY");
        assertTrue(moved > y + 40, "running moves 8 a tick");
        assertTrue((Integer) Emulator.get(screen, "cameraY") > cameraY, "the camera follows");
        Thread.sleep(300);
        assertEquals(moved, Emulator.get(screen, "player.posY"), "release stops him");

        Emulator.key('5');
        assertEquals(false, Emulator.get(screen, "player.fastMode"), "5 toggles walking");
        Emulator.display().keyPressed(Emulator.DOWN);
        Thread.sleep(300);
        Emulator.display().keyReleased(Emulator.DOWN);
        Thread.sleep(100);
        int walked = (Integer) Emulator.get(screen, "player.posY") - moved;
        assertTrue(walked > 0 && walked % 4 == 0 && walked < 40, "walking moves 4 a tick: " + walked);
        assertTrue(((int[]) Emulator.get(screen, "drawOrder")).length > 1, "actors in the draw order");
    }
}
