import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Gameplay screen with dialogue and branch selection.
 */
public final class GameScreen {
    public boolean active;
    public Random random;
    public ResourceArchive aniLoader;
    public ResourceArchive mapLoader;
    public int chapter;
    public int lastKey;
    /**
     * Index of the current line in DialogueScripts.branchLines; the chapter itself is held in
     * chapter.
     */
    public int chapterNo;
    /**
     * The confirm key does nothing while this is false.
     */
    public boolean hitCount = false;
    /**
     * Static, so every GameScreen shares this one buffer. Each line change empties it in place
     * rather than replacing it.
     */
    public static StringBuffer answerBuffer = new StringBuffer();
    /**
     * Static like answerBuffer. A line counts as fully shown only when this equals
     * answer.length(); only then can confirm advance or open a menu.
     */
    public static int answerPos;
    public static int answerHits;
    public boolean flagHint;
    public boolean autoAdvance = true;
    public int blinkPhase = 1;
    public boolean paused;
    public int pendingState;
    public String chapterTitle;
    /**
     * Must be non-null when confirm is pressed without an open menu, since its length is read.
     */
    public String answer;
    public int cursorFrame;
    public boolean confirmed;
    /**
     * Indexed by chapter minus one, so chapter 1 uses scores[0] and chapter 4 uses scores[3]. It
     * therefore needs at least four entries.
     */
    public int[] scores;
    public Image backgroundImage;
    public boolean choiceMade;  // choice menu is active
    /**
     * One-shot guard for the choice triggers. It is set whenever a menu opens.
     */
    public boolean finished;
    /**
     * Ranges 0 to 3 for the four menu rows. Both cursor keys wrap, so 3 goes to 0 on down and 0
     * goes to 3 on up.
     */
    public int menuSelection;
    public boolean endingReached;

    /**
     * Routes one key press. Codes 53 or 5 confirm, 50 or 1 move the menu cursor up, and 56 or 2
     * move it down; any other code is ignored. 53, 50 and 56 are the MIDP Canvas codes for keypad
     * keys 5, 2 and 8.
     */
    private void handleKey(int keyCode) {
        if (keyCode != 53 && keyCode != 5) {
            if (keyCode != 50 && keyCode != 1) {
                // move the choice cursor down, wrapping to the top
                if ((keyCode == 56 || keyCode == 2) && choiceMade) {
                    if (menuSelection < 3) {
                        menuSelection++;
                    } else {
                        menuSelection = 0;
                    }
                    // Both cursor directions reset these two fields together; keep them in step if
                    // either path changes.
                    cursorFrame = 0;
                    confirmed = false;
                }
            } else if (choiceMade) {
                // move the choice cursor up, wrapping to the bottom
                if (menuSelection > 0) {
                    menuSelection--;
                } else {
                    menuSelection = 3;
                }
                cursorFrame = 0;
                confirmed = false;
                // Up returns at once; down reaches the end of the method instead, which has the
                // same effect.
                return;
            }
        } else if (hitCount) {
            if (!choiceMade) {
                // Confirming a fully shown line is the only way to open a menu or advance.
                if (answerPos == answer.length()) {
                    // check for choice triggers
                    if (chapter == 1 && lastKey == 1 && chapterNo == 12 && !finished) {
                        choiceMade = true;
                        finished = true;
                        // Scene indices run from 0 to 12 in the same order as the triggers.
                        DialogueScripts.loadScene(0);
                        return;
                    }
                    if (chapter == 1 && lastKey == 3 && chapterNo == 21 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(1);
                        return;
                    }
                    if (chapter == 1 && lastKey == 4 && chapterNo == 15 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(2);
                        return;
                    }
                    if (chapter == 2 && lastKey == 1 && chapterNo == 8 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(3);
                        return;
                    }
                    if (chapter == 2 && lastKey == 2 && chapterNo == 14 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(4);
                        return;
                    }
                    if (chapter == 2 && lastKey == 3 && chapterNo == 24 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(5);
                        return;
                    }
                    if (chapter == 2 && lastKey == 4 && chapterNo == 18 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(6);
                        return;
                    }
                    if (chapter == 3 && lastKey == 1 && chapterNo == 7 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(7);
                        return;
                    }
                    if (chapter == 3 && lastKey == 2 && chapterNo == 25 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(8);
                        return;
                    }
                    if (chapter == 3 && lastKey == 3 && chapterNo == 13 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(9);
                        return;
                    }
                    if (chapter == 4 && lastKey == 1 && chapterNo == 11 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(10);
                        return;
                    }
                    if (chapter == 4 && lastKey == 2 && chapterNo == 18 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(11);
                        return;
                    }
                    if (chapter == 4 && lastKey == 3 && chapterNo == 13 && !finished) {
                        choiceMade = true;
                        finished = true;
                        DialogueScripts.loadScene(12);
                        return;
                    }
                    // Moves on if another line remains. With 30 lines, index 28 moves to 29, while
                    // index 29 falls through to the end-of-script handling.
                    if (chapterNo < DialogueScripts.branchLines.length - 1) {
                        chapterNo++;
                        // The same reset runs before every new line: the shared buffer is emptied,
                        // the reveal counters are zeroed, autoAdvance and blinkPhase are restored,
                        // and flagHint is cleared. advanceLine is called only after all of these.
                        answerBuffer.delete(0, answerBuffer.length());
                        answerPos = 0;
                        answerHits = 0;
                        autoAdvance = true;
                        flagHint = false;
                        blinkPhase = 1;
                        invokeChapterTitle();
                        advanceLine(DialogueScripts.branchLines[chapterNo]);
                        return;
                    }
                    // End of script: the line state is reset but no new line is loaded. A pending
                    // state is chosen next, and paused is always set together with it.
                    answerBuffer.delete(0, answerBuffer.length());
                    answerPos = 0;
                    answerHits = 0;
                    autoAdvance = true;
                    flagHint = false;
                    blinkPhase = 1;
                    invokeChapterTitle();
                    // endingReached takes precedence over the chapter table below and selects
                    // state 12.
                    if (endingReached) {
                        paused = true;
                        pendingState = 12;
                        return;
                    }
                    // Maps chapter and lastKey to the next state: 1, 2 or 3. lastKey 4 always
                    // gives state 3, and every path to state 2 sets chapterTitle first. A chapter
                    // outside 1 to 4, or a lastKey outside 0 to 4, sets neither paused nor
                    // pendingState.
                    switch (chapter) {
                        case 1:
                            switch (lastKey) {
                                case 0:
                                    paused = true;
                                    pendingState = 1;
                                    return;
                                case 1:
                                    paused = true;
                                    pendingState = 1;
                                    return;
                                case 2:
                                    chapterTitle = "\u9694\u5929\u665a\u4e0a";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 3:
                                    chapterTitle = "\u665a\u4e0a\u4e5d\u9ede";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 4:
                                    paused = true;
                                    pendingState = 3;
                                    // break followed by the outer return ends the method, just
                                    // like the return in the other cases.
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            switch (lastKey) {
                                case 0:
                                    paused = true;
                                    pendingState = 1;
                                    return;
                                case 1:
                                    chapterTitle = "\u9694\u5929\u665a\u4e0a";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 2:
                                    chapterTitle = "\u6253\u70ca\u5f8c";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 3:
                                    chapterTitle = "\u9694\u5929\u6253\u70ca\u5f8c";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 4:
                                    paused = true;
                                    pendingState = 3;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 3:
                            switch (lastKey) {
                                case 0:
                                    chapterTitle = "\u6253\u70ca\u5f8c";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 1:
                                    chapterTitle = "\u9694\u5929\u665a\u4e0a";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 2:
                                    chapterTitle = "\u6253\u70ca\u5f8c";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 3:
                                    chapterTitle = "\u9694\u5929\u665a\u4e0a";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 4:
                                    paused = true;
                                    pendingState = 3;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 4:
                            switch (lastKey) {
                                case 0:
                                    paused = true;
                                    pendingState = 1;
                                    return;
                                case 1:
                                    chapterTitle = "\u9694\u5929\u665a\u4e0a";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 2:
                                    chapterTitle = "\u9694\u5929\u665a\u4e0a";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 3:
                                    chapterTitle = "\u7df4\u7fd2\u7d50\u675f\u5f8c";
                                    paused = true;
                                    pendingState = 2;
                                    return;
                                case 4:
                                    paused = true;
                                    pendingState = 3;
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
                // press sets flagHint and stops autoAdvance, and the next press restores both.
                // answerPos is not changed here.
                if (autoAdvance) {
                    flagHint = true;
                    autoAdvance = false;
                    return;
                }
                autoAdvance = true;
                flagHint = false;
                return;
            }
            // menu confirm
            if (chapter == 1 && lastKey == 1) {
                // Inline choice: the two lines after trigger line 12 are rewritten, then play
                // moves on to line 13. The array writes must come before chapterNo++ and
                // advanceLine, because advanceLine reads the rewritten line 13.
                if (menuSelection == 0) {
                    scores[0]--;
                    // Replacement lines keep the bracketed prefix and the optional /faceN/ tag
                    // used by the line format. The second line depends only on whether the row
                    // lowered or raised the score.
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
                // choiceMade is cleared only after the new line has been started.
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Branch choice: loadBranch replaces the script with branch 6 + menuSelection, so row
            // 2 loads branch 8. Play then restarts at index 0. Rows 0 and 3 also swap in a CG
            // background; these are exactly the rows that raise the score.
            if (chapter == 1 && lastKey == 3) {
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
                // Without this reset, chapterNo would still point at trigger line 21, which is not
                // the start of the newly loaded branch.
                chapterNo = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Trigger line 15: lines 16 and 17 are rewritten, then play moves on to line 16.
            if (chapter == 1 && lastKey == 4) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Chapter 2 scores go to scores[1]. Trigger line 8: lines 9 and 10 are rewritten.
            if (chapter == 2 && lastKey == 1) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Branch choice as in chapter 1. Rows 2 and 3 raise the score and load the cg2
            // background.
            if (chapter == 2 && lastKey == 2) {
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
                chapterNo = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Trigger line 24: lines 25 and 26 are rewritten.
            if (chapter == 2 && lastKey == 3) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Trigger line 18: lines 19 and 20 are rewritten.
            if (chapter == 2 && lastKey == 4) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Chapter 3 scores go to scores[2]. Trigger line 7: lines 8 and 9 are rewritten.
            if (chapter == 3 && lastKey == 1) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Branch choice. Rows 1 and 3 raise the score and load the cg4 background.
            if (chapter == 3 && lastKey == 2) {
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
                chapterNo = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Trigger line 13: lines 14 and 15 are rewritten.
            if (chapter == 3 && lastKey == 3) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Chapter 4 scores go to scores[3]. Trigger line 11: lines 12 and 13 are rewritten.
            if (chapter == 4 && lastKey == 1) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Branch choice. Rows 0 and 2 raise the score and load the cg6 background.
            if (chapter == 4 && lastKey == 2) {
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
                chapterNo = 0;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
            // Trigger line 13: lines 14 and 15 are rewritten.
            if (chapter == 4 && lastKey == 3) {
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
                chapterNo++;
                answerBuffer.delete(0, answerBuffer.length());
                answerPos = 0;
                answerHits = 0;
                autoAdvance = true;
                flagHint = false;
                blinkPhase = 1;
                invokeChapterTitle();
                advanceLine(DialogueScripts.branchLines[chapterNo]);
                choiceMade = false;
                return;
            }
        }
    }
}
