/*
 * Resumes chapter 1. Confirm moves on to the next line while one is typing, and on a line longer
 * than a page it first jumps answerPos to the page end. The test then leaves for the title
 * mid-line, continues at scene 1 and sees the line type again from the start. At the four-way
 * choice, the cursor wraps, and confirming option 1 records a score and rewrites the next line
 * with a speaker tag.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DialogueTest {

    @Test
    void linesTypeSkipAdvanceAndAChoiceRewritesTheNextLines() throws Exception {
        Object screen = Emulator.continueGame(1, 0, 0, 0);
        Class<?> screenClass = screen.getClass();
        int page = (Integer) Emulator.get(screen, "charsPerTwoLines");
        // the line: the scene's first that runs over the page the game measured for its font
        while (((String) Emulator.get(screen, "answer")).length() <= page) {
            assertEquals(false, Emulator.get(screen, "actionPending"), "a line runs over one page");
            Emulator.tap(Emulator.SELECT);
        }
        assertTrue((Integer) Emulator.get(screen, "lineIndex") > 0, "confirm advances to the next line");
        assertTrue((Integer) Emulator.get(screenClass, "answerPos") < page);
        Emulator.tap(Emulator.SELECT);
        assertEquals(page, Emulator.get(screenClass, "answerPos"), "confirm skips to the end of the page");

        // Soft right, up and select take the game back to the title (state 2), leaving the current
        // line unfinished.
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SELECT);
        Object canvas = Emulator.get(screen, "game");
        Emulator.state(canvas, 2);
        screen = Emulator.continueFromTitle(canvas, 1, 1, 0, 0);
        String first = (String) Emulator.get(screen, "answer");
        assertTrue(first.startsWith(Emulator.get(screenClass, "answerBuffer").toString()), "a line left on the title types anew");
        Emulator.playScene(screen);
        assertEquals(true, Emulator.get(screen, "choosing"));
        assertEquals(12, Emulator.get(screen, "lineIndex"));
        assertEquals(4, ((Object[]) Emulator.get(screen.getClass().getClassLoader().loadClass("DialogueScripts"), "sceneLines")).length);
        // Up from the first option wraps to 3 of the four; two downs go 3 to 0 to 1.
        Emulator.key(Emulator.UP);
        assertEquals(3, Emulator.get(screen, "menuSelection"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        assertEquals(1, Emulator.get(screen, "menuSelection"));
        Emulator.key(Emulator.SELECT);
        assertEquals(false, Emulator.get(screen, "choosing"));
        assertEquals(1, ((int[]) Emulator.get(screen, "scores"))[0]);
        assertEquals(13, Emulator.get(screen, "lineIndex"));
        String rewritten = ((String[]) Emulator.get(screen.getClass().getClassLoader().loadClass("DialogueScripts"), "branchLines"))[13];
        // The rewritten line is a bracketed name followed by the shown text, so answer holds the
        // text without its tag and speakerName holds the name.
        assertEquals("[\u963f\u51f1]" + Emulator.get(screen, "answer"), rewritten);
        assertEquals("\u963f\u51f1", Emulator.get(screen, "speakerName"));

        Emulator.playScene(screen);
        assertEquals(1, Emulator.get(screen, "nextState"), "the scene ends in a chase");
        // The test ends only once the handover to the chase has finished.
        Emulator.nextMode(screen, 2);
    }
}
