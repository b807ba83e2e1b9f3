package game;

import com.a.a.bj.c;
import com.a.a.bj.l;
import com.a.a.bj.o;
import com.a.a.bj.p;

/**
 * Touch input and frame loop. screenState selects how releases are handled and which panels paint;
 * run drives repaint, key repeat and sound once per frame.
 */
public class GameScreen extends c implements Runnable {
    public static int pendingAction;
    public static int actionFlags;
    private static boolean running;
    public static com.a.a.a.b menuCursor;
    private static int[][] mapCoords;
    public static int gameStage = 1;
    public static int gameScene = 1;
    public static int screenState = 0;
    public static boolean altArt = true;
    public static int screenWidth = 10;
    public static int screenHeight = 10;
    public static int offsetY = 0;
    public static String[] texts = null;
    public static Task[] tasks = null;
    static SoundPlayer audio = new SoundPlayer(0x06);
    public static boolean paused = false;
    /**
     * Frame budget in milliseconds for run; 50 aims at 20 frames per second.
     */
    public static byte DELAY = 50;
    public static int animFrame = 0;
    public static boolean fireEnabled = false;
    public static boolean canStart = false;
    /**
     * Holding keyHeld[0] pauses the idle countdown in run.
     */
    public static boolean[] keyHeld = {false, false, false, false, false};
    static int subState = 0;
    static boolean cursorLocked = false;
    static int animStep2 = 0;
    public static int menuMode = 0;
    public static int selectedItem = 0;
    public static int[] activeIds = null;
    public static int[] defaultIcons = {15, 31};
    public static final l font = l.e(0, 0, 8);
    public static p[] iconImages = null;
    public static p[] cachedSprites = null;
    private long startTime;
    private long frameTime;
    int panelHeight2;
    int panelHeightAlt;
    int leftEdge;
    p[] buttons;
    public Player2[] players;
    public int pendingHits;
    boolean backLocked;
    String lastEvent;
    boolean isBusy;
    public int idleCounter;
    private int[][] effectLevels;
    boolean compactLayout;
    int baseX;
    private final int[][] mapRows;
    int cursorOffset;
    int cellIndex;
    int zoneFrame;
    boolean mapAutoScroll;
    int commandIndex;
    int faceId;
    int blinkTick;
    final int cellWidth;
    final int cellHeight;
    public p[] buttonImages2;
    public p[] pointImages;
    StageScene activeDialog;
    int animState;
    public MainMidlet midlet;
    p[] moveImages;

    /**
     * pendingAction starts at -1 on each release and is dispatched at the end of the method.
     */
    @Override
    public void pointerReleased(int x, int y) {
        int i2 = 0;
        lastEvent = "pointerReleased";
        pendingAction = -1;
        if (screenState == 22 || screenState == 40) {

            if (x > screenWidth - 40 && x < screenWidth && y > screenHeight - 40 && y < screenHeight) {

            }

        } else if (screenState == 15) {
            for (; i2 < 3; i2++) {
                // Three 30-pixel rows start at the dialog top drawn by paintMenu. With
                // screenHeight 480 and offsetY 0 the top is 480 - 160 - 4 = 316, so the rows span
                // 316-346, 346-376 and 376-406, in a 120-pixel band centred on the screen. Bounds
                // are exclusive, so a pixel on a border hits no row.
                if (x > (screenWidth >> 1) - 60 && x < (screenWidth >> 1) + 60 && y > (screenHeight - (screenHeight / 3)) - 4 + offsetY + i2 * 30 && y < (screenHeight - (screenHeight / 3)) - 4 + offsetY + ((i2 + 1) * 30)) {
                    commandIndex = i2;
                    onCommandKey(53);
                    break;
                }
            }
        } else if (screenState == 555) {
            // Writes the same released value 3 for row 4 that releaseZone uses for zone 4, then
            // returns to state 8.
            if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                effectLevels[4][0] = 3;
                screenState = 8;
                resetPointLayout();
            }
        } else if (screenState == 13) {

        } else if (screenState == 19) {
            if (x > screenWidth - 30 && x < screenWidth && y > screenHeight - 30 && y < screenHeight) {
                handleKeyRelease(108);
            } else if (x > moveImages[0].getWidth() + 5 && x < moveImages[0].getWidth() + 5 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < (screenHeight - (moveImages[1].getHeight() + 5) * 2) + moveImages[0].getHeight()) {
                players[0].pressAction(101);
                pendingAction = 101;
            } else if (x > moveImages[0].getWidth() + 5 && x < moveImages[0].getWidth() + 5 + moveImages[0].getWidth() && y > screenHeight - moveImages[1].getHeight() && y < moveImages[0].getHeight() + (screenHeight - moveImages[1].getHeight())) {
                players[0].pressAction(102);
                pendingAction = 102;
            } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].pressAction(103);
                pendingAction = 103;
            } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].pressAction(104);
                pendingAction = 104;
            }
            // Runs for every release in this state, so zone visuals reset even when a move button
            // above was hit.
            releaseZone(x, y);
        } else if (screenState == 8) {
            // Same layout as state 19, with the 101/102 column moved 25 pixels left.
            if (x > (moveImages[0].getWidth() + 5) - 25 && x < ((moveImages[0].getWidth() + 5) - 25) + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < (screenHeight - (moveImages[1].getHeight() + 5) * 2) + moveImages[0].getHeight()) {
                players[0].pressAction(101);
                pendingAction = 101;
            } else if (x > (moveImages[0].getWidth() + 5) - 25 && x < ((moveImages[0].getWidth() + 5) - 25) + moveImages[0].getWidth()&& y > screenHeight - moveImages[1].getHeight() && y < moveImages[0].getHeight() + (screenHeight - moveImages[1].getHeight())) {
                players[0].pressAction(102);
                pendingAction = 102;
            } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].pressAction(103);
                pendingAction = 103;
            } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].pressAction(104);
                pendingAction = 104;
            }
         else if (x > pointImages[effectLevels[7][0]].getWidth() * 2 + 255 && x < buttons[0].getWidth() + ((pointImages[effectLevels[7][0]].getWidth() * 2) + 255) && y < buttons[0].getHeight() && !StageScene.isNormalMap) {
                isBusy = false;
                pendingAction = 35;
                actionFlags = 33554432;
            }
            releaseZone(x, y);
        } else if (screenState == 18) {
            // Runs on every release in this state, before the corner test.
            handleKeyRelease(0);
            if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                onStageKey(108);
            }
        }
        // This overwrites any flag set above or in releaseZone. handleKeyPress runs on every
        // release, with pendingAction -1 when no button was hit.
        actionFlags = 0x02000000;
        handleKeyPress(pendingAction, actionFlags);
    }

    /**
     * Press half of the zone controls; releaseZone writes the paired released values to column 0
     * (zone 1: 4 pressed, 0 released; zone 5: 11 pressed, 9 released). Zone 7 and -1 have no press
     * effect. Column 2 is set only outside compactLayout. effectLevels needs at least nine rows of
     * three.
     */
    public void selectZone(int x, int y) {
        switch (zoneAt(x, y)) {
            case 0:
                effectLevels[0][0] = 10;
                break;
            case 1:
                effectLevels[1][0] = 4;
                pendingAction = 51;
                actionFlags = 0;
                if (!compactLayout) {
                    effectLevels[1][2] = 1;
                    break;
                }
                break;
            case 2:
                effectLevels[2][0] = 5;
                pendingAction = 54;
                actionFlags = 0;
                if (!compactLayout) {
                    effectLevels[2][2] = 1;
                    break;
                }
                break;
            case 3:
                effectLevels[3][0] = 6;
                pendingAction = 57;
                actionFlags = 0;
                if (!compactLayout) {
                    effectLevels[3][2] = 1;
                    break;
                }
                break;
            case 4:
                effectLevels[4][0] = 7;
                if (!compactLayout) {
                    effectLevels[4][2] = 1;
                }
                // A zone 4 press sends no action. It only sets fireEnabled, and only off the
                // normal map.
                if (!StageScene.isNormalMap) {
                    fireEnabled = true;
                    break;
                }
                break;
            case 5:
                effectLevels[5][0] = 11;
                break;
            case 6:
                effectLevels[6][0] = 13;
                break;
            case 8:
                effectLevels[8][0] = 15;
                break;
        }
    }

    /**
     * Paints nothing, not even the dialog message, until both cachedSprites and iconImages are
     * set. ty centres cachedSprites[0] vertically: screenHeight 480 and a 320-pixel-high image
     * give ty 80 plus offsetY.
     */
    public void paintZones(o graphics) {
        int ty;
        if (cachedSprites != null && iconImages != null) {
            ty = ((screenHeight - cachedSprites[0].getHeight()) >> 1) + offsetY;

            switch (subState) {
                case 1:
                    graphics.a(cachedSprites[0], 0, 0, 0);
                    drawFrameBox(graphics, baseX, offsetY, cachedSprites[0].getWidth(), screenHeight);
                    // Each stage splits gameScene into runs. cellIndex picks the row of mapCoords
                    // and mapRows, and zoneFrame is the position in that run. Stage 1: scenes 1-2
                    // give cell 0, 3-8 cell 1, 9-16 cell 2, 17-22 cell 3, and 23-28 cell 4 counted
                    // backwards (23 gives 5, 28 gives 0). A stage other than 1 or 2 keeps the
                    // previous cell.
                    if (gameStage == 1) {
                        if (gameScene <= 2) {
                            cellIndex = 0;
                            zoneFrame = gameScene - 1;
                            mapAutoScroll = true;
                        } else if (gameScene > 2 && gameScene <= 8) {
                            cellIndex = 1;
                            zoneFrame = gameScene - 3;
                            mapAutoScroll = true;
                        } else if (gameScene > 8 && gameScene <= 16) {
                            cellIndex = 2;
                            zoneFrame = gameScene - 9;
                            mapAutoScroll = false;
                        } else if (gameScene > 16 && gameScene <= 22) {
                            cellIndex = 3;
                            zoneFrame = gameScene - 17;
                            mapAutoScroll = false;
                        } else if (gameScene > 22) {
                            cellIndex = 4;
                            mapAutoScroll = false;
                            switch (gameScene) {
                                case 23: {
                                    zoneFrame = 5;
                                    break;
                                }
                                case 24: {
                                    zoneFrame = 4;
                                    break;
                                }
                                case 25: {
                                    zoneFrame = 3;
                                    break;
                                }
                                case 26: {
                                    zoneFrame = 2;
                                    break;
                                }
                                case 27: {
                                    zoneFrame = 1;
                                    break;
                                }
                                case 28: {
                                    zoneFrame = 0;
                                    break;
                                }
                            }
                        }
                    } else if (gameStage == 2) {

                        // Stage 2 uses cells 5 to 9. Cells 6 and 8 count backwards: scene 13 gives
                        // zoneFrame 5 and scene 18 gives 0.
                        if (gameScene <= 2) {
                            cellIndex = 5;
                            zoneFrame = gameScene - 1;
                            mapAutoScroll = true;
                        } else if (gameScene > 2 && gameScene <= 6) {
                            cellIndex = 6;
                            mapAutoScroll = false;
                            switch (gameScene) {
                                case 3: {
                                    zoneFrame = 3;
                                    break;
                                }
                                case 4: {
                                    zoneFrame = 2;
                                    break;
                                }
                                case 5: {
                                    zoneFrame = 1;
                                    break;
                                }
                                case 6: {
                                    zoneFrame = 0;
                                    break;
                                }
                            }
                        } else if (gameScene > 6 && gameScene <= 12) {
                            cellIndex = 7;
                            zoneFrame = gameScene - 7;
                            mapAutoScroll = false;
                        } else if (gameScene > 12 && gameScene <= 18) {
                            cellIndex = 8;
                            zoneFrame = gameScene - 13;
                            mapAutoScroll = false;
                            switch (gameScene) {
                                case 12: {
                                    zoneFrame = 6;
                                    break;
                                }
                                case 13: {
                                    zoneFrame = 5;
                                    break;
                                }
                                case 14: {
                                    zoneFrame = 4;
                                    break;
                                }
                                case 15: {
                                    zoneFrame = 3;
                                    break;
                                }
                                case 16: {
                                    zoneFrame = 2;
                                    break;
                                }
                                case 17: {
                                    zoneFrame = 1;
                                    break;
                                }
                                case 18: {
                                    zoneFrame = 0;
                                    break;
                                }
                            }
                        } else if (gameScene > 18) {
                            cellIndex = 9;
                            zoneFrame = gameScene - 19;
                            mapAutoScroll = false;
                        }
                    }
                    // The marker is hidden when animFrame % 6 is 2 or 3, two frames out of six. At
                    // DELAY 50 that is roughly 100 ms off in every 300 ms.
                    if (animFrame % 6 != 2 && animFrame % 6 != 3) {
                        graphics.a(iconImages[8], baseX + mapCoords[cellIndex][0], mapCoords[cellIndex][1] + ty, 3);
                    }
                    if (cursorLocked) {
                        graphics.setColor(0);
                        graphics.g(61, offsetY + 122, screenWidth - 122, screenHeight - 122 - 61);
                        drawFrameBox(graphics, 61, offsetY + 122, screenWidth - 122, screenHeight - 122 - 61);
                        graphics.setColor(16777215);
                        graphics.a(font);
                        graphics.a(activeDialog.name, (screenWidth >> 1) - (graphics.kM().cE(activeDialog.name) >> 1), cellHeight + 122 + offsetY, 0);
                        graphics.a(null);
                        // The 18x18 cursor box sits at the horizontal centre shifted by
                        // cursorOffset, and 61 pixels below the vertical centre. With screenWidth
                        // 320 and cursorOffset 0, cx is 151. Strip sprites are drawn 6 pixels up
                        // and left of the box.
                        int cx = (screenWidth >> 1) - 9 + cursorOffset;

                        int cy = ((screenHeight >> 1) + 61) - 9 + offsetY;
                        graphics.h(91, offsetY + 122, screenWidth - 122 - 61, screenHeight - 122 - 61);
                        graphics.setColor(16711680);
                        graphics.g(cx, cy, 18, 18);
                        if (mapAutoScroll) {
                            // Scrolling rows count from the start, so entry zoneFrame lands on the
                            // cursor box and each neighbour is one cachedSprites[1] width further
                            // along.
                            for (int ix = 0; ix < mapRows[cellIndex].length; ix++) {
                                graphics.a(cachedSprites[mapRows[cellIndex][ix]], (cx - 6) + (ix - zoneFrame) * cachedSprites[1].getWidth(), cy - 6, 0);
                            }
                        } else {
                            // Non-scrolling rows count from the far end, so the entry at index
                            // length-1-zoneFrame lands on the cursor. With 6 entries and zoneFrame
                            // 0, entry 5 sits under the cursor and entries 0 to 4 extend to its
                            // left.
                            for (int ix = 0; ix < mapRows[cellIndex].length; ix++) {
                                graphics.a(cachedSprites[mapRows[cellIndex][ix]], (cx - 6) + ((ix - mapRows[cellIndex].length + zoneFrame + 1) * cachedSprites[1].getWidth()), cy - 6, 0);
                            }
                        }
                        // Called with the full-screen rectangle once the strip is drawn.
                        graphics.h(0, offsetY, screenWidth, screenHeight);
                    }
                    paintFooter(graphics);
                    break;
                case 2:
                    graphics.a(cachedSprites[0], baseX, ty, 0);
                    drawFrameBox(graphics, baseX, offsetY, cachedSprites[0].getWidth(), screenHeight);
                    // StageScene.stageUnlocked needs at least as many entries as mapCoords. Locked
                    // stages get the cachedSprites[11] overlay.
                    for (int idx = 0; idx < mapCoords.length; idx++) {
                        if (!StageScene.stageUnlocked[idx]) {
                            graphics.a(cachedSprites[11], baseX + mapCoords[idx][0], mapCoords[idx][1] + ty, 3);
                        }
                    }
                    if (animFrame % 6 != 2 && animFrame % 6 != 3) {
                        graphics.a(iconImages[8], baseX + mapCoords[cellIndex][0], mapCoords[cellIndex][1] + ty, 3);
                    }
                    if (cursorLocked) {
                        graphics.setColor(0);
                        graphics.g(0, screenHeight - 122 + offsetY, screenWidth, 122);
                        drawFrameBox(graphics, 0, screenHeight - 122 + offsetY, screenWidth, 122);
                        graphics.setColor(16777215);
                        graphics.a(font);
                        graphics.a(texts[20], 30, (screenHeight - 122) + 8 + offsetY, 0);
                        graphics.a(StageScene.transNames[cellIndex], graphics.kM().cE(texts[20]) + 30, (screenHeight - 122) + 8 + offsetY, 0);
                        graphics.a(null);
                        graphics.a(texts[18], 8, (screenHeight - 8) + offsetY, 36);
                        graphics.a(texts[19], screenWidth - 8, (screenHeight - 8) + offsetY, 40);
                    } else {
                        paintFooter(graphics);
                    }
                    break;
            }

            // Runs for every subState, including values neither case above handles.
            activeDialog.drawMessage(graphics);
        }
    }

    /**
     * Zones 0 and 5 toggle compactLayout. Entering compact sets column 2 of every row to 1 except
     * row 5; leaving it clears them all and sets only row 5.
     */
    public void releaseZone(int x, int y) {
        switch (zoneAt(x, y)) {
            case 0:
                effectLevels[0][0] = 8;
                if (compactLayout) {
                    for (int i = 0; i < effectLevels.length; i++) {
                        effectLevels[i][2] = 0;
                    }
                    effectLevels[5][2] = 1;
                    compactLayout = false;
                    break;
                }
                break;
            case 1:
                effectLevels[1][0] = 0;
                pendingAction = 51;
                actionFlags = 0x02000000;
                if (!compactLayout) {
                    effectLevels[1][2] = 0;
                    break;
                }
                break;
            case 2:
                effectLevels[2][0] = 1;
                pendingAction = 54;
                actionFlags = 0x02000000;
                if (!compactLayout) {
                    effectLevels[2][2] = 0;
                    break;
                }
                break;
            case 3:
                effectLevels[3][0] = 2;
                pendingAction = 57;
                actionFlags = 0x02000000;
                if (!compactLayout) {
                    effectLevels[3][2] = 0;
                    break;
                }
                break;
            case 4:
                effectLevels[4][0] = 3;
                pendingAction = 35;
                actionFlags = 0x02000000;

                if (!compactLayout) {
                    effectLevels[4][2] = 0;
                    break;
                }
                break;
            case 5:
                effectLevels[5][0] = 9;
                if (!compactLayout) {
                    for (int i2 = 0; i2 < effectLevels.length; i2++) {
                        effectLevels[i2][2] = 1;
                    }
                    effectLevels[5][2] = 0;
                    compactLayout = true;
                    break;
                }
                break;
            case 6:
                effectLevels[6][0] = 12;
                if (StageScene.isNormalMap || screenState != 8) {
                    break;
                } else {
                    players[0].triggerAction(42);
                    break;
                }
             // Zone 7 is only returned off the normal map, and it triggers 48 in any screenState.
             case 7:
                 players[0].triggerAction(48);
                 break;
            case 8:
                effectLevels[8][0] = 14;

                // zoneAt returns 8 on the normal map and 6 otherwise for the same top rectangle.
                // Together with case 6, this rectangle triggers action 42 in state 8 on either
                // kind of map.
                if (!StageScene.isNormalMap || screenState != 8) {
                    break;
                } else {
                    players[0].triggerAction(42);
                    break;
                }

            // When no zone is hit, rows 0 to 5 return to their released values; the loop gives
            // rows 1-4 the values 0-3 that cases 1-4 write. Row 5 column 2 is left as it is.
            default:
                effectLevels[0][0] = 8;
                effectLevels[5][0] = 9;
                if (!compactLayout) {
                    effectLevels[0][2] = 0;
                }
                for (int i3 = 0; i3 < 4; i3++) {
                    effectLevels[i3 + 1][0] = i3;
                    if (!compactLayout) {
                        effectLevels[i3 + 1][2] = 0;
                    }
                }
                return;
        }
    }

    public void paintMap(o graphics) {
        drawFrame(graphics, 61, 61, screenWidth - 122, screenHeight - 122);
        drawTriangle(graphics, players[0].status, 122, 122, 0);
    }

    /**
     * Runs until running is cleared, then destroys the midlet. An exception in a frame is printed
     * and the loop carries on with the next frame.
     */
    @Override
    public void run() {
        running = true;
        while (running) {
            try {
                // blinkTick cycles from 0 to 1000, then wraps to 0.
                if (blinkTick < 1000) {
                    blinkTick++;
                } else {
                    blinkTick = 0;
                }
                startTime = System.currentTimeMillis();

                runLoop();
                // The idle countdown only advances in state 8 with altArt set and key 0 up. At
                // zero, and only when canStart, it opens the state 556 menu. pendingHits drains
                // under the same condition.
                if (screenState == 8 && altArt && !keyHeld[0]) {
                    if (idleCounter > 0) {
                        idleCounter--;
                    } else if (canStart) {
                        // Assigns the same array object, so writes through activeIds change
                        // defaultIcons.
                        activeIds = defaultIcons;
                        screenState = 556;
                        selectedItem = 86;
                        menuCursor.index = 0;
                        menuMode = 1;
                    }
                    if (pendingHits > 0) {
                        pendingHits--;
                    }
                }
                // Every tenth frame (500 ms at DELAY 50) the last key is pushed again with flag
                // 0x04000000, keeping its low 24 bits. This happens only when its top four bits
                // are clear.
                if (animFrame % 10 == 5 && (KeyBuffer.getLastKey() & 0xf0000000) == 0) {
                    KeyBuffer.skipRepeat = false;
                    actionFlags = 0x04000000;
                    KeyBuffer.pushKey(KeyBuffer.getLastKey() & 0xffffff, actionFlags);
                }
                repaint();
                audio.processCommands();

                // animFrame is never reset; after int overflow, the remainders used by the blink
                // and repeat checks go negative.
                animFrame++;
                frameTime = System.currentTimeMillis() - startTime;
                // Sleeps only the rest of the frame budget, so a 30 ms frame sleeps 20 ms. A frame
                // over DELAY does not sleep, and the next frame starts at once.
                if (frameTime < DELAY) {
                    try {
                        Thread.sleep(DELAY - frameTime);
                    } catch (Exception e) {
                        GameUtil.androidLog(e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GameUtil.androidLog("midlet.destroyApp");
        try {
            midlet.destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps a touch point to a control zone index, -1 when no zone is hit.
    public int zoneAt(int x, int y) {
        int w = 0;

        // The first matching rectangle wins, so if panelHeight2 exceeds 30 the overlap of zones 0
        // and 1 returns 0. The three top rectangles start at x 255, and each is as wide as the
        // pointImages frame selected by effectLevels[7][0], so their size follows that value.
        if (x >= leftEdge && x <= screenWidth && y >= 133 && y <= panelHeight2 + 133) {
            w = 0;
        } else if (x >= leftEdge && x <= screenWidth && y >= 133 + 30 && y <= panelHeightAlt + 133 + 30) {
            w = 1;
        } else if (x >= 256 + 100 && x <= pointImages[2].getWidth() + 256 + 100 && y >= 133 + 59 && y <= panelHeightAlt + 133 + 59) {
            w = 2;
        } else if (x >= 256 + 99 && x <= pointImages[2].getWidth() + 256 + 99 && y >= 133 + 128 && y <= panelHeightAlt + 133 + 128) {
            w = 3;
        } else if (x >= 256 + 160 && x <= screenWidth && y >= 133 + 103 && y <= panelHeightAlt + 133 + 103) {
            w = 4;
        } else if (x >= 256 + 170 && x <= screenWidth && y >= 133 + 168 && y <= panelHeight2 + 133 + 168) {
            w = 5;
        } else if (x > 255 & x < 255 + pointImages[effectLevels[7][0]].getWidth() && y > 0 && y < pointImages[effectLevels[7][0]].getHeight()) {
            if (!StageScene.isNormalMap) w = 7;
            else w = -1;
        } else if (x > 255 + pointImages[effectLevels[7][0]].getWidth() & x < 255 + pointImages[effectLevels[7][0]].getWidth() * 2 && y > 0 && y < pointImages[effectLevels[7][0]].getHeight()) {
            if (StageScene.isNormalMap) w = 8;
            else w = 6;
        } else {
            w = -1;
        }
        return w;
    }

    /**
     * animStep2 advances once per paint. Steps 0-2 grow the rounded box from a quarter to a half
     * of full size, step 3 shows it full, steps 4-6 shrink it back, and step 7 applies the
     * outcome. Each box has a black copy 2 pixels lower and right as a shadow. Example with
     * screenWidth 320 and screenHeight 480: dy is 312, gh 160, y 316, and step 0 draws 78x40 at x
     * 121, y 376.
     */
    public void paintMenu(o graphics) {


        activeDialog.drawStage(graphics);

        if (backLocked) {

            if (animState == 8) {
                drawTabScreen(graphics);
            } else if (animState == 9) {
                paintBattle(graphics);
            }
        }


        int y = (screenHeight - (screenHeight / 3)) - 4 + offsetY;
        int dy = screenWidth - 8;
        int gh = screenHeight / 3;
        switch (animStep2) {
            case 0:
                graphics.setColor(0);
                graphics.e(((dy - (dy / 4)) / 2) + 6, ((y + ((gh - (gh / 4)) / 2)) + 2) , dy / 4, gh / 4, 20, 20);
                graphics.setColor(13428646);
                graphics.e((dy - (dy / 4)) / 2 + 4, (gh - (gh / 4)) / 2 + y  ,dy / 4,gh / 4, 20, 20);
                animStep2++;
                break;
            case 1:
                graphics.setColor(0);
                graphics.e(((dy - (dy / 3)) / 2) + 6, (y + ((gh - (gh / 3)) / 2)) + 2, dy / 3, gh / 3, 20, 20);
                graphics.setColor(13428646);
                graphics.e((dy - (dy / 3)) / 2 + 4, (gh - (gh / 3)) / 2 + y , dy / 3, gh / 3, 20, 20);
                animStep2++;
                break;
            case 2:
                graphics.setColor(0);
                graphics.e(((dy - (dy / 2)) / 2) + 6, (y + ((gh - (gh / 2)) / 2)) + 2, dy / 2, gh / 2, 20, 20);
                graphics.setColor(13428646);
                graphics.e((dy - (dy / 2)) / 2 + 4, (gh - (gh / 2)) / 2 + y , dy / 2, gh / 2, 20, 20);
                animStep2++;
                break;
            case 3:
                graphics.setColor(0);
                graphics.e(6, y + 2  , dy, gh, 20, 20);

                graphics.setColor(13428646);
                graphics.e(4, y , dy, gh, 20, 20);
                // Here step 3 advances only in states 14 and 20, when drawShadowTextLines returns
                // true; state 15 does not advance it.
                switch (screenState) {
                    case 14:
                    case 20:
                        switch (faceId) {
                            case 1:
                                graphics.a(buttonImages2[0], 4, y, 36);
                                break;
                        }

                        graphics.a(font);
                        // The text grid is dy / cellWidth - 1 columns by (screenHeight / 3) /
                        // cellHeight - 1 rows.
                        if (GameUtil.drawShadowTextLines(graphics, dy / cellWidth - 1, (screenHeight / 3) / cellHeight - 1, cellWidth / 2 + 8, y - cellHeight / 2, cellWidth, cellHeight)) {
                            animStep2++;
                        }
                        graphics.a(null);
                        break;

                    case 15:
                        int k=0;
                        while (true) {
                            int i2 = k;
                            if (i2 >= 3) {
                                break;
                            }

                            graphics.setColor(11579568);
                            // Each option is drawn twice: a grey copy one pixel right and down,
                            // then black, or red for commandIndex. Rows are 30 pixels apart to
                            // match the hit rows in pointerReleased.
                            graphics.a(texts[i2 + 3], (screenWidth >> 1) + 1 - graphics.kM().b('\u554a'), (i2 * 30) + y + 1, 0);

                            graphics.setColor(0);
                            if (i2 == commandIndex) {
                                graphics.setColor(16711680);
                            }
                            graphics.a(texts[i2 + 3], (screenWidth >> 1) - graphics.kM().b('\u554a'), (i2 * 30) + y, 0);
                            k = i2 + 1;
                        }
                }
                break;
            case 4:
                graphics.setColor(0);
                graphics.e(((dy - (dy / 2)) / 2) + 6, (y + ((gh - (gh / 2)) / 2)) + 2, dy / 2, gh / 2, 20, 20);
                graphics.setColor(13428646);
                graphics.e((dy - (dy / 2)) / 2 + 4, (gh - (gh / 2)) / 2 + y , dy / 2, gh / 2, 20, 20);
                animStep2++;
                break;
            case 5:
                graphics.setColor(0);
                graphics.e(((dy - (dy / 3)) / 2) + 6, (y + ((gh - (gh / 3)) / 2)) + 2, dy / 3, gh / 3, 20, 20);
                graphics.setColor(13428646);
                graphics.e((dy - (dy / 3)) / 2 + 4, (gh - (gh / 3)) / 2 + y , dy / 3, gh / 3, 20, 20);
                animStep2++;
                break;
            case 6:
                graphics.setColor(0);
                graphics.e(((dy - (dy / 4)) / 2) + 6, (y + ((gh - (gh / 4)) / 2)) + 2, dy / 4, gh / 4, 20, 20);
                graphics.setColor(13428646);
                graphics.e((dy - (dy / 4)) / 2 + 4, (gh - (gh / 4)) / 2 + y , dy / 4, gh / 4, 20, 20);
                animStep2++;
                break;
            case 7:
                switch (screenState) {
                    case 14:
                        // Step 7 in state 14 settles the task of the last triggered sprite. State
                        // 1 (not task 0) posts texts[0] and moves to 2. State 3 grants the reward
                        // and goes back to 1 for looping tasks, or to 4. Otherwise a sprite with
                        // menuFlag 1 opens the command menu in state 15, restarting the animation
                        // and skipping the checks below.
                        if (tasks[StageScene.lastTriggeredSprite.taskIndex].state == 1&& StageScene.lastTriggeredSprite.taskIndex != 0) {
                            StageScene.addChatLine(texts[0]);
                            tasks[StageScene.lastTriggeredSprite.taskIndex].state = 2;
                        } else if (tasks[StageScene.lastTriggeredSprite.taskIndex].state == 3) {
                            tasks[StageScene.lastTriggeredSprite.taskIndex].grantReward(players[0]);
                            if (tasks[StageScene.lastTriggeredSprite.taskIndex].loop == 1) {
                                tasks[StageScene.lastTriggeredSprite.taskIndex].state = 1;
                            } else {
                                tasks[StageScene.lastTriggeredSprite.taskIndex].state = 4;
                            }
                        } else if (StageScene.lastTriggeredSprite.menuFlag == 1) {
                            screenState = 15;
                            animStep2=0;
                            break;
                        }
                        // Only task 13 after the game is cleared leads to state 33; every other
                        // outcome returns to state 8.
                        if (Task.gameCleared == 1 && StageScene.lastTriggeredSprite.taskIndex == 13) {
                            resetCurtain();
                            screenState = 33;
                            break;
                        } else {
                            screenState = 8;
                            resetPointLayout();
                        }
                        break;
                    case 20:
                        // State 20 restarts the animation and goes to state 19.
                        animStep2 = 0;
                        screenState = 19;
                        break;
                }
                break;
        }
    }

    @Override
    public void showNotify() {
        if (screenState != 2 && screenState != 32 && screenState != 31 && paused && SoundPlayer.currentSound != 1) {
        }
    }

}
