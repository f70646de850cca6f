import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片区域绘制
 */
public final class SceneRenderer {

    /**
     * Draws the (srcX, srcY, width, height) region of image at (x, y) with the anchor; the
     * transform (a Sprite TRANS_ value) is applied only when transformed is true.
     */
    public final void drawImageRegion(Graphics g, Image image, boolean transformed, int transform,
            int srcX, int srcY, int width, int height, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transformed ? transform : 0, x, y, anchor);
    }
}
