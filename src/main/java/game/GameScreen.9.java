package game;

import com.a.a.bj.l;
import com.a.a.bj.o;
import com.a.a.bj.p;
import java.util.Vector;

/**
 * Draws every game screen by switching on screenState and handles key and drag input. Most of the
 * screen state is static and shared.
 */
public class GameScreen extends com.a.a.bj.c implements Runnable {

	public static int actionFlags;
	public static int textBase = 0;
	public static int screenState = 0;
	public static int screenWidth = 10;
	public static int screenHeight = 10;
	public static int offsetY = 0;
	public static String[] texts = null;
	public static Task[] tasks = null;
	public static int animFrame = 0;
	public static int[] activeIds = null;
	public static final l font = l.e(0, 0, 8);
	public static p[] images = null;
	int anchorBottom;
	private p dialogP;
	private int dialogType;
	String[] itemLists;
	public int[] activeIndexes;
	int lastPointerX;
	int lastPointerY;
	String[] texts2;
	public Player2[] players;
	int cursorX2;
	Vector dragPathX;
	Vector dragPathY;
	Vector activeEvents;
	boolean backLocked;
	public int[][] hitBoxes;
	public int[] hotspotTypes;
	int blinkFrame;
	int itemCount;
	int slotCursor;
	int holdFrame;
	int barProgress;
	private int[][] effectLevels;
	int panelMode;
	int detailIndex;
	private String[] categoryNames;
	int selectedTab;
	int selectedRow;
	int listActive;
	int visibleRows;
	int pageIndex2;
	int rowMode;
	int listX2;
	int hudOption;
	final int cellWidth;
	final int cellHeight;
	public p[] buttonImages;
	public p[] panelBackground;
	public p[] rowBackground;
	StageScene textScreen;
	boolean fastFlag;
	int animState;
	p[] buttonImages3;
	p[] moveImages;
	p[] strokeImages;

	public void onIdle(int time, int tick) {
		int state = screenState;
	}

	public void drawTabScreen(o graphics) {
		int top = GameScreen.offsetY;
		graphics.a(font);
		a(graphics, 10, top, screenWidth - 20, 30, panelBackground);
		top += 6;

		// Tab labels sit 50 px apart on screens at least 240 high, otherwise cellWidth + 2 apart.
		for (int tab = 0; tab < categoryNames.length; ++tab) {
			if (tab == selectedTab) {
				graphics.setColor(14277375);
			} else {
				graphics.setColor(5789799);
			}

			// While backLocked, tab 0 is drawn red whatever the selection.
			if (backLocked && tab == 0) {
				graphics.setColor(16711680);
			}

			if (screenHeight >= 240) {
				graphics.a(categoryNames[tab], 20 + 50 * tab, top, 0);
			} else {
				graphics.a(categoryNames[tab], 20 + (cellWidth + 2) * tab, top, 0);
			}
		}

		a(graphics, 10, GameScreen.offsetY + 30, screenWidth - 20, screenHeight - 30, panelBackground);
		// Every kind id takes the same path to drawFrameRow.
		switch (players[0].kindId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		default:
			int kind = players[0].kindId;
			drawFrameRow(graphics, kind);
			return;
		}
	}

	private void drawFrameRow(o graphics, int kind) {
		// Rows are 40 px apart, and the highlight box follows selectedRow.
		a(graphics, 15, GameScreen.offsetY + 30 + selectedRow * 40, screenWidth - 30, 40, rowBackground);
		for (int row = 0; row < EffectSprite.paramTableA[kind][selectedTab].length; ++row) {
			if (row == selectedRow) {
				graphics.setColor(14277375);
			} else {
				graphics.setColor(5789799);
			}

			graphics.a(players[0].itemNames[EffectSprite.paramTableA[kind][selectedTab][row]], 30, GameScreen.offsetY + 28 + row * 40, 0);
			// In state 40, or while backLocked, a fixed text replaces every value.
			if (screenState != 40 && !backLocked) {
				graphics.a(players[0].itemValues[EffectSprite.paramTableA[kind][selectedTab][row]], 30, GameScreen.offsetY + 30 + row * 40 + 14, 0);
			} else {
				graphics.a(texts2[textBase + 36], 30, GameScreen.offsetY + 30 + row * 40 + 14, 0);
			}

			if (screenHeight >= 240) {
				graphics.a(texts[13], 180, GameScreen.offsetY + 30 + row * 40, 0);
				// A stored level of -1 is raised to 0 while drawing, so the shown level (stored +
				// 1) is at least 1.
				if (players[0].itemLevels[EffectSprite.paramTableA[kind][selectedTab][row]] + 1 == 0) {
					players[0].itemLevels[EffectSprite.paramTableA[kind][selectedTab][row]]++;
				}

				GameUtil.drawNumberLeftAligned(graphics, players[0].itemLevels[EffectSprite.paramTableA[kind][selectedTab][row]] + 1, StageScene.frameAndNumImages, font.cE(texts[13]) + 170, row * 40 + (GameScreen.offsetY + 39), 7, 18);
			}
		}

		// A tab whose paramTableC row is empty gives a bonus of 0. Otherwise that row must be
		// longer than selectedRow.
		int bonus = EffectSprite.paramTableC[players[0].kindId][selectedTab].length == 0 ? 0 : EffectSprite.paramTableC[players[0].kindId][selectedTab][selectedRow];
		paintFooter(graphics);
		if (panelMode == 1) {
			int itemId = EffectSprite.paramTableA[players[0].kindId][selectedTab][selectedRow];
			a(graphics, 51, GameScreen.offsetY + 30, screenWidth - 122 + 20, screenHeight - 30, rowBackground);
			graphics.a(font);
			graphics.setColor(14277375);
			graphics.a(players[0].itemNames[itemId], 76, GameScreen.offsetY + 71, 0);
			String label;
			int pulse;
			int base;
			// detailIndex selects one of three pages. Page 0 draws a right arrow, page 1 draws
			// both arrows, and page 2 draws a left arrow. Each arrow shifts by animFrame % 4
			// (offsets 6 to 9, or 10 down to 7) so it pulses.
			switch (detailIndex) {
			case 0:
				graphics.a(texts[12], 71, cellHeight + 71 + GameScreen.offsetY, 0);
				label = texts[12];
				GameUtil.drawNumberLeftAligned(graphics, players[0].level, StageScene.frameAndNumImages, font.cE(label) + 71, cellHeight + 4 + 71 + GameScreen.offsetY, 7, 18);
				graphics.a(texts[13], 71, cellHeight * 2 + 71 + GameScreen.offsetY, 0);
				label = texts[13];
				GameUtil.drawNumberLeftAligned(graphics, players[0].itemLevels[itemId] + 1, StageScene.frameAndNumImages, font.cE(label) + 71, cellHeight * 2 + 4 + 71 + GameScreen.offsetY, 7, 18);
				graphics.a(texts[14], 71, cellHeight * 3 + 71 + GameScreen.offsetY, 0);
				graphics.a(texts[15], 71, cellHeight * 4 + 71 + GameScreen.offsetY, 0);
				graphics.a(texts2[textBase + 54], 71, cellHeight * 5 + 71 + GameScreen.offsetY, 0);
				label = texts2[textBase + 54];
				GameUtil.drawNumberLeftAligned(graphics, bonus, StageScene.frameAndNumImages, font.cE(label) + 71, cellHeight * 5 + 4 + 71 + GameScreen.offsetY, 7, 18);
				// An item at level -1 shows zero for both parameters instead of calling
				// computeParams.
				if (players[0].itemLevels[itemId] == -1) {
					label = texts[14];
					GameUtil.drawNumberLeftAligned(graphics, 0, StageScene.frameAndNumImages, font.cE(label) + 71, cellHeight * 3 + 4 + 71 + GameScreen.offsetY, 7, 18);
					label = texts[14];
					GameUtil.drawNumberLeftAligned(graphics, 0, StageScene.frameAndNumImages, font.cE(label) + 71, cellHeight * 4 + 4 + 71 + GameScreen.offsetY, 7, 18);
				} else {
					label = texts[14];
					GameUtil.drawNumberLeftAligned(graphics, EffectSprite.computeParams(players[0].itemLevels[itemId], itemId, EffectSprite.levelParams)[1], StageScene.frameAndNumImages, font.cE(label) + 71, cellHeight * 3 + 4 + 71 + GameScreen.offsetY, 7, 18);
					label = texts[14];
					GameUtil.drawNumberLeftAligned(graphics, EffectSprite.computeParams(players[0].itemLevels[itemId], itemId, EffectSprite.levelParams)[2], StageScene.frameAndNumImages, font.cE(label) + 71, cellHeight * 4 + 4 + 71 + GameScreen.offsetY, 7, 18);
				}

				pulse = animFrame % 4 + 6;
				graphics.f(screenWidth - 122 + pulse, (screenHeight >> 1) + GameScreen.offsetY, screenWidth - 122 + pulse, (screenHeight >> 1) + 10 + GameScreen.offsetY, screenWidth - 122 + 6 + pulse, (screenHeight >> 1) + 5 + GameScreen.offsetY);
				break;
			case 1:
				graphics.a(texts[16], 71, cellHeight + 71 + GameScreen.offsetY, 0);
				GameUtil.drawWrappedText(graphics, cellWidth, cellHeight, 0, 2, 71, cellHeight * 2 + 61 + 10 + GameScreen.offsetY, screenWidth - 122 - 61 - 30, screenHeight - 122 + GameScreen.offsetY, -1, false);
				pulse = animFrame % 4 + 6;
				base = GameScreen.offsetY - 5;
				graphics.f(screenWidth - 122 + pulse, base + (screenHeight >> 1), screenWidth - 122 + pulse, base + (screenHeight >> 1) + 10, screenWidth - 122 + 6 + pulse, base + (screenHeight >> 1) + 5);
				pulse = 10 - animFrame % 4;
				base = GameScreen.offsetY + 5;
				graphics.f(screenWidth - 122 + 6 + pulse, base + (screenHeight >> 1), screenWidth - 122 + 6 + pulse, base + (screenHeight >> 1) + 10, screenWidth - 122 + pulse, base + (screenHeight >> 1) + 5);
				break;
			case 2:
				GameUtil.drawWrappedText(graphics, cellWidth, cellHeight, 0, 2, 95, cellHeight * 2 + 61 + 4 + GameScreen.offsetY, screenWidth - 122 - 61 - 30, screenHeight - 122 + GameScreen.offsetY, -1, false);
				pulse = 10 - animFrame % 4;
				graphics.f(screenWidth - 122 + 6 + pulse, (screenHeight >> 1) + GameScreen.offsetY, screenWidth - 122 + 6 + pulse, (screenHeight >> 1) + 10 + GameScreen.offsetY, screenWidth - 122 + pulse, (screenHeight >> 1) + 5 + GameScreen.offsetY);
				break;
			default:
				break;
			}

			graphics.a((l) null);
			graphics.setColor(16777215);
			// A second active id of 11 draws no button image.
			if (activeIds.length > 1 && 11 != activeIds[1]) {
				graphics.a(buttonImages[activeIds[1]], 30, screenHeight + GameScreen.offsetY, 36);
			}
		}

		textScreen.drawMessage(graphics);
	}

	public void handleKeyPress(int key, int action) {
		// Keys are forwarded only in state 8. There 101, 103, 104 and 102 become 49, 52, 53 and
		// 55, the character codes of '1', '4', '5' and '7'. Any other key passes unchanged.
		if (screenState == 8) {
			switch (key) {
			case 101:
				key = 49;
				break;

			case 103:
				key = 52;
				break;

			case 104:
				key = 53;
				break;

			case 102:
				key = 55;
				break;
			}
			try {
				// A failure while queuing the key is printed and dropped, so it does not leave the
				// key handler.
				KeyBuffer.pushKey(key, actionFlags);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void drawListScreen(o graphics) {
		paintBackdrop(graphics);
		graphics.setColor(0xffffff);
		graphics.g(screenWidth - 10, anchorBottom + offsetY, 4, screenHeight - anchorBottom);
		graphics.setColor(255);
		// pageIndex2 is one behind the task index: row i is highlighted when pageIndex2 == i - 1,
		// and the dialog shows tasks[pageIndex2 + 1]. So tasks.length - 2 is the last entry, and
		// there the scrollbar thumb is pinned to the bottom instead of placed proportionally.
		if (pageIndex2 == (tasks.length - 2)) {
			graphics.g(
					screenWidth - 10,
					(screenHeight - 14) + offsetY, 4, 8);
		} else {
			graphics.g(
					screenWidth - 10,
					(listX2 + (pageIndex2 * ((screenHeight - 10) - anchorBottom))
							/ tasks.length), 4, 8);
		}
		drawFrameBox(graphics, 0, offsetY, screenWidth,
				anchorBottom);
		graphics.setColor(0xffffff);
		graphics.a(texts[24],
				(screenWidth
						- graphics.kM()
								.cE(texts[24])) >> 1,
				(((anchorBottom - graphics.kM()
						.getHeight()) >> 1))
						+ offsetY, 0);
		drawFrameBox(graphics, 0, anchorBottom + offsetY,
				screenWidth, screenHeight - anchorBottom);
		// The visible window is clamped to the end of tasks. For example, listActive 3,
		// visibleRows 5 and 6 tasks draw rows 3 to 5.
		int i2 = listActive + visibleRows;
		if (listActive + visibleRows > tasks.length) {
			i2 = tasks.length;
		}
		for (int i3 = listActive; i3 < i2; i3++) {
			if (pageIndex2 == (i3 - 1)) {
				graphics.setColor(0xffffff);
			} else {
				graphics.setColor(6710886);
			}
			// Names are shown only for task states 2, 3 and 4. Other tasks show a placeholder.
			if ((tasks[i3].state == 2)
					|| (tasks[i3].state == 3)
					|| (tasks[i3].state == 4)) {
				graphics.a(
						tasks[i3].name,
						10,
						(anchorBottom - 6)
								+ ((i3 - listActive + 1) * 20)
								+ offsetY, 0);
			} else {
				graphics.a(
						"????",
						10,
						(anchorBottom - 6)
								+ ((i3 - listActive + 1) * 20)
								+ offsetY, 0);
			}
			String string = "???";
			// States 2 and 3 share one status label and state 4 has its own. Any other state keeps
			// the placeholder.
			switch (tasks[i3].state) {
			case 1:
				string = "???";
				break;

			case 2:
			case 3:
				string = texts[10];
				break;

			case 4:
				string = texts[11];
				break;
			}
			graphics.a(string, screenWidth - 18,
					(anchorBottom - 6) + ((i3 - listActive + 1) * 20)
					+ offsetY, 24);
		}
		if (rowMode == 1) {
			drawDialogFrame(graphics, 61, offsetY + 61, screenWidth - 122,
					screenHeight - 122);
			int i4 = images[12].getWidth();
			int i5 = images[12].getHeight();
			int i6 = (screenWidth - (i4 * 3)) / 2;
			int i7 = ((screenHeight - 61) - 30 - i5) + offsetY;
			graphics.setColor(0xffffff);
			graphics.a(font);
			String string2 = ""
					+ tasks[pageIndex2 + 1].name
					+ tasks[pageIndex2 + 1].dialogLine;
			graphics.a(
					string2,
					(screenWidth - graphics.kM()
							.cE(string2)) >> 1,
					((cellHeight + 61 + offsetY) - 10), 0);
			GameUtil.textFlag = GameUtil.drawWrappedText(graphics, cellWidth,
					cellHeight, 0, 2, 95,
					offsetY + cellHeight * 2 + 61 + 4,
					screenWidth - 122 - 61 - 30,
					screenHeight / 2 - 20, -1, false);
			graphics.setColor(0xffffff);
			// An up arrow appears past the first text page. A down arrow appears while
			// drawWrappedText returns false.
			if (GameUtil.textPage != 0) {
				drawArrow(graphics, (screenWidth - 61) - 57, offsetY
						+ 61 + (animFrame % 4), 0);
			}
			if (!GameUtil.textFlag) {
				drawArrow(graphics, (screenWidth - 61) - 57,
						(screenHeight + offsetY) - 61 - 61
						+ (animFrame % 4), 1);
			}
			graphics.a((l) null);
		}
		paintFooter(graphics);
		graphics.a(moveImages[0],
						(screenWidth >> 1)
								- moveImages[0].getWidth()
								- (moveImages[0].getWidth() >> 1),
						screenHeight, 36);
		graphics.a(moveImages[1], screenWidth >> 1,
				screenHeight, 36);
	}

	@Override
	public void paint(o graphics2d) {
		if (tasks != null) {

		}
		// Every frame starts by filling the whole screen with black. Only state 6 skips the extra
		// h call.
		if (screenState == 6) {
			graphics2d.setColor(0);
			graphics2d.g(0, 0, screenWidth, screenHeight);
		} else {
			graphics2d.setColor(0);
			graphics2d.g(0, 0, screenWidth, screenHeight);
			graphics2d.h(0, 0, screenWidth, screenHeight);
		}
		switch (screenState) {
		case 2:
		case 31:
		case 32:
		case 103:
		case 34:
			paintBadge(graphics2d);
			break;

		case 7:
			paintBackground(graphics2d);
			break;

		case 11:
			paintSlotMenu(graphics2d);
			break;

		case 12:
			paintHud(graphics2d, 0);
			break;

		case 13:
			paintMenu2(graphics2d);
			break;

		case 14:
		case 15:
		case 20:
			paintMenu(graphics2d);
			break;

		case 16:
			paintPage(graphics2d, 0);
			break;

		case 17:
			paintHud(graphics2d, 1);
			paintHudOverlay(graphics2d, hudOption);
			break;

		case 18:
			paintZones(graphics2d);
			break;

		case 10:
		case 26:
			paintPages(graphics2d);
			break;

		case 25:
		case 9:
			paintHeader(graphics2d);
			break;

		case 8:
			// In state 8 a RuntimeException from drawStage is swallowed so the intro and point
			// menu are still drawn.
			try {
				textScreen.drawStage(graphics2d);
			} catch (RuntimeException e) {
			}
			paintIntro(graphics2d);
			paintPointMenu(graphics2d);
			break;

		case 19:
			textScreen.drawStage(graphics2d);
			// With fastFlag set, only the stage is drawn in state 19.
			if (fastFlag) {
				break;
			}
			paintPointMenu(graphics2d);
			// animFrame % 4 gives two black frames then two white ones, so the label blinks.
			if ((animFrame % 4 == 0) || (animFrame % 4 == 1)) {
				graphics2d.setColor(0);
			} else {
				graphics2d.setColor(16777215);
			}
			graphics2d.a(texts2[textBase + 57], screenWidth,
					screenHeight, 40);
			switch (animState) {
			case 0:
				graphics2d.a(
						moveImages[4],
						5 + moveImages[0].getWidth() - 25,
						screenHeight
								- ((moveImages[1].getHeight() + 5) << 1),
								0);
				break;

			case 1:
				graphics2d.a(
						moveImages[5],
						5 + moveImages[0].getWidth() - 25,
						screenHeight - moveImages[1].getHeight(), 0);
				break;

			case 2:
				graphics2d.a(
						moveImages[6],
						5,
						screenHeight
								- ((moveImages[1].getHeight() + 5) >> 1)
								- moveImages[1].getHeight() - 5,
								0);
				break;

			case 3:
				graphics2d.a(
						moveImages[7],
						5 + 20 + moveImages[0].getWidth(),
						screenHeight
								- ((moveImages[1].getHeight() + 5) >> 1)
								- moveImages[1].getHeight(), 0);
				break;

			case 9:
				drawTabScreen(graphics2d);
				break;

			case 10:
				paintBattle(graphics2d);
				break;

			// animStates 4, 6, 7 and 8 write into effectLevels here instead of drawing anything.
			case 4:
				effectLevels[2][0] = 5;
				break;

			case 6:
				effectLevels[2][0] = 1;
				effectLevels[1][0] = 4;
				break;

			case 7:
				effectLevels[3][0] = 6;
				effectLevels[2][0] = 1;
				effectLevels[1][0] = 0;
				break;

			case 8:
				effectLevels[4][0] = 7;
				effectLevels[3][0] = 2;
				effectLevels[2][0] = 1;
				effectLevels[1][0] = 0;
				break;
			}
			break;

		case 21:
			paintShop(graphics2d);
			break;

		case 22:
		case 40:
			textScreen.drawStage(graphics2d);
			drawTabScreen(graphics2d);
			break;

		case 23:
			drawListScreen(graphics2d);
			break;

		case 100:
		case 109:
			paintSaveSlots(graphics2d);
			break;

		case 28:
			paintSlotSummary(graphics2d);
			break;

		case 29:
			paintSlotListBox(graphics2d);
			break;

		case 35:
			textScreen.drawStage(graphics2d);
			paintSlotPage(graphics2d);
			break;

		case 555:
			textScreen.drawStage(graphics2d);
			paintBattle(graphics2d);
			break;

		case 556:
			textScreen.drawStage(graphics2d);
			paintPopup(graphics2d);
			break;

		case 30:
			paintCurtain(graphics2d, 36);
			break;

		case 33:
			paintCurtain(graphics2d, 38);
			break;

		case 200:
			l dialogFont;

			paintOverlay(graphics2d, this.dialogP);
			// Only dialog types 0 and 1 draw text. Any other type shows just the overlay.
			switch (this.dialogType) {
			case 0:
				graphics2d.a((l) null);
				graphics2d.setColor(0xffffff);
				dialogFont = l.kA();
				graphics2d.a("\u786e\u5b9a\u9000\u51fa\uff1f",
						(screenWidth - dialogFont.cE("\u786e\u5b9a\u9000\u51fa\uff1f")) / 2,
						(screenWidth / 2) + dialogFont.getHeight() + 4, 36);
				a(graphics2d, "\u5426", "\u662f");
				break;

			case 1:
				graphics2d.a((l) null);
				graphics2d.setColor(0xffffff);
				dialogFont = l.kA();
				graphics2d.a("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
						(screenWidth - dialogFont.cE("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f")) / 2,
						screenWidth / 2, 36);
				graphics2d.a("\u5c3d\u5728\u6e38\u620f\u9891\u9053",
						(screenWidth - dialogFont.cE("\u5c3d\u5728\u6e38\u620f\u9891\u9053")) / 2,
						(screenWidth / 2)
						+ (dialogFont.getHeight() + 4), 36);
				graphics2d.a("wap.games.example",
						(screenWidth - dialogFont.cE("wap.games.example")) / 2,
						(screenWidth / 2)
						+ ((dialogFont.getHeight() + 4) << 1), 36);
				a(graphics2d, "\u786e\u8ba4", "\u9000\u51fa");
				break;
			}
			break;
		}
	}

	@Override
	protected void pointerDragged(int x, int y)
	  {
	    // Drag input counts only in states 555 and 19. In every other state the point is ignored
	    // and nothing is recorded.
	    if ((screenState != 555) && (screenState != 19))
	      return;
	    // The three vectors grow together on every drag sample, so index i in each refers to the
	    // same point. Values are stored as decimal strings.
	    this.dragPathX.addElement(new StringBuffer().append("").append(x).toString());
	    this.dragPathY.addElement(new StringBuffer().append("").append(y).toString());
	    this.activeEvents.addElement(new StringBuffer().append("").append(strokeImages.length - 1).toString());
		this.lastPointerX = x;
		this.lastPointerY = y;
	    for (int i = 0; i < this.hitBoxes.length; i++) {
	      // Hit boxes use strict bounds and the size of buttonImages3[1], so a point exactly on an
	      // edge misses. The slotCursor < itemCount guard stops lookups past the end of
	      // activeIndexes once the pattern is complete.
	      if ((x > this.hitBoxes[i][0]) && (x < this.hitBoxes[i][0] + buttonImages3[1].getWidth()) && (y > this.hitBoxes[i][1]) &&
	        (y < this.hitBoxes[i][1] + buttonImages3[1].getHeight()) && (this.slotCursor < this.itemCount)) {
	        // The expected box is marked 2 and the cursor moves on. Any other box counts as a miss
	        // only after the first hit, and only if it is not the box just left, since the drag
	        // still crosses that one. A miss adds one to cursorX2 and restarts the pattern.
	        if (i == this.activeIndexes[this.slotCursor]) {
				this.hotspotTypes[this.activeIndexes[this.slotCursor]] = 2;
	          if (this.slotCursor != this.itemCount)
	            this.slotCursor += 1;
	        } else if ((i != this.activeIndexes[this.slotCursor]) && (this.slotCursor > 0) && (i != this.activeIndexes[(this.slotCursor - 1)])) {
	          // a wrong box restarts the pattern of the selected item
	          this.cursorX2 += 1;
	          int effId = EffectSprite.paramTableA[players[0].kindId][selectedTab][selectedRow];
	          // The pattern is a ";"-separated list of box indexes. For example, "0;4;8" gives
	          // activeIndexes {0, 4, 8}, marks boxes 0, 4 and 8 as 1, and sets itemCount to 3.
	          // Every entry must parse as an int, or Integer.parseInt throws, and must be a valid
	          // index into hotspotTypes.
	          String[] array = split(this.itemLists[effId], ";");
	          this.activeIndexes = new int[array.length];
	          // All boxes are cleared before the new pattern is marked, so boxes hit in the failed
	          // attempt do not stay marked 2.
	          for (int k = 0; k < this.hotspotTypes.length; k++) {
				this.hotspotTypes[k] = 0;
	          }
	          for (int k = 0; k < array.length; k++) {
	        	  this.activeIndexes[k] = Integer.parseInt(array[k]);
				this.hotspotTypes[Integer.parseInt(array[k])] = 1;
	          }
	          this.blinkFrame = 0;
	          this.slotCursor = 0;
			  this.itemCount = array.length;
				this.holdFrame = 0;
				this.barProgress = 0;
	        }
	      }
	    }
	  }
}
