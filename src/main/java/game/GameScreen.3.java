package game;

import com.engine.core.pay.Payment;
import com.engine.core.ui.Canvas;
import com.engine.core.ui.Font;
import com.engine.core.ui.Graphics;
import com.engine.core.ui.Image;

public class GameScreen extends Canvas implements Runnable {
    public static final int MODE_SHOP = 1;
    public static int actionFlags;
    public static Payment shopState;
    public static int screenState = 0;
    public static int screenWidth = 10;
    public static int screenHeight = 10;
    public static int offsetY = 0;
    public static String[] texts = null;
    public static ItemData[] items = null;
    public static int loadProgress = 0;
    public static boolean[] keyHeld = new boolean[]{false, false, false, false, false};
    public static int menuMode = 0;
    public static int selectedItem = 0;
    public static int[] activeIds = null;
    public static int[] defaultIcons = {15, 31};
    public static final Font smallFont = Font.getFont(0, 2, 8);
    public static final Font font = Font.getFont(0, 0, 8);
    public static Image[] images = null;
    public static Image[] iconImages = null;
    public static int prevScreenState = 0;
    int panelWidth;
    int anchorBottom;
    int anchorHalf;
    private Image currentImage;
    public Player2[] players;
    public boolean enabledC;
    public boolean enabledD;
    public boolean alreadyOwned;
    public boolean[] enabledFlags;
    int columns;
    int levelYo;
    private String[] menuItems;
    int menuIndex;
    public int layoutMode;
    boolean confirmPending;
    int animPhase;
    int cursorX;
    int cursorY;
    int blinkCounter;
    int detailCursor;
    final int lineHeight;
    final int cellHeight;
    final int maxLineWidth;
    public int pageIndex;
    boolean atLastRow;
    boolean hasMoreRows;
    int gridCols;
    int columnCount;
    int maxPage;
    public Image[] arrowImages;
    Image[] itemIcons;
    boolean loadRequested;
    private boolean[] saveUsed;
    boolean keyLocked;
    public boolean dataReady;
    private int enemyIndex;

    public void drawBuyDialog(Graphics g, Inventory inventory, int i) {
        if (menuMode == 1) {
            // Without a button list, the dialog falls back to defaultIcons. Entry 0 is the left
            // button image and entry 1 the right.
            if (activeIds == null) {
                activeIds = defaultIcons;
            }
            drawFrame(g, 30, offsetY + 61, screenWidth - 122 + 61, screenHeight - 122);
            int width = images[12].getWidth();
            int height = images[12].getHeight();
            int centerX = (screenWidth - width * 3) / 2;
            int buttonsY = screenHeight - 61 - 30 - activeIds.length * height + offsetY - 40;
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawString(items[selectedItem].name, centerX, cellHeight + 61 + offsetY, 0);
            String title;
            String text;
            // An owned item takes precedence. Next come the purchase states while enabledC is set,
            // and otherwise the item's own description and detail are shown.
            if (alreadyOwned) {
                title = "";
                text = "已经购买,不用重复购买!";
            } else if (enabledC) {
                if (shopState.succeeded) {
                    title = "";
                    text = "购买成功";
                } else if (shopState.failed) {
                    title = "";
                    text = "购买失败,是否重新购买?";
                } else if (enabledD) {
                    title = "";
                    text = "发送中...";
                } else {
                    title = shopState.getTitle(shopState.index);
                    text = shopState.getText(shopState.index);
                }
            } else {
                title = items[selectedItem].description;
                text = items[selectedItem].detail;
            }
            // long texts are broken into lines of 19 characters
            if (font.stringWidth(title) > maxLineWidth) {
                for (int line = 0; line < title.length() / 19 + 1; line++) {
                    if (line < title.length() / 19) {
                        // Lines are indented by one full-width character plus 30 pixels.
                        g.drawString(title.substring(line * 19, (line + 1) * 19), g.getFont().charWidth('\u554a') + 30,
                                cellHeight * (line + 2) + 61 + 4 + offsetY, 0);
                    } else {
                        g.drawString(title.substring(line * 19), g.getFont().charWidth('\u554a') + 30,
                                cellHeight * (line + 2) + 61 + 4 + offsetY, 0);
                    }
                }
                if (font.stringWidth(text) > maxLineWidth) {
                    for (int line = 0; line < text.length() / 19 + 1; line++) {
                        if (line < text.length() / 19) {
                            g.drawString(text.substring(line * 19, (line + 1) * 19), g.getFont().charWidth('\u554a') + 30,
                                    cellHeight * (title.length() / 19 + 1 + line) + 61 + 8 + offsetY, 0);
                        } else {
                            g.drawString(text.substring(line * 19), g.getFont().charWidth('\u554a') + 30,
                                    cellHeight * (title.length() / 19 + 1 + line) + 61 + 8 + offsetY, 0);
                        }
                    }
                } else {
                    g.drawString(text, g.getFont().charWidth('\u554a') + 30, cellHeight * 4 + 61 + 8 + offsetY, 0);
                }
            } else {
                // A one-line title sits on row 2, and its text starts on row 3.
                g.drawString(title, g.getFont().charWidth('\u554a') + 30, cellHeight * 2 + 61 + 4 + offsetY, 0);
                if (font.stringWidth(text) > maxLineWidth) {
                    for (int line = 0; line < text.length() / 19 + 1; line++) {
                        if (line < text.length() / 19) {
                            g.drawString(text.substring(line * 19, (line + 1) * 19), g.getFont().charWidth('\u554a') + 30,
                                    cellHeight * (line + 3) + 61 + 8 + offsetY, 0);
                        } else {
                            g.drawString(text.substring(line * 19), g.getFont().charWidth('\u554a') + 30,
                                    cellHeight * (line + 3) + 61 + 8 + offsetY, 0);
                        }
                    }
                } else {
                    g.drawString(text, g.getFont().charWidth('\u554a') + 30, cellHeight * 3 + 61 + 8 + offsetY, 0);
                }
            }
            // The default font is restored before the buttons are drawn.
            g.setFont(null);
            // No buttons are shown while a request is being sent.
            if (!enabledD) {
                // Before any result both buttons are offered, and detailCursor 0 or 1 picks which
                // one gets the highlighted fill.
                if (!shopState.succeeded && !shopState.failed && !alreadyOwned) {
                    if (detailCursor == 0) {
                        g.setColor(64463);
                    } else {
                        g.setColor(28764);
                    }
                    g.fillRect(52, screenHeight - 122 + offsetY + (height + 40) - height, width, height);
                    g.drawImage(images[12], 20, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    g.drawImage(images[activeIds[0]], 52, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    g.drawImage(images[14], width + 52, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    if (activeIds.length > 1) {
                        if (1 == detailCursor) {
                            g.setColor(64463);
                        } else {
                            g.setColor(28764);
                        }
                        g.fillRect(screenWidth - 122 + 61 - 22, screenHeight - 122 + offsetY + (height + 40) - height, width, height);
                        g.drawImage(images[12], screenWidth - 122 + 61 - 22 - width, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                        g.drawImage(images[activeIds[1]], screenWidth - 122 + 61 - 22, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                        g.drawImage(images[14], screenWidth - 122 + 61 - 22 + width, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    }
                } else {
                    if (detailCursor == 0) {
                        g.setColor(64463);
                    } else {
                        g.setColor(28764);
                    }
                    g.fillRect(52, screenHeight - 122 + offsetY + (height + 40) - height, width, height);
                    g.drawImage(images[12], 20, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    g.drawImage(images[activeIds[0]], 52, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    g.drawImage(images[14], width + 52, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    // After a result, only a failure keeps the second button, for the retry
                    // choice.
                    if (activeIds.length > 1 && shopState.failed) {
                        if (1 == detailCursor) {
                            g.setColor(64463);
                        } else {
                            g.setColor(28764);
                        }
                        g.fillRect(screenWidth - 122 + 61 - 22, screenHeight - 122 + offsetY + (height + 40) - height, width, height);
                        g.drawImage(images[12], screenWidth - 122 + 61 - 22 - width, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                        g.drawImage(images[activeIds[1]], screenWidth - 122 + 61 - 22, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                        g.drawImage(images[14], screenWidth - 122 + 61 - 22 + width, screenHeight - 122 + offsetY + (height + 40) - height, 0);
                    }
                }
            }
        }
    }

    public void drawItemCell(Graphics rendrObj, Inventory invntry, int startX, int startY) {
        if (menuMode == 0) {
            rendrObj.setColor(0xFFFFFF);
            int x2 = cursorX * 71 + startX;
            // Screens 240 or more pixels tall use a 71-pixel column pitch, which matches the
            // 10-pixel gap in drawItemList.
            int x = screenHeight >= 240 ? cursorX * 71 + startX : cursorX * 61 + startX;
            int y = cursorY * 61 + startY;
            hasMoreRows = false;
            // More rows exist once the number of whole item rows reaches the visible row count.
            if (invntry.size() / columnCount >= gridCols) {
                hasMoreRows = true;
            }
            atLastRow = false;
            // The drawn box never goes below the last visible row, and atLastRow records that the
            // cursor is there.
            if (cursorY >= gridCols - 1) {
                y = (gridCols - 1) * 61 + startY;
                atLastRow = true;
            }
            // Cursor columns -3, -2 and -1 leave the grid and move the box to fixed equipment
            // anchors, reading equipment slots 0, 1 and 2.
            switch (cursorX) {
                case -3:
                    y = anchorBottom + offsetY;
                    x = 0;
                    break;
                case -2:
                    y = anchorHalf + offsetY - 61;
                    x = 0;
                    break;
                case -1:
                    x = panelWidth - 61;
                    y = (screenHeight >> 1) + offsetY - 30;
                    break;
                default:
                    break;
            }
            rendrObj.drawRect(x, y, 61, 61);
            // The row is taken modulo the number of inventory rows, and each page adds 12 slots.
            // With columnCount 3, size 10, cursorX 1 and cursorY 2, this gives 1 + 2 % 4 * 3 = 7.
            // Java keeps the sign of %, so negative cursor columns give smaller indices.
            int index = cursorX % columnCount + cursorY % (invntry.size() / columnCount + 1) * columnCount + pageIndex * 12;
            // The equipment lookup below also sits inside this check, so it runs only when the
            // computed index is below the inventory size.
            if (index < invntry.size()) {
                if (cursorX >= 0) {
                    selectedItem = invntry.getItemId(index);
                }
                // negative cursor columns point at the equipment slots
                switch (cursorX) {
                    case -3:
                        if (players[0].equipment.hasItem(0)) {
                            selectedItem = players[0].equipment.getItem(0);
                            break;
                        }
                        selectedItem = 0;
                        break;
                    case -2:
                        if (players[0].equipment.hasItem(1)) {
                            selectedItem = players[0].equipment.getItem(1);
                            break;
                        }
                        selectedItem = 0;
                        break;
                    case -1:
                        if (players[0].equipment.hasItem(2)) {
                            selectedItem = players[0].equipment.getItem(2);
                            break;
                        }
                        selectedItem = 0;
                        break;
                    default:
                        break;
                }
                // Item id 0 means an empty cell or slot, so no label is shown.
                if (selectedItem != 0) {
                    blinkCounter++;
                    // A negative blinkCounter delays the label until it counts up to zero.
                    if (blinkCounter >= 0) {
                        rendrObj.setFont(smallFont);
                        int labelWidth = smallFont.stringWidth(items[selectedItem].name) + 16;
                        // Column 1 centres the label on the cell, and column 2 aligns its right
                        // edge with the cell's. A 100-pixel label moves left by 20 or by 39.
                        if (cursorX != 0) {
                            if (cursorX == 1) {
                                x -= (labelWidth >> 1) - 30;
                            } else if (cursorX == 2) {
                                x -= labelWidth - 61;
                            }
                        }
                        // Below row 4 the label goes above the cell. Subtracting lineHeight + 63
                        // makes its bottom edge meet the cell's top.
                        if (cursorY > 4) {
                            y -= lineHeight + 61 + 2;
                        }
                        GameUtil.fillRectWithColor(rendrObj, x, y + 61, labelWidth, lineHeight + 2, -1432055996);
                        rendrObj.setColor(0);
                        rendrObj.drawRect(x, y + 61, labelWidth, lineHeight + 2);
                        int iconIndex = 0;
                        // Types 5 to 7 share icon 3, and unknown types fall back to icon 0, the
                        // same icon as type 4.
                        switch (items[selectedItem].type) {
                            case 1:
                                iconIndex = 4;
                                break;
                            case 2:
                                iconIndex = 1;
                                break;
                            case 3:
                                iconIndex = 2;
                                break;
                            case 4:
                                iconIndex = 0;
                                break;
                            case 5:
                            case 6:
                            case 7:
                                iconIndex = 3;
                                break;
                            default:
                                break;
                        }
                        rendrObj.drawImage(iconImages[iconIndex], x, y + 61 + 2, 0);
                        rendrObj.setColor(0xFFFFFF);
                        // The name starts after the width of the first icon, so every icon is
                        // expected to be that wide.
                        rendrObj.drawString(items[selectedItem].name, x + iconImages[0].getWidth(), y + 61 + 2, 0);
                        rendrObj.setFont(null);
                    }
                }
            }
        }
    }

    public void drawItemList(Graphics g, Inventory inventory, int x, int y, int countMode) {
        int rowOffset;
        // Once the cursor passes the last visible row, the grid scrolls up by whole rows. gridCols
        // 4 and cursorY 5 give rowOffset 2.
        if (cursorY >= gridCols) {
            rowOffset = cursorY - gridCols + 1;
        } else {
            rowOffset = 0;
        }
        int height = GameScreen.screenHeight;
        try {
            int gap;
            if (height >= 240) {
                gap = 10;
            } else {
                gap = 0;
            }
            int count = inventory.size();
            if (count % 12 == 0) {
                maxPage = count / 12;
            } else {
                maxPage = count / 12;
            }
            // At most 12 slots are drawn per page, starting at pageIndex * 12.
            int visible = count > 12 ? 12 : count;
            for (int slot = pageIndex * 12; slot < pageIndex * 12 + visible; slot++) {
                int itemId = inventory.getItemId(slot);
                int col = slot % columnCount;
                int row = slot / columnCount;
                // imageId 0 means the item has no icon.
                if (items[itemId].imageId != 0) {
                    // Subtracting pageIndex * 4 rows puts each page at the top. Twelve slots fill
                    // exactly 4 rows only when columnCount is 3.
                    g.drawImage(itemIcons[items[itemId].imageId], (gap + 61) * col + x, (row - pageIndex * 4) * 61 + y - rowOffset * 61, 0);
                }
                // Counts are drawn only in mode 0.
                if (countMode == 0) {
                    GameUtil.drawNumberLeftAligned(g, inventory.getItemCount(slot), StageScene.frameAndNumImages, x + (gap + 61) * col,
                            (row - pageIndex * 4) * 61 + y - rowOffset * 61, 7, 18);
                }
            }
        } catch (Exception ignored) {
            // drawing stops at the first slot that cannot be read
        }
    }

    // Draws the text with a per-row horizontal wobble that settles after eight frames.
    public void drawScrollingText(Graphics g, String text, int x, int y) {
        g.setColor(0xFFFFFF);
        int height = g.getFont().getHeight();
        int quarter = height >> 2;
        int eighth = quarter >> 1;
        int threeEighths = quarter + eighth;
        int half = quarter << 1;
        int fiveEighths = half + eighth;
        int threeQuarters = quarter + half;
        int sevenEighths = threeQuarters + eighth;
        int full = quarter << 2;
        // animPhase 0 to 7 advances by one per call, so each wobble pattern lasts two frames.
        // Phase 8 draws the plain text and stays there, and values above 8 draw nothing. This
        // method never resets animPhase.
        switch (animPhase) {
            case 0:
            case 1:
                // Each pass clips to a one-pixel row and redraws the whole string shifted, so only
                // that row shows. With a 16-pixel font, quarter is 4, eighth 2 and full 16. Rows
                // 0-3 shift right by 0 to 3, and rows 4-7 shift by +2 down to -1. When the height
                // isn't a multiple of 4, the rows from full to height stay blank.
                for (int row = 0; row < height; row++) {
                    g.setClip(0, y + row, screenWidth, 1);
                    if (row < quarter) {
                        g.drawString(text, x + row, y, 0);
                    } else if (row >= quarter && row < half) {
                        g.drawString(text, x - row + threeEighths, y, 0);
                    } else if (row >= half && row < threeQuarters) {
                        g.drawString(text, x + row - fiveEighths, y, 0);
                    } else if (row >= threeQuarters && row < full) {
                        g.drawString(text, x - row + sevenEighths, y, 0);
                    }
                }
                animPhase++;
                break;
            case 2:
            case 3:
                for (int row = 0; row < height; row++) {
                    g.setClip(0, y + row, screenWidth, 1);
                    // This is the same wobble at twice the frequency, zigzagging every eighth of
                    // the height.
                    if (row < eighth) {
                        g.drawString(text, x + row, y, 0);
                    } else if (row >= eighth && row < threeEighths) {
                        g.drawString(text, x - row + quarter, y, 0);
                    } else if (row >= threeEighths && row < fiveEighths) {
                        g.drawString(text, x + row - half, y, 0);
                    } else if (row >= fiveEighths && row < sevenEighths) {
                        g.drawString(text, x - row + threeQuarters, y, 0);
                    } else if (row >= sevenEighths && row < full) {
                        g.drawString(text, x + row - full, y, 0);
                    }
                }
                animPhase++;
                break;
            case 4:
            case 5:
                for (int row = 0; row < height; row++) {
                    g.setClip(0, y + row, screenWidth, 1);
                    if (row < quarter) {
                        // This mirrors phases 0 and 1, with the same offsets in the opposite
                        // direction.
                        g.drawString(text, x - row, y, 0);
                    } else if (row >= quarter && row < half) {
                        g.drawString(text, x + row - threeEighths, y, 0);
                    } else if (row >= half && row < threeQuarters) {
                        g.drawString(text, x - row + fiveEighths, y, 0);
                    } else if (row >= threeQuarters && row < full) {
                        g.drawString(text, x + row - sevenEighths, y, 0);
                    }
                }
                animPhase++;
                break;
            case 6:
            case 7:
                for (int row = 0; row < height; row++) {
                    g.setClip(0, y + row, screenWidth, 1);
                    if (row < eighth) {
                        g.drawString(text, x - row, y, 0);
                    } else if (row >= eighth && row < threeEighths) {
                        g.drawString(text, x + row - quarter, y, 0);
                    } else if (row >= threeEighths && row < fiveEighths) {
                        g.drawString(text, x - row + half, y, 0);
                    } else if (row >= fiveEighths && row < sevenEighths) {
                        g.drawString(text, x + row - threeQuarters, y, 0);
                    } else if (row >= sevenEighths && row < full) {
                        g.drawString(text, x - row + full, y, 0);
                    }
                }
                animPhase++;
                break;
            case 8:
                g.drawString(text, x, y, 0);
                break;
            default:
                break;
        }
        // The loops leave the clip on a single row, so this restores it to the whole screen,
        // shifted by offsetY.
        g.setClip(0, offsetY, screenWidth, screenHeight);
    }

    public void drawSoftKeyLabels(Graphics g, String left, String right) {
        g.setColor(0xFFFFFF);
        Font currentFont = g.getFont();
        if (left != null) {
            // Labels sit one font height above the bottom edge, shifted by offsetY. A null side is
            // skipped.
            g.drawString(left, 5, screenHeight + offsetY - currentFont.getHeight(), 20);
        }
        if (right != null) {
            g.drawString(right, screenWidth - 5, screenHeight + offsetY - currentFont.getHeight(), 24);
        }
    }

    // Writes the value big-endian at the given offset.
    public void writeShort(short value, byte[] buffer, int offset) {
        // High byte first: value 0x1234 puts 0x12 at offset and 0x34 at offset + 1, and -1 gives
        // 0xFF, 0xFF. The buffer needs room for offset + 1.
        buffer[offset] = (byte) (value >> 8 & 0xFF);
        buffer[offset + 1] = (byte) (value & 0xFF);
    }

    public void handleF5(int keyCode) {
        if (screenState == 8) {
            GameUtil.keyRepeat = false;
            // Player input is cleared in state 8 unless the previous state was 100.
            if (prevScreenState != 100) {
                players[0].resetInput();
            }
            // Only 0 dispatches a press and only 0x2000000 a release. Any other value drops the
            // key.
            switch (actionFlags) {
                case 0:
                    dispatchKey(keyCode);
                    break;
                case 0x2000000:
                    handleKeyRelease(keyCode);
                    break;
                default:
                    break;
            }
            // actionFlags ends as 0x4000000, so later calls drop keys until actionFlags is
            // changed.
            actionFlags = 0x4000000;
        } else {
            GameUtil.keyRepeat = false;
            switch (actionFlags) {
                case 0:
                    dispatchKey(keyCode);
                    break;
                case 0x2000000:
                    handleKeyRelease(keyCode);
                    break;
                default:
                    break;
            }
            actionFlags = 0x4000000;
        }
    }

    public void handleSaveKey(int keyCode) {
        // 50 and 101 move up and 56 and 102 move down, wrapping at either end. 53, 105 and 106
        // confirm, and 108 returns to the slot list.
        switch (keyCode) {
            case 50:
            case 101:
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = menuItems.length - 1;
                }
                break;
            case 53:
            case 105:
            case 106:
                switch (menuIndex) {
                    case 0: {
                        // The current image is dropped and a collection requested before the save
                        // header is read.
                        currentImage = null;
                        System.gc();
                        GameUtil.log("chooseSaveConFirmPressLogic...");
                        byte[] header = readSaveHeader(layoutMode);
                        dataReady = true;
                        MapScene.mi_playerId = 0;
                        GameUtil.log("data[0]: " + header[0]);
                        // The first header byte selects the player type.
                        enemyIndex = header[0];
                        GameUtil.log("localPlayerType: " + enemyIndex);
                        loadRequested = true;
                        // layoutMode is 1-based, so slot n reads enabledFlags[n - 1].
                        if (!enabledFlags[layoutMode - 1]) {
                            keyHeld[1] = false;
                        } else {
                            keyHeld[1] = true;
                        }
                        screenState = 2;
                        return;
                    }
                    case 1:
                        // The slot is deleted, and the slot list is reloaded before returning to
                        // it.
                        deleteSave(layoutMode);
                        loadSaveSlots();
                        setLayoutDefaults();
                        screenState = 100;
                        return;
                    case 2:
                        loadSaveSlots();
                        setLayoutDefaults();
                        screenState = 100;
                        return;
                    default:
                        return;
                }
            case 56:
            case 102:
                menuIndex++;
                if (menuIndex > menuItems.length - 1) {
                    menuIndex = 0;
                }
                break;
            case 108:
                loadSaveSlots();
                setLayoutDefaults();
                screenState = 100;
                break;
            default:
                break;
        }
    }

    public void handleSlotKey(int keyCode) {
        // Every key clears keyLocked.
        keyLocked = false;
        switch (keyCode) {
            case 50:
            case 101:
                layoutMode--;
                // columns is the first slot of a window levelYo slots tall. Moving past either
                // edge of the window scrolls it by one.
                if (layoutMode < columns) {
                    columns--;
                }
                if (layoutMode < 1) {
                    // Wrapping to the last slot puts it at the bottom of the window. With 5 slots
                    // and levelYo 3, columns becomes 3.
                    layoutMode = saveUsed.length;
                    columns = saveUsed.length - levelYo + 1;
                }
                break;
            case 53:
            case 105:
            case 106:
                // A used slot goes to state 109 only if its version check passes. An empty slot is
                // saved into directly.
                if (saveUsed[layoutMode - 1]) {
                    if (checkSaveVersion(layoutMode)) {
                        screenState = 109;
                        menuIndex = 0;
                    }
                    break;
                }
                saveGame(layoutMode, 0);
                loadSaveSlots();
                screenState = 100;
                break;
            case 56:
            case 102:
                layoutMode++;
                if (layoutMode > columns + levelYo - 1) {
                    columns++;
                }
                if (layoutMode > saveUsed.length) {
                    // Wrapping past the last slot is left to setLayoutDefaults.
                    setLayoutDefaults();
                }
                break;
            case 108:
                screenState = 32;
                break;
            default:
                break;
        }
    }

    public void handleDeleteKey(int keyCode) {
        if (!confirmPending) {
            switch (keyCode) {
                case 50:
                case 101:
                    layoutMode--;
                    if (layoutMode < columns) {
                        columns--;
                    }
                    if (layoutMode < 1) {
                        layoutMode = saveUsed.length;
                        columns = saveUsed.length - levelYo + 1;
                    }
                    break;
                case 53:
                case 105:
                case 106:
                    // Overwriting a used slot needs a second confirm, while an empty slot is
                    // written at once.
                    if (saveUsed[layoutMode - 1]) {
                        confirmPending = true;
                        break;
                    }
                    writeSaveData(layoutMode);
                    StageScene.addChatLine(texts[27]);
                    screenState = 13;
                    break;
                case 56:
                case 102:
                    layoutMode++;
                    if (layoutMode > columns + levelYo - 1) {
                        columns++;
                    }
                    if (layoutMode > saveUsed.length) {
                        setLayoutDefaults();
                    }
                    break;
                case 108:
                    screenState = 13;
                    resetDelay();
                    break;
                default:
                    break;
            }
        } else {
            // While confirming, only confirm and back count. Back just cancels and keeps the
            // screen.
            switch (keyCode) {
                case 53:
                case 105:
                case 106:
                    writeSaveData(layoutMode);
                    StageScene.addChatLine(texts[27]);
                    confirmPending = false;
                    screenState = 13;
                    break;
                case 108:
                    confirmPending = false;
                    break;
                default:
                    break;
            }
        }
    }

    public void handleChoiceKey(int keyCode) {
        switch (keyCode) {
            case 50:
            case 101:
                // Up and down skip empty slots, and if none is found, layoutMode stays where it
                // is.
                for (int slot = layoutMode - 1; slot >= 1; slot--) {
                    if (saveUsed[slot - 1]) {
                        layoutMode = slot;
                        break;
                    }
                }
                break;
            case 53:
            case 105:
            case 106:
                // Only a used slot can be loaded.
                if (saveUsed[layoutMode - 1]) {
                    loadRequested = true;
                    screenState = 2;
                }
                break;
            case 56:
            case 102:
                for (int slot = layoutMode + 1; slot < saveUsed.length + 1; slot++) {
                    if (saveUsed[slot - 1]) {
                        layoutMode = slot;
                        break;
                    }
                }
                break;
            case 108:
                screenState = 7;
                break;
            default:
                break;
        }
    }

    public void handleLoadKey(int keyCode) {
        if (!confirmPending) {
            switch (keyCode) {
                case 50:
                case 101:
                    layoutMode--;
                    // This list always has three slots, so saveUsed needs at least three entries.
                    if (layoutMode < 1) {
                        layoutMode = 3;
                    }
                    break;
                case 53:
                case 105:
                case 106:
                    // A used slot asks for confirmation, and an empty one starts at once.
                    if (saveUsed[layoutMode - 1]) {
                        confirmPending = true;
                        break;
                    }
                    // The arrow images are freed before leaving for state 2.
                    GameUtil.releaseImages(arrowImages);
                    arrowImages = null;
                    if (players[0] != null) {
                    }
                    screenState = 2;
                    break;
                case 56:
                case 102:
                    layoutMode++;
                    if (layoutMode > 3) {
                        layoutMode = 1;
                    }
                    break;
                case 108:
                    screenState = 7;
                    break;
                default:
                    break;
            }
        } else {
            switch (keyCode) {
                case 53:
                case 105:
                case 106:
                    // Only the confirmed path resets loadProgress.
                    loadProgress = 0;
                    confirmPending = false;
                    GameUtil.releaseImages(arrowImages);
                    arrowImages = null;
                    if (players[0] != null) {
                    }
                    screenState = 2;
                    break;
                case 108:
                    confirmPending = false;
                    break;
                default:
                    break;
            }
        }
    }

    public void handleBackKey(int keyCode) {
        switch (keyCode) {
            case 108:
                screenState = 13;
                resetDelay();
                break;
            default:
                break;
        }
    }
}
