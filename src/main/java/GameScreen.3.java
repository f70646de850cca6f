import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    public boolean enabled;
    public Random random;
    public Sprite hero;
    public Sprite partner;
    public int state;
    public int currentStage;
    public Image[] bgImages;
    public Image[] dodgingImages;
    public int[] counts;
    public int[][] grid;
    public int[][] edgeGrid;
    public Image[] enemyImages;
    public Actor[] enemies;

    // 待切换状态的标记
    public boolean actionPending;
    public int nextState;

    public Animator[] animators;

    // 用于拆分对话文本的字符列表
    public Vector messages;

    // 对话图片
    public Image bgImage;
    public Image bodyImage;
    public int portraitWidth;
    public int portraitHeight;

    // 表情
    public String expression;
    public String speakerName;
    public String answer;

    // 选项累计数值
    public int[] choiceScores;

    public String[] cgImages;
    // 选中的结局CG路径
    public String cgSuffix;

    // 选项指针
    public int selectedIndex;

    public Image backgroundImage;
    public Image[] dialogueBoxes; // 对话框图
    public int[][] collisions;

    private void handleConfirmKey(int code) {
        if (code == 53 || code == 5) {
            if (currentStage < 4) {
                actionPending = true;
                nextState = 9;
            } else {
                actionPending = true;
                nextState = 10;
            }
        }
    }

    private void handleKeyInput(int code) {
        if (code == 53 || code == 5) {
            // Option i shows cgImages[2*i] when its score is at least 3, otherwise
            // cgImages[2*i+1]. So cgImages needs 8 entries and choiceScores needs 4.
            switch (selectedIndex) {
                case 0:
                    if (choiceScores[selectedIndex] >= 3) {
                        DialogueScripts.loadChoice(selectedIndex, true);
                        cgSuffix = cgImages[0];
                    } else {
                        DialogueScripts.loadChoice(selectedIndex, false);
                        cgSuffix = cgImages[1];
                    }
                    break;
                case 1:
                    if (choiceScores[selectedIndex] >= 3) {
                        DialogueScripts.loadChoice(selectedIndex, true);
                        cgSuffix = cgImages[2];
                    } else {
                        DialogueScripts.loadChoice(selectedIndex, false);
                        cgSuffix = cgImages[3];
                    }
                    break;
                case 2:
                    if (choiceScores[selectedIndex] >= 3) {
                        DialogueScripts.loadChoice(selectedIndex, true);
                        cgSuffix = cgImages[4];
                    } else {
                        DialogueScripts.loadChoice(selectedIndex, false);
                        cgSuffix = cgImages[5];
                    }
                    break;
                case 3:
                    if (choiceScores[selectedIndex] >= 3) {
                        DialogueScripts.loadChoice(selectedIndex, true);
                        cgSuffix = cgImages[6];
                    } else {
                        DialogueScripts.loadChoice(selectedIndex, false);
                        cgSuffix = cgImages[7];
                    }
                    break;
                default:
                    break;
            }
            // Runs even in the default case, so confirming always moves to state 11.
            actionPending = true;
            nextState = 11;
        } else if (code == 50 || code == 1 || code == 52 || code == 3) {
            // 50 and 52 are the character codes of '2' and '4', and 56 and 54 those of '8' and
            // '6'. The selection wraps within 0..3.
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = 3;
            }
        } else if (code == 56 || code == 2 || code == 54 || code == 4) {
            if (selectedIndex < 3) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }
        }
    }

    private void loadDialogueImages() {
        // cgSuffix is only set when a choice is confirmed, so this must run after that.
        backgroundImage = GameCanvas.loadImage(cgSuffix);
        dialogueBoxes = new Image[2];
        for (int j = 0; j < dialogueBoxes.length; j++) {
            String temp = "/game/Dialogue" + j + ".png";
            dialogueBoxes[j] = GameCanvas.loadImage(temp);
        }
    }

    private void reset() {
        // setSpeaker() only appends, so leftovers from the previous line must be cleared here.
        messages.removeAllElements();
        expression = "";
        speakerName = "";
        answer = "";
        bgImage = null;
        bodyImage = null;
        System.gc();
    }

    // 解析 "[说话人]/表情/台词" 格式的文本，并载入对应头像
    public final void setSpeaker(String line) {
        for (int i = 0; i < line.length(); i++) {
            String h = new StringBuffer().append(line.charAt(i)).toString();
            messages.addElement(h);
        }
        for (int k = 0; k < messages.size(); k++) {
            // A line not starting with "[" has no speaker: nothing is removed and the expression
            // pass then stops at once, so the whole line becomes the answer.
            if (!"[".equals((String) messages.elementAt(k)) && k == 0) {
                break;
            }
            if (!"]".equals((String) messages.elementAt(k)) && k != 0) {
                speakerName += (String) messages.elementAt(k);
            } else if ("]".equals((String) messages.elementAt(k))) {
                // Removes the bracketed name, up to and including "]", so the next pass starts at
                // the "/".
                for (int j = k; j > -1; j--) {
                    messages.removeElementAt(j);
                }
                break;
            }
        }
        for (int k = 0; k < messages.size(); k++) {
            if (!"/".equals((String) messages.elementAt(k)) && k == 0) {
                break;
            }
            if (!"/".equals((String) messages.elementAt(k)) && k != 0) {
                expression += (String) messages.elementAt(k);
            } else if ("/".equals((String) messages.elementAt(k))) {
                // The opening "/" at index 0 only starts the field. If no second "/" follows, the
                // rest of the line goes into expression and nothing is left for the answer.
                if (k != 0) {
                    for (int j = k; j > -1; j--) {
                        messages.removeElementAt(j);
                    }
                    break;
                }
            }
        }
        for (int k = 0; k < messages.size(); k++) {
            answer += (String) messages.elementAt(k);
        }
        // For a speaker not listed here, bgImage and bodyImage stay as reset() left them.
        if (speakerName.equals("阿凱")) {
            bgImage = GameCanvas.loadImage("/boy/1.png");
            // This compares references. It is true only once a character has been appended, since
            // concatenation makes a new String and reset() leaves the literal "". With no
            // expression, the portrait size keeps its previous values.
            if (expression != "") {
                bodyImage = GameCanvas.loadImage("/boy/" + expression + ".png");
                portraitWidth = 75;
                portraitHeight = 33;
            }
        } else if (speakerName.equals("樹梨")) {
            bgImage = GameCanvas.loadImage("/clerk/1.png");
            if (expression != "") {
                bodyImage = GameCanvas.loadImage("/clerk/" + expression + ".png");
                portraitWidth = 70;
                portraitHeight = 24;
            }
        } else if (speakerName.equals("梅蘭")) {
            bgImage = GameCanvas.loadImage("/qipao/1.png");
            if (expression != "") {
                bodyImage = GameCanvas.loadImage("/qipao/" + expression + ".png");
                portraitWidth = 41;
                portraitHeight = 38;
            }
        } else if (speakerName.equals("奈菜")) {
            bgImage = GameCanvas.loadImage("/amah/1.png");
            if (expression != "") {
                bodyImage = GameCanvas.loadImage("/amah/" + expression + ".png");
                portraitWidth = 29;
                portraitHeight = 34;
            }
        } else if (speakerName.equals("小愛")) {
            bgImage = GameCanvas.loadImage("/player/1.png");
            if (expression != "") {
                bodyImage = GameCanvas.loadImage("/player/" + expression + ".png");
                portraitWidth = 38;
                portraitHeight = 23;
            }
        }
    }

    /**
     * Drops the stage's references so System.gc() can reclaim them. Any use of these fields before
     * they are reloaded will fail on null.
     */
    private void releaseImages() {
        bgImages = null;
        grid = null;
        edgeGrid = null;
        counts = null;
        enemies = null;
        animators = null;
        dodgingImages = null;
        enemyImages = null;
        collisions = null;
        System.gc();
    }
}
