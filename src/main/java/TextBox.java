import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 分页文本框
 */
public final class TextBox {

    // 当前页，从 1 开始
    public int page;
    public int pageCount;
    private Vector lines = new Vector();
    private Font font;
    private int x;
    private int y;
    private int linesPerPage;

    /**
     * Wraps text to lines no wider than width in font, breaking at '\n'. A line that runs over is
     * broken after the last of breakChars among its final lookBack characters, or else before
     * the character that does not fit. The lines are split into pages of linesPerPage lines
     * (height is the box height they were counted for) and page 1 is shown at x, y.
     */
    public final void setText(String text, Font font, int width, int height, int x, int y,
            int linesPerPage, int lookBack, String breakChars) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.linesPerPage = linesPerPage > 0 ? linesPerPage : 1;
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
                int cut = line.length();
                for (int j = line.length() - 1; j > 0 && j >= line.length() - lookBack; j--) {
                    if (breakChars.indexOf(line.charAt(j)) >= 0) {
                        cut = j + 1;
                        break;
                    }
                }
                lines.addElement(line.toString().substring(0, cut));
                line.delete(0, cut);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        pageCount = (lines.size() + this.linesPerPage - 1) / this.linesPerPage;
        if (pageCount == 0) {
            pageCount = 1;
        }
        showPage(1);
    }

    /**
     * Shows page p, held within 1..pageCount.
     */
    public final void showPage(int p) {
        page = p < 1 ? 1 : (p > pageCount ? pageCount : p);
    }

    /**
     * Draws the current page's lines in the current colour, each font height + 2 below the last.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        int first = (page - 1) * linesPerPage;
        for (int i = first; i < lines.size() && i < first + linesPerPage; i++) {
            g.drawString((String) lines.elementAt(i), x, y + (i - first) * (font.getHeight() + 2), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws s at x, y with the anchor in color, inside a border borderWidth pixels wide in
     * borderColor.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int borderColor,
            int color, int borderWidth) {
        g.setColor(borderColor);
        for (int dx = -borderWidth; dx <= borderWidth; dx++) {
            for (int dy = -borderWidth; dy <= borderWidth; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(s, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
