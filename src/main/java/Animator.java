import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 根据动画数据对动画进行绘制
//
/**
 * 动画处理
 */
public final class Animator {

    public int      animId  = -1;
    public int      idBase;
    /**
     * Shared across all animators: tickA for data with exactly 25 animations, tickB for all other
     * data. Resets on construction and setAnimation, increments in play mode 2.
     */
    public static int tickA           = 0;
    public static int tickB           = 0;
    private AnimData data;
    private Image images[];
    public int      animIndex        = 0;
    private int     playMode         = 0;
    public int      frameIndex       = 0;
    public boolean  playing     = false;
    // 是否为正向
    public boolean  forward     = true;

    public Animator(AnimData animationData, Image imageSet[], int base) {
        data = animationData;
        images = imageSet;
        idBase = base;
        if(data.animationCount == 25)
            tickA = 0;
        else
            tickB = 0;
    }

    /**
     * Clip rows are [image index, srcX, srcY, width, height]. Index bounds are checked before use.
     */
    private void drawClip(Graphics g, int i, int x, int y)
    {
        if(images == null)
        {
            Log.debug("img is null");
            return;
        }
        if(i < 0 || i >= data.clipCount)
        {
            Log.debug("clip is not exist!");
            return;
        }
        if(images[data.clips[i][0]] == null)
            return;
        if(forward)
        {
            if(i >= 0)
                GameScreen.drawClipped(g, images[data.clips[i][0]], x, y, data.clips[i][1], data.clips[i][2], data.clips[i][3], data.clips[i][4]);
        } else
        {
            // Mirrored clips are looked up by the key clip + idBase*3000, e.g. idBase 2, clip 5
            // gives "6005"; keys stay distinct while clip indices are below 3000. Anchor 20 is
            // TOP|LEFT.
            g.drawImage(GameScreen.loadCachedImage(images[data.clips[i][0]], data.clips[i][1], data.clips[i][2], data.clips[i][3], data.clips[i][4], (new StringBuffer()).append(i + idBase * 3000).toString()), x, y, 20);
        }
    }

    /**
     * Frame pieces are [clip, dx, dy]. When mirrored, x becomes j - dx - clipWidth: j=100, dx=10,
     * width 20 gives 70.
     */
    private void drawFrame(Graphics g, int i, int j, int k)
    {
        if(i < 0 || i >= data.frameCount)
        {
            Log.debug("frame is not exist!");
            return;
        }
        if(data.framePieces == null)
        {
            Log.debug("animation is no init ,please init!");
            return;
        }
        for(int l = 0; l < data.framePieceCounts[i]; l++)
            if(forward)
                drawClip(g, data.framePieces[i][l][0], j + data.framePieces[i][l][1], k + data.framePieces[i][l][2]);
            else
                drawClip(g, data.framePieces[i][l][0], (j - data.framePieces[i][l][1] - data.clips[data.framePieces[i][l][0]][3]) + 0, k + data.framePieces[i][l][2]);

    }

    /**
     * An out-of-range index keeps the previous animation, but mode and frame are still reset.
     */
    public final void setAnimation(int index, int mode)
    {
        if(index < 0 || index >= data.animationCount)
            Log.debug("animation is not exist!");
        else
            animIndex = index;
        playMode = mode;
        frameIndex = 0;
        if(data.animationCount == 25)
            tickA = 0;
        else
            tickB = 0;
    }

    /**
     * Does nothing until paint() has run once and set playing. Mode 0 loops, 1 holds the last
     * frame, 2 counts steps. Mode 3 switches to animId looping after the end; with animId -1 the
     * current animation is kept.
     */
    public final void advance()
    {
        if(!playing)
            return;
        switch(playMode)
        {
        case 0: // '\0'
            frameIndex++;
            if(frameIndex >= data.sequences[animIndex].length)
                frameIndex = 0;
            break;

        case 1: // '\001'
            if(frameIndex < data.sequences[animIndex].length - 1)
                frameIndex++;
            break;

        case 2: // '\002'
            if(frameIndex < data.sequences[animIndex].length)
            {
                if(data.animationCount == 25)
                    tickA++;
                else
                    tickB++;
                frameIndex++;
            }
            break;

        case 3: // '\003'
            if(frameIndex < data.sequences[animIndex].length - 1)
                frameIndex++;
            else
                setAnimation(animId, 0);
            break;
        }
    }

    /**
     * An out-of-range frame is hidden in mode 1 and wrapped to 0 in other modes.
     */
    public final void paint(Graphics g, int x, int y)
    {
        if(frameIndex < 0 || frameIndex >= data.sequences[animIndex].length)
            if(playMode == 1)
                return;
            else
                frameIndex = 0;
        drawFrame(g, data.sequences[animIndex][frameIndex], x, y);
        playing = true;
    }

    /**
     * Opens the .ani file of that name, kept at the root of the resources.
     */
    public static DataInputStream loadData(String name)
    {
        return new DataInputStream(Animator.class.getResourceAsStream("/" + name));
    }

}
