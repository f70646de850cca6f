import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game scene.
 */
public final class GameScreen {

    private static final int MODE_WIN = 6;
    private static final int MODE_LOSE = 7;

    public boolean enabled;
    public int cursorX;
    public Random random;
    public GameCanvas game;
    public PlayerSprite effect;
    public ResourceArchive dialogBox;
    public ResourceArchive aniLoader;
    public int lastKey;
    public int counter;
    public int tickCount;
    public int[][] stageTable;
    public Image[] cgImages;
    public boolean initialized = false;
    public int mode;
    public int charWidth;
    public int charsPerStep;
    public static StringBuffer textBuffer = new StringBuffer();
    public Actor[] enemies;
    public boolean actionPending;
    public int nextState;
    public int cursorFrame;
    public boolean confirmed;
    public int combo;
    public int animFrame;
    public boolean choiceMade;
    public boolean finished;
    public int menuSelection;
    public int affection;
    public int affectionTicks;
    public int attraction;
    public int chaseTicks;
    public int delayTicks;
    public boolean showingMenu;
    public boolean endingReached;
    public Image iconA;
    public Image iconB;
    public int bannerY;
    public int bannerTicks;
    public Image[] menuItemImages;
    public boolean menuActive;
    public int helpTimer;
    public int helpPage;
    public int helpCount;

    /**
     * The references are dropped before System.gc() so the ending images can be reclaimed.
     */
    private void releaseEndImages() {
        iconA = null;
        iconB = null;
        System.gc();
    }

    /**
     * Starts the win or lose scene depending on the current objective state.
     */
    public final void startEnding() {
        // showingMenu is tested first, so it selects the win scene even when endingReached is also
        // true. With neither flag set, nothing changes.
        if (showingMenu) {
            // Any running track is stopped before the one-shot ending track is loaded. play(false)
            // plays it once without looping.
            if (game.musicOn) {
                game.sound.stop();
            }
            if (game.musicOn) {
                game.sound.load("/win.mid");
                game.sound.play(false);
            }
            iconA = GameCanvas.loadImage("/game/win.png");
        } else if (endingReached) {
            if (game.musicOn) {
                game.sound.stop();
            }
            if (game.musicOn) {
                game.sound.load("/lose.mid");
                game.sound.play(false);
            }
            iconB = GameCanvas.loadImage("/game/over.png");
        }
    }

    private void drawWinBanner(Graphics backBuffer) {
        // The banner rises 5 px per frame until bannerY hits 160, which takes 32 frames. With y =
        // 320 - bannerY, its centre moves from 320 up to 160.
        if (bannerY < 160) {
            bannerY += 5;
        } else {
            bannerTicks++;
            // After the slide, 31 more frames pass before the state change is requested.
            // bannerTicks resets, so the request repeats every 31 frames while this keeps being
            // drawn.
            if (bannerTicks > 30) {
                bannerTicks = 0;
                actionPending = true;
                nextState = MODE_WIN;
            }
        }
        if (iconA != null) {
            backBuffer.drawImage(iconA, 120, 320 - bannerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawLoseBanner(Graphics backBuffer) {
        // This uses the same timing as the win banner, with MODE_LOSE as the requested state.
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
        if (iconB != null) {
            backBuffer.drawImage(iconB, 120, 320 - bannerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Clears the dialogue choice state.
     */
    public final void resetChoiceState() {
        menuSelection = 0;
        finished = false;
        choiceMade = false;
        combo = 0;
        cursorFrame = 0;
        confirmed = false;
        animFrame = 0;
    }

    /**
     * Clears the chase meters and ending flags.
     */
    private void resetChaseState() {
        affectionTicks = 0;
        chaseTicks = 0;
        delayTicks = 0;
        affection = 0;
        // Attraction starts full at 100 and only drains while the target is out of range.
        // Affection starts at 0.
        attraction = 100;
        showingMenu = false;
        endingReached = false;
        bannerY = 0;
        bannerTicks = 0;
        menuActive = false;
    }

    private void releaseMenuImages() {
        menuItemImages = null;
        System.gc();
    }

    private void loadMenuImages() {
        // drawMenu depends on these indexes. 5 is the header, 0, 2 and 3 are entries, 1 and 4 are
        // the music on and off entries, and 6 is the cursor marker.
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
                    // Anchor 17 is Graphics.TOP | Graphics.HCENTER. Entries are 40 px apart from y
                    // = 101, and helpTimer 0..3 picks the row.
                    backBuffer.drawImage(menuItemImages[5], 120, 66, 17);
                    backBuffer.drawImage(menuItemImages[0], 120, 101, 17);
                    if (game.musicOn) {
                        backBuffer.drawImage(menuItemImages[1], 120, 141, 17);
                    } else {
                        backBuffer.drawImage(menuItemImages[4], 120, 141, 17);
                    }
                    backBuffer.drawImage(menuItemImages[2], 120, 181, 17);
                    backBuffer.drawImage(menuItemImages[3], 120, 221, 17);
                    // Cursor markers above and below the selected entry
                    backBuffer.drawImage(menuItemImages[6], 120, 96 + helpTimer * 40, 17);
                    // For row n, the markers sit at 96 + 40n and 130 + 40n. With n = 2 that gives
                    // 176 and 210, around the entry at 181.
                    backBuffer.drawImage(menuItemImages[6], 120, 130 + helpTimer * 40, 17);
                }
                break;
            case 1:
                if (menuItemImages != null) {
                    backBuffer.drawImage(menuItemImages[5], 120, 66, 17);
                }
                game.paintDialog(backBuffer);
                break;
        }
    }

    private void handleMenuKey(int keyCode) {
        switch (helpPage) {
            case 0:
                switch (keyCode) {
                    // Codes 50, 52, 56, 54 and 53 are the MIDP digit keys 2, 4, 8, 6 and 5. The
                    // selection wraps, so moving up from 0 goes to 3.
                    case 50:
                    case 1:
                    case 52:
                    case 3:
                        if (helpTimer > 0) {
                            helpTimer--;
                        } else {
                            helpTimer = 3;
                        }
                        break;
                    case 56:
                    case 2:
                    case 54:
                    case 4:
                        // Moving down from 3 wraps the selection back to 0.
                        if (helpTimer < 3) {
                            helpTimer++;
                        } else {
                            helpTimer = 0;
                        }
                        break;
                    case 53:
                    case 5:
                    case 6:
                        switch (helpTimer) {
                            case 0:
                                // Leaving the menu also frees its images, so loadMenuImages must
                                // run again before it is shown.
                                menuActive = false;
                                releaseMenuImages();
                                break;
                            case 1:
                                game.musicOn = !game.musicOn;
                                // The toggle takes effect at once. Turning music on restarts a
                                // looping track that matches mode, and turning it off stops
                                // playback.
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
                                // The text box is rebuilt each time help is opened. Setting
                                // helpPage to 1 switches both drawing and key handling to the help
                                // page.
                                game.textBox = new TextBox();

                                // The box is 220 x 250, and the line count is 250 / (font height +
                                // 2). With a 14 px font that gives 250 / 16 = 15 lines.
                                game.textBox.setup("按鍵設置：\n尾行模式：\n右軟鍵：調出系統選單\n方向鍵左/數字鍵4：角色向左移動\n方向鍵右/數字鍵6：角色向右移動\n方向鍵上/數字鍵2：角色向上移動\n方向鍵下/數字鍵8：角色向下移動\n確認鍵/數位鍵5：切換角色奔跑和走路\n遊戲規則：\n玩家控制角色尾隨女孩從起始點到達結束點，並不被女孩發現則遊戲勝利。在尾行的途中會有很多路人，若角色撞到路人，則會被懲罰，會原地停留一段時間，若撞到路上的野狗，野狗會放聲大叫，此時會立刻被女孩發現，尾行立刻失敗。\n玩家在追逐女孩時要和女孩保持一定距離，若距離過遠，則會出現丟失標的提示（即藍色狀態條開始減少），若長時間沒到達和女孩的規定距離（藍色狀態條全部消耗完）則遊戲宣告失敗。但是又不能和女孩距離太近，若距離太近則會被女孩察覺到(此時紅色狀態條開始增漲)，長時間和女孩保持過近的距離（即紅色狀態條長滿）遊戲也會失敗。\n尾行成功后會和女孩對話，玩家可以選擇自己中意的對話選項回覆女孩，玩家所選擇的選項會影響到女孩的好感度，女孩的好感度的多少會決定玩家遊戲破關后所獲得的CG。\n客服資訊：\n範例工作室(SampleSoft)\n客服專線：00-0000-0000\n客服時間：AM10:00~PM:6:00(非假日)\nWEB&WAP：www.sample.example\n", game.font, 20 + 200, 10 + 240, 10, 20, (10 + 240) / (game.font.getHeight() + 2), 12, " ,.?!");

                                helpPage = 1;
                                break;
                            case 3:
                                actionPending = true;
                                // Like the ending banners, this only requests the change.
                                // nextState 8 is acted on wherever actionPending is read.
                                nextState = 8;
                                break;
                        }
                        break;
                }
                break;
            default:
                switch (keyCode) {
                    // Key 7 returns from help to the menu without touching the text box.
                    case 7:
                        helpPage = 0;
                        break;
                    case 50:
                    case 1:
                    case 52:
                    case 3:
                        // Pages are numbered 1..pageCount. Both directions stop at the ends
                        // instead of wrapping.
                        if (game.textBox.page > 1) {
                            game.textBox.page--;
                            game.textBox.showPage(game.textBox.page);
                        }
                        break;
                    case 56:
                    case 2:
                    case 54:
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
        // Only one actor can block per call. The loop breaks on the first overlap, so a later
        // actor cannot clear that direction's flag again. An actor that does not overlap
        // re-enables only the direction being moved in.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].kind == 3 || enemies[i].kind == 4 || enemies[i].kind == 5) {
                // Direction codes as this method uses them: 3 tests the left flag, 4 the right, 2
                // the down and 1 the up. Each case only looks at actors on that side of the
                // character.
                if (effect.lastDirection == 3) {
                    if (enemies[i].x < effect.posX) {
                        // Actors of kinds 3 to 5 use a fixed 32x16 box anchored at their own
                        // position. The probe box starts 8 px before the character.
                        if (rectsOverlap(effect.posX - 8, effect.posY - 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            effect.canMoveLeft = false;
                            break;
                        } else {
                            effect.canMoveLeft = true;
                        }
                    }
                } else if (effect.lastDirection == 4) {
                    if (enemies[i].x > effect.posX) {
                        if (rectsOverlap(effect.posX - 8, effect.posY - 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            effect.canMoveRight = false;
                            break;
                        } else {
                            effect.canMoveRight = true;
                        }
                    }
                } else if (effect.lastDirection == 2) {
                    if (enemies[i].y > effect.posY) {
                        if (rectsOverlap(effect.posX, effect.posY - 8 + 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            effect.canMoveDown = false;
                            break;
                        } else {
                            effect.canMoveDown = true;
                        }
                    }
                } else if (effect.lastDirection == 1) {
                    if (enemies[i].y < effect.posY) {
                        if (rectsOverlap(effect.posX, effect.posY - 8 - 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x, enemies[i].y,
                                32, 16)) {
                            effect.canMoveUp = false;
                            break;
                        } else {
                            effect.canMoveUp = true;
                        }
                    }
                }
            } else if (enemies[i].kind == 6) {
                if (effect.lastDirection == 3) {
                    if (enemies[i].x < effect.posX) {
                        if (rectsOverlap(effect.posX - 8, effect.posY - 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x - 10, enemies[i].y - 15,
                                40, 40)) {
                            effect.canMoveLeft = false;
                            // The busy flag makes the mode change and bonus happen once per actor.
                            // Further contacts still block but add nothing.
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                                affection += 10;
                            }
                            break;
                        } else {
                            effect.canMoveLeft = true;
                        }
                    }
                } else if (effect.lastDirection == 4) {
                    if (enemies[i].x > effect.posX) {
                        if (rectsOverlap(effect.posX - 8, effect.posY - 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x - 20, enemies[i].y - 25,
                                60, 60)) {
                            effect.canMoveRight = false;
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                                affection += 10;
                            }
                            break;
                        } else {
                            effect.canMoveRight = true;
                        }
                    }
                } else if (effect.lastDirection == 2) {
                    if (enemies[i].y > effect.posY) {
                        if (rectsOverlap(effect.posX, effect.posY - 8 + 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x - 20, enemies[i].y - 25,
                                60, 60)) {
                            effect.canMoveDown = false;
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                                affection += 10;
                            }
                            break;
                        } else {
                            effect.canMoveDown = true;
                        }
                    }
                } else if (effect.lastDirection == 1) {
                    if (enemies[i].y < effect.posY) {
                        if (rectsOverlap(effect.posX, effect.posY - 8 - 8,
                                effect.size, effect.speed + 8,
                                enemies[i].x - 20, enemies[i].y - 25,
                                60, 60)) {
                            effect.canMoveUp = false;
                            if (!enemies[i].busy) {
                                enemies[i].busy = true;
                                enemies[i].setMode(8);
                            }
                            break;
                        } else {
                            effect.canMoveUp = true;
                        }
                    }
                }
            } else if (enemies[i].kind == 7) {
                // For the chased actor, the first matching branch wins. The 40x40 contact box
                // comes first, and its affection of 100 triggers the ending further down.
                if (rectsOverlap(effect.posX - 8, effect.posY - 24,
                        effect.size, effect.speed + 24,
                        enemies[i].x - 8, enemies[i].y - 15,
                        40, 40)) {
                    affection = 100;
                } else if (!rectsOverlap(effect.posX - 8, effect.posY - 48,
                        effect.size, effect.speed + 48,
                        enemies[i].x - 100, enemies[i].y - 120,
                        240, 240)) {
                    // Too far away: the target slips out of sight
                    chaseTicks++;
                    if (chaseTicks > 10) {
                        chaseTicks = 0;
                        attraction -= 5;
                        if (affection > 0) {
                            affection--;
                        }
                    }
                } else if ((enemies[i].mode == 1) && rectsOverlap(effect.posX - 8, effect.posY - 16,
                        effect.size, effect.speed + 16,
                        enemies[i].x - 30, enemies[i].y - 100,
                        80, 150)) {
                    if (effect.fastMode) {
                        affectionTicks++;
                        if (affectionTicks > 10) {
                            affectionTicks = 0;
                            affection += 5;
                        }
                    } else {
                        affectionTicks++;
                        if (affectionTicks > 20) {
                            affectionTicks = 0;
                            affection += 2;
                        }
                    }
                } else if ((enemies[i].mode == 2) && rectsOverlap(effect.posX - 8, effect.posY - 16,
                        effect.size, effect.speed + 16,
                        enemies[i].x - 80, enemies[i].y - 40,
                        150, 80)) {
                    if (effect.fastMode) {
                        affectionTicks++;
                        if (affectionTicks > 10) {
                            affectionTicks = 0;
                            affection += 5;
                        }
                    } else {
                        affectionTicks++;
                        if (affectionTicks > 20) {
                            affectionTicks = 0;
                            affection += 2;
                        }
                    }
                } else if ((enemies[i].mode == 3) && rectsOverlap(effect.posX - 8, effect.posY - 16,
                        effect.size, effect.speed + 16,
                        enemies[i].x - 30, enemies[i].y - 40,
                        150, 80)) {
                    if (effect.fastMode) {
                        affectionTicks++;
                        if (affectionTicks > 10) {
                            affectionTicks = 0;
                            affection += 5;
                        }
                    } else {
                        affectionTicks++;
                        if (affectionTicks > 20) {
                            affectionTicks = 0;
                            affection += 2;
                        }
                    }
                } else if ((enemies[i].mode == 4) && rectsOverlap(effect.posX - 8, effect.posY - 16,
                        effect.size, effect.speed + 16,
                        enemies[i].x - 30, enemies[i].y - 20,
                        80, 150)) {
                    if (effect.fastMode) {
                        affectionTicks++;
                        if (affectionTicks > 20) {
                            affectionTicks = 0;
                            affection += 5;
                        }
                    } else {
                        affectionTicks++;
                        if (affectionTicks > 20) {
                            affectionTicks = 0;
                            affection += 2;
                        }
                    }
                } else {
                    // At a comfortable distance, both meter timers restart. Every 11th tick,
                    // attraction recovers by 1 up to 100 and, when walking, affection decays by 1
                    // down to 0.
                    chaseTicks = 0;
                    affectionTicks = 0;

                    helpCount++;
                    if (helpCount > 10) {
                        helpCount = 0;
                        if (attraction < 100) {
                            attraction++;
                        }
                        if (!effect.fastMode) {
                            if (affection > 0) {
                                affection--;
                            }
                        }
                    }
                }
                // Affection is capped at 100 here, and the actor's mode is chosen from the last
                // direction and the relative x position.
                if (affection >= 100) {
                    affection = 100;
                    if (effect.lastDirection == 1) {
                        enemies[i].setMode(8);
                    } else if (effect.lastDirection == 2) {
                        enemies[i].setMode(5);
                    } else if (effect.lastDirection == 3) {
                        if (enemies[i].x >= effect.posX) {
                            enemies[i].setMode(6);
                        } else {
                            enemies[i].setMode(7);
                        }
                    } else if (effect.lastDirection == 4) {
                        if (enemies[i].x >= effect.posX) {
                            enemies[i].setMode(6);
                        } else {
                            enemies[i].setMode(7);
                        }
                    } else {
                        if (enemies[i].x > effect.posX) {
                            enemies[i].setMode(6);
                        } else {
                            enemies[i].setMode(7);
                        }
                    }

                    // endingReached must be set before startEnding, which reads it. The break
                    // stops other actors changing flags after the ending starts.
                    endingReached = true;
                    startEnding();
                    break;
                } else if (attraction <= 0) {
                    attraction = 0;
                    endingReached = true;
                    startEnding();
                    break;
                }

            }
        }
        // This runs even when the loop broke early, so movement uses the flags just set.
        effect.update();
    }

    /**
     * Assembles a fixed text from character codes.
     */
    private String buildText() {
        // Each value is cast to one char in order, so the result always has 9 characters.
        int[] array = {0x54, 0x59, 0x5a, 0x4e, 0x57, 0x2e, 0x43, 0x4f, 0x4d};
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            stringBuffer.append((char) array[i]);
        }
        return stringBuffer.toString();
    }
}
