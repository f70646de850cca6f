import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片区域绘制
 */
public final class SceneRenderer {

    /**
     * Draws the (srcX, srcY, width, height) region of image at (x, y) with the anchor; the
     * transform (a Sprite TRANS_ value) is applied only when transformed is true. An empty region
     * draws nothing.
     */
    public final void drawImageRegion(Graphics g, Image image, boolean transformed, int transform,
            int srcX, int srcY, int width, int height, int x, int y, int anchor) {
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        g.drawRegion(image, srcX, srcY, width, height, transformed ? transform : 0, x, y, anchor);
    }
}
