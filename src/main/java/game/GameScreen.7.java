package game;

import com.a.a.bj.c;
import com.a.a.bj.l;
import com.a.a.bj.o;
import com.a.a.bj.p;
import java.io.IOException;
import java.util.Vector;

public class GameScreen extends c implements Runnable {
	public static final int MODE_SHOP = 1;
	public static int textOffset = 0;
	public static int gameStage = 1;
	public static int gameScene = 1;
	public static int screenState = 0;

	public static int screenWidth = 10;
	public static int screenHeight = 10;
	public static int offsetY = 0;

	public static int[] keyCodes = new int[8];

	public static String[] texts = null;
	public static Item[] items = null;

	public static boolean paused = false;
	public static int animFrame = 0;

	private static int bandHeight = 0;
	public static int menuMode = 0;

	public static int selectedItem = 0;
	public static int[] activeIds = null;

	public static final l font = l.e(0, 0,
			8);

	private static final int[] barIcons = { 8, 8, 8, 9, 9, 9 };
	public static p[] imagesA = null;
	public static p[] actorImages = null;
	public static p[] imagesC = null;
	public static p[] images = null;
	public static p[] imagesD = null;
	public static p[] imagesE = null;
	public static p[] iconImages = null;
	public static p[] cachedSprites = null;
    int itemHeight;
	int panelWidth;
	int anchorBottom;
	int panelMidHeight;
	int panelHalfTop;
	int anchorHalf;
	KeyBuffer input;
	String[] itemLists;
	public int[] activeIndexes;
	int lastIndex;
	String[] texts2;
	public Player2[] players;
	int cursorX2;
	int animFrame2;
	Vector dragXs;
	Vector dragYs;
	Vector activeEvents;
	boolean backLocked;

	p backgroundImage;
	boolean blinkDir;
	public int[][] hitBoxes;
	public int[] hotspotTypes;
	public int[] slotCounts;
	int blinkFrame;
	int itemCount;
	int slotCursor;
	int arrowFrame;
	int holdFrame;

	int backFrame;
	int barProgress;
	private int[][] effectLevels;
	private String[] menuItems;
	public int layoutMode;
	private String[] categoryNames;
	int selectedTab;
	int selectedRow;
	int cursorOffset2;
	int rowHeight;
	int blinkTick;
	Inventory featureFlags;
	final int cellHeight;
	boolean atLastRow;
	boolean hasMoreRows;
	int gridCols;
	int columnCount;

	public p[] buttonImages;
	public p[] arrowImages;
	p[] itemIcons;
	int currentStep;
	boolean fastFlag;
	p[] buttonImages3;
	p[] endImages;
	p[] finalImages;
	p[] moveImages;
	p[] emptyImages;
	public p[] backImages;
	public p[] barImages;

	public void paintMenu(o graphics, int option) {
		
		if (menuMode == 3) {
			drawFrame(graphics, 30, offsetY + 61, screenWidth - 122 + 61,
					screenHeight - 122);
			graphics.a(font);
			graphics.setColor(16777215);
			int width = images[12].getWidth();
			int left = (screenWidth - width * 3) / 2;
			graphics.a(texts[46], left, cellHeight + 61 + offsetY, 0);
			drawArrow(graphics, screenWidth / 2 - 20, screenHeight / 2 + offsetY, 2);
			drawArrow(graphics, screenWidth / 2 + 20, screenHeight / 2 + offsetY, 3);
			GameUtil.drawCount(graphics, cursorOffset2,
					StageScene.frameAndNumImages, screenWidth / 2 - 10, screenHeight
							/ 2 + offsetY - 5, 7, 18);
			graphics.a(images[animFrame % 5 + 3], 71, screenHeight - 122 - 4, 36);
			graphics.setColor(16777215);
			if (option == 1) {
				// option 1 shows ID less price * count; option 2 adds half the price per unit,
				// with integer division, so a price of 15 adds 7 per unit.
				GameUtil.drawNumber(graphics, players[0].ID - items[selectedItem].price
						* cursorOffset2, StageScene.frameAndNumImages, screenWidth - 366,
						screenHeight - 61 - 61 - 25 + 10, 9, 18);
			} else if (option == 2) {
				int id = players[0].ID;
				GameUtil.drawNumber(graphics, id + items[selectedItem].price / 2
						* cursorOffset2,
						StageScene.frameAndNumImages, screenWidth - 366 + 20, screenHeight
								- 61 - 61 - 25 + 10, 9, 18);
			}
			graphics.setColor(64463);
			graphics.g(52, screenHeight - 122 + offsetY + (itemHeight + 40)
					- itemHeight, width, images[activeIds[0]].getHeight());
			graphics.a(images[12], 20, screenHeight - 122 + offsetY + (itemHeight + 40)
					- itemHeight, 0);
			graphics.a(images[activeIds[0]], 52, screenHeight - 122 + offsetY
					+ (itemHeight + 40) - itemHeight, 0);
			graphics.a(images[14], width + 52, screenHeight - 122 + offsetY + (itemHeight + 40)
					- itemHeight, 0);
			// The second entry is drawn only when activeIds holds at least two ids.
			if (activeIds.length > 1) {
				graphics.setColor(64463);
				graphics.g(screenWidth - 122 + 61 - 22, screenHeight - 122 + offsetY
						+ (itemHeight + 40) - itemHeight, width, images[activeIds[1]]
						.getHeight());
				graphics.a(images[12], screenWidth - 122 + 61 - 22 - width,
						screenHeight - 122 + offsetY + (itemHeight + 40) - itemHeight,
						0);
				graphics.a(images[activeIds[1]], screenWidth - 122 + 61 - 22,
						screenHeight - 122 + offsetY + (itemHeight + 40) - itemHeight,
						0);
				graphics.a(images[14], screenWidth - 122 + 61 - 22 + width,
						screenHeight - 122 + offsetY + (itemHeight + 40) - itemHeight,
						0);
			}
		}

	}

	public void drawFrame(o graphics, int x, int y, int w, int h) {
		graphics.h(x, y, w, h);

		// vertical gradient: brightening in the upper half, darkening in the lower half
		int segment = h / 38;
		// Forty bands of h / 38 pixels each, starting 6 pixels below y. With h = 320 each band is
		// 8 pixels, and the colour rises 0, 9, ... 179 and then falls 189, 179, ... 9.
		for (int row = 0; row < 20; row++) {
			graphics.setColor(row * 189 / 20);
			graphics.g(x, y + 6 + row * segment, w, segment);
		}
		for (int row = 0; row < 20; row++) {
			graphics.setColor((20 - row) * 189 / 20);
			graphics.g(x, y + 6 + (row + 20) * segment, w, segment);
		}
		// tiled border edges, then the four corners
		int columns = w / 75 + 1;
		int rows = h / 16 + 1;
		for (int col = 0; col < columns; col++) {
			graphics.a(StageScene.frameAndNumImages[11], col * 75 + x, y, 0);
			graphics.a(StageScene.frameAndNumImages[10], col * 75 + x, y + h - 6, 0);
		}
		for (int r = 0; r < rows; r++) {
			graphics.a(StageScene.frameAndNumImages[16], x, r * 16 + y, 0);
			graphics.a(StageScene.frameAndNumImages[17], x + w - 6, r * 16 + y, 0);
		}
		graphics.a(StageScene.frameAndNumImages[12], x, y, 0);
		graphics.a(StageScene.frameAndNumImages[13], x + w - 6, y, 0);
		graphics.a(StageScene.frameAndNumImages[15], x, y + h - 6, 0);
		graphics.a(StageScene.frameAndNumImages[14], x + w - 6, y + h - 6, 0);
		graphics.h(0, offsetY, screenWidth, screenHeight);
	}

	// reads the entries INDEX_1 .. INDEX_n, where n is given by INDEX_NUM
	public String[] readIndexedStrings(String name) {
		// An INDEX_NUM of 0 gives an empty array. Entries are numbered from 1, so result[0] holds
		// INDEX_1.
		String[] result = new String[this.getIntOption(name, "INDEX_NUM")];
		int length = result.length;

		for (int index = 0; index < length; ++index) {
			result[index] = this.textSafe(name,
					new StringBuffer().append("INDEX_").append(index + 1)
							.toString());
		}

		return result;
	}

	// parses the text up to the first carriage return
	int parseLeadingInt(String text) {
		// Character 13 is a carriage return, so "42\r" gives 42. Any other non-digit text throws
		// NumberFormatException.
		return Integer.parseInt(String.valueOf(text.indexOf(13) != -1 ? text
				.substring(0, text.indexOf(13)) : text));
	}

	// big-endian 16-bit value
	public short readShort(byte[] bytes, int offset) {
		// Masking the low byte keeps a negative byte from spreading its sign bits: bytes {1, -1}
		// give 256 + 255 = 511. Results above 32767 come back negative after the cast to short.
		return (short) ((bytes[offset] << 8 & '\uff00') + (bytes[offset + 1] & 255));

	}

	public void drawMessages(o graphics) {
		int start = 0;
		if (emptyImages == null) {
			
		}

		graphics.h(0, 0, this.getWidth(), this.getHeight());
		if (activeEvents.size() > 0) {
			int row;
			for (row = 0; row < activeEvents.size(); ++row) {
			
				// Each entry in activeEvents is a countdown kept as a decimal string, and
				// dragXs/dragYs hold its position at the same index. An entry is dropped from all
				// three vectors together once it reaches 0, so the vectors stay the same length.
				if (Integer.parseInt((String) activeEvents.elementAt(row)) == 0) {
					activeEvents.removeElementAt(row);
					dragXs.removeElementAt(row);
					dragYs.removeElementAt(row);
				}
			}

			for (; start < activeEvents.size(); ++start) {
				graphics
						.a(
								emptyImages[Integer
										.parseInt((String) activeEvents
												.elementAt(start))],
								Integer.parseInt((String) dragXs
										.elementAt(start)),
								Integer.parseInt((String) dragYs
										.elementAt(start)), 3);
				// The counter also picks the image: an entry with value 3 draws emptyImages[3],
				// then 2, then 1, one step per call, and is removed when it reaches 0.
				row = Integer.parseInt((String) activeEvents.elementAt(start));
				if (row > 0) {
					--row;
				}

				activeEvents.setElementAt(
						new StringBuffer().append("").append(row).toString(),
						start);
			}
		}

	}

	public void paintHud(o graphics, int mode) {
		paintBackdrop(graphics);
		paintWipe(graphics, players[0].inventory, this.panelWidth + 8,
				this.offsetY + 8, 0);
		drawFrameBox(graphics, 0, offsetY, this.panelWidth, this.anchorBottom);
		drawFrameBox(graphics, 0, this.anchorBottom + offsetY, this.panelWidth, this.panelMidHeight);
		drawFrameBox(graphics, 0, this.anchorHalf + offsetY, panelWidth, screenHeight
						- this.anchorHalf);
		drawFrameBox(graphics, this.panelWidth, offsetY, panelWidth, screenHeight);
		graphics.setColor(16777215);
		if (mode == 0) {
			graphics.a(texts[25], this.panelWidth - graphics.kM().cE(texts[23]) >> 1,
					(this.anchorBottom - graphics.kM().getHeight() >> 1)
							+ offsetY, 0);
		} else if (mode == 1) {
			graphics.a(texts[26], this.panelWidth - graphics.kM().cE(texts[23]) >> 1,
					(this.anchorBottom - graphics.kM().getHeight() >> 1)
							+ offsetY, 0);
		}

		// The player is drawn before the slot frames, so the frames and icons are painted over it.
		players[0].draw(graphics, panelWidth >> 1,
				(this.screenHeight >> 1) + offsetY + 40);
		// The slot frame is always drawn, and the item icon is placed 4 pixels inside it only when
		// the slot holds an item.
		if (!players[0].inventory.hasSlotItem(0)) {
			graphics.a(images[0], 0, this.anchorBottom + offsetY, 0);
		} else {
			graphics.a(images[0], 0, this.anchorBottom + offsetY, 0);
			graphics.a(itemIcons[items[players[0].inventory.getSlotItem(0)].imageId], 4,
					this.anchorBottom + 4 + this.offsetY,
					0);
		}
		if (!players[0].inventory.hasSlotItem(1)) {
			graphics.a(images[1], 0, this.anchorHalf + this.offsetY
					- images[1].getHeight(), 0);
		} else {
			
			graphics.a(images[1], 0, this.anchorHalf + this.offsetY
					- images[1].getHeight(), 0);
			graphics.a(itemIcons[items[players[0].inventory.getSlotItem(1)].imageId], 4,
					this.anchorHalf - 4 + this.offsetY
							- images[1].getHeight(), 0);
		}
		if (!players[0].inventory.hasSlotItem(2)) {
			graphics.a(images[2],
							this.panelWidth - images[2].getWidth(),
		
							(this.screenHeight >> 1) + this.offsetY
									- (images[2].getHeight() >> 1), 0);
		} else {
			
			graphics.a(images[2],
							this.panelWidth - images[2].getWidth(),
							(this.screenHeight >> 1) + this.offsetY
									- (images[2].getHeight() >> 1), 0);
			graphics.a(itemIcons[items[players[0].inventory.getSlotItem(2)].imageId],
							this.panelWidth - 4 - images[2].getWidth(),
							(this.screenHeight >> 1) + this.offsetY
									- (images[2].getHeight() >> 1), 0);
		}

		// Five frames, images[3..7], cycle with animFrame.
		graphics.a(images[this.animFrame % 5 + 3], 10, this.anchorHalf + 6
				+ this.offsetY, 0);
		graphics.setColor(16777215);
		int id = players[0].ID;
		p[] frameImages = StageScene.frameAndNumImages;
		int idX = panelWidth - 8;
		int idY =this.anchorHalf + 8;
		GameUtil.drawNumber(graphics, id, frameImages, idX,
				offsetY + idY, 9, 18);
		// barIcons holds each icon for three frames: 8, 8, 8, 9, 9, 9.
		graphics.a(images[this.barIcons[this.animFrame
						% this.barIcons.length]], 10, anchorHalf + 22
						+ offsetY, 0);
		int points = players[0].getPoints();
		p[] pointsImages = StageScene.frameAndNumImages;
		int pointsX = this.panelWidth - 8;
		int pointsY =this.anchorHalf + 24;
		GameUtil.drawNumber(graphics, points, pointsImages, pointsX,
				offsetY + pointsY, 9, 18);
		this.drawItemCell(graphics, this.players[0].inventory, this.panelWidth + 8,
				this.offsetY + 8);
		this.drawItemDetail(graphics, this.players[0].inventory, mode);
		this.paintCursor(graphics, this.panelWidth + 8, this.offsetY + 8);

		paintFooter(graphics);
		graphics.a(moveImages[2], screenWidth >> 1, screenHeight, 36);
		graphics.a(moveImages[3], (screenWidth >> 1) + 20 + moveImages[1].getWidth(),
				screenHeight, 36);

	}

	public void paintFooter(o graphics) {

		graphics.h(0, 0, getWidth(), getHeight());
		graphics.a(backgroundImage, this.screenWidth, this.screenHeight, 40);
	}

	public void paintCursor(o graphics, int x, int y) {
		// The arrows bob 0..3 pixels with animFrame. A smaller black triangle is drawn 1 pixel
		// offset over a white one.
		if (this.atLastRow) {
			graphics.setColor(16777215);
			this.drawTriangle(graphics, x + 122 + 61, y + this.animFrame % 4,
					0, 5);
			graphics.setColor(0);
			this.drawTriangle(graphics, x + 122 + 61, y - 1 + this.animFrame % 4,
					0, 2);
		}

		if (this.hasMoreRows) {
			graphics.setColor(16777215);
			this.drawTriangle(graphics, x + 122 + 61, screenHeight + y - 61
					+ this.animFrame % 4, 1, 4);
			graphics.setColor(0);
			this.drawTriangle(graphics, x + 122 + 61, screenHeight + y - 61 + 1
					+ this.animFrame % 4, 1, 2);
		}

	}

	public void paintMoveIcons(o graphics) {
		
		// The images are loaded once. An image that fails to load stays null in moveImages.
		if (moveImages == null) {
			moveImages = new p[8];
			for (int index = 0; index < moveImages.length; index++) {
				try {
					moveImages[index] = p
							.cG(new StringBuffer().append("/move/move")
									.append(index).append(".png").toString());
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
		// while moving, the arrow for the current direction is drawn highlighted
		if (players[0].state == 2) {
			switch (players[0].direction) {
			case 0:
				graphics.a(moveImages[4], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.a(moveImages[1], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.a(moveImages[2], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.a(moveImages[3], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				
				break;
			case 1:
				graphics.a(moveImages[5], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.a(moveImages[0], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.a(moveImages[2], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.a(moveImages[3], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				break;
			case 2:
				graphics.a(moveImages[0], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.a(moveImages[1], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.a(moveImages[6], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.a(moveImages[3], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				break;
			case 3:
				graphics.a(moveImages[0], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.a(moveImages[1], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.a(moveImages[2], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.a(moveImages[7], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				break;
			}

		} else {
			graphics.a(moveImages[0], moveImages[0].getWidth() + 5 - 25,
					screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
			graphics.a(moveImages[1], moveImages[0].getWidth() + 5 - 25,
					screenHeight - moveImages[1].getHeight(), 0);
			graphics.a(moveImages[2], 5,
					screenHeight - (moveImages[1].getHeight() + 5 >> 1)
							- moveImages[1].getHeight() - 5, 0);
			graphics.a(moveImages[3], moveImages[0].getWidth() + 5
					+ 20, screenHeight
					- (moveImages[1].getHeight() + 5 >> 1)
					- moveImages[1].getHeight(), 0);

		}

	}

	public void paintShop(o graphics) {
		drawFrame(graphics, 0, 0, screenWidth, screenHeight);
		
		graphics.setColor(-1);
		graphics.a("道具商城", screenWidth >> 1, 10, 17);

		for (int index = 0; index < featureFlags.size(); index++) {
			// Items with imageId 0 are skipped, but the y position still uses the list index, so
			// they leave an empty row.
			if (items[featureFlags.getItemId(index)].imageId != 0) {
				graphics.a(itemIcons[items[featureFlags.getItemId(index)].imageId], 10,
						itemIcons[items[featureFlags.getItemId(index)].imageId]
								.getHeight()
								* index + 50, 0);
				graphics.a(items[featureFlags.getItemId(index)].name,
						itemIcons[items[featureFlags.getItemId(index)].imageId]
								.getWidth() + 10,
						itemIcons[items[featureFlags.getItemId(index)].imageId]
								.getHeight()
								* index + 65, 0);
			}

		}

		graphics.a(font);
		drawFrameBox(graphics, screenWidth - 50, screenHeight - 35, 50, 35);
		graphics.a("返回", screenWidth - 5, screenHeight - 5, 40);
		drawBuyDialog(graphics, featureFlags, 0);
	}

	// maps the configured key codes to the game's action codes 101..108
	@Override
	public int getGameAction(int code) {
		// The first match wins if two configured codes are equal. A code that matches nothing is
		// returned unchanged.
		if (code == keyCodes[0]) {
			code = 101;
		} else if (code == keyCodes[1]) {
			code = 102;
		} else if (code == keyCodes[2]) {
			code = 103;
		} else if (code == keyCodes[3]) {
			code = 104;
		} else if (code == keyCodes[4]) {
			code = 105;
		} else if (code == keyCodes[5]) {
			code = 106;
		} else if (code == keyCodes[6]) {
			code = 107;
		} else if (code == keyCodes[7]) {
			code = 108;
		}
		return code;
	}

	public void paintBattle(o graphics) {
		if (cursorX2 > 0) {
			// Values 1 and 2 repeat the slot logic with the endImages[cursorX2 - 1] overlay on
			// top. From 3 on, finalImages plays one frame per call and then finishes like a filled
			// slot.
			if (cursorX2 < 3) {
				graphics
						.a(buttonImages3[0],
								screenWidth >> 1, 0, 17);
				// The blink frame goes back and forth between 0 and slotCursor, one step every 10
				// ticks, and picks buttonImages3[13 + blinkFrame].
				if (!blinkDir) {
					if (blinkFrame == slotCursor) {
						blinkDir = true;
					} else {
						if (blinkTick % 10 == 0) {
							blinkFrame++;
						}
					}
				} else {
					if (blinkFrame == 0) {
						blinkDir = false;
					} else {
						if (blinkTick % 10 == 0) {
							blinkFrame--;
						}
					}
				}
				graphics
						.a(
								buttonImages3[blinkFrame + 13],
								screenWidth >> 1, 0,
								 17);
				// Once every slot is filled, holdFrame counts up to 4, one step every 5 ticks,
				// using frames 18..22. The pattern is applied only when the count reaches 4.
				if (slotCursor == itemCount) {
					if (holdFrame == 4) {
						int value = GameData.patternValues[players[0].characterType][selectedTab][selectedRow];
						players[0].applyPattern(
								GameData.patternIds[players[0].characterType][selectedTab][selectedRow],
								GameData.patternParams[players[0].characterType][selectedTab][selectedRow],
								value);
						effectLevels[4][0] = 3;
						// backLocked is cleared only on the path to state 19. The same end
						// sequence also runs after the final animation and in the cursorX2 == 0
						// branch.
						if (!backLocked) {
							screenState = 8;
						} else {
							screenState = 19;
							backLocked = false;
							fastFlag = true;
							currentStep = 20;
						}
						resetPointLayout();
					} else {
						if (blinkTick % 5 == 0) {
							holdFrame++;
						}
					}
					graphics.a(buttonImages3[holdFrame + 18], screenWidth >> 1, 0, 17);
				}
				for (int index = 0; index < hitBoxes.length; index++) {
					switch (hotspotTypes[index]) {
					case 0:
						graphics.a(
								buttonImages3[1], hitBoxes[index][0], hitBoxes[index][1],
								 0);
						break;
					case 1:
						if (activeIndexes[slotCursor] == index) {
							// The arrow cycles through frames 2..5 on every paint while this
							// hotspot is the current slot.
							arrowFrame = ++arrowFrame % 4;
							graphics.a(buttonImages3[arrowFrame + 2],
									hitBoxes[index][0], hitBoxes[index][1], 0);
						} else {
							graphics.a(buttonImages3[1],
									hitBoxes[index][0], hitBoxes[index][1], 0);
						}
						break;
					case 2:
						// A type-2 hotspot counts from its current value up to 5 every second
						// tick, then holds frame 12.
						if (slotCounts[index] != 5) {
							if (blinkTick % 2 == 0) {
								slotCounts[index]++;
							}
						}
						graphics.a(buttonImages3[slotCounts[index] + 7],
								hitBoxes[index][0], hitBoxes[index][1], 0);
						break;
					}
				}
				graphics
						.a(endImages[cursorX2 - 1], 0, 0, 0);
			} else {
				graphics.a(finalImages[animFrame2], 0, 0, 0);
				if (animFrame2 < finalImages.length - 1) {
					animFrame2++;
				} else {
					effectLevels[4][0] = 3;
					if (!backLocked) {
						screenState = 8;
					} else {
						screenState = 19;
						backLocked = false;
						fastFlag = true;
						currentStep = 20;
					}
					resetPointLayout();
				}
			}
		} else {
			graphics.a(buttonImages3[0], screenWidth >> 1, 0,
					 17);
			if (!blinkDir) {
				if (blinkFrame == slotCursor) {
					blinkDir = true;
				} else {
					if (blinkTick % 10 == 0) {
						blinkFrame++;
					}
				}
			} else {
				if (blinkFrame == 0) {
					blinkDir = false;
				} else {
					if (blinkTick % 10 == 0) {
						blinkFrame--;
					}
				}
			}
			graphics
					.a(
							buttonImages3[blinkFrame + 13],
							screenWidth >> 1, 0,
							 17);
			if (slotCursor == itemCount) {
				if (holdFrame == 4) {
					int value = GameData.patternValues[players[0].characterType][selectedTab][selectedRow];
					players[0].applyPattern(
							GameData.patternIds[players[0].characterType][selectedTab][selectedRow],
							GameData.patternParams[players[0].characterType][selectedTab][selectedRow],
							value);
					effectLevels[4][0] = 3;
					if (!backLocked) {
						screenState = 8;
					} else {
						screenState = 19;
						backLocked = false;
						fastFlag = true;
						currentStep = 20;
					}
					resetPointLayout();
				} else {
					if (blinkTick % 5 == 0) {
						holdFrame++;
					}
				}
				graphics.a(buttonImages3[holdFrame + 18], screenWidth >> 1, 0, 17);
			}
			for (int index = 0; index < hitBoxes.length; index++) {
				switch (hotspotTypes[index]) {
				case 0:
					graphics.a(
							buttonImages3[1], hitBoxes[index][0], hitBoxes[index][1],
							 0);
					break;
				case 1:
					if (activeIndexes[slotCursor] == index) {
						arrowFrame = ++arrowFrame % 4;
						graphics.a(buttonImages3[arrowFrame + 2],
								hitBoxes[index][0], hitBoxes[index][1], 0);
					} else {
						graphics.a(buttonImages3[1],
								hitBoxes[index][0], hitBoxes[index][1], 0);
					}
					break;
				case 2:
					if (slotCounts[index] != 5) {
						if (blinkTick % 2 == 0) {
							slotCounts[index]++;
						}
					}
					graphics.a(buttonImages3[slotCounts[index] + 7],
							hitBoxes[index][0], hitBoxes[index][1], 0);
					break;
				}
			}
		}
		if (blinkTick % 2 == 0) {
			backFrame = ++backFrame % 4;
		}
		graphics.a(backImages[backFrame],
				screenWidth, screenHeight, 40);
		if (!backLocked) {
			// The bar advances every 20 ticks only while the slots are still unfilled and
			// backLocked is off.
			if (blinkTick % 20 == 0) {
				if (slotCursor != itemCount) {
					barProgress++;
				}
			}
		}
		// the time bar is clipped to the part that is still left
		graphics.a(barImages[0], 0, screenHeight, 36);
		// The width is truncated per step before the multiplication: a 200-pixel image with
		// lastIndex 4 gives 40 per step, so barProgress 2 leaves 120.
		graphics
				.h(0, screenHeight - barImages[0].getHeight(),
						barImages[1].getWidth() / (lastIndex + 1)
								* (lastIndex + 1 - barProgress), barImages[0]
								.getHeight());
		graphics.a(barImages[1], 0, screenHeight, 36);
		// When time runs out, the next hotspot set is read from itemLists as ';'-separated
		// indexes. Each index must be below hotspotTypes.length, and the counters are reset for
		// the new round.
		if (barProgress == lastIndex + 1) {
			cursorX2++;
			int value = GameData.patternIds[players[0].characterType][selectedTab][selectedRow];
			String[] parts = split(itemLists[value], ";");
			activeIndexes = new int[parts.length];
			for (int index = 0; index < hotspotTypes.length; index++) {
				hotspotTypes[index] = 0;
			}
			for (int index = 0; index < parts.length; index++) {
				activeIndexes[index] = Integer.parseInt(parts[index]);
				hotspotTypes[Integer.parseInt(parts[index])] = 1;
			}
			blinkFrame = 0;
			slotCursor = 0;
			itemCount = parts.length;
			holdFrame = 0;
			barProgress = 0;
		}
		graphics.h(0, 0, this.getWidth(), this.getHeight());
		this.drawMessages(graphics);
	}

	
	public void startGame() {

		// Frame images are loaded before the thread starts, because drawFrame and the number
		// drawing index StageScene.frameAndNumImages.
		StageScene.loadFrameImages();
		screenState = 32;

		new Thread(this).start();
	}

	
	public void unloadGame() {
		SoundPlayer.stopAll();
		paused = false;
		buttonImages = null;
		imagesA = null;
		actorImages = null;
		imagesC = null;
		arrowImages = null;
		images = null;
		imagesD = null;
		imagesE = null; 
		iconImages = null;
		cachedSprites = null;
		StageScene.stageUiImages = null;
		// The save uses the current layoutMode, so the save must come before layoutMode is reset.
		// players itself must already exist.
		if (players[0] != null) {
			writeSaveData(layoutMode);
		}
		layoutMode = 1;
		screenState = 1000;
	}

	
	public void initGame() {
		int index = 0;

		this.input = new KeyBuffer(this.hasRepeatEvents());

		keyCodes = KeyBuffer.keyCodes;
		screenWidth = 480;
		screenHeight = 320;
		
		// The translation lines must be loaded before the menu and category names are copied out
		// of texts2.
		texts = readLines("/global.properties");
		this.texts2 = readLines("/translate.txt");
		this.menuItems = new String[3];

		for (int row = 0; row < this.menuItems.length; ++row) {
			// The entries are three lines apart: textOffset + 3, + 6, + 9.
			this.menuItems[row] = this.texts2[textOffset + 3 + row * 3];
		}

		this.categoryNames = new String[7];

		for (; index < this.categoryNames.length; ++index) {
			// The categories start at textOffset + 15, three lines apart, up to textOffset + 33.
			this.categoryNames[index] = this.texts2[textOffset + 15 + index * 3];
		}
		
		gameStage = 1;
		gameScene = 101;

		GameUtil.setScreenSize(screenWidth, screenHeight);

		// At 480x320 this gives rowHeight 16, bandHeight 8, panelWidth 240, anchorBottom 64,
		// panelMidHeight 192 and panelHalfTop 32.
		rowHeight = screenHeight / 19;

		bandHeight = screenHeight / 38;

		panelWidth = screenWidth >> 1;

		anchorBottom = screenHeight / 5;

		panelMidHeight = screenHeight / 5 * 3;

		panelHalfTop = anchorBottom >> 1;

		// This places anchorHalf at 256, the start of the bottom panel in paintHud.
		anchorHalf = anchorBottom + panelMidHeight;

		columnCount = 3;
		gridCols = 8;
	}

	
}
