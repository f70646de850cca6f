/*
 * Runs every screen of a story game on a 240x320 canvas: a paged intro text, dialogue scenes with
 * timed typing and four-way choices, title cards, chapter CGs, top-down chase stages and an ending
 * picker. paint, handleKey, handleKeyRelease and update each dispatch on mode. No handler changes
 * screens directly. It sets nextState and actionPending, and drawTransition then closes the screen
 * with black bars, swaps the resources and mode for that state while the screen is fully black,
 * and starts the wipe that reopens it. Keys are ignored while that wipe runs. Choices move
 * per-chapter scores that later pick the ending CG, and the chase meters suspicion and sight
 * decide whether a chase stage is lost.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * PlayerSprite and every Actor are constructed with a reference to this screen. Nearly all state
 * sits in public fields that change as the mode changes, so the order in which the load and clear
 * helpers run matters more than which object holds a value.
 */
public final class GameScreen {
    /**
     * Set when the save key is pressed in mode 1. While it is true, handleKey drops every key in
     * that mode and paint draws the notice box. update clears it once savingTicks has counted past
     * 20, which takes 21 updates.
     */
    public boolean saving;
    public int savingTicks;
    /**
     * Static, so all instances share it. loadCachedImage stores each entry under its key with a TI
     * prefix. The cache is constructed with the argument 30.
     */
    private static ImageCache imageCache = new ImageCache(30);
    public Random random;
    public GameCanvas game;
    public PlayerSprite player;
    public ResourceArchive playerArchive;
    public ResourceArchive secondArchive;
    public ResourceArchive thirdArchive;
    /**
     * Passed to saveData.save. State 9 raises it by 2 per chapter CG and stops at 8, and state 10
     * sets it to 8 before saving.
     */
    public int cgCount;
    /**
     * Number of pixels of the dialogue box that have slid onto the screen. It grows 5 per paint up
     * to the box height, and reaching that height sets initialized. resetChoiceState and several
     * state switches zero it so the slide starts again.
     */
    public int animFrame;
    /**
     * Runs 1 to 4 and indexes every per-chapter table as chapter - 1, for example chapterSequence,
     * backgroundIds and scores.
     */
    public int chapter;
    /**
     * Dialogue scene within the chapter, 0 to 4, used as a column of backgroundIds. State 7 passes
     * 5 to loadScene instead of this field, for the script that follows a lost chase.
     */
    public int scene;
    /**
     * Indexed [row][column]. Each entry is a 1-based tile number read unsigned from the map file,
     * and drawTiles subtracts 1 to get the tileImages index.
     */
    public int[][] mapTiles;
    /**
     * World pixel shown at the screen's left edge during the chase. drawTiles, drawScenery and the
     * actor visibility test all subtract it, and cameraY works the same way vertically.
     */
    public int cameraX;
    public int cameraY;
    public Image[] actorImages;
    public Image[] sceneryImages;
    public Image[] choiceImages;
    public int[] drawOrder;          // draw order: player first, then actors
    /**
     * drawOrder entries below this value stand for the player, and any larger entry id selects
     * enemies[id - firstEnemyIndex]. Animator ids are built the same way, as i + firstEnemyIndex.
     */
    public int firstEnemyIndex = 1;
    /**
     * Index of the line being shown, into branchLines in mode 1 or into choiceLines in mode 6.
     * Choice triggers compare it with a fixed line number for each scene.
     */
    public int lineIndex;
    /**
     * Set by drawScene or drawDialogueBox once the box has fully slid in. Until then confirm keys
     * in modes 1 and 6 do nothing, and no name, portrait or text is drawn.
     */
    public boolean initialized = false;
    /**
     * Screen selector for paint, handleKey and update: 0 intro, 1 dialogue, 2 chase, 3 title card,
     * 4 chapter CG, 5 ending picker, 6 ending dialogue. Only drawTransition changes it.
     */
    public int mode;
    /**
     * How many characters fit on one text row. The canvas constructor derives it from a 220-px
     * width, and drawTypedText wraps rows at this count.
     */
    public int charsPerLine;
    /**
     * Characters in one two-row page of typed text. typedPage counts pages of this size.
     */
    public int charsPerTwoLines;
    /**
     * Static, so the revealed part of the current line is shared across instances and outlives a
     * screen. Every place that starts a new line empties it and zeroes answerPos and answerHits
     * together.
     */
    public static StringBuffer answerBuffer = new StringBuffer();
    /**
     * Number of characters of answer revealed so far. Confirm handlers treat answerPos ==
     * answer.length() as the line being complete.
     */
    public static int answerPos;
    /**
     * Paint counter for the typing effect. While typing is true it cycles 1, 2, 0, so a character
     * is added on every third paint. While typing is false it is held at 0, so nothing is added
     * gradually.
     */
    public static int answerHits;
    /**
     * Set by a confirm press while a line is still typing. The next paint fills the rest of the
     * current page at once, and drawTypedText clears the flag when that page is done.
     */
    public boolean skipToPageEnd;
    /**
     * False pauses the gradual reveal. Confirm on an incomplete line toggles it, always together
     * with skipToPageEnd.
     */
    public boolean typing = true;
    /**
     * 1-based page that the reveal is filling. Its end is at charsPerTwoLines * typedPage
     * characters, and reaching that end moves it to the next page.
     */
    public int typedPage = 1;
    public int[][] grid;
    public int[][] scenery;
    public int[] stageStart;
    /**
     * Number of actors in the loaded level, equal to enemyData.length after loadLevelData. update
     * and drawDynamicObjects loop over this count.
     */
    public int dynamicCount;
    public Image[] dialogueBoxes;
    public Actor[] enemies;
    public boolean actionPending; // a fade/transition is queued to run
    public int fadeCounter;
    public int nextState;         // state entered after the fade
    /**
     * Width of each fade bar's slot in drawTransition. With lineSpacing 2 px of growth per paint,
     * a bar fills its slot after 8 paints.
     */
    public static int blockSize = 16;
    public static int lineSpacing = 2;
    /**
     * True while the opening wipe runs after a state switch. handleKey ignores all keys while it
     * is set, and the dialogue box does not slide.
     */
    public boolean transition;
    /**
     * Progress of the wipe from 0 to 20. drawWipe clears transition once it reaches 20.
     */
    public int transitionStep;
    public Image dramaImage;
    public AnimData animation;
    public Animator[] animators;
    /**
     * Chase level index for each chapter row and stage column. States 1, 5 and 20 read
     * chapterSequence[chapter - 1][stage] for both loadMap and loadLevelData, so one entry selects
     * both the tile map and the actor layout.
     */
    public int[][] chapterSequence;
    public int stage;
    /**
     * Background picture number for each chapter row and scene column. loadScene loads
     * /game/BackgroundN.png for a non-zero entry, and a 0 entry keeps whatever background is
     * already loaded.
     */
    public int[][] backgroundIds;
    /**
     * Caption for the mode 3 title card. The end-of-script routing sets it just before queuing
     * state 2.
     */
    public String popupText;
    /**
     * One-character strings of the line that setSpeaker is parsing. The name and expression parts
     * are removed from the front, and the rest becomes answer.
     */
    public Vector messages;
    public Image backgroundImage;
    public Image headImage;
    /**
     * Number of paints the result banner has rested at the centre. After more than 30 the fade to
     * the next state is queued.
     */
    public int bannerTicks;
    /**
     * How far the result banner has risen, 5 px per paint up to 160. The picture is drawn centred
     * at 320 - bannerY.
     */
    public int bannerY;
    public String expression;
    public String speakerName;
    public String answer;
    /**
     * Horizontal scroll in pixels of either the selected choice in paintMenu or the hint line in
     * drawChoices. scrollTurned records the second phase of each scroll.
     */
    public int scrollOffset;
    public boolean scrollTurned;
    /**
     * Affinity for each chapter, indexed chapter - 1. Every choice adds or subtracts 1, and
     * handleEndingChoiceKey compares scores[i] with 3 for ending option i.
     */
    public int[] scores;
    /**
     * Eight paths read in pairs by handleEndingChoiceKey. Its even entries are CG files and its
     * odd entries are background files.
     */
    public String[] cgFiles;
    public String currentLabel;
    public int percent;
    public Image winImage;
    public Image overImage;
    public Image[] tileImages;
    public Image[] menuItemImages;
    public Image cgImage;
    public Image faceImage;
    public Image[] portraitImages;
    public Image[] expressionImages;
    public int routeStep;
    /**
     * Keeps a choice trigger from opening the menu a second time in the same scene.
     * resetChoiceState clears it.
     */
    public boolean finished;
    /**
     * True while the four-way choice menu is open. Up and down move menuSelection only then, and
     * drawScene draws paintMenu only then.
     */
    public boolean choosing;
    /**
     * Highlighted choice, 0 to 3. Up and down wrap around, and confirm uses it to pick the rewrite
     * or branch.
     */
    public int menuSelection;
    public int scrollX;
    public int scrollY;
    public int portraitWidth;
    public int lineWrap;
    public int[][] randomPositions;
    /**
     * Highlighted ending option, 0 to 3. It selects both scores[endingChoice] and the pair of
     * entries in cgFiles.
     */
    public int endingChoice;
    /**
     * Once won or lost is set, update stops the chase, handleKey ignores chase keys and paint
     * draws the matching banner. resetChaseState clears both flags.
     */
    public boolean won;
    public boolean lost;
    public Image expressionImage;
    public Image overlayImage;
    public int timer;
    public int frameTimer;
    /**
     * Created by loadPlayer with id 100, well above the actor ids, which start at firstEnemyIndex.
     */
    public Animator playerAnimator;
    private AnimData playerData;
    public Image[] playerImages;
    public Image[] helpImages;
    /**
     * In-game menu overlay is open. handleKey sends every key to the overlay, and update skips the
     * chase step while it is set.
     */
    public boolean menuActive;
    /**
     * Menu entry 0 to 3, with wrapping. drawMenu places the two cursor markers 40 px apart per
     * entry.
     */
    public int menuCursor;
    /**
     * 0 shows the menu entries and 1 shows the help text. handleMenuOverlayKey treats any value
     * other than 0 as the help page.
     */
    public int helpPage;
    public int bgColor;
    private static final int MODE_WIN = 6;
    private static final int MODE_LOSE = 7;
    /**
     * Opened for one kind-7 actor's animation and then cleared and set to null in the same pass.
     */
    public ResourceArchive aniLoader;
    /**
     * Opened by loadMap and cleared after a successful read. It stays set if reading fails.
     */
    public ResourceArchive mapLoader;
    // map width and height in tiles
    public int mapWidth;
    public int mapHeight;
    /**
     * The chase and the ending picker share this field. loadLevelData fills it with seven dodging
     * pictures, and loadEndImages fills it with six number pictures for drawNumber.
     */
    public Image[] dodgingImages;
    /**
     * Two npc pictures. Kind-2 rows index it with their picture number minus 7, and kinds 3 to 7
     * use their picture number as it is.
     */
    public Image[] enemyImages;
    /** NPC 与路障：{类型, 图片序号, x, y, ...} */
    public int[][] enemyData;
    /** 类型 7 的 NPC 行走路线：{方向, x, y} */
    public int[][] route;
    public Image portraitImage;
    /**
     * Offset of the face picture inside the portrait. setSpeaker sets it for each known speaker,
     * together with portraitWidth, but only when the line has an expression.
     */
    public int portraitHeight;
    // 选中的结局CG路径
    public String endingCgPath;
    public Image uiImage;
    public Image[] characterImages;
    /**
     * Runs 0 to 100. checkEnemyCollisions raises it near the chased actor and on dog contact,
     * clamps it at 100 and loses the chase there.
     */
    public int suspicion;
    /**
     * Updates spent inside the chased actor's view box. Every 11th such update while running or
     * every 21st while walking adds to suspicion.
     */
    public int suspicionTicks;
    /**
     * Runs 0 to 100 and starts at 100. It drops 5 after every 11 updates out of range, recovers 1
     * per 11 updates at a comfortable distance, and loses the chase at 0.
     */
    public int sight;
    public int outOfSightTicks;
    /**
     * Updates spent at a comfortable distance. Every 11th one restores 1 sight and, when walking,
     * removes 1 suspicion.
     */
    public int recoveryTicks;

    /**
     * The horizontal test treats rectangles that only share an edge as apart, but the vertical
     * test counts a shared edge as overlap. A 10x10 box at (0, 0) overlaps one at (0, 10), but not
     * one at (10, 0).
     */
    private static boolean rectsOverlap(int x, int y, int w, int h, int rx, int ry, int rw, int rh) {
        return !(x + w <= rx || x >= rx + rw || y + h < ry || y > ry + rh);
    }

    /**
     * Draws the screen for mode, then the overlays in a fixed order: menu, opening wipe, and the
     * closing fade last. Because drawTransition runs last, its black bars cover everything else,
     * and the queued state switch happens inside it while the screen is black.
     */
    public final void paint(Graphics g) {
        switch (mode) {
            case 0:
                drawDrama(g);
                break;
            case 1:
                drawScene(g);
                // The notice is centred on 240x320: a white box 14 px wider and 10 px taller than
                // the text, a grey box 12 px wider and 8 px taller inside it, then the text in
                // black with a white copy one pixel right and down.
                if (saving) {
                    g.setColor(0xffffff);
                    g.fillRect((240 - (game.font.stringWidth("\u5132\u5b58\u4e2d...") + 14)) / 2, (320 - (game.font.getHeight() + 10)) / 2, game.font.stringWidth("\u5132\u5b58\u4e2d...") + 14, game.font.getHeight() + 10);
                    g.setColor(0x7d7d7d);
                    g.fillRect((240 - (game.font.stringWidth("\u5132\u5b58\u4e2d...") + 12)) / 2, (320 - (game.font.getHeight() + 8)) / 2, game.font.stringWidth("\u5132\u5b58\u4e2d...") + 12, game.font.getHeight() + 8);
                    g.setColor(0);
                    g.drawString("\u5132\u5b58\u4e2d...", (240 - game.font.stringWidth("\u5132\u5b58\u4e2d...")) / 2, (320 - game.font.getHeight()) / 2, 0);
                    g.setColor(0xffffff);
                    g.drawString("\u5132\u5b58\u4e2d...", (240 - game.font.stringWidth("\u5132\u5b58\u4e2d...")) / 2 + 1, (320 - game.font.getHeight()) / 2 + 1, 0);
                }
                break;
            // Chase layers from back to front: tiles, scenery, the depth-sorted player and actors,
            // then the meters. The result banner goes on top once won or lost is set.
            case 2:
                drawTiles(g);
                drawScenery(g);
                drawDynamicObjects(g);
                drawStatusBars(g);
                if (won) {
                    drawWinBanner(g);
                }
                if (lost) {
                    drawLoseBanner(g);
                }
                break;
            case 3:
                g.setColor(0);
                // Only a non-empty caption set by the end-of-script routing is drawn, centred at x
                // 120, y 140.
                if (popupText != "") {
                    g.setColor(0xffffff); 
                    g.drawString(popupText, 120, 140, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 4:
                drawCg(g);
                break;
            case 5:
                drawChoices(g);
                break;
            case 6:
                drawDialogueBox(g);
                break;
            default:
                break;
        }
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

    /**
     * Looks up the camera origin and player start for a chapter and chase stage, then builds a new
     * PlayerSprite and places it there. A chapter or stage that is not listed keeps the previous
     * stageStart array.
     */
    private void loadStageLayout(int chapter, int stage) {
        switch (chapter) {
            case 1:
                switch (stage) {
                    case 0:
                        // Chapter 1 stage 0 puts the camera at (584, 952) and the player at (680,
                        // 1224), so the player first appears at screen position (96, 272).
                        stageStart = new int[]{584, 952, 680, 1224};
                        break;
                    case 1:
                        stageStart = new int[]{680, 0, 792, 80};
                        break;
                    case 2:
                        stageStart = new int[]{88, 1272, 200, 1460};
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (stage) {
                    case 0:
                        stageStart = new int[]{0, 0, 96, 56};
                        break;
                    case 1:
                        stageStart = new int[]{712, 952, 912, 1200};
                        break;
                    case 2:
                        stageStart = new int[]{0, 744, 72, 880};
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (stage) {
                    case 0:
                        stageStart = new int[]{56, 0, 168, 56};
                        break;
                    case 1:
                        stageStart = new int[]{0, 8, 24, 152};
                        break;
                    case 2:
                        stageStart = new int[]{0, 488, 40, 624};
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (stage) {
                    case 0:
                        stageStart = new int[]{0, 816, 32, 976};
                        break;
                    case 1:
                        stageStart = new int[]{584, 0, 696, 72};
                        break;
                    case 2:
                        stageStart = new int[]{48, 0, 168, 56};
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // first pair is the camera origin, second the player's start position
        cameraX = stageStart[0];
        cameraY = stageStart[1];
        // The sprite is rebuilt on every stage load, and its position is set only afterwards from
        // the same array.
        player = new PlayerSprite(this);
        player.setPosition(stageStart[2], stageStart[3]);
    }

    /**
     * Key handler for the mode 0 intro text box. Codes for up or left page back, and codes for
     * down or right page forward. Paging past the last page, or code 7 at any time, queues state
     * 0, which opens the dialogue for the current chapter and scene.
     */
    private void handleIntroKey(int key) {
        // Pages are 1-based, so the page > 1 check keeps page at 1 or more.
        if (key == Canvas.KEY_NUM2 || key == 1 || key == Canvas.KEY_NUM4 || key == 3) {
            if (game.textBox.page > 1) {
                game.textBox.page--;
                game.textBox.showPage(game.textBox.page);
            }
        } else if (key == Canvas.KEY_NUM8 || key == 2 || key == Canvas.KEY_NUM6 || key == 4) {
            if (game.textBox.page < game.textBox.pageCount) {
                game.textBox.page++;
                game.textBox.showPage(game.textBox.page);
            } else {
                actionPending = true;
                nextState = 0;
            }
        } else if (key == 7) {
            actionPending = true;
            nextState = 0;
        }
    }

    private void handleTitleCardKey(int key) {
        // Only the chapter and scene pairs listed here queue a fade into state 4 or 5. Any other
        // pair ignores the key.
        if (key == Canvas.KEY_NUM5 || key == 5) {
            switch (chapter) {
                case 1:
                    switch (scene) {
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
                    switch (scene) {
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
                    switch (scene) {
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
                    switch (scene) {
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

    /**
     * Confirm handler for the mode 6 ending dialogue, which reads choiceLines instead of
     * branchLines. A completed line advances to the next one with the same reset steps as
     * handleDialogueKey. An incomplete line toggles between skipping to the page end and resuming
     * typing.
     */
    private void handleStoryKey(int key) {
        if ((key == Canvas.KEY_NUM5 || key == 5) && initialized) {
            if (answerPos == answer.length()) {
                // lineIndex stops at the last index of choiceLines. Confirming after the last line
                // clears the state and queues a fade into state 12.
                if (lineIndex < DialogueScripts.choiceLines.length - 1) {
                    lineIndex++;
                    answerBuffer.delete(0, answerBuffer.length());
                    answerPos = 0;
                    answerHits = 0;
                    typing = true;
                    skipToPageEnd = false;
                    typedPage = 1;
                    reset();
                    setSpeaker(DialogueScripts.choiceLines[lineIndex]);
                } else {
                    answerBuffer.delete(0, answerBuffer.length());
                    answerPos = 0;
                    answerHits = 0;
                    typing = true;
                    skipToPageEnd = false;
                    typedPage = 1;
                    reset();
                    // Prints a console line that joins a fixed text with the result of buildText,
                    // then leaves for the title through state 12.
                    System.out.println("\u7ed3\u675f\uff01\u5929\u6e38\u7834\u89e3\uff1a\n" + buildText());
                    actionPending = true;
                    nextState = 12;
                }
            } else if (typing) {
                skipToPageEnd = true;
                typing = false;
            } else {
                typing = true;
                skipToPageEnd = false;
            }
        }
    }

    /**
     * Draws the four-way choice list at the top of the dialogue screen while sceneLines is loaded.
     * It draws a light band sized for four rows, one option per row, and a red frame around
     * menuSelection. Only the selected row scrolls, and the clip to x 10..230 hides text that has
     * slid past the edges.
     */
    private void paintMenu(Graphics g) {
        if (DialogueScripts.sceneLines != null) {
            g.setColor(0xd1e7ff);
            g.fillRect(0, 0, 240, 4 * game.font.getHeight() + 10);
            g.setColor(0);
            g.setClip(10, 5, 220, 200);
            for (int i = 0; i < DialogueScripts.sceneLines.length; i++) {
                if (menuSelection == i) {
                    // the selected line scrolls horizontally
                    g.drawString(DialogueScripts.sceneLines[i], 20 - scrollOffset, 5 + i * game.font.getHeight(), 0);
                    if (!scrollTurned) {
                        // The line scrolls until its whole width has gone past the left edge. The
                        // next paint only sets scrollTurned, and the paint after that wraps the
                        // cursor.
                        if (scrollOffset < game.font.stringWidth(DialogueScripts.sceneLines[i])) {
                            // At 2 px per paint, an option 120 px wide takes 60 paints to scroll
                            // fully out to the left.
                            scrollOffset += 2;
                        } else {
                            scrollTurned = true;
                        }
                    } else {
                        scrollTurned = false;
                        // An offset of -200 draws the text at x 220, so it re-enters from the
                        // right edge of the clip and scrolls left again.
                        scrollOffset = -200;
                    }
                } else {
                    g.drawString(DialogueScripts.sceneLines[i], 20, 5 + i * game.font.getHeight(), 0);
                }
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0xff0018);
            // The red frame is the full 220-px row width at the selected row's y, whatever the
            // text's scroll position.
            g.drawRect(10, 5 + menuSelection * game.font.getHeight(), 220, game.font.getHeight());
        }
    }

    /**
     * This constructor leaves game, random, playerArchive and charsPerLine unset. paint, randomInt
     * and the key handlers need the canvas constructor.
     */
    public GameScreen() {
        // Chase level for each chapter row and stage column. Chapter 1 plays levels 0, 2 and 4,
        // chapter 2 plays 1, 1 and 0, chapter 3 plays 4, 3 and 2, and chapter 4 plays 3, 0 and 4.
        // Cells that are not set stay 0.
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

        // Background numbers for each chapter and scene. Chapter 1 scene 2 is left at 0, so that
        // scene keeps the background of the scene before it.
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
        // Option i's pair is at indexes 2i and 2i+1. The first entry of each pair is under /cg/
        // and the second under /game/.
        cgFiles = new String[] {
            "/cg/cg0.png", "/game/Background3.png", "/cg/cg2.png",
            "/game/Background5.png", "/cg/cg4.png", "/game/Background6.png", "/cg/cg6.png", "/game/Background7.png"
        };
        currentLabel = "";
    }

    /**
     * Builds the same tables as the no-argument constructor, then binds the canvas. It also
     * creates what the key handlers and text drawing read: the player archive, a Random seeded
     * from the clock, and the text row widths.
     */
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
        playerArchive = new ResourceArchive('a', 30);
        random = new Random(System.currentTimeMillis());
        // For a 12-px wide sample character, 220 / 12 gives 18 characters per row and 36 per
        // two-row page.
        charsPerLine = 220 / game.font.stringWidth("\u541b");
        charsPerTwoLines = 2 * charsPerLine;
    }

    /**
     * Returns a mirrored copy of a region of base, creating it only on the first call for a key.
     * The key is stored with a TI prefix, so the same key must always name the same region and
     * source. A failure prints the stack trace and returns null without caching, so a later call
     * tries again.
     */
    public static Image loadCachedImage(Image base, int srcX, int srcY, int width, int height, String key) {
        Image img;
        if ((img = (Image) imageCache.get("TI" + key)) != null) {
            return img;
        }
        try {
            // Sprite.TRANS_MIRROR flips the cached region left to right.
            img = Image.createImage(base, srcX, srcY, width, height, Sprite.TRANS_MIRROR);
            imageCache.put(img, "TI" + key);
            return img;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Draws the (srcX, srcY, width, height) region of img at (destX, destY).
    public static void drawClipped(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int width, int height) {
        // Drawing the 16x16 region at (32, 0) to (100, 50) places the whole image at (68, 50) and
        // clips to x 100..116, y 50..66. Afterwards the clip is set to the full 240x320 screen,
        // not back to whatever clip the caller had.
        g.setClip(destX, destY, width, height);
        g.drawImage(img, destX - srcX, destY - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The remainder lies strictly between -bound and bound, so Math.abs gives 0 to bound - 1 for a
     * positive bound, and the remainder is never Integer.MIN_VALUE. A bound of 0 throws
     * ArithmeticException.
     */
    public final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Routes a key press by mode, and does nothing while the opening wipe runs. In mode 1 keys are
     * dropped while the save notice shows, and in mode 2 they are dropped once the chase is won or
     * lost.
     */
    public final void handleKey(int key) {
        if (!transition) {
            switch (mode) {
                case 0:
                    handleIntroKey(key);
                    return;
                case 1:
                    if (!saving) {
                        if (menuActive) {
                            handleMenuOverlayKey(key);
                            return;
                        }
                        if (key == 7) {
                            menuActive = true;
                            loadMenuImages();
                            helpPage = 0;
                            menuCursor = 0;
                        } else if (key == 6) {
                            // Saves chapter, scene, stage and cgCount. The notice then stays up
                            // for 21 updates, and handleKey ignores keys in mode 1 until it is
                            // gone.
                            saving = true;
                            savingTicks = 0;
                            game.saveData.save(true, chapter, scene, stage, cgCount);
                            System.out.println("\u5b58\u50a8\u6e38\u620f");
                        }
                        // handleDialogueKey still receives the key after key 7 or key 6 has been
                        // handled above.
                        handleDialogueKey(key);
                        return;
                    }
                    break;
                case 2:
                    if (!won && !lost) {
                        if (menuActive) {
                            handleMenuOverlayKey(key);
                            return;
                        }
                        // Opening the menu loads its pictures and resets its cursor and page. The
                        // same code 7 is still passed to player.keyPressed afterwards.
                        if (key == 7) {
                            menuActive = true;
                            loadMenuImages();
                            helpPage = 0;
                            menuCursor = 0;
                        }
                        player.keyPressed(key);
                        return;
                    }
                    break;
                case 3:
                    handleTitleCardKey(key);
                    return;
                case 4:
                    handleCgKey(key);
                    return;
                case 5:
                    handleEndingChoiceKey(key);
                    return;
                case 6:
                    handleStoryKey(key);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only mode 2 forwards key releases, and the released key code is not passed on to the player.
     */
    public final void handleKeyRelease(int key) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                player.keyReleased();
                break;
            default:
                break;
        }
    }

    /**
     * Per-tick logic. Mode 1 only times the save notice. Mode 2 steps the actors, sorts the draw
     * order and runs the collision and meter checks, but skips all of it once won or lost is set
     * or while the menu is open, which freezes actors and meters.
     */
    public final void update() {
        switch (mode) {
            case 0:
                return;
            case 1:
                if (saving) {
                    savingTicks++;
                    if (savingTicks > 20) {
                        savingTicks = 0;
                        saving = false;
                        return;
                    }
                }
                break;
            case 2:
                if (!won && !lost && !menuActive) {
                    if (enemies != null) {
                        // Every actor runs update and then refresh before sorting and the
                        // collision checks, so both see the positions from this tick.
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

    /**
     * Restarts the opening wipe from step 0. drawTransition calls it right after each state
     * switch.
     */
    private void startTransition() {
        transitionStep = 0;
        transition = true;
    }

    // Bubble-sorts the draw order by the bottom edge of the player and each actor.
    private void sortOrder() {
        int swap = 0;
        // Runs drawOrder.length full passes with no early exit, so even a fully reversed order ends
        // sorted. Equal keys are never swapped, so ties keep their order.
        for (int i = 0; i < drawOrder.length; i++) {
            for (int j = 0; j < drawOrder.length - 1; j++) {
                boolean flag = false;
                if (drawOrder[j] < firstEnemyIndex && drawOrder[j+1] < firstEnemyIndex) {
                    if (player.posY > player.posY) {
                        flag = true;
                    }
                } else if (drawOrder[j] < firstEnemyIndex && drawOrder[j+1] >= firstEnemyIndex) {
                    // A player entry before an actor swaps when the player's key posY + speed is
                    // below the actor's bottom edge y + height. With posY 200 and speed 16 against
                    // an actor at y 180 with height 32, 216 > 212, so the actor moves ahead and
                    // the player is painted over it.
                    if (player.posY+player.speed > enemies[drawOrder[j+1] - firstEnemyIndex].y + enemies[drawOrder[j+1] - firstEnemyIndex].height) {
                        flag = true;
                    }
                } else if (drawOrder[j] >= firstEnemyIndex && drawOrder[j+1] < firstEnemyIndex) {
                    if (enemies[drawOrder[j] - firstEnemyIndex].y + enemies[drawOrder[j] - firstEnemyIndex].height > player.posY+player.speed) {
                        flag = true;
                    }
                } else if (drawOrder[j] >= firstEnemyIndex && drawOrder[j+1] >= firstEnemyIndex) {
                    // Two actors compare bottom edges, and the one lower on the map ends later in
                    // drawOrder, so drawDynamicObjects paints it on top.
                    if (enemies[drawOrder[j] - firstEnemyIndex].y + enemies[drawOrder[j] - firstEnemyIndex].height > enemies[drawOrder[j + 1] - firstEnemyIndex].y + enemies[drawOrder[j + 1] - firstEnemyIndex].height) {
                        flag = true;
                    }
                }
                if (flag) {
                    swap = drawOrder[j];
                    drawOrder[j] = drawOrder[j + 1];
                    drawOrder[j + 1] = swap;
                }
            }
        }
    }

    /**
     * Routes one key press. Keypad 5 or code 5 confirms, keypad 2 or code 1 moves the menu cursor
     * up, and keypad 8 or code 2 moves it down; any other code is ignored.
     */
    private void handleDialogueKey(int keyCode) {
        // Confirm is tested first. The cursor keys act only while the choice menu is open, and any
        // other key falls through with no effect.
        if (keyCode != Canvas.KEY_NUM5 && keyCode != 5) {
            if (keyCode != Canvas.KEY_NUM2 && keyCode != 1) {
                // move the choice cursor down, wrapping to the top
                if ((keyCode == Canvas.KEY_NUM8 || keyCode == 2) && choosing) {
                    if (menuSelection < 3) {
                        menuSelection++;
                    } else {
                        menuSelection = 0;
                    }
                    // Moving the cursor restarts the scroll so the newly selected option is shown
                    // from its start position.
                    scrollOffset = 0;
                    scrollTurned = false;
                }
            } else if (choosing) {
                // move the choice cursor up, wrapping to the bottom
                if (menuSelection > 0) {
                    menuSelection--;
                } else {
                    menuSelection = 3;
                }
                scrollOffset = 0;
                scrollTurned = false;
                return;
            }
        } else if (initialized) {
            if (!choosing) {
                if (answerPos == answer.length()) {
                    // check for choice triggers
                    if (chapter == 1 && scene == 1 && lineIndex == 12 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(0);
                        return;
                    }
                    if (chapter == 1 && scene == 3 && lineIndex == 21 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(1);
                        return;
                    }
                    if (chapter == 1 && scene == 4 && lineIndex == 15 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(2);
                        return;
                    }
                    if (chapter == 2 && scene == 1 && lineIndex == 8 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(3);
                        return;
                    }
                    if (chapter == 2 && scene == 2 && lineIndex == 14 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(4);
                        return;
                    }
                    if (chapter == 2 && scene == 3 && lineIndex == 24 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(5);
                        return;
                    }
                    if (chapter == 2 && scene == 4 && lineIndex == 18 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(6);
                        return;
                    }
                    if (chapter == 3 && scene == 1 && lineIndex == 7 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(7);
                        return;
                    }
                    if (chapter == 3 && scene == 2 && lineIndex == 25 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(8);
                        return;
                    }
                    if (chapter == 3 && scene == 3 && lineIndex == 13 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(9);
                        return;
                    }
                    if (chapter == 4 && scene == 1 && lineIndex == 11 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(10);
                        return;
                    }
                    if (chapter == 4 && scene == 2 && lineIndex == 18 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(11);
                        return;
                    }
                    if (chapter == 4 && scene == 3 && lineIndex == 13 && !finished) {
                        choosing = true;
                        finished = true;
                        DialogueScripts.loadScene(12);
                        return;
                    }
                    // Lines continue while lineIndex is below the last index of branchLines. The
                    // triggers above are checked first, so on a trigger line confirm opens the
                    // menu instead of advancing.
                    if (lineIndex < DialogueScripts.branchLines.length - 1) {
                        lineIndex++;
                        // The same reset runs before every new line: the shared buffer is emptied,
                        // the reveal counters are zeroed, typing and typedPage are restored,
                        // and skipToPageEnd is cleared. setSpeaker is called only after all of
                        // these.
                        answerBuffer.delete(0, answerBuffer.length());
                        answerPos = 0;
                        answerHits = 0;
                        typing = true;
                        skipToPageEnd = false;
                        typedPage = 1;
                        reset();
                        setSpeaker(DialogueScripts.branchLines[lineIndex]);
                        return;
                    }
                    // End of script: the line state is reset but no new line is loaded. A pending
                    // state is chosen next, and actionPending is always set together with it.
                    answerBuffer.delete(0, answerBuffer.length());
                    answerPos = 0;
                    answerHits = 0;
                    typing = true;
                    skipToPageEnd = false;
                    typedPage = 1;
                    reset();
                    // lost takes precedence over the chapter table below and selects
                    // state 12.
                    if (lost) {
                        actionPending = true;
                        nextState = 12;
                        return;
                    }
                    // Maps chapter and scene to the next state: 1, 2 or 3. scene 4 always
                    // gives state 3, and every path to state 2 sets popupText first. A chapter
                    // outside 1 to 4, or a scene outside 0 to 4, sets neither actionPending nor
                    // nextState.
                    switch (chapter) {
                        case 1:
                            switch (scene) {
                                case 0:
                                    actionPending = true;
                                    // State 1 advances scene and builds the chase stage. For
                                    // example, chapter 1 scene 0 ends in chase stage 0, and
                                    // winning that stage opens scene 1.
                                    nextState = 1;
                                    return;
                                case 1:
                                    actionPending = true;
                                    nextState = 1;
                                    return;
                                case 2:
                                    // State 2 advances scene and shows this caption on a title
                                    // card. The title card's confirm then opens the next scene's
                                    // dialogue or chase.
                                    popupText = "\u9694\u5929\u665a\u4e0a";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 3:
                                    popupText = "\u665a\u4e0a\u4e5d\u9ede";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 4:
                                    actionPending = true;
                                    // State 3 shows the chapter CG. The CG's confirm then moves on
                                    // to the next chapter or to the ending picker.
                                    nextState = 3;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            switch (scene) {
                                case 0:
                                    actionPending = true;
                                    nextState = 1;
                                    return;
                                case 1:
                                    popupText = "\u9694\u5929\u665a\u4e0a";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 2:
                                    popupText = "\u6253\u70ca\u5f8c";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 3:
                                    popupText = "\u9694\u5929\u6253\u70ca\u5f8c";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 4:
                                    actionPending = true;
                                    nextState = 3;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 3:
                            switch (scene) {
                                case 0:
                                    popupText = "\u6253\u70ca\u5f8c";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 1:
                                    popupText = "\u9694\u5929\u665a\u4e0a";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 2:
                                    popupText = "\u6253\u70ca\u5f8c";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 3:
                                    popupText = "\u9694\u5929\u665a\u4e0a";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 4:
                                    actionPending = true;
                                    nextState = 3;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 4:
                            switch (scene) {
                                case 0:
                                    actionPending = true;
                                    nextState = 1;
                                    return;
                                case 1:
                                    popupText = "\u9694\u5929\u665a\u4e0a";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 2:
                                    popupText = "\u9694\u5929\u665a\u4e0a";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 3:
                                    popupText = "\u7df4\u7fd2\u7d50\u675f\u5f8c";
                                    actionPending = true;
                                    nextState = 2;
                                    return;
                                case 4:
                                    actionPending = true;
                                    nextState = 3;
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }
                // While the line is still incomplete, confirm toggles between two modes. The first
                // press sets skipToPageEnd and stops typing, and the next press restores both.
                // answerPos is not changed here.
                if (typing) {
                    skipToPageEnd = true;
                    typing = false;
                    return;
                }
                typing = true;
                skipToPageEnd = false;
                return;
            }
            // menu confirm
            if (chapter == 1 && scene == 1) {
                // Inline choice: the two lines after trigger line 12 are rewritten, then play
                // moves on to line 13. The array writes must come before lineIndex++ and
                // setSpeaker, because setSpeaker reads the rewritten line 13.
                if (menuSelection == 0) {
                    // Options 1 and 2 add to scores[0] and options 0 and 3 subtract from it.
                    // Throughout this handler the score index is chapter - 1.
                    scores[0]--;
                    DialogueScripts.branchLines[13] = "[\u963f\u51f1]\u6c92\u5440\uff0c\u6211\u525b\u597d\u7d93\u904e\u800c\u5df2\u3002";
                    DialogueScripts.branchLines[14] = "[\u6a39\u68a8]/face0/\u662f\u5594...\u771f\u5de7\u8036\uff01";
                } else if (menuSelection == 1) {
                    scores[0]++;
                    DialogueScripts.branchLines[13] = "[\u963f\u51f1]\u5982\u679c\u6211\u8aaa\uff0c\u6211\u6545\u610f\u5728\u9019\u88e1\u7b49\u59b3\uff0c\u59b3\u76f8\u4fe1\u55ce\uff1f";
                    DialogueScripts.branchLines[14] = "[\u6a39\u68a8]/face0/\u54c8\uff01\u6211\u624d\u4e0d\u4fe1\u54a7\uff01";
                } else if (menuSelection == 2) {
                    scores[0]++;
                    DialogueScripts.branchLines[13] = "[\u963f\u51f1]\u59b3\u76f8\u4fe1\uff0c\u4e16\u754c\u4e0a\u6709\u7a2e\u6771\u897f\u53eb\u300c\u7de3\u5206\u300d\u55ce\uff1f";
                    DialogueScripts.branchLines[14] = "[\u6a39\u68a8]/face0/\u54c8\uff01\u6211\u624d\u4e0d\u4fe1\u54a7\uff01";
                } else {
                    scores[0]--;
                    DialogueScripts.branchLines[13] = "[\u963f\u51f1]/face3/\u5594\u5594\uff0c\u6211\u53e3\u6e34\u4f86\u8cb7\u98f2\u6599\u5566\uff01";
                    DialogueScripts.branchLines[14] = "[\u6a39\u68a8]/face0/\u662f\u5594...\u771f\u5de7\u8036\uff01";
                }
                // choosing is cleared only after the new line has been started.
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            // Branch choices replace the whole script: loadBranch is given option number 6 to 9.
            // The positive options, here 0 and 3, also load a CG as the dialogue background for
            // the rest of the scene.
            if (chapter == 1 && scene == 3) {
                if (menuSelection == 0) {
                    scores[0]++;
                    DialogueScripts.loadBranch(chapter, 6);
                    backgroundImage = GameCanvas.loadImage("/cg/cg0.png");
                } else if (menuSelection == 1) {
                    scores[0]--;
                    DialogueScripts.loadBranch(chapter, 7);
                } else if (menuSelection == 2) {
                    scores[0]--;
                    DialogueScripts.loadBranch(chapter, 8);
                } else {
                    scores[0]++;
                    DialogueScripts.loadBranch(chapter, 9);
                    backgroundImage = GameCanvas.loadImage("/cg/cg0.png");
                }
                // Without this reset, lineIndex would still point at trigger line 21, which is not
                // the start of the newly loaded branch.
                lineIndex = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 1 && scene == 4) {
                if (menuSelection == 0) {
                    scores[0]++;
                    DialogueScripts.branchLines[16] = "[\u963f\u51f1]/face3/\u8ddf\u59b3\u8cb7\u7279\u5225\u597d\u559d\u554a\uff01";
                    DialogueScripts.branchLines[17] = "[\u6a39\u68a8]/face3/\u54c8\u54c8\uff01\u5c11\u4f86\uff01";
                } else if (menuSelection == 1) {
                    scores[0]++;
                    DialogueScripts.branchLines[16] = "[\u963f\u51f1]/face3/\u59b3\u4e0d\u77e5\u9053...\u59b3\u4e0d\u5728\u7684\u8a71\uff0c\u53ef\u6a02\u90fd\u8b8a\u300c\u82e6\u6a02\u300d\u4e86\uff01";
                    DialogueScripts.branchLines[17] = "[\u6a39\u68a8]/face3/\u54c8\u54c8\uff01\u5c11\u4f86\uff01";
                } else if (menuSelection == 2) {
                    scores[0]--;
                    DialogueScripts.branchLines[16] = "[\u963f\u51f1]\u6c92\u6709\u59b3\u5e6b\u6211\u7d50\u5e33\uff0c\u6211\u5c31\u518d\u4e5f\u4e0d\u53bb\u90a3\u9593\u8cb7\u4e86\uff01";
                    DialogueScripts.branchLines[17] = "[\u6a39\u68a8]/face4/\u771f\u7121\u804a\u8036\u4f60\uff01";
                } else {
                    scores[0]--;
                    DialogueScripts.branchLines[16] = "[\u963f\u51f1]/face3/\u8aaa\u7684\u4e5f\u662f\uff01\u54c8\uff01";
                    DialogueScripts.branchLines[17] = "[\u6a39\u68a8]/face4/\u771f\u7121\u804a\u8036\u4f60\uff01";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 2 && scene == 1) {
                if (menuSelection == 0) {
                    scores[1]++;
                    DialogueScripts.branchLines[9] = "[\u963f\u51f1]/face3/\u54c7\uff0c\u59b3\u5011\u751f\u610f\u9019\u9ebc\u597d\uff0c\u4e00\u5b9a\u7b97\u5f97\u7709\u958b\u773c\u7b11\u5427\uff01";
                    DialogueScripts.branchLines[10] = "[\u6885\u862d]/face3/\u54c8\uff01\u9084\u4e0d\u932f\u5566\uff01\u5c31\u662f\u8f9b\u82e6\u4e86\u9ede\u5152\uff01";
                } else if (menuSelection == 1) {
                    scores[1]--;
                    DialogueScripts.branchLines[9] = "[\u963f\u51f1]/face3/\u662f\u5594\uff0c\u96a8\u4fbf\u7528\u4e00\u7528\u5c31\u597d\u5566\uff01";
                    DialogueScripts.branchLines[10] = "[\u6885\u862d]/face4/\u4f60\u8aaa\u5f97\u7c21\u55ae\uff0c\u5230\u6642\u5019\u51fa\u932f\u88ab\u6293\u5305\u5c31\u6158\u56c9\uff01";
                } else if (menuSelection == 2) {
                    scores[1]++;
                    DialogueScripts.branchLines[9] = "[\u963f\u51f1]/face3/\u5728\u8001\u95c6\u82f1\u660e\u7684\u9818\u5c0e\u4e0b\uff0c\u59b3\u5011\u9019\u500b\u6708\u4e00\u5b9a\u53c8\u4ea4\u51fa\u6f02\u4eae\u7684\u6210\u7e3e\u55ae\u5427\uff1f";
                    DialogueScripts.branchLines[10] = "[\u6885\u862d]/face3/\u54c8\uff01\u9084\u4e0d\u932f\u5566\uff01\u5c31\u662f\u8f9b\u82e6\u4e86\u9ede\u5152\uff01";
                } else {
                    scores[1]--;
                    DialogueScripts.branchLines[9] = "[\u963f\u51f1]/face3/\u5594\u5594\uff0c\u90a3\u500b\u53c8\u4e0d\u91cd\u8981\uff0c\u4e1f\u7d66\u54e1\u5de5\u7528\u4e0d\u5c31\u597d\u4e86\uff1f";
                    DialogueScripts.branchLines[10] = "[\u6885\u862d]/face4/\u4f60\u8aaa\u5f97\u7c21\u55ae\uff0c\u5230\u6642\u5019\u51fa\u932f\u88ab\u6293\u5305\u5c31\u6158\u56c9\uff01";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 2 && scene == 2) {
                if (menuSelection == 0) {
                    scores[1]--;
                    DialogueScripts.loadBranch(chapter, 6);
                } else if (menuSelection == 1) {
                    scores[1]--;
                    DialogueScripts.loadBranch(chapter, 7);
                } else if (menuSelection == 2) {
                    scores[1]++;
                    DialogueScripts.loadBranch(chapter, 8);
                    backgroundImage = GameCanvas.loadImage("/cg/cg2.png");
                } else {
                    scores[1]++;
                    DialogueScripts.loadBranch(chapter, 9);
                    backgroundImage = GameCanvas.loadImage("/cg/cg2.png");
                }
                lineIndex = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 2 && scene == 3) {
                if (menuSelection == 0) {
                    scores[1]--;
                    DialogueScripts.branchLines[25] = "[\u963f\u51f1]/face3/\u9019\u516c\u5712\u53c8\u4e0d\u662f\u59b3\u5bb6\u7684\uff0c\u8ab0\u90fd\u53ef\u4ee5\u4f86\u5427\uff1f";
                    DialogueScripts.branchLines[26] = "[\u6885\u862d]/face4/\u96a8\u4fbf\u4f60\u5440\uff0c\u4f60\u8981\u662f\u6b7b\u5728\u9019\u5152\u4e5f\u6c92\u4eba\u6703\u7ba1\u4f60\uff01";
                } else if (menuSelection == 1) {
                    scores[1]++;
                    DialogueScripts.branchLines[25] = "[\u963f\u51f1]/face3/\u6211\u4e5f\u4e0d\u77e5\u9053\u8036\uff0c\u59b3\u89ba\u5f97\u5462\uff0c\u7de3\u5206\uff1f";
                    DialogueScripts.branchLines[26] = "[\u6885\u862d]/face0/\u54c8...\u4f60\u9019\u5c0f\u5b50\u53c8\u5728\u5c0b\u59ca\u59ca\u958b\u5fc3\uff01";
                } else if (menuSelection == 2) {
                    scores[1]--;
                    DialogueScripts.branchLines[25] = "[\u963f\u51f1]/face3/\u6211\u60f3\u4f86\u5c31\u4f86\u5440\uff0c\u9084\u9700\u8981\u8ddf\u59b3\u5831\u5099\uff1f";
                    DialogueScripts.branchLines[26] = "[\u6885\u862d]/face4/\u96a8\u4fbf\u4f60\u5440\uff0c\u4f60\u8981\u662f\u6b7b\u5728\u9019\u5152\u4e5f\u6c92\u4eba\u6703\u7ba1\u4f60\uff01";
                } else {
                    scores[1]++;
                    DialogueScripts.branchLines[25] = "[\u963f\u51f1]/face3/\u6211\u4e0d\u8a66\u8a66\u770b\u600e\u9ebc\u77e5\u9053...\u6211\u548c\u59b3\u6709\u6c92\u6709\u7de3\u5462\uff1f";
                    DialogueScripts.branchLines[26] = "[\u6885\u862d]/face0/\u54c8...\u4f60\u9019\u5c0f\u5b50\u53c8\u5728\u5c0b\u59ca\u59ca\u958b\u5fc3\uff01";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 2 && scene == 4) {
                if (menuSelection == 0) {
                    scores[1]++;
                    DialogueScripts.branchLines[19] = "[\u963f\u51f1]/face3/\u54c8\uff01\u597d\u554a\uff0c\u9019\u662f\u6211\u7684\u69ae\u5e78\uff01";
                    DialogueScripts.branchLines[20] = "[\u6885\u862d]/face3/\u54c8\u54c8...\u6211\u5011\u53bb\u6cb3\u5cb8\u908a\u8d70\u8d70\u597d\u4e0d\u597d\uff1f";
                } else if (menuSelection == 1) {
                    scores[1]++;
                    DialogueScripts.branchLines[19] = "[\u963f\u51f1]/face3/\u6c92\u554f\u984c\uff01\u8d70\uff01";
                    DialogueScripts.branchLines[20] = "[\u6885\u862d]/face3/\u54c8\u54c8...\u6211\u5011\u53bb\u6cb3\u5cb8\u908a\u8d70\u8d70\u597d\u4e0d\u597d\uff1f";
                } else if (menuSelection == 2) {
                    scores[1]--;
                    DialogueScripts.branchLines[19] = "[\u963f\u51f1]/face1/\u70ba\u4ec0\u9ebc\uff0c\u6211\u624d\u525b\u4f86\u800c\u5df2\u8036\uff01";
                    DialogueScripts.branchLines[20] = "[\u6885\u862d]/face4/\u4f60\u9019\u5c0f\u9b3c\uff01\u6c92\u807d\u904e\u5973\u58eb\u512a\u5148\u55ce\uff01\u966a\u6211\u4e00\u4e0b\u6703\u600e\u6a23\uff1f";
                } else {
                    scores[1]--;
                    DialogueScripts.branchLines[19] = "[\u963f\u51f1]/face1/\u6211\u7df4\u4e86\u4e00\u6574\u665a\u7684\u7403\uff0c\u59b3\u4e5f\u8b93\u6211\u4f11\u606f\u4e00\u4e0b\u561b\uff01";
                    DialogueScripts.branchLines[20] = "[\u6885\u862d]/face4/\u4f60\u9019\u5c0f\u9b3c\uff01\u6c92\u807d\u904e\u5973\u58eb\u512a\u5148\u55ce\uff01\u966a\u6211\u4e00\u4e0b\u6703\u600e\u6a23\uff1f";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 3 && scene == 1) {
                if (menuSelection == 0) {
                    scores[2]++;
                    DialogueScripts.branchLines[8] = "[\u963f\u51f1]/face3/\u54c7\u54c7\u54c7\uff01\u59b3\u4e0b\u4e86\u73ed\u4e00\u6a23\u706b\u529b\u5341\u8db3\u8036\u3002";
                    DialogueScripts.branchLines[9] = "[\u5948\u83dc]/face4/\u54fc\uff01\u77e5\u9053\u5c31\u597d\uff01";
                } else if (menuSelection == 1) {
                    scores[2]--;
                    DialogueScripts.branchLines[8] = "[\u963f\u51f1]/face1/\u9760\uff01\u59b3\u5403\u70b8\u85e5\u5566\uff1f\u9019\u9ebc\u55c6\uff01";
                    DialogueScripts.branchLines[9] = "[\u5948\u83dc]/face4/\u5e72\u4f60\u4ec0\u9ebc\u4e8b\u554a\uff1f";
                } else if (menuSelection == 2) {
                    scores[2]++;
                    DialogueScripts.branchLines[8] = "[\u963f\u51f1]/face3/\u5594\u5594\uff01\u5c0f\u59d0\u5225\u751f\u6c23\u561b\uff01\u662f\u6211\u4e0d\u597d\uff0c\u4e0d\u8a72\u8ddf\u59b3\u8d70\u540c\u4e00\u689d\u8def\uff01";
                    DialogueScripts.branchLines[9] = "[\u5948\u83dc]/face4/\u54fc\uff01\u77e5\u9053\u5c31\u597d\uff01";
                } else {
                    scores[2]--;
                    DialogueScripts.branchLines[8] = "[\u963f\u51f1]/face1/\u54c7\u54a7\uff01\u59b3\u8ddf\u6bcf\u500b\u4eba\u8b1b\u8a71\u90fd\u9019\u6a23\u55ce\uff1f";
                    DialogueScripts.branchLines[9] = "[\u5948\u83dc]/face4/\u5e72\u4f60\u4ec0\u9ebc\u4e8b\u554a\uff1f";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 3 && scene == 2) {
                if (menuSelection == 0) {
                    scores[2]--;
                    DialogueScripts.loadBranch(chapter, 6);
                } else if (menuSelection == 1) {
                    scores[2]++;
                    DialogueScripts.loadBranch(chapter, 7);
                    backgroundImage = GameCanvas.loadImage("/cg/cg4.png");
                } else if (menuSelection == 2) {
                    scores[2]--;
                    DialogueScripts.loadBranch(chapter, 8);
                } else {
                    scores[2]++;
                    DialogueScripts.loadBranch(chapter, 9);
                    backgroundImage = GameCanvas.loadImage("/cg/cg4.png");
                }
                lineIndex = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 3 && scene == 3) {
                if (menuSelection == 0) {
                    scores[2]--;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face3/\u5594\u5594\uff01\u5c08\u5bb6\u53c8\u8981\u958b\u5802\u6388\u8ab2\u4e86\u55ce\uff1f";
                    DialogueScripts.branchLines[15] = "[\u5948\u83dc]/face4/\u54fc\uff01\u6211\u770b\u4f60\u6c92\u6551\u4e86\u5427\uff01\u5feb\u6efe\u56de\u8001\u5bb6\u7a2e\u7530\u5427\uff01";
                } else if (menuSelection == 1) {
                    scores[2]--;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face3/\u54c7\uff01\u60f3\u4e0d\u5230\u59b3\u9019\u50a2\u4f19\u4e5f\u6703\u8b1b\u9019\u9ebc\u6709\u54f2\u7406\u7684\u8a71\uff01";
                    DialogueScripts.branchLines[15] = "[\u5948\u83dc]/face4/\u54fc\uff01\u6211\u770b\u4f60\u6c92\u6551\u4e86\u5427\uff01\u5feb\u6efe\u56de\u8001\u5bb6\u7a2e\u7530\u5427\uff01";
                } else if (menuSelection == 2) {
                    scores[2]++;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face3/\u54c8\u54c8\uff0c\u8b1b\u5f97\u597d\u50cf\u9019\u662f\u4ec0\u9ebc\u5831\u61c9\u4e00\u6a23\uff01";
                    DialogueScripts.branchLines[15] = "[\u5948\u83dc]/face4/\u5c0d\u5440\uff01\u6211\u5c31\u662f\u4e0a\u8f29\u5b50\u9020\u4e86\u592a\u591a\u5b7d\uff0c\u624d\u6703\u4e00\u76f4\u9047\u5230\u4f60\u9019\u500b\u8a0e\u53ad\u9b3c\uff01";
                } else {
                    scores[2]++;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face3/\u662f\u55ce\uff1f\u59b3\u8aaa\u8aaa\u770b\u5440\uff0c\u6211\u807d\u59b3\u8b1b\u3002";
                    DialogueScripts.branchLines[15] = "[\u5948\u83dc]/face4/\u5c0d\u5440\uff01\u6211\u5c31\u662f\u4e0a\u8f29\u5b50\u9020\u4e86\u592a\u591a\u5b7d\uff0c\u624d\u6703\u4e00\u76f4\u9047\u5230\u4f60\u9019\u500b\u8a0e\u53ad\u9b3c\uff01";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 4 && scene == 1) {
                if (menuSelection == 0) {
                    scores[3]++;
                    DialogueScripts.branchLines[12] = "[\u963f\u51f1]/face3/\u54c8\u54c8\uff01\u62b1\u6b49\u62b1\u6b49\uff01\u6211\u771f\u7684\u4e0d\u77e5\u9053\u8036\uff01";
                    DialogueScripts.branchLines[13] = "[\u5c0f\u611b]/face3/\u6c92\u5566\uff0c\u6211\u4e4b\u524d\u5728\u5916\u5730\u8b80\u66f8\uff0c\u6700\u8fd1\u653e\u5047\u624d\u56de\u4f86\u7684\u3002\u6240\u4ee5\u4f60\u53ef\u80fd\u6c92\u770b\u904e\u6211\u3002";
                } else if (menuSelection == 1) {
                    scores[3]++;
                    DialogueScripts.branchLines[12] = "[\u963f\u51f1]/face3/\u662f\u5594\uff1f\u62b1\u6b49\u5566\uff01\u90a3\u88e1\u4f4d\u5b50\u6bd4\u8f03\u504f\u50fb\uff0c\u6211\u9084\u60f3\u8aaa\u53ea\u6709\u6211\u6703\u7528\u54a7\uff01";
                    DialogueScripts.branchLines[13] = "[\u5c0f\u611b]/face3/\u6c92\u5566\uff0c\u6211\u4e4b\u524d\u5728\u5916\u5730\u8b80\u66f8\uff0c\u6700\u8fd1\u653e\u5047\u624d\u56de\u4f86\u7684\u3002\u6240\u4ee5\u4f60\u53ef\u80fd\u6c92\u770b\u904e\u6211\u3002";
                } else if (menuSelection == 2) {
                    scores[3]--;
                    DialogueScripts.branchLines[12] = "[\u963f\u51f1]/face1/\u59b3\u958b\u73a9\u7b11\u7684\u5427\uff1f\u6211\u7528\u90a3\u500b\u7c43\u6846\u7528\u5f88\u4e45\u4e86\u8036\uff01";
                    DialogueScripts.branchLines[13] = "[\u5c0f\u611b]/face0/\u5594\uff01\u6211\u4e82\u8b1b\u7684\u5566\uff01";
                } else {
                    scores[3]--;
                    DialogueScripts.branchLines[12] = "[\u963f\u51f1]/face1/\u600e\u9ebc\u53ef\u80fd\uff1f\u90a3\u9ebc\u591a\u7c43\u6846\u6211\u504f\u504f\u6311\u5230\u59b3\u5e38\u7528\u7684\uff1f";
                    DialogueScripts.branchLines[13] = "[\u5c0f\u611b]/face0/\u5594\uff01\u6211\u4e82\u8b1b\u7684\u5566\uff01";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 4 && scene == 2) {
                if (menuSelection == 0) {
                    scores[3]++;
                    DialogueScripts.loadBranch(chapter, 6);
                    backgroundImage = GameCanvas.loadImage("/cg/cg6.png");
                } else if (menuSelection == 1) {
                    scores[3]--;
                    DialogueScripts.loadBranch(chapter, 7);
                } else if (menuSelection == 2) {
                    scores[3]++;
                    DialogueScripts.loadBranch(chapter, 8);
                    backgroundImage = GameCanvas.loadImage("/cg/cg6.png");
                } else {
                    scores[3]--;
                    DialogueScripts.loadBranch(chapter, 9);
                }
                lineIndex = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
            if (chapter == 4 && scene == 3) {
                if (menuSelection == 0) {
                    scores[3]++;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face4/\u4ec0\u9ebc\u4e8b\u554a\uff1f\u59b3\u9019\u6a23\u633a\u5687\u4eba\u7684\u8036\uff01";
                    DialogueScripts.branchLines[15] = "[\u5c0f\u611b]/face1/\u5594...\u5c31...\u6628\u665a\u63d0\u5230\u6211\u524d\u7537\u53cb\uff0c\u56de\u5bb6\u5f8c\u6709\u9ede\u96e3\u904e...";
                } else if (menuSelection == 1) {
                    scores[3]++;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face4/\u59b3\u9084\u597d\u5427\uff1f\u6709\u5fc3\u4e8b\u53ef\u4ee5\u8ddf\u6211\u8aaa\u5440\uff01";
                    DialogueScripts.branchLines[15] = "[\u5c0f\u611b]/face1/\u5594...\u5c31...\u6628\u665a\u63d0\u5230\u6211\u524d\u7537\u53cb\uff0c\u56de\u5bb6\u5f8c\u6709\u9ede\u96e3\u904e...";
                } else if (menuSelection == 2) {
                    scores[3]--;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face3/\u9019\u7a2e\u6cae\u55aa\u7684\u8868\u60c5\u5f88\u4e0d\u9069\u5408\u59b3\u8036\uff01";
                    DialogueScripts.branchLines[15] = "[\u5c0f\u611b]/face4/\u4f60\u9019\u50a2\u4f19\uff01\u771f\u662f\u500b\u71b1\u8840\u7b28\u86cb\uff01";
                } else {
                    scores[3]--;
                    DialogueScripts.branchLines[14] = "[\u963f\u51f1]/face3/\u771f\u7684\u6c92\u4e8b\uff1f\u90a3\u6211\u5011\u8d70\u5427\uff01";
                    DialogueScripts.branchLines[15] = "[\u5c0f\u611b]/face4/\u4f60\u9019\u50a2\u4f19\uff01\u771f\u662f\u500b\u71b1\u8840\u7b28\u86cb\uff01";
                }
                lineIndex++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                typing = true;
                skipToPageEnd = false;
                typedPage = 1;
                reset();
                setSpeaker(DialogueScripts.branchLines[lineIndex]);
                choosing = false;
                return;
            }
        }
    }

    /**
     * Confirm on a chapter CG. Chapters 1 to 3 go to state 9, which opens the next chapter's first
     * scene, and chapter 4 goes to state 10, the ending picker.
     */
    private void handleCgKey(int code) {
        if (code == Canvas.KEY_NUM5 || code == 5) {
            if (chapter < 4) {
                actionPending = true;
                nextState = 9;
            } else {
                actionPending = true;
                nextState = 10;
            }
        }
    }

    /**
     * Ending picker keys. Confirm loads the chosen ending's lines and picks its CG path, then
     * queues state 11. Up or left and down or right move the highlight.
     */
    private void handleEndingChoiceKey(int code) {
        if (code == Canvas.KEY_NUM5 || code == 5) {
            // Option i shows cgFiles[2*i] when its score is at least 3, otherwise
            // cgFiles[2*i+1]. So cgFiles needs 8 entries and scores needs 4.
            switch (endingChoice) {
                case 0:
                    // Chapters 1, 3 and 4 each have three choice points and chapter 2 has four.
                    // Their scores reach 3 only when every choice was positive: for chapter 2,
                    // three positive and one negative give only 2.
                    if (scores[endingChoice] >= 3) {
                        DialogueScripts.loadChoice(endingChoice, true);
                        endingCgPath = cgFiles[0];
                    } else {
                        DialogueScripts.loadChoice(endingChoice, false);
                        endingCgPath = cgFiles[1];
                    }
                    break;
                case 1:
                    if (scores[endingChoice] >= 3) {
                        DialogueScripts.loadChoice(endingChoice, true);
                        endingCgPath = cgFiles[2];
                    } else {
                        DialogueScripts.loadChoice(endingChoice, false);
                        endingCgPath = cgFiles[3];
                    }
                    break;
                case 2:
                    if (scores[endingChoice] >= 3) {
                        DialogueScripts.loadChoice(endingChoice, true);
                        endingCgPath = cgFiles[4];
                    } else {
                        DialogueScripts.loadChoice(endingChoice, false);
                        endingCgPath = cgFiles[5];
                    }
                    break;
                case 3:
                    if (scores[endingChoice] >= 3) {
                        DialogueScripts.loadChoice(endingChoice, true);
                        endingCgPath = cgFiles[6];
                    } else {
                        DialogueScripts.loadChoice(endingChoice, false);
                        endingCgPath = cgFiles[7];
                    }
                    break;
                default:
                    break;
            }
            actionPending = true;
            nextState = 11;
        } else if (code == Canvas.KEY_NUM2 || code == 1 || code == Canvas.KEY_NUM4 || code == 3) {
            // The selection wraps within 0..3.
            if (endingChoice > 0) {
                endingChoice--;
            } else {
                endingChoice = 3;
            }
        } else if (code == Canvas.KEY_NUM8 || code == 2 || code == Canvas.KEY_NUM6 || code == 4) {
            if (endingChoice < 3) {
                endingChoice++;
            } else {
                endingChoice = 0;
            }
        }
    }

    /**
     * Loads the ending background and the two dialogue box pictures for mode 6. No side characters
     * are loaded, and drawDialogueBox does not draw any.
     */
    private void loadDialogueImages() {
        // endingCgPath is only set when a choice is confirmed, so this must run after that.
        backgroundImage = GameCanvas.loadImage(endingCgPath);
        dialogueBoxes = new Image[2];
        for (int j = 0; j < dialogueBoxes.length; j++) {
            dialogueBoxes[j] = GameCanvas.loadImage("/game/Dialogue" + j + ".png");
        }
    }

    /**
     * Empties the per-line parse state before setSpeaker runs. setSpeaker appends to messages,
     * speakerName, expression and answer, so without this reset the new line would be joined onto
     * the old one. Portrait and face are dropped so that a speaker who is not listed shows
     * neither.
     */
    private void reset() {
        messages.removeAllElements();
        expression = "";
        speakerName = "";
        answer = "";
        portraitImage = null;
        faceImage = null;
        System.gc();
    }

    // 解析 "[说话人]/表情/台词" 格式的文本，并载入对应头像
    public final void setSpeaker(String line) {
        // Splits the line into one-character strings. It then strips a leading [name] and a
        // following /expression/ by collecting characters up to each closing mark and removing
        // everything up to and including it. For "[A]/face3/Hi" this gives speakerName A,
        // expression face3 and answer Hi. A line without a leading [ keeps its whole text, and a
        // line without /.../ leaves expression empty.
        for (int i = 0; i < line.length(); i++) {
            messages.addElement(String.valueOf(line.charAt(i)));
        }
        for (int k = 0; k < messages.size(); k++) {
            if (!"[".equals(messages.elementAt(k)) && k == 0) {
                break;
            }
            if (!"]".equals(messages.elementAt(k)) && k != 0) {
                speakerName += messages.elementAt(k);
            } else if ("]".equals(messages.elementAt(k))) {
                // Removing from index k down to 0 drops the bracket and the name, so the vector
                // then starts at the expression part.
                for (int j = k; j > -1; j--) {
                    messages.removeElementAt(j);
                }
                break;
            }
        }
        // This loop reads from the front of what the name loop left, so the expression must come
        // right after the name. A /.../ part with no name before it is parsed the same way.
        for (int k = 0; k < messages.size(); k++) {
            if (!"/".equals(messages.elementAt(k)) && k == 0) {
                break;
            }
            if (!"/".equals(messages.elementAt(k)) && k != 0) {
                expression += messages.elementAt(k);
            } else if ("/".equals(messages.elementAt(k))) {
                if (k != 0) {
                    for (int j = k; j > -1; j--) {
                        messages.removeElementAt(j);
                    }
                    break;
                }
            }
        }
        // Whatever is left, including any later slashes, becomes the spoken text that
        // drawTypedText reveals.
        for (int k = 0; k < messages.size(); k++) {
            answer += messages.elementAt(k);
        }
        // For a speaker not listed here, portraitImage and faceImage stay as reset() left them.
        if (speakerName.equals("阿凱")) {
            // portraitWidth and portraitHeight place the face inside each portrait and are set
            // only when an expression was given. Without one, the values from the previous speaker
            // stay in place.
            portraitImage = GameCanvas.loadImage("/boy/1.png");
            if (expression != "") {
                faceImage = GameCanvas.loadImage("/boy/" + expression + ".png");
                portraitWidth = 75;
                portraitHeight = 33;
            }
        } else if (speakerName.equals("樹梨")) {
            portraitImage = GameCanvas.loadImage("/clerk/1.png");
            if (expression != "") {
                faceImage = GameCanvas.loadImage("/clerk/" + expression + ".png");
                portraitWidth = 70;
                portraitHeight = 24;
            }
        } else if (speakerName.equals("梅蘭")) {
            portraitImage = GameCanvas.loadImage("/qipao/1.png");
            if (expression != "") {
                faceImage = GameCanvas.loadImage("/qipao/" + expression + ".png");
                portraitWidth = 41;
                portraitHeight = 38;
            }
        } else if (speakerName.equals("奈菜")) {
            portraitImage = GameCanvas.loadImage("/amah/1.png");
            if (expression != "") {
                faceImage = GameCanvas.loadImage("/amah/" + expression + ".png");
                portraitWidth = 29;
                portraitHeight = 34;
            }
        } else if (speakerName.equals("小愛")) {
            portraitImage = GameCanvas.loadImage("/player/1.png");
            if (expression != "") {
                faceImage = GameCanvas.loadImage("/player/" + expression + ".png");
                portraitWidth = 38;
                portraitHeight = 23;
            }
        }
    }

    /**
     * Drops the chase level data and actor pictures, then requests a collection. loadLevelData
     * calls it first, so the old level is released before the new one loads. enemyData is not
     * among the cleared fields.
     */
    private void releaseImages() {
        sceneryImages = null;
        grid = null;
        scenery = null;
        drawOrder = null;
        enemies = null;
        animators = null;
        dodgingImages = null;
        enemyImages = null;
        route = null;
        System.gc();
    }

	/**
	 * Builds one chase level from index 0 to 4: the scenery pictures and placements, the actor
	 * rows in enemyData, the draw order, and one Actor per row, with an Animator for the animated
	 * kinds. The last row of every level here is kind 7, whose route and animation come from the
	 * current chapter and stage. An index outside 0 to 4 reuses enemyData from the previous level.
	 */
	private void loadLevelData(int data) {
		releaseImages();

		switch (data) {
			case 0:
			case 1:
			case 2:
				// For levels 0 to 2, scenery image indices must stay below 10.
				sceneryImages = new Image[10];
				for (int i = 0; i < sceneryImages.length; i++)
					sceneryImages[i] = GameCanvas.loadImage("/element/element"
							+ String.valueOf(0) + "_" + String.valueOf(i)
							+ ".png");
				if (data == 0) {
					// Scenery rows are {picture index, x, y} in world pixels. drawScenery
					// subtracts the camera from each.
					scenery = new int[][]{
						{0, 368, -90},
						{1, 128, -90},
						{2, 256, -90},
						{0, 514, -90},
						{6, 354, 154},
						{7, 36, 158},
						{1, 230, 160},
						{2, -62, 182},
						{6, 800, 244},
						{7, 364, 250},
						{0, -62, 324},
						{7, 830, 416},
						{7, 76, 418},
						{9, 928, 420},
						{6, 812, 424},
						{9, 928, 438},

						{8, 296, 452},
						{8, 330, 452},
						{4, 378, 456},
						{1, -62, 460},
						{8, 296, 486},
						{8, 330, 486},

						{5, 296, 566},
						{7, 334, 570},
						{2, -62, 608},
						{6, 802, 884},

						{6, 318, 972},
						{9, 172, 974},
						{9, 204, 974},
						{4, 350, 986},

						{3, 186, 996},
						{7, 162, 1118},
						{7, 312, 1118},
					};
					// Each actor row has 11 numbers: kind, picture number, x and y first, and the
					// whole row is passed to Actor. Kind 1 rows pick one of seven dodging
					// pictures, kind 2 rows use picture 7 or 8, and kinds 3 to 7 use picture 0 or
					// 1.
					enemyData = new int[][]{
						{1, 2, 74, 14, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 618, 14, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 160, 14, 0, 0, 0, 0, 0, 0, 0},
						{1, 0, 798, 32, 0, 0, 0, 0, 0, 0, 0},
						{1, 0, 394, 82, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 162, 170, 0, 0, 0, 0, 0, 0, 0},
						{1, 1, 798, 212, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 618, 300, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 224, 304, 0, 0, 0, 0, 0, 0, 0},
						{1, 0, 798, 470, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 222, 526, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 104, 556, 0, 0, 0, 0, 0, 0, 0},
						{1, 1, 128, 598, 0, 0, 0, 0, 0, 0, 0},
						{1, 0, 342, 600, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 734, 714, 0, 0, 0, 0, 0, 0, 0},
						{1, 0, 802, 742, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 546, 814, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 134, 822, 0, 0, 0, 0, 0, 0, 0},
						{1, 0, 802, 916, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 738, 1006, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 138, 0, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 615, 146, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 510, 260, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 66, 578, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 150, 770, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 984, 641, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 387, 1127, 0, 0, 0, 0, 0, 0, 0},
						{3, 0, 258, 65, 258, 65, 200, 10, 12, -6, 0},
						{3, 1, 252, 359, 252, 359, 200, 10, 14, -12, 0},
						{3, 0, 690, 746, 690, 746, 200, 10, 12, -6, 0},
						{3, 1, 441, 833, 441, 833, 200, 10, 14, -12, 0},
						{3, 0, 276, 860, 276, 860, 200, 10, 12, -6, 0},
						{3, 1, 48, 1193, 48, 1193, 200, 10, 14, -12, 0},
						{4, 0, 114, 170, 114, 170, 10, 200, 13, -9, 0},
						{5, 0, 723, 95, 723, 95, 10, 200, 14, -13, 0},
						{4, 0, 693, 284, 693, 284, 10, 200, 13, -9, 0},
						{4, 0, 657, 425, 657, 425, 10, 200, 13, -9, 0},
						{4, 0, 160, 368, 189, 368, 10, 200, 13, -9, 0},
						{5, 0, 45, 887, 45, 887, 10, 200, 14, -13, 0},
						{4, 0, 693, 875, 693, 875, 10, 200, 13, -9, 0},
						{6, 0, 630, 332, 630, 332, 90, 130, 11, 5, 0},
						{6, 0, 108, 467, 108, 467, 90, 130, 11, 5, 0},
						{6, 0, 585, 683, 585, 683, 40, 150, 11, 5, 0},
						{6, 0, 168, 836, 168, 836, 150, 60, 11, 5, 0},
						{6, 0, 618, 956, 618, 956, 100, 150, 11, 5, 0},
						{7, 0, 680, 1124, 50, 50, 100, 100, 13, -15, 0},
					};
					break;
				}
				if (data == 1) {
					scenery = new int[][]{
						{ 5, 582, 454 },
						{ 5, 522, 674 },
						{ 5, 226, 986 },
						{ 6, 362, 68 },
						{ 6, 196, 414 },
						{ 0, 226, 68 },
						{ 0, 228, 378 },
						{ 0, 606, 426 },
						{ 0, 450, 678 },
						{ 0, 706, 678 },
						{ 0, 834, 678 },
						{ 0, 228, 702 },
						{ 0, 576, 998 },
						{ 0, 836, 998 },
						{ 1, 230, 218 },
						{ 1, 730, 426 },
						{ 1, 578, 678 },
						{ 2, 820, 164 },
						{ 2, 854, 426 },
						{ 2, 706, 998 },
						{ 3, 252, 910 },
						{ 4, 572, 138 },
						{ 7, 190, 338 },
						{ 7, 790, 248 },
						{ 7, 578, 418 },
						{ 7, 318, 514 },
						{ 7, 0, 690 },
						{ 7, 810, 800 },
						{ 7, 400, 826 },
						{ 7, 194, 846 },
						{ 7, 692, 1118 },
						{ 8, 336, 852 },
						{ 8, 272, 890 },
						{ 9, 234, 846 },
					};
					enemyData = new int[][]{
						{1, 2, 18, 42, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 18, 968, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 550, 20, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 550, 884, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 398, 940, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 160, 160, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 168, 556, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 160, 946, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 512, 180, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 358, 166, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 936, 300, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 352, 498, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 372, 680, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 194, 734, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 224, 1020, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 540, 1016, 0, 0, 0, 0, 0, 0, 0},
						{3, 0, 514, 44, 514, 44, 200, 10, 12, -6, 0},
						{3, 1, 654, 340, 654, 340, 200, 10, 14, -12, 0},
						{3, 0, 588, 596, 588, 596, 200, 10, 12, -6, 0},
						{3, 1, 516, 860, 516, 860, 200, 10, 14, -12, 0},
						{3, 0, 684, 922, 684, 922, 200, 10, 12, -6, 0},
						{3, 1, 162, 1134, 162, 1134, 200, 10, 14, -12, 0},
						{3, 1, 570, 1176, 570, 1176, 200, 10, 14, -12, 0},
						{4, 0, 70, 142, 70, 142, 10, 200, 13, -9, 0},
						{5, 0, 416, 136, 416, 136, 10, 200, 14, -13, 0},
						{4, 0, 500, 264, 500, 264, 10, 200, 13, -9, 0},
						{5, 0, 138, 342, 138, 342, 10, 200, 14, -13, 0},
						{4, 0, 76, 618, 76, 618, 10, 200, 13, -9, 0},
						{5, 0, 134, 840, 134, 840, 10, 200, 14, -13, 0},
						{5, 0, 458, 900, 458, 854, 10, 150, 14, -13, 0},
						{6, 0, 60, 360, 60, 360, 100, 150, 11, 5, 0},
						{6, 0, 384, 352, 384, 352, 100, 100, 11, 5, 0},
						{6, 0, 60, 760, 60, 760, 100, 200, 11, 5, 0},
						{6, 0, 200, 1120, 200, 1120, 200, 100, 11, 5, 0},
						{6, 0, 425, 850, 425, 850, 120, 100, 11, 5, 0},
						{7, 0, 812, 1200, 50, 50, 100, 100, 13, -15, 0},
					};
					break;
				}
				if (data == 2) {
					scenery = new int[][]{{5, 200, 126},{5,194,700},{5,348,1000}
					,
					{6, 914, 192},{6, 36, 392},{6, 744, 406},{6, 922, 648}
					,
					{0, 232, 132},{0, 364, 132},{0, 70, 388},{0, 370, 646},{0, 768, 646}
					,
					{1, 764, 132},{1, 334, 388},{1, 604, 388},{1, 238, 646},{1, 504, 646},
					{1, 636, 646},{1, 66, 968},{1, 772, 968}
					,
					{2, 496, 132},{2, 630, 132},{2, 200, 388},{2, 470, 388},{2, 218, 968}
					,{2, 582, 968}
					,{7, 0, 142},{7, 532, 254},{7, 886, 254},{7, 368, 764},
					{7, 360, 954},{7, 42, 1078}
					,
					};
					enemyData = new int[][]{
						{1, 2, 734, 266, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 6, 585, 0, 0, 0, 0, 0, 0, 0},
						{1, 2, 38, 842, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 160, 142, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 868, 22, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 864, 838, 0, 0, 0, 0, 0, 0, 0},
						{1, 3, 514, 966, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 0, 64, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 24, 468, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 198, 640, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 904, 736, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 8, 774, 0, 0, 0, 0, 0, 0, 0},
						{2, 8, 916, 1066, 0, 0, 0, 0, 0, 0, 0},
						{2, 7, 358, 1058, 0, 0, 0, 0, 0, 0, 0},
						{3, 0, 226, 48, 226, 48, 120, 10, 12, -6, 0},
						{3, 1, 600, 56, 600, 56, 200, 10, 14, -12, 0},
						{3, 0, 120, 316, 120, 316, 120, 10, 12, -6, 0},
						{3, 1, 206, 828, 206, 828, 200, 10, 14, -12, 0},
						{3, 0, 628, 812, 628, 812, 200, 10, 12, -6, 0},
						{3, 1, 586, 1152, 586, 1152, 200, 10, 14, -12, 0},
						{3, 1, 68, 1164, 68, 1164, 200, 10, 14, -12, 0},
						{4, 0, 136, 42, 136, 42, 10, 150, 13, -9, 0},
						{5, 0, 54, 102, 54, 102, 10, 100, 14, -13, 0},
						{4, 0, 884, 318, 884, 318, 10, 200, 13, -9, 0},
						{5, 0, 806, 360, 806, 360, 10, 200, 14, -13, 0},
						{4, 0, 72, 598, 72, 598, 10, 200, 13, -9, 0},
						{5, 0, 156, 686, 156, 686, 10, 200, 14, -13, 0},
						{5, 0, 418, 974, 418, 974, 10, 150, 14, -13, 0},
						{6, 0, 70, 80, 70, 80, 90, 100, 11, 5, 0},
						{6, 0, 775, 320, 775, 320, 90, 150, 11, 5, 0},
						{6, 0, 260, 550, 260, 550, 150, 55, 11, 5, 0},
						{6, 0, 355, 800, 355, 800, 150, 100, 11, 5, 0},
						{6, 0, 350, 1130, 350, 1130, 120, 60, 11, 5, 0},
						{7, 0, 200, 1428, 50, 50, 100, 100, 13, -15, 0},
					};
				}
				break;
			case 3: {
				// The element1 set has 8 images, so scenery indices here run 0 to 7.
				sceneryImages = new Image[8];
				for (int i = 0; i < sceneryImages.length; i++)
					sceneryImages[i] = GameCanvas.loadImage("/element/element"
							+ String.valueOf(1) + "_" + String.valueOf(i)
							+ ".png");

				scenery = new int[][]{{0,402,257},{0, 561, 257},{1, 207, 65},{1, 654, 65},{1, 327, 634},{1, 501, 634},{1, 690, 634},{1, 57, 864},{7, 342, 80},{7, 570, 80},{7, 807, 416},{7, 300, 646},{7, 669, 646},{7, 36, 873},{7, 645, 1006},{7, 318, 1153},{6, 150, 350},{6, 808, 323},{6, 450, 791},{6, 310, 1015},{6, 808, 1267},{5, 126, 302},{5, 648, 566},{5, 435, 599},{5, 828, 602},{5, 504, 862},{5, 855, 856},{5, 24, 1132},{5, 258, 1147},{5, 852, 1162},{5, 51, 1024},{5, 513, 1246},{5, 273, 1543},{5, 528, 1525},{5, 798, 1573},{5, 906, 1528},{2, 492, 20},{4, 42, 188},{4, 918, 152},{4, 867, 287},{4, 27, 683},{4, 897, 761},{4, 576, 841},{4, 501, 943},{4, 201, 1096},{4, 555, 1249},{4, 858, 1240},{4, 417, 1489},{4, 843, 1485},{3, 0, 320},{3, 69, 746},{3, 207, 1000},{3, 858, 1009},{3, 537, 1111},{3, 228, 1234},{3, 0, 1261},};
				enemyData = new int[][]{
					{1, 4, 405, 5, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 807, 53, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 144, 110, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 270, 431, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 579, 431, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 447, 680, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 162, 908, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 309, 1288, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 627, 1288, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 810, 1357, 0, 0, 0, 0, 0, 0, 0},
					{2, 7, 108, 65, 0, 0, 0, 0, 0, 0, 0},
					{2, 8, 306, 77, 0, 0, 0, 0, 0, 0, 0},
					{2, 7, 279, 653, 0, 0, 0, 0, 0, 0, 0},
					{2, 8, 804, 623, 0, 0, 0, 0, 0, 0, 0},
					{2, 7, 228, 1357, 0, 0, 0, 0, 0, 0, 0},
					{3, 0, 420, 131, 420, 131, 100, 10, 12, -6, 0},
					{3, 1, 561, 416, 561, 416, 100, 10, 14, -12, 0},
					{3, 0, 294, 446, 294, 446, 100, 10, 12, -6, 0},
					{3, 1, 483, 700, 483, 700, 100, 10, 14, -12, 0},
					{3, 0, 183, 820, 183, 820, 100, 10, 12, -6, 0},
					{3, 1, 579, 1399, 579, 1399, 100, 10, 14, -12, 0},
					{3, 1, 324, 1423, 324, 1423, 100, 10, 14, -12, 0},
					{4, 0, 276, 158, 276, 158, 10, 150, 13, -9, 0},
					{5, 0, 753, 143, 753, 143, 10, 100, 14, -13, 0},
					{4, 0, 204, 449, 204, 449, 10, 200, 13, -9, 0},
					{5, 0, 360, 692, 360, 692, 10, 200, 14, -13, 0},
					{4, 0, 756, 794, 756, 794, 10, 200, 13, -9, 0},
					{4, 0, 411, 1024, 411, 1024, 10, 200, 13, -9, 0},
					{5, 0, 696, 1039, 696, 1039, 10, 150, 14, -13, 0},
					{6, 0, 360, 130, 360, 130, 110, 50, 11, 5, 0},
					{6, 0, 530, 390, 530, 390, 120, 100, 11, 5, 0},
					{6, 0, 670, 710, 670, 710, 100, 120, 11, 5, 0},
					{6, 0, 200, 740, 200, 740, 150, 100, 11, 5, 0},
					{7, 0, 200, 1428, 50, 50, 100, 100, 13, -15, 0},
				};
				break;
			}
			case 4: {
				// Level 4 fills six slots with pictures from three different element sets.
				sceneryImages = new Image[6];
				// The order here fixes which picture each scenery index 0 to 5 below draws.
				sceneryImages[0] = GameCanvas.loadImage("/element/element2_0.png");
				sceneryImages[1] = GameCanvas.loadImage("/element/element1_4.png");
				sceneryImages[2] = GameCanvas.loadImage("/element/element1_3.png");
				sceneryImages[3] = GameCanvas.loadImage("/element/element1_5.png");
				sceneryImages[4] = GameCanvas.loadImage("/element/element0_5.png");
				sceneryImages[5] = GameCanvas.loadImage("/element/element0_6.png");

				scenery = new int[][]{{0,498,277},{0,834,428},{0,171,464},{0,291,779},{0,171,1075},{0,309,1075},{0,834,1111},{1,186,326},{1,621,803},{2,858,209},{2,876,314},{2,231,350},{2,480,410},{2,564,491},{2,444,780},{3,162,431},{3,603,431},{3,258,629},{3,579,814},{3,537,862},{3,684,865},{3,441,1090},{3,504,1483},{4,306,584},{5,825,341},{5,831,919},{5,789,1435}};
				enemyData = new int[][]{
					{1, 5, 726, 752, 0, 0, 0, 0, 0, 0, 0},
					{1, 5, 540, 1438, 0, 0, 0, 0, 0, 0, 0},
					{1, 6, 831, 928, 0, 0, 0, 0, 0, 0, 0},
					{1, 6, 450, 1060, 0, 0, 0, 0, 0, 0, 0},
					{1, 6, 834, 1255, 0, 0, 0, 0, 0, 0, 0},
					{1, 6, 357, 1447, 0, 0, 0, 0, 0, 0, 0},
					{1, 6, 804, 1447, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 798, 107, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 459, 167, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 138, 215, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 666, 530, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 264, 680, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 594, 964, 0, 0, 0, 0, 0, 0, 0},
					{1, 4, 327, 1366, 0, 0, 0, 0, 0, 0, 0},
					{2, 7, 798, 299, 0, 0, 0, 0, 0, 0, 0},
					{2, 8, 450, 566, 0, 0, 0, 0, 0, 0, 0},
					{2, 7, 171, 632, 0, 0, 0, 0, 0, 0, 0},
					{2, 8, 603, 886, 0, 0, 0, 0, 0, 0, 0},
					{2, 7, 624, 1174, 0, 0, 0, 0, 0, 0, 0},
					{2, 8, 795, 1339, 0, 0, 0, 0, 0, 0, 0},
					{2, 7, 318, 1453, 0, 0, 0, 0, 0, 0, 0},
					{3, 0, 684, 110, 684, 110, 100, 10, 12, -6, 0},
					{3, 1, 180, 221, 180, 221, 100, 10, 14, -12, 0},
					{3, 0, 420, 671, 420, 671, 100, 10, 12, -6, 0},
					{3, 1, 279, 967, 279, 967, 100, 10, 14, -12, 0},
					{3, 0, 555, 961, 555, 961, 100, 10, 12, -6, 0},
					{3, 1, 351, 1267, 351, 1267, 100, 10, 14, -12, 0},
					{3, 1, 528, 1348, 528, 1348, 100, 10, 14, -12, 0},
					{4, 0, 705, 248, 705, 248, 10, 150, 13, -9, 0},
					{5, 0, 366, 311, 366, 311, 10, 100, 14, -13, 0},
					{4, 0, 747, 446, 747, 446, 10, 200, 13, -9, 0},
					{5, 0, 204, 719, 204, 719, 10, 200, 14, -13, 0},
					{4, 0, 696, 1006, 696, 1006, 10, 200, 13, -9, 0},
					{4, 0, 735, 1105, 735, 1105, 10, 200, 13, -9, 0},
					{5, 0, 219, 1270, 219, 1270, 10, 150, 14, -13, 0},
					{6, 0, 480, 120, 450, 120, 150, 90, 11, 5, 0},
					{6, 0, 720, 620, 720, 620, 120, 80, 11, 5, 0},
					{6, 0, 360, 650, 360, 650, 150, 50, 11, 5, 0},
					{6, 0, 140, 770, 140, 770, 70, 120, 11, 5, 0},
					{6, 0, 320, 1250, 320, 1250, 200, 100, 11, 5, 0},
					{7, 0, 200, 1428, 50, 50, 100, 100, 13, -15, 0},
				};
				break;
			}
			default:
				break;
		}

		// dynamicCount follows the rows just loaded. enemies and animators are created only when
		// there is at least one row, and update checks enemies for null before stepping actors.
		dynamicCount = enemyData.length;

		// One slot per enemy plus firstEnemyIndex leading slots, each holding its own index. Level
		// 0 has 46 enemy rows, so drawOrder has 47 slots holding 0 to 46.
		drawOrder = new int[firstEnemyIndex + dynamicCount];

		// Each slot starts with its own index: slot 0 is the player, and each actor follows in row
		// order until the first sortOrder.
		for (int i = 0; i < drawOrder.length; i++)
			drawOrder[i] = i;

		if (dynamicCount != 0) {
			enemies = new Actor[dynamicCount];
			animators = new Animator[dynamicCount];
		}

		// The dodging and npc pictures are reloaded for every level. Kind-1 rows index the first
		// set and kinds 2 to 7 index the second.
		dodgingImages = new Image[7];
		for (int i = 0; i < dodgingImages.length; i++)
			dodgingImages[i] = GameCanvas.loadImage("/element/dodging"
					+ String.valueOf(i) + ".png");

		enemyImages = new Image[2];
		for (int i = 0; i < enemyImages.length; i++)
			enemyImages[i] = GameCanvas.loadImage("/npc/npc"
					+ String.valueOf(i) + ".png");

		// Any exception while building actors is caught below. That includes a row of an unknown
		// kind, which leaves its slot null so that reading its kind fails. The actors after that
		// point are then not built.
		try {
			if (dynamicCount != 0)
				for (int i = 0; i < dynamicCount; i++) {
					switch (this.enemyData[i][0]) {
						case 1:
							// Kind 1 uses the picture number directly as an index into the seven
							// dodging pictures.
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, dodgingImages[this.enemyData[i][1]]);
							break;
						case 2:
							// Kind 2 subtracts 7, so picture numbers 7 and 8 select npc0 and npc1.
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, enemyImages[this.enemyData[i][1] - 7]);
							break;
						case 3:
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, enemyImages[this.enemyData[i][1]]);
							break;
						case 4:
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, enemyImages[this.enemyData[i][1]]);
							break;
						case 5:
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, enemyImages[this.enemyData[i][1]]);
							break;
						case 6:
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, enemyImages[this.enemyData[i][1]]);
							break;
						case 7:
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, enemyImages[this.enemyData[i][1]]);
							break;
						default:
							break;
					}

					// Each animated kind loads an .ani description, creates one image per named
					// frame from /npc/, and builds an Animator. Kind 3 chooses between two
					// descriptions by the actor's attribute 0 or 1.
					if (enemies[i].kind == 3) {

						animation = new AnimData();
						if (enemies[i].attribute == 0)
							animation.load(Animator.loadData("dama.ani"));
						else if (enemies[i].attribute == 1)
							animation.load(Animator.loadData("hiphop.ani"));

						Image[] aniImages = new Image[this.animation.count];
						for (int ii = 0; ii < this.animation.count; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.names[ii]);

						// The Animator id is the enemy's slot in drawOrder, i + firstEnemyIndex;
						// enemy 0 gets id 1.
						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);
						// The animation field only holds the description while its Animator is
						// being built, and is set back to null right after.
						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 4) {
						animation = new AnimData();
						animation.load(Animator.loadData("xuesheng.ani"));

						Image[] aniImages = new Image[this.animation.count];
						for (int ii = 0; ii < this.animation.count; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.names[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);

						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 5) {
						animation = new AnimData();
						animation.load(Animator.loadData("jingcha.ani"));

						Image[] aniImages = new Image[this.animation.count];
						for (int ii = 0; ii < this.animation.count; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.names[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);

						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 6) {
						animation = new AnimData();
						animation.load(Animator.loadData("gou.ani"));

						Image[] aniImages = new Image[this.animation.count];
						for (int ii = 0; ii < this.animation.count; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.names[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);

						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 7) {

						// Each kind-7 actor opens its own archive, which is cleared and dropped
						// once its frames are created.
						aniLoader = new ResourceArchive('b', 30);

						animation = new AnimData();
						// The route and animation come from chapter and stage, not from
						// the level argument. The x and y from the type-7 enemyData row are
						// replaced by the route's first point, so in level 0 the row's 680, 1124
						// matters only if it matches.
						if (chapter == 1) {
							animation.load(aniLoader.open("dianyuan.ani"));

							if (stage == 0) {
								// Chapter 1 stage 0: the actor starts at (680, 1124), and the next
								// route row sends it to (680, 872). Every route ends with a mode-8
								// row that repeats the previous point.
								enemies[i].x = 680; enemies[i].y = 1124;
								route = new int[][] {
									{1, 680, 1124}, {2, 680, 872}, {3, 320, 872}, {1, 680, 872}, {2, 680, 368},

									{3, 376, 368}, {2, 680, 368}, {4, 128, 368}, {1, 128, 592}, {2, 128, 88},

									{2, 24, 88}, {8, 24, 88},
								};

								// The starting mode is the first route row's mode, and the x and y
								// written just above repeat that row's point.
								enemies[i].mode = route[0][0];
							}
							else if (stage == 1) {
								enemies[i].x = 692; enemies[i].y = 80;
								route = new int[][] {
									{2, 692, 80},{4, 88, 80},{3, 88, 344},{2, 520, 344},{3, 88, 344},{4, 832, 344},{2, 832, 600},{4, 88, 600},{1, 88, 920},{4, 88, 600},{3, 88, 920},{2, 856, 920},{4, 440, 920},{3, 440, 1200},{3, 920, 1200},{8, 920, 1200}
								};
								enemies[i].mode = route[0][0];
							}
							else {
								enemies[i].x = 200; enemies[i].y = 1360;
								route = new int[][] {
									{3, 200, 1360},{1, 696, 1360},{4, 696, 1008},{1, 696, 1360},{2, 696, 1008},{1, 160, 1008},{3, 160, 728},{1, 392, 728},{3, 392, 232},{1, 732, 232},{2, 732, 128},{3, 232, 128},{3, 928, 128},{8, 928, 128}
								};
								enemies[i].mode = route[0][0];
							}
						}
						else if (chapter == 2) {
							animation.load(aniLoader.open("zhonghua.ani"));

							if (stage == 0) {
								enemies[i].x = 96; enemies[i].y = 156;
								route = new int[][] {
									{4, 96, 156},{3, 96, 616},{2, 888, 616},{1, 456, 616},{3, 456, 88},{2, 784, 88},{4, 448, 88},{3, 448, 368},{2, 880, 368},{4, 456, 368},{2, 456, 632},{4, 104, 624},{2, 104, 1184},{2, 24, 1184},{8, 24, 1184}
								};
								enemies[i].mode = route[0][0];
							}
							else if (stage == 1) {
								enemies[i].x = 812; enemies[i].y = 1200;
								route = new int[][] {
									{2, 812, 1200},{1, 112, 1200},{3, 112, 632},{2, 904, 632},{1, 456, 632},{3, 456, 352},{2, 856, 352},{1, 456, 352},{3, 456, 80},{2, 856, 80},{3, 576, 80},{1, 864, 80},{1, 864, 48},{8, 864, 48}
								};
								enemies[i].mode = route[0][0];
							}
							else {
								enemies[i].x = 172; enemies[i].y = 880;
								route = new int[][] {
									{3, 172, 880},{3, 336, 880},{1, 680, 880},{4, 680, 512},{1, 680, 880},{2, 680, 352},{3, 352, 352},{2, 680, 352},{1, 120, 352},{3, 120, 80},{2, 400, 80},{3, 120, 80},{3, 928, 80},{8, 928, 80}
								};
								enemies[i].mode = route[0][0];
							}

						}
						else if (chapter == 3) {
							animation.load(aniLoader.open("nvpu.ani"));

							if (stage == 0) {
								enemies[i].x = 168; enemies[i].y = 156;
								route = new int[][] {
									{4, 168, 156},{3, 168, 248},{4, 736, 248},{2, 736, 712},{1, 376, 712},{4, 376, 248},{2, 376, 712},{4, 160, 736},{3, 160, 1016},{4, 712, 1016},{2, 712, 1352},{3, 208, 1352},{2, 688, 1352},{4, 208, 1352},{4, 208, 1584},{8, 208, 1584}
								};
								enemies[i].mode = route[0][0];
							}
							else if (stage == 1) {
								enemies[i].x = 124; enemies[i].y = 168;
								route = new int[][] {
									{3, 124, 168},{4, 752, 168},{2, 752, 472},{1, 296, 472},{4, 296, 184},{2, 296, 464},{4, 208, 464},{3, 208, 808},{1, 392, 808},{3, 392, 728},{4, 712, 728},{1, 712, 1096},{4, 712, 728},{2, 712, 1440},{4, 128, 1440},{4, 128, 1584},{8, 128, 1584}
								};
								enemies[i].mode = route[0][0];
							}
							else {
								enemies[i].x = 140; enemies[i].y = 624;
								route = new int[][] {
									{3, 140, 624},{2, 832, 624},{4, 96, 624},{3, 96, 920},{4, 448, 920},{2, 448, 1200},{3, 56, 1200},{1, 440, 1200},{3, 440, 888},{2, 848, 888},{4, 448, 888},{3, 448, 1192},{3, 904, 1192},{8, 904, 1192}
								};
								enemies[i].mode = route[0][0];
							}
						}
						else if (chapter == 4) {
							animation.load(aniLoader.open("lanqiunv.ani"));

							if (stage == 0) {
								enemies[i].x = 128; enemies[i].y = 976;
								route = new int[][] {
									{4, 128, 976},{3, 128, 1440},{1, 384, 1440},{3, 384, 728},{4, 720, 728},{1, 720, 1424},{2, 720, 736},{1, 208, 736},{3, 208, 152},{2, 744, 152},{2, 24, 152},{8, 24, 152}
								};
								enemies[i].mode = route[0][0];
							}
							else if (stage == 1) {
								enemies[i].x = 696; enemies[i].y = 172;
								route = new int[][] {
									{4, 696, 172},{2, 696, 368},{3, 128, 368},{4, 696, 368},{2, 696, 880},{3, 320, 880},{2, 696, 880},{4, 48, 880},{3, 48, 1232},{2, 312, 1232},{3, 56, 1232},{3, 912, 1232},{8, 912, 1232}
								};
								enemies[i].mode = route[0][0];
							}
							else {
								enemies[i].x = 168; enemies[i].y = 156;
								route = new int[][] {
									{3, 168, 156},{4, 728, 152},{2, 728, 224},{4, 384, 224},{2, 384, 720},{4, 184, 720},{3, 184, 1008},{4, 704, 1008},{2, 704, 1344},{1, 184, 1344},{3, 184, 1248},{4, 600, 1248},{2, 600, 1424},{4, 192, 1424},{4, 192, 1584},{8, 192, 1584}
								};
								enemies[i].mode = route[0][0];
							}
						}

						Image[] aniImages = new Image[this.animation.count];
						for (int ii = 0; ii < this.animation.count; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.names[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);
						// updateAnimation is called only after animators[i] has been assigned.
						enemies[i].updateAnimation();

						animation = null;
						aniLoader.clear();
						aniLoader = null;
						System.gc();
					}
				}
		} catch (Exception e) {
			// Only this fixed message is printed, and the exception itself is discarded.
			System.out.println("init case 7");
		}
	}

	private void clearMapData() {
		mapTiles = null;
		tileImages = null;
		System.gc();
	}
	
	/**
	 * Reads map_N.m, with N = mapIndex + 1, from archive c. The file holds one byte of width, one
	 * of height, then height rows of width tile bytes. Width and height are read as signed bytes,
	 * so they must not exceed 127, while tiles are masked to 0 to 255.
	 */
	private void loadMap(int mapIndex) {
		DataInputStream inputStr = null;
		try {
			mapLoader = new ResourceArchive('c', 30);
			inputStr = mapLoader.open("map_"+(mapIndex+1)+".m");
			mapWidth = inputStr.readByte();		//地圖寬度
			mapHeight = inputStr.readByte();		//地圖長度
			System.out.println("w"+mapWidth+",h"+mapHeight);
			// Indexed [row][column], the order in which drawTiles reads it.
			mapTiles = new int[mapHeight][mapWidth];
			for (int i = 0; i < mapHeight; i++) {
				for (int j = 0; j < mapWidth; j++) {
					mapTiles[i][j] = inputStr.readByte() & 0xFF;
				}
			}

			// Maps 0 to 2 share tile set 0 of 10 images, map 3 uses set 1 of 13, and map 4 uses
			// set 2 of 15. Any other index leaves tileImages as it was.
			switch (mapIndex){
			case 0:
			case 1:
			case 2:
				tileImages = new Image[10];
				for (int m = 0; m < tileImages.length; m++) {
					String one = String.valueOf(0);
					String two = String.valueOf(m);
					tileImages[m] = GameCanvas.loadImage("/map/map"+one+"_"+two+".png");
				}
				break;
			case 3:
				tileImages = new Image[13];
				for (int m = 0; m < tileImages.length; m++) {
					String one = String.valueOf(1);
					String two = String.valueOf(m);
					tileImages[m] = GameCanvas.loadImage("/map/map"+one+"_"+two+".png");
				}
				break;
			case 4:
				tileImages = new Image[15];
				for (int m = 0; m < tileImages.length; m++) {
					String one = String.valueOf(2);
					String two = String.valueOf(m);
					tileImages[m] = GameCanvas.loadImage("/map/map"+one+"_"+two+".png");
				}
				break;
			}
			mapLoader.clear();			//釋放加載文件用的存儲空間
			mapLoader = null;			//為垃圾回收棧清零
			System.gc();				//手動清空垃圾
		} catch (Exception e) {
			// On failure only this message is printed, and mapLoader is not cleared.
			System.out.println("map is wrong");
		}
	}
	
	private void clearPlayer() {
		playerData = null;
		playerImages = null;
		playerAnimator = null;
		System.gc();
		
	}
	
	/**
	 * Loads the player's frames from archive a using the names listed in its .ani file, then
	 * builds an Animator with id 100. playerArchive exists only when the canvas constructor ran.
	 */
	private void loadPlayer() {
		playerData = new AnimData();
		playerData.load(playerArchive.open("nanzhujue.ani"));
		playerImages = new Image[playerData.count];
		for (int i = 0; i < playerData.count; i++) {
			playerImages[i] = GameCanvas.loadImage("/npc/"+playerData.names[i]);
		}
		playerAnimator = new Animator(playerData, playerImages, 100);
	}
	
	private void clearDrama() {
		dramaImage = null;
		System.gc();
	}
	
	public final void loadDrama() {
		dramaImage = GameCanvas.loadImage("/game/drama.png");
	}
	
	/**
	 * Also sets the shared branchLines to null, so any later setSpeaker on branchLines needs
	 * loadScene or loadBranch to run first.
	 */
	private void clearCharacters() {
		backgroundImage = null;
		dialogueBoxes = null;
		characterImages = null;
		DialogueScripts.branchLines = null;
		System.gc();
	}
	
	/**
	 * Loads one dialogue scene's pictures and its script. The sceneIndex != 5 test runs first, so
	 * index 5, used after a lost chase, never reads past the five columns of backgroundIds and
	 * keeps the current background. A 0 entry also keeps it, as for chapter 1 scene 2.
	 */
	public final void loadScene(int chapterNumber, int sceneIndex) {
		if (sceneIndex != 5 && backgroundIds[chapterNumber - 1][sceneIndex] != 0) {
			backgroundImage = GameCanvas.loadImage("/game/Background" + backgroundIds[chapterNumber - 1][sceneIndex] + ".png");
		}
		// Two side character pictures, which drawScene anchors to the bottom-left and bottom-right
		// corners.
		characterImages = new Image[2];
		for (int i = 0; i < characterImages.length; ++i) {
			characterImages[i] = GameCanvas.loadImage("/game/mc" + i + ".png");
		}
		dialogueBoxes = new Image[2];
		for (int i = 0; i < dialogueBoxes.length; ++i) {
			dialogueBoxes[i] = GameCanvas.loadImage("/game/Dialogue" + i + ".png");
		}
		// The script loads last, and every caller then passes a branchLines entry to setSpeaker,
		// so this step must come before that.
		DialogueScripts.loadBranch(chapterNumber, sceneIndex);
	}
	
	private void clearCg() {
		cgImage = null;
		System.gc();
	}
	
	/**
	 * Chapter CG: cg1, cg3, cg5 or cg7 for chapters 1 to 4. cgFiles holds cg0, cg2, cg4 and cg6
	 * for the endings. Any other chapter leaves cgImage unchanged.
	 */
	private void loadCg() {
		switch (chapter) {
		case 1:
			cgImage = GameCanvas.loadImage("/cg/cg1.png");
			break;

		case 2:
			cgImage = GameCanvas.loadImage("/cg/cg3.png");
			break;

		case 3:
			cgImage = GameCanvas.loadImage("/cg/cg5.png");
			break;

		case 4:
			cgImage = GameCanvas.loadImage("/cg/cg7.png");
			break;
		}
	}
	
	/**
	 * Releases every resource group before a screen that starts from nothing. releaseImages and
	 * clearEndImages both null dodgingImages, because the chase and the ending picker share that
	 * field.
	 */
	private void resetAll() {
		clearCg();
		releaseImages();
		clearDrama();
		clearPlayer();
		clearMapData();
		clearCharacters();
		clearEndImages();
		clearHeadImages();
		releaseEndImages();
		releaseMenuImages();
	}
	
	private void clearEndImages() {
		choiceImages = null;
		dodgingImages = null;
		System.gc();
	}
	
	/**
	 * Four option pictures for the picker, and six number pictures stored in dodgingImages for
	 * drawNumber.
	 */
	private void loadEndImages() {
		choiceImages = new Image[4];
		for (int i = 0; i < choiceImages.length; i++) {
			choiceImages[i] = GameCanvas.loadImage("/game/end"+i+".png");
		}
		
		dodgingImages = new Image[6];
		for (int i = 0; i < dodgingImages.length; i++) {
			dodgingImages[i] = GameCanvas.loadImage("/game/num"+i+".png");
		}
	}
	
	private void clearHeadImages() {
		headImage = null;
		uiImage = null;
		System.gc();
	}
	
	/**
	 * The head picture is chosen by chapter, so it must be loaded again when the chapter changes.
	 */
	private void loadHeadImages() {
		headImage = GameCanvas.loadImage("/game/head"+chapter+".png");
		uiImage = GameCanvas.loadImage("/game/ui.png");
	}
	
	private void drawStatusBars(Graphics g) {
		g.drawImage(headImage, 0, 0, 0);
		g.setColor(0xD40B01);
		// Multiplying before dividing keeps integer precision. The bar is 53 one-pixel columns at
		// 100, e.g. suspicion 50 gives 26.
		for (int i = 0; i < 53*suspicion/100; i++) {
			g.fillRect(56+i*1, 10, 1, 8);
		}
		// uiImage is drawn after each bar, starting one pixel to its left, so it frames the bar's
		// columns.
		g.drawImage(uiImage, 55, 10, 0);
		g.setColor(0x0985F9);
		// The blue bar uses the same 53-column scale at y 25, so full sight of 100 fills columns
		// 56 to 108.
		for (int i = 0; i < 53*sight/100; i++) {
			g.fillRect(56+i*1, 25, 1, 8);
		}
		g.drawImage(uiImage, 55, 25, 0);
	}
	
	/**
	 * Ending picker: the highlighted option is drawn 15 px higher, at y 30 instead of 45, with its
	 * score 5 px below its top. A hint line at the bottom scrolls back and forth.
	 */
	private void drawChoices(Graphics g) {
		TextBox.drawText(g, "愛戀、純屬、巧合？", 120, 5, Graphics.HCENTER | Graphics.TOP, 0x2B1D03, 0xE7EFFF, 2);
		for (int i = 0; i < 4; i++) {
			if (endingChoice == i) {
				g.drawImage(choiceImages[i], 00+i*60, 30, 0);
				this.drawNumber(g, scores[i], 10+i*60, 35);
			}else {
				g.drawImage(choiceImages[i], 00+i*60, 45, 0);
				this.drawNumber(g, scores[i], 10+i*60, 50);
			}
		}

		g.setColor(255,255,255);
		g.drawString("被動的緣份很不可靠，喜歡的女生要自己挑！（左右鍵選擇，確認鍵確認）", 20-scrollOffset, 320-game.font.getHeight(), 0);
		
		// scroll the hint line back and forth
		if (scrollTurned == false) {
			// The hint scrolls between offset 0 and its width minus 200. A 500-px hint travels 300
			// px, which takes 150 paints in each direction.
			if (scrollOffset < game.font.stringWidth("被動的緣份很不可靠，喜歡的女生要自己挑！（左右鍵選擇，確認鍵確認）") -200) {
				scrollOffset+=2;
			}else {
				scrollTurned = true;
			}
		}else {
			if (scrollOffset > 0) {
				scrollOffset-=2;
			}else {
				scrollTurned = false;
			}
		}
	}
	
	/**
	 * Mode 6 version of drawScene: background, sliding box, speaker name, portrait and typed text.
	 * It has no choice menu and no side characters, and its text band is 10 px lower, at y 260.
	 */
	private void drawDialogueBox(Graphics g) {
		if (backgroundImage != null) {
			// Pictures under 300 px tall are centred at y 120, above the dialogue box, and taller
			// ones are centred on the screen.
			if (backgroundImage.getHeight()<300) {
				g.drawImage(backgroundImage, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
			}else {
				g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		// The slide waits while the opening wipe runs. Once animFrame reaches the box height it is
		// held there, and initialized enables confirm and the text.
		if (transition == false) {
			if (animFrame < dialogueBoxes[1].getHeight()) {
				animFrame += 5;
			} else {
				animFrame = dialogueBoxes[1].getHeight();
				initialized = true;
			}
		}
		if (initialized) {
			drawSpeakerName(g);
			drawPortrait(g);
		}
		
		g.drawImage(dialogueBoxes[1], 0, 320 - animFrame, 0);
		
		//字串太長就改成多行
		if (initialized) {
			g.setColor(0);
			//剪辑文本，让文字先进入黑洞，再显现
			g.setClip(0, 260, 240, 50);
			if (answer != "") {
				this.drawTypedText(g, answer, 10, 260, charsPerLine, game.font.getHeight()+3);
			}
			
			//恢复所有剪辑
			g.setClip(0, 0, 240, 320);
		}
	}
	
	/**
	 * Shows a score as two pictures. A positive value draws number picture 4 at x and picture n at
	 * x + 20, and a negative value uses picture 5 first. 0 draws picture 0 alone, 10 px to the
	 * right. Values of 4 and -4 reuse picture 3, and values outside -4 to 4 draw nothing.
	 */
	private void drawNumber(Graphics g, int num, int x, int y) {
		switch (num) {
		case 0:
			g.drawImage(dodgingImages[0], x+10, y, 0);
			break;
		case 1:
			g.drawImage(dodgingImages[4], x, y, 0);
			g.drawImage(dodgingImages[1], x+20, y, 0);
			break;
		case 2:
			g.drawImage(dodgingImages[4], x, y, 0);
			g.drawImage(dodgingImages[2], x+20, y, 0);
			break;
		case 3:
		case 4:
			g.drawImage(dodgingImages[4], x, y, 0);
			g.drawImage(dodgingImages[3], x+20, y, 0);
			break;
		case -1:
			g.drawImage(dodgingImages[5], x, y, 0);
			g.drawImage(dodgingImages[1], x+20, y, 0);
			break;
		case -2:
			g.drawImage(dodgingImages[5], x, y, 0);
			g.drawImage(dodgingImages[2], x+20, y, 0);
			break;
		case -3:
		case -4:
			g.drawImage(dodgingImages[5], x, y, 0);
			g.drawImage(dodgingImages[3], x+20, y, 0);
			break;
		}
	}
	
	private void drawCg(Graphics g) {
		if (cgImage != null) {
			g.drawImage(cgImage, 0, 0, 0);
		}
	}
	
	/**
	 * Intro screen: the full-screen picture, the title text, then the canvas's text box on top.
	 */
	private void drawDrama(Graphics g) {
		g.drawImage(dramaImage, 0, 0, 0);
		TextBox.drawText(g, "愛戀、純屬、巧合？", 120, 20, Graphics.HCENTER | Graphics.TOP, 0x2B1D03, 0xE7EFFF, 2);
		game.textBox.paint(g);
	}
	
	/**
	 * Mode 1 dialogue: background, box slide, name, portrait and typed text like drawDialogueBox,
	 * plus the choice menu and the two side characters. The main box is not drawn while a fade is
	 * pending.
	 */
	private void drawScene(Graphics g) {
		if (backgroundImage != null) {
			if (backgroundImage.getHeight()<300) {
				g.drawImage(backgroundImage, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
			}else {
				g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		if (transition == false) {
			if (animFrame < dialogueBoxes[1].getHeight()) {
				animFrame += 5;
			} else {
				animFrame = dialogueBoxes[1].getHeight();
				initialized = true;
			}
		}
		if (initialized) {
			drawSpeakerName(g);
			drawPortrait(g);
		}
		
		if (actionPending == false) {
			g.drawImage(dialogueBoxes[1], 0, 320 - animFrame, 0);
		}
		
		//字串太長就改成多行
		if (initialized) {
			g.setColor(0);
			//剪辑文本，让文字先进入黑洞，再显现
			g.setClip(0, 250, 240, 50);
			if (answer != "") {
				this.drawTypedText(g, answer, 10, 250, charsPerLine, game.font.getHeight()+3);
			}
			
			//恢复所有剪辑
			g.setClip(0, 0, 240, 320);
		}
		
		if (choosing) {
			this.paintMenu(g);
		}
		
		// The characters are drawn after the menu and text, so they cover anything in the bottom
		// corners.
		if (characterImages != null) {
			g.drawImage(characterImages[0], 0, 320 - (characterImages[0].getHeight()), 0);
			g.drawImage(characterImages[1], 240 - characterImages[1].getWidth(), 320 - characterImages[1].getHeight(), 0);
		}
		
	}
	
	/**
	 * The name box sits directly above the main box and moves with animFrame. The name is centred
	 * on x 30, 21 px above the main box's top, since 0x11 is HCENTER | TOP.
	 */
	private void drawSpeakerName(Graphics g) {
		g.setColor(0);
		if (speakerName != "") {
			g.drawImage(dialogueBoxes[0], 0, 320 - dialogueBoxes[0].getHeight() - animFrame, 0);
			g.drawString(speakerName, 30, 320 -animFrame-21, 0x11);
		}
	}
	
	/**
	 * The portrait is aligned to the top-right corner, and the face picture is placed at the
	 * speaker's offset inside it.
	 */
	private void drawPortrait(Graphics g) {
		if (portraitImage != null) {
			g.drawImage(portraitImage, 240-portraitImage.getWidth(), 0, 0);					
		}
		if (faceImage != null) {
			// The portrait offset is taken from portraitImage's width, so faceImage must only be set
			// while portraitImage is.
			g.drawImage(faceImage, 240-portraitImage.getWidth()+portraitWidth, 0+portraitHeight, 0);
		}
	}
	
	private void drawTiles(Graphics g) {
		// With the camera at (584, 952), rows 29 to 39 and columns 18 to 25 are drawn, and tile
		// (18, 29) lands at screen (-8, -24). The + 1 covers the partly visible last row and
		// column of 32-px tiles.
		for (int i = cameraY/32; i < (cameraY+320)/32+1; i++) {
			for (int j = cameraX/32; j < (cameraX+240)/32+1; j++) {
				// Tile values are 1-based into tileImages, so a tile value of 0 would index -1.
				g.drawImage(tileImages[mapTiles[i][j]-1], j*32-cameraX, i*32-cameraY, 0);
			}
		}
	}
	
	/**
	 * Draws the scenery rows in array order at their world positions minus the camera, so later
	 * rows cover earlier ones.
	 */
	private void drawScenery(Graphics g) {
		for (int i = 0; i < scenery.length; i++) {
			if (scenery[i][1]-cameraX<240+sceneryImages[scenery[i][0]].getWidth() || scenery[i][2]-cameraY<320+sceneryImages[scenery[i][0]].getHeight()) {
				g.drawImage(sceneryImages[scenery[i][0]], scenery[i][1]-cameraX, scenery[i][2]-cameraY, 0);
			}
		}
	}
	
	/**
	 * Draws in drawOrder, so later entries cover earlier ones. An actor is skipped when it is
	 * invisible, when x - cameraX is at least 240 plus its picture width, or when y - cameraY is
	 * at least 320 plus its height.
	 */
	private void drawDynamicObjects(Graphics g) {
		for (int i = 0; i < drawOrder.length; i++) {
			// Ids below firstEnemyIndex draw the player. Larger ids map to enemies[id -
			// firstEnemyIndex]; with the default 1, id 1 is enemies[0].
			if (drawOrder[i] < firstEnemyIndex) {
				this.player.draw(g);
			} else if (this.dynamicCount != 0 && enemies[drawOrder[i]-firstEnemyIndex].visible 
					&& enemies[drawOrder[i]-firstEnemyIndex].x-cameraX<240 +enemies[drawOrder[i]-firstEnemyIndex].image.getWidth() 
					&& enemies[drawOrder[i]-firstEnemyIndex].y-cameraY<320 +enemies[drawOrder[i]-firstEnemyIndex].image.getHeight()) {
				enemies[drawOrder[i]-firstEnemyIndex].paint(g);
			}
		}
	}
	
	/**
	 * Reveals text into the shared answerBuffer and draws it wrapped at lineLength characters.
	 * While typing, one character is added every third paint. A skip instead fills the rest of the
	 * current page of charsPerTwoLines characters, or all the remaining text when the first
	 * branch's two tests hold.
	 */
	private void drawTypedText(Graphics graphics, String text, int x, int y, int lineLength, int lineHeight) {
		StringBuffer typed;
		int lineCount, yOffset = 0;
		// reveal one more character every few frames
		if (answerHits < 2 && typing) {
			++answerHits;
		} else {
			answerHits = 0;
		}
		// The length test stops the reveal at the end of the text, even if answerHits keeps
		// reaching 2.
		if (answerHits == 2 && answerBuffer.length() < text.length()) {
			answerBuffer.append(text.charAt(answerPos));
			++answerPos;
			// charsPerTwoLines * typedPage is the end of the current page. Reaching it moves typedPage
			// on to the next page.
			if (answerPos == charsPerTwoLines * typedPage) {
				++typedPage;
			}
		}
		// skip ahead to the end of the current page
		if (skipToPageEnd && !typing) {
			// With charsPerTwoLines 36 and a 50-character line, a skip at 10 characters has 40
			// remaining, which is more than 36. It takes the second branch, fills up to 36, clears
			// the skip and moves typedPage to 2, and typing stays paused until the next confirm.
			if (charsPerTwoLines >= text.length() - answerPos && charsPerTwoLines * typedPage <= text.length() - lineLength) {
				for (int i = answerPos; i < text.length(); i++) {
					if (answerBuffer.length() < text.length()) {
						answerBuffer.append(text.charAt(i));
						++answerPos;
					}
					if (answerPos == text.length()) {
						skipToPageEnd = false;
					}
				}
			} else {
				for (int i = answerPos; i < charsPerTwoLines * typedPage; ++i) {
					if (answerBuffer.length() < text.length()) {
						answerBuffer.append(text.charAt(i));
						++answerPos;
					}
				}
				if (answerPos == charsPerTwoLines * typedPage) {
					skipToPageEnd = false;
					++typedPage;
				}
			}
		}
		
		// Rows are cut from a copy, so slicing never changes the shared buffer.
		typed = new StringBuffer(new String(answerBuffer));
		// Ceiling division into lines of lineLength characters. For example, 25 characters with
		// lineLength = 10 gives 3 lines.
		lineCount = typed.length() / lineLength;
		
		if (typed.length() % lineLength != 0) {
			++lineCount;
		}
		// Past two lines, everything shifts up by lineHeight per extra line. Only the newest two
		// lines then stay inside the 50-pixel clip band set by the caller.
		if (lineCount > 2) {
			yOffset = lineHeight * (lineCount - 2);
		}
		// Each row is a lineLength slice, and the last row takes whatever remains. For 25
		// characters at 10 per row with lineHeight 19, the rows sit at y - 19, y and y + 19, so
		// the first row falls above the clip.
		for (int i = 0; i < lineCount; i++) {
			if (i == lineCount - 1) {
				graphics.drawString(typed.substring(i * lineLength, typed.length()), x, y+i*lineHeight-yOffset, 0);
			} else {
				graphics.drawString(typed.substring(i * lineLength, i * lineLength + lineLength), x, y+i*lineHeight-yOffset, 0);
			}
		}
	}
	
	/**
	 * Opens the screen after a switch by shrinking one black bar per 20-px column. Bar i stays at
	 * least 20 wide until transitionStep passes i and reaches zero width at i + 10, so the columns
	 * open from left to right.
	 */
	private void drawWipe(Graphics g) {
		int wipeCount = (GameCanvas.screenWidth/20)+1;
		g.setColor(0);
		for (int i = 0; i < wipeCount; i++) {
			// Bar i is 20 - (transitionStep - i) * 2 wide. At transitionStep 5, bar 0 is 10 pixels wide and bar
			// 5 is 20.
			g.fillRect(0+i*20, 0, 20-(transitionStep-i)*2, GameCanvas.screenHeight);
		}
		// The wipe ends, and transition clears, once transitionStep reaches 20.
		if (transitionStep < 20) {
			transitionStep++;
		}else { 
			transitionStep = 20;
			transition = false;
		}
	}
	
	/**
	 * Closes the screen with black bars, then performs the queued state switch while it is fully
	 * black. Bar i ends at x = i * 16 and grows 2 px to the left per paint once fadeCounter passes
	 * i, filling its slot 8 paints later. By 23 every slot is closed, and at 24 (240/16 + 16/2 +
	 * 1) the loading text is drawn and the switch runs once.
	 */
	private void drawTransition(Graphics g, int screenWidth, int screenHeight) {
		int blockCount = screenWidth/blockSize+1;
		fadeCounter = fadeCounter + 1;
		//限制剪辑范围
		g.setClip(0, 0, screenWidth, screenHeight);
		if (fadeCounter > 0) {
			g.setColor(0,0,0);
			for (int i = 0; i < blockCount; i++) {
				g.fillRect(0+i*blockSize-(fadeCounter-i)*lineSpacing, 0,  (fadeCounter-i)*lineSpacing, screenHeight);
			}
			if (fadeCounter == 240/blockSize+blockSize/lineSpacing +1) {
				g.setColor(255,255,255);
				g.drawString("載入中...", 120, 270, Graphics.HCENTER | Graphics.TOP);
			}
			if (fadeCounter == 240/blockSize+blockSize/lineSpacing +1) {
				
				switch (nextState) {
					// State 0, from the intro: opens the dialogue at the current scene. Unlike
					// states 4, 6, 7, 9 and 11, it keeps the current lineIndex instead of zeroing
					// it.
					case 0:
						mode = 1;
						clearDrama();
						resetChoiceState();
						loadScene(chapter, scene);
						setSpeaker(DialogueScripts.branchLines[lineIndex]);
						fadeCounter = 0;
						actionPending = false;
						break;
					// State 1, at the end of a dialogue scene: scene advances, the dialogue
					// pictures and script are released, and the chase stage is built. loadMap and
					// loadLevelData get the same level index, and loadStageLayout runs last
					// because it creates the player at the new start.
					case 1:
						if (game.musicOn) game.sound.stop();
						scene++;
						clearCharacters(); //释放聊天用图片像
						resetChaseState();
						loadMap(chapterSequence[chapter - 1][stage]);
						loadLevelData(chapterSequence[chapter - 1][stage]);
						loadPlayer();
						loadHeadImages();
						loadStageLayout(chapter, stage);
						// The game loop runs the chase once mode is 2, so the stage is loaded first.
						mode = 2;
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/game.mid");
							game.sound.play(true);
						}
						break;
					// State 2: scene advances and the title card with popupText is shown. The
					// dialogue resources are released here, so the card's confirm must load the
					// scene again.
					case 2:
						scene++;
						mode = 3;
						clearCharacters(); //释放聊天用图片像
						fadeCounter = 0;
						actionPending = false;
						break;
					// State 3: the chapter CG replaces the dialogue resources.
					case 3: //剧情CG
						mode = 4;
						clearCharacters(); //释放聊天用图片像
						loadCg();
						fadeCounter = 0;
						actionPending = false;
						break;
					// State 4, from a title card: dialogue for the current scene from its first
					// line, with the box sliding in again.
					case 4:
						mode = 1;
						lineIndex = 0;
						initialized = false;
						animFrame = 0;
						resetChoiceState();
						loadScene(chapter, scene);
						setSpeaker(DialogueScripts.branchLines[lineIndex]);
						fadeCounter = 0;
						actionPending = false;
						break;
					// State 5, from a title card straight into the chase. It builds the stage like
					// state 1, but scene is not advanced and clearCharacters is not called.
					case 5:
						if (game.musicOn) game.sound.stop();
						resetChaseState();
						loadMap(chapterSequence[chapter - 1][stage]);
						loadLevelData(chapterSequence[chapter - 1][stage]);
						loadPlayer();
						loadHeadImages();
						loadStageLayout(chapter, stage);
						mode = 2;
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/game.mid");
							game.sound.play(true);
						}
						break;
					// State 6, after a won chase: stage advances, everything is released, and the
					// dialogue for the current scene opens with the dialogue tune. won is not
					// cleared here.
					case 6:
						if (game.musicOn) game.sound.stop();
						mode = 1;
						stage++;
						resetAll();
						resetChoiceState();
						lineIndex = 0;
						initialized = false;
						animFrame = 0;
						loadScene(chapter, scene);
						setSpeaker(DialogueScripts.branchLines[lineIndex]);
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/dialog.mid");
							game.sound.play(true);
						}
						break;
					// State 7, after a lost chase: the scene-5 script plays. It is replaced by a
					// single line when suspicion is below 100, which happens only when the loss
					// came from sight running out. lost stays set, so the end of this script
					// returns to the title through state 12.
					case 7:
						if (game.musicOn) game.sound.stop();
						mode = 1;
						lineIndex = 0;
						initialized = false;
						animFrame = 0;
						resetAll();
						resetChoiceState();
						// loadScene must come first here, because it loads the branch lines that
						// the low-suspicion line below replaces.
						loadScene(chapter, 5);
						if (suspicion < 100) {
							DialogueScripts.branchLines = null;
							DialogueScripts.branchLines = new String[]{"[阿凱]/face4/啊！讓她跑掉了...可惡！"};
						}
						setSpeaker(DialogueScripts.branchLines[lineIndex]);
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/dialog.mid");
							game.sound.play(true);
						}
						break;
					// State 8, quit from the menu: everything is released, the canvas is switched
					// to its state 2 through enterState, and the title tune starts.
					case 8:
						if (game.musicOn) game.sound.stop();
						resetAll();
						// Left mid-line: the static typing state must not carry into the next game.
						answerBuffer.delete(0, answerBuffer.length());
						answerPos = 0;
						answerHits = 0;
						game.state = 2;
						game.enterState();
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/title.mid");
							game.sound.play(true);
						}
						break;
					case 9:
						mode = 1;
						clearCg();
						// chapter never goes past 4, and cgCount rises by 2 up to 8.
						if (chapter < 4) {
							chapter++;
						}else {
							chapter=4;
						}
						scene=0;
						stage=0;
						if (this.cgCount < 8) {
							this.cgCount += 2;
						}
						lineIndex = 0;
						initialized = false;
						animFrame = 0;
						resetChoiceState();
						loadScene(chapter, this.scene);
						setSpeaker(DialogueScripts.branchLines[this.lineIndex]);
						fadeCounter = 0;
						actionPending = false;
						break;
					// State 10, after the last chapter's CG: progress is saved and the ending
					// picker opens with its pictures.
					case 10:
						cgCount = 8;
						// Progress is saved with cgCount 8 before the ending images load.
						game.saveData.save(true, chapter, 0, 0, cgCount);
						mode = 5;
						resetChoiceState();
						loadEndImages();
						fadeCounter = 0;
						actionPending = false;
						break;
					// State 11, from the picker: endingCgPath must already be set by the confirm,
					// and the lines come from choiceLines.
					case 11:
						mode = 6;
						clearEndImages();
						lineIndex = 0;
						initialized = false;
						animFrame = 0;
						resetChoiceState();
						loadDialogueImages();
						setSpeaker(DialogueScripts.choiceLines[lineIndex]);
						fadeCounter = 0;
						actionPending = false;
						break;
					// State 12, at the end of the ending dialogue or of a lost-chase script:
					// everything is released and the canvas returns to its state 2 with the title
					// tune.
					case 12:
						if (game.musicOn) game.sound.stop();
						resetAll();
						game.state = 2;
						game.enterState();
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/title.mid");
							game.sound.play(true);
						}
						break;
					// State 20 moves straight to the next chase stage: stages 0 to 2 within a
					// chapter, then the next chapter. After chapter 4 stage 2 it wraps to chapter
					// 1 stage 0.
					case 20:
						resetAll();
						resetChaseState();
						if (chapter < 4) {
							if (stage < 2) {
								stage++;
							}else {
								chapter++;
								stage = 0;
							}
						}
						else {
							if (stage < 2) {
								stage++;
							}else {
								chapter = 1;
								stage = 0;
							}
						}
						loadMap(chapterSequence[chapter - 1][stage]);
						loadLevelData(chapterSequence[chapter - 1][stage]);
						loadHeadImages();
						loadPlayer();
						loadStageLayout(chapter, stage);
						mode = 2;
						fadeCounter = 0;
						actionPending = false;
						break;
				}
				// Every state switch ends by starting the opening wipe, so keys stay blocked until
				// it has finished.
				this.startTransition();
			}
		}
	}

    private void releaseEndImages() {
        winImage = null;
        overImage = null;
        System.gc();
    }

    /**
     * Starts the win or lose scene depending on the current objective state.
     */
    public final void startEnding() {
        // won is tested first, so it selects the win scene even when lost is also
        // true. With neither flag set, nothing changes.
        if (won) {
            // The music stops before the result tune is loaded and played once. The banner picture
            // is loaded last, and the banner methods draw nothing until it exists.
            if (game.musicOn) {
                game.sound.stop();
            }
            if (game.musicOn) {
                game.sound.load("/win.mid");
                game.sound.play(false);
            }
            winImage = GameCanvas.loadImage("/game/win.png");
        } else if (lost) {
            if (game.musicOn) {
                game.sound.stop();
            }
            if (game.musicOn) {
                game.sound.load("/lose.mid");
                game.sound.play(false);
            }
            overImage = GameCanvas.loadImage("/game/over.png");
        }
    }

    /**
     * Slides the win picture up from the bottom. bannerY rises 5 per paint to 160, which takes 32
     * paints and centres the picture. After 31 more paints it queues state 6.
     */
    private void drawWinBanner(Graphics backBuffer) {
        if (bannerY < 160) {
            bannerY += 5;
        } else {
            bannerTicks++;
            if (bannerTicks > 30) {
                bannerTicks = 0;
                actionPending = true;
                nextState = MODE_WIN;
            }
        }
        if (winImage != null) {
            backBuffer.drawImage(winImage, 120, 320 - bannerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Same slide and timing as drawWinBanner, but it queues state 7 for the lost-chase dialogue.
     */
    private void drawLoseBanner(Graphics backBuffer) {
        if (bannerY < 160) {
            bannerY += 5;
        } else {
            bannerTicks++;
            if (bannerTicks > 30) {
                bannerTicks = 0;
                actionPending = true;
                nextState = MODE_LOSE;
            }
        }
        if (overImage != null) {
            backBuffer.drawImage(overImage, 120, 320 - bannerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Clears the dialogue choice state.
     */
    public final void resetChoiceState() {
        // Every state that opens a dialogue or the picker calls this, so the menu, its scroll and
        // the box slide start fresh.
        menuSelection = 0;
        finished = false;
        choosing = false;
        endingChoice = 0;
        scrollOffset = 0;
        scrollTurned = false;
        animFrame = 0;
    }

    /**
     * Clears the chase meters and ending flags.
     */
    private void resetChaseState() {
        // States 1, 5 and 20 call this before building each chase stage. It also closes the menu
        // and resets the result banner.
        suspicionTicks = 0;
        outOfSightTicks = 0;
        routeStep = 0;
        suspicion = 0;
        // Sight starts full at 100 and only drains while the target is out of range.
        // Suspicion starts at 0.
        sight = 100;
        won = false;
        lost = false;
        bannerY = 0;
        bannerTicks = 0;
        menuActive = false;
    }

    private void releaseMenuImages() {
        menuItemImages = null;
        System.gc();
    }

    private void loadMenuImages() {
        // Index order matters to drawMenu: 5 is the header, 0 the first entry, 1 or 4 the music
        // entry depending on musicOn, 2 and 3 the last two entries, and 6 the cursor marker. The
        // canvas's backImage is set here as well.
        menuItemImages = new Image[7];
        menuItemImages[0] = GameCanvas.loadImage("/title/menu9.png");
        menuItemImages[1] = GameCanvas.loadImage("/title/menu7.png");
        menuItemImages[2] = GameCanvas.loadImage("/title/menu1.png");
        menuItemImages[3] = GameCanvas.loadImage("/title/menu4.png");
        menuItemImages[4] = GameCanvas.loadImage("/title/menu8.png");
        menuItemImages[5] = GameCanvas.loadImage("/title/gamemenu.png");
        menuItemImages[6] = GameCanvas.loadImage("/title/title1.png");

        game.backImage = GameCanvas.loadImage("/title/back.png");
    }

    private void drawMenu(Graphics backBuffer) {
        switch (helpPage) {
            case 0:
                if (menuItemImages != null) {
                    // Entries are 40 px apart from y = 101, and menuCursor 0..3 picks the row.
                    backBuffer.drawImage(menuItemImages[5], 120, 66, Graphics.HCENTER | Graphics.TOP);
                    backBuffer.drawImage(menuItemImages[0], 120, 101, Graphics.HCENTER | Graphics.TOP);
                    if (game.musicOn) {
                        backBuffer.drawImage(menuItemImages[1], 120, 141, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        backBuffer.drawImage(menuItemImages[4], 120, 141, Graphics.HCENTER | Graphics.TOP);
                    }
                    backBuffer.drawImage(menuItemImages[2], 120, 181, Graphics.HCENTER | Graphics.TOP);
                    backBuffer.drawImage(menuItemImages[3], 120, 221, Graphics.HCENTER | Graphics.TOP);
                    // Cursor markers above and below the selected entry
                    backBuffer.drawImage(menuItemImages[6], 120, 96 + menuCursor * 40, Graphics.HCENTER | Graphics.TOP);
                    // The markers are 34 px apart and bracket the row. For menuCursor 2 they sit
                    // at y 176 and 210, around the entry drawn at 181.
                    backBuffer.drawImage(menuItemImages[6], 120, 130 + menuCursor * 40, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 1:
                if (menuItemImages != null) {
                    backBuffer.drawImage(menuItemImages[5], 120, 66, Graphics.HCENTER | Graphics.TOP);
                }
                game.paintHelp(backBuffer);
                break;
        }
    }

    private void handleMenuOverlayKey(int keyCode) {
        // Page 0 moves between and confirms the four entries. Any other helpPage pages the help
        // text, and code 7 goes back to the entries.
        switch (helpPage) {
            case 0:
                switch (keyCode) {
                    // The selection wraps, so moving up from 0 goes to 3.
                    case Canvas.KEY_NUM2:
                    case 1:
                    case Canvas.KEY_NUM4:
                    case 3:
                        if (menuCursor > 0) {
                            menuCursor--;
                        } else {
                            menuCursor = 3;
                        }
                        break;
                    case Canvas.KEY_NUM8:
                    case 2:
                    case Canvas.KEY_NUM6:
                    case 4:
                        if (menuCursor < 3) {
                            menuCursor++;
                        } else {
                            menuCursor = 0;
                        }
                        break;
                    case Canvas.KEY_NUM5:
                    case 5:
                    case 6:
                        switch (menuCursor) {
                            // Codes 5 and 6 and keypad 5 all confirm. Entry 0 closes the menu, 1
                            // toggles music, 2 opens help and 3 quits through state 8.
                            case 0:
                                menuActive = false;
                                releaseMenuImages();
                                break;
                            case 1:
                                // Turning music on restarts the tune that matches the screen: the
                                // chase tune in mode 2 and the dialogue tune in any other mode.
                                game.musicOn = !game.musicOn;
                                if (game.musicOn) {
                                    if (mode == 2) {
                                        game.sound.load("/game.mid");
                                    } else {
                                        game.sound.load("/dialog.mid");
                                    }
                                    game.sound.play(true);
                                } else {
                                    game.sound.stop();
                                }
                                break;
                            case 2:
                                // Replaces game.textBox with a new one, so the intro text box is
                                // not kept after help has been opened.
                                game.textBox = new TextBox();

                                // The help text is laid out by the new text box. One argument is
                                // 250 / (font height + 2), which gives 13 for a 16-px font.
                                game.textBox.setText("按鍵設置：\n尾行模式：\n右軟鍵：調出系統選單\n方向鍵左/數字鍵4：角色向左移動\n方向鍵右/數字鍵6：角色向右移動\n方向鍵上/數字鍵2：角色向上移動\n方向鍵下/數字鍵8：角色向下移動\n確認鍵/數位鍵5：切換角色奔跑和走路\n遊戲規則：\n玩家控制角色尾隨女孩從起始點到達結束點，並不被女孩發現則遊戲勝利。在尾行的途中會有很多路人，若角色撞到路人，則會被懲罰，會原地停留一段時間，若撞到路上的野狗，野狗會放聲大叫，此時會立刻被女孩發現，尾行立刻失敗。\n玩家在追逐女孩時要和女孩保持一定距離，若距離過遠，則會出現丟失標的提示（即藍色狀態條開始減少），若長時間沒到達和女孩的規定距離（藍色狀態條全部消耗完）則遊戲宣告失敗。但是又不能和女孩距離太近，若距離太近則會被女孩察覺到(此時紅色狀態條開始增漲)，長時間和女孩保持過近的距離（即紅色狀態條長滿）遊戲也會失敗。\n尾行成功后會和女孩對話，玩家可以選擇自己中意的對話選項回覆女孩，玩家所選擇的選項會影響到女孩的好感度，女孩的好感度的多少會決定玩家遊戲破關后所獲得的CG。\n客服資訊：\n範例工作室(SampleSoft)\n客服專線：00-0000-0000\n客服時間：AM10:00~PM:6:00(非假日)\nWEB&WAP：www.sample.example\n", game.font, 20 + 200, 10 + 240, 10, 20, (10 + 240) / (game.font.getHeight() + 2), 12, " ,.?!");

                                helpPage = 1;
                                break;
                            case 3:
                                actionPending = true;
                                nextState = 8;
                                break;
                        }
                        break;
                }
                break;
            default:
                switch (keyCode) {
                    case 7:
                        helpPage = 0;
                        break;
                    case Canvas.KEY_NUM2:
                    case 1:
                    case Canvas.KEY_NUM4:
                    case 3:
                        if (game.textBox.page > 1) {
                            game.textBox.page--;
                            game.textBox.showPage(game.textBox.page);
                        }
                        break;
                    case Canvas.KEY_NUM8:
                    case 2:
                    case Canvas.KEY_NUM6:
                    case 4:
                        if (game.textBox.page < game.textBox.pageCount) {
                            game.textBox.page++;
                            game.textBox.showPage(game.textBox.page);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Inspects every actor once against the character with an AABB test.
     */
    private void checkEnemyCollisions() {
        // Runs once per chase tick. Kinds 3 to 5 only block movement, kind 6 blocks and raises
        // suspicion once per actor, and kind 7 drives the suspicion and sight meters and the loss.
        // A blocking hit or a loss breaks out of the loop, so later actors are skipped that tick,
        // but player.update still runs at the end.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].kind == 3 || enemies[i].kind == 4 || enemies[i].kind == 5) {
                // Only the side the player last moved toward is tested. lastDirection 3 checks
                // actors to the left and sets canMoveLeft, 4 the right, 2 below and 1 above. The
                // probe box is player.size wide and speed + 8 tall, tested against the actor's
                // 32x16 box.
                if (player.lastDirection == 3) {
                    if (enemies[i].x < player.posX) {
                        if (rectsOverlap(player.posX - 8, player.posY - 8,
                                player.size, player.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            player.canMoveLeft = false;
                            break;
                        } else {
                            // A miss sets the move flag back to true, and the first hit sets it
                            // false and ends the loop. So the flag ends false exactly when some
                            // actor on that side overlaps.
                            player.canMoveLeft = true;
                        }
                    }
                } else if (player.lastDirection == 4) {
                    if (enemies[i].x > player.posX) {
                        if (rectsOverlap(player.posX - 8, player.posY - 8,
                                player.size, player.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            player.canMoveRight = false;
                            break;
                        } else {
                            player.canMoveRight = true;
                        }
                    }
                } else if (player.lastDirection == 2) {
                    if (enemies[i].y > player.posY) {
                        if (rectsOverlap(player.posX, player.posY - 8 + 8,
                                player.size, player.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            player.canMoveDown = false;
                            break;
                        } else {
                            player.canMoveDown = true;
                        }
                    }
                } else if (player.lastDirection == 1) {
                    if (enemies[i].y < player.posY) {
                        if (rectsOverlap(player.posX, player.posY - 8 - 8,
                                player.size, player.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            player.canMoveUp = false;
                            break;
                        } else {
                            player.canMoveUp = true;
                        }
                    }
                }
            } else if (enemies[i].kind == 6) {
                if (player.lastDirection == 3) {
                    if (enemies[i].x < player.posX) {
                        // Kind 6 uses larger boxes: 40x40 offset by 10 and 15 px for the left
                        // side, and 60x60 offset by 20 and 25 px for the other sides.
                        if (rectsOverlap(player.posX - 8, player.posY - 8,
                                player.size, player.speed + 8,
                                enemies[i].x - 10, enemies[i].y - 15,
                                40, 40)) {
                            player.canMoveLeft = false;
                            // busy makes the contact effect happen once per actor: mode 8 and +10
                            // suspicion on the first touch only, while later touches still block
                            // movement.
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                                suspicion += 10;
                            }
                            break;
                        } else {
                            player.canMoveLeft = true;
                        }
                    }
                } else if (player.lastDirection == 4) {
                    if (enemies[i].x > player.posX) {
                        if (rectsOverlap(player.posX - 8, player.posY - 8,
                                player.size, player.speed + 8,
                                enemies[i].x - 20, enemies[i].y - 25,
                                60, 60)) {
                            player.canMoveRight = false;
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                                suspicion += 10;
                            }
                            break;
                        } else {
                            player.canMoveRight = true;
                        }
                    }
                } else if (player.lastDirection == 2) {
                    if (enemies[i].y > player.posY) {
                        if (rectsOverlap(player.posX, player.posY - 8 + 8,
                                player.size, player.speed + 8,
                                enemies[i].x - 20, enemies[i].y - 25,
                                60, 60)) {
                            player.canMoveDown = false;
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                                suspicion += 10;
                            }
                            break;
                        } else {
                            player.canMoveDown = true;
                        }
                    }
                } else if (player.lastDirection == 1) {
                    if (enemies[i].y < player.posY) {
                        if (rectsOverlap(player.posX, player.posY - 8 - 8,
                                player.size, player.speed + 8,
                                enemies[i].x - 20, enemies[i].y - 25,
                                60, 60)) {
                            player.canMoveUp = false;
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                                suspicion += 10;
                            }
                            break;
                        } else {
                            player.canMoveUp = true;
                        }
                    }
                }
            } else if (enemies[i].kind == 7) {
                // For the chased actor, the first matching branch wins. The 40x40 contact box
                // comes first, and its suspicion of 100 triggers the ending further down.
                if (rectsOverlap(player.posX - 8, player.posY - 24,
                        player.size, player.speed + 24,
                        enemies[i].x - 8, enemies[i].y - 15,
                        40, 40)) {
                    // Touching sets suspicion straight to 100, so the loss check below fires on
                    // this same tick.
                    suspicion = 100;
                } else if (!rectsOverlap(player.posX - 8, player.posY - 48,
                        player.size, player.speed + 48,
                        enemies[i].x - 100, enemies[i].y - 120,
                        240, 240)) {
                    // Too far away: the target slips out of sight
                    outOfSightTicks++;
                    // Every 11th update out of range takes 5 sight, so full sight of 100 empties
                    // after 20 steps, which is 220 updates.
                    if (outOfSightTicks > 10) {
                        outOfSightTicks = 0;
                        sight -= 5;
                        if (suspicion > 0) {
                            suspicion--;
                        }
                    }
                } else if ((enemies[i].mode == 1) && rectsOverlap(player.posX - 8, player.posY - 16,
                        player.size, player.speed + 16,
                        enemies[i].x - 30, enemies[i].y - 100,
                        80, 150)) {
                    // This branch and the three after it add suspicion only inside the view box
                    // for the actor's mode. Mode 1's box reaches 100 px above the actor, mode 2's
                    // 80 px to its left, mode 3's 120 px to its right and mode 4's 130 px below
                    // it. Running adds 5 every 11 updates and walking 2 every 21, so the meter
                    // fills from 0 in 220 or 1050 updates.
                    if (player.fastMode) {
                        suspicionTicks++;
                        if (suspicionTicks > 10) {
                            suspicionTicks = 0;
                            suspicion += 5;
                        }
                    } else {
                        suspicionTicks++;
                        if (suspicionTicks > 20) {
                            suspicionTicks = 0;
                            suspicion += 2;
                        }
                    }
                } else if ((enemies[i].mode == 2) && rectsOverlap(player.posX - 8, player.posY - 16,
                        player.size, player.speed + 16,
                        enemies[i].x - 80, enemies[i].y - 40,
                        150, 80)) {
                    if (player.fastMode) {
                        suspicionTicks++;
                        if (suspicionTicks > 10) {
                            suspicionTicks = 0;
                            suspicion += 5;
                        }
                    } else {
                        suspicionTicks++;
                        if (suspicionTicks > 20) {
                            suspicionTicks = 0;
                            suspicion += 2;
                        }
                    }
                } else if ((enemies[i].mode == 3) && rectsOverlap(player.posX - 8, player.posY - 16,
                        player.size, player.speed + 16,
                        enemies[i].x - 30, enemies[i].y - 40,
                        150, 80)) {
                    if (player.fastMode) {
                        suspicionTicks++;
                        if (suspicionTicks > 10) {
                            suspicionTicks = 0;
                            suspicion += 5;
                        }
                    } else {
                        suspicionTicks++;
                        if (suspicionTicks > 20) {
                            suspicionTicks = 0;
                            suspicion += 2;
                        }
                    }
                } else if ((enemies[i].mode == 4) && rectsOverlap(player.posX - 8, player.posY - 16,
                        player.size, player.speed + 16,
                        enemies[i].x - 30, enemies[i].y - 20,
                        80, 150)) {
                    if (player.fastMode) {
                        suspicionTicks++;
                        if (suspicionTicks > 10) {
                            suspicionTicks = 0;
                            suspicion += 5;
                        }
                    } else {
                        suspicionTicks++;
                        if (suspicionTicks > 20) {
                            suspicionTicks = 0;
                            suspicion += 2;
                        }
                    }
                } else {
                    // At a comfortable distance, both meter timers restart. Every 11th tick,
                    // sight recovers by 1 up to 100 and, when walking, suspicion decays by 1
                    // down to 0.
                    outOfSightTicks = 0;
                    suspicionTicks = 0;

                    recoveryTicks++;
                    if (recoveryTicks > 10) {
                        recoveryTicks = 0;
                        if (sight < 100) {
                            sight++;
                        }
                        if (!player.fastMode) {
                            if (suspicion > 0) {
                                suspicion--;
                            }
                        }
                    }
                }
                // Suspicion is capped at 100 here, and the actor's mode is chosen from the last
                // direction and the relative x position.
                if (suspicion >= 100) {
                    suspicion = 100;
                    // The actor's final mode depends on lastDirection and on whether the actor is
                    // at or right of the player's x. A lastDirection outside 1 to 4 uses a strict
                    // comparison instead.
                    if (player.lastDirection == 1) {
                        enemies[i].setMode(8);
                    } else if (player.lastDirection == 2) {
                        enemies[i].setMode(5);
                    } else if (player.lastDirection == 3) {
                        if (enemies[i].x >= player.posX) {
                            enemies[i].setMode(6);
                        } else {
                            enemies[i].setMode(7);
                        }
                    } else if (player.lastDirection == 4) {
                        if (enemies[i].x >= player.posX) {
                            enemies[i].setMode(6);
                        } else {
                            enemies[i].setMode(7);
                        }
                    } else {
                        if (enemies[i].x > player.posX) {
                            enemies[i].setMode(6);
                        } else {
                            enemies[i].setMode(7);
                        }
                    }

                    // lost must be set before startEnding, which reads it. The break
                    // stops other actors changing flags after the ending starts.
                    lost = true;
                    startEnding();
                    break;
                } else if (sight <= 0) {
                    sight = 0;
                    lost = true;
                    startEnding();
                    break;
                }

            }
        }
        player.update();
    }

    /**
     * Assembles a fixed text from character codes.
     */
    private String buildText() {
        // Appends one char per array entry and returns the result. Its only caller here is the
        // console print at the end of the ending dialogue.
        int[] array = {0x54, 0x59, 0x5a, 0x4e, 0x57, 0x2e, 0x43, 0x4f, 0x4d};
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            stringBuffer.append((char) array[i]);
        }
        return stringBuffer.toString();
    }
}
