/*
 * All tests share one MIDlet and its canvas. Each one forces a chase by writing the game screen's
 * fields, moves actors through reflection, then waits on the screen's flags and meters for the
 * outcome. A test may leave the game on the title or still in play, and chase() starts from
 * either.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** checkEnemyCollisions' rules, each on a fresh chapter 4 chase (stage 0). */
class ChaseRulesTest {

    static Object canvas;

    @BeforeAll
    static void startGame() throws Exception {
        // Emulator.canvas() stops at the music choice; right then select picks music off and
        // reaches the title.
        canvas = Emulator.canvas();
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SELECT);
    }

    /** Enters the chase from a title card (mode 3), as the game does; from the title, through a new game first. */
    static Object chase() throws Exception {
        // On the title (state 2), Start then New leads to the game screen (state 10); otherwise
        // the screen left by the previous test is reused.
        if ((Integer) Emulator.get(canvas, "state") == 2) {
            Emulator.key(Emulator.SELECT);
            Emulator.key(Emulator.SELECT);
            Emulator.state(canvas, 10);
        }
        Object screen = Emulator.get(canvas, "gameScreen");
        // The screen gets a new player object when the chase is set up, so the wait for a
        // different reference shows the setup ran.
        Object before = Emulator.get(screen, "player");
        Emulator.set(screen, "mode", 3);
        Emulator.set(screen, "chapter", 4);
        Emulator.set(screen, "stage", 0);
        Emulator.set(screen, "nextState", 5);
        // actionPending is written last so that chapter, stage and the target state 5 are in place
        // before the game acts on the pending action.
        Emulator.set(screen, "actionPending", true);
        Emulator.waitFor(() -> Emulator.get(screen, "player") != before, 10000);
        Emulator.nextMode(screen, 2);
        return screen;
    }

    /**
     * Returns the first enemy of the given kind, walking the array by reflection because its
     * element type comes from the MIDlet's class loader.
     */
    static Object actor(Object screen, int kind) throws Exception {
        Object enemies = Emulator.get(screen, "enemies");
        for (int i = 0; i < Array.getLength(enemies); i++) {
            if ((Integer) Emulator.get(Array.get(enemies, i), "kind") == kind) {
                return Array.get(enemies, i);
            }
        }
        throw new AssertionError("no actor of kind " + kind);
    }

    /** Her (kind 7), stopped on her route so that a test can place her. */
    static Object stoppedGirl(Object screen) throws Exception {
        Object girl = actor(screen, 7);
        Emulator.set(girl, "busy", true);
        Thread.sleep(100);
        return girl;
    }

    @Test
    void losingHerDrainsTheBlueMeterAndEmptyLoses() throws Exception {
        Object screen = chase();
        Object girl = stoppedGirl(screen);
        // Puts her 400 below the player and resets sight to 10, so the first wait sees the meter
        // start to drain from a known value.
        Emulator.set(girl, "y", (Integer) Emulator.get(screen, "player.posY") + 400);
        Emulator.set(screen, "sight", 10);
        Emulator.waitFor(() -> (Integer) Emulator.get(screen, "sight") < 10, 8000);
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "lost"), 5000);
        // The loss comes with sight at exactly 0.
        assertEquals(0, Emulator.get(screen, "sight"));
        Emulator.waitFor(() -> Emulator.get(screen, "overImage") != null, 3000);
        Emulator.nextMode(screen, 1);
        // After this loss the loaded branch holds a single line.
        assertEquals(1, ((String[]) Emulator.get(screen.getClass().getClassLoader().loadClass("DialogueScripts"), "branchLines")).length);
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "initialized"), 5000);
        // Playing that line out returns the game to the title, where the next test's chase()
        // begins.
        Emulator.playScene(screen);
        Emulator.state(canvas, 2);
    }

    @Test
    void stayingInHerSightFillsTheRedMeterAndFullLoses() throws Exception {
        Object screen = chase();
        Object girl = stoppedGirl(screen);
        // With her in mode 1 and the player 70 above her at the same x, suspicion must climb;
        // starting it at 90 keeps the wait short.
        Emulator.set(girl, "mode", 1);
        int x = (Integer) Emulator.get(girl, "x");
        int y = (Integer) Emulator.get(girl, "y");
        Emulator.set(Emulator.get(screen, "player"), "posY", y - 70);
        Emulator.set(Emulator.get(screen, "player"), "posX", x);
        Emulator.set(screen, "suspicion", 90);
        Emulator.waitFor(() -> (Integer) Emulator.get(screen, "suspicion") > 90, 3000);
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "lost"), 3000);
        // The meter stops at 100 when it is full.
        assertEquals(100, Emulator.get(screen, "suspicion"));
        Emulator.nextMode(screen, 1);
        Class<?> scripts = screen.getClass().getClassLoader().loadClass("DialogueScripts");
        String[] lines = (String[]) Emulator.get(scripts, "branchLines");
        // loadBranch replaces the static branchLines that the running game reads, so the lines
        // shown are compared with those for chapter 4, scene 5 and the original array is then put
        // back.
        Emulator.call(scripts, "loadBranch", 4, 5);
        assertEquals(((String[]) Emulator.get(scripts, "branchLines")).length, lines.length, "her lose scene");
        Emulator.set(scripts, "branchLines", lines);
    }

    @Test
    void reachingHerRoutesEndWinsAndTheNextDialogueFollows() throws Exception {
        Object screen = chase();
        Object girl = stoppedGirl(screen);
        // Each route entry holds a mode in column 0 and x, y in columns 1 and 2. She is placed at
        // the last point, 2 to its right, in the mode of the step before, and released.
        int[][] route = (int[][]) Emulator.get(screen, "route");
        int last = route.length - 1;
        Emulator.set(screen, "routeStep", last - 1);
        Emulator.set(girl, "y", route[last][2]);
        Emulator.set(girl, "x", route[last][1] + 2);
        Emulator.set(girl, "mode", route[last - 1][0]);
        Emulator.set(girl, "busy", false);
        Emulator.waitFor(() -> (Integer) Emulator.get(girl, "mode") == 8, 2000);
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "won"), 5000);
        Emulator.waitFor(() -> Emulator.get(screen, "winImage") != null, 3000);
        // bannerY reaching 160 is taken to mean the win banner has finished moving before the mode
        // change is awaited.
        Emulator.waitFor(() -> (Integer) Emulator.get(screen, "bannerY") >= 160, 5000);
        int scene = (Integer) Emulator.get(screen, "scene");
        Emulator.nextMode(screen, 1);
        // A win moves stage 0 to 1 and keeps the scene.
        assertEquals(1, Emulator.get(screen, "stage"), "the next stage");
        assertEquals(scene, Emulator.get(screen, "scene"));
    }

    @Test
    void aPasserByBlocksThePlayer() throws Exception {
        Object screen = chase();
        Object player = Emulator.get(screen, "player");
        Object passerBy = actor(screen, 3);
        // The largest tickLimit and mode 0 are set so that the passer-by stays where the test
        // places him: 20 to the right of the player on the same row.
        Emulator.set(passerBy, "tickLimit", Integer.MAX_VALUE);
        Emulator.set(passerBy, "mode", 0);
        int x = (Integer) Emulator.get(player, "posX");
        int y = (Integer) Emulator.get(player, "posY");
        Emulator.set(passerBy, "x", x + 20);
        Emulator.set(passerBy, "y", y);
        Emulator.display().keyPressed(Emulator.RIGHT);
        Thread.sleep(400);
        Emulator.display().keyReleased(Emulator.RIGHT);
        // canMoveRight false and an unchanged posX show the block held through 400 ms of a held
        // key.
        assertEquals(false, Emulator.get(player, "canMoveRight"));
        assertEquals(x, Emulator.get(player, "posX"), "blocked");
        // Moving him 200 down clears the way, and the same held key now moves the player.
        Emulator.set(passerBy, "y", y + 200);
        Emulator.display().keyPressed(Emulator.RIGHT);
        Thread.sleep(300);
        Emulator.display().keyReleased(Emulator.RIGHT);
        assertTrue((Integer) Emulator.get(player, "posX") > x, "free again");
    }
}
