package game;

import com.a.a.bj.c;
import com.a.a.bj.l;
import com.a.a.bj.p;
import com.obtario.ItemList.IO;
import com.obtario.ItemList.ItemList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameScreen extends c implements Runnable {
	public static boolean altArt = true;

	public static int screenWidth = 10;
	public static int screenHeight = 10;

	public static int offsetY = 0;
	public static String[] texts = null;

	public static Task[] tasks;

	public static int animFrame;

	static int selectedIndex;
	static int delayTicks = 50;
	static boolean delayExpired;

	public static final l font = l.e(0, 0, 8);

	public static final l bodyFont = l.e(0, 0, 0);

	public static p[] images = null;

	private static String recordSuffix = "112323";

	p background;

	int iconWidth;

	int itemWidth;

	int itemHeight;

	int listX;

	int listY;

	int panelWidth;

	int anchorBottom;

	int cellIndex;

	int helpId;

	private int flickerFrame;

	private int bobOffset;

	private int cursorIndex;

	int blinkTick;

	boolean bobUp;

	int animPhase;

	int animStep;

	int slideX;

	int rowGap;

	int battleTick;

	final int margin;

	final int boxHeight;

	public p[] footerImages;

	public p[] arrowImages;

	p[] commandImages;

	StageScene activeDialog;

	private byte[][] saveBuffers;

	private boolean[] saveUsed;

	private int[] saveScore;

	private int[] saveMinutes;

	private int[] saveStage;

	private String[] menuLabels;

	/**
	 * This returns 0 when the key is absent or its value is not an integer.
	 */
	public int getIntOption(String text, String key) {
		int i = 0;

		String s = extractValue(text, key);
		if (s != null)
			try {
				i = Integer.parseInt(s);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		return i;
	}

	public void paintHeader(com.a.a.bj.o g) {
		paintBackdrop(g);
		drawFrameBox(g, 0, offsetY, screenWidth, this.anchorBottom);
		drawFrameBox(g, 0, this.anchorBottom + offsetY, screenWidth, screenHeight - this.anchorBottom);
		g.setColor(16777215);
		g.a(texts[43], screenWidth - bodyFont.cE(texts[39]) >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
		g.a(texts[19], screenWidth - 8, screenHeight + offsetY - 8, 40);
		g.a(texts[18], 5, screenHeight + offsetY - 8, 36);
		g.a(texts[49], screenWidth >> 1, screenHeight >> 1, 17);
	}

	public String textOrBlank(String text, String key) {
		// Null text gives a single space instead of a lookup.
		return text == null ? " " : extractValue(text, key);
	}

	/**
	 * The slot is 1-based, since every cache is indexed with slot - 1. The record starts with four
	 * ints (101, stage, 1, 0) followed by the packed ItemList. Slot 0 or less throws inside the
	 * try and is only logged.
	 */
	public void saveGame(int slot, int stage) {
		try {
			com.a.a.bq.f recordStore = com.a.a.bq.f.f("magic" + recordSuffix, true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeInt(101);
			out.writeInt(stage);
			out.writeInt(1);
			out.writeInt(0);
			boolean[] port = new boolean[StageScene.transPoints.length];
			// Only the first transfer point starts open.
			port[0] = true;
			for (int i = 1; i < StageScene.transPoints.length; i++)
				port[i] = false;
			// There are 39 skill entries per stage. Stages 0 to 5 set two chosen entries to 0 and
			// the rest to -1. Any other stage leaves all 39 at -1.
			int[] actorSkills = new int[39];
			for (int i = 0; i < 39; i++) {
				switch (stage) {
				case 0:
					if (i == 8 || i == 9) {
						actorSkills[i] = 0;
						break;
					}
					actorSkills[i] = -1;
					break;
				case 1:
					if (i == 2 || i == 14) {
						actorSkills[i] = 0;
						break;
					}
					actorSkills[i] = -1;
					break;
				case 2:
					if (i == 20 || i == 4) {
						actorSkills[i] = 0;
						break;
					}
					actorSkills[i] = -1;
					break;
				case 3:
					if (i == 25 || i == 6) {
						actorSkills[i] = 0;
						break;
					}
					actorSkills[i] = -1;
					break;
				case 4:
					if (i == 27 || i == 1) {
						actorSkills[i] = 0;
						break;
					}
					actorSkills[i] = -1;
					break;
				case 5:
					if (i == 32 || i == 36) {
						actorSkills[i] = 0;
						break;
					}
					actorSkills[i] = -1;
					break;
				default:
					actorSkills[i] = -1;
					break;
				}
			}
			// These defaults match stage 0 and are kept for any stage outside 0 to 5.
			int[] actorStats = {
					0, 100, 100, 115, 115, 4, 0, 4, 0, 40,
					0, 8, 8, -1, 3, 0, 0 };
			switch (stage) {
			case 0:
				actorStats = new int[] {
						0, 100, 100, 115, 115, 4, 0, 4, 0, 40,
						0, 8, 8, -1, 3, 0, 0 };
				break;
			case 1:
				actorStats = new int[] {
						0, 160, 160, 70, 70, 7, 2, 1, 0, 40,
						0, 8, 8, -1, 3, 0, 0 };
				break;
			case 2:
				actorStats = new int[] {
						0, 110, 110, 100, 100, 4, 0, 3, 0, 40,
						0, 10, 10, -1, 3, 0, 0 };
				break;
			case 3:
				actorStats = new int[] {
						0, 130, 130, 90, 90, 5, 1, 2, 0, 40,
						0, 8, 8, -1, 4, 0, 0 };
				break;
			case 4:
				actorStats = new int[] {
						0, 200, 200, 60, 60, 6, 2, 1, 0, 40,
						0, 10, 10, -1, 3, 0, 0 };
				break;
			case 5:
				actorStats = new int[] {
						0, 140, 140, 110, 110, 4, 1, 3, 0, 40,
						0, 10, 10, -1, 3, 0, 0 };
				break;
			}
			// tasks has no initializer, so loadTasks must run before tasks.length is read on the
			// next line.
			loadTasks();
			int[] taskProgress = new int[tasks.length];
			// Every task starts in state 1.
			for (int i = 0; i < tasks.length; i++)
				taskProgress[i] = 1;
			int[] enemyKills = new int[Task.enemyKinds.length];
			for (int i = 0; i < Task.enemyKinds.length; i++)
				enemyKills[i] = 0;
			Inventory inventory = new Inventory(3);

			inventory.addItem(84, 1);
			int[] itemData = inventory.save();

			ItemList save = new ItemList();
			save.putInt("gameStage", 1);
			save.putInt("gameScene", 101);
			save.putInt("curStage", 0);
			save.putInt("startDir", 3);
			save.putBooleanArray("transPointOpen", port);
			save.putIntArray("actorSkillNum", actorSkills);
			save.putIntArray("actorInfo", actorStats);
			save.putIntArray("taskState", taskProgress);
			save.putInt("taskCanPass", 0);
			save.putInt("taskGameEnd", 0);
			save.putIntArray("taskEnemyKill", enemyKills);
			save.putBoolean("hasBeatBoss1", false);
			save.putInt("hasPassScript1", 0);
			save.putInt("showNpc", 0);
			save.putIntArray("itemAry", itemData);
			out.write(IO.packToByteArray(save));
			save.clear();
			GameUtil.log("=recordId: =" + recordStore.ng());
			out.close();
			// An existing slot is overwritten in place. A slot beyond the current count is reached
			// by appending.
			if (recordStore.ng() >= slot) {
				recordStore.a(slot, buffer.toByteArray(), 0,
						buffer.toByteArray().length);
			} else {
				// fill the store up to the slot, then clear the padding records before it
				int empty = recordStore.ng() + 1;
				while (recordStore.ng() != slot)
					recordStore.e(buffer.toByteArray(), 0,
							buffer.toByteArray().length);
				// Worked example: with 1 record and slot 4, empty starts at 2, so the loop runs
				// twice and calls deleteSave on 2 and 3. Record 1 and the new record 4 are kept.
				for (int i = slot - empty; i > 0; i--)
					deleteSave(empty++);
			}
			byte[] recordData = recordStore.cY(slot);
			DataInputStream in = new DataInputStream(
					new ByteArrayInputStream(recordData));
			// The four header ints are read back from the stored record, so the slot caches match
			// what was actually written. Because the first int is 101, saveUsed is always set true
			// here.
			if (in.readInt() == 0) {
				saveUsed[slot - 1] = false;
			} else {
				saveUsed[slot - 1] = true;
			}
			saveStage[slot - 1] = in.readInt();
			saveScore[slot - 1] = in.readInt();
			// The fourth header int is divided by 10 and then by 60, so 36000 gives 60. A fresh
			// save writes 0, so it shows 0.
			saveMinutes[slot - 1] = in.readInt() / 10 / 60;
			in.close();
			recordStore.nf();
			saveBuffers[slot - 1] = buffer.toByteArray();
			buffer.close();
		} catch (Exception exception) {
			GameUtil.log("saveGame err" + exception);
			exception.printStackTrace();
		}
		// This runs whether or not the save succeeded.
		saveTime();
	}

	public void paintSlotMenu(com.a.a.bj.o g) {
		paintBackdrop(g);
		drawFrameBox(g, 0, offsetY, screenWidth, this.anchorBottom);
		drawFrameBox(g, 0, this.anchorBottom + offsetY, screenWidth, screenHeight - this.anchorBottom);
		g.setColor(16777215);
		g.a(texts[42], screenWidth - bodyFont.cE(texts[39]) >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
		GameUtil.textFlag = GameUtil.drawPagedText(g, this.margin, this.boxHeight, 0,
				2, this.margin, this.anchorBottom + 4 + offsetY,
				screenWidth - this.margin * 2, screenHeight
						- this.anchorBottom - this.boxHeight + offsetY,
				-1, false);
		paintFooter(g);
	}

	/**
	 * This returns null if the lookup throws.
	 */
	public String textSafe(String text, String key) {
		String s = null;
		try {
			s = textOrBlank(text, key);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return s;
	}

	public void paintPages(com.a.a.bj.o g) {
		paintBackdrop(g);
		drawFrameBox(g, 0, offsetY, screenWidth, this.anchorBottom);
		drawFrameBox(g, 0, this.anchorBottom + offsetY, screenWidth, screenHeight - this.anchorBottom);
		g.setColor(16777215);
		// helpId selects page 1 to 3. Page 0 draws only the right marker, page 2 only the left,
		// and page 1 both. Any other value draws no title or markers.
		switch (this.helpId) {
		case 0:
			g.a(texts[39] + "(" + (this.helpId + 1) + "/3)",
					screenWidth - bodyFont.cE(texts[39] + "(" + (this.helpId + 1) + "/3)") >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
			// animFrame % 4 moves the marker by 0 to 3 pixels, so it wobbles.
			int i = 6 + animFrame % 4 + this.margin * 2;
			g.f(i + screenWidth - 60, (screenHeight >> 1) + offsetY, i + screenWidth -
					60, (screenHeight >> 1) + 10 + offsetY, i
					+ screenWidth + 6 - 60, (screenHeight >> 1) + 5 + offsetY);
			break;
		case 1:
			g.a(texts[40] + "(" + (this.helpId + 1) + "/3)",
					screenWidth - bodyFont.cE(texts[39] + "(" + (this.helpId + 1) + "/3)") >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
			i = 6 + animFrame % 4 + this.margin * 2;
			g.f(i + screenWidth - 60, (screenHeight >> 1) + offsetY, i + screenWidth -
					60, (screenHeight >> 1) + 10 + offsetY, i
					+ screenWidth + 6 - 60, (screenHeight >> 1) + 5 + offsetY);
			i = 10 - animFrame % 4 + this.margin * 2;
			g.f(i + 6 - 35, screenHeight >> 1, i + 6 - 35, (screenHeight >> 1) + 10, i - 35, (screenHeight >> 1) + 5);
			break;
		case 2:
			g.a(texts[41] + "(" + (this.helpId + 1) + "/3)",
					screenWidth - bodyFont.cE(texts[39] + "(" + (this.helpId + 1) + "/3)") >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
			i = 10 - animFrame % 4 + this.margin * 2;
			g.f(i + 6 - 35, screenHeight >> 1, i + 6 - 35, (screenHeight >> 1) + 10, i - 35, (screenHeight >> 1) + 5);
			break;
		}
		GameUtil.textFlag = GameUtil.drawPagedText(g, this.margin, this.boxHeight, 0,
				2, this.margin, this.anchorBottom + 4 + offsetY,
				screenWidth - this.margin * 3, screenHeight
						- this.anchorBottom - this.boxHeight, -1, false);
		// The upper arrow appears on any text page after the first. The lower one appears while
		// textFlag is false.
		if (GameUtil.textPage != 0)
			drawArrow(g, screenWidth - 61 + 4 + 30, this.anchorBottom + offsetY + 30 +
					animFrame % 4, 0);
		if (!GameUtil.textFlag) {
			drawArrow(g, screenWidth - 61 + 4 + 30, screenHeight +
					offsetY - 61 + animFrame % 4, 1);
		}
		paintFooter(g);
	}

	public void paintArrows(com.a.a.bj.o g) {
		if (this.arrowImages[0] != null) {
			g.setColor(0);
			g.g(0, 0 + offsetY, screenWidth, screenHeight);
			g.a(this.arrowImages[0], 0, 0 + offsetY, 0);
			int i = this.arrowImages[this.cursorIndex + 1].getWidth();
			// This centers the selected image on panelWidth. For example, width 40 and panelWidth
			// 120 give x = 100.
			int k = i >> 1;
			k = this.panelWidth - k;
			int l = screenHeight + offsetY - this.arrowImages[this.cursorIndex + 1].getHeight() * 2;
			g.a(this.arrowImages[this.cursorIndex + 1], k, l, 0);
			g.setColor(16777215);
			drawTriangle(g, k + animFrame % 4 - 4 - 8, l + 12, 2, 5);
			drawTriangle(g, k + this.arrowImages[this.cursorIndex + 1].getWidth() -
					animFrame % 4 + 8, l + 12, 3, 5);
		}
	}

	public void paintBackground(com.a.a.bj.o g) {
		g.setColor(0);
		g.g(0, offsetY, screenWidth, screenHeight);
		// The background loads only once. If loading fails it stays null and is retried on the
		// next paint.
		if (this.background == null)
			try {
				this.background = p.cG("/mainbg.png");
			} catch (IOException iOException) {
				iOException.printStackTrace();
			}
		g.a(this.background, 0, 0, 0);
		// arrowImages[21] is drawn only on ticks that are multiples of 50. blinkTick is not
		// changed in this method.
		if (this.blinkTick % 50 == 0)
			g.a(this.arrowImages[21], 114, 56, 0);
		g.a(this.arrowImages[19], screenWidth - 20, screenHeight >> 1, 24);
		g.a(this.arrowImages[this.flickerFrame + 4], screenWidth - 8, (screenHeight >> 1) - 13, 24);
		g.a(this.arrowImages[this.cursorIndex + 13], screenWidth - 50, (screenHeight >> 1) + 5, 24);
		// flickerFrame cycles from 0 to 8, so it selects arrowImages[4] through [12].
		this.flickerFrame = ++this.flickerFrame % 9;
		// bobOffset rises from 0 to 4 and falls back to 0, moving the two images in opposite
		// directions.
		if (!this.bobUp) {
			this.bobOffset = ++this.bobOffset % 5;
			if (this.bobOffset == 4)
				this.bobUp = true;
		} else {
			this.bobOffset = --this.bobOffset % 5;
			if (this.bobOffset == 0)
				this.bobUp = false;
		}
		int i = (screenWidth - (this.arrowImages[19].getWidth() >> 1)) + 20;
		g.a(this.arrowImages[1], i, (screenHeight >> 1) -
				this.arrowImages[1].getHeight() - 5 - this.bobOffset, 24);
		g.a(this.arrowImages[3], i, (screenHeight >> 1) +
				this.arrowImages[3].getHeight() + 5 + this.bobOffset, 24);
	}

	public void paintMenu2(com.a.a.bj.o g) {
		this.activeDialog.drawStage(g);
		int idx = 0;
		g.setColor(16777215);

		this.iconWidth = images[12].getWidth();
		this.itemWidth = this.commandImages[0].getWidth();
		this.itemHeight = this.commandImages[0].getHeight();

		this.slideX = 0;
		this.rowGap = 15;

		// This centers the row, which is two icon widths plus one item width. For example, width
		// 240, icon 16 and item 100 give listX = 54.
		this.listX = (screenWidth - (this.iconWidth * 2 + this.itemWidth)) / 2;
		this.listY = (screenHeight - (this.itemHeight + this.rowGap) * this.menuLabels.length) / 2 + offsetY;
		for (idx = 0; idx < this.menuLabels.length; idx++) {
			if (idx == selectedIndex)
				g.setColor(16762368);
			else
				g.setColor(13542255);
			// Odd rows start shifted right by delayTicks and even rows shifted left. delayTicks
			// drops by 2 for each row drawn, not for each frame, and stops at 0. With 50 and five
			// rows, it loses 10 per frame, so the slide ends after five frames.
			if (idx % 2 == 1) {
				this.slideX = delayTicks;
			} else {
				this.slideX = -delayTicks;
			}
			if (delayTicks - 2 > 0) {
				delayTicks -= 2;
			} else {
				delayTicks = 0;
			}
			g.g(this.listX + this.iconWidth +
					this.slideX, this.listY +
					(this.itemHeight + this.rowGap) * idx, this.itemWidth, this.itemHeight);
			// Screens at least 240 high take the row caps from commandImages[12] and [13]. Shorter
			// screens use images[12] and [14].
			if (screenHeight >= 240) {
				g.a(this.commandImages[12], this.listX + this.slideX, this.listY +
						(this.itemHeight + this.rowGap) * idx, 0);
				if (altArt) {
					// With altArt, rows from index 6 on skip commandImages[6] unless the game is
					// paused. Without altArt, every row reads one image further on.
					if (MainMidlet.isPaused || idx < 6) {
						g.a(this.commandImages[idx], this.listX +
								this.iconWidth + this.slideX, this.listY +
								(this.itemHeight + this.rowGap) * idx, 0);
					} else {
						g.a(this.commandImages[idx + 1], this.listX +
								this.iconWidth + this.slideX, this.listY +
								(this.itemHeight + this.rowGap) * idx, 0);
					}
				} else {
					g.a(this.commandImages[idx + 1], this.listX +
							this.iconWidth + this.slideX, this.listY +
							(this.itemHeight + this.rowGap) * idx, 0);
				}
				g.a(this.commandImages[13], this.listX + this.iconWidth + this.itemWidth +
						this.slideX, this.listY + (this.itemHeight + this.rowGap) * idx, 0);
				continue;
			}
			g.a(images[12], this.listX + this.slideX, this.listY +
					(this.itemHeight + this.rowGap) * idx, 0);
			g.a(this.commandImages[idx], this.listX +
					this.iconWidth + this.slideX, this.listY +
					(this.itemHeight + this.rowGap) * idx, 0);
			g.a(images[14], this.listX + this.iconWidth + this.itemWidth +
					this.slideX, this.listY + (this.itemHeight + this.rowGap) * idx, 0);
		}
		// While delayExpired is set, a bar showing texts[45] replaces the normal footer.
		if (delayExpired) {
			g.a(font);
			g.setColor(16777215);
			drawFrame(g, 0, screenHeight - this.boxHeight * 2 + offsetY, screenWidth -
					1, this.boxHeight * 2 - 1, this.footerImages);
			g.a(texts[45], screenWidth - font.cE(texts[45]) >> 1, screenHeight -
					this.boxHeight * 2 + 2 + offsetY, 0);
			g.a(texts[18], 4, screenHeight + offsetY - 2, 36);
			g.a(texts[19], screenWidth - 2, screenHeight + offsetY - 2, 40);
		} else {
			paintFooter(g);
		}
	}

	public boolean equalsText(String text, String other) {
		return text.equals(other);
	}

	public void paintIntro(com.a.a.bj.o g) {
		// The intro runs for 28 paints. On the 20th it resets animStep and animPhase.
		if (this.battleTick < 28) {
			drawSlidingImage(g, StageScene.sceneImages[10], (screenWidth >> 1) -
					(StageScene.sceneImages[10].getWidth() >> 1), (screenHeight >> 1) -
					(StageScene.sceneImages[10].getHeight() >> 1));
			g.a(font);
			drawScrollingText(g, this.activeDialog.name, (screenWidth >> 1) -
					(g.kM().cE(this.activeDialog.name) >> 1), (screenHeight >> 1) -
					(g.kM().getHeight() >> 1));
			g.a(null);
			this.battleTick++;
			if (this.battleTick == 20) {
				this.animStep = 0;
				this.animPhase = 0;
			}
		}
	}
}
