package game;
import com.obtario.ItemList.IO;
import com.obtario.ItemList.ItemList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameScreen extends com.a.a.bj.c implements Runnable {

	/**
	 * Every save, load and delete method opens rs with "magic" + this value, so they all rely on
	 * it staying the same.
	 */
	private static String recordSuffix = "112323";

	public Player[] players;
	public static int gameStage = 1;
	public static int gameScene = 1;
	public static int width = 10;
	public static int height = 10;
	public static int y = 0;
	private int mapFlagsA[];
	private int mapFlagsB[];
	private int barColors[];
	public static Item items[] = null;
	public static Task tasks[] = null;
	public static int gcount = 0;
	public static int npcCon = 0;
	/** 当前选中的物品 */
	public static int selectedItem = 0;
	int helpId;
	/** 闪动状态机 */
	int cstate;
	/** 道具光标x,y位置 */
	int indexx, indexy;

	boolean pressedMenu;
	int indexExt;
	/*主角物品包裹内的页码*/
	public int ppage;
	/** 背包每行的格数 */
	int bagColumns;
	private byte[][] data;
	private boolean[] hasdata;

	/**
	 * 某条线的剧情对话脚本
	 */
	private String[] npcName_loadLines;
	/** 谈话当前行 */
	int index_loadLines = 0;
	int count_loadLines = 0;

	/**
	 * 闪动效果
	 */
	public void shanContent2(com.a.a.bj.o g, String s, int cx, int cy) {
		g.setColor(0xffffff);
		// Cases 0 to 3 each draw one wobble frame and advance cstate, so the wobble lasts four
		// calls; case 4 draws the text still at cx and never advances. Any other value skips the
		// text.
		switch (cstate) {
			case 0:
				cstate++;
				// Offsets from cx zigzag with i; in case 0 they run 0..3, 2..-1, -2..1, 2..-1.
				// Case 2 mirrors case 0 and case 3 mirrors case 1, so all offsets stay within
				// -3..+3.
				for (int i = 0; i < 16; i++) {
					g.h(0, cy + i, width, 1);
					if (i < 4) {
						g.a(s, cx + i, cy, 0);
					} else if (i >= 4 && i < 8) {
						g.a(s, cx - i + 4 + 2, cy, 0);
					} else if (i >= 8 && i < 12) {
						g.a(s, cx + i - 8 - 2, cy, 0);
					} else if (i >= 12 && i < 16) {
						g.a(s, cx - i + 12 + 2, cy, 0);
					}
				}

				break;
			case 1:
				cstate++;
				for (int i = 0; i < 16; i++) {
					g.h(0, cy + i, width, 1);
					if (i < 2) {
						g.a(s, cx + i, cy, 0);
					} else if (i >= 2 && i < 6) {
						g.a(s, cx - i + 2 + 2, cy, 0);
					} else if (i >= 6 && i < 10) {
						g.a(s, cx + i - 6 - 2, cy, 0);
					} else if (i >= 10 && i < 14) {
						g.a(s, cx - i + 10 + 2, cy, 0);
					} else if (i >= 14 && i < 16) {
						g.a(s, cx + i - 14 - 2, cy, 0);
					}
				}

				break;
			case 2:
				cstate++;
				for (int i = 0; i < 16; i++) {
					g.h(0, cy + i, width, 1);
					if (i < 4) {
						g.a(s, cx - i, cy, 0);
					} else if (i >= 4 && i < 8) {
						g.a(s, cx + i - 4 - 2, cy, 0);
					} else if (i >= 8 && i < 12) {
						g.a(s, cx - i + 8 + 2, cy, 0);
					} else if (i >= 12 && i < 16) {
						g.a(s, cx + i - 12 - 2, cy, 0);
					}
				}

				break;
			case 3:
				cstate++;
				for (int i = 0; i < 16; i++) {
					g.h(0, cy + i, width, 1);
					if (i < 2) {
						g.a(s, cx - i, cy, 0);
					} else if (i >= 2 && i < 6) {
						g.a(s, cx + i - 2 - 2, cy, 0);
					} else if (i >= 6 && i < 10) {
						g.a(s, cx - i + 6 + 2, cy, 0);
					} else if (i >= 10 && i < 14) {
						g.a(s, cx + i - 10 - 2, cy, 0);
					} else if (i >= 14 && i < 16) {
						g.a(s, cx - i + 14 + 2, cy, 0);
					}
				}

				break;
			case 4:
				g.a(s, cx, cy, 0);
				break;
		}

		g.h(0, GameScreen.y, width, GameScreen.height);
	}

	public void loadHelp(int id) {
		helpId = id;
		// Key is "help" + id, e.g. id 3 reads "help3"; the text source must be set before
		// refreshText runs.
		GameUtil.setTextSource(GameUtil.readTextResource("/help.properties", "help"
				+ id, "UTF-8"));
		StageScene.refreshText();
	}

	/**
	 * indexExt picks the action: 1 equips, 0 closes the item menu, 2 closes the detail view. wh
	 * maps to slot as 4 to 0, 3 to 1, 2 to 2; any other wh does nothing.
	 */
	public void equipItem(int wh) {
		switch (indexExt) {
			case 1:
				switch (wh) {
					case 4:
						if (!players[0].bag.isEquipped(0))//可以装备
						{
							players[0].bag.equip((selectedItem), 0);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						} else {
							// The slot's current item is read, its effects removed and one copy
							// returned to the bag before equip puts the selected item there.
							items[players[0].bag.getEquipped(0)].removeFrom(players[0]);
							players[0].bag.addItem(players[0].bag.getEquipped(0), 1);
							players[0].bag.equip((selectedItem), 0);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						}
						break;
					case 3:
						if (!players[0].bag.isEquipped(1))//可以装备
						{
							players[0].bag.equip((selectedItem), 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						} else {
							items[players[0].bag.getEquipped(1)].removeFrom(players[0]);
							players[0].bag.addItem(players[0].bag.getEquipped(1), 1);
							players[0].bag.equip((selectedItem), 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						}
						break;
					case 2:
						if (!players[0].bag.isEquipped(2))//可以装备
						{
							players[0].bag.equip((selectedItem), 2);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						} else {
							items[players[0].bag.getEquipped(2)].removeFrom(players[0]);
							players[0].bag.addItem(players[0].bag.getEquipped(2), 1);
							players[0].bag.equip((selectedItem), 2);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						}
						break;
				}
				break;
			case 0:
				closeItemMenu();
				break;

			case 2:
				closeItemDetail();
				break;
		}
	}

	/**
	 * Same wh to slot mapping as equipItem. Each branch reads the equipped id before unequip is
	 * called, and closeItemMenu runs again after the inner switch for every wh.
	 */
	public void unequipItem(int wh) {
		switch (indexExt) {
			case 0:
				closeItemMenu();
				break;
			case 1:
				switch (wh) {
					case 2:
						items[players[0].bag.getEquipped(2)].removeFrom(players[0]);
						players[0].bag.addItem(players[0].bag.getEquipped(2), 1);
						players[0].bag.unequip(2);
						closeItemMenu();
						break;
					case 3:
						items[players[0].bag.getEquipped(1)].removeFrom(players[0]);
						players[0].bag.addItem(players[0].bag.getEquipped(1), 1);
						players[0].bag.unequip(1);
						closeItemMenu();
						break;
					case 4:
						items[players[0].bag.getEquipped(0)].removeFrom(players[0]);
						players[0].bag.addItem(players[0].bag.getEquipped(0), 1);
						players[0].bag.unequip(0);
						closeItemMenu();
						break;
				}
				closeItemMenu();
				break;

		}
	}

	/* 给主角使用物品 */
	public void useBagItemAt(int index) {
		int number = 0;
		// 12 slots per page. With bagColumns 4, bag size 20, indexx 2, indexy 1, ppage 0: 2 + (1 %
		// 6) × 4 = 6. bagColumns must not be 0.
		number = indexx % bagColumns + (indexy % (players[0].bag.size() / bagColumns + 1)) * bagColumns + 12
				* ppage;
		// A slot past the bag's end is ignored and the menu state stays as it was.
		if (number < players[0].bag.size()) {
			players[0].useItem(number, index);
			npcCon = 0;
			pressedMenu = false;
		}
	}

	/** 获得选中物品 i 个并扣除其价格 */
	public void discardItems(int i) {
		// Adds i of the selected item and lowers cash by price × i, e.g. price 30 and i = 2 costs
		// 60.
		players[0].addItems(selectedItem, i);
		players[0].cash -= items[selectedItem].price * i;
		npcCon = 0;
		pressedMenu = false;
	}

	/**
	 * 使用背包物品，并按半价返还金钱
	 */
	public void useItems(int i) {
		// The bag slot comes from the cursor; i is only forwarded to useItem. Cash uses the
		// selected item's price halved with integer division, e.g. price 15 and i = 3 adds 7 × 3 =
		// 21.
		useBagItemAt(i);
		players[0].cash += (items[selectedItem].price / 2) * i;
		npcCon = 0;
		pressedMenu = false;
	}

	/**
	 * Reads slot id in the fixed field layout and returns 75 bytes: two header bytes, 39 skill
	 * bytes, then 17 values in 34 bytes. Stage, map and task state are restored along the way.
	 * Returns null when rs.ng() is not positive or any read fails, and fields set before a failure
	 * stay changed.
	 */
	public byte[] readSaveData(int id) {
		byte[] bts = null;
		try {
			com.a.a.bq.f rs = com.a.a.bq.f.f("magic" + recordSuffix, true);

			if (rs.ng() > 0) {
				GameUtil.log("recordId: " + id);
				bts = rs.cY(id);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bts));
				byte c_bytes[] = new byte[2];

				dis.readInt(); // flag

				// Casting to byte keeps the low 8 bits, so values above 127 turn negative, e.g.
				// 200 becomes -56.
				c_bytes[0] = (byte) dis.readInt();
				c_bytes[1] = (byte) dis.readInt();
				GameScreen.gcount = dis.readInt();
				GameScreen.gameStage = dis.readInt();
				GameScreen.gameScene = dis.readInt();
				// The read is still needed to keep the following fields aligned; the stored type
				// is then forced to 0.
				StageScene.type = dis.readInt();
				StageScene.type = 0;
				StageScene.ch = dis.readInt();
				// The current canPass length decides how many booleans are read, so it must match
				// the length the record was written with.
				for (int i = 0; i < StageScene.canPass.length; i++) {
					StageScene.canPass[i] = dis.readBoolean();
				}
				byte npcNum[] = new byte[39];
				for (int i = 0; i < npcNum.length; i++) {
					npcNum[i] = (byte) dis.readInt();
				}
				int values[] = new int[17];
				for (int i = 0; i < values.length; i++) {
					values[i] = dis.readInt();
				}

				byte b_bytes[] = new byte[34];
				int temp = 0;
				// temp steps by 2, so 17 values fill offsets 0 to 32 of the 34-byte buffer.
				for (int i = 0; i < values.length; i++) {
					a((short) values[i], b_bytes, temp);
					temp = temp + 2;
				}
				byte npc_bytes[] = new byte[2 + npcNum.length + b_bytes.length];
				npc_bytes[0] = c_bytes[0];
				npc_bytes[1] = c_bytes[1];
				System.arraycopy(npcNum, 0, npc_bytes, 2, npcNum.length);
				System.arraycopy(b_bytes, 0, npc_bytes, 2 + npcNum.length,
						b_bytes.length);

				// A and B are read interleaved per index, so mapFlagsB must be at least as long as
				// mapFlagsA.
				for (int i = 0; i < mapFlagsA.length; i++) {
					this.mapFlagsA[i] = dis.readInt();
					this.mapFlagsB[i] = dis.readInt();
				}
				for (int i = 0; i < barColors.length; i++) {
					this.barColors[i] = dis.readInt();
				}

				// loadTasks runs first so tasks exists; its length decides how many states are
				// read.
				loadTasks();
				for (int i = 0; i < tasks.length; i++) {
					tasks[i].state = dis.readInt();
				}
				Task.taskFinished = dis.readInt();
				Task.gameCleared = dis.readInt();
				for (int i = 0; i < Task.enemyKills.length; i++) {
					Task.enemyKills[i] = dis.readInt();
				}
				StageScene.stageLoaded = dis.readBoolean();
				StageScene.stageVariant = dis.readInt();
				StageScene.scriptedStageFlag = dis.readInt();

				// The item count comes before the ids; a negative count throws and ends the load
				// in the catch.
				int itemIds[] = new int[dis.readInt()];
				for (int i = 0; i < itemIds.length; i++) {
					itemIds[i] = dis.readInt();
				}
				dis.close();
				rs.nf();
				GameUtil.log("finData");
				return npc_bytes;

			} else {
				rs.nf();
			}

		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
		return null;
	}

	/** 按属性表读取存档数据 */
	public byte[] readSaveDataList(int id) {
		byte[] bts = null;
		try {
			com.a.a.bq.f rs = com.a.a.bq.f.f("magic" + recordSuffix, true);

			if (rs.ng() > 0) {
				GameUtil.log("recordId: " + id);
				bts = rs.cY(id);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bts));
				byte c_bytes[] = new byte[2];

				dis.readInt(); // flag

				c_bytes[0] = (byte) dis.readInt();
				c_bytes[1] = (byte) dis.readInt();
				GameScreen.gcount = dis.readInt();

				ItemList lst = new ItemList();
				// For a byte array stream available() is exactly the bytes left, so the whole
				// ItemList body is read in one call.
				int size = dis.available();
				GameUtil.log(new StringBuffer().append("size: ").append(size).toString());
				byte[] bs = new byte[size];
				dis.read(bs, 0, size);
				lst = IO.parseData(bs); // 将读出的内容放入表中

				GameScreen.gameStage = lst.getInt("gameStage");
				GameScreen.gameScene = lst.getInt("gameScene");
				StageScene.type = 0;
				StageScene.ch = lst.getInt("startDir");
				// canPass and later enemyKills are replaced by the stored arrays, not filled in
				// place.
				StageScene.canPass = lst.getBooleanArray("transPointOpen");
				byte npcNum[] = new byte[39];
				int skillNum[] = lst.getIntArray("actorSkillNum");
				for (int i = 0; i < npcNum.length; i++) {
					npcNum[i] = (byte) skillNum[i];
				}
				int actorInfo[] = lst.getIntArray("actorInfo");

				byte b_bytes[] = new byte[34];
				int temp = 0;
				for (int i = 0; i < 17; i++) {
					a((short) actorInfo[i], b_bytes, temp);
					temp = temp + 2;
				}
				byte npc_bytes[] = new byte[2 + npcNum.length + b_bytes.length];
				npc_bytes[0] = c_bytes[0];
				npc_bytes[1] = c_bytes[1];
				System.arraycopy(npcNum, 0, npc_bytes, 2, npcNum.length);
				System.arraycopy(b_bytes, 0, npc_bytes, 2 + npcNum.length,
						b_bytes.length);

				loadTasks();
				int[] array = lst.getIntArray("taskState");
				for (int i = 0; i < tasks.length; i++) {
					tasks[i].state = array[i];
					GameUtil.log(new StringBuffer().append("task[").append(i)
							.append("].state: ").append(tasks[i].state)
							.toString());
				}
				Task.taskFinished = lst.getInt("taskCanPass");
				Task.gameCleared = lst.getInt("taskGameEnd");
				Task.enemyKills = lst.getIntArray("taskEnemyKill");
				StageScene.stageLoaded = lst.getBoolean("hasBeatBoss1");
				StageScene.stageVariant = lst.getInt("hasPassScript1");
				StageScene.scriptedStageFlag = lst.getInt("showNpc");

				lst.getIntArray("itemAry");
				dis.close();
				rs.nf();
				GameUtil.log("finData");
				return npc_bytes;

			} else {
				rs.nf();
			}

		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
		return null;
	}

	/*读取档*/
	public void loadGame(int d) {
		try {
			com.a.a.bq.f rs = com.a.a.bq.f.f("magic" + recordSuffix, true);

			if (rs.ng() > 0) {
				GameUtil.log("recordId: " + d);
				byte bts[] = null;
				bts = rs.cY(d);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bts));
				dis.readInt(); // flag
				players[0].roleType = dis.readInt();
				players[0].level = dis.readInt();
				GameScreen.gcount = dis.readInt();
				GameScreen.gameStage = dis.readInt();
				GameScreen.gameScene = dis.readInt();
				StageScene.type = dis.readInt();
				StageScene.type = 0;
				StageScene.ch = dis.readInt();
				for (int i = 0; i < StageScene.canPass.length; i++) {
					StageScene.canPass[i] = dis.readBoolean();
				}
				// Exactly 39 skill levels are read; skillLevels must hold at least that many.
				for (int i = 0; i < 39; i++) {
					players[0].skillLevels[i] = dis.readInt();
				}
				players[0].skillPoint = dis.readInt();
				players[0].baseSkillLevel = dis.readInt();
				players[0].selectedItem = dis.readInt();
				players[0].selectedSkill = dis.readInt();
				players[0].shoutSkillIndex = dis.readInt();
				players[0].assistSkillIndex1 = dis.readInt();
				players[0].assistSkillIndex2 = dis.readInt();
				players[0].peerlessSkillIndex = dis.readInt();
				players[0].grade = dis.readInt();
				players[0].exp = dis.readInt();
				players[0].cash = dis.readInt();
				players[0].maxHp = dis.readInt();

				players[0].maxPa = dis.readInt();
				players[0].maxPd = dis.readInt();
				players[0].ma = dis.readInt();
				players[0].hp = dis.readInt();
				players[0].pa = dis.readInt();


				for (int i = 0; i < mapFlagsA.length; i++) {
					this.mapFlagsA[i] = dis.readInt();
					this.mapFlagsB[i] = dis.readInt();
				}
				for (int i = 0; i < barColors.length; i++) {
					this.barColors[i] = dis.readInt();
				}
				loadTasks();
				for (int i = 0; i < tasks.length; i++) {
					tasks[i].state = dis.readInt();
					GameUtil.log(new StringBuffer().append("task[").append(i)
							.append("].state: ").append(tasks[i].state)
							.toString());
				}
				Task.taskFinished = dis.readInt();
				Task.gameCleared = dis.readInt();
				GameUtil.log(new StringBuffer().append("Task.canPass").append(
						Task.taskFinished).toString());
				GameUtil.log(new StringBuffer().append("Task.gameEnd").append(
						Task.gameCleared).toString());
				for (int i = 0; i < Task.enemyKills.length; i++) {
					Task.enemyKills[i] = dis.readInt();
				}
				StageScene.stageLoaded = dis.readBoolean();
				StageScene.stageVariant = dis.readInt();
				StageScene.scriptedStageFlag = dis.readInt();
				int itemIds[] = new int[dis.readInt()];
				for (int i = 0; i < itemIds.length; i++) {
					itemIds[i] = dis.readInt();
				}
				// The bag is replaced only after every earlier read succeeded.
				players[0].bag.setItems(itemIds);
				dis.close();
			}
			rs.nf();
		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
	}

	/** 按属性表读档 */
	public void loadGameFromItemList(int d) {
		try {
			com.a.a.bq.f rs = com.a.a.bq.f.f("magic" + recordSuffix, true);

			if (rs.ng() > 0) {
				GameUtil.log("recordId: " + d);
				byte[] bs = rs.cY(d);

				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bs));
				dis.readInt(); // flag
				players[0].roleType = dis.readInt();
				players[0].level = dis.readInt();
				GameScreen.gcount = dis.readInt();

				ItemList lst = new ItemList();
				int size = dis.available();
				GameUtil.log(new StringBuffer().append("size: ").append(size).toString());
				byte[] bs2 = new byte[size];
				dis.read(bs2, 0, size);
				lst = IO.parseData(bs2); // 将读出的内容放入表中

				GameScreen.gameStage = lst.getInt("gameStage");
				GameScreen.gameScene = lst.getInt("gameScene");

				GameUtil.log(new StringBuffer().append("gameStage: ").append(gameStage).toString());
				GameUtil.log(new StringBuffer().append("gameScene: ").append(gameScene).toString());
				StageScene.type = 0;
				StageScene.ch = lst.getInt("startDir");
				StageScene.canPass = lst.getBooleanArray("transPointOpen");

				players[0].skillLevels = lst.getIntArray("actorSkillNum");

				int actorInfo[] = lst.getIntArray("actorInfo");
				players[0].skillPoint = actorInfo[0];
				GameUtil.log(new StringBuffer().append("skillPoint: ").append(players[0].skillPoint).toString());

				players[0].baseSkillLevel = actorInfo[1];
				players[0].selectedItem = actorInfo[2];
				players[0].selectedSkill = actorInfo[3];

				players[0].shoutSkillIndex = actorInfo[4];
				players[0].assistSkillIndex1 = actorInfo[5];
				players[0].assistSkillIndex2 = actorInfo[6];
				players[0].peerlessSkillIndex = actorInfo[7];
				players[0].grade = actorInfo[8];

				players[0].exp = actorInfo[9];
				players[0].cash = actorInfo[10];
				players[0].maxHp = actorInfo[11];
				players[0].maxPa = actorInfo[12];
				players[0].maxPd = actorInfo[13];

				players[0].ma = actorInfo[14];
				players[0].hp = actorInfo[15];
				players[0].pa = actorInfo[16];


				loadTasks();
				int[] array = lst.getIntArray("taskState");
				// The stored taskState must be at least as long as tasks.
				for (int i = 0; i < tasks.length; i++) {
					tasks[i].state = array[i];
				}
				Task.taskFinished = lst.getInt("taskCanPass");
				Task.gameCleared = lst.getInt("taskGameEnd");
				GameUtil.log(new StringBuffer().append("Task.canPass").append(
						Task.taskFinished).toString());
				GameUtil.log(new StringBuffer().append("Task.gameEnd").append(
						Task.gameCleared).toString());
				Task.enemyKills = lst.getIntArray("taskEnemyKill");
				StageScene.stageLoaded = lst.getBoolean("hasBeatBoss1");
				StageScene.stageVariant = lst.getInt("hasPassScript1");
				StageScene.scriptedStageFlag = lst.getInt("showNpc");

				int itemIds[] = lst.getIntArray("itemAry");

				players[0].bag.setItems(itemIds);
				dis.close();
			}
			rs.nf();
		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
	}

	/*写存档*/
	public void saveGame(int slot) {
		if (players[0] != null) {
			// Effects are restored before the stats are copied into actorInfo, so the saved values
			// are those left after restoreEffects.
			Item.restoreEffects(players[0]);
		}
		try {
			com.a.a.bq.f rs = com.a.a.bq.f.f("magic" + recordSuffix, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Header of four ints: flag 101, roleType, level, gcount. readSaveMetainfo and both
			// loaders read these first, so they must stay in this order.
			dos.writeInt(101); // flag
			dos.writeInt(players[0].roleType);
			dos.writeInt(players[0].level);
			dos.writeInt(GameScreen.gcount);
			// The order of actorInfo is part of the save format; loadGameFromItemList reads it
			// back by index, 0 skillPoint through 16 pa.
			int actorInfo[] = {players[0].skillPoint, players[0].baseSkillLevel, players[0].selectedItem,
					players[0].selectedSkill, players[0].shoutSkillIndex, players[0].assistSkillIndex1,
					players[0].assistSkillIndex2, players[0].peerlessSkillIndex, players[0].grade,
					players[0].exp, players[0].cash, players[0].maxHp, players[0].maxPa, players[0].maxPd,
					players[0].ma, players[0].hp, players[0].pa};
			int taskStates[] = new int[tasks.length];
			for (int i = 0; i < tasks.length; i++) {
				taskStates[i] = tasks[i].state;
			}
			int itemIds[] = players[0].bag.getItems();
			ItemList lst = new ItemList();
			lst.put("gameStage", GameScreen.gameStage);
			lst.put("gameScene", GameScreen.gameScene);
			lst.put("curStage", 0);
			lst.put("startDir", StageScene.ch);
			lst.put("transPointOpen", StageScene.canPass);
			lst.put("actorSkillNum", players[0].skillLevels);
			lst.put("actorInfo", actorInfo);
			lst.put("taskState", taskStates);
			lst.put("taskCanPass", Task.taskFinished);
			lst.put("taskGameEnd", Task.gameCleared);
			lst.put("taskEnemyKill", Task.enemyKills);
			lst.put("hasBeatBoss1", StageScene.stageLoaded);
			lst.put("hasPassScript1", StageScene.stageVariant);
			lst.put("showNpc", StageScene.scriptedStageFlag);
			lst.put("itemAry", itemIds);
			dos.write(IO.toBytes(lst));
			lst.clear();
			dos.close();
			// The same bytes go to rs at slot and to the data cache at slot - 1, so slots are
			// 1-based.
			rs.a(slot, bos.toByteArray(), 0, bos.toByteArray().length);
			rs.nf();
			data[slot - 1] = bos.toByteArray();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// saveTime runs even when writing failed, since the catch only prints the trace.
		saveTime();
	}

	/** 删档 */
	public void deleteSaveData(int d) {
		// Writes four zero ints over the slot, so readSaveMetainfo on it then gives 0 and 0.
		// hasdata is cleared last, only if nothing before it threw.
		try {
			com.a.a.bq.f rs = com.a.a.bq.f.f("magic" + recordSuffix, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(0); // flag
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			byte[] bytes = bos.toByteArray();
			dos.close();

			rs.a(d, bos.toByteArray(), 0, bos.toByteArray().length);
			rs.nf();
			data[d - 1] = bytes;
			GameUtil.log("~~~~~~~~~deledSaveData");
			bos.close();
			hasdata[d - 1] = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取存档元数据
	 */
	public byte[] readSaveMetainfo(int d) {
		// Only the first two of the 10 bytes are filled, from the low bytes of roleType and level;
		// all stay 0 when nothing is read or reading fails.
		byte[] b = new byte[10];
		try {
			com.a.a.bq.f rs = com.a.a.bq.f.f("magic" + recordSuffix, true);
			if (rs.ng() > 0) {
				GameUtil.log("recordId: " + d);
				byte bts[] = null;
				bts = rs.cY(d);
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(bts));
				dis.readInt(); // flag
				b[0] = (byte) dis.readInt();
				b[1] = (byte) dis.readInt();
				dis.close();
			}
			rs.nf();
		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
		return b;
	}

	public void loadChapterScript(int i) {
		// Reads the block tagged "Script" + i, e.g. i = 2 reads "Script2", trimmed and split into
		// lines; both counters restart at 0.
		npcName_loadLines = GameUtil.split(GameUtil.getTagContentFromFile("/chapter.script", "Script"+i).trim(), "\n");
		index_loadLines = 0;
		count_loadLines=0;
	}

}
