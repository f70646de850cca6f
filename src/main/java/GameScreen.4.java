import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Holds one level's scene: static scenery in edgeGrid, NPCs and roadblocks in enemyData, and the
 * Actor and Animator objects built from them.
 */
public final class GameScreen {
	public int counter;
	public Random random;
	public ResourceArchive dialogBox;
	public ResourceArchive aniLoader;
	public int speedX;
	public int speedY;
	/**
	 * Only 1 to 4 select a type-7 animation and route set.
	 */
	public int chapter;
	public Image[] bgImages;
	public Image[] dodgingImages;
	/**
	 * Filled with 0 to length - 1 on each level load, with one slot per enemy after the
	 * firstEnemyIndex leading slots.
	 */
	public int[] counts;
	/**
	 * Offset between an enemyData row and both its counts slot and its Animator id; slot 0 comes
	 * before the first enemy.
	 */
	public int firstEnemyIndex = 1;
	/** 场景元素：{图片序号, x, y} */
	public int[][] edgeGrid;
	/** NPC 与路障：{类型, 图片序号, x, y, ...} */
	public int[][] enemyData;
	public int dynamicCount;
	/**
	 * Holds npc0 and npc1, shared by every NPC type.
	 */
	public Image[] enemyImages;
	public Actor[] enemies;
	public AnimData animation;
	public Animator[] animators;
	/**
	 * Selects one of three type-7 routes: 0, 1, or any other value for the third.
	 */
	public int selectedIndex;
	/** 类型 7 的 NPC 行走路线：{方向, x, y} */
	public int[][] collisions;

	/**
	 * Rebuilds the scenery, the enemy table and every enemy object for level data 0 to 4. Levels 0
	 * to 2 share the element0 image set, level 3 uses element1, and level 4 mixes images from all
	 * three. Other values assign no new scenery or enemy table.
	 */
	private void loadLevelData(int data) {
		// Runs before any image for the new level is loaded.
		releaseImages();

		switch (data) {
			case 0:
			case 1:
			case 2:
				// For levels 0 to 2, edgeGrid image indices must stay below 10.
				bgImages = new Image[10];
				for (int i = 0; i < bgImages.length; i++)
					bgImages[i] = GameCanvas.loadImage("/element/element"
							+ String.valueOf(0) + "_" + String.valueOf(i)
							+ ".png");
				// Levels 0 and 1 leave the switch through their own break; level 2 reaches the
				// shared break after this block.
				if (data == 0) {
					edgeGrid = new int[][]{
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
					// Every row has 11 columns. Types 1 and 2 use only type, image, x and y, and
					// the rest are zero. For types 3 to 6, columns 4 and 5 mostly repeat x and y.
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
					edgeGrid = new int[][]{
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
					edgeGrid = new int[][]{{5, 200, 126},{5,194,700},{5,348,1000}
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
				// The element1 set has 8 images, so edgeGrid indices here run 0 to 7.
				bgImages = new Image[8];
				for (int i = 0; i < bgImages.length; i++)
					bgImages[i] = GameCanvas.loadImage("/element/element"
							+ String.valueOf(1) + "_" + String.valueOf(i)
							+ ".png");

				edgeGrid = new int[][]{{0,402,257},{0, 561, 257},{1, 207, 65},{1, 654, 65},{1, 327, 634},{1, 501, 634},{1, 690, 634},{1, 57, 864},{7, 342, 80},{7, 570, 80},{7, 807, 416},{7, 300, 646},{7, 669, 646},{7, 36, 873},{7, 645, 1006},{7, 318, 1153},{6, 150, 350},{6, 808, 323},{6, 450, 791},{6, 310, 1015},{6, 808, 1267},{5, 126, 302},{5, 648, 566},{5, 435, 599},{5, 828, 602},{5, 504, 862},{5, 855, 856},{5, 24, 1132},{5, 258, 1147},{5, 852, 1162},{5, 51, 1024},{5, 513, 1246},{5, 273, 1543},{5, 528, 1525},{5, 798, 1573},{5, 906, 1528},{2, 492, 20},{4, 42, 188},{4, 918, 152},{4, 867, 287},{4, 27, 683},{4, 897, 761},{4, 576, 841},{4, 501, 943},{4, 201, 1096},{4, 555, 1249},{4, 858, 1240},{4, 417, 1489},{4, 843, 1485},{3, 0, 320},{3, 69, 746},{3, 207, 1000},{3, 858, 1009},{3, 537, 1111},{3, 228, 1234},{3, 0, 1261},};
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
				bgImages = new Image[6];
				// The order here fixes which picture each edgeGrid index 0 to 5 below draws.
				bgImages[0] = GameCanvas.loadImage("/element/element2_0.png");
				bgImages[1] = GameCanvas.loadImage("/element/element1_4.png");
				bgImages[2] = GameCanvas.loadImage("/element/element1_3.png");
				bgImages[3] = GameCanvas.loadImage("/element/element1_5.png");
				bgImages[4] = GameCanvas.loadImage("/element/element0_5.png");
				bgImages[5] = GameCanvas.loadImage("/element/element0_6.png");

				edgeGrid = new int[][]{{0,498,277},{0,834,428},{0,171,464},{0,291,779},{0,171,1075},{0,309,1075},{0,834,1111},{1,186,326},{1,621,803},{2,858,209},{2,876,314},{2,231,350},{2,480,410},{2,564,491},{2,444,780},{3,162,431},{3,603,431},{3,258,629},{3,579,814},{3,537,862},{3,684,865},{3,441,1090},{3,504,1483},{4,306,584},{5,825,341},{5,831,919},{5,789,1435}};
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

		// Every enemy array built below is sized from this count.
		dynamicCount = enemyData.length;

		// One slot per enemy plus firstEnemyIndex leading slots, each holding its own index. Level
		// 0 has 46 enemy rows, so counts has 47 slots holding 0 to 46.
		counts = new int[firstEnemyIndex + dynamicCount];

		for (int i = 0; i < counts.length; i++)
			counts[i] = i;

		// With no enemy rows, enemies and animators keep their previous arrays and the loop below
		// is skipped.
		if (dynamicCount != 0) {
			enemies = new Actor[dynamicCount];
			animators = new Animator[dynamicCount];
		}

		// Type-1 rows index this array directly with column 1, so their image index must stay in 0
		// to 6.
		dodgingImages = new Image[7];
		for (int i = 0; i < dodgingImages.length; i++)
			dodgingImages[i] = GameCanvas.loadImage("/element/dodging"
					+ String.valueOf(i) + ".png");

		enemyImages = new Image[2];
		for (int i = 0; i < enemyImages.length; i++)
			enemyImages[i] = GameCanvas.loadImage("/npc/npc"
					+ String.valueOf(i) + ".png");

		// An exception anywhere in this loop ends the whole loop, not just the current enemy.
		// Causes include a missing image (Image.createImage(String) declares IOException) or a
		// type outside 1 to 7, which leaves enemies[i] null before the kind check. Later enemies
		// and animators then stay unset, and only a message is printed.
		try {
			if (dynamicCount != 0)
				for (int i = -1; ++i < dynamicCount;) {
					switch (this.enemyData[i][0]) {
						case 1:
							enemies[i] = new Actor(this, this.enemyData[i],
									true, i, dodgingImages[this.enemyData[i][1]]);
							break;
						case 2:
							// Type-2 rows use image index 7 or 8; subtracting 7 maps them onto
							// enemyImages 0 or 1.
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

					// Only kinds 3 to 7 get an Animator; animators[i] stays null for every other
					// enemy.
					if (enemies[i].kind == 3) {

						// Each animated enemy loads its own AnimData and frame images; nothing is
						// shared between enemies of the same kind.
						animation = new AnimData();
						// Only attribute 0 or 1 loads animation data here.
						if (enemies[i].attribute == 0)
							animation.load(Animator.loadData("dama.ani"));
						else if (enemies[i].attribute == 1)
							animation.load(Animator.loadData("hiphop.ani"));

						Image[] aniImages = new Image[this.animation.frameCount];
						for (int ii = 0; ii < this.animation.frameCount; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.imageNames[ii]);

						// The Animator id is the enemy's slot in counts, i + firstEnemyIndex;
						// enemy 0 gets id 1.
						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);
						// The field is cleared so this AnimData is reachable only through the
						// Animator. Garbage collection then runs before the next enemy loads more
						// images.
						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 4) {
						animation = new AnimData();
						animation.load(Animator.loadData("xuesheng.ani"));

						Image[] aniImages = new Image[this.animation.frameCount];
						for (int ii = 0; ii < this.animation.frameCount; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.imageNames[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);

						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 5) {
						animation = new AnimData();
						animation.load(Animator.loadData("jingcha.ani"));

						Image[] aniImages = new Image[this.animation.frameCount];
						for (int ii = 0; ii < this.animation.frameCount; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.imageNames[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);

						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 6) {
						animation = new AnimData();
						animation.load(Animator.loadData("gou.ani"));

						Image[] aniImages = new Image[this.animation.frameCount];
						for (int ii = 0; ii < this.animation.frameCount; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.imageNames[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);

						animation = null;
						System.gc();
					}
					else if (enemies[i].kind == 7) {

						// A fresh archive is opened for each type-7 enemy and cleared and dropped
						// at the end of this branch.
						aniLoader = new ResourceArchive('b', 30);

						animation = new AnimData();
						// The route and animation come from chapter and selectedIndex, not from
						// the level argument. The x and y from the type-7 enemyData row are
						// replaced by the route's first point, so in level 0 the row's 680, 1124
						// matters only if it matches.
						if (chapter == 1) {
							animation.load(aniLoader.open("dianyuan.ani"));

							if (selectedIndex == 0) {
								enemies[i].x = 680; enemies[i].y = 1124;
								// Route rows are {direction, x, y}. The first row equals the start
								// position set just above. The last row repeats the previous point
								// with direction 8.
								collisions = new int[][] {
									{1, 680, 1124}, {2, 680, 872}, {3, 320, 872}, {1, 680, 872}, {2, 680, 368},

									{3, 376, 368}, {2, 680, 368}, {4, 128, 368}, {1, 128, 592}, {2, 128, 88},

									{2, 24, 88}, {8, 24, 88},
								};

								// The starting mode is the direction of the first route row.
								enemies[i].mode = collisions[0][0];
							}
							else if (selectedIndex == 1) {
								enemies[i].x = 692; enemies[i].y = 80;
								collisions = new int[][] {
									{2, 692, 80},{4, 88, 80},{3, 88, 344},{2, 520, 344},{3, 88, 344},{4, 832, 344},{2, 832, 600},{4, 88, 600},{1, 88, 920},{4, 88, 600},{3, 88, 920},{2, 856, 920},{4, 440, 920},{3, 440, 1200},{3, 920, 1200},{8, 920, 1200}
								};
								enemies[i].mode = collisions[0][0];
							}
							else {
								enemies[i].x = 200; enemies[i].y = 1360;
								collisions = new int[][] {
									{3, 200, 1360},{1, 696, 1360},{4, 696, 1008},{1, 696, 1360},{2, 696, 1008},{1, 160, 1008},{3, 160, 728},{1, 392, 728},{3, 392, 232},{1, 732, 232},{2, 732, 128},{3, 232, 128},{3, 928, 128},{8, 928, 128}
								};
								enemies[i].mode = collisions[0][0];
							}
						}
						else if (chapter == 2) {
							animation.load(aniLoader.open("zhonghua.ani"));

							if (selectedIndex == 0) {
								enemies[i].x = 96; enemies[i].y = 156;
								collisions = new int[][] {
									{4, 96, 156},{3, 96, 616},{2, 888, 616},{1, 456, 616},{3, 456, 88},{2, 784, 88},{4, 448, 88},{3, 448, 368},{2, 880, 368},{4, 456, 368},{2, 456, 632},{4, 104, 624},{2, 104, 1184},{2, 24, 1184},{8, 24, 1184}
								};
								enemies[i].mode = collisions[0][0];
							}
							else if (selectedIndex == 1) {
								enemies[i].x = 812; enemies[i].y = 1200;
								collisions = new int[][] {
									{2, 812, 1200},{1, 112, 1200},{3, 112, 632},{2, 904, 632},{1, 456, 632},{3, 456, 352},{2, 856, 352},{1, 456, 352},{3, 456, 80},{2, 856, 80},{3, 576, 80},{1, 864, 80},{1, 864, 48},{8, 864, 48}
								};
								enemies[i].mode = collisions[0][0];
							}
							else {
								enemies[i].x = 172; enemies[i].y = 880;
								collisions = new int[][] {
									{3, 172, 880},{3, 336, 880},{1, 680, 880},{4, 680, 512},{1, 680, 880},{2, 680, 352},{3, 352, 352},{2, 680, 352},{1, 120, 352},{3, 120, 80},{2, 400, 80},{3, 120, 80},{3, 928, 80},{8, 928, 80}
								};
								enemies[i].mode = collisions[0][0];
							}

						}
						else if (chapter == 3) {
							animation.load(aniLoader.open("nvpu.ani"));

							if (selectedIndex == 0) {
								enemies[i].x = 168; enemies[i].y = 156;
								collisions = new int[][] {
									{4, 168, 156},{3, 168, 248},{4, 736, 248},{2, 736, 712},{1, 376, 712},{4, 376, 248},{2, 376, 712},{4, 160, 736},{3, 160, 1016},{4, 712, 1016},{2, 712, 1352},{3, 208, 1352},{2, 688, 1352},{4, 208, 1352},{4, 208, 1584},{8, 208, 1584}
								};
								enemies[i].mode = collisions[0][0];
							}
							else if (selectedIndex == 1) {
								enemies[i].x = 124; enemies[i].y = 168;
								collisions = new int[][] {
									{3, 124, 168},{4, 752, 168},{2, 752, 472},{1, 296, 472},{4, 296, 184},{2, 296, 464},{4, 208, 464},{3, 208, 808},{1, 392, 808},{3, 392, 728},{4, 712, 728},{1, 712, 1096},{4, 712, 728},{2, 712, 1440},{4, 128, 1440},{4, 128, 1584},{8, 128, 1584}
								};
								enemies[i].mode = collisions[0][0];
							}
							else {
								enemies[i].x = 140; enemies[i].y = 624;
								collisions = new int[][] {
									{3, 140, 624},{2, 832, 624},{4, 96, 624},{3, 96, 920},{4, 448, 920},{2, 448, 1200},{3, 56, 1200},{1, 440, 1200},{3, 440, 888},{2, 848, 888},{4, 448, 888},{3, 448, 1192},{3, 904, 1192},{8, 904, 1192}
								};
								enemies[i].mode = collisions[0][0];
							}
						}
						else if (chapter == 4) {
							animation.load(aniLoader.open("lanqiunv.ani"));

							if (selectedIndex == 0) {
								enemies[i].x = 128; enemies[i].y = 976;
								collisions = new int[][] {
									{4, 128, 976},{3, 128, 1440},{1, 384, 1440},{3, 384, 728},{4, 720, 728},{1, 720, 1424},{2, 720, 736},{1, 208, 736},{3, 208, 152},{2, 744, 152},{2, 24, 152},{8, 24, 152}
								};
								enemies[i].mode = collisions[0][0];
							}
							else if (selectedIndex == 1) {
								enemies[i].x = 696; enemies[i].y = 172;
								collisions = new int[][] {
									{4, 696, 172},{2, 696, 368},{3, 128, 368},{4, 696, 368},{2, 696, 880},{3, 320, 880},{2, 696, 880},{4, 48, 880},{3, 48, 1232},{2, 312, 1232},{3, 56, 1232},{3, 912, 1232},{8, 912, 1232}
								};
								enemies[i].mode = collisions[0][0];
							}
							else {
								enemies[i].x = 168; enemies[i].y = 156;
								collisions = new int[][] {
									{3, 168, 156},{4, 728, 152},{2, 728, 224},{4, 384, 224},{2, 384, 720},{4, 184, 720},{3, 184, 1008},{4, 704, 1008},{2, 704, 1344},{1, 184, 1344},{3, 184, 1248},{4, 600, 1248},{2, 600, 1424},{4, 192, 1424},{4, 192, 1584},{8, 192, 1584}
								};
								enemies[i].mode = collisions[0][0];
							}
						}

						Image[] aniImages = new Image[this.animation.frameCount];
						for (int ii = 0; ii < this.animation.frameCount; ii++)
							aniImages[ii] = Image.createImage("/npc/"
									+ animation.imageNames[ii]);

						animators[i] = new Animator(this.animation, aniImages, i + firstEnemyIndex);
						// This runs only after the start position, the mode and animators[i] have
						// all been assigned for this enemy.
						enemies[i].applyMode();

						animation = null;
						// The archive is cleared before its reference is dropped and gc runs.
						aniLoader.clear();
						aniLoader = null;
						System.gc();
					}
				}
		} catch (Exception e) {
			System.out.println("init case 7");
		}
	}
}
