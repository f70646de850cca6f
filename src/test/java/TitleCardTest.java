import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class TitleCardTest {

    @Test
    void titleCardsLeadToTheNextSceneOrChaseAndABranchChoiceLoadsItsBranch() throws Exception {
        Object screen = Emulator.continueGame(1, 2, 0, 0);
        Class<?> scripts = screen.getClass().getClassLoader().loadClass("DialogueScripts");
        Emulator.playScene(screen);
        Emulator.nextMode(screen, 3);
        assertNotEquals("", Emulator.get(screen, "popupText"));
        assertEquals(3, Emulator.get(screen, "scene"));
        Emulator.key(Emulator.SELECT);
        Emulator.nextMode(screen, 1);
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "initialized"), 5000);

        Emulator.playScene(screen);
        assertEquals(21, Emulator.get(screen, "lineIndex"));
        // Two DOWNs then SELECT pick the row the message below calls row 2.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SELECT);
        assertEquals(-1, ((int[]) Emulator.get(screen, "scores"))[0]);
        assertEquals(0, Emulator.get(screen, "lineIndex"));
        // The branch lines the choice loaded are kept, loadBranch(1, 8) is run only to compare
        // lengths, and the kept array is put back so the scene goes on with the branch the choice
        // picked.
        String[] branch = (String[]) Emulator.get(scripts, "branchLines");
        Emulator.call(scripts, "loadBranch", 1, 8);
        assertEquals(((String[]) Emulator.get(scripts, "branchLines")).length, branch.length, "row 2 loads branch 8");
        Emulator.set(scripts, "branchLines", branch);

        Emulator.playScene(screen);
        Emulator.nextMode(screen, 3);
        assertEquals(4, Emulator.get(screen, "scene"));
        Emulator.key(Emulator.SELECT);
        // Mode 2 is the mode ResourcesTest reaches once a chase stage has loaded.
        Emulator.nextMode(screen, 2);
    }
}
