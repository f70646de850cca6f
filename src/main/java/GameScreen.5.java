import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen 
{
	public boolean enabled;
	public int subState;
	public Random random;
	public GameCanvas game;
	public PlayerSprite effect;
	public ResourceArchive aniLoader;
	public ResourceArchive dialogBox;
	public ResourceArchive mapLoader;
	public int index;
	public int cursorX;
	public int chapter;
	public int lastKey;
	
	//地图
	public int mapTiles[][];
	public int cameraX, cameraY;
	public Image cgImages[];
	public Image[] bgImages;
	public Image[] extraImages;
	public int[] counts;
	public int firstEnemyIndex = 1;
	public int chapterNo;
	public boolean initialized = false;
	public int mode;
	public int charWidth;
	public int pageLength;
	public static StringBuffer answerBuffer = new StringBuffer();
	public static int answerPos;
	public static int counter;
	public boolean flagHint;
	public boolean autoAdvance = true;
	public int blinkPhase = 1;
	public int grid[][];
	public int dynamicCount;
	public Actor[] enemies;
	public boolean actionPending;
	public int fadeCounter;
	public int nextState;
	public static int blockSize = 16, lineSpacing = 2;
	public boolean transition;
	public int barStep;
	public Image cursorImage;
	public int[][] stageMapIds;
	public int selectedIndex;
	public int[][] backgroundIds;
	public Image bgImage;
	public Image bodyImage;
	public int portraitWidth, portraitHeight;
	public String speakerName;
	public String answer;
	public int cursorFrame;
	public boolean confirmed;
	public int[] scores;
	public int combo;
	public Image headImage;
	public Image imageB;
	public Image[] choiceImages;
	public Image[] dodgingImages;
	public Image cgImage;
	public Image backgroundImage;
	public Image[] dialogueBoxes;
	public Image[] characterImages;
	public int animFrame;
	public boolean choiceMade;
	public int affection;
	public int attraction;
	public int stage;
	public Animator activeOption;
	private AnimData npcData;
	public Image[] npcImages;
	
	/**
	 * References are dropped before System.gc so the images can be collected.
	 */
	private void clearMapData() {
		mapTiles = null;
		cgImages = null;
		System.gc();
	}
	
	private void loadMap(int mapIndex) {
		DataInputStream inputStr = null;
		try {
			mapLoader = new ResourceArchive('c', 30);
			// mapIndex is 0-based while file names are 1-based, so index 0 opens map_1.m.
			inputStr = mapLoader.open("map_"+(mapIndex+1)+".m");
			// The header gives width first, then height. The grid is stored as [height][width].
			index = inputStr.readByte();		//地圖寬度
			cursorX = inputStr.readByte();		//地圖長度
			System.out.println("w"+index+",h"+cursorX);
			mapTiles = new int[cursorX][index];
			for (int i = 0; i < cursorX; i++) {
				for (int j = 0; j < index; j++) {
					// Bytes are masked to 0..255 because readByte is signed.
					mapTiles[i][j] = inputStr.readByte() & 0xFF;
				}
			}

			// Maps 0 to 2 share tile set 0 of 10 images, map 3 uses set 1 of 13, and map 4 uses
			// set 2 of 15. Any other index leaves cgImages as it was.
			switch (mapIndex){
			case 0:
			case 1:
			case 2:
				cgImages = new Image[10];
				for (int m = 0; m < cgImages.length; m++) {
					String one = String.valueOf(0);
					String two = String.valueOf(m);
					cgImages[m] = GameCanvas.loadImage("/map/map"+one+"_"+two+".png");
				}
				break;
			case 3:
				cgImages = new Image[13];
				for (int m = 0; m < cgImages.length; m++) {
					String one = String.valueOf(1);
					String two = String.valueOf(m);
					cgImages[m] = GameCanvas.loadImage("/map/map"+one+"_"+two+".png");
				}
				break;
			case 4:
				cgImages = new Image[15];
				for (int m = 0; m < cgImages.length; m++) {
					String one = String.valueOf(2);
					String two = String.valueOf(m);
					cgImages[m] = GameCanvas.loadImage("/map/map"+one+"_"+two+".png");
				}
				break;
			}
			mapLoader.clear();			//釋放加載文件用的存儲空間
			mapLoader = null;			//為垃圾回收棧清零
			System.gc();				//手動清空垃圾
		} catch (Exception e) {
			System.out.println("map is wrong");
		}
	}
	
	private void clearNpcData() {
		npcData = null;
		npcImages = null;
		activeOption = null;
		System.gc();
		
	}
	
	private void loadNpcs() {
		npcData = new AnimData();
		npcData.load(aniLoader.open("nanzhujue.ani"));
		npcImages = new Image[npcData.count];
		for (int i = 0; i < npcData.count; i++) {
			npcImages[i] = GameCanvas.loadImage("/npc/"+npcData.names[i]);
		}
		activeOption = new Animator(npcData, npcImages, 100);
	}
	
	private void clearDrama() {
		cursorImage = null;
		System.gc();
	}
	
	public final void loadDrama() {
		cursorImage = GameCanvas.loadImage("/game/drama.png");
	}
	
	/**
	 * This also drops DialogueScripts.branchLines, so it must run before loadScene reloads them.
	 */
	private void clearCharacters() {
		backgroundImage = null;
		dialogueBoxes = null;
		characterImages = null;
		DialogueScripts.branchLines = null;
		System.gc();
	}
	
	public final void loadScene(int chapterNumber, int sceneIndex) {
		// Scene 5 never loads a background, and a background id of 0 means none. chapterNumber is
		// 1-based.
		if (sceneIndex != 5 && backgroundIds[chapterNumber - 1][sceneIndex] != 0) {
			backgroundImage = GameCanvas.loadImage("/game/Background" + backgroundIds[chapterNumber - 1][sceneIndex] + ".png");
		}
		characterImages = new Image[2];
		for (int i = 0; i < characterImages.length; ++i) {
			characterImages[i] = GameCanvas.loadImage("/game/mc" + i + ".png");
		}
		dialogueBoxes = new Image[2];
		for (int i = 0; i < dialogueBoxes.length; ++i) {
			dialogueBoxes[i] = GameCanvas.loadImage("/game/Dialogue" + i + ".png");
		}
		DialogueScripts.loadBranch(chapterNumber, sceneIndex);
	}
	
	private void clearCg() {
		cgImage = null;
		System.gc();
	}
	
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
	 * Every resource group is released so the next state loads from nothing.
	 */
	private void resetAll() {
		clearCg();
		releaseImages();
		clearDrama();
		clearNpcData();
		clearMapData();
		releaseGameData();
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
		imageB = null;
		System.gc();
	}
	
	private void loadHeadImages() {
		headImage = GameCanvas.loadImage("/game/head"+chapter+".png");
		imageB = GameCanvas.loadImage("/game/ui.png");
	}
	
	private void drawStatusBars(Graphics g) {
		g.drawImage(headImage, 0, 0, 0);
		g.setColor(0xD40B01);
		// Multiplying before dividing keeps integer precision. The bar is 53 one-pixel columns at
		// 100, e.g. affection 50 gives 26.
		for (int i = 0; i < 53*affection/100; i++) {
			g.fillRect(56+i*1, 10, 1, 8);
		}
		g.drawImage(imageB, 55, 10, 0);
		g.setColor(0x0985F9);
		for (int i = 0; i < 53*attraction/100; i++) {
			g.fillRect(56+i*1, 25, 1, 8);
		}
		g.drawImage(imageB, 55, 25, 0);
	}
	
	private void drawChoices(Graphics g) {
		TextBox.drawText(g, "愛戀、純屬、巧合？", 120, 5, 17, 0x2B1D03, 0xE7EFFF, 2);
		for (int i = 0; i < 4; i++) {
			// The selected choice is drawn 15 pixels higher than the others.
			if (combo == i) {
				g.drawImage(choiceImages[i], 00+i*60, 30, 0);
				this.drawNumber(g, scores[i], 10+i*60, 35);
			}else {
				g.drawImage(choiceImages[i], 00+i*60, 45, 0);
				this.drawNumber(g, scores[i], 10+i*60, 50);
			}
		}

		g.setColor(255,255,255);
		g.drawString("被動的緣份很不可靠，喜歡的女生要自己挑！（左右鍵選擇，確認鍵確認）", 20-cursorFrame, 320-game.font.getHeight(), 0);
		
		// scroll the hint line back and forth
		if (confirmed == false) {
			if (cursorFrame < game.font.stringWidth("被動的緣份很不可靠，喜歡的女生要自己挑！（左右鍵選擇，確認鍵確認）") -200) {
				cursorFrame+=2;
			}else {
				confirmed = true;
			}
		}else {
			if (cursorFrame > 0) {
				cursorFrame-=2;
			}else {
				confirmed = false;
			}
		}
	}
	
	private void drawDialogueBox(Graphics g) {
		if (backgroundImage != null) {
			// Short backgrounds are centred at y 120, full-height ones at the 240x320 screen
			// centre.
			if (backgroundImage.getHeight()<300) {
				g.drawImage(backgroundImage, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
			}else {
				g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		// The dialogue box slides up 5 pixels per frame while no wipe is running. Name and text
		// appear only once it is fully up.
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
			drawSpeechBubble(g);
		}
		
		g.drawImage(dialogueBoxes[1], 0, 320 - animFrame, 0);
		
		//字串太長就改成多行
		if (initialized) {
			g.setColor(0);
			//剪辑文本，让文字先进入黑洞，再显现
			g.setClip(0, 260, 240, 50);
			if (answer != "") {
				this.drawTypedText(g, answer, 10, 260, charWidth, game.font.getHeight()+3);
			}
			
			//恢复所有剪辑
			g.setClip(0, 0, 240, 320);
		}
	}
	
	/**
	 * Image 4 prefixes positive values and image 5 negative ones. Magnitudes 3 and 4 share digit
	 * image 3. Values outside -4..4 draw nothing.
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
	
	private void drawDrama(Graphics g) {
		g.drawImage(cursorImage, 0, 0, 0);
		TextBox.drawText(g, "愛戀、純屬、巧合？", 120, 20, 17, 0x2B1D03, 0xE7EFFF, 2);
		game.textBox.paint(g);
	}
	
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
			drawSpeechBubble(g);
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
				this.drawTypedText(g, answer, 10, 250, charWidth, game.font.getHeight()+3);
			}
			
			//恢复所有剪辑
			g.setClip(0, 0, 240, 320);
		}
		
		if (choiceMade) {
			this.drawOptions(g);
		}
		
		if (characterImages != null) {
			g.drawImage(characterImages[0], 0, 320 - (characterImages[0].getHeight()), 0);
			g.drawImage(characterImages[1], 240 - characterImages[1].getWidth(), 320 - characterImages[1].getHeight(), 0);
		}
		
	}
	
	private void drawSpeakerName(Graphics g) {
		g.setColor(0);
		if (speakerName != "") {
			g.drawImage(dialogueBoxes[0], 0, 320 - dialogueBoxes[0].getHeight() - animFrame, 0);
			g.drawString(speakerName, 30, 320 -animFrame-21, 0x11);
		}
	}
	
	private void drawSpeechBubble(Graphics g) {
		if (bgImage != null) {
			g.drawImage(bgImage, 240-bgImage.getWidth(), 0, 0);					
		}
		if (bodyImage != null) {
			// The portrait offset is taken from bgImage's width, so bodyImage must only be set
			// while bgImage is.
			g.drawImage(bodyImage, 240-bgImage.getWidth()+portraitWidth, 0+portraitHeight, 0);
		}
	}
	
	private void drawTiles(Graphics g) {
		// Tiles are 32 pixels. Rows run from cameraY/32 through (cameraY+320)/32 inclusive. For
		// example, cameraY 40 gives rows 1 to 11. The camera must keep these bounds inside
		// mapTiles.
		for (int i = cameraY/32; i < (cameraY+320)/32+1; i++) {
			for (int j = cameraX/32; j < (cameraX+240)/32+1; j++) {
				// Tile values are 1-based into cgImages, so a tile value of 0 would index -1.
				g.drawImage(cgImages[mapTiles[i][j]-1], j*32-cameraX, i*32-cameraY, 0);
			}
		}
	}
	
	private void drawObjects(Graphics g) {
		for (int i = 0; i < grid.length; i++) {
			if (grid[i][1]-cameraX<240+bgImages[grid[i][0]].getWidth() || grid[i][2]-cameraY<320+bgImages[grid[i][0]].getHeight()) {
				g.drawImage(bgImages[grid[i][0]], grid[i][1]-cameraX, grid[i][2]-cameraY, 0);
			}
		}
	}
	
	private void drawDynamicObjects(Graphics g) {
		for (int i = 0; i < counts.length; i++) {
			// Ids below firstEnemyIndex draw the player effect. Larger ids map to enemies[id -
			// firstEnemyIndex]; with the default 1, id 1 is enemies[0].
			if (counts[i] < firstEnemyIndex) {
				this.effect.draw(g);
			} else if (this.dynamicCount != 0 && enemies[counts[i]-firstEnemyIndex].visible 
					&& enemies[counts[i]-firstEnemyIndex].x-cameraX<240 +enemies[counts[i]-firstEnemyIndex].image.getWidth() 
					&& enemies[counts[i]-firstEnemyIndex].y-cameraY<320 +enemies[counts[i]-firstEnemyIndex].image.getHeight()) {
				enemies[counts[i]-firstEnemyIndex].paint(g);
			}
		}
	}
	
	private void drawTypedText(Graphics graphics, String text, int x, int y, int v, int l) {
		StringBuffer temp;
		int lineCount, yOffset = 0;
		// reveal one more character every few frames
		if (counter < 2 && autoAdvance) {
			++counter;
		} else {
			counter = 0;
		}
		if (counter == 2 && answerBuffer.length() < text.length()) {
			answerBuffer.append(text.charAt(answerPos));
			++answerPos;
			// pageLength * blinkPhase is the end of the current page. Reaching it moves blinkPhase
			// on to the next page.
			if (answerPos == pageLength * blinkPhase) {
				++blinkPhase;
			}
		}
		// skip ahead to the end of the current page
		if (flagHint && !autoAdvance) {
			// If the remaining text fits in one page, the skip fills to the end of the text.
			// Otherwise it fills only to the end of the current page.
			if (pageLength >= text.length() - answerPos && pageLength * blinkPhase <= text.length() - v) {
				for (int i = answerPos; i < text.length(); i++) {
					if (answerBuffer.length() < text.length()) {
						answerBuffer.append(text.charAt(i));
						++answerPos;
					}
					if (answerPos == text.length()) {
						flagHint = false;
					}
				}
			} else {
				for (int i = answerPos; i < pageLength * blinkPhase; ++i) {
					if (answerBuffer.length() < text.length()) {
						answerBuffer.append(text.charAt(i));
						++answerPos;
					}
				}
				if (answerPos == pageLength * blinkPhase) {
					flagHint = false;
					++blinkPhase;
				}
			}
		}
		
		temp = new StringBuffer(new String(answerBuffer));
		// Ceiling division into lines of v characters. For example, 25 characters with v = 10
		// gives 3 lines.
		lineCount = temp.length() / v;
		
		if (temp.length() % v != 0) {
			++lineCount;
		}
		// Past two lines, everything shifts up by l per extra line. Only the newest two lines then
		// stay inside the 50-pixel clip band set by the caller.
		if (lineCount > 2) {
			yOffset = l * (lineCount - 2);
		}
		for (int i = 0; i < lineCount; i++) {
			if (i == lineCount - 1) {
				graphics.drawString(temp.substring(i * v, temp.length()), x, y+i*l-yOffset, 0);
			} else {
				graphics.drawString(temp.substring(i * v, i * v + v), x, y+i*l-yOffset, 0);
			}
		}
	}
	
	private void drawWipe(Graphics g) {
		int wipeCount = (GameCanvas.screenWidth/20)+1;
		g.setColor(0);
		for (int i = 0; i < wipeCount; i++) {
			// Bar i is 20 - (barStep - i) * 2 wide. At barStep 5, bar 0 is 10 pixels wide and bar
			// 5 is 20.
			g.fillRect(0+i*20, 0, 20-(barStep-i)*2, GameCanvas.screenHeight);
		}
		// The wipe ends, and transition clears, once barStep reaches 20.
		if (barStep < 20) {
			barStep++;
		}else { 
			barStep = 20;
			transition = false;
		}
	}
	
	private void drawTransition(Graphics g, int screenWidth, int screenHeight) {
		int blockCount = screenWidth/blockSize+1;
		fadeCounter = fadeCounter + 1;
		//限制剪辑范围
		g.setClip(0, 0, screenWidth, screenHeight);
		// fadeCounter is incremented before this test, so after a reset to 0 the bars start on the
		// very next frame. A negative start value delays them by that many frames.
		if (fadeCounter > 0) {
			g.setColor(0,0,0);
			for (int i = 0; i < blockCount; i++) {
				g.fillRect(0+i*blockSize-(fadeCounter-i)*lineSpacing, 0,  (fadeCounter-i)*lineSpacing, screenHeight);
			}
			// With the default blockSize 16 and lineSpacing 2 this frame is 15 + 8 + 1 = 24. By
			// then bar i is (24 - i) * 2 wide, at least 18, and each bar ends at i * 16, so
			// together they cover the 240-pixel width. Resources are swapped only on this one
			// fully black frame.
			if (fadeCounter == 240/blockSize+blockSize/lineSpacing +1) {
				g.setColor(255,255,255);
				g.drawString("載入中...", 120, 270, 17);
			}
			if (fadeCounter == 240/blockSize+blockSize/lineSpacing +1) {
				
				// Each case sets fadeCounter back to 0 and clears actionPending, so the same
				// target cannot fire twice.
				switch (nextState) {
					case 0:
						mode = 1;
						clearDrama();
						resetRound();
						loadScene(chapter, lastKey);
						setSpeaker(DialogueScripts.branchLines[chapterNo]);
						fadeCounter = 0;
						actionPending = false;
						break;
					case 1:
						// Music is stopped before resources are swapped and restarted with the
						// stage track afterwards.
						if (game.musicOn) game.sound.stop();
						lastKey++;
						mode = 2;
						clearCharacters(); //释放聊天用图片像
						resetGame();
						loadMap(stageMapIds[chapter - 1][selectedIndex]);
						loadLevelData(stageMapIds[chapter - 1][selectedIndex]);
						loadNpcs();
						loadHeadImages();
						loadStageLayout(chapter, selectedIndex);
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/game.mid");
							game.sound.play(true);
						}
						break;
					case 2:
						lastKey++;
						mode = 3;
						clearCharacters(); //释放聊天用图片像
						fadeCounter = 0;
						actionPending = false;
						break;
					case 3: //剧情CG
						mode = 4;
						clearCharacters(); //释放聊天用图片像
						loadCg();
						fadeCounter = 0;
						actionPending = false;
						break;
					case 4:
						mode = 1;
						chapterNo = 0;
						initialized = false;
						animFrame = 0;
						resetRound();
						loadScene(chapter, lastKey);
						setSpeaker(DialogueScripts.branchLines[chapterNo]);
						fadeCounter = 0;
						actionPending = false;
						break;
					case 5:
						if (game.musicOn) game.sound.stop();
						mode = 2;
						resetGame();
						loadMap(stageMapIds[chapter - 1][selectedIndex]);
						loadLevelData(stageMapIds[chapter - 1][selectedIndex]);
						loadNpcs();
						loadHeadImages();
						loadStageLayout(chapter, selectedIndex);
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/game.mid");
							game.sound.play(true);
						}
						break;
					case 6:
						if (game.musicOn) game.sound.stop();
						mode = 1;
						selectedIndex++;
						resetAll();
						resetRound();
						chapterNo = 0;
						initialized = false;
						animFrame = 0;
						loadScene(chapter, lastKey);
						setSpeaker(DialogueScripts.branchLines[chapterNo]);
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/dialog.mid");
							game.sound.play(true);
						}
						break;
					case 7:
						if (game.musicOn) game.sound.stop();
						mode = 1;
						chapterNo = 0;
						initialized = false;
						animFrame = 0;
						resetAll();
						resetRound();
						// loadScene must come first here, because it loads the branch lines that
						// the low-affection line below replaces.
						loadScene(chapter, 5);
						if (affection < 100) {
							DialogueScripts.branchLines = null;
							DialogueScripts.branchLines = new String[]{"[阿凱]/face4/啊！讓她跑掉了...可惡！"};
						}
						setSpeaker(DialogueScripts.branchLines[chapterNo]);
						fadeCounter = 0;
						actionPending = false;
						if (game.musicOn) {
							game.sound.load("/dialog.mid");
							game.sound.play(true);
						}
						break;
					case 8:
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
					case 9:
						mode = 1;
						clearCg();
						// chapter never goes past 4, and stage rises by 2 up to 8.
						if (chapter < 4) {
							chapter++;
						}else {
							chapter=4;
						}
						lastKey=0;
						selectedIndex=0;
						if (this.stage < 8) {
							this.stage += 2;
						}
						chapterNo = 0;
						initialized = false;
						animFrame = 0;
						resetRound();
						loadScene(chapter, this.lastKey);
						setSpeaker(DialogueScripts.branchLines[this.chapterNo]);
						fadeCounter = 0;
						actionPending = false;
						break;
					case 10:
						stage = 8;
						// Progress is saved with stage 8 before the ending images load.
						game.recordStore.saveProgress(true, chapter, 0, 0, stage);
						mode = 5;
						resetRound();
						loadEndImages();
						fadeCounter = 0;
						actionPending = false;
						break;
					case 11:
						mode = 6;
						clearEndImages();
						chapterNo = 0;
						initialized = false;
						animFrame = 0;
						resetRound();
						loadDialogueImages();
						setSpeaker(DialogueScripts.choiceLines[chapterNo]);
						fadeCounter = 0;
						actionPending = false;
						break;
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
					case 20:
						resetAll();
						resetGame();
						// Each chapter has three stages, 0 to 2. After the last stage of chapter 4
						// play wraps back to chapter 1.
						if (chapter < 4) {
							if (selectedIndex < 2) {
								selectedIndex++;
							}else {
								chapter++;
								selectedIndex = 0;
							}
						}
						else {
							if (selectedIndex < 2) {
								selectedIndex++;
							}else {
								chapter = 1;
								selectedIndex = 0;
							}
						}
						mode = 2;
						loadMap(stageMapIds[chapter - 1][selectedIndex]);
						loadLevelData(stageMapIds[chapter - 1][selectedIndex]);
						loadHeadImages();
						loadNpcs();
						loadStageLayout(chapter, selectedIndex);
						fadeCounter = 0;
						actionPending = false;
						break;
				}
				this.startTransition();
			}
		}
	}
}
