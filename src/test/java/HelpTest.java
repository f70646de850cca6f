/*
 * Opens help from the title and checks that its pages stop at the first and last page and that
 * soft right returns to the title state.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelpTest {

    @Test
    void helpPagesStopAtBothEndsAndSoftRightReturns() throws Exception {
        Object canvas = Emulator.title();
        // DOWN then SELECT picks title entry 1, which must bring the canvas to state 3.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SELECT);
        Emulator.state(canvas, 3);
        int pages = (Integer) Emulator.get(canvas, "textBox.pageCount");
        assertTrue(pages > 1);
        assertEquals(1, Emulator.get(canvas, "textBox.page"));
        Emulator.key(Emulator.UP);
        assertEquals(1, Emulator.get(canvas, "textBox.page"));
        // One press more than there are pages: with pages = 3, four presses from page 1 must still
        // end on page 3.
        for (int i = 0; i < pages + 1; i++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(pages, Emulator.get(canvas, "textBox.page"));
        Emulator.key(Emulator.UP);
        assertEquals(pages - 1, Emulator.get(canvas, "textBox.page"));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.state(canvas, 2);
    }
}
