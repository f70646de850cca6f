import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DialogueTest {

    @Test
    void linesTypeSkipAdvanceAndAChoiceRewritesTheNextLines() throws Exception {
        Object screen = Emulator.continueGame(1, 1, 0, 0);
        Class<?> screenClass = screen.getClass();
        String first = (String) Emulator.get(screen, "answer");
        int page = (Integer) Emulator.get(screen, "charsPerTwoLines");
        assertTrue(first.length() > page, "the first line runs over one page");
        assertTrue((Integer) Emulator.get(screenClass, "answerPos") < page);
        Emulator.tap(Emulator.SELECT);
        assertEquals(page, Emulator.get(screenClass, "answerPos"), "confirm skips to the end of the page");

        Emulator.playScene(screen);
        assertEquals(true, Emulator.get(screen, "choiceMade"));
        assertEquals(12, Emulator.get(screen, "chapterNo"));
        assertEquals(4, ((Object[]) Emulator.get(screen.getClass().getClassLoader().loadClass("DialogueScripts"), "sceneLines")).length);
        Emulator.key(Emulator.UP);
        assertEquals(3, Emulator.get(screen, "menuSelection"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.get(screen, "menuSelection"));
        Emulator.key(Emulator.SELECT);
        assertEquals(false, Emulator.get(screen, "choiceMade"));
        assertEquals(1, ((int[]) Emulator.get(screen, "scores"))[0]);
        assertEquals(13, Emulator.get(screen, "chapterNo"));
        String rewritten = ((String[]) Emulator.get(screen.getClass().getClassLoader().loadClass("DialogueScripts"), "branchLines"))[13];
        assertEquals("[\u963f\u51f1]" + Emulator.get(screen, "answer"), rewritten);
        assertEquals("\u963f\u51f1", Emulator.get(screen, "speakerName"));

        Emulator.playScene(screen);
        assertEquals(1, Emulator.get(screen, "nextState"), "the scene ends in a chase");
        Emulator.nextMode(screen, 2);
    }
}
