/*
 * Runs a small game's front end: a background thread ticks roughly every 50 ms, advances the
 * current screen and requests a repaint, while keyPressed, keyReleased and paint dispatch on the
 * integer state. States 0 to 4 and 6 (splash, music choice, title menu, help, CG viewer, loading)
 * are handled here, and state 10 is handed to GameScreen. Screen changes set state and then call
 * enterState, which drops the previous screen's images and loads the new ones; ready is false
 * meanwhile, so paint shows only black. Starting a game runs a stripe wipe over the title, which
 * switches to loading. Loading builds the GameScreen over successive ticks before entering state
 * 10.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main game canvas: handles rendering, input, and state management.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    // absolute key codes of the device's navigation and soft keys
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;
    private static final int KEY_LEFT = 3;
    private static final int KEY_RIGHT = 4;
    private static final int KEY_SELECT = 5;
    private static final int KEY_SOFT_LEFT = 6;
    private static final int KEY_SOFT_RIGHT = 7;

    /**
     * Used here only to call exitApp when the quit item of the main menu is chosen.
     */
    public Love_MIDlet midlet;       // main MIDlet reference
    public Image backImage;          // back button
    /**
     * Created with the splash screen and used by paintLogo to draw the lower, rotated half of the
     * logo.
     */
    public SceneRenderer renderer;   // image region renderer

    public MidiPlayer sound;    // MIDI playback
    public Thread thread;            // main game loop thread
    public Font font;                // UI font

    public boolean running;          // running flag
    /**
     * While false, paint draws only the black background; enterState clears it before swapping
     * images and sets it again at the end, even when loading threw.
     */
    public boolean ready;            // resources ready flag

    /**
     * Shared by two screens: the splash counts ticks in it up to 50, and the music screen uses it
     * as a bounce offset from 0 to 4. Screen changes reset it to 0.
     */
    public int frame;                // frame counter
    public long frameStart;          // last frame timestamp

    /**
     * Read once in the constructor after full-screen mode is set; static, so drawing helpers share
     * it.
     */
    public static int screenWidth;   // screen width
    public static int screenHeight;  // screen height
    public boolean musicOn;          // MIDI on/off toggle
    /**
     * Values used: 0 splash, 1 music choice, 2 title, 3 help, 4 CG viewer, 6 loading, 10 game; 5
     * and 7 are accepted by the switches but do nothing.
     */
    public int state;                // current state index

    /**
     * Created only when state 0 is entered and painted only by the splash.
     */
    public Snow snow;                // snow effect
    /**
     * Reused for two texts: the help pages built in state 3 and the intro text built by
     * loadingGame.
     */
    public TextBox textBox;          // dialog text box
    public SaveData saveData = new SaveData("RECORD"); // persistence

    /**
     * Stays unset until the first loading tick builds it, which is why only state 10 and later
     * call into it.
     */
    public GameScreen gameScreen;    // gameplay logic

    /* ================ CG ================ */
    public int cgIndex;              // CG index
    /**
     * Holds only the CG on screen; showCg releases it before loading the next one.
     */
    public Image cgImage;            // current CG image
    /**
     * Read from saveData each time the viewer opens; the viewer wraps cgIndex between 0 and
     * cgCount - 1.
     */
    public int cgCount;              // total CGs

    /* ================ Menu ================ */
    public Image[] titleImages;      // title images
    /**
     * Seven images: indices 0 to 4 match the five main-menu items and 5 to 6 the two sub-menu
     * items, which is why paintTitle adds 5 in group 1.
     */
    public Image[] menuImages;       // menu images

    /**
     * 0 is the five-item main menu and 1 the two-item sub-menu; it selects the row of menuItems
     * used for wrapping.
     */
    public int menuGroup;            // current group
    /**
     * Index within menuItems[menuGroup]; loadingGame reads it afterwards, and 1 in the sub-menu
     * means resume from the save.
     */
    public int menuItem;             // current item
    public Image logoImage;          // logo image
    /**
     * paintLogo grows this by 2 per paint and stops it at logoHeight or one below: a 10-pixel logo
     * ends at 10, a 9-pixel logo at 8.
     */
    private int logoReveal;          // revealed logo height
    private int logoX;               // center X
    private int logoY;               // center Y
    private int logoWidth;           // logo width
    private int logoHeight;          // logo height

    /**
     * Only the lengths of the two rows (5 and 2) are read here, to wrap menuItem; the menu on
     * screen comes from menuImages.
     */
    public String[][] menuItems = {
        {"\u5f00\u59cb\u6e38\u620f", "\u904a\u6232\u5e6b\u52a9", "\u904a\u6232\u8a2d\u7f6e", "CG\u9452\u8cde", "\u9000\u51fa\u904a\u6232"},
        {"\u65b0\u904a\u6232", "\u7e7c\u7e8c\u904a\u6232"}
    };

    /**
     * 0 turns music on and 1 turns it off; it also moves the cursor image 36 pixels per step.
     */
    public int musicChoice;          // music menu index
    /**
     * True while the bouncing image moves down (frame rising), false while it moves back up.
     */
    public boolean bounceForward;    // bounce direction
    public Image[] musicImages;      // music icons

    /* ================ Wipe transition ================ */
    public boolean wipeActive;       // wipe active
    /**
     * Counts paints since the wipe began; the wipe ends when it reaches 24 with the default stripe
     * sizes.
     */
    public int wipeStep;             // wipe step
    /**
     * Only mode 0 is acted on, and it leads to the loading screen.
     */
    public int wipeMode;             // wipe mode
    /**
     * Width in pixels of each wipe stripe; it also fixes the stripe count and the end step of the
     * wipe.
     */
    public static int stripeWidth = 16;  // stripe width
    private static final int[] easeOutTable = new int[] {
        0, 44, 88, 128, 165, 196, 222, 241, 252, 256
    };
    /**
     * Pixels each stripe grows by per wipe step; 16 / 2 = 8 steps for one stripe to fill its cell.
     */
    public static int stripeSkew = 2;    // strip skew

    /* ================ Loading ================ */
    public int loadingProgress;      // loading progress
    /**
     * Cycles 0 to 5 and gives how many '>' follow LOADING; loadingProgress above doubles as the
     * bar width in pixels, from 0 to 160.
     */
    public int ellipsisCount;        // ellipsis count

    /* =====================================================
     *  Constructor & lifecycle
     * ===================================================== */
    public GameCanvas() {}

    /**
     * Sets up sound, font and screen size, starts the loop thread and enters the splash state.
     */
    public GameCanvas(Love_MIDlet parent)
    {
        midlet = parent;
        sound = new MidiPlayer();

        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        running = true;
        ready = true;
        setFullScreenMode(true);
        // The size must be read after full-screen mode is set and before enterState, which sizes
        // the snow and centres the logo from it.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // The loop thread starts here; it locks this Thread object and waits up to 50 ms between
        // ticks.
        thread = new Thread(this);
        thread.start();

        // frame and state are reset before enterState so the splash starts its 50-tick count from
        // zero.
        frame = 0;
        state = 0;
        enterState();
    }

    public final void showNotify() {}
    public final void hideNotify() {}

    /**
     * Returns null when the image can't be created and prints the path; paintHelp and paintCg draw
     * their images only when they are non-null.
     */
    public static Image loadImage(String path)
    {
        Image img = null;
        try
        {
            img = Image.createImage(path);
        }
        catch (Exception e)
        {
            System.out.println("img_path" + path);
        }
        return img;
    }

    /**
     * Perform reset and initialization depending on the current state.
     */
    public final void enterState()
    {
        // Cleared first so a paint that arrives during the swap draws only black instead of
        // half-loaded images.
        ready = false;
        releaseImages();
        // Any exception while loading, for example from a null logo image in case 0, is caught and
        // logged with the state, and ready is still set again below.
        try
        {
            switch (state)
            {
                case 0:
                    // The snow is sized to the screen read in the constructor.
                    snow = new Snow(screenWidth, screenHeight);
                    renderer = new SceneRenderer();
                    logoImage = loadImage("/logo/logo.png");

                    // Halving the screen size gives the logo centre: on a 240 x 320 screen it is
                    // (120, 160).
                    logoX = screenWidth >> 1;
                    logoY = screenHeight >> 1;
                    logoWidth = logoImage.getWidth();
                    logoHeight = logoImage.getHeight();
                    break;
                case 1:
                    // paintMusicSelect draws index 0 bouncing, index 1 fixed and index 2 moved by
                    // musicChoice.
                    musicImages = new Image[3];
                    for (int i = 0; i < musicImages.length; i++)
                    {
                        musicImages[i] = loadImage("/logo/music_" + i + ".png");
                    }
                    break;
                case 2:
                    // The main menu always opens on its first item when the title is entered.
                    menuGroup = 0;
                    menuItem = 0;
                    titleImages = new Image[2];
                    for (int i = 0; i < titleImages.length; i++)
                    {
                        titleImages[i] = loadImage("/title/title" + i + ".png");
                    }
                    menuImages = new Image[7];
                    for (int i = 0; i < menuImages.length; i++)
                    {
                        menuImages[i] = loadImage("/title/menu" + i + ".png");
                    }
                    break;
                case 3:
                    // The seventh argument is 250 divided by the font height plus 2: with a font
                    // 14 pixels high that is 250 / 16 = 15.
                    textBox = new TextBox();
                    textBox.setText(
                        "\u6309\u9375\u8a2d\u7f6e\uff1a\n\u5c3e\u884c\u6a21\u5f0f\uff1a\n\u53f3\u8edf\u9375\uff1a\u8abf\u51fa\u7cfb\u7d71\u9078\u55ae\n\u65b9\u5411\u9375\u5de6/\u6578\u5b57\u93754\uff1a\u89d2\u8272\u5411\u5de6\u79fb\u52d5\n\u65b9\u5411\u9375\u53f3/\u6578\u5b57\u93756\uff1a\u89d2\u8272\u5411\u53f3\u79fb\u52d5\n\u65b9\u5411\u9375\u4e0a/\u6578\u5b57\u93752\uff1a\u89d2\u8272\u5411\u4e0a\u79fb\u52d5\n\u65b9\u5411\u9375\u4e0b/\u6578\u5b57\u93758\uff1a\u89d2\u8272\u5411\u4e0b\u79fb\u52d5\n\u78ba\u8a8d\u9375/\u6578\u4f4d\u93755\uff1a\u5207\u63db\u89d2\u8272\u5954\u8dd1\u548c\u8d70\u8def\n\u904a\u6232\u898f\u5247\uff1a\n\u73a9\u5bb6\u63a7\u5236\u89d2\u8272\u5c3e\u96a8\u5973\u5b69\u5f9e\u8d77\u59cb\u9ede\u5230\u9054\u7d50\u675f\u9ede\uff0c\u4e26\u4e0d\u88ab\u5973\u5b69\u767c\u73fe\u5247\u904a\u6232\u52dd\u5229\u3002\u5728\u5c3e\u884c\u7684\u9014\u4e2d\u6703\u6709\u5f88\u591a\u8def\u4eba\uff0c\u82e5\u89d2\u8272\u649e\u5230\u8def\u4eba\uff0c\u5247\u6703\u88ab\u61f2\u7f70\uff0c\u6703\u539f\u5730\u505c\u7559\u4e00\u6bb5\u6642\u9593\uff0c\u82e5\u649e\u5230\u8def\u4e0a\u7684\u91ce\u72d7\uff0c\u91ce\u72d7\u6703\u653e\u8072\u5927\u53eb\uff0c\u6b64\u6642\u6703\u7acb\u523b\u88ab\u5973\u5b69\u767c\u73fe\uff0c\u5c3e\u884c\u7acb\u523b\u5931\u6557\u3002\n\u73a9\u5bb6\u5728\u8ffd\u9010\u5973\u5b69\u6642\u8981\u548c\u5973\u5b69\u4fdd\u6301\u4e00\u5b9a\u8ddd\u96e2\uff0c\u82e5\u8ddd\u96e2\u904e\u9060\uff0c\u5247\u6703\u51fa\u73fe\u4e1f\u5931\u6a19\u7684\u63d0\u793a\uff08\u5373\u85cd\u8272\u72c0\u614b\u689d\u958b\u59cb\u6e1b\u5c11\uff09\uff0c\u82e5\u9577\u6642\u9593\u6c92\u5230\u9054\u548c\u5973\u5b69\u7684\u898f\u5b9a\u8ddd\u96e2\uff08\u85cd\u8272\u72c0\u614b\u689d\u5168\u90e8\u6d88\u8017\u5b8c\uff09\u5247\u904a\u6232\u5ba3\u544a\u5931\u6557\u3002\u4f46\u662f\u53c8\u4e0d\u80fd\u548c\u5973\u5b69\u8ddd\u96e2\u592a\u8fd1\uff0c\u82e5\u8ddd\u96e2\u592a\u8fd1\u5247\u6703\u88ab\u5973\u5b69\u5bdf\u89ba\u5230(\u6b64\u6642\u7d05\u8272\u72c0\u614b\u689d\u958b\u59cb\u589e\u6f32)\uff0c\u9577\u6642\u9593\u548c\u5973\u5b69\u4fdd\u6301\u904e\u8fd1\u7684\u8ddd\u96e2\uff08\u5373\u7d05\u8272\u72c0\u614b\u689d\u9577\u6eff\uff09\u904a\u6232\u4e5f\u6703\u5931\u6557\u3002\n\u5c3e\u884c\u6210\u529f\u540e\u6703\u548c\u5973\u5b69\u5c0d\u8a71\uff0c\u73a9\u5bb6\u53ef\u4ee5\u9078\u64c7\u81ea\u5df1\u4e2d\u610f\u7684\u5c0d\u8a71\u9078\u9805\u56de\u8986\u5973\u5b69\uff0c\u73a9\u5bb6\u6240\u9078\u64c7\u7684\u9078\u9805\u6703\u5f71\u97ff\u5230\u5973\u5b69\u7684\u597d\u611f\u5ea6\uff0c\u5973\u5b69\u7684\u597d\u611f\u5ea6\u7684\u591a\u5c11\u6703\u6c7a\u5b9a\u73a9\u5bb6\u904a\u6232\u7834\u95dc\u540e\u6240\u7372\u5f97\u7684CG\u3002\n\u5ba2\u670d\u8cc7\u8a0a\uff1a\n\u7bc4\u4f8b\u5de5\u4f5c\u5ba4(ExampleSoft)\n\u5ba2\u670d\u5c08\u7dda\uff1a02-0000-0000\n\u5ba2\u670d\u6642\u9593\uff1aAM10:00~PM:6:00(\u975e\u5047\u65e5)\nWEB&WAP\uff1awww.studio.example\n",
                        font, 220, 250,
                        10, 20, 250 / (font.getHeight() + 2),
                        12, " ,.?!");
                    // paintHelp anchors this image at the bottom-right corner.
                    backImage = loadImage("/title/back.png");
                    break;
                case 4:
                    // The viewer always opens on CG 0.
                    cgIndex = 0;
                    // Only the first CG is loaded here; cgKey loads the others one at a
                    // time.
                    cgCount = saveData.readCgCount();
                    System.out.println("CGNum====" + cgCount);
                    // With no CGs nothing is loaded, and paintCg shows a text message instead.
                    if (cgCount > 0)
                    {
                        cgImage = loadImage("/cg/cg" + 0 + ".png");
                    }
                    backImage = loadImage("/title/back.png");
                    break;
            }
        }
        catch (Exception e)
        {
            System.out.println("CanvasState===" + state);
        }
        // Set whether or not loading succeeded, so a failed load leaves that screen drawn with
        // null images.
        ready = true;
    }

    /**
     * Drops the per-screen images and asks for a collection so the next screen's images can be
     * loaded; cgImage is not among them, and cgKey drops it itself before returning to the title.
     */
    private void releaseImages()
    {
        backImage = null;
        logoImage = null;
        musicImages = null;
        titleImages = null;
        menuImages = null;
        System.gc();
    }

    /* =====================================================
     *  Input handling
     * ===================================================== */
    public final void keyPressed(int keyCode)
    {
        // Math.abs folds negative key codes onto the positive constants above, so -1 and 1 both
        // count as KEY_UP.
        int key = Math.abs(keyCode);

        switch (state)
        {
            case 0:
                // splash: no input
                break;

            case 1:
                musicSelectKey(key);
                break;

            case 2:
                titleKey(key);
                break;

            case 3:
                helpKey(key);
                break;

            case 4:
                cgKey(key);
                break;

            // States 5 and 7 accept no keys.
            case 5:
                break;

            case 6:
                // loading: no input
                break;

            case 7:
                break;

            case 10:
                // gameScreen exists here because loadingGame builds it before switching to state
                // 10.
                gameScreen.handleKey(key);
                break;
        }
    }

    /**
     * Only the game screen needs key releases; every other state ignores them.
     */
    public final void keyReleased(int keyCode)
    {
        int key = Math.abs(keyCode);

        switch (state)
        {
            case 10:
                gameScreen.handleKeyRelease(key);
                break;

            default:
                break;
        }
    }

    /* =====================================================
     *  Rendering
     * ===================================================== */
    public final void paint(Graphics g)
    {
        // Clears a fixed 240 x 320 area; the screens below also lay out in those coordinates.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        // While enterState swaps resources, only the black background is drawn.
        if (!ready)
        {
            return;
        }

        g.setFont(font);

        switch (state)
        {
            case 0:
                paintSplash(g);
                break;

            case 1:
                paintMusicSelect(g);
                break;

            case 2:
                paintTitle(g);
                // The wipe is drawn over the title and advances one step inside paintWipe, so its
                // speed follows the paint rate, not the tick rate.
                if (wipeActive)
                {
                    paintWipe(g, screenWidth, screenHeight);
                }
                break;

            case 3:
                paintHelp(g);
                break;

            case 4:
                paintCg(g);
                break;

            case 5:
                break;

            case 6:
                paintLoading(g);
                break;

            case 7:
                break;

            case 10:
                gameScreen.paint(g);
                break;
        }
    }

    /* =====================================================
     *  Main game loop
     * ===================================================== */
    public final void run()
    {
        // wait(50) below needs this Thread's monitor held, so the whole loop runs inside the
        // block; without it wait would throw, the catch would swallow it and the loop would run
        // without pausing.
        synchronized (thread)
        {
            while (running)
            {
                try
                {
                    frameStart = System.currentTimeMillis();

                    switch (state)
                    {
                        // The splash lasts 51 ticks: frame rises 0 to 50, and the tick that finds
                        // 50 switches to the music choice, roughly 2.5 seconds.
                        case 0:
                            if (frame < 50)
                            {
                                frame++;
                            }
                            else
                            {
                                frame = 0;
                                // Cleared before state changes so a paint between the two lines
                                // can't draw the music screen with images not yet loaded.
                                ready = false;
                                state = 1;
                                enterState();
                            }
                            break;

                        case 6:
                            // Loading advances one step per tick here, not per paint.
                            loadingGame();
                            break;

                        case 10:
                            gameScreen.update();
                            break;
                    }

                    // Only schedules a paint on the event thread; the logo reveal, bounce,
                    // ellipsis and wipe advance per paint, not per tick.
                    repaint();

                    // The pause is a fixed 50 ms however long the tick took, so a slow tick
                    // lengthens the frame.
                    thread.wait(50);
                }
                catch (Exception e)
                {
                    // ignore errors silently
                }
            }
        }
    }

    /* =====================================================
     * Drawing helpers
     * ===================================================== */
    private void paintLogo(Graphics g)
    {
        // Grows the revealed height by 2 per paint until the whole logo shows.
        if (logoReveal + 1 < logoHeight)
        {
            logoReveal += 2;
        }
        // Full-screen clip so the logo halves aren't cut by a clip left over from earlier drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
        // revealed part of the logo, its bottom edge at the centre
        g.drawRegion(logoImage, 0, 0, logoWidth, logoReveal, 0, logoX, logoY, Graphics.HCENTER | Graphics.BOTTOM);

        // The same strip goes to the renderer with Sprite.TRANS_ROT180 and is anchored by its top
        // at the centre, mirroring the drawRegion call above, so the logo opens outward from the
        // centre line.
        renderer.drawImageRegion(
            g, logoImage, true, Sprite.TRANS_ROT180, 0, 0, logoWidth, logoReveal, logoX, logoY,
            Graphics.HCENTER | Graphics.TOP
        );

        // Restores the full-screen clip before the snow is painted.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void paintSplash(Graphics g)
    {
        paintLogo(g);
        // Snow is drawn after the logo, so it falls over it.
        snow.paint(g);
    }

    private void paintMusicSelect(Graphics g)
    {
        // background white
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);

        // With frame between 0 and 4 this image moves between y 102 and y 106.
        g.drawImage(musicImages[0], 11, 102 + frame, 0);
        g.drawImage(musicImages[1], 133, 139, 0);
        // The cursor sits at x 139 for choice 0 and x 175 for choice 1.
        g.drawImage(musicImages[2], 139 + musicChoice * 36, 162, 0);

        // bounce animation
        if (bounceForward)
        {
            // frame climbs one per paint to 4, the direction flips, then it falls back to 0 and
            // flips again, so the image bobs 4 pixels.
            if (frame == 4)
            {
                bounceForward = false;
            }
            else
            {
                frame++;
            }
        }
        else
        {
            if (frame == 0)
            {
                bounceForward = true;
            }
            else
            {
                frame--;
            }
        }
    }

    private void paintTitle(Graphics g)
    {
        // background
        g.drawImage(titleImages[0], 0, 0, 0);

        // The same image is drawn twice, 40 pixels apart, beneath the menu entry.
        g.drawImage(titleImages[1], 120, 240, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(titleImages[1], 120, 280, Graphics.HCENTER | Graphics.TOP);

        // In group 1 the image index is menuItem + 5, so the second sub-menu item draws
        // menuImages[6].
        switch (menuGroup)
        {
            case 0:
                g.drawImage(
                    menuImages[menuItem], 120, 250,
                    Graphics.HCENTER | Graphics.TOP
                );
                break;

            case 1:
                g.drawImage(
                    menuImages[menuItem + 5], 120, 250,
                    Graphics.HCENTER | Graphics.TOP
                );
                break;
        }
    }

    public final void paintHelp(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);

        // Red is set before the text box paints.
        g.setColor(255, 0, 0);
        textBox.paint(g);

        if (backImage != null)
        {
            // Subtracting the image size from 240 and 320 puts the back image in the bottom-right
            // corner.
            g.drawImage(
                backImage, 240 - backImage.getWidth(), 320 - backImage.getHeight(), 0
            );
        }
    }

    private void paintCg(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);

        // When cgCount is 0 or less a centred message is drawn instead of an image.
        if (cgCount > 0)
        {
            if (cgImage != null)
            {
                g.drawImage(cgImage, 0, 0, 0);
            }
        }
        else
        {
            TextBox.drawText(
                g, "\u66ab\u7121\u5716\u7247",
                screenWidth / 2, screenHeight / 2,
                Graphics.HCENTER | Graphics.TOP,
                0x663B15, 0xFFF8F8, 2
            );
        }

        if (backImage != null)
        {
            g.drawImage(
                backImage, 240 - backImage.getWidth(), 320 - backImage.getHeight(), 0
            );
        }
    }

    private void paintLoading(Graphics g)
    {
        // black background
        g.setColor(0x0);
        g.fillRect(0, 0, 240, 320);

        // progress bar background
        g.setColor(0xD1E7FF);
        // The bar is 160 pixels wide and centred: on a 240 x 320 screen it starts at x (240 - 160)
        // / 2 = 40 and y 160 + 40 = 200.
        g.fillRect((screenWidth - 160) >> 1, (screenHeight >> 1) + 40, 160, 8);

        // progress bar
        g.setColor(0x7D47E3);
        // The fill width is loadingProgress itself, so the bar is full when loadingGame reaches
        // 160 and switches state.
        g.fillRect((screenWidth - 160) >> 1, (screenHeight >> 1) + 40, loadingProgress, 8);

        // text
        g.setColor(0xD1E7FF);
        // ellipsisCount is never above 5 and the pattern has 6 characters, so substring stays in
        // range and shows 0 to 5 marks.
        g.drawString(
            "LOADING " + (">>>>>>".substring(0, ellipsisCount)),
            120, screenHeight - 50,
            Graphics.HCENTER | Graphics.TOP
        );

        // Advances once per paint and wraps after 5.
        ellipsisCount = (ellipsisCount + 1) % 6;
    }

    /* =====================================================
     * Wipe transition
     * ===================================================== */
    private void paintWipe(Graphics g, int width, int height)
    {
        // With the default sizes there are 240 / 16 + 1 = 16 stripes.
        int stripCount = (width / stripeWidth) + 1;

        // Incremented before drawing, so the first wipe paint already draws step 1.
        wipeStep++;
        g.setClip(0, 0, width, height);

        if (wipeStep > 0)
        {
            g.setColor(0, 0, 0);
            for (int i = 0; i < stripCount; i++)
            {
                // Stripe i keeps its right edge at i * stripeWidth and grows leftward by
                // stripeSkew per step once wipeStep passes i; nothing is drawn while its width is
                // zero or less. At step 3, stripe 1 covers x 12 to 16 and stripe 2 covers x 30 to
                // 32.
                g.fillRect(
                    i * stripeWidth - (wipeStep - i) * stripeSkew, 0,
                    (wipeStep - i) * stripeSkew, height
                );
            }

            // With the defaults the end step is 15 + 8 + 1 = 24; the last stripe, index 15,
            // already filled its 16-pixel cell at step 23.
            if (wipeStep == (240 / stripeWidth + stripeWidth / stripeSkew) + 1)
            {
                switch (wipeMode)
                {
                    case 0:
                        // enterState frees the title images; wipeStep and wipeActive are reset
                        // after it, so the next wipe starts from zero.
                        state = 6; // → loading
                        enterState();
                        wipeStep = 0;
                        wipeActive = false;
                        break;
                }
            }
        }
    }

    /* =====================================================
     * Input handlers
     * ===================================================== */
    private void musicSelectKey(int key)
    {
        switch (key)
        {
            case Canvas.KEY_NUM2:
            case KEY_UP:
            case Canvas.KEY_NUM4:
            case KEY_LEFT:
                // With only two choices both wraps simply toggle, so every direction key flips
                // between 0 and 1.
                if (musicChoice > 0)
                {
                    musicChoice--;
                }
                else
                {
                    musicChoice = 1;
                }
                return;

            case Canvas.KEY_NUM8:
            case KEY_DOWN:
            case Canvas.KEY_NUM6:
            case KEY_RIGHT:
                if (musicChoice < 1)
                {
                    musicChoice++;
                }
                else
                {
                    musicChoice = 0;
                }
                return;

            case Canvas.KEY_NUM5:
            case KEY_SELECT:
            case KEY_SOFT_LEFT:
                // Music is loaded and started looping only if it isn't already on, so passing
                // through this screen again doesn't restart the title tune.
                if (musicChoice == 0)
                {
                    if (!musicOn)
                    {
                        musicOn = true;
                        sound.load("/title.mid");
                        sound.play(true);
                    }
                    state = 2;
                    enterState();
                    musicChoice = 0;
                    bounceForward = false;
                    // Both branches reset choice, bounce and frame so the next visit to this
                    // screen starts at rest on the first choice.
                    frame = 0;
                }
                else if (musicChoice == 1)
                {
                    // Choosing 1 stops music only if it is playing; musicOn is then read by
                    // loadingGame before starting the game tune.
                    if (musicOn)
                    {
                        musicOn = false;
                        sound.stop();
                    }
                    state = 2;
                    enterState();
                    musicChoice = 0;
                    bounceForward = false;
                    frame = 0;
                }
                break;
        }
    }

    private void titleKey(int key)
    {
        // The wipe hands over to loading, which reads menuItem; the menu waits until it has.
        if (wipeActive)
        {
            return;
        }
        switch (key)
        {
            case Canvas.KEY_NUM2:
            case KEY_UP:
            case Canvas.KEY_NUM4:
            case KEY_LEFT:
                // Wraps at the ends of the current group: on the main menu, up from item 0 goes to
                // item 4.
                if (menuItem > 0)
                {
                    menuItem--;
                }
                else
                {
                    menuItem = menuItems[menuGroup].length - 1;
                }
                return;

            case Canvas.KEY_NUM8:
            case KEY_DOWN:
            case Canvas.KEY_NUM6:
            case KEY_RIGHT:
                if (menuItem < menuItems[menuGroup].length - 1)
                {
                    menuItem++;
                }
                else
                {
                    menuItem = 0;
                }
                return;

            case Canvas.KEY_NUM5:
            case KEY_SELECT:
            case KEY_SOFT_LEFT:
                if (menuGroup == 0)
                {
                    switch (menuItem)
                    {
                        case 0: // start game
                            // With a save present the sub-menu opens on item 1, resume; otherwise
                            // on item 0, a new game.
                            if (saveData.hasRecord())
                            {
                                menuGroup = 1;
                                menuItem = 1;
                            }
                            else
                            {
                                menuGroup = 1;
                                menuItem = 0;
                            }
                            break;

                        case 1: // help
                            state = 3;
                            enterState();
                            break;

                        case 2: // settings
                            // frame is reset so the music screen's bounce starts at 0.
                            frame = 0;
                            state = 1;
                            enterState();
                            break;

                        case 3: // CG
                            frame = 0;
                            state = 4;
                            enterState();
                            break;

                        case 4: // quit
                            midlet.exitApp();
                            break;
                    }
                    return;
                }

                // Both sub-menu items start the same wipe; loadingGame later tells them apart from
                // menuItem. loadingProgress is reset so its setup branch runs on the first loading
                // tick.
                if (menuGroup == 1)
                {
                    switch (menuItem)
                    {
                        case 0: // new game
                            wipeActive = true;
                            wipeMode = 0;
                            loadingProgress = 0;
                            break;

                        case 1: // continue
                            wipeActive = true;
                            wipeMode = 0;
                            loadingProgress = 0;
                            break;
                    }
                }
                break;

            // Right soft key returns from the sub-menu to the main menu and does nothing on the
            // main menu.
            case KEY_SOFT_RIGHT:
                if (menuGroup == 1)
                {
                    menuGroup = 0;
                    menuItem = 0;
                }
                break;
        }
    }

    private void helpKey(int key)
    {
        switch (key)
        {
            case Canvas.KEY_NUM2:
            case KEY_UP:
            case Canvas.KEY_NUM4:
            case KEY_LEFT:
                // Pages move down only while above 1 and up only while below pageCount, so presses
                // at either end do nothing.
                if (textBox.page > 1)
                {
                    textBox.page--;
                    textBox.showPage(textBox.page);
                }
                return;

            case Canvas.KEY_NUM8:
            case KEY_DOWN:
            case Canvas.KEY_NUM6:
            case KEY_RIGHT:
                if (textBox.page < textBox.pageCount)
                {
                    textBox.page++;
                    textBox.showPage(textBox.page);
                }
                return;

            case KEY_SOFT_RIGHT:
                // Going back re-enters the title, which reloads its images and resets the menu to
                // its first item.
                state = 2;
                enterState();
                break;
        }
    }

    private void cgKey(int key)
    {
        switch (key)
        {
            case Canvas.KEY_NUM4:
            case KEY_LEFT:
                // Wraps around the CGs: with cgCount 3, left from index 0 shows index 2 and right
                // from index 2 shows index 0.
                if (cgIndex > 0)
                {
                    cgIndex--;
                    showCg(cgIndex);
                }
                else
                {
                    cgIndex = cgCount - 1;
                    showCg(cgIndex);
                }
                break;

            case Canvas.KEY_NUM6:
            case KEY_RIGHT:

                if (cgIndex < cgCount - 1)
                {
                    cgIndex++;
                    showCg(cgIndex);
                }
                else
                {
                    cgIndex = 0;
                    showCg(cgIndex);
                }
                break;

            case KEY_SOFT_RIGHT:
                // The CG is dropped here because releaseImages does not clear cgImage.
                cgImage = null;
                System.gc();
                state = 2;
                enterState();
                break;
        }
    }

    private void showCg(int i)
    {
        // The old CG is released before the new one is created, so it can be collected first.
        cgImage = null;
        System.gc();
        cgImage = loadImage("/cg/cg" + i + ".png");
    }

    private void loadingGame()
    {
        // Progress rises 4 per tick from 0, so it reaches 160 after 40 ticks; the 41st tick ends
        // loading.
        if (loadingProgress >= 160)
        {
            loadingProgress = 0;
            state = 10;
            // enterState has no case for 10, so this only frees the menu images; the game screen
            // was already built during loading.
            enterState();

            // The title tune was stopped on the first tick; the game tune starts looping only if
            // music is on.
            if (musicOn)
            {
                sound.load("/dialog.mid");
                sound.play(true);
            }
            return;
        }

        // The first tick stops music, builds the GameScreen, and either restores progress from the
        // save or starts at chapter 1, scene 0, stage 0.
        if (loadingProgress == 0)
        {
            if (musicOn)
            {
                sound.stop();
            }

            gameScreen = new GameScreen(this);

            // Resume needs both a save and sub-menu item 1; chapter, cgCount, scene and stage all
            // come from the save.
            if (saveData.hasRecord() && menuItem == 1)
            {
                gameScreen.chapter = saveData.readChapter();
                gameScreen.cgCount = saveData.readCgCount();
                gameScreen.scene = saveData.readScene();
                gameScreen.stage = saveData.readStage();
            }
            else
            {
                gameScreen.chapter = 1;
                gameScreen.scene = 0;
                gameScreen.stage = 0;
            }
        }

        loadingProgress += 4;

        switch (loadingProgress)
        {
            case 20:
            case 60:
            case 80:
            case 120:
                break;

            case 140:
                // In the sub-menu menuItem is only 0 or 1, so this matches the choice made on the
                // first tick; at progress 140 a resume loads the saved scene and its speaker in
                // mode 1.
                if (menuItem != 0 && saveData.hasRecord())
                {
                    gameScreen.mode = 1;
                    gameScreen.resetChoiceState();
                    gameScreen.loadScene(gameScreen.chapter, gameScreen.scene);
                    gameScreen.setSpeaker(DialogueScripts.branchLines[gameScreen.lineIndex]);
                }
                else
                {
                    // A new game uses mode 0 and loads its drama. It also replaces textBox with
                    // the intro text, whose seventh argument is 170 / (font height + 2).
                    gameScreen.mode = 0;
                    gameScreen.loadDrama();
                    textBox = new TextBox();
                    textBox.setText(
                        "\u5982\u679c\u4e00\u5207\u9760\u7de3\u5206\uff0c\u4f55\u5fc5\u7661\u5fc3\u611b\u8457\u4e00\u500b\u4eba\uff1f\u53c8\u70ba\u4ec0\u9ebc\u6709\u4eba\u76fc\u671b\u7de3\u4efd\uff0c\u537b\u4e0d\u76f8\u4fe1\u7de3\u4efd\u7684\u5fc5\u8981\uff1f\u70ba\u4e86\u6c42\u611b\uff0c\u963f\u51f1\u523b\u610f\u88fd\u9020\u7a2e\u7a2e\u5de7\u5408\uff1a\u5728\u540c\u4e00\u9593\u5546\u5e97\u8cb7\u53ef\u6a02\u3001\u5230\u540c\u4e00\u9593\u9910\u9928\u9ede\u7092\u98ef\u3001\u5230\u540c\u4e00\u5bb6\u5496\u5561\u5ef3\u559d\u62ff\u9435\u3001\u53bb\u540c\u4e00\u500b\u7403\u5834\u7df4\u6295\u7c43...\u597d\u8b93\u81ea\u5df1\u548c\u5979\u5011\u50cf\u662f\u300c\u5929\u9020\u5730\u8a2d\u4e00\u6a23\u7684\u96e3\u5f97\u300d\uff0c\u9019\u5834\u7cbe\u5fc3\u8a2d\u8a08\u7684\u6200\u611b\u904a\u6232\uff0c\u6703\u6709\u4fee\u6210\u6b63\u679c\u7684\u4e00\u5929\u55ce\uff1f",
                        font, 220, 170,
                        10,
                        70,
                        170 / (font.getHeight() + 2), 12, " ,.?!");
                }
                break;
        }
    }
}
