package game;

import com.a.a.bj.p;

public class GameScreen extends com.a.a.bj.c implements Runnable {

    int itemHeight;
    int listX;
    int listY;
    int panelWidth;
    int anchorBottom;
    int anchorHalf;
    String[] itemLists;
    public int[] activeIndexes;
    int lastIndex;
    p[] buttons;
    public Player2[] players;
    /**
     * This is the key code handed to handleKeyPress after each touch. It is static and keeps its
     * value between touches unless a branch sets it.
     */
    public static int pendingAction;
    int cursorX2;
    int animFrame2;
    String lastEvent;
    boolean isBusy;
    public boolean battleReady;
    public boolean enabledC;
    public boolean enabledD;
    public boolean alreadyOwned;
    public int[] hotspotTypes;
    public int[] slotCounts;
    int blinkFrame;
    int itemCount;
    int slotCursor;
    int holdFrame;
    int barProgress;
    public static int actionFlags = 0;
    private int[][] effectLevels;
    int countYp;
    int countYq;
    private String[] menuItems;
    int menuIndex;
    public int layoutMode;
    private String[] categoryNames;
    int selectedTab;
    int selectedRow;
    int cellIndex;
    int rowGap;
    int cursorX;
    int cursorY; // 坐标
    boolean actionPending;
    Inventory inventory;
    int detailCursor;
    public int pageIndex; // 页码
    int gridCols;
    int maxPage; // 最大页码
    public p[] buttonImages;
    public p[] arrowImages;
    public p[] buttonImages2;
    public p[] pointImages;
    p[] itemIcons;
    p[] commandImages;
    public static int screenState = 0;

    StageScene activeDialog;
    int shapeKind;
    int currentStep;
    boolean fastFlag;
    int animState;

    public static int screenWidth = 10;
    public static int screenHeight = 10;
    public static int offsetY = 0;
    public static String[] texts = null;
    public static Item[] items = null;
    public static com.a.a.a.b menuCursor;

    public static boolean canStart = false;
    /**
     * This is indexed by menuCursor.index, which the slot mapping keeps within 0..4.
     */
    public static boolean[] keyHeld = {false, false, false, false, false};
    static int subState = 0;
    static boolean cursorLocked = false;
    p[] moveImages;
    static int selectedIndex = 0;
    public static int menuMode = 0;
    public static int selectedItem = 0;
    public static int[] activeIds = null;
    public static int[] defaultIcons = {15, 31};
    public static p[] images = null;
    public static p[] iconImages = null;

    public static int prevScreenState = 0;
    private static int[][] mapCoords;
    private String[] menuLabels;

    @Override
    public void pointerPressed(int x, int y) {
        lastEvent = "pointerPressed";
        switch (screenState) {
            case 7:
                // The top half sends 101, and the area below the arrow image sends 102. The middle
                // strip near the right edge sends 53. With screenHeight 320, y exactly 160 matches
                // none, because every bound is strict.
                if (y > 0 && y < screenHeight >> 1) {
                    handleMenuKey(101);
                } else if (y > (screenHeight >> 1) + arrowImages[19].getHeight() && y < screenHeight) {
                    handleMenuKey(102);
                } else if (y > screenHeight >> 1 && y < (screenHeight >> 1) + arrowImages[19].getHeight() && x > screenWidth - 20 - arrowImages[19].getWidth()) {
                    handleMenuKey(53);
                }
                break;
            case 8:
                // This test stands apart from the chain below. A touch in this corner can still
                // fall to the final else and clear pendingAction.
                if (x > 0 && x < 100 && y > 0 && y < 100) {
                    players[0].handleKey(106);
                    GameUtil.textAnimating = true;
                }
                // These are the on-screen direction buttons, positioned from the moveImages sizes.
                // With image width 40, image height 40 and screenHeight 320, up covers x 20..60
                // and y 230..270, down covers y 280..320, left covers x 5..45, and right covers x
                // 65..105.
                if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < screenHeight - (moveImages[1].getHeight() + 5) * 2 + moveImages[0].getHeight()) {
                    players[0].handleKey(101);
                    pendingAction = 101;
                    GameUtil.textAnimating = true;
                } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - moveImages[1].getHeight() && y < screenHeight - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKey(102);
                    pendingAction = 102;
                    GameUtil.textAnimating = true;
                } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKey(103);
                    pendingAction = 103;
                    GameUtil.textAnimating = true;
                } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKey(104);
                    pendingAction = 104;
                    GameUtil.textAnimating = true;
                } else if (x > players[0].screenX - 25 && x < players[0].screenX + 25 && y > players[0].screenY - 60 && y < players[0].screenY) {
                    if (StageScene.isNormalMap) {
                        players[0].handleKey(57);
                    }
                } else if (x > pointImages[effectLevels[7][0]].getWidth() * 2 + 255 && x < pointImages[effectLevels[7][0]].getWidth() * 2 + 255 + buttons[0].getWidth() && y < buttons[0].getHeight()) {
                    if (!StageScene.isNormalMap) {
                        this.isBusy = true;
                        pendingAction = 35;
                        actionFlags = 0;
                    }
                } else {
                    // A touch outside every area clears pendingAction, so no earlier direction is
                    // replayed by handleKeyPress.
                    pendingAction = -1;
                }
                this.selectZone(x, y);
                // selectZone always runs, but player input is not updated when the previous screen
                // state was 100.
                if (prevScreenState != 100) {
                    players[0].updateInput();
                }
                break;
            case 9:
            case 25:
                // Either bottom corner sets the volume and then sends 108: the left corner, 50 px
                // wide, sets 100 and the right corner sets 0.
                if (x < 50 && x > 0 && y > screenHeight - 100 && y < screenHeight) {
                    setVolume(100);
                    onSliderKey(108);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    setVolume(0);
                    onSliderKey(108);
                }
                break;
            case 10:
            case 26:
                // Areas overlap at the corners, and the first match wins. For example, x 150, y
                // 150 lies in both the left strip and the top band, and gives 103.
                if (x < 200 && x > 0 && y > 100 && y < screenHeight - 100) {
                    onTabKey(103);
                } else if (x > screenWidth - 200 && x < screenWidth && y > 100 && y < screenHeight - 100) {
                    onTabKey(104);
                } else if (x > 100 && x < screenWidth - 100 && y > screenHeight - 100 && y < screenHeight) {
                    onTabKey(102);
                } else if (x > 100 && x < screenWidth - 100 && y > 0 && y < 200) {
                    onTabKey(101);
                } else if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                    onTabKey(106);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    onTabKey(108);
                }
                break;
            case 11:
                if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    onMessageKey(108);
                }
                break;
            case 12:
                // In this mode only the two fixed buttons respond; the break keeps the grid and
                // page arrows from being tested. These coordinates are absolute pixels and do not
                // scale with screen size.
                if (menuMode == 1) {
                    if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        pageIndex = 0;
                        handleShopKey(53);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        handleShopKey(53);
                    }
                    break;
                }
                // The negative cursorX values -3, -2 and -1 keep these three panel buttons apart
                // from grid cells. The loop below only assigns columns 0..2.
                if (x > 0 && x < images[0].getWidth() && y > anchorBottom + offsetY && y < anchorBottom + offsetY + images[0].getHeight()) {
                    cursorX = -3;
                    handleShopKey(53);
                } else if (x > 0 && x < images[1].getWidth() && y > anchorHalf + offsetY - images[1].getHeight() && y < anchorHalf + offsetY) {
                    cursorX = -2;
                    handleShopKey(53);
                } else if (x > panelWidth - images[2].getWidth() && x < panelWidth && y > (screenHeight >> 1) + offsetY - (images[2].getHeight() >> 1) && y < (screenHeight >> 1) + offsetY + (images[2].getHeight() >> 1)) {
                    cursorX = -1;
                    handleShopKey(53);
                } else if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                    handleShopKey(108);
                }
                // Once the cursor row reaches gridCols, the grid scrolls up by cursorY - gridCols
                // + 1 rows of 61 px. For example, gridCols 4 and cursorY 5 give an offset of 2, so
                // the grid shifts up 122 px. The offset is fixed before any cell is tested.
                int shopOffset = (cursorY >= gridCols ? (cursorY - gridCols + 1) : 0);
                for (int shopX = 0; shopX < 3; shopX++) { // 列
                    for (int shopY = 0; shopY < 4; shopY++) { // 行
                        // Each cell is 61 px square, starting 8 px past panelWidth. With no
                        // offset, cell (1, 2) spans x panelWidth+69..panelWidth+130 and y
                        // 130..191.
                        if (x > panelWidth + 8 + shopX * 61 && x < panelWidth + 8 + (shopX + 1) * 61 && y > shopY * 61 + 8 - shopOffset * 61 && y < (shopY + 1) * 61 + 8 - shopOffset * 61) {
                            cursorX = shopX;
                            cursorY = shopY;
                            handleShopKey(53);
                            // This break leaves only the row loop; the column loop keeps running.
                            break;
                        }
                    }
                }

                // The page arrows are tested even when a panel button or grid cell already matched
                // this touch. The index is moved first and then clamped, so page 0 stays 0 and
                // maxPage stays maxPage.
                if (x > screenWidth >> 1 && x < (screenWidth >> 1) + moveImages[2].getWidth() && y > screenHeight - moveImages[2].getHeight()) { // 上一页
                    pageIndex = --pageIndex < 0 ? 0 : pageIndex;
                } else if (x > (screenWidth >> 1) + 20 + moveImages[1].getWidth() && x < (screenWidth >> 1) + 20 + moveImages[1].getWidth() * 2 && y > screenHeight - moveImages[2].getHeight()) { // 下一页
                    pageIndex = ++pageIndex > maxPage ? maxPage : pageIndex;
                }
                break;
            case 13:
                for (int mainIdx = 0; mainIdx < menuLabels.length; mainIdx++) {
                    // Row pitch is itemHeight + rowGap. For example, listY 50, itemHeight 30 and
                    // rowGap 10 put row 2 at y 130..170.
                    if (x > listX && x < listX + images[12].getWidth() + commandImages[mainIdx].getWidth() + images[14].getWidth() && y > listY + (itemHeight + rowGap) * mainIdx && y < listY + (mainIdx + 1) * (itemHeight + rowGap)) {
                        selectedIndex = mainIdx;
                        // When not paused, touched rows from 6 upward map one index higher, so
                        // index 6 is never chosen in that state.
                        if (!MainMidlet.isPaused && selectedIndex >= 6) {
                            selectedIndex++;
                        }
                        onMainMenuKey(53);
                        break;
                    } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                        onMainMenuKey(108);
                        break;
                    } else if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                        onMainMenuKey(106);
                        break;
                    }
                }
                break;
            case 14:
            case 20:
                // In these states any touch, wherever it lands, sends 102.
                actionFlags = 0;
                GameUtil.textAnimating = true;
                pendingAction = 102;
                break;
            case 16:
                pendingAction = -1;
                if (menuMode == 0) {
                    for (int eqX = 0; eqX < 3; eqX++) { // 列
                        for (int eqY = 0; eqY < 3; eqY++) { // 行
                            // This is a 3 by 3 grid of 71 by 61 px cells starting at (122, 61).
                            // Cell (2, 1) spans x 264..335 and y 122..183.
                            if (x > eqX * 71 + 122 && x < (eqX + 1) * 71 + 122 && y > eqY * 61 + 61 && y < (eqY + 1) * 61 + 61) {
                                cursorX = eqX;
                                cursorY = eqY;
                                onGridKey(53);
                                break;
                            }
                        }
                    }
                    if (x > 357 && x < 436 && y > 231 && y < 261) {
                        onGridKey(108);
                    }
                } else if (menuMode == 1) {
                    if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        onGridKey(53);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onGridKey(53);
                    }
                } else if (menuMode == 3) {
                    // The left and right halves leave a 40 px gap on each side of the centre and
                    // reach 40 px below mid-height. In this mode the left fixed button sends 108,
                    // not 53.
                    if (x > 0 && x < (screenWidth >> 1) - 40 && y > 0 && y < (screenHeight >> 1) + 40) {
                        onGridKey(103);
                    } else if (x > (screenWidth >> 1) + 40 && x < screenWidth && y > 0 && y < (screenHeight >> 1) + 40) {
                        onGridKey(104);
                    } else if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        onGridKey(108);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onGridKey(53);
                    }
                }
                break;
            case 17:
                pendingAction = -1;
                if (menuMode == 3) {
                    if (x > 0 && x < (screenWidth >> 1) - 40 && y > 0 && y < (screenHeight >> 1) + 40) {
                        onBagKey(103);
                    } else if (x > (screenWidth >> 1) + 40 && x < screenWidth && y > 0 && y < (screenHeight >> 1) + 40) {
                        onBagKey(104);
                    } else if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        pageIndex = 0;
                        onBagKey(108);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onBagKey(53);
                    }
                    break;
                }
                if (menuMode == 1) {
                    if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        pageIndex = 0;
                        onBagKey(53);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onBagKey(53);
                    }
                    break;
                }
                int bagOffset = (cursorY >= gridCols ? (cursorY - gridCols + 1) : 0);
                for (int bx = 0; bx < 3; bx++) { // 列
                    for (int by = 0; by < 4; by++) { // 行
                        if (x > panelWidth + 8 + bx * 61 && x < panelWidth + 8 + (bx + 1) * 61 && y > by * 61 + 8 - bagOffset * 61 && y < (by + 1) * 61 + 8 - bagOffset * 61) {
                            cursorX = bx;
                            cursorY = by;
                            onBagKey(53);
                            break;
                        }
                    }
                }
                // The page index goes back to 0 after the bag handler has run.
                if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                    onBagKey(108);
                    pageIndex = 0;
                }
                if (x > screenWidth >> 1 && x < (screenWidth >> 1) + moveImages[2].getWidth() && y > screenHeight - moveImages[2].getHeight()) { // 上一页
                    pageIndex = --pageIndex < 0 ? 0 : pageIndex;
                } else if (x > (screenWidth >> 1) + 20 + moveImages[1].getWidth() && x < (screenWidth >> 1) + 20 + moveImages[1].getWidth() * 2 && y > screenHeight - moveImages[2].getHeight()) { // 下一页
                    pageIndex = ++pageIndex > maxPage ? maxPage : pageIndex;
                }
                break;
            case 18:
                switch (subState) {
                    case 1:
                        if (!cursorLocked) {
                            // The icon hit box reaches half the icon height above the point but
                            // the full icon height below it.
                            if (x > mapCoords[cellIndex][0] - (iconImages[8].getWidth() >> 1) && x < mapCoords[cellIndex][0] + (iconImages[8].getWidth() >> 1) && y > mapCoords[cellIndex][1] - (iconImages[8].getHeight() >> 1) && y < mapCoords[cellIndex][1] + iconImages[8].getHeight()) {
                                onStageKey(53);
                            } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                                // This break exits the subState switch, so a touch in the
                                // bottom-right corner adds no chat line.
                                break;
                            } else {
                                StageScene.addChatLine(texts[47]);
                            }
                        } else if (cursorLocked && (x <= screenWidth - 50 || x >= screenWidth || y <= screenHeight - 50 || y >= screenHeight)) { // 不是取消键
                            if (x > 0 && x < 150) {
                                onStageKey(104);
                                break;
                            } else if (x > screenWidth - 150 && x < screenWidth) {
                                onStageKey(103);
                                break;
                            }
                        }
                        break;
                    case 2:
                        if (!cursorLocked) {
                            // The loop has no break, so every icon containing the point is
                            // handled. A stage that is not unlocked only adds a chat line.
                            for (int idx = 0; idx < mapCoords.length; idx++) {
                                if (x > mapCoords[idx][0] - (iconImages[8].getWidth() >> 1) && x < mapCoords[idx][0] + (iconImages[8].getWidth() >> 1) && y > mapCoords[idx][1] - (iconImages[8].getHeight() >> 1) && y < mapCoords[idx][1] + iconImages[8].getHeight()) {
                                    if (StageScene.stageUnlocked[idx]) {
                                        cellIndex = idx;
                                        onStageKey(53);
                                    } else {
                                        StageScene.addChatLine(texts[48]);
                                    }
                                }
                            }

                            if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                                onStageKey(108);
                            }
                        } else if (cursorLocked) {
                            if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                                onStageKey(108);
                            } else if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                                onStageKey(106);
                            }
                        }
                        break;
                }
                break;
            case 19:
                if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    actionFlags = 0;
                    GameUtil.textAnimating = true;
                    pendingAction = 108;
                } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < screenHeight - (moveImages[1].getHeight() + 5) * 2 + moveImages[0].getHeight()) {
                    players[0].handleKey(101);
                    pendingAction = 101;
                    GameUtil.textAnimating = true;
                } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - moveImages[1].getHeight() && y < screenHeight - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKey(102);
                    pendingAction = 102;
                    GameUtil.textAnimating = true;
                } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKey(103);
                    pendingAction = 103;
                    GameUtil.textAnimating = true;
                } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKey(104);
                    pendingAction = 104;
                    GameUtil.textAnimating = true;
                }
                if (animState == 9) {
                    for (int tabIdx = 0; tabIdx < categoryNames.length; tabIdx++) {
                        if (x > tabIdx * 50 + 20 && x < (tabIdx + 1) * 50 + 20 && y > 0 && y < 26) {
                            selectedTab = tabIdx;
                            selectedRow = 0;
                        }
                    }
                    // The row count is read after the tab strip above, so a touch that changed the
                    // tab is tested against the new tab's rows. Rows are 40 px tall, starting at
                    // offsetY + 30.
                    for (int rowIdx = 0; rowIdx < CategoryTable.entries[players[0].roleIndex][selectedTab].length; rowIdx++) {
                        if (x > 20 && x < screenWidth - 20 && y > offsetY + 30 + rowIdx * 40 && y < offsetY + 30 + (rowIdx + 1) * 40) {
                            if (selectedTab == 0) {
                                selectedRow = rowIdx;
                                int entryId = CategoryTable.entries[players[0].roleIndex][selectedTab][selectedRow];
                                // 解析以分号分隔的索引列表
                                String[] parts = split(itemLists[entryId], ";");
                                activeIndexes = new int[parts.length];
                                // Every hotspot and slot count is cleared before the new entry is
                                // marked, so no marks from the previous entry survive.
                                for (int k = 0; k < hotspotTypes.length; k++) {
                                    hotspotTypes[k] = 0;
                                    slotCounts[k] = 0;
                                }
                                for (int k = 0; k < parts.length; k++) {
                                    activeIndexes[k] = Integer.parseInt(parts[k]);
                                    hotspotTypes[Integer.parseInt(parts[k])] = 1;
                                }
                                blinkFrame = 0;
                                slotCursor = 0;
                                itemCount = parts.length;
                                lastIndex = itemCount - 1;
                                barProgress = 0;
                                holdFrame = 0;
                                cursorX2 = 0;
                                animFrame2 = 0;
                                fastFlag = true;
                                currentStep = 2;
                            }
                            break;
                        }
                    }
                }
                selectZone(x, y);
                players[0].updateInput();
                break;
            case 21:
                if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    handleBackKey(108);
                }
                break;
            case 22:
            case 40:
                if (x > screenWidth - 40 && x < screenWidth && y > screenHeight - 40 && y < screenHeight) {
                    onCategoryKey(108);
                }
                for (int tabIdx = 0; tabIdx < categoryNames.length; tabIdx++) {
                    if (x > tabIdx * 50 + 20 && x < (tabIdx + 1) * 50 + 20 && y > 0 && y < 26) {
                        selectedTab = tabIdx;
                        selectedRow = 0;
                    }
                }
                for (int rowIdx = 0; rowIdx < CategoryTable.entries[this.players[0].roleIndex][selectedTab].length; rowIdx++) {
                    if (x > 20 && x < screenWidth - 20 && y > offsetY + 30 + rowIdx * 40 && y < offsetY + 30 + (rowIdx + 1) * 40) {
                        selectedRow = rowIdx;
                        onCategoryKey(53);
                        break;
                    }
                }
                // Only state 22 has this bottom-left button, sized from the first active icon plus
                // 30 px.
                if (screenState == 22 && x > 0 && x < buttonImages[activeIds[0]].getWidth() + 30 && y > screenHeight + offsetY - buttonImages[activeIds[0]].getHeight() - 10 && y < screenHeight) {
                    onCategoryKey(53);
                }
                break;
            case 23:
                if (x > (screenWidth >> 1) - moveImages[0].getWidth() - (moveImages[0].getWidth() >> 1) && x < (screenWidth >> 1) - (moveImages[0].getWidth() >> 1) && y > screenHeight - moveImages[0].getHeight()) {
                    onRowKey(101);
                } else if (x > screenWidth >> 1 && x < (screenWidth >> 1) + moveImages[1].getWidth() && y > screenHeight - moveImages[0].getHeight()) {
                    onRowKey(102);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    onRowKey(108);
                } else {
                    // Any touch that misses the arrows and the cancel corner confirms.
                    onRowKey(53);
                }
                break;
            case 100:
                // Slot numbers start at 1. Each slot is 45 px tall from countYq + 30, so countYq
                // 40 puts slot 1 at y 70..115. There is no break, so each matching slot calls the
                // handler.
                for (int slotIdx = 1; slotIdx < 6; slotIdx++) {
                    if (x > countYp && x < screenWidth - 20 && y > countYq + (slotIdx - 1) * 45 + 30 && y < countYq + slotIdx * 45 + 30) {
                        layoutMode = slotIdx;
                        handleSlotKey(53);
                    }
                }
                if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                    handleSlotKey(106);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    handleSlotKey(108);
                }
                break;
            case 109:
                for (int menuIdx = 0; menuIdx < menuItems.length; menuIdx++) {
                    // Rows are 40 px tall and start at screenHeight / 2 - 60. For example,
                    // screenHeight 320 gives row 0 at y 100..140.
                    if (x > 30 && x < screenWidth - 30 && y > screenHeight / 2 - 70 + 10 + menuIdx * 40 && y < screenHeight / 2 - 70 + 10 + (menuIdx + 1) * 40) {
                        menuIndex = menuIdx;
                        handleSaveKey(53);
                    }
                }
                if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                    handleSaveKey(106);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    handleSaveKey(108);
                }
                break;
            case 556:
                pendingAction = -1;
                if (menuMode == 0) {

                    for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
                        // Each slot row is as tall as its own item icon: row i spans h*i + 50 to
                        // h*(i+1) + 50. Rows only line up when all three icons share one height.
                        if (y > itemIcons[items[inventory.getItemId(slotIndex)].imageId].getHeight() * slotIndex + 50 && y < (slotIndex + 1) * itemIcons[items[inventory.getItemId(slotIndex)].imageId].getHeight() + 50) {
                            // This maps slot rows to cursor indexes: 0 to 1, 1 to 4 and 2 to 2.
                            // keyHeld is looked up with this index and has five entries, so the
                            // index must stay within 0..4.
                            if (slotIndex == 0) {
                                menuCursor.index = 1;
                            } else if (slotIndex == 1) {
                                menuCursor.index = 4;
                            } else if (slotIndex == 2) {
                                menuCursor.index = 2;
                            }

                            // Both early returns leave the method before actionFlags is reset and
                            // before handleKeyPress runs, so such a touch dispatches nothing.
                            if (slotIndex >= inventory.size()) {
                                return;
                            } else {
                                // With a negative cursorX, selectedItem keeps its previous value
                                // instead of taking this slot's item. An item id of 0 then stops
                                // here.
                                if (cursorX >= 0) {
                                    selectedItem = inventory.getItemId(slotIndex);
                                }

                                if (selectedItem == 0) {
                                    return;
                                }
                            }
                            activeIds = defaultIcons;
                            actionPending = true;
                            menuMode = 1;
                            detailCursor = 0;
                            break;
                        }
                    }

                    // A touch beyond (428, 277) leaves for screen 13 whether or not a slot row
                    // matched.
                    if (x > 428 && y > 277) {
                        screenState = 13;
                        actionPending = false;
                        cursorX = 0;
                        cursorY = 0;
                        resetPointLayout();
                        battleReady = false;
                    }
                } else if (menuMode == 1 && !enabledD) {
                    if (x > 31 && x < 108 && y > 231 && y < 261) {
                        // The left button does one of three things. When menuCursor.as is set it
                        // returns to screen 13. Otherwise canStart drops the player and button
                        // images and moves to state 32. Otherwise it resets fully back to screen
                        // 13.
                        if (menuCursor.as) {
                            screenState = 13;
                            actionPending = false;
                            cursorX = 0;
                            cursorY = 0;
                            resetPointLayout();
                            battleReady = false;
                            this.enabledC = false;
                            menuCursor.as = false;
                            menuCursor.at = false;
                            enabledD = false;
                            alreadyOwned = false;
                        } else if (canStart) {
                            // The player and button images are released before state 32 takes
                            // over.
                            buttonImages2[0] = null;
                            buttonImages2[1] = null;
                            players[0] = null;
                            Item.resetEffects();
                            Monster.instanceCount = 0;
                            shapeKind = 0;
                            screenState = 32;
                        } else {
                            screenState = 13;
                            actionPending = false;
                            cursorX = 0;
                            cursorY = 0;
                            resetPointLayout();
                            resetDelay();
                            if (activeDialog != null) {
                                activeDialog.resetStageState();
                            }

                            detailCursor = 0;
                            enabledC = false;
                            menuCursor.as = false;
                            menuCursor.at = false;
                            enabledD = false;
                            alreadyOwned = false;
                            menuCursor.al = false;
                            clearPending();
                        }
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        // The right button works in two steps. The first press sets detailCursor
                        // to 1 and, unless keyHeld is set for this cursor index, turns on
                        // enabledC. The next press sets enabledD, which stops this menuMode 1
                        // branch from taking further touches.
                        if (alreadyOwned) {
                            alreadyOwned = false;
                        }
                        if (enabledC) {
                            enabledD = true;
                            if (menuCursor.ac) {
                                menuCursor.s();
                            } else {
                                menuCursor.p();
                            }
                        } else {
                            detailCursor = 1;
                            if (keyHeld[menuCursor.index]) {
                                alreadyOwned = true;
                                // This break leaves the outer switch, so handleKeyPress still runs
                                // below with pendingAction still at -1.
                                break;
                            }
                            enabledC = true;
                        }
                    }
                }

                break;
        }
        // actionFlags is forced to 0 for every touch, so any value a branch set above never
        // reaches handleKeyPress. The handler also runs for states that never assign
        // pendingAction; those states pass on whatever static value was left from earlier.
        actionFlags = 0;
        handleKeyPress(pendingAction, actionFlags);
    }

}
