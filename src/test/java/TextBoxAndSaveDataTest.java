/*
 * Tests the text box's line wrapping and paging, and the save data's write and read back, on
 * objects built by reflection from the midlet's classes. The emulator is started once first, since
 * Font and the record store come from it. Each text box is filled through setText with a small
 * bold proportional font and the break characters space, comma, full stop, question mark and
 * exclamation mark.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextBoxAndSaveDataTest {

    static Font font;

    @BeforeAll
    static void startEmulator() throws Exception {
        Emulator.start();
        // Fetched only after the emulator has started, as Font comes from it.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    static Object textBox(String text, int width, int linesPerPage) throws Exception {
        Object box = Emulator.midletClass("TextBox").getConstructor().newInstance();
        Emulator.call(box, "setText", text, font, width, 100, 0, 0, linesPerPage, 12, " ,.?!");
        return box;
    }

    @SuppressWarnings("unchecked")
    static List<String> lines(Object box) throws Exception {
        return (List<String>) Emulator.get(box, "lines");
    }

    @Test
    void longTextWrapsAtBreakCharactersIntoPages() throws Exception {
        String word = "abcd";
        // One pixel wider than "abcd abcd ", so two words with their spaces fit on a line but a
        // third word does not.
        int width = font.stringWidth("abcd abcd ") + 1;
        Object box = textBox("abcd abcd abcd abcd abcd\nx", width, 2);
        // Each line breaks after a space and the newline forces "x" onto its own line, giving four
        // lines, which make two pages at two lines per page.
        assertEquals(Arrays.asList("abcd abcd ", "abcd abcd ", "abcd", "x"), lines(box));
        assertEquals(2, Emulator.get(box, "pageCount"));
        assertEquals(1, Emulator.get(box, "page"));
        // Asking for page 3 of 2 leaves the box on page 2, its last.
        Emulator.call(box, "showPage", 3);
        assertEquals(2, Emulator.get(box, "page"));

        // no break character within reach: cut where the width runs out
        Object unbroken = textBox("abcdefghij", font.stringWidth("abcd") + 1, 5);
        assertEquals("abcd", lines(unbroken).get(0));
        assertEquals(word.length(), lines(unbroken).get(0).length());
    }

    @Test
    void shortTextFitsOnOnePage() throws Exception {
        Object box = textBox("short", 220, 10);
        assertEquals(Arrays.asList("short"), lines(box));
        assertEquals(1, Emulator.get(box, "pageCount"));
    }

    @Test
    void saveWritesTheRecordThatEachReadGivesBack() throws Exception {
        Object saveData = Emulator.midletClass("SaveData").getConstructor(String.class).newInstance("RULES");
        // No record exists yet under that store name, so this relies on a fresh emulator store.
        assertEquals(false, Emulator.call(saveData, "hasRecord"));
        Emulator.call(saveData, "save", true, 3, 2, 1, 6);
        assertEquals(true, Emulator.call(saveData, "hasRecord"));
        assertEquals(3, Emulator.call(saveData, "readChapter"));
        assertEquals(2, Emulator.call(saveData, "readScene"));
        assertEquals(1, Emulator.call(saveData, "readStage"));
        assertEquals(6, Emulator.call(saveData, "readCgCount"));
        // A second save replaces the values, so the reads give 4 and 8 rather than the first
        // save's 3 and 6.
        Emulator.call(saveData, "save", true, 4, 0, 2, 8);
        assertEquals(4, Emulator.call(saveData, "readChapter"));
        assertEquals(8, Emulator.call(saveData, "readCgCount"));
    }
}
