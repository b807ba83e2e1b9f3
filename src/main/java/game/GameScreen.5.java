package game;

import com.port.midp.lcdui.Font;
import com.port.midp.lcdui.Graphics;
import com.port.midp.lcdui.Image;
import com.port.midp.lcdui.MyCanvas;
import com.port.midp.util.TextList;

/**
 * Main gameplay screen.
 */
public class GameScreen extends MyCanvas implements Runnable {
    public static TextList menuCursor;

    public static int textOffset;

    public static int gameStage;

    public static int gameScene;

    public static int screenState;

    public static int screenWidth;

    public static int screenHeight;

    public static int offsetY;

    public static String[] texts;

    public static Item[] items;

    static SoundPlayer audio;

    /**
     * True once setVolume has requested playback.
     */
    public static boolean paused;

    public static int animFrame;

    /**
     * A key in states 30 and 33 moves it from 1 to 2.
     */
    static int curtainPhase;

    static boolean cursorLocked;

    /**
     * 0 while moving over the grid, 1 while the detail view is open.
     */
    public static int menuMode;

    public static int selectedItem;

    public static int[] activeIds;

    public static final Font font;

    private static final int[] barIcons;

    public static Image[] images;

    String[] texts2;

    public Player2[] players;

    boolean backLocked;

    public boolean enabledA;

    public boolean priceInYuan;

    public boolean enabledC;

    public int layoutMode;

    boolean bgScrolling;

    boolean mapScrolling;

    int cellIndex;

    int cursorY2;

    int musicTrack;

    int helpId;

    /**
     * Main menu entry, 0..5.
     */
    private int cursorIndex;

    /**
     * Step of drawWavyImage; 8 means the image is drawn straight.
     */
    int animStep;

    /**
     * −3..−1 select the three slots, and 0..columnCount−1 are grid columns.
     */
    int cursorX;

    int cursorY;

    boolean actionPending;

    Inventory infoPanel;

    int blinkCounter;

    /**
     * Index into activeIds while the detail view is open.
     */
    int detailCursor;

    private int[] ingredientIds;

    private int[] consumableIds;

    private int[] equipIds;

    /**
     * Used instead of ingredientIds when an equip-type item is picked from a filled slot;
     * confirming then unequips.
     */
    private int[] confirmIds;

    private int[] lockedOptions;

    private int[] shardIds;

    private int[] gemIds;

    final int cellHeight;

    final int maxLineWidth;

    /**
     * Page of 12 bag items.
     */
    public int pageIndex;

    int columnCount;

    public Image[] arrowImages;

    StageScene activeDialog;

    int scriptLine;

    int currentStep;

    /**
     * Script fast mode: key presses and most releases are ignored while set.
     */
    boolean fastFlag;

    int animState;

    /**
     * Script line to jump to when key 108 is released; 0 means none.
     */
    int jumpTarget;

    public MainMidlet midlet;

    /**
     * Moves the menu cursor and triggers the selected entry.
     * 
     * @param eventType the key code
     */
    public void handleMenuKey(int eventType) {
        {
            // 53, 56 and 50 are the character codes of '5', '8' and '2', meaning select, down and
            // up; 105/106, 102 and 101 act the same.
            switch (eventType) {
                case 53:
                case 105:
                case 106:
                    // Entry 0 opens save slots (state 103), 2 goes to state 9, 3 to help (state
                    // 10) and 4 to state 11. Entries 1 and 5 leave screenState unchanged.
                    switch (cursorIndex) {
                        case 0: {
                            try {
                                GameUtil.log("getSaveInfo()...");
                                // If loadSaveSlots throws, the remaining steps are skipped:
                                // arrowImages stays loaded and the state does not change.
                                loadSaveSlots();
                                layoutMode = 1;
                                GameUtil.freeImages(arrowImages);
                                arrowImages = null;
                                {
                                    enabledA = false;
                                    GameScreen.screenState = 103;
                                    break;
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                        case 2: {
                            {
                                StageScene.loadFrameImages();
                                GameScreen.screenState = 9;
                                break;
                            }
                        }
                        case 3: {
                            {
                                loadHelp(helpId);
                                GameScreen.screenState = 10;
                                break;
                            }
                        }
                        case 4: {
                            {
                                showAboutScreen();
                                GameScreen.screenState = 11;
                                break;
                            }
                        }
                        case 1: {
                            {
                                midlet.openUrl(1);
                                break;
                            }
                        }
                        case 5: {
                            {
                                midlet.exitGame();
                                break;
                            }
                        }
                    }
                    break;
                case 56:
                case 102:
                    if (MainMidlet.isRunning) {
                        // cursorIndex wraps within 0..5. Resetting animStep restarts the
                        // drawWavyImage sequence.
                        cursorIndex = ++cursorIndex % 6;
                        animStep = 0;
                    } else {
                        cursorIndex = ++cursorIndex % 6;
                        // When not running, entry 1 is stepped over.
                        if (cursorIndex == 1) {
                            cursorIndex = 2;
                        }
                        animStep = 0;
                    }
                    // When isPaused is false, entry 2 is stepped over to 3; this check runs after
                    // the isRunning one.
                    if (!MainMidlet.isPaused) {
                        if (cursorIndex == 2) {
                            cursorIndex++;
                        }
                    }
                    break;
                case 50:
                case 101:
                    if (MainMidlet.isRunning) {
                        cursorIndex--;
                        if (cursorIndex < 0) {
                            cursorIndex = 5;
                        }
                        animStep = 0;
                    } else {
                        cursorIndex--;
                        // Moving up while not running, entry 1 is stepped over to 0.
                        if (cursorIndex == 1) {
                            cursorIndex = 0;
                        }
                        if (cursorIndex < 0) {
                            cursorIndex = 5;
                        }
                        animStep = 0;
                    }
                    // Moving up with isPaused false, entry 2 becomes 1; this runs after the
                    // isRunning check.
                    if (MainMidlet.isPaused == false) {
                        if (cursorIndex == 2) {
                            cursorIndex--;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles keys on the item screen: moving over the item grid and the three slots,
     * then choosing an action for the selected item.
     * 
     * @param eventType the key code
     */
    public void handleShopKey(int eventType) {
        int slot = 2;
        switch (menuMode) {
            case 0:
                // Every key in grid mode resets blinkCounter to −10.
                blinkCounter = -10;
                switch (eventType) {
                    case 42:
                        players[0].resetKeys();
                        GameScreen.screenState = 8;
                        actionPending = false;
                        cursorY = 0;
                        cursorX = 0;
                        resumeGame();
                        break;
                    case 56:
                    case 102:
                        // cursorY may reach bag.size()/columnCount, one row past the full rows, to
                        // reach a partly filled last row; 10 items in 4 columns allow rows 0–2.
                        if (cursorY < players[0].bag.size() / columnCount) {
                            cursorY++;
                        }
                        break;
                    case 50:
                    case 101:
                        if (cursorY > 0) {
                            cursorY--;
                        }
                        break;
                    case 52:
                    case 103:
                        // Left of column 0 the cursor steps through three slot positions, down to
                        // −3.
                        if (cursorX > -3) {
                            cursorX--;
                        }
                        break;
                    case 54:
                    case 104:
                        if (cursorX < columnCount - 1) {
                            cursorX++;
                        }
                        break;
                    case 108:
                        actionPending = false;
                        cursorY = 0;
                        cursorX = 0;
                        GameScreen.screenState = 13;
                        players[0].resetKeys();
                        returnToMenu();
                        break;
                    case 53:
                    case 105:
                    case 106: {
                        // Each page holds 12 items. Example: columnCount 4, cursorX 2, cursorY 1,
                        // pageIndex 1 gives 2 + 4 + 12 = 18. The modulo keeps the row within
                        // bag.size()/columnCount + 1 rows.
                        int index = (cursorX % columnCount) + (cursorY % (players[0].bag.size() / columnCount + 1)) * columnCount + pageIndex * 12;
                        if (index < players[0].bag.size()) {
                            // Grid cells take the bag item, while slot positions are handled by
                            // the switch below.
                            if (cursorX >= 0) {
                                selectedItem = players[0].bag.getItemId(index);
                            }
                            // cursorX −1, −2 and −3 map to slots 2, 1 and 0, and an empty slot
                            // selects item 0.
                            switch (cursorX) {
                                case -1: {
                                    if (players[0].bag.isSlotSet(2)) {
                                        selectedItem = players[0].bag.getSlotItem(2);
                                    } else {
                                        selectedItem = 0;
                                    }
                                    break;
                                }
                                case -2: {
                                    if (players[0].bag.isSlotSet(1)) {
                                        selectedItem = players[0].bag.getSlotItem(1);
                                    } else {
                                        selectedItem = 0;
                                    }
                                    break;
                                }
                                case -3: {
                                    if (players[0].bag.isSlotSet(0)) {
                                        selectedItem = players[0].bag.getSlotItem(0);
                                    } else {
                                        selectedItem = 0;
                                    }
                                    break;
                                }
                            }
                            switch (items[selectedItem].type) {
                                case 0: {
                                    // items of this type open no detail view
                                    return;
                                }
                                case 1: {
                                    activeIds = consumableIds;
                                    break;
                                }
                                case 6: {
                                    activeIds = shardIds;
                                    break;
                                }
                                case 7: {
                                    activeIds = gemIds;
                                    break;
                                }
                                case 5: {
                                    activeIds = equipIds;
                                    break;
                                }
                                case 2:
                                case 3:
                                case 4:
                                    activeIds = ingredientIds;
                                    // Slot positions only: a filled slot switches the choices to
                                    // confirmIds. slot starts at 2, which stands for cursorX −1.
                                    if (cursorX < 0) {
                                        switch (cursorX) {
                                            case -1:
                                                break;
                                            case -2:
                                                slot = 1;
                                                break;
                                            case -3:
                                                slot = 0;
                                                break;
                                            default:
                                                slot = 0;
                                                break;
                                        }
                                        if (players[0].bag.isSlotSet(slot)) {
                                            activeIds = confirmIds;
                                        }
                                    }
                                    break;
                            }
                            // This runs after the type switch, so item 81 always gets
                            // lockedOptions, whatever its type.
                            if (selectedItem == 81) {
                                activeIds = lockedOptions;
                            }
                            actionPending = true;
                            menuMode = 1;
                            detailCursor = 0;
                        }
                        break;
                    }
                }
                break;
            case 1:
                switch (eventType) {
                    case 52:
                    case 103:
                        if (detailCursor > 0) {
                            detailCursor--;
                        }
                        break;
                    case 54:
                    case 104:
                        // detailCursor stays within 0..activeIds.length−1.
                        if (detailCursor < activeIds.length - 1) {
                            detailCursor++;
                        }
                        break;
                    case 108:
                        closeItemDetail();
                        break;

                    case 53:
                    case 105:
                    case 106:
                        actionPending = true;
                        switch (items[selectedItem].type) {
                            case 0: {
                                break;
                            }
                            case 1: {
                                switch (detailCursor) {
                                    case 0: {
                                        closeItemDetail();
                                        break;
                                    }
                                    case 1: {
                                        discardItem();
                                        break;
                                    }
                                }
                                break;
                            }
                            case 6: {
                                switch (detailCursor) {
                                    case 0: {
                                        closeItemDetail();
                                        break;
                                    }
                                    case 1: {
                                        closeItemDetail();
                                        GameScreen.screenState = 18;
                                        setStageMode(1);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 7: {
                                switch (detailCursor) {
                                    case 0: {
                                        closeItemDetail();
                                        break;
                                    }
                                    case 1: {
                                        closeItemDetail();
                                        GameScreen.screenState = 18;
                                        setStageMode(2);
                                        // The scene number picks cellIndex in bands. Stage 1 uses
                                        // ≤2, 3–8, 9–16, 17–22 and >22 for 0–4. Stage 2 uses ≤2,
                                        // 3–6, 7–12, 13–18 and >18 for 5–9, so stage 2 scene 10
                                        // gives 7. Other stages leave cellIndex as it was.
                                        if (gameStage == 1) {
                                            if (gameScene <= 2) {
                                                cellIndex = 0;
                                            } else if (gameScene > 2 && gameScene <= 8) {
                                                cellIndex = 1;
                                            } else if (gameScene > 8 && gameScene <= 16) {
                                                cellIndex = 2;
                                            } else if (gameScene > 16 && gameScene <= 22) {
                                                cellIndex = 3;
                                            } else if (gameScene > 22) {
                                                cellIndex = 4;
                                            }
                                        } else if (gameStage == 2) {
                                            if (gameScene <= 2) {
                                                cellIndex = 5;
                                            } else if (gameScene > 2 && gameScene <= 6) {
                                                cellIndex = 6;
                                            } else if (gameScene > 6 && gameScene <= 12) {
                                                cellIndex = 7;
                                            } else if (gameScene > 12 && gameScene <= 18) {
                                                cellIndex = 8;
                                            } else if (gameScene > 18) {
                                                cellIndex = 9;
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 5: {
                                switch (detailCursor) {
                                    case 0: {
                                        closeItemDetail();
                                        break;
                                    }
                                    case 1: {
                                        useItem();
                                        break;
                                    }
                                    case 2: {
                                        discardItem();
                                        break;
                                    }
                                }
                                break;
                            }
                            case 2:
                            case 3:
                            case 4: {
                                // The choice between equip and unequip rests on which array object
                                // activeIds holds, compared by reference, so ingredientIds and
                                // confirmIds must stay distinct arrays and activeIds must be
                                // assigned from these fields.
                                if (activeIds == ingredientIds) {
                                    equipItem(items[selectedItem].type);
                                } else {
                                    unequipItem(items[selectedItem].type);
                                }
                                break;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sets the music volume level; a level of zero or less stops playback.
     * 
     * @param level the level (int)
     */
    public void setVolume(int level) {
        // The level is kept in musicTrack.
        musicTrack = level;
        if (level <= 0) {
            audio.requestStop();
            // Clearing paused lets the next positive level request playback again.
            paused = false;
        } else {
            // The volume scale is level times 10, so level 5 gives 50.
            audio.setVolume(level * 10);
            // paused records that playback was already requested, so later positive levels only
            // change the volume.
            if (GameScreen.paused) {

            } else {
                audio.requestPlay(1, 1);
                GameScreen.paused = true;
            }
        }
    }

    /**
     * Dispatches a key event to the right handler based on the current screen state.
     * 
     * @param eventType the key code
     */
    public void dispatchKey(int eventType) {
        // States with no case here drop the key.
        switch (GameScreen.screenState) {

            case 9:
            case 25:
                onSliderKey(eventType);
                break;
            case 10:
            case 26:
                onTabKey(eventType);
                break;
            case 11:
                onMessageKey(eventType);
                break;
            case 13:
                onMainMenuKey(eventType);
                break;

            case 17:
                onBagKey(eventType);
                break;
            case 8:
                players[0].onKeyPressed(eventType);
                GameUtil.textAnimating = true;
                break;
            case 18:
                onStageKey(eventType);
                break;
            case 19:

                // Key presses are ignored while script fast mode is on.
                if (fastFlag) {
                    break;
                }
                players[0].onScriptKey(eventType);
                break;
            case 16:
                onGridKey(eventType);
                break;
            case 15:
                onCommandKey(eventType);
                break;
            case 12:
                handleShopKey(eventType);
                break;
            case 20:
            case 14:
                GameUtil.textAnimating = true;
                break;
            case 22:
            case 40:
                onCategoryKey(eventType);
                break;
            case 23:
                onRowKey(eventType);
                break;
            case 21:
                handleBackKey(eventType);
                break;
            case 6:
                handleKeyPress(eventType);
                break;
            case 7:
                handleMenuKey(eventType);
                break;
            case 29:
                handleChoiceKey(eventType);
                break;
            case 30:
            case 33:
                // Only phase 1 reacts, moving to 2; other phases ignore keys.
                if (curtainPhase == 1) {
                    curtainPhase = 2;
                }
                break;
            case 109:
                handleSaveKey(eventType);
                break;
            case 28:
                handleLoadKey(eventType);
                break;
            case 200:
                onConfirmKey(eventType);
                break;
            case 100:
                handleSlotKey(eventType);
                break;
            case 35:
                handleDeleteKey(eventType);
                break;
        }
    }

    /**
     * Handles a released key for the current screen state.
     * 
     * @param eventType the key code
     */
    public void handleKeyRelease(int eventType) {
        switch (GameScreen.screenState) {
            case 18:
                // Any release stops background scrolling, but map scrolling stops only while
                // cursorLocked is set.
                bgScrolling = false;
                if (cursorLocked) {
                    mapScrolling = false;
                }
                break;
            case 8:
                players[0].onKeyReleased(eventType);
                break;
            case 19:
                // Releasing key 108 with a jumpTarget set moves the script to that line and turns
                // on fast mode, even if fastFlag is already set. 0 means no jump, so line 0 cannot
                // be a target.
                if (jumpTarget != 0 && eventType == 108) {
                    scriptLine = jumpTarget;
                    GameUtil.log("curScriptLine: " + scriptLine);
                    jumpTarget = 0;
                    fastFlag = true;
                    break;
                }

                // While fastFlag is set, other releases are ignored.
                if (fastFlag) {
                    break;
                }
                players[0].onKeyReleased(eventType);
                // Each animState waits for its own key release; 49–57 and 35 are the character
                // codes of '1'–'9' and '#'. States 4–7 also set currentStep to 20, and state 8
                // sets it to 2 along with backLocked.
                switch (animState) {
                    case 0:
                        if (eventType == 101 || eventType == 49) {
                            fastFlag = true;
                        }
                        break;
                    case 1:
                        if (eventType == 102 || eventType == 55) {
                            fastFlag = true;
                        }
                        break;
                    case 2:
                        if (eventType == 103 || eventType == 52) {
                            fastFlag = true;
                        }
                        break;
                    case 3:
                        if (eventType == 104 || eventType == 53) {
                            fastFlag = true;
                        }
                        break;
                    case 4:
                        if (eventType == 105 || eventType == 54) {
                            fastFlag = true;
                            currentStep = 20;
                        }
                        break;
                    case 5:
                        if (eventType == 50) {
                            fastFlag = true;
                            currentStep = 20;
                        }
                        break;
                    case 6:
                        if (eventType == 51) {
                            fastFlag = true;
                            currentStep = 20;
                        }
                        break;
                    case 7:
                        if (eventType == 57) {
                            fastFlag = true;
                            currentStep = 20;
                        }
                        break;
                    case 8:
                        if (eventType == 35) {
                            backLocked = true;
                            fastFlag = true;
                            currentStep = 2;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns the numeric value of one space-separated word of a script line.
     * 
     * @param program the script lines
     * @param idx the line index
     * @param wordIndex the index of the word in that line
     * @return the parsed value
     */
    public int parseArgCode(String[] program, int idx, int wordIndex) {
        // Words are split on single spaces, and wordIndex 0 is the first word; "set 12 5" with
        // wordIndex 1 parses "12". An index past the last word throws.
        String[] parts = GameUtil.split(program[idx], " ");
        return parseLeadingInt(parts[wordIndex]);
    }

    /**
     * Returns the trimmed text that follows the key and one separator character up to the end
     * of its line, or null when the key is missing.
     * 
     * @param source the text to search
     * @param key the key to look for
     * @return the value found
     */
    public String extractValue(String source, String key) {
        int keyPos = -1;
        String value = null;
        // A null source also ends in the catch and returns null.
        try {
            keyPos = source.indexOf(key);
            if (keyPos <= -1) {
                return value;
            }
            // Skips the key and exactly one separator character. Example: source "level=12\n" with
            // key "level" gives start 6, end 8 and value "12". The first occurrence of key wins,
            // even inside a longer word.
            int start = keyPos + key.length() + 1;
            // With no newline after the value, end is -1 and substring throws; the catch then
            // returns null, so the last entry needs a trailing newline.
            int end = source.indexOf('\n', start);
            value = source.substring(start, end);
        } catch (RuntimeException rte) {
            rte.printStackTrace();
        }
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    /**
     * Renders the status panel overlay containing commands and player info.
     * 
     * @param g the graphics to draw on
     * @param priceMode passed on to the item detail panel
     */
    public void drawStatusPanel(Graphics g, int priceMode) {
        // The stage is drawn first as the background.
        activeDialog.drawStage(g);

        drawFrame(g, 46, 61, screenWidth - 122, screenHeight - 122);
        drawItemList(g, infoPanel, 122, 61, 1);
        drawItemCell(g, infoPanel, 122, 61);
        // Cycles through images 3–7 as animFrame advances.
        g.drawImage(images[(animFrame % 5) + 3], 56, screenHeight - 122 - 4, 36);
        g.setColor(0xFFFFFF);
        GameUtil.drawNumberRightAligned(g, players[0].ID, StageScene.frameAndNumImages, (screenWidth - 122) - 244 + 14 - 15, screenHeight - 61 - 122 + 40 + 10, 6, 18);

        // Shows image 8 for three frames, then 9 for three.
        g.drawImage(images[barIcons[animFrame % barIcons.length]], 56, (screenHeight - 61) - 6, 36);
        GameUtil.drawNumberRightAligned(g, players[0].getMoney(), StageScene.frameAndNumImages, (screenWidth - 122) - 244 - 15 + 14, screenHeight - 122 + 6 + 61 - 30, 9, 18);
        g.setFont(font);
        int x = (screenWidth - 61) - 50;
        int y = (screenHeight - 61) - 35;
        drawFrameBox(g, x - 15, y, 50, 35);
        g.drawString(texts2[textOffset + 39], x + 6 - 15, y + 6, 0);
        // The detail panel and menu are drawn last so they sit over the item list.
        drawItemDetail(g, infoPanel, priceMode);
        paintMenu(g, cursorY2);
    }

    /**
     * Draws the rounded frame for the status panel.
     * 
     * @param g the graphics to draw on
     * @param x the x (int)
     * @param y the y (int)
     * @param width the width (int)
     * @param height the height (int)
     */
    public void drawFrameBox(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        // Each edge gets one extra tile so it always covers the full length, and the clip trims
        // the overhang; height 35 draws 3 side tiles (48 px) cut to 35.
        int wNum = width / 75 + 1;
        int hNum = height / 16 + 1;
        for (int i = 0; i < wNum; i++) {
            g.drawImage(StageScene.frameAndNumImages[11], i * 75 + x, y, 0);
            g.drawImage(StageScene.frameAndNumImages[10], i * 75 + x, y + height - 6, 0);
        }
        for (int i = 0; i < hNum; i++) {
            g.drawImage(StageScene.frameAndNumImages[16], x, i * 16 + y, 0);
            g.drawImage(StageScene.frameAndNumImages[17], x + width - 6, i * 16 + y, 0);
        }
        // Corners are drawn after the edges so they cover the edge tile ends. Pieces are 6 px
        // thick, hence the −6 offsets.
        g.drawImage(StageScene.frameAndNumImages[12], x, y, 0);
        g.drawImage(StageScene.frameAndNumImages[13], x + width - 6, y, 0);
        g.drawImage(StageScene.frameAndNumImages[15], x, y + height - 6, 0);
        g.drawImage(StageScene.frameAndNumImages[14], x + width - 6, y + height - 6, 0);

        g.setClip(0, offsetY, screenWidth, screenHeight);
    }

    /**
     * Draws an image one row at a time, each row shifted sideways so that the image forms a wave.
     * animStep picks the wave's phase and advances on each call until the image is drawn straight.
     * 
     * @param g the graphics to draw on
     * @param image the image to draw
     * @param x the x (int)
     * @param y the y (int)
     */
    public void drawWavyImage(Graphics g, Image image, int x, int y) {
        g.setColor(0xFFFFFF);
        int height = image.getHeight();
        int quarter = height >> 2;
        int eighth = quarter >> 1;
        int threeEighths = quarter + eighth;
        int half = quarter << 1;
        int fiveEighths = half + eighth;
        int threeQuarters = quarter + half;
        int sevenEighths = threeQuarters + eighth;
        // whole is height rounded down to a multiple of 4, so the last height%4 rows are not drawn
        // during wave steps; height 66 leaves rows 64 and 65 blank.
        int whole = quarter << 2;
        // Steps 0–7 draw a wave, each shape for two calls, and every call advances animStep. Step
        // 8 draws the image straight and stops advancing, and any larger step draws nothing. Steps
        // 4–7 mirror 0–3 with the shift negated.
        switch (animStep) {
            case 0:
            case 1:
                // Example for height 64 (quarter 16, eighth 8): rows 0–15 shift by row (0..15),
                // rows 16–31 by 24−row (8..−7), rows 32–47 by row−40 (−8..7), and rows 48–63 by
                // 56−row (8..−7).
                for (int row = 0; row < height; row++) {
                    // A one-pixel-tall clip lets each drawImage show just one row of the image,
                    // which is still drawn whole at y.
                    g.setClip(0, y + row, screenWidth, 1);
                    if (row < quarter) {
                        g.drawImage(image, x + row, y, 0);
                    } else if (row >= quarter && row < half) {
                        g.drawImage(image, x - row + threeEighths, y, 0);
                    } else if (row >= half && row < threeQuarters) {
                        g.drawImage(image, x + row - fiveEighths, y, 0);
                    } else if (row >= threeQuarters && row < whole) {
                        g.drawImage(image, x - row + sevenEighths, y, 0);
                    }
                }
                animStep++;
                break;
            case 2:
            case 3:
                for (int row = 0; row < height; row++) {
                    g.setClip(0, y + row, screenWidth, 1);
                    if (row < eighth) {
                        g.drawImage(image, x + row, y, 0);
                    } else if (row >= eighth && row < threeEighths) {
                        g.drawImage(image, x - row + quarter, y, 0);
                    } else if (row >= threeEighths && row < fiveEighths) {
                        g.drawImage(image, x + row - half, y, 0);
                    } else if (row >= fiveEighths && row < sevenEighths) {
                        g.drawImage(image, x - row + threeQuarters, y, 0);
                    } else if (row >= sevenEighths && row < whole) {
                        g.drawImage(image, x + row - whole, y, 0);
                    }
                }
                animStep++;
                break;
            case 4:
            case 5:
                for (int row = 0; row < height; row++) {
                    g.setClip(0, y + row, screenWidth, 1);
                    if (row < quarter) {
                        g.drawImage(image, x - row, y, 0);
                    } else if (row >= quarter && row < half) {
                        g.drawImage(image, x + row - threeEighths, y, 0);
                    } else if (row >= half && row < threeQuarters) {
                        g.drawImage(image, x - row + fiveEighths, y, 0);
                    } else if (row >= threeQuarters && row < whole) {
                        g.drawImage(image, x + row - sevenEighths, y, 0);
                    }
                }
                animStep++;
                break;
            case 6:
            case 7:
                for (int row = 0; row < height; row++) {
                    g.setClip(0, y + row, screenWidth, 1);
                    if (row < eighth) {
                        g.drawImage(image, x - row, y, 0);
                    } else if (row >= eighth && row < threeEighths) {
                        g.drawImage(image, x + row - quarter, y, 0);
                    } else if (row >= threeEighths && row < fiveEighths) {
                        g.drawImage(image, x - row + half, y, 0);
                    } else if (row >= fiveEighths && row < sevenEighths) {
                        g.drawImage(image, x + row - threeQuarters, y, 0);
                    } else if (row >= sevenEighths && row < whole) {
                        g.drawImage(image, x - row + whole, y, 0);
                    }
                }
                animStep++;
                break;
            case 8:
                g.drawImage(image, x, y, 0);
                break;
            default:
                break;
        }
        // The clip is left at the full screen below offsetY, not at whatever the caller had set.
        g.setClip(0, offsetY, screenWidth, screenHeight);
    }

    /**
     * Draws the item detail panel with the item's name, price, texts and action buttons.
     * 
     * @param g the graphics to draw on
     * @param inventory the inventory (unused)
     * @param priceMode 0 shows the full price, 1 shows half of it
     */
    public void drawItemDetail(Graphics g, Inventory inventory, int priceMode) {
        // Draws only while the detail view is open.
        if (menuMode == 1) {
            drawFrame(g, 30, offsetY + 61, (screenWidth - 122) + 61, screenHeight - 122);
            int crW = images[12].getWidth();
            int crH = images[12].getHeight();
            int x = (screenWidth - crW * 3) / 2;
            int y = ((screenHeight - 61) - 30) - activeIds.length * crH + offsetY - 40;
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawString(items[selectedItem].name, x, cellHeight + 61 + offsetY, 0);
            if (priceInYuan) {
                // Half price uses integer division, so price 15 shows 7. A priceMode other than 0
                // or 1 shows no price.
                if (priceMode == 1) {
                    g.drawString("[" + (items[selectedItem].price / 2) + "元" + "]", x + font.stringWidth(items[selectedItem].name), cellHeight + 61 + offsetY, 0);
                } else if (priceMode == 0) {
                    g.drawString("[" + items[selectedItem].price + "元" + "]", x + font.stringWidth(items[selectedItem].name), cellHeight + 61 + offsetY, 0);
                }
            } else if (priceMode == 1) {
                g.drawString("[" + (items[selectedItem].price / 2) + texts[44] + "]", x + font.stringWidth(items[selectedItem].name), cellHeight + 61 + offsetY, 0);
            } else if (priceMode == 0) {
                g.drawString("[" + items[selectedItem].price + texts[44] + "]", x + font.stringWidth(items[selectedItem].name), cellHeight + 61 + offsetY, 0);
            }
            String effect = "";
            String description;
            // With enabledC the description is the menu cursor's current text, and effect stays
            // empty.
            if (enabledC) {
                description = menuCursor.getText(menuCursor.index);
            } else {
                description = items[selectedItem].info;
                effect = items[selectedItem].effect;
            }
            // Text wider than maxLineWidth is split after 19 characters into two lines; the second
            // part is not measured again. Such text needs at least 19 characters, or substring
            // throws.
            if (font.stringWidth(description) > maxLineWidth) {
                g.drawString(description.substring(0, 19), g.getFont().charWidth('啊') + 30, cellHeight * 2 + 61 + 4 + offsetY, 0);
                g.drawString(description.substring(19), g.getFont().charWidth('啊') + 30, cellHeight * 3 + 61 + 4 + offsetY, 0);
                // After a wrapped description, the effect starts one row lower.
                if (font.stringWidth(effect) > maxLineWidth) {
                    g.drawString(effect.substring(0, 19), g.getFont().charWidth('啊') + 30, cellHeight * 4 + 61 + 8 + offsetY, 0);
                    g.drawString(effect.substring(19), g.getFont().charWidth('啊') + 30, cellHeight * 5 + 61 + 8 + offsetY, 0);
                } else {
                    g.drawString(effect, g.getFont().charWidth('啊') + 30, cellHeight * 4 + 61 + 8 + offsetY, 0);
                }
            } else {
                g.drawString(description, g.getFont().charWidth('啊') + 30, cellHeight * 2 + 61 + 4 + offsetY, 0);
                if (font.stringWidth(effect) > maxLineWidth) {
                    g.drawString(effect.substring(0, 19), g.getFont().charWidth('啊') + 30, cellHeight * 3 + 61 + 8 + offsetY, 0);
                    g.drawString(effect.substring(19), g.getFont().charWidth('啊') + 30, cellHeight * 4 + 61 + 8 + offsetY, 0);
                } else {
                    g.drawString(effect, g.getFont().charWidth('啊') + 30, cellHeight * 3 + 61 + 8 + offsetY, 0);
                }
            }
            g.setFont(null);
            // The highlight colour marks the button under detailCursor.
            if (detailCursor == 0) {
                g.setColor(64463);
            } else {
                g.setColor(28764);
            }
            g.fillRect(52, (screenHeight - 122 + offsetY + crH + 40) - crH, crW, crH);
            g.drawImage(images[12], 20, (screenHeight - 122 + offsetY + crH + 40) - crH, 0);
            g.drawImage(images[activeIds[0]], 52, (screenHeight - 122 + offsetY + crH + 40) - crH, 0);
            g.drawImage(images[14], 52 + crW, (screenHeight - 122 + offsetY + crH + 40) - crH, 0);
            if (activeIds.length > 1) {
                if (1 == detailCursor) {
                    g.setColor(64463);
                } else {
                    g.setColor(28764);
                }
                g.fillRect(screenWidth - 122 + 61 - 22, (screenHeight - 122 + offsetY + crH + 40) - crH, crW, crH);
                g.drawImage(images[12], screenWidth - 122 + 61 - 22 - crW, (screenHeight - 122 + offsetY + crH + 40) - crH, 0);
                g.drawImage(images[activeIds[1]], screenWidth - 122 + 61 - 22, (screenHeight - 122 + offsetY + crH + 40) - crH, 0);
                g.drawImage(images[14], screenWidth - 122 + 61 - 22 + crW, (screenHeight - 122 + offsetY + crH + 40) - crH, 0);
            }

        }
    }

    /**
     * Initial values of the shared state.
     */
    static {
        textOffset = 0;
        gameStage = 1;
        gameScene = 1;
        screenState = 0;
        screenWidth = 10;
        screenHeight = 10;
        offsetY = 0;
        texts = null;
        items = null;
        audio = new SoundPlayer(6);
        paused = false;
        animFrame = 0;
        curtainPhase = 0;
        cursorLocked = false;
        menuMode = 0;
        selectedItem = 0;
        activeIds = null;
        font = Font.getFont(0, 0, 8);
        // Six entries, so each icon holds for three frames of animFrame.
        barIcons = new int[]{8, 8, 8, 9, 9, 9};
        images = null;
    }
}
