/*
 * Plays frame animations described by AnimData: a sequence lists frame indices, a frame lists
 * [clip, dx, dy] pieces, and a clip names a source image and a rectangle in it. setAnimation
 * chooses a sequence and play mode and rewinds, advance steps frameIndex according to that mode,
 * and paint draws the current frame. With forward false, pieces are laid out leftward from x. Each
 * clip is then drawn from GameScreen.loadCachedImage rather than cut with GameScreen.drawClipped.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 根据动画数据对动画进行绘制
//
/**
 * 动画处理
 */
public final class Animator {

    /**
     * Animation that play mode 3 switches to when it finishes. If this is left at −1, setAnimation
     * logs, keeps the old animation, and still sets looping and rewinds.
     */
    public int      animId  = -1;
    public int      idBase;
    /**
     * Static, so every Animator shares it. tickA serves data with exactly 25 animations and tickB
     * all other data. Both reset on construction and in setAnimation, and they count steps in play
     * mode 2.
     */
    public static int tickA           = 0;
    public static int tickB           = 0;
    private AnimData data;
    private Image images[];
    public int      animIndex        = 0;
    /**
     * 0 loops, 1 holds the last frame, 2 runs one past the end while counting ticks, and 3 plays
     * once then loops animId.
     */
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

    private void drawClip(Graphics g, int clip, int x, int y)
    {
        if(images == null)
        {
            Log.debug("img is null");
            return;
        }
        if(clip < 0 || clip >= data.clipCount)
        {
            Log.debug("clip is not exist!");
            return;
        }
        if(images[data.clips[clip][0]] == null)
            return;
        if(forward)
        {
            if(clip >= 0)
                GameScreen.drawClipped(g, images[data.clips[clip][0]], x, y, data.clips[clip][1], data.clips[clip][2], data.clips[clip][3], data.clips[clip][4]);
        } else
        {
            // Mirrored clips are looked up by the key clip + idBase*3000, e.g. idBase 2, clip 5
            // gives "6005"; keys stay distinct while clip indices are below 3000.
            g.drawImage(GameScreen.loadCachedImage(images[data.clips[clip][0]], data.clips[clip][1], data.clips[clip][2], data.clips[clip][3], data.clips[clip][4], String.valueOf(clip + idBase * 3000)), x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Frame pieces are [clip, dx, dy]. When mirrored, a piece is drawn at x - dx - clipWidth:
     * x=100, dx=10, width 20 gives 70.
     */
    private void drawFrame(Graphics g, int frame, int x, int y)
    {
        if(frame < 0 || frame >= data.frameCount)
        {
            Log.debug("frame is not exist!");
            return;
        }
        if(data.framePieces == null)
        {
            Log.debug("animation is no init ,please init!");
            return;
        }
        for(int piece = 0; piece < data.framePieceCounts[frame]; piece++)
            if(forward)
                drawClip(g, data.framePieces[frame][piece][0], x + data.framePieces[frame][piece][1], y + data.framePieces[frame][piece][2]);
            else
                drawClip(g, data.framePieces[frame][piece][0], x - data.framePieces[frame][piece][1] - data.clips[data.framePieces[frame][piece][0]][3], y + data.framePieces[frame][piece][2]);

    }

    public final void setAnimation(int index, int mode)
    {
        // An invalid index keeps the previous animation, yet the mode and frame still reset.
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

    public final void advance()
    {
        if(!playing)
            return;
        switch(playMode)
        {
        case 0:
            frameIndex++;
            if(frameIndex >= data.sequences[animIndex].length)
                frameIndex = 0;
            break;

        case 1:
            if(frameIndex < data.sequences[animIndex].length - 1)
                frameIndex++;
            break;

        case 2:
            // Example: a 4-frame sequence reaches frameIndex 4 and stops there. paint then rewinds
            // to 0 because the mode is not 1, so the sequence repeats while tickA or tickB keeps
            // counting.
            if(frameIndex < data.sequences[animIndex].length)
            {
                if(data.animationCount == 25)
                    tickA++;
                else
                    tickB++;
                frameIndex++;
            }
            break;

        case 3:
            if(frameIndex < data.sequences[animIndex].length - 1)
                frameIndex++;
            else
                setAnimation(animId, 0);
            break;
        }
    }

    public final void paint(Graphics g, int x, int y)
    {
        if(frameIndex < 0 || frameIndex >= data.sequences[animIndex].length)
            if(playMode == 1)
                return;
            else
                frameIndex = 0;
        drawFrame(g, data.sequences[animIndex][frameIndex], x, y);
        // advance does nothing until this first paint sets playing.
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
