package game;

import com.mobile.base.core.InputState;
import com.mobile.base.ui.BaseCanvas;
import com.mobile.base.ui.Image;

/**
 * Screen-level key handling. Each onXxxKey method reacts to one key code inside the current
 * sub-mode and moves between screens by writing the static currentState. The digit codes 48 to 57
 * and the codes 101 to 108 are handled as pairs for the same action.
 */
public class GameScreen extends BaseCanvas implements Runnable {

	private static boolean hasNewText;
	public static InputState inputState;
	// offset into the label table, selects the text variant
	public static int languageOffset = 0;
	public static int currentStage = 1;
	public static int STAGE_MAP_SCENE = 1;
	public static int currentState = 0;
	public static boolean isFullScreen = true;
	public static String[] keys = null;
	public static Item[] items = null;
	public static Task[] taskNames = null;
	static int stateTimer2 = 0;
	static boolean isStageListScrollEnabled = false;
	static int currentMenuItem = 0;
	static boolean showHelp = false;
	public static int menuButtonState = 0;
	public static int useItemSlot = 0;
	public static int[] optionTypes = null;
	public static int[] defaultIcons = {15, 31};
	public static Image[] battleImages = null;
	private Image dialogImage;
	private int dialogType;
	String[] equipList;
	public int[] buffSelectIndex;
	int saveCategoryBIndex;
	String[] infoLabels;
	public boolean lastCostCount;
	public Player2[] players;
	int sequenceStep;
	int sequenceTick;
	boolean inputLock;
	public boolean storeVisible;
	public boolean storeConfirm;
	public boolean storeDone;
	public int[] specialTimer;
	public int[] cursorX;
	int saveCategoryAIndex;
	int sequenceLength;
	int sequenceCursor;
	int saveCategoryD;
	int saveCategoryC;
	public int saveSlot;
	int specialState;
	int saveEquipBIndex;
	int saveSlotIndex2;
	private String[] categoryNames;
	int saveSlotIndex;
	int saveEquipAIndex;
	int taskPageTimer;
	int taskScrollRange;
	int taskPage;
	int taskListMode;
	boolean bgRolling;
	boolean bgRollDirection;
	int optionHintPadding;
	boolean isWorldScrolling;
	boolean isWorldScrollDirection;
	int stageGridScrollArrowPos;
	int isMergingGoods;
	int totalGoodsAmount;
	int goldIconOffset;
	int shopTaskOption;
	int volumeLevel;
	int infoTypeIndex;
	private Image[] dialogImages;
	int saveEquipA;
	int saveCategoryA;
	boolean isUsingBag;
	private int[][] texts;
	Inventory shopGoods;
	Inventory storeGoods;
	int highlightTimer;
	int templateUse;
	private int[] browseOptions;
	private int[] lockedOptions;
	private int[] learnOptions;
	public int useCount;
	int saveCategoryB;
	public Image[] buttonImages2;
	StageScene stageScene;
	public MainMidlet midlet;
	private String[] menuItems;

	public void onCategoryKey(int keyCode) {
		int i, j;
		switch (specialState) {
			case 0:
				switch (keyCode) {
					case 48:
						currentState = 8;
						resetPointLayout();
						break;
					case 54: case 104:
						// This wraps forward: with 3 categories, index 2 goes to 0. The skill
						// cursor restarts on every category change.
						saveSlotIndex = ++saveSlotIndex % categoryNames.length;
						saveEquipAIndex = 0;
						break;
					case 52: case 103:
						saveSlotIndex--;
						if (saveSlotIndex < 0) {
							saveSlotIndex = categoryNames.length - 1;
						}
						saveEquipAIndex = 0;
						break;
					case 50: case 101:
						if (SkillTable.paramTableA[players[0].classId][saveSlotIndex].length == 0) {
							break;
						}
						saveEquipAIndex--;
						if (saveEquipAIndex < 0) {
							saveEquipAIndex = SkillTable.paramTableA[players[0].classId][saveSlotIndex].length - 1;
						}
						break;
					case 56: case 102:
						if (SkillTable.paramTableA[players[0].classId][saveSlotIndex].length == 0) {
							break;
						}
						// This wraps within the category's skill list. The guard above keeps the
						// modulus from being zero.
						saveEquipAIndex = ++saveEquipAIndex % SkillTable.paramTableA[players[0].classId][saveSlotIndex].length;
						break;
					case 53: case 105: case 106:
						saveEquipBIndex = 0;
						saveSlotIndex2 = 0;
						// An empty skill list for this category makes confirm do nothing. The two
						// sub-cursors above are already reset to 0 by then.
						if (SkillTable.paramTableA[players[0].classId][saveSlotIndex].length == 0) {
							break;
						}
						// Here i holds the learning cost from paramTableC. In the state-40 branch
						// below it is reused to hold the skill id from paramTableA.
						i = SkillTable.paramTableC[players[0].classId][saveSlotIndex][saveEquipAIndex];
						if (currentState == 40) {
							resetDelay();
							if (!players[0].canLearn(SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex], SkillTable.paramTableB[players[0].classId][saveSlotIndex][saveEquipAIndex])) {
								StageScene.addChatLine(keys[50]);
								break;
							}
							// start the input sequence for the chosen skill
							i = SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex];
							// equipList[i] is a ';'-separated list of integer indices, e.g.
							// "2;0;3". Each value must be below specialTimer.length, and each is
							// marked with 1 in specialTimer. A non-numeric entry throws
							// NumberFormatException.
							String[] s = split(equipList[i], ";");
							buffSelectIndex = new int[s.length];

							// This clears cursorX over the length of specialTimer, so cursorX must
							// be at least that long.
							for (j = 0; j < specialTimer.length; ++j) {
								specialTimer[j] = 0;
								cursorX[j] = 0;
							}
							for (j = 0; j < s.length; ++j) {
								buffSelectIndex[j] = Integer.parseInt(s[j]);
								specialTimer[Integer.parseInt(s[j])] = 1;
							}
							saveCategoryAIndex = 0;
							sequenceCursor = 0;
							sequenceLength = s.length;
							// saveCategoryBIndex starts on the last step: with 3 entries it is 2.
							saveCategoryBIndex = sequenceLength - 1;
							saveCategoryC = 0;
							saveCategoryD = 0;
							currentState = 555;
							sequenceStep = 0;
							sequenceTick = 0;
							break;
						}
						// The locked option set is used when the player cannot pay the cost or the
						// skill level is already above 97. Otherwise the learn options are
						// offered.
						if (players[0].skillPoints < i || players[0].skillLevels[SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex]] > 97) {
							optionTypes = lockedOptions;
						} else {
							optionTypes = learnOptions;
						}
						specialState = 1;
						break;
					case 108:
						if (!inputLock) {
							currentState = 13;
							resetDelay();
						}
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 52: case 103:
						if (saveEquipBIndex > 0) {
							--saveEquipBIndex;
						}
						// Detail panel tabs run from 0 to 2. Tab 1 shows the skill name and tab 2
						// the description. Tab 0 leaves the text source unchanged.
						switch (saveEquipBIndex) {
							case 1:
								GameUtil.setTextSource(players[0].skillNames[SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex]]);
								break;
							case 2:
								GameUtil.setTextSource(players[0].skillDescs[SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex]]);
								break;
							default:
								break;
						}
						break;
					case 54: case 104:
						if (saveEquipBIndex < 2) {
							++saveEquipBIndex;
						}
						switch (saveEquipBIndex) {
							case 1:
								GameUtil.setTextSource(players[0].skillNames[SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex]]);
								break;
							case 2:
								GameUtil.setTextSource(players[0].skillDescs[SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex]]);
								break;
							default:
								break;
						}
						break;
					case 108:
						specialState = 0;
						break;
					case 53: case 105: case 106:
						i = SkillTable.paramTableC[players[0].classId][saveSlotIndex][saveEquipAIndex];
						// Points are checked again on confirm because the locked option set can
						// still reach this point. If points are short, the panel stays open and
						// nothing changes.
						if (players[0].skillPoints >= i) {
							players[0].skillLevels[SkillTable.paramTableA[players[0].classId][saveSlotIndex][saveEquipAIndex]]++;
							players[0].skillPoints -= i;
							specialState = 0;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onTaskKey(int keyCode) {
		switch (taskListMode) {
			case 0:
				switch (keyCode) {
					case 50: case 101:
						taskPage--;
						if (taskPage < taskPageTimer - 1) {
							--taskPageTimer;
						}
						// Going above the first entry wraps to the last one and scrolls the window
						// to its end.
						if (taskPage < 0) {
							taskPage = taskNames.length - 2;
							taskPageTimer = taskNames.length - taskScrollRange;
						}
						break;
					case 56: case 102:
						taskPage++;
						// taskPageTimer is the first visible row. It moves down once the cursor
						// passes row taskPageTimer + taskScrollRange - 2.
						if (taskPage > taskPageTimer + taskScrollRange - 2) {
							++taskPageTimer;
						}
						// Going past the last entry does not wrap here. It calls
						// changeFriendListState, the same call the main menu uses to open this
						// list.
						if (taskPage > taskNames.length - 2) {
							changeFriendListState();
						}
						break;
					case 53: case 105: case 106: // ok
						// Entry taskPage + 1 is shown, so taskNames[0] is never selectable and
						// taskPage ranges from 0 to length - 2. Entries whose state is 1 cannot be
						// opened.
						if (taskNames[taskPage + 1].state != 1) {
							taskListMode = 1;
							// The four labels are joined with CR LF line breaks. Each label is
							// chosen from languageOffset + 42, 45, 48 or 51.
							char[] cs = {'\r', '\n'};
							String s = infoLabels[languageOffset + 42] + taskNames[taskPage + 1].pos;
							GameUtil.setTextSource(s
									+ String.valueOf(cs) + infoLabels[languageOffset + 45] + taskNames[taskPage + 1].post
									+ String.valueOf(cs) + infoLabels[languageOffset + 48] + taskNames[taskPage + 1].content
									+ String.valueOf(cs) + infoLabels[languageOffset + 51] + taskNames[taskPage + 1].reward);
						}
						break;
					case 108: // cancel
						currentState = 13;
						resetDelay();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 50: case 101:
						if (GameUtil.currentPage > 0) {
							GameUtil.currentPage--;
						}
						break;
					case 56: case 102:
						if (!GameUtil.noMorePage) {
							GameUtil.currentPage++;
						}
						break;
					case 53: case 105: case 108: // ok
						taskListMode = 0;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onStageKey(int keyCode) {
		int i;
		switch (stateTimer2) {
			case 1:
				if (!isStageListScrollEnabled) {
					switch (keyCode) {
						case 54: case 104:
							bgRolling = true;
							bgRollDirection = true;
							break;
						case 52: case 103:
							bgRolling = true;
							bgRollDirection = false;
							break;
						case 53: case 105: case 106:
							isStageListScrollEnabled = true;
							optionHintPadding = 0;
							break;
						case 108:
							// battleImages is freed and then nulled, so a later free or reload
							// does not see the released images.
							GameUtil.freeImages(battleImages);
							battleImages = null;
							currentState = 13;
							resetDelay();
							break;
						default:
							break;
					}
					break;
				}
				if (isStageListScrollEnabled) {
					switch (keyCode) {
						case 54: case 104:
							isWorldScrolling = true;
							isWorldScrollDirection = true;
							break;
						case 52: case 103:
							isWorldScrolling = true;
							isWorldScrollDirection = false;
							break;
						case 108:
							isStageListScrollEnabled = false;
							optionHintPadding = 0;
							break;
						default:
							break;
					}
				}
				break;
			case 2:
				if (!isStageListScrollEnabled) {
					switch (keyCode) {
						case 54: case 104:
							bgRolling = true;
							bgRollDirection = true;
							break;
						case 50: case 101:
							// Up and down jump to the nearest unlocked stage in that direction. If
							// none exists, the cursor stays put.
							for (i = stageGridScrollArrowPos - 1; i >= 0; --i) {
								if (StageScene.isStageUnlocked[i]) {
									stageGridScrollArrowPos = i;
									break;
								}
							}
							break;
						case 52: case 103:
							bgRolling = true;
							bgRollDirection = false;
							break;
						case 56: case 102:
							for (i = stageGridScrollArrowPos + 1; i < StageScene.isStageUnlocked.length; ++i) {
								if (StageScene.isStageUnlocked[i]) {
									stageGridScrollArrowPos = i;
									break;
								}
							}
							break;
						case 53: case 105: case 106:
							Monster.eternalGroup = false;
							isStageListScrollEnabled = true;
							optionHintPadding = 0;
							break;
						case 108:
							GameUtil.freeImages(battleImages);
							battleImages = null;
							currentState = 13;
							resetDelay();
							break;
						default:
							break;
					}
					break;
				}
				switch (keyCode) {
					// Only code 106 starts a stage from the grid. Codes 53 and 105 are ignored in
					// this sub-mode.
					case 106:
						isStageListScrollEnabled = true;
						optionHintPadding = 0;
						// Grid positions 0 to 4 map to stage 1 and positions 5 to 9 to stage 2,
						// each with its own scene number. Any other position keeps the previous
						// stage and scene.
						switch (stageGridScrollArrowPos) {
							case 0:
								currentStage = 1;
								STAGE_MAP_SCENE = 1;
								break;
							case 1:
								currentStage = 1;
								STAGE_MAP_SCENE = 3;
								break;
							case 2:
								currentStage = 1;
								STAGE_MAP_SCENE = 9;
								break;
							case 3:
								currentStage = 1;
								STAGE_MAP_SCENE = 17;
								break;
							case 4:
								currentStage = 1;
								STAGE_MAP_SCENE = 23;
								break;
							case 5:
								currentStage = 2;
								STAGE_MAP_SCENE = 1;
								break;
							case 6:
								currentStage = 2;
								STAGE_MAP_SCENE = 3;
								break;
							case 7:
								currentStage = 2;
								STAGE_MAP_SCENE = 7;
								break;
							case 8:
								currentStage = 2;
								STAGE_MAP_SCENE = 13;
								break;
							case 9:
								currentStage = 2;
								STAGE_MAP_SCENE = 19;
								break;
							default:
								break;
						}
						// The camera is reset and bounded before transitionMode and currentState
						// switch to the stage.
						stageScene.resetStageState();
						stageScene.cameraX = 0;
						stageScene.cameraY = 0;
						stageScene.cameraMaxX = stageScene.tileWidth;
						stageScene.cameraMaxY = GameUtil.screenHeight - stageScene.tileHeight * 2;
						StageScene.transitionMode = 3;
						applyItemSlot();
						currentState = 2;
						break;
					case 108:
						isStageListScrollEnabled = false;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onBagKey(int keyCode) {
		int i;
		switch (menuButtonState) {
			case 0:
				highlightTimer = -10;
				switch (keyCode) {
					case 50: case 101:
						if (saveCategoryA > 0) {
							--saveCategoryA;
						}
						break;
					case 54: case 104:
						if (saveEquipA < saveCategoryB - 1) {
							++saveEquipA;
						}
						break;
					case 52: case 103:
						if (saveEquipA > 0) {
							--saveEquipA;
						}
						break;
					case 56: case 102:
						// The row may go one past the last full row. The range check on confirm
						// turns an empty cell into a no-op.
						if (saveCategoryA < players[0].inventory.size() / saveCategoryB) {
							++saveCategoryA;
						}
						break;
					case 105: case 106: case 53: // ok
						// Slot index = column + row * columns + useCount * 12. For example, with
						// saveCategoryB = 4, 10 items, column 1 and row 2, the index is 1 + (2 %
						// 3) * 4 = 9. Column 3 on the same row gives 11, which is out of range and
						// ignored.
						i = saveEquipA % saveCategoryB + (saveCategoryA % (players[0].inventory.size() / saveCategoryB + 1)) * saveCategoryB + useCount * 12;
						if (i >= players[0].inventory.size()) {
							break;
						}
						// With a negative column, useItemSlot keeps its previous value.
						if (saveEquipA >= 0) {
							useItemSlot = players[0].inventory.getItemId(i);
						}
						optionTypes = browseOptions;
						// Items of type 6 get the locked option set.
						if (items[useItemSlot].type == 6) {
							optionTypes = lockedOptions;
						}
						isUsingBag = true;
						menuButtonState = 1;
						templateUse = 0;
						break;
					case 108: // cancel
						currentState = 8;
						isUsingBag = false;
						saveEquipA = 0;
						saveCategoryA = 0;
						resetPointLayout();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 50: case 101:
						if (templateUse > 0) {
							--templateUse;
						}
						break;
					case 56: case 102:
						if (templateUse < optionTypes.length - 1) {
							++templateUse;
						}
						break;
					case 105: case 106: case 53: // ok
						isUsingBag = true;
						switch (templateUse) {
							case 0:
								clearPending();
								break;
							case 1:
								isMergingGoods = 1;
								// The quantity picker is capped at the amount the player owns.
								totalGoodsAmount = players[0].inventory.getItemAmount(useItemSlot);
								menuButtonState = 3;
								goldIconOffset = 2;
								break;
							default:
								break;
						}
						break;
					case 108: // cancel
						clearPending();
						break;
					default:
						break;
				}
				break;
			case 3:
				switch (keyCode) {
					case 52: case 103: // 4
						// The quantity stays within 1 and totalGoodsAmount.
						if (isMergingGoods > 1) {
							--isMergingGoods;
						}
						break;
					case 54: case 104: // 6
						if (isMergingGoods < totalGoodsAmount) {
							++isMergingGoods;
						}
						break;
					case 105: case 106: case 53: // ok
						useItems(isMergingGoods);
						break;
					case 108: // cancel
						clearPending();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onGridKey(int keyCode) {
		int i;
		switch (menuButtonState) {
			case 0:
				highlightTimer = -10;
				switch (keyCode) {
					case 50: case 101:
						if (saveCategoryA > 0) {
							--saveCategoryA;
						}
						break;
					case 54: case 104:
						if (saveEquipA < texts.length - 1) {
							++saveEquipA;
						}
						break;
					case 52: case 103:
						if (saveEquipA > 0) {
							--saveEquipA;
						}
						break;
					case 56: case 102:
						// Rows hold 3 goods. 9 goods give rows 0 to 2 and 10 goods give rows 0 to
						// 3.
						if (shopGoods.size() % 3 == 0) {
							if (saveCategoryA < shopGoods.size() / 3 - 1) {
								++saveCategoryA;
							}
						} else {
							if (saveCategoryA < shopGoods.size() / 3) {
								++saveCategoryA;
							}
						}
						break;
					case 105: case 106: case 53: // ok
						i = saveEquipA % saveCategoryB +
								(saveCategoryA % (shopGoods.size() / saveCategoryB + 1)) * saveCategoryB;
						if (i >= shopGoods.size()) {
							break;
						}
						if (saveEquipA >= 0) {
							useItemSlot = shopGoods.getItemId(i);
						}
						// Item id 0 in a shop cell is treated as empty.
						if (useItemSlot == 0) {
							break;
						}
						if (players[0].gold >= items[useItemSlot].price && players[0].canBuy()) {
							optionTypes = defaultIcons;
						} else {
							optionTypes = lockedOptions;
						}
						isUsingBag = true;
						menuButtonState = 1;
						templateUse = 0;
						break;
					case 108: // cancel
						currentState = 8;
						isUsingBag = false;
						saveEquipA = 0;
						saveCategoryA = 0;
						resetPointLayout();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 50: case 101: // 2
						if (templateUse > 0) {
							--templateUse;
						}
						break;
					case 56: case 102: // 8
						if (templateUse < optionTypes.length - 1) {
							++templateUse;
						}
						break;
					case 105: case 106: case 53: // ok
						isUsingBag = true;
						switch (templateUse) {
							case 0:
								clearPending();
								break;
							case 1:
								isMergingGoods = 1;
								// Integer division gives the most the player can afford: 250 gold
								// at price 60 allows 4.
								totalGoodsAmount = players[0].gold / items[useItemSlot].price;
								menuButtonState = 3;
								goldIconOffset = 1;
								break;
							default:
								break;
						}
						break;
					case 108: // cancel
						clearPending();
						break;
					default:
						break;
				}
				break;
			case 3:
				switch (keyCode) {
					case 52: case 103: // 4
						if (isMergingGoods > 1) {
							--isMergingGoods;
						}
						break;
					case 54: case 104: // 6
						if (isMergingGoods < totalGoodsAmount) {
							++isMergingGoods;
						}
						break;
					case 105: case 106: case 53: // ok
						discardItems(isMergingGoods);
						break;
					case 108: // cancel
						clearPending();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onCommandKey(int keyCode) {
		switch (keyCode) {
			case 50: case 101:
				// Three options wrap: 0 goes to 2 and 2 goes to 0.
				--shopTaskOption;
				if (shopTaskOption < 0) {
					shopTaskOption = 2;
				}
				break;
			case 56: case 102:
				shopTaskOption = ++shopTaskOption % 3;
				break;
			case 53: case 105: case 106: // ok
				switch (shopTaskOption) {
					case 0:
						// The shop is rebuilt from the last triggered sprite's extraData, one unit
						// per id. The page offset useCount is reset.
						shopGoods.clearAll();
						for (int i = 0; i < StageScene.lastTriggeredSprite.extraData.length; ++i) {
							shopGoods.addItem(StageScene.lastTriggeredSprite.extraData[i], 1);
						}
						useCount = 0;
						currentState = 16;
						break;
					case 1:
						currentState = 17;
						menuButtonState = 2;
						break;
					case 2:
						currentState = 8;
						resetPointLayout();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onMessageKey(int keyCode) {
		switch (keyCode) {
			case 50: case 101: // 2
				if (GameUtil.currentPage > 0) {
					GameUtil.currentPage--;
				}
				break;
			case 56: case 102: // 8
				if (!GameUtil.noMorePage) {
					GameUtil.currentPage++;
				}
				break;
			case 108: // cancel
				// Cancel leaves only from state 11. In other states it is ignored.
				if (currentState == 11) {
					currentState = 7;
				}
				break;
			default:
				break;
		}
	}

	public void onTabKey(int keyCode) {
		switch (keyCode) {
			case 50: case 101: // 2
				if (GameUtil.currentPage > 0) {
					GameUtil.currentPage--;
				}
				break;
			case 52: case 103: // 4
				// infoTypeIndex stays within 0 to 2. The help text is reloaded even when the index
				// did not change.
				if (infoTypeIndex > 0) {
					--infoTypeIndex;
				}
				loadHelp(infoTypeIndex);
				break;
			case 54: case 104: // 6
				if (infoTypeIndex < 2) {
					++infoTypeIndex;
				}
				loadHelp(infoTypeIndex);
				break;
			case 56: case 102: // 8
				if (!GameUtil.noMorePage) {
					GameUtil.currentPage++;
				}
				break;
			case 108: // cancel
				if (currentState == 10) {
					currentState = 7;
				} else if (currentState == 26) {
					currentState = 13;
					resetDelay();
				}
				break;
			default:
				break;
		}
	}

	public void onConfirmKey(int keyCode) {
		switch (keyCode) {
			// Only code 106 confirms here. Cancel on dialog 0 moves to dialog 1, and either key on
			// dialog 1 clears hasNewText.
			case 106: // ok
				switch (dialogType) {
					case 0:
						dialogImage = null;
						currentState = 32;
						break;
					case 1:
						hasNewText = false;
						// The URL is opened only when the midlet's useConfig is set.
						if (MainMidlet.instance.useConfig) {
							midlet.openUrl(2);
						}
						break;
					default:
						break;
				}
				break;
			case 108: // cancel
				switch (dialogType) {
					case 0:
						dialogType = 1;
						break;
					case 1:
						hasNewText = false;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onSliderKey(int keyCode) {
		switch (keyCode) {
			case 52: case 103: // 4
				// Volume ranges from -1 to 10. setVolume is called even when the level is already
				// at a limit.
				if (volumeLevel > -1) {
					volumeLevel--;
				}
				setVolume(volumeLevel);
				break;
			case 54: case 104: // 6
				if (volumeLevel < 10) {
					volumeLevel++;
				}
				setVolume(volumeLevel);
				break;
			case 108: // cancel
				if (currentState == 9) {
					// Cancel from state 9 returns to 7 or 32 depending on lastCostCount. From
					// state 25 it returns to 13.
					if (lastCostCount) {
						currentState = 7;
					} else {
						currentState = 32;
					}
				} else if (currentState == 25) {
					currentState = 13;
					resetDelay();
				}
				break;
			default:
				break;
		}
	}

	public void onPanelKey(int keyCode) {
		switch (keyCode) {
			case 53: case 105: case 106: // ok
				// The panel images are freed and then nulled before leaving for state 32.
				GameUtil.freeImages(dialogImages);
				dialogImages = null;
				currentState = 32;
				break;
			default:
				break;
		}
	}

	public void onMainMenuKey(int keyCode) {
		// While showHelp is set, ok releases the button images and the player and resets item
		// effects and the monster count before switching to state 32. Cancel only closes the
		// prompt.
		if (showHelp) {
			switch (keyCode) {
				case 53: case 105: case 106: // ok
					buttonImages2[0] = null;
					buttonImages2[1] = null;
					players[0] = null;
					Item.resetEffects();
					Monster.instanceCount = 0;
					currentState = 32;
					break;
				case 108: // cancel
					showHelp = false;
					break;
				default:
					break;
			}
		} else {
			switch (keyCode) {
				case 50: case 101: // 2
					currentMenuItem--;
					if (currentMenuItem < 0) {
						currentMenuItem = menuItems.length - 1;
					}
					// Entry 6 is skipped while the game is not paused. Up from 7 lands on 5, and
					// down from 5 lands on 7.
					if (!MainMidlet.isPaused && currentMenuItem == 6) {
						currentMenuItem--;
					}
					break;
				case 56: case 102: // 8
					currentMenuItem = ++currentMenuItem % menuItems.length;
					if (!MainMidlet.isPaused && currentMenuItem == 6) {
						currentMenuItem++;
					}
					break;
				case 53: case 105: case 106: // ok
					// The full-screen menu has an extra store entry at 0, so every later action
					// sits one index higher than in the other layout.
					if (isFullScreen) {
						switch (currentMenuItem) {
							case 0:
								storeGoods.clearAll();
								int[] goodsIds = {87, 88, 89};
								for (int i = 0; i < goodsIds.length; i++) {
									storeGoods.addItem(goodsIds[i], 1);
								}
								storeVisible = true;
								storeConfirm = false;
								// Pending key flags are cleared so the store opens with no key
								// registered as pressed or repeated.
								inputState.keyPressed = false;
								inputState.keyRepeated = false;
								storeDone = false;
								menuButtonState = 0;
								optionTypes = defaultIcons;
								currentState = 556;
								break;
							case 1:
								writeSaveData(saveSlot);
								StageScene.addChatLine(keys[27]);
								currentState = 13;
								break;
							case 2:
								currentState = 21;
								break;
							case 3:
								currentState = 12;
								useCount = 0;
								players[0].resetStats();
								players[0].setEquip(0);
								menuButtonState = 2;
								break;
							case 4:
								currentState = 22;
								saveSlotIndex = 0;
								saveEquipAIndex = 0;
								changeWeaponStatus();
								break;
							case 5:
								changeFriendListState();
								currentState = 23;
								break;
							case 6:
								changePictureStatus();
								currentState = 25;
								break;
							case 7:
								loadHelp(infoTypeIndex);
								currentState = 26;
								break;
							case 8:
								showHelp = true;
								break;
							default:
								break;
						}
					} else {
						switch (currentMenuItem) {
							case 0:
								writeSaveData(saveSlot);
								StageScene.addChatLine(keys[27]);
								currentState = 13;
								break;
							case 1:
								currentState = 21;
								break;
							case 2:
								currentState = 12;
								useCount = 0;
								players[0].resetStats();
								players[0].setEquip(0);
								menuButtonState = 2;
								break;
							case 3:
								currentState = 22;
								saveSlotIndex = 0;
								saveEquipAIndex = 0;
								changeWeaponStatus();
								break;
							case 4:
								changeFriendListState();
								currentState = 23;
								break;
							case 5:
								changePictureStatus();
								currentState = 25;
								break;
							case 6:
								loadHelp(infoTypeIndex);
								currentState = 26;
								break;
							case 7:
								showHelp = true;
								break;
							default:
								break;
						}
					}
					break;
				case 108: // cancel
					currentState = 8;
					resetPointLayout();
					break;
				default:
					break;
			}
		}
	}

}
