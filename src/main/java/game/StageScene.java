/*
 * Runs one playable map: loadStage reads a scene's properties and layer data, builds the tile
 * layers, the NPCs or enemies, and places the player. buildSpriteList gathers those sprites into
 * one draw array, and update and drawStage then run once per frame on that array and the camera.
 * Much of the state is static and shared with other classes: the players, chat and icon queues,
 * HP-bar list, image arrays and unlock flags. The camera, layers and sprite arrays belong to the
 * instance. A stage change starts in update, which points GameScreen at the next stage and scene,
 * calls resetStageState and leaves scrollMode for the next loadStage to read. The HUD, chat slide,
 * score popup, minimap, shake, flash and snow particles are small timers moved along by these draw
 * and update calls.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Random;
import java.util.Vector;

//地图类
public class StageScene {

	/**
	 * Set by loadStage to the absolute vertical map offset plus one and a half tiles; with an
	 * offset of 0 and 16-pixel tiles it is 24.
	 */
	public static int scrollLimit;
	/**
	 * Pixel width of the map. The camera never scrolls past it, and the player must reach it to
	 * take a right exit in update.
	 */
	public static int mapPixelWidth;
	public static long frameTime;

	final static int flagBit4 = 1 << 2;
	final static int flagBit2 = 1 << 1;
	final static int flagBit1 = 1 << 0;
	public static final int hudHeight = 30;
	private final static int zeroSlot = 0;
	public static final byte actionCode20 = 20;
	public static final byte actionCode5 = 5;
	public static final byte actionCode120 = 120;
	public static final byte actionCode9 = 9;

	public static final byte actionCode10 = 10;
	public static final byte actionCode11 = 11;
	public static final byte actionCode12 = 12;
	public static final byte actionCodeMinus1 = -1;
	public static final byte actionCode16 = 16;
	public static final byte actionCode14 = 14;

	public static final byte actionCode13 = 13;
	public static final byte actionCode100 = 100;
	public static final byte actionCode15 = 15;
	public static final byte actionCode17 = 17;
	/**
	 * stageVariant selects what stage 1 scene 5 becomes in loadStage: 0 loads scene 103, 2 loads
	 * scene 104, and 1 keeps the scene but replaces its enemies with a single boss.
	 */
	public static boolean boss1Beaten = false;
	public static int stageVariant = 0;
	/**
	 * 1 while stage 1 scene 5 has been swapped for a scripted scene; drawStage then draws the
	 * scene2Images decoration over the sprites.
	 */
	public static int scriptedStageFlag = 0;
	public static Image[] frameAndNumImages = null;
	public static Image[] stageUiImages = null;
	public static Image[] mapItemImages = null;
	public static Image[] npcImages = null;
	public static Image[] scene2Images = null;
	/**
	 * loadStage sets these on arrival. Indices 0 to 4 belong to stage 1 scenes 1, 3, 9, 17 and 23,
	 * and indices 5 to 9 to stage 2 scenes 1, 3, 7, 13 and 19. Index 0 starts true.
	 */
	public static boolean[] stageUnlocked = { true, false, false, false, false,
			false, false, false, false, false };
	/**
	 * Filled once from the trans section of the stage 1 properties file; it stays non-null for the
	 * life of the class, so later loads skip the read.
	 */
	public static String[] transNames = null;
	static Monster lastTriggeredSprite = null;
	/**
	 * NPC and item sprites of a normal map, built by loadStage from layer 3 and cleared by
	 * resetStageState.
	 */
	static Monster[] mapNpcSprites = null;
	public static Player2[] players = null;
	public static int stageType = 0;
	public static int sceneId = 0;
	public static boolean isNormalMap = false;
	static int leftStage = 0;
	static int leftScene = 0;
	static int rightStage = 0;
	static int rightScene = 0;
	/**
	 * Arrival rule for the next loadStage: update sets it when the player leaves through an exit,
	 * and resetStageState may turn it to 1.
	 */
	public static int scrollMode = 3;
	public static int runScript = 0;
	static int shakeCounter = 0;
	static boolean shaking = false;
	static int shakeOffset = 0;
	static Image[] sceneImages = null;
	static boolean flashing = false;
	/**
	 * Frames left in the current flash; drawFlash counts it down from 40.
	 */
	static int flashTimer = 40;
	final static int[] dropRates = { 6, 6, 7, 7, 8, 8, 9, 9 };

	public static int unusedCounter = 0;

	/**
	 * Enemies whose HP bars are shown at the top right. addBattleSprite keeps this list at three
	 * or fewer, and drawEnemyHpBars removes entries that have died.
	 */
	static Vector hpBarSprites = new Vector();

	/**
	 * Queue of messages waiting to be shown. drawMessage shows only the first one and removes it
	 * once it has slid out.
	 */
	static Vector chatLines = new Vector(); // 多条信息

	/**
	 * Icon ids shown in the HUD, without duplicates because addIcon checks for them first.
	 */
	static Vector iconIds = new Vector();

	/**
	 * Random key codes built once by initAnswerKeys while null; inputKeys has the same length and
	 * holds what recordKey stores.
	 */
	public static int[] answerCodes = null;

	public static int[] inputKeys = null;
	public static boolean keyChecked = false;
	public static int inputIndex = 0;
	public static int matchCount = 0;

	public static final int[] keyRowA = { 24, 25, 26, 27, 28 };
	public static final int[] keyRowB = { 29, 30, 31, 32, 33 };
	public static final int[] keyRowC = { 34, 35, 36, 37, 38 };

	/**
	 * recordKey stores a key only while this is 1, and moves it to 2 when that key matches;
	 * resetCombo sets it back to 0.
	 */
	static int keyStep = 0;
	public static int savedHp = 0;
	/**
	 * When true, applySavedHp copies savedHp into the player's hp once and then clears this flag.
	 */
	public static boolean hpPending = false;

	/**
	 * One TileMap per LAYER_NUM entry. The layer of type -1 marks where the sprites are drawn
	 * among the tile layers.
	 */
	TileMap[] layers = null;

	Monster[] enemies = null;

	/**
	 * Every sprite in draw order: the player at index 0, the effect sprite at 1, then NPCs or
	 * enemies. sortSprites reorders it each frame.
	 */
	Monster[] drawables = null;

	public EffectSprite[] effectSprites = null;
	int layerNum = 0;
	int backImgIndex = 0;
	int itemOffset = 0;
	int npcOffset = 0;
	/**
	 * The camera follows only when the player's screen x leaves the band between these margins;
	 * both are half the screen, so on a 240-pixel screen the camera moves when the x is below 120
	 * or above 120.
	 */
	public int scrollLeftMargin = GameUtil.screenWidth >> 1;
	public int scrollRightMargin = GameUtil.screenWidth - scrollLeftMargin;
	int cameraX = 0;
	int cameraY = 0;
	int tileWidth = 0;
	int tileHeight = 0;
	/**
	 * Amount by which the main layer is taller than the screen, set from the speed-1 layer in
	 * loadStage. Sprite and exit y values are moved up by it so that the bottom of the map lines
	 * up with the bottom of the screen.
	 */
	int scrollYOffset = 0;

	public int mapCols = 0;
	public int mapRows = 0;
	String name = null;
	/**
	 * Stage and scene reached through the exit tile; 0 disables that exit in update.
	 */
	int centerStage = 0;
	int centerScene = 0;
	int exitDir = 0;
	/**
	 * Pixel position of the exit tile, read as tile units and multiplied by the tile size. update
	 * tests a 32 by 32 box at this spot.
	 */
	int exitX = 0;

	int exitY = 0;
	/**
	 * Set when the exit taken matches OUT_DIR; resetStageState then switches scrollMode to 1 so
	 * the player arrives at the exit tile.
	 */
	boolean pendingExit = false;
	int outDir = 0;
	int outX = 0;

	int outY = 0;
	int spawnX = 0;
	int spawnY = 0;

	/**
	 * Debug colour given to each layer by its index in loadStage.
	 */
	int[] layerColors = { 0xff0000, 0xffff00, 0x00ff00, 0x0000ff, 0x9900cc,
			0xff00ff };
	public int cursorType = 0;
	/**
	 * Set by loadStage and cleared by buildSpriteList, which only rebuilds the draw array while it
	 * is set.
	 */
	boolean needsRebuild = false;
	boolean isSceneMode = false;
	public boolean firstVisit = true;

	int[] collisionOut = new int[2];

	private int drawOffsetX = 0;

	private int drawOffsetY = 0;

	public int sceneVariant = 0;

	/**
	 * Width of each black bar of the opening wipe, shrunk by drawWipe every frame.
	 */
	int wipeWidth = GameUtil.screenWidth / 10;

	int decorType = 0;
	int decorScale = 0;
	/**
	 * Animation frames of the scene2Images decoration, chosen by animFrame modulo the array
	 * length; the loop pattern shows frame 0 for two frames and then frame 1 for two.
	 */
	final int[] decorFramesLoop = { 0, 0, 1, 1 };
	final int[] decorFramesSingle = { 2 };
	int[] decorFrames = decorFramesLoop;

	/**
	 * Places the camera at the map origin and the default spawn one tile from the left and two
	 * tiles above the bottom; with a 320-pixel screen and 16-pixel tiles, spawnY is 288.
	 */
	public StageScene(int tileW, int tileH) {
		tileWidth = tileW;
		tileHeight = tileH;
		cameraX = 0;
		cameraY = 0;
		spawnX = tileW;
		spawnY = GameUtil.screenHeight - tileH * 2;
		scrollMode = 3;
	}

	private void drawStripes(Graphics g) {
		for (int i = 0; i < 32; i++) {
			int startY = GameScreen.offsetY + GameScreen.screenHeight / 2;
			int width = Monster.randomRange(16) + 4;
			int startX = Monster.randomRange(GameScreen.screenWidth - width);
			if (i < 16) {
				g.setColor(bandColors[i >> 2]);
			} else {
				g.setColor(bandColors[(31 - i) >> 2]);
			}
			g.drawLine(startX, startY + i * 2,
					startX + width, startY + i * 2);
		}
	}

	/**
	 * Adds an enemy to the HP-bar list unless it is already there, comparing by reference. With
	 * three or more entries, a new enemy evicts the oldest one at index 0, so the list never grows
	 * past three through this method.
	 */
	public static void addBattleSprite(Monster sprite) {
		if (hpBarSprites.size() >= 3) {
			int differ = 0;
			for (int i = 0; i < hpBarSprites.size(); i++) {
				if (sprite != (Monster) hpBarSprites.elementAt(i)) {
					differ++;
				}
			}
			if (differ == hpBarSprites.size()) {
				hpBarSprites.removeElementAt(0);
				hpBarSprites.addElement(sprite);
			}
		} else if (hpBarSprites.size() == 0) {
			hpBarSprites.addElement(sprite);
		} else {
			int differ = 0;
			for (int i = 0; i < hpBarSprites.size(); i++) {
				if (sprite != (Monster) hpBarSprites.elementAt(i)) {
					differ++;
				}
			}
			if (differ == hpBarSprites.size()) {
				hpBarSprites.addElement(sprite);
			}
		}
	}

	/**
	 * Stores the key at inputIndex only during step 1. A match advances keyStep to 2, so later
	 * calls stop storing. Every call logs the whole inputKeys array, so initAnswerKeys must have
	 * run first.
	 */
	public static void recordKey(int keyCode) {
		if (keyStep == 1) {
			inputKeys[inputIndex] = keyCode;
			if (answerCodes[inputIndex] == inputKeys[inputIndex]) {
				keyStep++;
			}
		}
		GameUtil.log("key: " + keyCode);
		for (int i = 0; i < inputKeys.length; i++) {
			GameUtil.log("key[" + i + "]: " + inputKeys[i]);
		}
	}

	public static void setSavedHp(int saved) {
		savedHp = saved;
	}

	/**
	 * Vector.contains compares with equals, so two Integer objects with the same value count as
	 * the same icon.
	 */
	public static void addIcon(Integer icon) {
		if (!iconIds.contains(icon)) {
			iconIds.addElement(icon);
		}
	}

	public static void addChatLine(String message) {
		chatLines.addElement(message);
	}

	public static void removeIcon(Integer icon) {
		iconIds.removeElement(icon);
	}

	/**
	 * Each of these loaders reads its image file only while the array is still null; the images
	 * then stay loaded for later stages.
	 */
	private void loadEffectImages() {
		if (Monster.effectImages == null) {
			Monster.effectImages = GameUtil
					.loadAllImages("/effect.img");
		}
	}

	private void loadScene2Images() {
		if (scene2Images == null) {
			scene2Images = GameUtil
					.loadAllImages("/scene2.img");
		}
	}

	public static void loadFrameImages() {
		if (frameAndNumImages == null) {
			frameAndNumImages = GameUtil
					.loadAllImages("/frameandnum.img");
		}
	}

	/**
	 * Called once a help page is set as GameUtil's text source: the page is shown from its first
	 * line, unscrolled, with more to come until drawTextBlock says otherwise.
	 */
	public static void refreshText() {
		GameUtil.textScrollLine = 0;
		GameUtil.textOffset = 0;
		GameUtil.textFinished = false;
	}

	/**
	 * Starts a six-tick shake that tickShake applies to the main layer's vertical offset.
	 */
	public static void startShake() {
		shakeOffset = 0;
		shakeCounter = 0;
		shaking = true;
	}

	/**
	 * Restarts the flash at 40 frames even if one is already running.
	 */
	public static void startFlash() {
		flashing = true;
		flashTimer = 40;
	}

	/**
	 * Vector.lastElement throws on an empty vector, so callers check hasIcons first.
	 */
	public static int getLastIconId() {
		return ((Integer) iconIds.lastElement()).intValue();
	}

	public static boolean hasIcons() {
		boolean hasIcon = true;
		if (iconIds.size() == 0) {
			hasIcon = false;
		}
		return hasIcon;
	}

	/**
	 * Adds one to the static matchCount for each position where the stored key equals the answer,
	 * and returns true only when matchCount equals the number of keys.
	 */
	public static boolean checkAllKeys() {
		boolean isAllCorrect = false;
		for (int i = 0; i < inputKeys.length; i++) {
			if (inputKeys[i] == answerCodes[i]) {
				matchCount++;
			}
		}
		if (matchCount == inputKeys.length) {
			return true;
		}
		return isAllCorrect;
	}

	/**
	 * Sets facingLeft to the opposite of faceLeft, and sets the owner's flipped2 to the same value
	 * as faceLeft. It then queues effect 32 on both players, so players must hold at least two
	 * entries.
	 */
	public static void syncPlayerMode() {
		if (!players[0].faceLeft) {
			players[0].facingLeft = true;
			players[0].owner.flipped2 = false;
		} else {
			players[0].facingLeft = false;
			players[0].owner.flipped2 = true;
		}
		players[0].effectsA.addElement(Integer.valueOf(32));
		players[1].effectsA.addElement(Integer.valueOf(32));
	}

	/**
	 * Draws the special scene that loadStage turns on for scene 101. Only variant 1 draws anything
	 * over the black fill. The ground images repeat ten times and the props four times 100 pixels
	 * apart, all shifted left by the camera. Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so each
	 * y is the image's bottom edge.
	 */
	public void drawScene(Graphics g) {
		drawOffsetX = cameraX;
		drawOffsetY = cameraY - GameUtil.screenTopY;
		switch (sceneId) {
		case 101:
			g.setColor(0);
			g.fillRect(0, GameUtil.screenTopY, GameUtil.screenWidth,
					GameUtil.screenHeight);
			if (sceneVariant == 1) {
				for (int i = 0; i < 10; i++) {
					g.drawImage(sceneImages[1], sceneImages[1].getWidth()
							* i - drawOffsetX, GameUtil.screenHeight
							+ GameUtil.screenTopY, 36);
					g.drawImage(sceneImages[0], sceneImages[0].getWidth()
							* i - drawOffsetX, GameUtil.screenHeight
							+ GameUtil.screenTopY
							- sceneImages[1].getHeight(), 36);
				}
				for (int i = 0; i < 4; i++) {
					g.drawImage(sceneImages[2], i * 100 - drawOffsetX,
							GameUtil.screenHeight - 80 + GameUtil.screenTopY,
							36);
					g.drawImage(sceneImages[3], i * 100
							+ sceneImages[1].getWidth() - drawOffsetX,
							GameUtil.screenHeight - 80 + GameUtil.screenTopY,
							36);
				}
				g.drawImage(sceneImages[4], 0 - drawOffsetX,
						GameUtil.screenHeight + GameUtil.screenTopY,
						36);
				// The image shown here steps through Monster.nameBlinkOrder with animFrame,
				// starting at sceneImages index 5.
				g.drawImage(
						sceneImages[5
								+ Monster.nameBlinkOrder[GameScreen.animFrame
										% Monster.nameBlinkOrder.length]],
						0 - drawOffsetX, GameUtil.screenHeight - tileHeight * 2
								+ 10 + GameUtil.screenTopY, 36);
				drawSprite(g, players[0], drawOffsetX, drawOffsetY);
				drawWipe(g);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Colours that drawStripes picks from with i >> 2, so the index stays in 0 to 3.
	 */
	private int[] bandColors = { 0x18242d, 0x143046, 0x094d85, 0x0360ae };

	/**
	 * Covers the screen with black bars starting every tenth of the screen width, each wipeWidth
	 * wide. With a 240-pixel screen the bars start 24 wide and cover it all, then shrink by 2 each
	 * frame until the width is no longer positive, which opens the view over 12 frames.
	 */
	public void drawWipe(Graphics g) {
		g.setColor(0);
		for (int i = 0; i < GameUtil.screenWidth / 10; i++) {
			g.fillRect(GameUtil.screenWidth * i / 10,
					GameUtil.screenTopY, wipeWidth, GameUtil.screenHeight);
		}
		if (wipeWidth > 0) {
			wipeWidth -= 2;
		}
	}

	/**
	 * In layer order, each tile layer is drawn with the camera scaled by its layerSpeed, and the
	 * type -1 layer draws the sorted sprites, their attack effects, the decoration, the popup and
	 * the minimap. Snow follows on stage type 1 maps that are not normal maps, and the HUD always
	 * comes last.
	 */
	public void drawStage(Graphics g) {
		if (isSceneMode) {
			drawScene(g);
		} else {
			for (int i = 0; i < layerNum; i++) {
				if (layers[i].layerType == -1) {
					// During effects 119 to 121 the grey fill is skipped on frames 2 and 3 of
					// every 6, which makes the screen flicker.
					if (Monster.lastEffect == 119
							|| Monster.lastEffect == 120
							|| Monster.lastEffect == 121) {
						if ((GameScreen.animFrame % 6 != 2)
								&& (GameScreen.animFrame % 6 != 3)) {
							g.setColor(0x444444);
							g.fillRect(0, GameUtil.screenTopY,
									GameUtil.screenWidth,
									GameUtil.screenHeight);
						}
					}

					drawOffsetX = cameraX;
					drawOffsetY = cameraY - GameUtil.screenTopY;
					for (int j = 0; j < Monster.instanceCount; j++) {
						// A sprite that throws while drawing is skipped so the rest of the list
						// still draws.
						try {
							drawSprite(g, drawables[j], drawOffsetX,
									drawOffsetY);
						} catch (RuntimeException re) {
						}
						if (GameUtil.debugFlags[4]) {
							g.setColor(0xff0000);
							g.drawString(
									"hp:" + drawables[j].hp + "/"
											+ drawables[j].maxHp,
									drawables[j].hitLeft,
									drawables[j].hitTop - 30, 0);
							g.drawString(
									"atk:" + drawables[j].atk + "/def:"
											+ drawables[j].def,
									drawables[j].hitLeft,
									drawables[j].hitTop, 0);
							g.drawString("x/y:" + drawables[j].posX + "/"
									+ drawables[j].posY,
									drawables[j].hitLeft,
									drawables[j].hitTop - 60, 0);
						}
					}
					for (int j = 0; j < Monster.instanceCount; j++) {
						drawables[j].drawAttackEffect(g);
					}
					if (scriptedStageFlag == 1) {
						if (decorType == 2) {
							Monster.drawMirrorImage(
									g,
									scene2Images[decorFrames[GameScreen.animFrame
											% decorFrames.length]],
									GameUtil.screenWidth
											- GameUtil.screenWidth
											/ decorScale,
									GameUtil.screenHeight
													- GameUtil.screenHeight / 3,
									Monster.TRANS_MIRROR);
						} else if (decorType == 3) {
							g.drawImage(
									scene2Images[decorFrames[GameScreen.animFrame
											% decorFrames.length]],
									GameUtil.screenWidth
											/ decorScale,
									GameUtil.screenHeight
													- GameUtil.screenHeight / 3,
									33);
						}
					}
					drawScorePopup(g);

					drawMinimap(g);
				} else {
					// With a negative camera x, the clip starts at -cameraX, so nothing is drawn
					// left of the map's edge.
					if (cameraX < 0) {
						g.setClip(-cameraX, 0,
								GameScreen.screenWidth,
								GameScreen.screenHeight);
					}
					// Parallax by speed: -4 and -2 move at a quarter and half of the camera, 2 at
					// double, 0 is a fixed background image, and 1 is the main layer that follows
					// the camera exactly and also takes the shake, the exit arrows and the flash.
					switch (layers[i].layerSpeed) {
					case -4:
						drawOffsetX = cameraX / 4;
						drawOffsetY = scrollYOffset
								- layers[i].scrollYOffset - GameUtil.screenTopY;
						layers[i].drawTiles(g, drawOffsetX,
								drawOffsetY);
						break;
					case -2:
						drawOffsetX = cameraX / 2;
						drawOffsetY = scrollYOffset
								- layers[i].scrollYOffset - GameUtil.screenTopY;
						layers[i].drawTiles(g, drawOffsetX,
								drawOffsetY);
						break;
					case 0:
						drawOffsetX = 0;
						drawOffsetY = layers[i].scrollYOffset + GameUtil.screenTopY;
						layers[i].drawBackground(g,
								layers[i].images[backImgIndex],
								drawOffsetY);
						break;
					case 1:
						drawOffsetX = cameraX;
						drawOffsetY = cameraY + scrollYOffset + shakeOffset
								- GameUtil.screenTopY;
						layers[i]
								.drawTiles(g, drawOffsetX, drawOffsetY);
						drawLayerDecor(g, i);
						if (GameUtil.debugFlags[0]) {
							g.setColor(0xff0000);
							g.fillRect(exitX - cameraX, exitY - cameraY,
									32, 32);
						}
						drawFlash(g);
						break;
					case 2:
						drawOffsetX = cameraX * 2;
						drawOffsetY = scrollYOffset
								- layers[i].scrollYOffset
								- GameUtil.screenTopY;
						layers[i].drawTiles(g, drawOffsetX,
								drawOffsetY);
						break;
					}
				}
			}
			if (!isNormalMap) {
				if (stageType == 1) {
					updateParticles(g);
				}
			}
		}
		drawHud(g);
		if (GameUtil.debugFlags[4]) {
			if (GameUtil.debugFlags[2]) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameUtil.screenWidth,
						30);
			}
			g.setColor(0);
			g.drawString("pX:" + players[0].posX, 0, 0, 0);
			g.drawString("pY:" + players[0].posY, 0, 10, 0);
			g.drawString("sX:" + cameraX, 40, 0, 0);
			g.drawString("sY:" + cameraY, 40, 10, 0);
			g.setColor(0xff0000);
			g.drawString("name: " + name, 0, 0, 0);
		}
	}

	public void drawFlash(Graphics g) {
		if (flashing) {
			GameScreen.paintBackdrop(g);
			drawStripes(g);
			flashTimer--;
			if (flashTimer < 0) {
				flashTimer = 40;
				flashing = false;
			}
		}
	}

	int lastHitCount = 0;
	int popupTimer = 0;
	boolean popupActive = false;

	/**
	 * A change in the hit count restarts the popup. It slides in from the left 8 pixels a frame:
	 * with a 40-pixel label it starts at -80 and reaches 0 on the tenth frame.
	 */
	public void drawScorePopup(Graphics g) {
		if (lastHitCount != players[0].hitCount) {
			lastHitCount = players[0].hitCount;
			// The popup x reuses popupX. It starts two label widths left of the edge and
			// moves 8 pixels a frame until it reaches 0.
			popupX = -frameAndNumImages[39].getWidth() * 2;
			popupActive = true;
			popupTimer = 0;
		}
		if (popupX + 8 < 0) {
			popupX += 8;// 向右移
		} else {
			popupX = 0;
		}
		if (players[0].hitCount != 0 && popupActive) {
			int digitsWidth = frameAndNumImages[29].getWidth();
			// Offset by one digit width per digit, up to four: a 250-hit count shifts the label by three
			// digits.
			if (players[0].hitCount >= 10
					&& players[0].hitCount < 100) {
				digitsWidth *= 2;
			} else if (players[0].hitCount >= 100
					&& players[0].hitCount < 1000) {
				digitsWidth *= 3;
			} else if (players[0].hitCount >= 1000) {
				digitsWidth *= 4;
			}
			// The label is drawn to the right of the digits, which begin at popupX.
			g.drawImage(frameAndNumImages[39], digitsWidth
					+ popupX, GameUtil.screenTopY + 90, 0);
			GameUtil.drawNumberLeftAligned(
					g,
					players[0].hitCount,
					frameAndNumImages,
					popupX, GameUtil.screenTopY + 90, 16, 29);
			popupTimer++;
			// Shown for 21 frames after the count changes; a count of zero shows nothing.
			if (popupTimer > 20) {
				popupTimer = 0;
				popupActive = false;
			}
		}
	}

	int minimapX = 0;
	int minimapY = 0;
	int minimapWidth = 0;
	int minimapHeight = 0;
	int hudTop = 2;

	/**
	 * Each tile of the map is a 4 by 4 pixel cell, drawn as a strip centred above the bottom of
	 * the screen. Players are green, living enemies red, and dead enemies that left a drop are
	 * blue at the drop's position.
	 */
	public void drawMinimap(Graphics g) {
		// comboCount 1 shows names only, 2 the minimap without names, 3 both.
		if (players[0].comboCount == 1) {
			Monster.showNames = true;
		} else if (players[0].comboCount >= 2) {
			Monster.showNames = false;
			if (players[0].comboCount == 3) {
				Monster.showNames = true;
			}
			g.setColor(0);
			g.drawLine(minimapX, minimapY, minimapX
					+ minimapWidth, minimapY);
			g.drawLine(minimapX, minimapY + minimapHeight,
					minimapX + minimapWidth, minimapY
							+ minimapHeight);
			for (int i = 0; i < Monster.instanceCount; i++) {
				if (drawables[i] instanceof Player2) {
					g.setColor(0x00ff00);
					// A player at x 100 on 16-pixel tiles is in column 6, so its mark is 24 pixels
					// right of minimapX.
					int addX = (drawables[i].posX / tileWidth * 4);
					int addY = (drawables[i].hitTop / tileHeight * 4);
					int markX = minimapX + addX;
					int markY = minimapY + addY;
					if (GameUtil.screenTopY != 0) {
						addY = (drawables[i].hitTop - GameUtil.screenTopY)
								/ tileHeight * 4;
						markY = minimapY + addY - 4;
					}
					g.fillRect(markX, markY, 4, 4);
					g.setColor(0);
					g.drawRect(markX, markY, 4, 4);
				} else {
					if (drawables[i].state != Monster.MON_DEAD) {
						g.setColor(0xff0000);
						int addX = (drawables[i].posX / tileWidth * 4);
						// Enemy rows are counted from their feet and moved up two tiles, so their
						// marks line up with the players' marks, which are counted from hitTop.
						int addY = ((drawables[i].posY - GameUtil.screenTopY)
								/ tileHeight - 2) * 4;
						int markX = minimapX + addX;
						int markY = minimapY + addY;
						g.fillRect(markX, markY, 4, 4);
						g.setColor(0);
						g.drawRect(markX, markY, 4, 4);
					} else {
						if (drawables[i].dropSeqSet) {
							g.setColor(0x0000ff);
							int addX = (drawables[i].dropX / tileWidth * 4);
							int addY = ((drawables[i].dropY - GameUtil.screenTopY)
									/ tileHeight - 2) * 4;
							int markX = minimapX + addX;
							int markY = minimapY + addY;
							g.fillRect(markX, markY, 4, 4);
							g.setColor(0);
							g.drawRect(markX, markY, 4, 4);
						}
					}
				}
			}
		}
	}

	/**
	 * Each bar is a full image clipped to the fraction of its stat, for example hp 30 of maxHp 60
	 * shows the left half. A maximum of 0 gives a zero-width clip, which avoids dividing by zero.
	 * The clip is then reset to the play area before the frame and icons are drawn.
	 */
	public void drawHud(Graphics g) {
		hudTop = GameUtil.screenTopY + 2;
		if (players[0].maxHp == 0) {
			g.setClip(80, 18, 0, stageUiImages[2]
					.getHeight());
		} else {
			g.setClip(80, 18,
					(players[0].hp * stageUiImages[2]
							.getWidth() / players[0].maxHp),
					stageUiImages[2].getHeight());
		}
		g.drawImage(stageUiImages[2], 80, 18, 0);
		if (players[0].maxMp == 0) {
			g.setClip(84, 30, 0, stageUiImages[3]
					.getHeight());
		} else {
			g.setClip(84, 30,
					(players[0].mp * stageUiImages[3]
							.getWidth() / players[0].maxMp),
					stageUiImages[3].getHeight());
		}
		g.drawImage(stageUiImages[3], 84, 30, 0);
		if (players[0].maxSp == 0) {
			g.setClip(80, 44, 0, stageUiImages[4]
					.getHeight());
		} else {
			g.setClip(80, 44,
					(players[0].sp * stageUiImages[4]
							.getWidth() / players[0].maxSp),
					stageUiImages[4].getHeight());
		}
		g.drawImage(stageUiImages[4], 80, 44, 0);
		g.setClip(0, 0, 240, 320);
		if (players[0].expToLevel == 0) {
			g.setClip(74, 62, 0, stageUiImages[5]
					.getHeight());
		} else {
			g.setClip(74, 62,
					(players[0].curExp * stageUiImages[5]
							.getWidth() / players[0].expToLevel),
					stageUiImages[5].getHeight());
		}
		g.drawImage(stageUiImages[5], 74, 62, 0);
		g.setClip(0, GameUtil.screenTopY, GameUtil.screenWidth,
				GameUtil.screenHeight);
		// The portrait is chosen by the player's element type, offset by 15 in stageUiImages.
		g.drawImage(stageUiImages[players[0].elementType + 15], 0, 0, 0);
		g.drawImage(stageUiImages[0], 0, 15, 0);
		g.drawImage(stageUiImages[1], 9, 55, 0);
		drawEnemyHpBars(g);
		drawMessage(g);
		drawIcons(g);
	}

	/**
	 * Each listed enemy gets a 24-pixel row at the right edge: its last frame as an icon, then an
	 * 18-pixel bar that is red behind and green for hp * 18 / maxHp, so 30 of 60 hp gives 9 green
	 * pixels. A defeated enemy is crossed out with two red lines.
	 */
	public void drawEnemyHpBars(Graphics g) {
		for (int i = 0; i < hpBarSprites.size(); i++) {
			Monster mon = (Monster) hpBarSprites.elementAt(i);
			g.drawImage(
					mon.frames[mon.frames.length - 1],
					GameUtil.screenWidth - 2,
					i * 24 + 2 + GameUtil.screenTopY, 24);
			g.setColor(0xff0000);
			g.fillRect(GameUtil.screenWidth - 20, i * 24 + 20
					+ GameUtil.screenTopY, 18, 2);
			g.setColor(0x00ff00);
			g.fillRect(GameUtil.screenWidth - 20, i * 24 + 20
					+ GameUtil.screenTopY, mon.hp * 18
					/ mon.maxHp, 2);
			if (mon.hp <= 0) {
				g.setColor(0xff0000);
				g
						.drawLine(
								GameUtil.screenWidth - 2
										- 16,
								i
										* 24
										+ 2
										+ 16
										+ GameUtil.screenTopY,
								GameUtil.screenWidth - 2,
								i * 24 + 2 + GameUtil.screenTopY);
				g
						.drawLine(
								GameUtil.screenWidth - 2
										- 16,
								i * 24 + 2
										+ GameUtil.screenTopY,
								GameUtil.screenWidth - 2,
								i * 24 + 2
										+ 16
										+ GameUtil.screenTopY);
				// The entry stays listed for six frames after its hp reaches zero, then is
				// removed.
				// The next entry moves into its index and is drawn there in the same loop.
				mon.hpBarTimer++;
				if (mon.hpBarTimer > 5) {
					mon.hpBarTimer = 0;
					hpBarSprites.removeElementAt(i);
					i--;
				}
			}
		}
	}

	int chatOffset = 0;
	boolean chatIdle = true;
	int iconOffset = 0;
	boolean iconsVisible = true;

	/**
	 * The first message slides up one pixel a frame until its 30-pixel box is fully shown at
	 * offset 30. It then slides down two pixels a frame and is removed once the offset drops below
	 * zero, which happens 16 frames later at -2. The next message starts from whatever offset is
	 * left.
	 */
	public void drawMessage(Graphics g) {
		if (chatIdle) {
			if (chatLines.size() != 0) {
				g.setColor(0xcce7a6);
				g.fillRect(0, GameUtil.screenHeight - chatOffset
						+ GameUtil.screenTopY, GameUtil.screenWidth, 30);
				g.setColor(0x000000);
				String message = (String) chatLines.firstElement();
				g.drawString(message,
						(GameUtil.screenWidth - GameScreen.bodyFont
								.stringWidth(message)) >> 1,
						GameUtil.screenHeight - chatOffset
								+ GameUtil.screenTopY, 0);
				chatOffset++;
				if (chatOffset > 29) {
					chatIdle = false;
				}
			}
		} else {
			chatOffset = chatOffset - 2;
			g.setColor(0xcce7a6);
			g.fillRect(0, GameUtil.screenHeight - chatOffset
					+ GameUtil.screenTopY, GameUtil.screenWidth, 30);
			g.setColor(0x000000);
			String message = (String) chatLines.firstElement();
			g.drawString(message,
					(GameUtil.screenWidth - GameScreen.bodyFont
							.stringWidth(message)) >> 1,
					GameUtil.screenHeight - chatOffset
							+ GameUtil.screenTopY, 0);
			if (chatOffset < 0) {
				chatLines.removeElementAt(0);
				chatIdle = true;
			}
		}
	}

	/**
	 * Icons are drawn 16 pixels apart in the order they were added.
	 */
	public void drawIcons(Graphics g) {
		if (iconsVisible) {
			if (iconIds.size() != 0) {
				for (int i = 0; i < iconIds.size(); i++) {
					int iconId = ((Integer) iconIds.elementAt(i)).intValue();
					g.drawImage(
							GameScreen.iconImages[iconId],
							i * 16 + 2 + GameUtil.screenTopY,
							40,
							0);
				}
			}
		}
	}

	/**
	 * Chooses the drawing routine from the sprite's type; any other type is not drawn.
	 */
	public void drawSprite(Graphics g, Monster spr, int dx, int dy) {
		switch (spr.type) {
		case Monster.TYPE_SIMPLE:
			spr.drawSimple(g, dx, dy);
			break;
		case Monster.TYPE_NAMED:
			spr.drawNamed(g, dx, dy);
			break;
		case Monster.TYPE_ACTOR:
			spr.draw(g, dx, dy);
			break;
		default:
			break;
		}
	}

	int popupX = 0;

	int particleSlotB = 0;

	/**
	 * Writes value big-endian: 300 becomes the bytes 1 and 44.
	 */
	public void writeShort(short value, byte[] buf, int offset) {
		buf[offset] = (byte) ((value >> 8) & 0xFF);
		buf[offset + 1] = (byte) (value & 0xFF);
	}

	/**
	 * Builds a stage from its section in /mapinfostage<type>.properties. Layers of type -1 or 0
	 * only get a vertical position. The others load their tile, frame, collision and attribute
	 * grids. On normal maps layer 3 yields NPCs and items; on other maps each layer with an
	 * attribute grid yields enemies. The camera and spawn point are then set from scrollMode, and
	 * the player is placed.
	 */
	public void loadStage(Player2[] newPlayers, Image[] tiles,
			int type, int sceneIndex) {
		// A new HP-bar list for each stage, so bars from the last stage are not shown.
		hpBarSprites = new Vector();
		this.stageType = type;
		this.sceneId = sceneIndex;
		StageScene.players = newPlayers;
		effectSprites = new EffectSprite[1];
		// The player's effect sprite is made here and linked back as its owner; buildSpriteList
		// puts it at index 1.
		effectSprites[0] = new EffectSprite(newPlayers[0].sprites);
		players[0].owner = effectSprites[0];
		loadEffectImages();
		scriptedStageFlag = 0;
		// Stage 1 scene 5 is read from the properties of scene 103 or 104 for variants 0 and 2.
		// Variant 1 keeps scene 5 and replaces its enemies later in this method.
		if ((type == 1) && (sceneIndex == 5)) {
			switch (stageVariant) {
			case 0: {
				type = 1;
				sceneIndex = 103;
				this.sceneId = sceneIndex;
				scriptedStageFlag = 1;
				loadScene2Images();
				scrollMode = 3;
			}
				break;
			case 2: {
				type = 1;
				sceneIndex = 104;
				this.sceneId = sceneIndex;
				scriptedStageFlag = 1;
				loadScene2Images();
				scrollMode = 3;
			}
				break;

			default:
				break;
			}
		}
		String mapData = GameUtil.getStringFromFile(
				"/mapinfostage" + type
						+ ".properties", "scene" + sceneIndex);
		runScript = GameUtil.getInt(mapData, "RUNSCRIPT");
		cursorType = GameUtil.getInt(mapData, "cursor");
		try {
			name = GameUtil.getStringOrBlank(mapData, "NAME");
		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
		if (transNames == null) {
			transNames = new String[10];
			String transData = GameUtil.getStringFromFile("/mapinfostage1.properties",
					"trans");
			try {
				for (int i = 0; i < transNames.length; i++) {
					transNames[i] = GameUtil.getStringOrBlank(transData, "NAME" + i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (type == 1) {
			switch (sceneIndex) {
			case 1:
				stageUnlocked[0] = true;
				break;
			case 3:
				stageUnlocked[1] = true;
				break;
			case 9:
				stageUnlocked[2] = true;
				break;
			case 17:
				stageUnlocked[3] = true;
				break;
			case 23:
				stageUnlocked[4] = true;
				break;

			default:
				break;
			}
		} else if (type == 2) {
			switch (sceneIndex) {
			case 1:
				stageUnlocked[5] = true;
				break;
			case 3:
				stageUnlocked[6] = true;
				break;
			case 7:
				stageUnlocked[7] = true;
				break;
			case 13:
				stageUnlocked[8] = true;
				break;
			case 19:
				stageUnlocked[9] = true;
				break;

			default:
				break;
			}
		}
		leftStage = GameUtil.getInt(mapData, "LEFT_STAGE");
		leftScene = GameUtil.getInt(mapData, "LEFT_SCENE");
		rightStage = GameUtil.getInt(mapData, "RIGHT_STAGE");
		rightScene = GameUtil.getInt(mapData, "RIGHT_SCENE");
		centerStage = GameUtil.getInt(mapData, "CENTER_STAGE");
		centerScene = GameUtil.getInt(mapData, "CENTER_SCENE");
		exitDir = GameUtil.getInt(mapData, "EXIT_DIR");
		// Exit and arrival positions are stored in tiles and turned into pixels here.
		exitX = GameUtil.getInt(mapData, "EXIT_X") * tileWidth;
		exitY = GameUtil.getInt(mapData, "EXIT_Y") * tileHeight;
		outDir = GameUtil.getInt(mapData, "OUT_DIR");
		outX = GameUtil.getInt(mapData, "OUT_X") * tileWidth;
		outY = GameUtil.getInt(mapData, "OUT_Y") * tileHeight;
		isNormalMap = GameUtil.getBoolean(mapData, "ISNORMAL");
		layerNum = GameUtil.getInt(mapData, "LAYER_NUM");
		backImgIndex = GameUtil.getInt(mapData, "BACKIMG");
		itemOffset = GameUtil.getInt(mapData, "ITEMOFF");
		npcOffset = GameUtil.getInt(mapData, "NPCOFF");

		// Scene 101 skips the tile layers and is drawn by drawScene. Its map is 20 tiles wide, and
		// spawnY grows by 10 each time it loads.
		if (sceneIndex == 101) { // scene mode
			isSceneMode = true;
			needsRebuild = true;
			if (sceneImages == null) {
				sceneImages = GameUtil
						.loadAllImages("/scene.img");
			}
			cameraX = 0;
			cameraY = 0;
			spawnX = 100;
			spawnY += 10;
			scrollMode = 2;
			mapPixelWidth = tileWidth * 20;
			wipeWidth = GameUtil.screenWidth / 10;
		} else {
			isSceneMode = false;
			layers = null;
			layers = new TileMap[layerNum];
			GameUtil.log("layerNum: " + layerNum + " gameStage:"
					+ type);
			GameUtil.loadStageMap(type);
			for (int i = 0; i < layerNum; i++) {
				layers[i] = new TileMap(tiles, tileWidth,
						tileHeight);

				layers[i].layerType = GameUtil.getInt(mapData, "LAYER"
						+ i);
				// Only layers whose type is neither -1 nor 0 carry map grids; the type also
				// selects which data parseMapData reads for the layer.
				if (layers[i].layerType != -1 && layers[i].layerType != 0) {
					layers[i].tileImageIndex = GameUtil
							.parseMapData(0, (byte) 1);
					layers[i].tileLayer = GameUtil.parseMapData(
							layers[i].layerType,
							(byte) 5);
					layers[i].mapColumns = layers[i].tileLayer[0].length;
					layers[i].mapRows = layers[i].tileLayer.length;
					layers[i].tileFrames = GameUtil.parseMapData(
							layers[i].layerType,
							(byte) 2);
					layers[i].collisionMap = GameUtil.parseMapData(
							layers[i].layerType,
							(byte) 3);
					layers[i].attributeMap = GameUtil.parseMapData(
							layers[i].layerType,
							(byte) 4);
					layers[i].layerSpeed = GameUtil.getInt(mapData,
							"SPEED_LAYER"
									+ i);
					// The speed-1 layer sets the map size used for scrolling and the minimap, and
					// the offset that lifts the map so its bottom meets the screen's bottom. With
					// 25 rows of 16 pixels on a 320-pixel screen, the offset is 80 and the exit
					// moves up 80 pixels.
					if (layers[i].layerSpeed == 1) {
						scrollYOffset = layers[i].mapRows
								* tileHeight
								- GameUtil.screenHeight;
						mapCols = layers[i].mapColumns;
						mapRows = layers[i].mapRows;
						exitY -= scrollYOffset;
					}
					layers[i].scrollYOffset = GameUtil
							.getInt(mapData, "POS_LAYER"
									+ i)
							* tileHeight;
					layers[i].debugColor = layerColors[i];
					// 设置角色和npc
					if (isNormalMap
							&& layers[i].attributeMap != null) {
						// Only layer 3 of a normal map carries NPCs and items.
						if (i == 3) {
							try {
								int mapWidth = layers[i].mapColumns;
								int mapHeight = layers[i].mapRows;
								int npcItemNum = 0;
								Vector itemImageIndexes = new Vector();
								Vector npcImageIndexes = new Vector();
								for (int j = 0; j < mapHeight; j++) {
									for (int s = 0; s < mapWidth; s++) {
										// Bits 16 to 23 of a cell, minus one, give an index into
										// attributeMap; 0 marks an empty cell. A cell of
										// 0x00030000 gives index 2.
										int npcOrItemTileId = ((layers[i].tileLayer[j][s] >> 16) & 0xFF)
												- 1;
										if (npcOrItemTileId >= 0) {
											npcItemNum++;
											int mapImgIdx = layers[i].attributeMap[npcOrItemTileId][0];
											// Image indices from itemOffset up to below npcOffset
											// are items, and those from npcOffset up are NPCs;
											// lower indices add nothing.
											if ((mapImgIdx >= itemOffset)
													&& (mapImgIdx < npcOffset)) {
												itemImageIndexes
														.addElement(Integer
																.valueOf(layers[i].tileImageIndex[mapImgIdx][0]));
											} else if (mapImgIdx >= npcOffset) {
												int npcNumber = layers[i].tileImageIndex[mapImgIdx][0]
														- npcOffset
														+ 1;
												// Each NPC owns two consecutive images, so its first
												// image index is twice its distance above npcOffset,
												// shifted back up by npcOffset. With npcOffset 10
												// and a tile image index of 12, npcNumber is 3 and the
												// result is 14. Type 2 maps move this down by 8.
												int npcImgIdx = npcNumber
														+ npcNumber - 1 - 1
														+ npcOffset;
												if (type == 2) {
													npcImgIdx -= 8;
												}
												npcImageIndexes.addElement(Integer
														.valueOf(npcImgIdx));
												npcImageIndexes.addElement(Integer
														.valueOf(npcImgIdx + 1));
											}
										}
									}
								}
								// The collected indices are made relative to the start of each
								// image file before loadListedImages loads those images.
								int[] mapItemImgIndx = new int[itemImageIndexes
										.size()];
								int[] mapNpcImgIndx = new int[npcImageIndexes
										.size()];
								for (int j = 0; j < mapItemImgIndx.length; j++) {
									mapItemImgIndx[j] = ((Integer) itemImageIndexes
											.elementAt(j)).intValue()
											- itemOffset;
								}
								itemImageIndexes.removeAllElements();
								for (int j = 0; j < mapNpcImgIndx.length; j++) {
									mapNpcImgIndx[j] = ((Integer) npcImageIndexes
											.elementAt(j)).intValue()
											- npcOffset;
								}
								npcImageIndexes.removeAllElements();
								mapItemImages = GameUtil
										.loadListedImages(
												"/mapitem"
														+ type + ".img",
												mapItemImgIndx);
								npcImages = GameUtil
										.loadListedImages(
												"/npc" + type + ".img",
												mapNpcImgIndx);
								// Sized to every non-empty cell, which is a count that can be
								// higher than the number of sprites actually made; the trim below
								// removes the empty tail.
								mapNpcSprites = new Monster[npcItemNum];
								int npcItemIndx = 0;
								int[] npcItemdata = new int[9];
								// a failing cell abandons the rest of this layer
								cellLoop:
								for (int j = 0; j < mapHeight; j++) {
									for (int s = 0; s < mapWidth; s++) {
										try {
											int npcOrItemIndex = ((layers[i].tileLayer[j][s] >> 16) & 0xFF)
													- 1;

											Image[] npcImg = new Image[2];
											if (npcOrItemIndex >= 0) {
												int mapImgIndx = layers[i].attributeMap[npcOrItemIndex][0];
												if (mapImgIndx >= npcOffset) {
													int npcNumber = layers[i].tileImageIndex[mapImgIndx][0]
															- npcOffset
															+ 1;
													// The same two-images-per-NPC index as in the first
													// pass, but relative to npcImages, so npcOffset is
													// not added.
													int npcImgIdx = npcNumber
															+ npcNumber - 1 - 1;
													if (type == 2) {
														npcImgIdx -= 8;
													}
													npcImg[0] = npcImages[npcImgIdx];
													npcImg[1] = npcImages[npcImgIdx + 1];
													npcItemdata[0] = tileWidth
															* s;
													// Sprites stand on the bottom of their cell: a cell
													// in row 4 with 16-pixel tiles and no map offset
													// gets y 80.
													npcItemdata[1] = (j + 1)
															* tileHeight
															- scrollYOffset;
													npcItemdata[2] = npcImg[0]
															.getWidth();
													npcItemdata[3] = npcImg[0]
															.getHeight();
													npcItemdata[4] = 20;
													npcItemdata[5] = 10;
													// The info id equals npcNumber on type 1 maps. On
													// type 2 maps npcImgIdx was lowered by 8, so the id
													// is npcNumber - 4 + 13; npcNumber 3 gives Npc12.
													npcItemdata[6] = (npcImgIdx / 2) + 1;
													if (type == 2) {
														npcItemdata[6] += 13;
													}
													String npcData = GameUtil
															.getTagContent(
																	GameScreen.npcInfo,
																	"Npc"
																			+ npcItemdata[6]);
													npcItemdata[7] = GameUtil
															.getInt(npcData,
																	"task");
													npcItemdata[8] = GameUtil
															.getInt(npcData,
																	"trade");
													String npcName = "";
													try {
														npcName = GameUtil
																.getStringOrBlank(npcData,
																		"name");
													} catch (Exception e) {
														GameUtil.log(e
																.getMessage());
													}
													int[] items = null;
													// Only NPCs whose trade flag is 1 get a list of
													// items for sale.
													if (npcItemdata[8] == 1) {
														items = GameUtil
																.getIntArray(npcData,
																		"sold");
													}
													String[] missionText = new String[4];
													for (int k = 0; k < missionText.length; k++) {
														try {
															missionText[k] = GameUtil
																	.getStringOrBlank(
																			npcData,
																			"dialoge"
																					+ (k + 1));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													mapNpcSprites[npcItemIndx] = new Monster(
															npcImg,
															npcItemdata,
															missionText,
															items,
															npcName);
													npcItemIndx++;
												} else {
													try {
														Image mapItemImg = mapItemImages[layers[i].tileImageIndex[mapImgIndx][0]
																- itemOffset];
														npcItemdata[0] = tileWidth
																* s;
														npcItemdata[1] = (j + 1)
																* tileHeight
																- scrollYOffset;
														npcItemdata[2] = mapItemImg
																.getWidth();
														npcItemdata[3] = mapItemImg
																.getHeight();
														// Items take fields 4 and 5 of the sprite data from
														// columns 3 and 4 of the tile image table, where
														// NPCs use the fixed values 20 and 10.
														npcItemdata[4] = layers[i].tileImageIndex[mapImgIndx][3];
														npcItemdata[5] = layers[i].tileImageIndex[mapImgIndx][4];
														npcItemdata[6] = -1;
														mapNpcSprites[npcItemIndx] = new Monster(
																mapItemImg,
																npcItemdata);
														npcItemIndx++;
													} catch (RuntimeException re) {

														re.printStackTrace();
														GameUtil.log("imgIndex: "
																+ mapImgIndx);
														GameUtil.log("mapItemImgNum: "
																+ itemOffset);
														GameUtil.log("bbbb: "
																+ (layers[i].tileImageIndex[mapImgIndx][0] - itemOffset));
													}
												}
											}
										} catch (RuntimeException re) {
											re.printStackTrace();
											break cellLoop;
										}
									}
								}
								// A cell that gave no sprite leaves no entry, so the array keeps only the
								// sprites made, as buildSpriteList and the updates expect.
								if (npcItemIndx < mapNpcSprites.length) {
									Monster[] made = new Monster[npcItemIndx];
									System.arraycopy(mapNpcSprites, 0, made, 0, npcItemIndx);
									mapNpcSprites = made;
								}
							} catch (RuntimeException runtimeException) {
								GameUtil.log("mapLayer[" + i
										+ "] has error !!!!!");
								GameUtil.log("mapLayer[" + i
										+ "].layerSpeed: "
										+ layers[i].layerSpeed);
							}
						}
					} else {
						if (layers[i].attributeMap != null) {
							loadEffectImages();
							try {
								int mapWidth = layers[i].mapColumns;
								int mapHeight = layers[i].mapRows;
								// The first pass only counts enemy cells, so the array can be
								// sized and the frames loaded before any enemy is built.
								int totalEnemies = 0;
								for (int j = 0; j < mapHeight; j++) {
									for (int s = 0; s < mapWidth; s++) {
										int eid = ((layers[i].tileLayer[j][s] >> 16) & 0xFF)
												- 1;
										if (eid >= 0) {
											totalEnemies++;
										}
									}
								}
								if (totalEnemies > 0) {
									GameScreen.loadEnemyFrames();
								}
								enemies = new Monster[totalEnemies];
								int slot = 0;
								for (int j = 0; j < mapHeight; j++) {
									for (int s = 0; s < mapWidth; s++) {
										int eid = ((layers[i].tileLayer[j][s] >> 16) & 0xFF)
												- 1;
										if (eid >= 0) {
											// Type 2 enemy ids start 5 places further on, so
											// enemy1 on a type 2 map is built from enemy6.
											if (type == 2) {
												eid += 5;
											}
											// The first enemy of each id is built from enemyInfo
											// and scaled to the level of the player at
											// GameScreen.levelPlayerIndex; slotIds records its
											// slot so later enemies of that id can copy it.
											if (!Monster.slotUsed[eid]) {
												enemies[slot] = new Monster(
														"enemy"
																+ (eid + 1),
														GameScreen.enemyInfo);
												enemies[slot].spawnAt(
														tileWidth * s,
														(j + 1)
																* tileHeight
																- scrollYOffset,
														players[GameScreen.levelPlayerIndex].level);
												Monster.slotIds[eid] = slot;
												Monster.slotUsed[eid] = true;
											} else {
												// The copy is already scaled: it is placed with a
												// bonus level of 0.
												enemies[slot] = new Monster(
														enemies[Monster.slotIds[eid]]);
												enemies[slot].spawnAt(
														tileWidth
																* s,
														(j + 1)
																* tileHeight
																- scrollYOffset,
														0);
											}
											slot++;
										}
									}
								}
							} catch (Exception e) {
								GameUtil.log("createEnemy err");
								e.printStackTrace();
							}
							if (type == 1) {
								if (sceneIndex == 5) {
									if (stageVariant == 2) {
										if (Monster.randomRange(100) > 20) {
										}
									}
									// Variant 1 keeps only a boss, built from enemy5 at tile
									// column 4 and row 3. It zeroes all four side links, so update
									// opens no side exit until a new load.
									if (stageVariant == 1) {
										scene2Images = null;
										GameUtil.log("bossinit");
										enemies = new Monster[1];
										enemies[0] = new Monster(
												"enemy5",
												GameScreen.enemyInfo);
										enemies[0].spawnAt(
												tileWidth * 4,
												tileHeight * 3
														- scrollYOffset,
												players[GameScreen.levelPlayerIndex].level);
										Monster.slotIds[5] = 0;
										Monster.slotUsed[5] = true;
										GameUtil.log("bosscreate");
										rightScene = 0;
										rightStage = rightScene;
										leftScene = rightStage;
										leftStage = leftScene;
									}
								}
							} else if (type == 2) {
								// Stage 2 scene 28 keeps only a boss built from enemy10; its fire
								// images come from the player's sprite images.
								if (sceneIndex == 28) {
									GameUtil.log("bossinit");
									enemies = new Monster[1];
									enemies[0] = new Monster(
											"enemy10",
											GameScreen.enemyInfo);
									enemies[0].spawnAt(
											tileWidth * 4,
											tileHeight * 3
													- scrollYOffset,
											players[GameScreen.levelPlayerIndex].level);
									enemies[0].fireImages = players[0].sprites;
									Monster.slotIds[10] = 0;
									Monster.slotUsed[10] = true;
									GameUtil.log("bosscreate");
								}
							}
						}
					}
				} else {
					layers[i].scrollYOffset = GameUtil.getInt(mapData,
							"POS_LAYER" + i)
							* tileHeight;
				}
			}
			GameUtil.clearStageMap();
			// A 40-column map gives a 160-pixel minimap at x 40 on a 240-pixel screen.
			minimapWidth = mapCols * 4;
			minimapHeight = mapRows * 4;
			minimapX = (GameUtil.screenWidth - minimapWidth) >> 1;
			minimapY = GameUtil.screenHeight - (mapRows * 4) - 2
					+ GameUtil.screenTopY;
			mapPixelWidth = mapCols * tileWidth;
			scrollLimit = Math.abs(scrollYOffset) + tileHeight + (tileHeight / 2);
			needsRebuild = true;
			if (firstVisit) {
				if (sceneIndex == 102) {
					firstVisit = false;
					scrollMode = 3;
				}
			}
			// scrollMode picks where the player arrives: 2 at the right end, 3 at the left end, 0
			// and 1 near the exit tile. The spawnX and spawnY set here are what spawnAt
			// receives below. With 40 columns of 16 pixels on a 240-pixel screen, mode 2 gives
			// spawnX 624 and cameraX 400, the last full screen of the 640-pixel map.
			if (scrollMode == 2) {
				cameraY = 0;
				spawnX = (mapCols - 1) * tileWidth;
				cameraX = spawnX - GameUtil.screenWidth + tileWidth;
			} else if (scrollMode == 3) {
				cameraX = 0;
				cameraY = 0;
				spawnX = tileWidth;
			} else if (scrollMode == 0) {
				spawnX = exitX;
				cameraX = exitX - 64 - 11 * 2;
				spawnY = GameUtil.screenHeight - tileHeight * 2;
			} else if (scrollMode == 1) {
				spawnX = exitX;
				cameraX = exitX - 64 - 11 * 2;
				spawnY = GameUtil.screenHeight - tileHeight * 2;
			}
		}
		// Every path ends here, so the player is always placed with the spawn and mode chosen
		// above, and the snow is reset around the new camera.
		players[0].spawnAt(spawnX, spawnY, scrollMode);
		resetParticles();
	}

	/**
	 * Reads a big-endian short: the bytes 0xFF and 0xFE give 0xFFFE, which the cast turns into -2.
	 */
	public short readShort(byte[] buf, int offset) {
		return (short) (((buf[offset] << 8) & 0xFF00) + (buf[offset + 1] & 0xFF));
	}

	/**
	 * Orders sprites by posY, smallest first, so sprites further down the screen draw later and on
	 * top. A pair is skipped when neither sprite is in view or when both are dead, which leaves
	 * them in place.
	 */
	public void sortSprites(Monster[] spriteArray) {
		// bubble sort
		for (int i = 0; i < spriteArray.length; i++) {
			for (int j = 0; j < spriteArray.length - i - 1; j++) {
				if (!(spriteArray[j].inView || spriteArray[j + 1].inView)) {
					continue;
				}
				if ((spriteArray[j].state == Monster.MON_DEAD)
						&& (spriteArray[j + 1].state == Monster.MON_DEAD)) {
					continue;
				}
				if (spriteArray[j].posY > spriteArray[j + 1].posY) {
					Monster temp = spriteArray[j];
					spriteArray[j] = spriteArray[j + 1];
					spriteArray[j + 1] = temp;
				}
			}
		}
	}

	/**
	 * cursorType picks the exit arrows drawn on the main layer: 1 at the left end, 2 at the right
	 * end, 3 and 4 at the exit tile, 5 and 6 the right-end arrow with one exit arrow. animFrame %
	 * 4 moves each arrow up to 3 pixels for a bobbing effect.
	 */
	public void drawLayerDecor(Graphics g, int mapId) {
		switch (cursorType) {
		case 1:
			g.drawImage(
					stageUiImages[11],
					GameScreen.animFrame % 4 - cameraX,
					cameraY
							- scrollYOffset + tileHeight
							+ GameUtil.screenTopY,
					0);
			break;
		case 2:
			g.drawImage(
					stageUiImages[12],
					GameScreen.animFrame % 4 + layers[mapId].mapColumns
							* tileWidth - cameraX,
					cameraY
							- scrollYOffset + tileHeight
							+ GameUtil.screenTopY,
					24);
			break;
		case 3:
			g.drawImage(
					stageUiImages[13],
					exitX - cameraX,
					cameraY
							- scrollYOffset
							+ GameUtil.screenTopY
							+ (GameScreen.animFrame % 4),
					0);
			break;
		case 4:
			g.drawImage(
					stageUiImages[14],
					exitX - cameraX,
					cameraY
							+ GameUtil.screenTopY
							+ GameUtil.screenHeight
							+ (GameScreen.animFrame % 4),
					36);
			break;
		case 5:
			g.drawImage(
					stageUiImages[12],
					GameScreen.animFrame % 4 + layers[mapId].mapColumns
							* tileWidth - cameraX,
					cameraY + GameUtil.screenTopY - scrollYOffset
							+ (tileHeight),
					24);
			g.drawImage(
					stageUiImages[14],
					exitX - cameraX,
					cameraY
							+ GameUtil.screenTopY
							+ GameUtil.screenHeight
							+ (GameScreen.animFrame % 4),
					36);
			break;
		case 6:
			g.drawImage(
					stageUiImages[12],
					GameScreen.animFrame % 4 + layers[mapId].mapColumns
							* tileWidth - cameraX,
					cameraY + GameUtil.screenTopY - scrollYOffset
							+ (tileHeight),
					24);
			g.drawImage(
					stageUiImages[13],
					exitX - cameraX,
					cameraY
							- scrollYOffset
							+ GameUtil.screenTopY
							+ (GameScreen.animFrame % 4),
					0);
			break;
		}
	}

	/**
	 * Fills the draw array once after loadStage. Its length is Monster.instanceCount. NPCs and
	 * enemies both start at index 2, so a stage is expected to hold only one of the two lists;
	 * resetStageState clears both.
	 */
	public void buildSpriteList() {
		if (needsRebuild) {
			loadFrameImages();
			if (stageUiImages == null) {
				stageUiImages = GameUtil.loadAllImages("/stageui.img");
			}
			GameUtil.log("Sprite.sprCount: " + Monster.instanceCount);
			drawables = new Monster[Monster.instanceCount];
			drawables[0] = players[0];
			drawables[1] = effectSprites[0];
			if (mapNpcSprites != null) {
				for (int i = 2; i < (mapNpcSprites.length + 2); i++) {
					drawables[i] = mapNpcSprites[i - 2];
				}
			}
			if (enemies != null) {
				for (int i = 2; i < (enemies.length + 2); i++) {
					drawables[i] = enemies[i - 2];
				}
			}
			sortSprites(drawables);
			needsRebuild = false;
		} else {
			GameUtil.log("mapLayer has not initted !!!!!");
		}
	}

	/**
	 * Ends a stage before the next loadStage: turns a pending exit into scrollMode 1, clears the
	 * combo, bars, NPCs and enemies, and frees every enemy slot so that loadStage scales new
	 * enemies again. The instance count goes back to 1 for the player.
	 */
	public void resetStageState() {
		if (pendingExit) {
			scrollMode = 1;
			pendingExit = false;
		}
		players[0].comboCount = 0;
		players[0].hitCount = 0;
		Monster.showNames = false;
		hpBarSprites.removeAllElements();
		mapNpcSprites = null;
		if (enemies != null) {
			for (int i = 0; i < Monster.slotUsed.length; i++) {
				Monster.slotUsed[i] = false;
			}
		}
		enemies = null;
		if (players[0] != null) {
			Monster.instanceCount = 1;
			players[0].setState(1);
			// Kept for the next loadStage. Modes 2 and 3 leave spawnY alone, so the player
			// keeps its height across side exits.
			spawnY = players[0].posY;
		} else {
			Monster.instanceCount = 0;
		}
		System.gc();
	}

	int particleDrawX = 0;
	int particleDrawY = 0;
	final int maxParticles = 20;
	/**
	 * Horizontal sway in pixels for each snow frame, rising from 0 to 6 and back over 14 frames.
	 */
	final int[] waveFrames = { 2, 2, 4, 4, 4, 6, 6, 4, 4, 4, 2, 2, 0, 0 };
	int[] particleFrame = new int[maxParticles];
	int[] particleX = new int[maxParticles];
	int[] particleY = new int[maxParticles];
	int[] particleDrawW = new int[maxParticles];
	int[] particleAnimY = new int[maxParticles];
	int[] particleType = new int[maxParticles];
	public int maxShown = 30;
	int[] pendingItems = null;
	public Random rng = new Random();
	int comboCount = 0;
	int comboLimit = 30;
	int unusedU = 0;

	/**
	 * One frame of play: the player moves, then NPC collisions and triggers run on normal maps, or
	 * in-range enemies, drops and pickups are updated on other maps. The draw list is then
	 * re-sorted, the camera scrolls, the side and exit-tile transitions are checked, and the shake
	 * advances.
	 */
	public void update() {
		players[0].updatePlayer(enemies);
		Item.applyEffects(players[0]);
		if (isNormalMap) {
			if (mapNpcSprites != null) {
				for (int i = 0; i < mapNpcSprites.length; i++) {
					// In-view NPCs push the player back to the collision point computed from its
					// direction and speed.
					if (mapNpcSprites[i].inView) {
						collisionOut = players[0]
								.computeCollisionPoint(mapNpcSprites[i],
										players[0].moveDir,
										players[0].speed);
						players[0].posX = collisionOut[0];
						players[0].posY = collisionOut[1];
					}
					if (mapNpcSprites[i].type == Monster.TYPE_NAMED) {
						// Type 21 NPCs within 20 pixels vertically and 40 horizontally are charged
						// and remembered. lastTriggeredSprite is not cleared when the player walks
						// away.
						if ((Math.abs(players[0].posY
								- mapNpcSprites[i].posY) < 20)
								&& (Math.abs(players[0].posX
										- mapNpcSprites[i].posX) < 40)) {
							mapNpcSprites[i].setChargeLevel(1);
							lastTriggeredSprite = mapNpcSprites[i];
						} else {
							mapNpcSprites[i].setChargeLevel(0);
						}
					}
				}
			}
		} else {
			if (enemies != null) {
				for (int i = 0; i < enemies.length; i++) {
					if (enemies[i].inRange) {
						if (enemies[i].state != Monster.MON_DEAD) {
							// currentIndex counts the living in-range enemies seen so far in this
							// pass, so each update sees only those before it. It is reset after
							// the last index.
							Monster.currentIndex++;
						} else if (enemies[i].canPickup
								&& GameUtil.intersects(players[0].posX
										- (players[0].hitWidth >> 1),
										players[0].posY
												- players[0].bodyHeight,
										players[0].bodyWidth,
										players[0].bodyHeight,
										enemies[i].dropX, enemies[i].dropY,
										enemies[i].dropWidth,
										enemies[i].dropHeight)) {
							// A full inventory keeps the drop on the ground. It queues the refusal
							// message once, not again while it is the last message waiting.
							if (players[0]
									.pickUpItem(enemies[i].dropItemId)) {
								enemies[i].dropDone = true;
								enemies[i].canPickup = false;
								addChatLine(GameScreen.texts[1]
										+ GameScreen.items[(enemies[i].dropItemId)].name);
							} else {
								if (chatLines.size() == 0) {
									addChatLine(GameScreen.texts[2]);
								} else {
									String lastString = (String) chatLines
											.lastElement();
									if (!lastString.equals(GameScreen.texts[2])) {
										addChatLine(GameScreen.texts[2]);
									}
								}
							}
						}
						enemies[i].isActive = true;
						enemies[i].update(players[0]);
					}
					if (i == (enemies.length - 1)) {
						Monster.currentIndex = 0;
					}
				}
			}
		}
		sortSprites(drawables);
		// Scrolling left moves the camera by the player's speed, or by double the speed in states
		// 16 and 17. A step that would reach 0 or below is not taken, so the camera stops short of
		// the left edge.
		if (players[0].posX - cameraX < scrollLeftMargin) {
			if (cameraX > 0) {
				if ((players[0].state != 16)
						&& (players[0].state != 17)) {
					if ((cameraX - players[0].speed) > 0) {
						cameraX -= players[0].speed;
					}
				} else {
					if ((cameraX - (players[0].speed << 1)) > 0) {
						cameraX -= (players[0].speed << 1);
					}
				}
			}
			// A left exit fires when the player reaches the camera's left edge. The next stage
			// then arrives with scrollMode 2, at its right end.
			if (leftStage != 0) {
				if (leftScene != 0) {
					if (players[0].posX <= cameraX) {
						if (!GameScreen.keyHeld[0]) {
							if (GameScreen.gameStage == 1 && GameScreen.gameScene == 1) {
								if (leftScene == 9) {
									System.out.println("激活正版游戏");
									GameScreen.canStart = true;
								}
							}
						}
						GameScreen.gameStage = leftStage;
						GameScreen.gameScene = leftScene;
						scrollMode = 2;
						if (outDir == 1) {
							pendingExit = true;
						}
						resetStageState();
						GameScreen.screenState = 2;
					}
				}
			}
		}
		if (players[0].posX - cameraX > scrollRightMargin) {
			// Scrolling right doubles the step only in state 16, and a step that would reach the
			// map's right edge is not taken.
			if ((cameraX + GameUtil.screenWidth) < mapPixelWidth) {
				if (players[0].state == 16) {
					if ((cameraX + GameUtil.screenWidth
							+ (players[0].speed << 1)) < mapPixelWidth) {
						cameraX += (players[0].speed << 1);
					}
				} else {
					if ((cameraX + players[0].speed + GameUtil.screenWidth) < mapPixelWidth) {
						cameraX += players[0].speed;
					}
				}
			}
			if (rightStage != 0) {
				if (rightScene != 0) {
					// The right exit of stage 1 scene 4 opens only after Task.taskFinished is 1.
					if ((GameScreen.gameStage == 1) && (GameScreen.gameScene == 4)) {
						if (Task.taskFinished == 1) {
							if (players[0].posX >= mapPixelWidth) {
								GameScreen.gameStage = rightStage;
								GameScreen.gameScene = rightScene;
								scrollMode = 3;
								if (outDir == 2) {
									pendingExit = true;
								}
								resetStageState();
								GameScreen.screenState = GameScreen.STATE_LOADING_STAGE;
							}
						}
					} else {
						if (players[0].posX >= mapPixelWidth) {
							if (!GameScreen.keyHeld[0]) {
								if (GameScreen.gameStage == 1
										&& GameScreen.gameScene == 2
										&& rightScene == 3) {
									System.out.println("激活正版游戏");
									GameScreen.canStart = true;
								}
							}
							GameScreen.gameStage = rightStage;
							GameScreen.gameScene = rightScene;
							scrollMode = 3;
							if (outDir == 2) {
								pendingExit = true;
							}
							resetStageState();
							GameScreen.screenState = 2;
						}
					}
				}
			}
		}
		// Standing still on the exit box sets player state 20; moving with moveDir 1 over it sets
		// comboFlag, which starts the transition in the same frame. exitDir 1 chooses arrival mode
		// 0 and 2 mode 1; any other value keeps the current mode.
		if (centerStage != 0) {
			if (players[0].moveDir == 0) {
				if (GameUtil.intersects(players[0].screenX
						- players[0].halfBodyWidth,
						players[0].screenY - players[0].bodyHeight,
						players[0].bodyWidth, players[0].bodyHeight,
						exitX - cameraX, exitY - cameraY + GameUtil.screenTopY,
						32, 32)) {
					players[0].setState(20);
				}
			} else {
				if (players[0].moveDir == 1) {
					if (GameUtil.intersects(
							players[0].screenX
									- players[0].halfBodyWidth,
							players[0].screenY
									- players[0].bodyHeight,
							players[0].bodyWidth,
							players[0].bodyHeight,
							exitX - cameraX,
							exitY - cameraY
									+ GameUtil.screenTopY,
							32, 32)) {
						players[0].comboFlag = true;
					}
				}
			}
			if (players[0].comboFlag) {
				players[0].comboFlag = false;
				GameScreen.gameStage = centerStage;
				GameScreen.gameScene = centerScene;
				if (exitDir == 1) {
					scrollMode = 0;
				} else {
					if (exitDir == 2) {
						scrollMode = 1;
					}
				}
				resetStageState();
				GameScreen.screenState = GameScreen.STATE_LOADING_STAGE;
			}
		}
		tickShake();
	}

	/**
	 * Resets the slide, so a message added later starts sliding in from its beginning.
	 */
	public void clearChat() {
		if (chatLines.size() != 0) {
			chatLines.removeAllElements();
			chatLines = null;
			chatLines = new Vector();
		}
		chatOffset = 0;
		chatIdle = true;
	}

	public void clearIcons() {
		if (iconIds.size() != 0) {
			iconIds.removeAllElements();
			iconIds = null;
			iconIds = new Vector();
		}
		iconOffset = 0;
		iconsVisible = true;
	}

	/**
	 * Alternates the offset between -4 and 0: the counter goes 1 to 5 giving -4, 0, -4, 0, -4, and
	 * at 6 everything resets to 0.
	 */
	public void tickShake() {
		if (shaking) {
			shakeCounter++;
			if (shakeCounter % 2 == 0) {
				shakeOffset += 4;
			} else {
				shakeOffset -= 4;
			}
			if (shakeCounter >= 6) {
				shaking = false;
				shakeCounter = 0;
				shakeOffset = 0;
			}
		}
	}

	/**
	 * Scatters 20 flakes over the current view, with random sway frames and about one in four
	 * using the first snow image. Only stage type 1 does this.
	 */
	public void resetParticles() {
		if (stageType == 1) {
			for (int i = 0; i < maxParticles; i++) {
				particleDrawW[i] = 0;
				particleAnimY[i] = GameUtil.screenTopY;
				particleFrame[i] = Math.abs(rng.nextInt()) % waveFrames.length;
				particleX[i] = Math.abs(rng.nextInt()) % GameUtil.screenWidth
						+ cameraX;
				particleY[i] = Math.abs(rng.nextInt()) % GameUtil.screenHeight
						+ cameraY;
				if (Math.abs(rng.nextInt()) % 4 == 1) {
					particleType[i] = 0;
				} else {
					particleType[i] = 1;
				}
			}
		}
	}

	/**
	 * Draws each flake, wraps it to the other side when it leaves the screen horizontally, then
	 * advances its sway and drops it one pixel. With cameraY 0, no top offset and a start y of
	 * 100, the flake is first drawn at -100 and is respawned once it reaches y 321.
	 */
	public void updateParticles(Graphics g) {
		for (int i = 0; i < maxParticles; i++) {
			particleDrawX = (particleX[i] + particleDrawW[i]) - cameraX; // horizontal
			particleDrawY = (-particleY[i] + particleAnimY[i]) - cameraY
					+ GameUtil.screenTopY; // vertical
			g.drawImage(
					GameScreen.snowImages[particleType[i]],
					particleDrawX, particleDrawY, 0);
			if (particleDrawX < 0) {
				particleX[i] = GameUtil.screenWidth - particleDrawW[i] + cameraX;
			}
			if (particleDrawX > GameUtil.screenWidth) {
				particleX[i] = cameraX - particleDrawW[i];
			}
		}
		for (int i = 0; i < maxParticles; i++) {
			particleDrawW[i] = waveFrames[particleFrame[i]];
			particleFrame[i] = (++particleFrame[i]) % waveFrames.length;
			particleAnimY[i] += 1;
			if (particleAnimY[i] - particleY[i] > GameUtil.screenHeight
					+ GameUtil.screenTopY) {
				particleDrawW[i] = 0;
				particleAnimY[i] = GameUtil.screenTopY;
				particleFrame[i] = Math.abs(rng.nextInt()) % waveFrames.length;
				particleX[i] = Math.abs(rng.nextInt()) % GameUtil.screenWidth
						+ cameraX;
				particleY[i] = Math.abs(rng.nextInt()) % GameUtil.screenHeight
						+ cameraY;
				if (Math.abs(rng.nextInt()) % 4 == 1) {
					particleType[i] = 0;
				} else {
					particleType[i] = 1;
				}
			}
		}
	}

	/**
	 * Key count grows with the second player's level: 4 below level 5, then one more every 5
	 * levels up to 9 keys at levels 25-29, and 10 from 30 up. Each test draws a fresh random
	 * number, so the three checks of a branch are independent tries, and a key that fails them all
	 * also becomes 57.
	 */
	public void initAnswerKeys() {
		if (answerCodes == null) {
			int keyNum = 10;
			if (players[1].level < 5) {
				keyNum = 4;
			} else if (players[1].level >= 5 && players[1].level < 10) {
				keyNum = 5;
			} else if (players[1].level >= 10 && players[1].level < 15) {
				keyNum = 6;
			} else if (players[1].level >= 15 && players[1].level < 20) {
				keyNum = 7;
			} else if (players[1].level >= 20 && players[1].level < 25) {
				keyNum = 8;
			} else if (players[1].level >= 25 && players[1].level < 30) {
				keyNum = 9;
			} else if (players[1].level < 30) {
				keyNum = 0;
			}
			answerCodes = new int[keyNum];
			inputKeys = new int[keyNum];
			for (int i = 0; i < answerCodes.length; i++) {
				int aimKey;
				if (Math.abs(rng.nextInt()) % 10 == 1
						|| Math.abs(rng.nextInt()) % 10 == 2
						|| Math.abs(rng.nextInt()) % 10 == 3) {
					aimKey = 51;
				} else if (Math.abs(rng.nextInt()) % 10 == 4
						|| Math.abs(rng.nextInt()) % 10 == 5
						|| Math.abs(rng.nextInt()) % 10 == 6) {
					aimKey = 54;
				} else if (Math.abs(rng.nextInt()) % 10 == 7
						|| Math.abs(rng.nextInt()) % 10 == 8
						|| Math.abs(rng.nextInt()) % 10 == 9) {
					aimKey = 57;
				} else {
					aimKey = 57;
				}
				answerCodes[i] = aimKey;
				inputKeys[i] = 0;
			}
		}
	}

	/**
	 * Also resets keyStep, so recordKey stops storing keys until it is set to 1 again.
	 */
	public void resetCombo() {
		comboCount = 0;
		keyStep = 0;
		comboLimit = 30;
	}

	public void applySavedHp() {
		if (hpPending) {
			players[0].hp = savedHp;
			hpPending = false;
		}
	}
}
