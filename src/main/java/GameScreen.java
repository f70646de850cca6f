import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public boolean enabled;
    public int counter;
    private static ImageCache imageCache;
    public Random random;
    public GameCanvas game;
    public PlayerSprite effect;
    public ResourceArchive dialogBox;
    public ResourceArchive secondArchive;
    public ResourceArchive thirdArchive;
    public int stage;
    public int animFrame;
    public int chapter;
    public int lastKey;
    public int[][] mapTiles;
    public int cameraX;
    public int cameraY;
    public Image[] actorImages;
    public Image[] bgImages;
    public Image[] choiceImages;
    public int[] counts;          // draw order: player first, then actors
    public int firstEnemyIndex = 1;
    public int chapterNo;
    public boolean initialized = false;
    public int mode;
    public int charsPerLine;
    public int charsPerTwoLines;
    public static StringBuffer answerBuffer = new StringBuffer();
    public static int answerPos;
    public static int answerHits;
    public boolean flagHint;
    public boolean autoAdvance = true;
    public int blinkPhase = 1;
    public int[][] grid;
    public int[][] edgeGrid;
    public int[] hotspot;
    public int dynamicCount;
    public Image[] dialogueBoxes;
    public Actor[] enemies;
    public boolean actionPending; // a fade/transition is queued to run
    public int fadeCounter;
    public int nextState;         // state entered after the fade
    public static int blockSize = 16;
    public static int lineSpacing = 2;
    public boolean transition;
    public int transitionStep;
    public Image cursorImage;
    public AnimData animation;
    public Animator[] animators;
    public int[][] chapterSequence;
    public int selectedIndex;
    public int[][] backgroundIds;
    public String popupText;
    public Vector messages;
    public Image backgroundImage;
    public Image headImage;
    public int bannerTicks;
    public int bannerY;
    public String expression;
    public String speakerName;
    public String answer;
    public int cursorFrame;
    public boolean confirmed;
    public int[] scores;
    public String[] cgFiles;
    public String currentLabel;
    public int percent;
    public Image iconA;
    public Image iconB;
    public Image[] cgImages;
    public Image[] menuItemImages;
    public Image cgImage;
    public Image bodyImage;
    public Image[] portraitImages;
    public Image[] expressionImages;
    public int delayTicks;
    public boolean finished;
    public boolean choiceMade;
    public int menuSelection;
    public int scrollX;
    public int scrollY;
    public int portraitWidth;
    public int lineWrap;
    public int[][] randomPositions;
    public int combo;
    public boolean showingMenu;
    public boolean endingReached;
    public Image expressionImage;
    public Image overlayImage;
    public int timer;
    public int frameTimer;
    public int round;
    public Animator activeOption;
    private AnimData npcData;
    public Image[] npcImages;
    public Image[] helpImages;
    public boolean menuActive;
    public int helpTimer;
    public int helpPage;
    public int bgColor;

    private static boolean rectsOverlap(int x, int y, int w, int h, int rx, int ry, int rw, int rh) {
        return !(x + w <= rx || x >= rx + rw || y + h < ry || y > ry + rh);
    }

    public final void paint(Graphics g) {
        switch (mode) {
            case 0:
                drawDrama(g);
                break;
            case 1:
                drawOpening(g);
                if (enabled) {
                    g.setColor(0xffffff);
                    // The save label is centred on the 240x320 screen. The white box is 14 wider
                    // and 10 taller than the text, and the grey box is 12 and 8 larger. This
                    // leaves a 1-pixel white border; with text 60 wide the outer box is 74 wide at
                    // x = (240 - 74) / 2 = 83.
                    g.fillRect((240 - (game.font.stringWidth("\u5132\u5b58\u4e2d...") + 14)) / 2, (320 - (game.font.getHeight() + 10)) / 2, game.font.stringWidth("\u5132\u5b58\u4e2d...") + 14, game.font.getHeight() + 10);
                    g.setColor(0x7d7d7d);
                    g.fillRect((240 - (game.font.stringWidth("\u5132\u5b58\u4e2d...") + 12)) / 2, (320 - (game.font.getHeight() + 8)) / 2, game.font.stringWidth("\u5132\u5b58\u4e2d...") + 12, game.font.getHeight() + 8);
                    // The label is drawn in black and then in white, offset by 1 pixel, to give a
                    // shadow. Swapping the order would put the shadow on top.
                    g.setColor(0);
                    g.drawString("\u5132\u5b58\u4e2d...", (240 - game.font.stringWidth("\u5132\u5b58\u4e2d...")) / 2, (320 - game.font.getHeight()) / 2, 0);
                    g.setColor(0xffffff);
                    g.drawString("\u5132\u5b58\u4e2d...", (240 - game.font.stringWidth("\u5132\u5b58\u4e2d...")) / 2 + 1, (320 - game.font.getHeight()) / 2 + 1, 0);
                }
                break;
            case 2:
                drawMap(g);
                drawScene(g);
                drawActors(g);
                drawHud(g);
                if (showingMenu) {
                    drawWinBanner(g);
                }
                if (endingReached) {
                    drawLoseBanner(g);
                }
                break;
            case 3:
                g.setColor(0);
                if (popupText != "") {
                    g.setColor(0xffffff); 
                    g.drawString(popupText, 120, 140, 17);
                }
                break;
            case 4:
                drawCg(g);
                break;
            case 5:
                drawHighlight(g);
                break;
            case 6:
                drawStoryText(g);
                break;
            default:
                break;
        }
        // Overlays are drawn after the mode's content in this order: menu, wipe, then fade. The
        // fade ends on top.
        if (menuActive) {
            drawMenu(g);
        }
        if (transition) {
            drawWipe(g);
        }
        if (actionPending) {
            drawTransition(g, 240, 320);
        }
    }

    private void loadStageLayout(int stage, int option) {
        switch (stage) {
            case 1:
                switch (option) {
                    case 0:
                        hotspot = new int[]{584, 952, 680, 1224};
                        break;
                    case 1:
                        hotspot = new int[]{680, 0, 792, 80};
                        break;
                    case 2:
                        hotspot = new int[]{88, 1272, 200, 1460};
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (option) {
                    case 0:
                        hotspot = new int[]{0, 0, 96, 56};
                        break;
                    case 1:
                        hotspot = new int[]{712, 952, 912, 1200};
                        break;
                    case 2:
                        hotspot = new int[]{0, 744, 72, 880};
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (option) {
                    case 0:
                        hotspot = new int[]{56, 0, 168, 56};
                        break;
                    case 1:
                        hotspot = new int[]{0, 8, 24, 152};
                        break;
                    case 2:
                        hotspot = new int[]{0, 488, 40, 624};
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (option) {
                    case 0:
                        hotspot = new int[]{0, 816, 32, 976};
                        break;
                    case 1:
                        hotspot = new int[]{584, 0, 696, 72};
                        break;
                    case 2:
                        hotspot = new int[]{48, 0, 168, 56};
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // first pair is the camera origin, second the player's start position
        cameraX = hotspot[0];
        cameraY = hotspot[1];
        effect = new PlayerSprite(this);
        effect.setPosition(hotspot[2], hotspot[3]);
    }

    private void handleMenuKey(int key) {
        // 50, 52, 56 and 54 are the MIDP codes for the number keys 2, 4, 8 and 6. Pages are
        // 1-based, so the page > 1 check keeps page at 1 or more.
        if (key == 50 || key == 1 || key == 52 || key == 3) {
            if (game.textBox.page > 1) {
                game.textBox.page--;
                game.textBox.setPage(game.textBox.page);
            }
        } else if (key == 56 || key == 2 || key == 54 || key == 4) {
            if (game.textBox.page < game.textBox.pageCount) {
                game.textBox.page++;
                game.textBox.setPage(game.textBox.page);
            } else {
                // Paging forward from the last page queues a fade into state 0, the same as key 7.
                actionPending = true;
                nextState = 0;
            }
        } else if (key == 7) {
            actionPending = true;
            nextState = 0;
        }
    }

    private void handleChoiceKey(int key) {
        // 53 is the number key 5. Only the chapter and lastKey pairs listed here queue a fade into
        // state 4 or 5. Any other pair ignores the key.
        if (key == 53 || key == 5) {
            switch (chapter) {
                case 1:
                    switch (lastKey) {
                        case 3:
                            actionPending = true;
                            nextState = 4;
                            break;
                        case 4:
                            actionPending = true;
                            nextState = 5;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (lastKey) {
                        case 2:
                            actionPending = true;
                            nextState = 4;
                            break;
                        case 3:
                            actionPending = true;
                            nextState = 5;
                            break;
                        case 4:
                            actionPending = true;
                            nextState = 5;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (lastKey) {
                        case 1:
                            actionPending = true;
                            nextState = 5;
                            break;
                        case 2:
                            actionPending = true;
                            nextState = 5;
                            break;
                        case 3:
                            actionPending = true;
                            nextState = 5;
                            break;
                        case 4:
                            actionPending = true;
                            nextState = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (lastKey) {
                        case 2:
                            actionPending = true;
                            nextState = 5;
                            break;
                        case 3:
                            actionPending = true;
                            nextState = 5;
                            break;
                        case 4:
                            actionPending = true;
                            nextState = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handleStoryKey(int key) {
        // Input is ignored until initialized is set. answer must be non-null, since its length is
        // read.
        if ((key == 53 || key == 5) && initialized) {
            if (answerPos == answer.length()) {
                // chapterNo stops at the last index of choiceLines. Confirming after the last line
                // clears the state and queues a fade into state 12.
                if (chapterNo < DialogueScripts.choiceLines.length - 1) {
                    chapterNo++;
                    // answerBuffer, answerPos and answerHits are static and shared by every
                    // GameScreen. They must be cleared here, or the next chapter starts with the
                    // old answer.
                    answerBuffer.delete(0, answerBuffer.length());
                    answerPos = 0;
                    answerHits = 0;
                    autoAdvance = true;
                    flagHint = false;
                    blinkPhase = 1;
                    reset();
                    setSpeaker(DialogueScripts.choiceLines[chapterNo]);
                } else {
                    answerBuffer.delete(0, answerBuffer.length());
                    answerPos = 0;
                    answerHits = 0;
                    autoAdvance = true;
                    flagHint = false;
                    blinkPhase = 1;
                    reset();
                    System.out.println("\u7ed3\u675f\uff01\u5929\u6e38\u7834\u89e3\uff1a\n" + buildText());
                    actionPending = true;
                    nextState = 12;
                }
            } else if (autoAdvance) {
                flagHint = true;
                autoAdvance = false;
            } else {
                autoAdvance = true;
                flagHint = false;
            }
        }
    }

    private void paintMenu(Graphics g) {
        if (DialogueScripts.sceneLines != null) {
            g.setColor(0xd1e7ff);
            g.fillRect(0, 0, 240, 4 * game.font.getHeight() + 10);
            g.setColor(0);
            // The clip keeps the scrolling selected line inside a 220-wide box, the same width
            // used for charsPerLine. It is reset to the full 240x320 screen afterwards.
            g.setClip(10, 5, 220, 200);
            for (int i = 0; i < DialogueScripts.sceneLines.length; i++) {
                if (menuSelection == i) {
                    // the selected line scrolls horizontally
                    g.drawString(DialogueScripts.sceneLines[i], 20 - cursorFrame, 5 + i * game.font.getHeight(), 0);
                    if (!confirmed) {
                        // The line scrolls until its whole width has gone past the left edge. The
                        // next paint only sets confirmed, and the paint after that wraps the
                        // cursor.
                        if (cursorFrame < game.font.stringWidth(DialogueScripts.sceneLines[i])) {
                            cursorFrame += 2;
                        } else {
                            confirmed = true;
                        }
                    } else {
                        confirmed = false;
                        // The cursor wraps to -200, so the selected line restarts at x = 20 + 200
                        // = 220, near the right edge of the clip. It then scrolls left by 2 pixels
                        // per paint. The scroll state changes inside paint, so scroll speed
                        // follows the repaint rate.
                        cursorFrame = -200;
                    }
                } else {
                    g.drawString(DialogueScripts.sceneLines[i], 20, 5 + i * game.font.getHeight(), 0);
                }
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0xff0018);
            g.drawRect(10, 5 + menuSelection * game.font.getHeight(), 220, game.font.getHeight());
        }
    }

    /**
     * This constructor leaves game, random, dialogBox and charsPerLine unset. paint, randomInt and
     * the key handlers need the canvas constructor.
     */
    public GameScreen() {
        chapterSequence = new int[4][3];
        chapterSequence[0][1] = 2;
        chapterSequence[0][2] = 4;
        chapterSequence[1][0] = 1;
        chapterSequence[1][1] = 1;
        chapterSequence[2][0] = 4;
        chapterSequence[2][1] = 3;
        chapterSequence[2][2] = 2;
        chapterSequence[3][0] = 3;
        chapterSequence[3][2] = 4;

        // Unset entries stay 0; backgroundIds[0][2] is one of them.
        backgroundIds = new int[4][5];
        backgroundIds[0][0] = 1;
        backgroundIds[0][1] = 2;
        backgroundIds[0][3] = 3;
        backgroundIds[0][4] = 4;
        backgroundIds[1][0] = 5;
        backgroundIds[1][1] = 1;
        backgroundIds[1][2] = 5;
        backgroundIds[1][3] = 2;
        backgroundIds[1][4] = 6;
        backgroundIds[2][0] = 6;
        backgroundIds[2][1] = 4;
        backgroundIds[2][2] = 6;
        backgroundIds[2][3] = 3;
        backgroundIds[2][4] = 6;
        backgroundIds[3][0] = 7;
        backgroundIds[3][1] = 1;
        backgroundIds[3][2] = 7;
        backgroundIds[3][3] = 1;
        backgroundIds[3][4] = 7;

        popupText = "";
        messages = new Vector<>();
        expression = "";
        speakerName = "";
        answer = "";
        scores = new int[4];
        cgFiles = new String[] {
            "/cg/cg0.png", "/game/Background3.png", "/cg/cg2.png",
            "/game/Background5.png", "/cg/cg4.png", "/game/Background6.png", "/cg/cg6.png", "/game/Background7.png"
        };
        currentLabel = "";
    }

    public GameScreen(GameCanvas canvas) {
        chapterSequence = new int[4][3];
        chapterSequence[0][1] = 2;
        chapterSequence[0][2] = 4;
        chapterSequence[1][0] = 1;
        chapterSequence[1][1] = 1;
        chapterSequence[2][0] = 4;
        chapterSequence[2][1] = 3;
        chapterSequence[2][2] = 2;
        chapterSequence[3][0] = 3;
        chapterSequence[3][2] = 4;

        backgroundIds = new int[4][5];
        backgroundIds[0][0] = 1;
        backgroundIds[0][1] = 2;
        backgroundIds[0][3] = 3;
        backgroundIds[0][4] = 4;
        backgroundIds[1][0] = 5;
        backgroundIds[1][1] = 1;
        backgroundIds[1][2] = 5;
        backgroundIds[1][3] = 2;
        backgroundIds[1][4] = 6;
        backgroundIds[2][0] = 6;
        backgroundIds[2][1] = 4;
        backgroundIds[2][2] = 6;
        backgroundIds[2][3] = 3;
        backgroundIds[2][4] = 6;
        backgroundIds[3][0] = 7;
        backgroundIds[3][1] = 1;
        backgroundIds[3][2] = 7;
        backgroundIds[3][3] = 1;
        backgroundIds[3][4] = 7;

        popupText = "";
        messages = new Vector<>();
        expression = "";
        speakerName = "";
        answer = "";
        scores = new int[4];
        cgFiles = new String[] {
            "/cg/cg0.png", "/game/Background3.png", "/cg/cg2.png",
            "/game/Background5.png", "/cg/cg4.png", "/game/Background6.png", "/cg/cg6.png", "/game/Background7.png"
        };
        currentLabel = "";
        game = canvas;
        dialogBox = new ResourceArchive('a', 30);
        random = new Random(System.currentTimeMillis());
        // This is how many glyphs of one width fit in 220 pixels. A 12-pixel glyph gives 18 per
        // line and 36 per two lines.
        charsPerLine = 220 / game.font.stringWidth("\u541b");
        charsPerTwoLines = 2 * charsPerLine;
    }

    public static Image loadCachedImage(Image base, int srcX, int srcY, int width, int height, String key) {
        Image img;
        // A hit returns the cached image without checking the other arguments. The key alone must
        // identify the region, and the same key must never be used for two regions.
        if ((img = (Image) imageCache.get("TI" + key)) != null) {
            return img;
        }
        try {
            // Transform 2 is Sprite.TRANS_MIRROR, so the cached region is flipped left to right.
            img = Image.createImage(base, srcX, srcY, width, height, 2);
            imageCache.put(img, "TI" + key);
            return img;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Draws the (srcX, srcY, width, height) region of img at (destX, destY).
    public static void drawClipped(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int width, int height) {
        g.setClip(destX, destY, width, height);
        // Shifting the image by the source offset puts the chosen region at the destination. For
        // example, srcX 32 and destX 100 draw the image at x 68. The clip then hides everything
        // outside width by height.
        g.drawImage(img, destX - srcX, destY - srcY, Graphics.LEFT | Graphics.TOP);
        // The clip is restored to the whole screen, not to any clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }

    public final int randomInt(int bound) {
        // The remainder has magnitude below bound, so abs never overflows and the result lies in
        // 0..bound-1. For example, -7 % 5 = -2 gives 2. A bound of 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % bound);
    }

    public final void handleKey(int key) {
        // All keys are ignored while a wipe is running.
        if (!transition) {
            switch (mode) {
                case 0:
                    handleMenuKey(key);
                    return;
                case 1:
                    // While the save label is showing, keys are ignored.
                    if (!enabled) {
                        if (menuActive) {
                            handleMenuOverlayKey(key);
                            return;
                        }
                        if (key == 7) {
                            menuActive = true;
                            loadMenuImages();
                            helpPage = 0;
                            helpTimer = 0;
                        } else if (key == 6) {
                            enabled = true;
                            counter = 0;
                            game.recordStore.save(true, chapter, lastKey, selectedIndex, round);
                            System.out.println("\u5b58\u50a8\u6e38\u620f");
                        }
                        // handleOpeningKey still receives the key after key 7 or key 6 has been
                        // handled above.
                        handleOpeningKey(key);
                        return;
                    }
                    break;
                case 2:
                    if (!showingMenu && !endingReached) {
                        if (menuActive) {
                            handleMenuOverlayKey(key);
                            return;
                        }
                        // Key 7 opens the menu, but the same key is still passed to the player.
                        if (key == 7) {
                            menuActive = true;
                            loadMenuImages();
                            helpPage = 0;
                            helpTimer = 0;
                        }
                        effect.handleKey(key);
                        return;
                    }
                    break;
                case 3:
                    handleChoiceKey(key);
                    return;
                case 4:
                    handleConfirmKey(key);
                    return;
                case 5:
                    handleKeyInput(key);
                    return;
                case 6:
                    handleStoryKey(key);
                    break;
                default:
                    break;
            }
        }
    }

    public final void handleKeyRelease(int key) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                effect.stopMoving();
                break;
            default:
                break;
        }
    }

    public final void update() {
        switch (mode) {
            case 0:
                return;
            case 1:
                if (enabled) {
                    counter++;
                    // The save label stays up for 21 updates before it is cleared.
                    if (counter > 20) {
                        counter = 0;
                        enabled = false;
                        return;
                    }
                }
                break;
            case 2:
                // The map is frozen while a banner or the menu is showing.
                if (!showingMenu && !endingReached && !menuActive) {
                    if (enemies != null) {
                        // dynamicCount must not exceed enemies.length.
                        for (int i = 0; i < dynamicCount; i++) {
                            enemies[i].update();
                            enemies[i].refresh();
                        }
                    }
                    sortOrder();
                    checkEnemyCollisions();
                }
                break;
            default:
                break;
        }
    }

    private void startTransition() {
        transitionStep = 0;
        transition = true;
    }

    // Bubble-sorts the draw order by the bottom edge of the player and each actor.
    private void sortOrder() {
        int swap = 0;
        // Runs counts.length full passes with no early exit, so even a fully reversed order ends
        // sorted. Equal keys are never swapped, so ties keep their order.
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0; j < counts.length - 1; j++) {
                boolean flag = false;
                // An entry below firstEnemyIndex stands for the player. An entry e at or above it
                // maps to enemies[e - firstEnemyIndex]; with firstEnemyIndex 1, entry 3 is
                // enemies[2].
                if (counts[j] < firstEnemyIndex && counts[j+1] < firstEnemyIndex) {
                    if (effect.posY > effect.posY) {
                        flag = true;
                    }
                } else if (counts[j] < firstEnemyIndex && counts[j+1] >= firstEnemyIndex) {
                    // The player's key is posY plus speed, while an actor's key is its y plus
                    // height. The entry with the larger key moves later in the order, so it is
                    // drawn on top.
                    if (effect.posY+effect.speed > enemies[counts[j+1] - firstEnemyIndex].y + enemies[counts[j+1] - firstEnemyIndex].height) {
                        flag = true;
                    }
                } else if (counts[j] >= firstEnemyIndex && counts[j+1] < firstEnemyIndex) {
                    if (enemies[counts[j] - firstEnemyIndex].y + enemies[counts[j] - firstEnemyIndex].height > effect.posY+effect.speed) {
                        flag = true;
                    }
                } else if (counts[j] >= firstEnemyIndex && counts[j+1] >= firstEnemyIndex) {
                    if (enemies[counts[j] - firstEnemyIndex].y + enemies[counts[j] - firstEnemyIndex].height > enemies[counts[j + 1] - firstEnemyIndex].y + enemies[counts[j + 1] - firstEnemyIndex].height) {
                        flag = true;
                    }
                }
                if (flag) {
                    swap = counts[j];
                    counts[j] = counts[j + 1];
                    counts[j + 1] = swap;
                }
            }
        }
    }
}
