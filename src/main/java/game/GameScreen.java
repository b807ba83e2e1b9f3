package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.lcdui.Image;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.enhance.MIDPHelper;
import com.obtario.ItemList.IO;
import com.obtario.ItemList.ItemList;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Main gameplay screen.
 *
 * Draws every game screen by switching on screenState and handles key and drag input. Most of the
 * screen state is static and shared.
 *
 * Touch input and frame loop. screenState selects how releases are handled and which panels paint;
 * run drives repaint, key repeat and sound once per frame.
 *
 * Screen that draws the save-slot lists and the status panel, runs the cutscene script, and stores
 * or restores a small block of flags. Most layout state is kept in fields and reused between the
 * paint methods.
 */
public class GameScreen extends Canvas implements Runnable {
  /**
   * Each of the three markers keeps a pixel position, the owning player id, and a grid column and
   * row. shiftMarkers moves them together.
   */
static int trackAX;
static int trackAY;
static int trackAOwner;
static int trackBX;
static int trackBY;
static int trackBOwner;
static int trackCX;
static int trackCY;
static int trackCOwner;
static int trackAColumn;
static int trackARow;
static int trackBColumn;
static int trackBRow;
static int trackCColumn;
static int trackCRow;
static Class classCache;
public static final int STATE_LOADING_STAGE = 2;
public static final int STATE_6 = 6;
public static final int STATE_TITLE = 7;
public static final int STATE_FIELD = 8;
public static final int STATE_VOLUME = 9;
public static final int STATE_HELP = 10;
public static final int STATE_EXIT_CONFIRM = 200;
private static final int SUB_STATE_0 = 0;
private static final int SUB_STATE_1 = 1;
public static final int STATE_ABOUT = 11;
public static final int STATE_ITEMS = 12;
public static final int STATE_GAME_MENU = 13;
public static final int STATE_TALK = 14;
public static final int STATE_SHOP_COMMANDS = 15;
public static final int STATE_SHOP_BUY = 16;
public static final int STATE_SHOP_SELL = 17;
public static final int STATE_MAP = 18;
public static final int STATE_SCRIPT = 19;
public static final int STATE_SCRIPT_DIALOG = 20;
public static final int STATE_SAVE_GAME = 35;
public static final int STATE_STATUS = 21;
public static final int ACTION_UP = 101;
public static final int ACTION_DOWN = 102;
public static final int ACTION_LEFT = 103;
public static final int ACTION_RIGHT = 104;
public static final int ACTION_FIRE = 105;
public static final int ACTION_SOFT_LEFT = 106;
public static final int CODE_107 = 107;
public static final int ACTION_SOFT_RIGHT = 108;
public static final int SLOT_0 = 0;
public static final int SLOT_1 = 1;
public static final int SLOT_2 = 2;
public static final int SLOT_3 = 3;
public static final int SLOT_4 = 4;
public static final int SLOT_5 = 5;
public static final int STATE_SKILLS = 22;
public static final int STATE_TASKS = 23;
public static final int STATE_GAME_VOLUME = 25;
public static final int STATE_GAME_HELP = 26;
public static final int STATE_NEW_GAME_SLOTS = 28;
public static final int STATE_LOAD_SLOTS = 29;
public static final int STATE_GAME_OVER = 30;
public static final int STATE_31 = 31;
public static final int STATE_LOADING_TITLE = 32;
public static final int STATE_ENDING = 33;
public static final int STATE_34 = 34;
public static final int STATE_CAST_SKILLS = 40;
public static final int STATE_SKILL_DRAW = 555;
public static final int CODE_556 = 556;
public static final int CODE_557 = 557;
public static final int CODE_558 = 558;
public static final int CODE_559 = 559;
public static final int CODE_560 = 560;
public static final int NONE = -1;
public static final int KIND_5 = 5;
public static final int KIND_6 = 6;
public static final int KIND_7 = 7;
public static final int KIND_8 = 8;
private static final int STEP_0 = 0;
private static final int STEP_1 = 1;
private static final int STEP_2 = 2;
private static final int STEP_3 = 3;
private static final int STEP_4 = 4;
private static final int STEP_5 = 5;
public static final int KIND_0 = 0;
public static final int KIND_1 = 1;
public static final int KIND_2 = 2;
public static final int KIND_3 = 3;
public static final int KIND_4 = 4;
static final int SIDE_0 = 0;
static final int SIDE_1 = 1;
static final int LAYER_0 = 0;
static final int LAYER_1 = 1;
public static final int LEVEL_1 = 1;
public static final int LEVEL_2 = 2;
public static final int LEVEL_3 = 3;
static final int SIZE_61 = 61;
static final int SIZE_30 = 30;
static final int SIZE_122 = 122;
public static final int LEVEL_0 = 0;
public static final int GRID_WIDTH = 32;
public static final int GRID_HEIGHT = 32;
private static final int RANGE_MIN = 0;
private static final int RANGE_MAX = 5;
private static final int RESULT_101 = 101;
private static final int OPTION_3 = 3;
private static final int OPTION_1 = 1;
private static final int OPTION_0 = 0;
public static final int STATE_SLOT_MENU = 109;
public static final int STATE_SLOTS = 100;
public static final int STATE_LOADING_SLOTS = 103;
private static final int OPTION_2 = 2;
public static final int TOGGLE_0 = 0;
public static final int TOGGLE_1 = 1;
    public static final int MODE_SHOP = 1;
    /**
     * This is the key code handed to handleKeyPress after each touch. It is static and keeps its
     * value between touches unless a branch sets it.
     */
public static int pendingKey;
public static int pendingKeyEvent;
private static boolean loopRunning;
public static com.a.a.a.b menuCursor;
private static int[][] mapCoords;
	// offset into the label table, selects the text variant
public static int textOffset = 0;
public static int gameStage = 1;
public static int gameScene = 1;
public static int screenState = 0;
public static boolean altArt = true;
public static int screenWidth = 10;
public static int screenHeight = 10;
public static int offsetY = 0;
public static boolean DEBUG = true;
public static int[] keyCodes = new int[8];
public static String[] texts = null;
public static Item[] items = null;
public static Task[] tasks = null;
static SoundPlayer audio = new SoundPlayer(6);
    /**
     * True once setVolume has requested playback.
     */
public static boolean musicOn = false;
    /**
     * Frame budget in milliseconds for run; 50 aims at 20 frames per second.
     */
public static byte DELAY = 50;
public static int animFrame = 0;
public static boolean magicScreenRequested = false;
public static boolean canStart = false;
    /**
     * This is indexed by menuCursor.index, which the slot mapping keeps within 0..4.
     */
    /**
     * Holding keyHeld[0] pauses the idle countdown in run.
     */
public static boolean[] keyHeld = {false, false, false, false, false};
static int clearedFlag = 0;
static int tickCounter = 0;
static int curtainHeight = 0;
    /**
     * A key in states 30 and 33 moves it from 1 to 2.
     */
static int curtainPhase = 0;
static int panelWidth2 = 0;
static int panelHeight = 0;
static int panelX = 0;
static int panelY = 0;
static int panelGap = 0;
static int panelOffset = 0;
static int stageFlag = 0;
static int frameDelay = 50;
static int mapMode = 0;
private static final int[][] mapCoordsSmall = {{46, 37}, {36, 95}, {73, 62}, {117, 38}, {179, 16}, {62, 143}, {87, 106}, {142, 148}, {74, 195}, {23, 159}};
private static int[][] mapCoordsLarge = {{314, 90}, {254, 57}, {362, 247}, {267, 274}, {409, 141}, {38, 147}, {104, 93}, {177, 154}, {44, 250}, {96, 180}};
static boolean cursorLocked = false;
static int dialogStep = 0;
private static int bandHeight = 0;
private static int[] interpColors = new int[3];
public static int[] palette1 = {203, 203, 208};
public static int[] palette2 = {102, 91, 196};
private static int interpStep = 0;
static int selectedIndex = 0;
static int menuSlideOffset = 50;
static boolean quitPromptOpen = false;
    /**
     * 0 while moving over the grid, 1 while the detail view is open.
     */
public static int menuMode = 0;
	/** 当前选中的物品 */
public static int selectedItem = 0;
public static int[] activeIds = null;
public static int[] defaultIcons = {15, 31};
public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
public static final Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Six entries, so each icon holds for three frames of animFrame.
private static final int[] barIcons = {8, 8, 8, 9, 9, 9};
public static Image[] imagesA = null;
public static Image[] actorImages = null;
public static Image[] magicImages = null;
public static Image[] images = null;
public static Image[] imagesD = null;
public static Image[] imagesE = null;
public static Image[] iconImages = null;
public static Image[] cachedSprites = null;
public static Image[] snowImages = new Image[2];
// Drawn by Monster: the bubble over an NPC the player can talk to (17 frames) and the item an
// enemy drops (7 frames).
public static Image[] chargeImages = null;
public static Image[] dropImages = null;
static String enemyInfo = null;
static String footerText = null;
// The <Npc1>, <Npc2>... sections StageScene.loadStage reads for the people of a town map.
static String npcInfo = null;
// The players entry whose level sets the level of the enemies a map spawns.
static int levelPlayerIndex = 0;
// Key 42 on a battle map pairs the two players (StageScene.syncPlayerMode) while this is set and
// opens the area map otherwise.
static boolean flagDg = false;
  /**
   * Appended to "magic" to form the record store name.
	 * Every save, load and delete method opens rs with "magic" + this value, so they all rely on
	 * it staying the same.
	 */
private static String recordSuffix = "112323";
public static int timeLimitMinutes = 5;
public static boolean soundOn = true;
public static int stageCount = 2;
public static int prevScreenState = 0;
public static boolean eventFlag = false;
private static boolean pendingFlag = false;
private static boolean autoAdvance = false;
Image background;
int lastIndex;
int lastPointerX;
int lastPointerY;
    /**
     * −3..−1 select the three slots, and 0..columnCount−1 are grid columns.
     */
	/** 道具光标x,y位置 */
int cursorX;
int cursorLimit;
int panelWidth;
int anchorBottom;
int panelMidHeight;
int panelHalfTop;
int anchorHalf;
private long startTime;
private Image dialogImage;
private Image currentImage;
private long frameTime;
    int panelHeight2;
    int panelHeightAlt;
    int leftEdge;
private int exitDialogPage;
KeyBuffer input;
String[] skillPatterns;
public int[] patternBoxes;
int iconWidth;
int touchX;
int touchY;
String[] texts2;
int listY;
int itemWidth;
int itemHeight;
int listX;
Image[] buttons;
public boolean fieldActive;
public Player2[] players;
public int pendingHits;
int missCount;
int failFrame;
Vector dragXs;
Vector dragYs;
Vector trailTimers;
public boolean isRunning;
boolean needsRedraw;
boolean backLocked;
String lastEvent;
boolean isBusy;
long timeStampA;
long timeStampB;
Image backButtonImage;
public int idleCounter;
public boolean enabledA;
public boolean battleReady;
public boolean enabledC;
public boolean enabledD;
public boolean alreadyOwned;
public boolean[] enabledFlags;
boolean blinkDir;
public int[][] hitBoxes;
public int[] boxStates;
public int[] slotCounts;
int blinkFrame;
int patternLength;
int patternStep;
int arrowFrame;
int holdFrame;
boolean markerVisible;
int markerStep;
int barProgress;
int barTarget;
private int[][] zoneButtons;
boolean compactLayout;
boolean listOpen;
boolean listLocked;
int firstVisibleSlot;
int visibleSlotCount;
int slotListX;
int slotListY;
private String[] menuItems;
int menuIndex;
public int layoutMode;
boolean confirmPending;
int panelMode;
int detailIndex;
int detailOffset;
private int[] mapFlagsA;
private int[] mapFlagsB;
private int[] barColors;
private String[] categoryNames;
int selectedTab;
int selectedRow;
int firstVisibleTask;
int visibleRows;
int taskCursor;
int rowMode;
int listX2;
int baseX;
boolean bgScrolling;
boolean bgScrollLeft;
private final int[][] mapRows;
int cursorOffset;
boolean mapScrolling;
boolean mapScrollLeft;
int cellIndex;
int zoneFrame;
boolean mapAutoScroll;
int quantity;
int maxQuantity;
int tradeMode;
int commandIndex;
int faceId;
int volumeLevel;
int helpId;
private Image[] pendingSprites;
int titleX;
int titleY;
int rowHeight;
private final int[] frameSeqA;
private final int[] frameSeqB;
private final int[] frameSeqC;
private final int[][] offsetsA;
private final int[][] offsetsB;
private final int[][] offsetsC;
private final int[][] offsetsD;
private final int[][] offsetsE;
private final int[][] offsetsF;
private int flickerFrame;
private int introX;
private int bobOffset;
private int introIndex;
private final int[] frameSeqD;
    /**
     * Main menu entry, 0..5.
     */
private int cursorIndex;
private boolean inputBlocked;
private boolean scrollEnabled;
int blinkTick;
boolean bobUp;
int animPhase;
	/** 闪动状态机 */
	int wobbleStep;
    /**
     * Step of drawWavyImage; 8 means the image is drawn straight.
     */
int animStep;
  int shakeStep;
Image pendingImage;
int slideX;
int rowGap;
int stageNameTick;
int cursorY;
int pointWidth;
boolean actionPending;
private int[][] shopGrid;
Inventory shopBag;
public int[][] ingredientGrid;
Inventory playerBag;
final int slotRows;
final int slotCols;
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
private int[] browseOptions;
private int[] lockedOptions;
private int[] shardIds;
private int[] gemIds;
private int[] sellOptions;
final int lineHeight;
final int cellWidth;
final int cellHeight;
final int maxLineWidth;
final int margin;
final int boxHeight;
    /**
     * Page of 12 bag items.
     */
	/*主角物品包裹内的页码*/
public int pageIndex;
boolean atLastRow;
boolean hasMoreRows;
Image[] stageImages;
int scrollOffset;
int scrollMax;
int scrollDelta;
int gridRows;
	/** 背包每行的格数 */
int columnCount;
int maxPage;
public Image[] buttonImages;
public Image[] footerImages;
public Image[] panelBackground;
public Image[] rowBackground;
public Image[] arrowImages;
public Image[] portraitImages;
public Image[] pointImages;
Image[] itemIcons;
Image[] commandImages;
Image hoverImage;
StageScene stageScene;
int loadingStep;
boolean loadRequested;
  boolean keepScreen;
byte[] saveData;
byte[] saveDataAlt;
private byte[][] saveBuffers;
boolean initDone;
private boolean[] saveUsed;
private int[] saveScore;
private int[] saveMinutes;
private int[] saveStage;
boolean legacySave;
boolean keyLocked;
final String cmdMoveCharTo;
final String cmdDashCharTo;
final String cmdCharAtk;
final String cmdShowDialog;
final String cmdGoNextScene;
final String cmdShowScene;
final String cmdSetFace;
final String cmdPlaySound;
final String cmdWait;
final String cmdSign;
final String cmdWaitKey;
final String cmdGoto;
final String cmdSpOver;
final String cmdSetNPCTo;
final String cmdSitNPC;
final String cmdGetAward;
	/**
	 * 某条线的剧情对话脚本
	 */
private String[] scriptLines;
	/** 谈话当前行 */
int scriptLine;
int pauseTicks;
boolean skipLine;
int waitTicks;
    /**
     * Script fast mode: key presses and most releases are ignored while set.
     */
boolean scriptRunning;
int awaitedKey;
    /**
     * Script line to jump to when key 108 is released; 0 means none.
     */
int jumpTarget;
boolean pendingJump;
int sceneCounter;
byte quitCode;
int eventCount;
int choiceIndex;
int choiceCount;
int choiceMax;
boolean choiceOpen;
public int sceneTime;
public int sceneStep;
public boolean dataReady;
public int loadStep;
public int loadCount;
private int actorType;
public MainMidlet midlet;
Image[] magicIcons;
Image[] endImages;
Image[] finalImages;
Image[] moveImages;
private String[] menuLabels;
Image[] trailImages;
public Image[] backImages;
public Image[] barImages;

public GameScreen(MainMidlet midlet) {
   this.fieldActive = false;
   this.players = new Player2[2];
   this.pendingHits = 24000;
   this.missCount = 0;
   this.failFrame = 0;
   this.dragXs = new Vector();
   this.dragYs = new Vector();
   this.trailTimers = new Vector();
   this.isRunning = false;
   this.needsRedraw = true;
   this.backLocked = false;
   this.lastEvent = "null";
   this.isBusy = false;
   this.timeStampA = 0L;
   this.timeStampB = 0L;
   this.backButtonImage = null;
   this.idleCounter = 0;
   this.enabledA = false;
   this.battleReady = false;
   this.enabledC = false;
   this.enabledD = false;
   this.alreadyOwned = false;
   this.enabledFlags = new boolean[5];
   this.blinkDir = false;
   this.hitBoxes = new int[][]{{65, 6}, {21, 126}, {116, 223}, {293, 3}, {383, 111}, {288, 217}};
   this.boxStates = new int[]{0, 0, 0, 0, 0, 0};
   this.slotCounts = new int[]{0, 0, 0, 0, 0, 0};
   this.blinkFrame = 0;
   this.patternLength = 0;
   this.patternStep = 0;
   this.arrowFrame = 0;
   this.holdFrame = 0;
   this.markerVisible = false;
   this.markerStep = 0;
   this.barProgress = 0;
   this.barTarget = 0;
   this.zoneButtons = new int[9][3];
   this.compactLayout = true;
   this.listOpen = false;
   this.listLocked = false;
   this.firstVisibleSlot = 1;
   this.visibleSlotCount = 3;
   this.slotListX = 0;
   this.slotListY = 0;
   this.menuItems = new String[]{"ゲーム開始", "セーブデータを消す", "戻る"};
   this.menuIndex = 0;
   this.layoutMode = 1;
   this.confirmPending = false;
   this.panelMode = 0;
   this.detailIndex = 0;
   this.detailOffset = 0;
   // mapFlagsA, mapFlagsB and barColors each have seven entries, one for each of the seven
   // categoryNames, and are read by the same index.
   this.mapFlagsA = new int[]{0, 0, 0, 0, 25, 25, 25};
   this.mapFlagsB = new int[]{0, 0, 0, 0, 24, 24, 24};
   this.barColors = new int[]{6710886, 6710886, 6710886, 6710886, 12303291, 12303291, 12303291};
   this.categoryNames = new String[]{"火", "水", "地", "风", "光", "暗", "技"};
   this.selectedTab = 0;
   this.selectedRow = 0;
   this.firstVisibleTask = 1;
   this.visibleRows = 0;
   this.taskCursor = 0;
   this.rowMode = 0;
   this.listX2 = 0;
   this.baseX = 0;
   this.bgScrolling = false;
   this.bgScrollLeft = true;
   // Ten rows, the same count as the entries in each map coordinate table.
   this.mapRows = new int[][]{{2, 3}, {2, 1, 1, 1, 1, 3}, {2, 1, 1, 1, 1, 4, 1, 3}, {2, 1, 1, 1, 1, 3}, {6, 1, 1, 1, 1, 3}, {2, 5}, {2, 1, 1, 8}, {2, 1, 1, 1, 1, 9}, {2, 1, 1, 1, 1, 3}, {7, 1, 1, 1, 1, 1, 1, 1, 1, 10}};
   this.cursorOffset = 0;
   this.mapScrolling = false;
   this.mapScrollLeft = true;
   this.cellIndex = 0;
   this.zoneFrame = 0;
   this.mapAutoScroll = true;
   this.quantity = 1;
   this.maxQuantity = 1;
   this.tradeMode = 1;
   this.commandIndex = 0;
   this.faceId = 0;
   this.volumeLevel = 8;
   this.helpId = 0;
   this.pendingSprites = null;
   this.titleX = 0;
   this.titleY = 0;
   this.rowHeight = 0;
    // Every frame number appears twice, so each image in these sequences stays up for two steps.
    this.frameSeqA = new int[]{6, 6, 7, 7, 8, 8};
    this.frameSeqB = new int[]{6, 6, 7, 7, 8, 8};
    this.frameSeqC = new int[]{9, 9, 10, 10, 11, 11};
    // Each offset table has five entries and its last pair repeats its first, so the five-step
    // cycle ends back at its starting position.
    this.offsetsA = new int[][]{{0, -8}, {10, -9}, {25, -12}, {38, -19}, {0, -8}};
    this.offsetsB = new int[][]{{-50, -27}, {-37, -19}, {-26, -15}, {-14, -10}, {-50, -27}};
    this.offsetsC = new int[][]{{51, -27}, {51, -32}, {52, -41}, {50, -50}, {51, -27}};
    this.offsetsD = new int[][]{{-39, -57}, {-43, -51}, {-47, -46}, {-44, -36}, {-39, -57}};
    this.offsetsE = new int[][]{{40, -57}, {34, -61}, {27, -65}, {17, -71}, {40, -57}};
    this.offsetsF = new int[][]{{0, -72}, {-7, -71}, {-15, -69}, {-24, -66}, {0, -72}};
    this.flickerFrame = 0;
   this.introX = 0;
   this.bobOffset = 0;
   this.introIndex = 0;
   this.frameSeqD = new int[]{13, 14, 15, 16, 17};
   this.cursorIndex = 0;
   this.inputBlocked = false;
   this.scrollEnabled = true;
   this.blinkTick = 0;
   this.bobUp = false;
   this.animPhase = 0;
   this.animStep = 0;
   this.pendingImage = null;
   this.slideX = 0;
   this.rowGap = 15;
   this.stageNameTick = 0;
   this.cursorY = 0;
   this.pointWidth = 0;
   this.actionPending = false;
   this.shopGrid = new int[3][8];
   this.shopBag = new Inventory(0);
   this.ingredientGrid = new int[3][8];
   this.playerBag = new Inventory(0);
   this.slotRows = 8;
   this.slotCols = 8;
   this.blinkCounter = -10;
   this.detailCursor = 0;
   this.ingredientIds = new int[]{15, 16, 18};
   this.consumableIds = new int[]{15, 18};
   this.equipIds = new int[]{15, 17, 18};
   this.confirmIds = new int[]{15, 29};
   this.browseOptions = new int[]{15, 32};
   this.lockedOptions = new int[]{15};
   this.shardIds = new int[]{15, 17};
   this.gemIds = new int[]{15, 17};
   this.sellOptions = new int[]{15, 46};
   // These measurements read the static fonts, which are already set before any constructor runs.
   // They are taken once and do not follow later font changes.
   this.lineHeight = smallFont.getHeight();
   this.cellWidth = font.stringWidth("一");
   this.cellHeight = font.getHeight();
   // The width comes from measuring a fixed sample string rather than from a multiple of
   // cellWidth.
   this.maxLineWidth = font.stringWidth("一二三四五六七八八八八八八八八八一一一");
   this.margin = bodyFont.stringWidth("一");
   this.boxHeight = bodyFont.getHeight();
   this.pageIndex = 0;
   this.atLastRow = false;
   this.hasMoreRows = false;
   this.stageImages = new Image[3];
   this.scrollOffset = 0;
   this.scrollMax = 8;
   this.scrollDelta = 0;
   this.gridRows = 0;
   this.columnCount = 0;
   this.maxPage = 0;
   this.buttonImages = null;
   this.footerImages = null;
   this.panelBackground = null;
   this.rowBackground = null;
   this.arrowImages = null;
   this.portraitImages = new Image[2];
   this.pointImages = null;
   this.itemIcons = null;
   this.commandImages = null;
   this.hoverImage = null;
   this.stageScene = null;
   this.loadingStep = 0;
   this.loadRequested = false;
   this.saveData = null;
   this.saveDataAlt = null;
   // The five save arrays run in parallel and are indexed by save slot. They must keep the same
   // length.
   this.saveBuffers = new byte[5][];
   this.initDone = false;
   this.saveUsed = new boolean[5];
   this.saveScore = new int[5];
   this.saveMinutes = new int[5];
   this.saveStage = new int[5];
   this.legacySave = false;
   this.keyLocked = false;
   this.cmdMoveCharTo = "moveCharTo";
   this.cmdDashCharTo = "dashCharTo";
   this.cmdCharAtk = "charAtk";
   this.cmdShowDialog = "showDialog";
   this.cmdGoNextScene = "goNextScene";
   this.cmdShowScene = "showScene";
   this.cmdSetFace = "setFace";
   this.cmdPlaySound = "playSound";
   this.cmdWait = "wait";
   this.cmdSign = "sign";
   this.cmdWaitKey = "waitKey";
   this.cmdGoto = "goto";
   this.cmdSpOver = "spOver";
   this.cmdSetNPCTo = "setNPCTo";
   this.cmdSitNPC = "sitNPC";
   this.cmdGetAward = "getAward";
   this.scriptLines = null;
   this.scriptLine = 0;
   this.pauseTicks = 0;
   this.skipLine = false;
   this.waitTicks = 0;
   this.scriptRunning = true;
   this.awaitedKey = 0;
   this.jumpTarget = 0;
   this.pendingJump = false;
   this.sceneCounter = 0;
   this.quitCode = 0;
   this.eventCount = 0;
   this.choiceIndex = 0;
   this.choiceCount = 0;
   this.choiceMax = 0;
   this.choiceOpen = false;
   this.sceneTime = 0;
   this.sceneStep = 0;
   this.dataReady = false;
   this.loadStep = 0;
   this.loadCount = 0;
   this.actorType = 3;
   this.midlet = midlet;
   this.setFullScreenMode(true);
    initGame();
    resetPointLayout();
    startGame();
    loadMagicText();
    magicIcons = new Image[23];
    // Each magic image has its own try, so a missing file leaves only that slot null and the loop
    // goes on to the rest of the 23.
    for(int i = 0; i < magicIcons.length; i += 1) {
       try {
          magicIcons[i] = Image.createImage(new StringBuffer()
                .append("/magic/magic")
                .append(i + 1) // Add 1 to get 1-based filename
                .append(".png")
                .toString());
       } catch (IOException ex) {
          ex.printStackTrace();
       }
    }
       this.endImages = new Image[2];
        this.finalImages = new Image[13];
       // One try covers every load from here to barImages. A failure on any of these files skips
       // all the loads after it, leaving those fields null or their arrays partly filled. Only the
       // moveImages loop inside it catches its own errors.
       try {
           this.endImages[0] = Image.createImage("/error0.png");
           this.endImages[1] = Image.createImage("/error1.png");

          for(int frame = 0; frame < this.finalImages.length; ++frame) {
             this.finalImages[frame] = Image.createImage(new StringBuffer().append("/glass/glass").append(frame).append(
                   ".png").toString());
          }

       this.moveImages = new Image[8];
      // This inner try keeps a missing move image from aborting the outer block, so trailImages,
      // backButtonImage, backImages and barImages still load after it.
      for(int i = 0; i < this.moveImages.length; i += 1) {
         try {
            this.moveImages[i] = Image.createImage(new StringBuffer()
                  .append("/move/move")
                  .append(i)
                  .append(".png")
                  .toString());
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }
          this.trailImages = new Image[5];
          // The slots are filled in reverse: index 4 holds follow1 and index 0 holds follow5.
          this.trailImages[4] = Image.createImage("/magic/follow1.png");
          this.trailImages[3] = Image.createImage("/magic/follow2.png");
          this.trailImages[2] = Image.createImage("/magic/follow3.png");
          this.trailImages[1] = Image.createImage("/magic/follow4.png");
          this.trailImages[0] = Image.createImage("/magic/follow5.png");
          this.backButtonImage = Image.createImage("/back.png");
          this.backImages = new Image[4];
          for (int i2 = 0; i2 < this.backImages.length; i2 += 1) {
                this.backImages[i2] = Image.createImage(new StringBuffer().append("/magic/back").append(i2).append(".png").toString());
          }
          this.barImages = new Image[2];
          this.barImages[0] = Image.createImage("/suiyi1.png");
          this.barImages[1] = Image.createImage("/suiyi2.png");
       }catch (IOException ex){
          ex.printStackTrace();
       }
       musicOn = false;
   // Both lists hold eight labels but in a different order. With altArt the first entry is the
   // shop and there is no settings entry, so which action an index means depends on altArt.
   if(altArt) {
      this.menuLabels = new String[]{"游戏商店", "储存游戏", "人物状态", "道具装备", "魔法技能", "任务日志", "兑换货币", "返回菜单"};
   } else {
         this.menuLabels = new String[]{"储存游戏", "人物状态", "道具装备", "魔法技能", "任务日志", "系统设置", "兑换货币", "返回菜单"};
   }
   loadGame();
   menuCursor = new com.a.a.a.b(this);
   if(!altArt) {
      for(int boolIdx = 0; boolIdx < keyHeld.length; boolIdx += 1) {
         ;
      }
   }
loadTime();
}

// Vertical fade: brightens over the first 20 bands, then darkens over the next 20.
public static void paintBackdrop(Graphics g){
   g.setColor(0);
   g.fillRect(0, offsetY, screenWidth, screenHeight);

   int band;
   for(band = 0; band < 20; ++band) {
      // The first half rises from 0 at band 0 to 19 * 189 / 20 = 179 at band 19, each band being
      // bandHeight tall and starting at offsetY.
      g.setColor(band * 189 / 20);
      g.fillRect(0, bandHeight * band + offsetY, screenWidth, bandHeight);
   }

   for(band = 0; band < 20; ++band) {
      // The second half starts at band 20 with the peak value 189 and falls to 1 * 189 / 20 = 9 at
      // band 39. That makes 40 bands in all below offsetY, over the black fill drawn first.
      g.setColor((20 - band) * 189 / 20);
      g.fillRect(0, (band + 20) * bandHeight + offsetY, screenWidth, bandHeight);
   }

}

// Linear colour interpolation per channel in 16.16 fixed point.
private static void interpolate(int steps, int step, int[] from, int[] to) {
   // steps must not be zero or the division throws. Results go into the shared static interpColors
   // and interpStep, so each call overwrites the last one and callers must read the colours before
   // interpolating again. Channel values in the 0..255 range keep the 16.16 products well inside
   // int range.
   for(int channel = 0; channel < 3; ++channel) {
      // Precedence: `-` binds tighter than `<<`, so this is (to - from) << 16 divided by steps.
      // Example: from 203, to 102, steps 10, step 5 gives -6619136 / 10 = -661913, then -661913 *
      // 5 >> 16 = -51 (the arithmetic shift rounds down), so the channel is 152.
      interpStep = (to[channel] - from[channel] << 16) / steps;
      interpColors[channel] = from[channel] + (interpStep * step >> 16);
   }

}


public static void paintGradient(Graphics g, int height, int[] from, int[] to){
   // The loop runs height + 1 times, so a height of 0 reaches interpolate with zero steps. Row 0
   // (pure `from`) is drawn at y = -1, so the visible strip runs from y 0 to y height - 1, and
   // that last line is pure `to`.
   for(int row = 0; row <= height; ++row) {
      interpolate(height, row, from, to);
      g.setColor(interpColors[0], interpColors[1], interpColors[2]);
      g.fillRect(0, row - 1, screenWidth, 1);
   }

}

private void paintOverlay(Graphics g, Image image) {
   // With a null image nothing is drawn, not even the black fill.
   if (image != null) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      // The image is drawn at x = panelWidth rather than at half the screen width, and at y = half
      // the screen height.
      g.drawImage(image, panelWidth, screenHeight >> 1, 3);
   }
}

public static void clearFlag(int index){
   clearedFlag = 0;
}

public static void loadMap(int stage){
   mapMode = stage;
   // The map images load on the first call only. Later calls reuse cachedSprites whatever stage is
   // passed.
   if(cachedSprites == null) {
      cachedSprites = GameUtil.loadAllImages("/map.img");
   }

   cursorLocked = false;
   // The table is chosen again on every call, so a change in screenHeight takes effect at the next
   // loadMap. Both tables hold ten x,y pairs, so indices 0..9 are valid either way.
   if(screenHeight >= 240) {
      mapCoords = mapCoordsLarge;
   } else {
      mapCoords = mapCoordsSmall;
   }

}

/**
 * Returns the six indices 0..5 rotated to begin at start and wrap round, the same as (start + i) %
 * 6. For example, start 2 gives {2, 3, 4, 5, 0, 1}.
 */
private int[] rotateIndices(int start) {
   int[] order;
   switch(start) {
   case 0:
      order = new int[]{0, 1, 2, 3, 4, 5};
      break;
   case 1:
      order = new int[]{1, 2, 3, 4, 5, 0};
      break;
   case 2:
      order = new int[]{2, 3, 4, 5, 0, 1};
      break;
   case 3:
      order = new int[]{3, 4, 5, 0, 1, 2};
      break;
   case 4:
      order = new int[]{4, 5, 0, 1, 2, 3};
      break;
   case 5:
      order = new int[]{5, 0, 1, 2, 3, 4};
      break;
   default:
      // Any start outside 0..5 yields null, so callers must check the result before indexing it.
      order = null;
   }

   return order;
}

  // Reads the save version from the given record; false when the save is newer than this build
  private boolean checkSaveVersion(int recordId) {
    boolean supported = false;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("magic" + recordSuffix, true);
      GameUtil.log("recordId: " + recordId);
      byte[] data = store.getRecord(recordId);
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
      // The version is the first four bytes of the record, read big-endian.
      int version = stream.readInt();
      GameUtil.log("curVersion: " + version);
      stream.close();
      store.closeRecordStore();
      // Versions above 101 set keyLocked and return false. Version 100 marks a legacy save, and
      // everything up to 101 is accepted. If the record cannot be read, both flags are left as
      // they were and the result is false.
      if (version > 101) {
        keyLocked = true;
      } else {
        if (version == 100) {
          legacySave = true;
        } else {
          legacySave = false;
        }
        supported = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (RecordStoreException closeFault) {
        }
      }
    }
    return supported;
  }

  // Lines are counted by carriage returns and split on line feeds
  private String[] readLines(String path) {
    String[] lines = null;
    try {
      Class type;
      // The class object is kept in a static field so the lookup happens only once.
      if (classCache == null) {
        type = classForName("java.lang.Class");
        classCache = type;
      } else {
        type = classCache;
      }
      InputStream stream = MIDPHelper.d(type, path);
      InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
      StringBuffer text = new StringBuffer();
      int lineCount = 0;
      while (true) {
        int ch = reader.read();
        if (ch == -1) {
          break;
        }
        if (ch != 13) {
          text.append((char) ch);
          continue;
        }
        lineCount++;
      }
      reader.close();
      lineCount++;
      lines = new String[lineCount];
      StringBuffer line = new StringBuffer();
      char[] chars = text.toString().toCharArray();
      int lineIndex = 0;
      for (int k = 0; k < chars.length; k++) {
        if (chars[k] == '\n') {
          lines[lineIndex++] = line.toString();
          line = new StringBuffer();
        } else {
          line.append(chars[k]);
        }
      }
      lines[lineIndex] = line.toString();
      return lines;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return lines;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an error so callers need no handler.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  private void openMagicScreenIfRequested(){
    // The flag is consumed here, so this setup runs once per request.
    if (magicScreenRequested) {
      magicScreenRequested = false;
      screenState = STATE_CAST_SKILLS;
      if (magicIcons == null) {
        // Icons are named magic1.png to magic23.png. An image that fails to load leaves a null
        // slot and the loop goes on.
        magicIcons = new Image[23];
        for (int i = 0; i < magicIcons.length; i++)
          try {
            magicIcons[i] = Image.createImage("/magic/magic" + (i + 1) + ".png");
          } catch (IOException localException) {
            localException.printStackTrace();
          }
      }
      selectedTab = 0;
      selectedRow = 0;
      layoutPanel();
    }
  }
  
  private void loadMagicImages(){
    if (magicImages == null) {
      magicImages = GameUtil.loadAllImages("/magic.img");
    }
  }
  
  private void loadActorImages(){
    if (actorImages == null) {
      actorImages = GameUtil.loadAllImages("/actortool.img");
    }
  }

  public static void resetCurtain() {
    curtainHeight = 0;
    curtainPhase = 0;
  }

  public static void layoutPanel() {
    panelWidth2 = 155;
    panelHeight = 91;
    // With a width of 240 this is (240 - 155 + 20) / 2 = 52. The vertical centring uses twice the
    // panel height: with a height of 320, (320 - 182) / 2 = 69, plus offsetY.
    panelX = (screenWidth - panelWidth2 + 20) / 2;
    panelY = (screenHeight - panelHeight * 2) / 2 + offsetY;
    // 91 / 4 gives rows of 22 pixels.
    panelGap = panelHeight / 4;
    panelOffset = 0;
  }
  
  public static void loadEnemyFrames(){
    if (enemyInfo == null) {
      enemyInfo = GameUtil.readFileString("/enemyframe.properties");
    }
  }
  
  private void loadTasks(){
    if (tasks == null) {
      String str = GameUtil.readFileString("/taskinfo.properties");
      // All 22 tasks, named Task0 to Task21, are built from the same file text.
      tasks = new Task[22];
      for (int i = 0; i < tasks.length; i++) {
        tasks[i] = new Task("Task" + i, str);
      }
      GameUtil.log("taskInitted");
    }
  }

  public static void resetCountdown() {
    // Same value the field starts with.
    menuSlideOffset = 50;
    quitPromptOpen = false;
  }

  // Moves each marker of the active owner that sits at or after the given slot one step back
  public static void shiftMarkers(int column, int row) {
    if (trackAOwner == Player2.currentId) {
      if (trackARow == row) {
        if (trackAColumn >= column) {
          if (trackAColumn == 0) {
            trackAX += 122;
            trackAY -= 61;
            trackAColumn = 2;
            trackARow--;
          } else {
            trackAX -= 61;
            trackAColumn--;
          }
        }
      } else if (trackARow > row) {
        if (trackAColumn == 0) {
          trackAX += 122;
          trackAY -= 61;
          trackAColumn = 2;
          trackARow--;
        } else {
          trackAX -= 61;
          trackAColumn--;
        }
      }
    }
    if (trackBOwner == Player2.currentId) {
      if (trackBRow == row) {
        if (trackBColumn >= column) {
          if (trackBColumn == 0) {
            trackBX += 122;
            trackBY -= 61;
            trackBColumn = 2;
            trackBRow--;
          } else {
            trackBX -= 61;
            trackBColumn--;
          }
        }
      } else if (trackBRow > row) {
        if (trackBColumn == 0) {
          trackBX += 122;
          trackBY -= 61;
          trackBColumn = 2;
          trackBRow--;
        } else {
          trackBX -= 61;
          trackBColumn--;
        }
      }
    }
    if (trackCOwner == Player2.currentId) {
      if (trackCRow == row) {
        if (trackCColumn >= column) {
          if (trackCColumn == 0) {
            trackCX += 122;
            trackCY -= 61;
            trackCColumn = 2;
            trackCRow--;
          } else {
            trackCX -= 61;
            trackCColumn--;
          }
        }
      } else if (trackCRow > row) {
        if (trackCColumn == 0) {
          trackCX += 122;
          trackCY -= 61;
          trackCColumn = 2;
          trackCRow--;
        } else {
          trackCX -= 61;
          trackCColumn--;
        }
      }
    }
  }

  /**
   * The separator is matched literally. Empty pieces are kept, so "a,,b" gives {"a", "", "b"}, a
   * trailing separator adds a final "", and text without the separator comes back as one element.
   */
  public static String[] split(String text, String separator) {
    Vector parts = new Vector();
    int index = text.indexOf(separator);
    int start = 0;
    for (; index < text.length() && index != -1; index = text.indexOf(separator, index + separator.length())) {
      parts.addElement(text.substring(start, index));
      start = separator.length() + index;
    }
    parts.addElement(text.substring(start));
    String[] result = new String[parts.size()];
    for (int i = 0; i < parts.size(); i++) {
      result[i] = (String) parts.elementAt(i);
    }
    return result;
  }

  // Draws the star outline up to the current step inside a circle, with an outlined caption
  public void paintPentagram(Graphics g) {
    g.setColor(0);
    g.fillRect(0, offsetY, screenWidth, screenHeight);
    int left = (screenWidth >> 1) - 75;
    int top = (screenHeight >> 1) - 75 + offsetY;
    // Five points inside a 150 by 150 box centred on the screen. The top point is at the box's top
    // edge, and the base points are 125 pixels down.
    int[][] points = {{left + 4, top + 50}, {left + 150 - 4, top + 50}, {left + 25, top + 50 + 50 + 25}, {left + 75, top},
        {left + 150 - 25, top + 50 + 50 + 25}};
    // Each step adds one edge in the order 0-1, 1-2, 2-3, 3-4, 4-0, so step 5 closes the star. Any
    // other value draws only the circle and caption. In every step the 255 passes at a one-pixel
    // offset come before the 16777215 pass, which lands on top.
    switch (loadingStep) {
    case 1:
      g.setColor(255);
      g.drawLine(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.drawLine(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.setColor(16777215);
      g.drawLine(points[0][0], points[0][1], points[1][0], points[1][1]);
      break;
    case 2:
      g.setColor(255);
      g.drawLine(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.drawLine(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.drawLine(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.drawLine(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.setColor(16777215);
      g.drawLine(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.drawLine(points[1][0], points[1][1], points[2][0], points[2][1]);
      break;
    case 3:
      g.setColor(255);
      g.drawLine(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.drawLine(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.drawLine(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.drawLine(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.drawLine(points[2][0] - 1, points[2][1] - 1, points[3][0] - 1, points[3][1] - 1);
      g.drawLine(points[2][0] + 1, points[2][1] + 1, points[3][0] + 1, points[3][1] + 1);
      g.setColor(16777215);
      g.drawLine(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.drawLine(points[1][0], points[1][1], points[2][0], points[2][1]);
      g.drawLine(points[2][0], points[2][1], points[3][0], points[3][1]);
      break;
    case 4:
      g.setColor(255);
      g.drawLine(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.drawLine(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.drawLine(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.drawLine(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.drawLine(points[2][0] - 1, points[2][1] - 1, points[3][0] - 1, points[3][1] - 1);
      g.drawLine(points[2][0] + 1, points[2][1] + 1, points[3][0] + 1, points[3][1] + 1);
      g.drawLine(points[3][0] - 1, points[3][1] - 1, points[4][0] - 1, points[4][1] - 1);
      g.drawLine(points[3][0] + 2, points[3][1] + 2, points[4][0] + 2, points[4][1] + 2);
      g.setColor(16777215);
      g.drawLine(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.drawLine(points[1][0], points[1][1], points[2][0], points[2][1]);
      g.drawLine(points[2][0], points[2][1], points[3][0], points[3][1]);
      g.drawLine(points[3][0], points[3][1], points[4][0], points[4][1]);
      break;
    case 5:
      g.setColor(255);
      g.drawLine(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.drawLine(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.drawLine(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.drawLine(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.drawLine(points[2][0] - 1, points[2][1] - 1, points[3][0] - 1, points[3][1] - 1);
      g.drawLine(points[2][0] + 1, points[2][1] + 1, points[3][0] + 1, points[3][1] + 1);
      g.drawLine(points[3][0] - 1, points[3][1] - 1, points[4][0] - 1, points[4][1] - 1);
      g.drawLine(points[3][0] + 2, points[3][1] + 2, points[4][0] + 2, points[4][1] + 2);
      g.drawLine(points[4][0] - 1, points[4][1] - 2, points[0][0] - 1, points[0][1] - 2);
      g.drawLine(points[4][0] + 1, points[4][1] + 2, points[0][0] + 1, points[0][1] + 2);
      g.setColor(16777215);
      g.drawLine(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.drawLine(points[1][0], points[1][1], points[2][0], points[2][1]);
      g.drawLine(points[2][0], points[2][1], points[3][0], points[3][1]);
      g.drawLine(points[3][0], points[3][1], points[4][0], points[4][1]);
      g.drawLine(points[4][0], points[4][1], points[0][0], points[0][1]);
      break;
    default:
      break;
    }
    g.setColor(255);
    g.drawArc(left + 1, top + 1, 148, 148, 0, 360);
    g.drawArc(left - 1, top - 1, 152, 152, 0, 360);
    g.setColor(16777215);
    g.drawArc(left, top, 150, 150, 0, 360);
    int textX = (screenWidth >> 1) - (font.stringWidth(texts[17]) >> 1);
    int textY = (screenHeight >> 1) - (cellHeight >> 1) + offsetY - 4;
    g.setFont(font);
    g.setColor(16777215);
    // Four white copies shifted one pixel each way, then the blue copy in the centre, give an
    // outlined caption.
    g.drawString(texts[17], textX - 1, textY, 0);
    g.setColor(16777215);
    g.drawString(texts[17], textX + 1, textY, 0);
    g.setColor(16777215);
    g.drawString(texts[17], textX, textY + 1, 0);
    g.setColor(16777215);
    g.drawString(texts[17], textX, textY - 1, 0);
    g.setColor(255);
    g.drawString(texts[17], textX, textY, 0);
    g.setFont(Font.getDefaultFont());
  }

  /**
   * Both paths go to state 32. Only the unsuccessful one clears the menu index and unpauses.
   */
  public void leaveMagic(boolean success) {
    if (success) {
      musicOn = true;
      screenState = STATE_LOADING_TITLE;
    } else {
      setMenuIndex(-1);
      musicOn = false;
      screenState = STATE_LOADING_TITLE;
    }
    if (!keepScreen) {
      refreshScreen();
    }
  }

  /**
   * The command is the text before the first space, or before the carriage return when there is no
   * space.
   */
  public String getCommand(String[] lines, int index) {
    String command;
    if (lines[index].indexOf(32) != -1) {
      command = lines[index].substring(0, lines[index].indexOf(32));
    } else {
      command = lines[index].substring(0, lines[index].indexOf(13));
    }
    GameUtil.log("GetCommand: " + command);
    return command;
  }

  /**
   * Returns the text between the first two double quotes, so say "hi" gives hi.
   */
  public String getQuoted(String[] lines, int index, int unused) {
    int start = lines[index].indexOf(34) + 1;
    int end = lines[index].indexOf(34, start) + 1;
    return lines[index].substring(start, end - 1);
  }

  public void paintCurtain(Graphics g, int textIndex) {
    stageScene.drawStage(g);
    g.setColor(0);
    g.fillRect(0, offsetY, screenWidth, curtainHeight);
    g.fillRect(0, offsetY + screenHeight - curtainHeight, screenWidth, curtainHeight);
    // Step 0 grows both bars 4 pixels per call until each passes a quarter of the height. With a
    // height of 320 that takes 21 calls, ending at 84. Step 1 holds while the texts show and is
    // never advanced here. Step 2 closes the bars past half the height so they meet.
    switch (curtainPhase) {
    case 0:
      curtainHeight += 4;
      if (curtainHeight > screenHeight / 4) {
        curtainPhase++;
      }
      break;
    case 1:
      g.setColor(16777215);
      // Subtraction binds tighter than the shift, so this is (screenWidth - textWidth) / 2, which
      // centres the text.
      g.drawString(texts[textIndex], screenWidth - bodyFont.stringWidth(texts[textIndex]) >> 1, offsetY + (screenHeight >> 4), 0);
      g.drawString(texts[35], screenWidth - bodyFont.stringWidth(texts[35]) >> 1, offsetY + screenHeight - (screenHeight >> 4), 36);
      break;
    case 2:
      curtainHeight += 4;
      if (curtainHeight > screenHeight / 2) {
        curtainPhase++;
      }
      break;
    // Repeats on every call until the state change to 32 takes effect.
    case 3:
      portraitImages[0] = null;
      portraitImages[1] = null;
      stageScene.clearChat();
      players[0] = null;
      Item.resetEffects();
      Monster.instanceCount = 0;
      screenState = STATE_LOADING_TITLE;
      break;
    default:
      break;
    }
  }

  public void paintArrow(Graphics g, int x, int y, int direction) {
    // Within a 10-pixel box: 0 puts the apex above the base, 1 below it, 2 to the left and 3 to
    // the right.
    switch (direction) {
    case 0:
      g.fillTriangle(x, y + 10, x + 5, y, x + 10, y + 10);
      break;
    case 1:
      g.fillTriangle(x, y, x + 5, y + 10, x + 10, y);
      break;
    case 2:
      g.fillTriangle(x, y, x + 5, y - 5, x + 5, y + 5);
      break;
    case 3:
      g.fillTriangle(x, y - 5, x, y + 5, x + 5, y);
      break;
    default:
      break;
    }
  }

  public void paintScaledArrow(Graphics g, int x, int y, int direction, int size) {
    switch (direction) {
    case 0:
      g.fillTriangle(x - size, y, x + size, y, x, y - size);
      break;
    case 1:
      g.fillTriangle(x - size, y, x + size, y, x, y + size);
      break;
    case 2:
      g.fillTriangle(x, y, x + size, y - size, x + size, y + size);
      break;
    case 3:
      g.fillTriangle(x, y - size, x, y + size, x + size, y);
      break;
    default:
      break;
    }
  }

  // Nine-piece frame: 0/1 top and bottom edges, 2/3 left and right edges, 4-7 corners, 8 fill
  public void drawFrame(Graphics g, int x, int y, int width, int height, Image[] pieces) {
    // With fewer than nine pieces nothing is drawn.
    if (pieces.length >= 9) {
      int edgeWidth = pieces[0].getWidth();
      int edgeHeight = pieces[0].getHeight();
      int sideWidth = pieces[2].getWidth();
      int sideHeight = pieces[2].getHeight();
      int cornerWidth = pieces[4].getWidth();
      int cornerHeight = pieces[4].getHeight();
      int fillWidth = pieces[8].getWidth();
      int fillHeight = pieces[8].getHeight();
      // One extra tile covers the remainder. A width of 100 with 16-pixel edges gives 7 tiles,
      // which is 112 pixels.
      int columns = width / edgeWidth + 1;
      int rows = height / sideHeight + 1;
      g.setClip(x + cornerWidth, y + cornerHeight, width - (cornerWidth << 1), height - (cornerHeight << 1));
      for (int row = 0; row < rows; row++) {
        for (int column = 0; column < columns; column++) {
          g.drawImage(pieces[8], column * fillWidth + x, row * fillHeight + y, 0);
        }
      }
      g.setClip(x + cornerWidth, y, width - (cornerWidth << 1), height);
      for (int column = 0; column < columns; column++) {
        g.drawImage(pieces[0], column * edgeWidth + x, y, 0);
        g.drawImage(pieces[1], column * edgeWidth + x, y + height - edgeHeight, 0);
      }
      g.setClip(x, y + cornerHeight, width, height - (cornerHeight << 1));
      for (int row = 0; row < rows; row++) {
        g.drawImage(pieces[2], x, row * sideHeight + y, 0);
        g.drawImage(pieces[3], x + width - sideWidth, row * sideHeight + y, 0);
      }
      g.setClip(0, offsetY, screenWidth, screenHeight);
      // Corners come last so they land over the ends of the edge and side tiles.
      g.drawImage(pieces[4], x, y, 0);
      g.drawImage(pieces[5], x + width - cornerWidth, y, 0);
      g.drawImage(pieces[6], x, y + height - cornerHeight, 0);
      g.drawImage(pieces[7], x + width - cornerWidth, y + height - cornerHeight, 0);
    }
  }

  // Draws the image line by line with horizontal offsets for a few frames, then still
  public void paintShaking(Graphics g, Image image, int x, int y) {
    g.setColor(16777215);
    // Each call draws one frame and advances the step. Steps 0 to 3 offset the 16 rows in a zigzag
    // up to 3 pixels either way, and step 4 draws the image still without advancing. A new shake
    // needs shakeStep set back to 0.
    switch (shakeStep) {
    case 0:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.setClip(0, y + line, screenWidth, 1);
        if (line < 4) {
          g.drawImage(image, x + line, y, 0);
        } else if (line >= 4 && line < 8) {
          g.drawImage(image, x - line + 4 + 2, y, 0);
        } else if (line >= 8 && line < 12) {
          g.drawImage(image, x + line - 8 - 2, y, 0);
        } else if (line >= 12 && line < 16) {
          g.drawImage(image, x - line + 12 + 2, y, 0);
        }
      }
      break;
    case 1:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.setClip(0, y + line, screenWidth, 1);
        if (line < 2) {
          g.drawImage(image, x + line, y, 0);
        } else if (line >= 2 && line < 6) {
          g.drawImage(image, x - line + 2 + 2, y, 0);
        } else if (line >= 6 && line < 10) {
          g.drawImage(image, x + line - 6 - 2, y, 0);
        } else if (line >= 10 && line < 14) {
          g.drawImage(image, x - line + 10 + 2, y, 0);
        } else if (line >= 14 && line < 16) {
          g.drawImage(image, x + line - 14 - 2, y, 0);
        }
      }
      break;
    case 2:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.setClip(0, y + line, screenWidth, 1);
        if (line < 4) {
          g.drawImage(image, x - line, y, 0);
        } else if (line >= 4 && line < 8) {
          g.drawImage(image, x + line - 4 - 2, y, 0);
        } else if (line >= 8 && line < 12) {
          g.drawImage(image, x - line + 8 + 2, y, 0);
        } else if (line >= 12 && line < 16) {
          g.drawImage(image, x + line - 12 - 2, y, 0);
        }
      }
      break;
    case 3:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.setClip(0, y + line, screenWidth, 1);
        if (line < 2) {
          g.drawImage(image, x - line, y, 0);
        } else if (line >= 2 && line < 6) {
          g.drawImage(image, x + line - 2 - 2, y, 0);
        } else if (line >= 6 && line < 10) {
          g.drawImage(image, x - line + 6 + 2, y, 0);
        } else if (line >= 10 && line < 14) {
          g.drawImage(image, x + line - 10 - 2, y, 0);
        } else if (line >= 14 && line < 16) {
          g.drawImage(image, x - line + 14 + 2, y, 0);
        }
      }
      break;
    case 4:
      g.drawImage(image, x, y, 0);
      break;
    default:
      break;
    }
    g.setClip(0, offsetY, screenWidth, screenHeight);
  }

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
                if (menuCursor.as) {
                    title = "";
                    text = "购买成功";
                } else if (menuCursor.at) {
                    title = "";
                    text = "购买失败,是否重新购买?";
                } else if (enabledD) {
                    title = "";
                    text = "发送中...";
                } else {
                    title = menuCursor.getTitle(menuCursor.index);
                    text = menuCursor.getText(menuCursor.index);
                }
            } else {
                title = items[selectedItem].info;
                text = items[selectedItem].effect;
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
            g.setFont(Font.getDefaultFont());
            // No buttons are shown while a request is being sent.
            if (!enabledD) {
                // Before any result both buttons are offered, and detailCursor 0 or 1 picks which
                // one gets the highlighted fill.
                if (!menuCursor.as && !menuCursor.at && !alreadyOwned) {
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
                    if (activeIds.length > 1 && menuCursor.at) {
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

    public void drawItemCell(Graphics g, Inventory inventory, int startX, int startY) {
        if (menuMode == 0) {
            g.setColor(0xFFFFFF);
            int x2 = cursorX * 71 + startX;
            // Screens 240 or more pixels tall use a 71-pixel column pitch, which matches the
            // 10-pixel gap in drawItemList.
            int x = screenHeight >= 240 ? cursorX * 71 + startX : cursorX * 61 + startX;
            int y = cursorY * 61 + startY;
            hasMoreRows = false;
            // More rows exist once the number of whole item rows reaches the visible row count.
            if (inventory.size() / columnCount >= gridRows) {
                hasMoreRows = true;
            }
            atLastRow = false;
            // The drawn box never goes below the last visible row, and atLastRow records that the
            // cursor is there.
            if (cursorY >= gridRows - 1) {
                y = (gridRows - 1) * 61 + startY;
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
            g.drawRect(x, y, 61, 61);
            // The row is taken modulo the number of inventory rows, and each page adds 12 slots.
            // With columnCount 3, size 10, cursorX 1 and cursorY 2, this gives 1 + 2 % 4 * 3 = 7.
            // Java keeps the sign of %, so negative cursor columns give smaller indices.
            int index = cursorX % columnCount + cursorY % (inventory.size() / columnCount + 1) * columnCount + pageIndex * 12;
            // The equipment lookup below also sits inside this check, so it runs only when the
            // computed index is below the inventory size.
            // Slot positions (negative cursorX) pass it whatever the size.
            if (index < inventory.size() || cursorX < 0) {
                if (cursorX >= 0) {
                    selectedItem = inventory.getItemId(index);
                }
                // negative cursor columns point at the equipment slots
                switch (cursorX) {
                    case -3:
                        if (players[0].bag.isSlotSet(0)) {
                            selectedItem = players[0].bag.getSlotItem(0);
                            break;
                        }
                        selectedItem = 0;
                        break;
                    case -2:
                        if (players[0].bag.isSlotSet(1)) {
                            selectedItem = players[0].bag.getSlotItem(1);
                            break;
                        }
                        selectedItem = 0;
                        break;
                    case -1:
                        if (players[0].bag.isSlotSet(2)) {
                            selectedItem = players[0].bag.getSlotItem(2);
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
                        g.setFont(smallFont);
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
                        GameUtil.fillRectWithColor(g, x, y + 61, labelWidth, lineHeight + 2, -1432055996);
                        g.setColor(0);
                        g.drawRect(x, y + 61, labelWidth, lineHeight + 2);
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
                        g.drawImage(iconImages[iconIndex], x, y + 61 + 2, 0);
                        g.setColor(0xFFFFFF);
                        // The name starts after the width of the first icon, so every icon is
                        // expected to be that wide.
                        g.drawString(items[selectedItem].name, x + iconImages[0].getWidth(), y + 61 + 2, 0);
                        g.setFont(Font.getDefaultFont());
                    }
                }
            }
        }
    }

    public void drawItemList(Graphics g, Inventory inventory, int x, int y, int countMode) {
        int rowOffset;
        // Once the cursor passes the last visible row, the grid scrolls up by whole rows. gridRows
        // 4 and cursorY 5 give rowOffset 2.
        if (cursorY >= gridRows) {
            rowOffset = cursorY - gridRows + 1;
        } else {
            rowOffset = 0;
        }
        try {
            int gap;
            if (screenHeight >= 240) {
                gap = 10;
            } else {
                gap = 0;
            }
            int count = inventory.size();
            if (count % 12 == 0) {
                maxPage = (count - 1) / 12;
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
    public void drawWobblingText(Graphics g, String text, int x, int y) {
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

    public void dispatchPendingKey(int keyCode) {
        if (screenState == STATE_FIELD) {
            GameUtil.textAdvanceRequested = false;
            // Player input is cleared in state 8 unless the previous state was 100.
            if (prevScreenState != 100) {
                players[0].handleInput();
            }
            // Only a press or a release is dispatched. Any other value drops the key.
            switch (pendingKeyEvent) {
                case KeyBuffer.FLAG_PRESS:
                    dispatchKey(keyCode);
                    break;
                case KeyBuffer.FLAG_RELEASE:
                    handleKeyRelease(keyCode);
                    break;
                default:
                    break;
            }
            // pendingKeyEvent ends as a tick, so later calls drop keys until pendingKeyEvent is
            // changed.
            pendingKeyEvent = KeyBuffer.FLAG_TICK;
        } else {
            GameUtil.textAdvanceRequested = false;
            switch (pendingKeyEvent) {
                case KeyBuffer.FLAG_PRESS:
                    dispatchKey(keyCode);
                    break;
                case KeyBuffer.FLAG_RELEASE:
                    handleKeyRelease(keyCode);
                    break;
                default:
                    break;
            }
            pendingKeyEvent = KeyBuffer.FLAG_TICK;
        }
    }

    public void handleSlotMenuKey(int keyCode) {
        // 50 and 101 move up and 56 and 102 move down, wrapping at either end. 53, 105 and 106
        // confirm, and 108 returns to the slot list.
        switch (keyCode) {
            case 50:
            case ACTION_UP:
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = menuItems.length - 1;
                }
                break;
            case 53:
            case ACTION_FIRE:
            case ACTION_SOFT_LEFT:
                switch (menuIndex) {
                    case 0: {
                        // The current image is dropped and a collection requested before the save
                        // header is read.
                        currentImage = null;
                        System.gc();
                        GameUtil.log("chooseSaveConFirmPressLogic...");
                        byte[] header = readSaveMetainfo(layoutMode);
                        dataReady = true;
                        Player2.currentId = 0;
                        GameUtil.log("data[0]: " + header[0]);
                        // The first header byte selects the player type.
                        actorType = header[0];
                        GameUtil.log("localPlayerType: " + actorType);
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
                        deleteSaveData(layoutMode);
                        loadSaveSlots();
                        setLayoutDefaults();
                        screenState = STATE_SLOTS;
                        return;
                    case 2:
                        loadSaveSlots();
                        setLayoutDefaults();
                        screenState = STATE_SLOTS;
                        return;
                    default:
                        return;
                }
            case 56:
            case ACTION_DOWN:
                menuIndex++;
                if (menuIndex > menuItems.length - 1) {
                    menuIndex = 0;
                }
                break;
            case ACTION_SOFT_RIGHT:
                loadSaveSlots();
                setLayoutDefaults();
                screenState = STATE_SLOTS;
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
            case ACTION_UP:
                layoutMode--;
                // firstVisibleSlot is the first slot of a window visibleSlotCount slots tall. Moving past either
                // edge of the window scrolls it by one.
                if (layoutMode < firstVisibleSlot) {
                    firstVisibleSlot--;
                }
                if (layoutMode < 1) {
                    // Wrapping to the last slot puts it at the bottom of the window. With 5 slots
                    // and visibleSlotCount 3, firstVisibleSlot becomes 3.
                    layoutMode = saveUsed.length;
                    firstVisibleSlot = saveUsed.length - visibleSlotCount + 1;
                }
                break;
            case 53:
            case ACTION_FIRE:
            case ACTION_SOFT_LEFT:
                // A used slot goes to state 109 only if its version check passes. An empty slot is
                // saved into directly.
                if (saveUsed[layoutMode - 1]) {
                    if (checkSaveVersion(layoutMode)) {
                        screenState = STATE_SLOT_MENU;
                        menuIndex = 0;
                    }
                    break;
                }
                saveGame(layoutMode, 0);
                loadSaveSlots();
                screenState = STATE_SLOTS;
                break;
            case 56:
            case ACTION_DOWN:
                layoutMode++;
                if (layoutMode > firstVisibleSlot + visibleSlotCount - 1) {
                    firstVisibleSlot++;
                }
                if (layoutMode > saveUsed.length) {
                    // Wrapping past the last slot is left to setLayoutDefaults.
                    setLayoutDefaults();
                }
                break;
            case ACTION_SOFT_RIGHT:
                screenState = STATE_LOADING_TITLE;
                break;
            default:
                break;
        }
    }

    public void handleSaveGameKey(int keyCode) {
        if (!confirmPending) {
            switch (keyCode) {
                case 50:
                case ACTION_UP:
                    layoutMode--;
                    if (layoutMode < firstVisibleSlot) {
                        firstVisibleSlot--;
                    }
                    if (layoutMode < 1) {
                        layoutMode = saveUsed.length;
                        firstVisibleSlot = saveUsed.length - visibleSlotCount + 1;
                    }
                    break;
                case 53:
                case ACTION_FIRE:
                case ACTION_SOFT_LEFT:
                    // Overwriting a used slot needs a second confirm, while an empty slot is
                    // written at once.
                    if (saveUsed[layoutMode - 1]) {
                        confirmPending = true;
                        break;
                    }
                    saveGame(layoutMode);
                    StageScene.addChatLine(texts[27]);
                    screenState = STATE_GAME_MENU;
                    break;
                case 56:
                case ACTION_DOWN:
                    layoutMode++;
                    if (layoutMode > firstVisibleSlot + visibleSlotCount - 1) {
                        firstVisibleSlot++;
                    }
                    if (layoutMode > saveUsed.length) {
                        setLayoutDefaults();
                    }
                    break;
                case ACTION_SOFT_RIGHT:
                    screenState = STATE_GAME_MENU;
                    resetCountdown();
                    break;
                default:
                    break;
            }
        } else {
            // While confirming, only confirm and back count. Back just cancels and keeps the
            // screen.
            switch (keyCode) {
                case 53:
                case ACTION_FIRE:
                case ACTION_SOFT_LEFT:
                    saveGame(layoutMode);
                    StageScene.addChatLine(texts[27]);
                    confirmPending = false;
                    screenState = STATE_GAME_MENU;
                    break;
                case ACTION_SOFT_RIGHT:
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
            case ACTION_UP:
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
            case ACTION_FIRE:
            case ACTION_SOFT_LEFT:
                // Only a used slot can be loaded.
                if (saveUsed[layoutMode - 1]) {
                    loadRequested = true;
                    screenState = STATE_LOADING_STAGE;
                }
                break;
            case 56:
            case ACTION_DOWN:
                for (int slot = layoutMode + 1; slot < saveUsed.length + 1; slot++) {
                    if (saveUsed[slot - 1]) {
                        layoutMode = slot;
                        break;
                    }
                }
                break;
            case ACTION_SOFT_RIGHT:
                screenState = STATE_TITLE;
                break;
            default:
                break;
        }
    }

    public void handleLoadKey(int keyCode) {
        if (!confirmPending) {
            switch (keyCode) {
                case 50:
                case ACTION_UP:
                    layoutMode--;
                    // This list always has three slots, so saveUsed needs at least three entries.
                    if (layoutMode < 1) {
                        layoutMode = 3;
                    }
                    break;
                case 53:
                case ACTION_FIRE:
                case ACTION_SOFT_LEFT:
                    // A used slot asks for confirmation, and an empty one starts at once.
                    if (saveUsed[layoutMode - 1]) {
                        confirmPending = true;
                        break;
                    }
                    // The arrow images are freed before leaving for state 2.
                    GameUtil.freeImages(arrowImages);
                    arrowImages = null;
                    if (players[0] != null) {
                    }
                    screenState = STATE_LOADING_STAGE;
                    break;
                case 56:
                case ACTION_DOWN:
                    layoutMode++;
                    if (layoutMode > 3) {
                        layoutMode = 1;
                    }
                    break;
                case ACTION_SOFT_RIGHT:
                    screenState = STATE_TITLE;
                    break;
                default:
                    break;
            }
        } else {
            switch (keyCode) {
                case 53:
                case ACTION_FIRE:
                case ACTION_SOFT_LEFT:
                    // Only the confirmed path resets animFrame.
                    animFrame = 0;
                    confirmPending = false;
                    GameUtil.freeImages(arrowImages);
                    arrowImages = null;
                    if (players[0] != null) {
                    }
                    screenState = STATE_LOADING_STAGE;
                    break;
                case ACTION_SOFT_RIGHT:
                    confirmPending = false;
                    break;
                default:
                    break;
            }
        }
    }

    public void handleBackKey(int keyCode) {
        switch (keyCode) {
            case ACTION_SOFT_RIGHT:
                screenState = STATE_GAME_MENU;
                resetCountdown();
                break;
            default:
                break;
        }
    }

/*
 * Screen-level key handling. Each onXxxKey method reacts to one key code inside the current
 * sub-mode and moves between screens by writing the static screenState. The digit codes 48 to 57
 * and the codes 101 to 108 are handled as pairs for the same action.
 */
	public void onCategoryKey(int keyCode) {
		int i, j;
		switch (panelMode) {
			case 0:
				switch (keyCode) {
					case 48:
						screenState = STATE_FIELD;
						resetPointLayout();
						break;
					case 54: case ACTION_RIGHT:
						// This wraps forward: with 3 categories, index 2 goes to 0. The skill
						// cursor restarts on every category change.
						selectedTab = ++selectedTab % categoryNames.length;
						selectedRow = 0;
						break;
					case 52: case ACTION_LEFT:
						selectedTab--;
						if (selectedTab < 0) {
							selectedTab = categoryNames.length - 1;
						}
						selectedRow = 0;
						break;
					case 50: case ACTION_UP:
						if (EffectSprite.skillIds[players[0].elementType][selectedTab].length == 0) {
							break;
						}
						selectedRow--;
						if (selectedRow < 0) {
							selectedRow = EffectSprite.skillIds[players[0].elementType][selectedTab].length - 1;
						}
						break;
					case 56: case ACTION_DOWN:
						if (EffectSprite.skillIds[players[0].elementType][selectedTab].length == 0) {
							break;
						}
						// This wraps within the category's skill list. The guard above keeps the
						// modulus from being zero.
						selectedRow = ++selectedRow % EffectSprite.skillIds[players[0].elementType][selectedTab].length;
						break;
					case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT:
						detailIndex = 0;
						detailOffset = 0;
						// An empty skill list for this category makes confirm do nothing. The two
						// sub-cursors above are already reset to 0 by then.
						if (EffectSprite.skillIds[players[0].elementType][selectedTab].length == 0) {
							break;
						}
						// Here i holds the learning cost from skillPointCosts. In the state-40 branch
						// below it is reused to hold the skill id from skillIds.
						i = EffectSprite.skillPointCosts[players[0].elementType][selectedTab][selectedRow];
						if (screenState == STATE_CAST_SKILLS) {
							resetCountdown();
							if (!players[0].canUseSkill(EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow], EffectSprite.skillStates[players[0].elementType][selectedTab][selectedRow])) {
								StageScene.addChatLine(texts[50]);
								break;
							}
							// start the input sequence for the chosen skill
							i = EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow];
							// skillPatterns[i] is a ';'-separated list of integer indices, e.g.
							// "2;0;3". Each value must be below boxStates.length, and each is
							// marked with 1 in boxStates. A non-numeric entry throws
							// NumberFormatException.
							String[] s = split(skillPatterns[i], ";");
							patternBoxes = new int[s.length];

							// This clears slotCounts over the length of boxStates, so slotCounts must
							// be at least that long.
							for (j = 0; j < boxStates.length; ++j) {
								boxStates[j] = 0;
								slotCounts[j] = 0;
							}
							for (j = 0; j < s.length; ++j) {
								patternBoxes[j] = Integer.parseInt(s[j]);
								boxStates[Integer.parseInt(s[j])] = 1;
							}
							blinkFrame = 0;
							patternStep = 0;
							patternLength = s.length;
							// lastIndex starts on the last step: with 3 entries it is 2.
							lastIndex = patternLength - 1;
							barProgress = 0;
							holdFrame = 0;
							screenState = STATE_SKILL_DRAW;
							missCount = 0;
							failFrame = 0;
							break;
						}
						// The locked option set is used when the player cannot pay the cost or the
						// skill level is already above 97. Otherwise the learn options are
						// offered.
						if (players[0].skillPoints < i || players[0].skillLevels[EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow]] > 97) {
							activeIds = lockedOptions;
						} else {
							activeIds = sellOptions;
						}
						panelMode = 1;
						break;
					case ACTION_SOFT_RIGHT:
						if (!backLocked) {
							screenState = STATE_GAME_MENU;
							resetCountdown();
						}
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 52: case ACTION_LEFT:
						if (detailIndex > 0) {
							--detailIndex;
						}
						// Detail panel tabs run from 0 to 2. Tab 1 shows the skill name and tab 2
						// the description. Tab 0 leaves the text source unchanged.
						switch (detailIndex) {
							case 1:
								GameUtil.setTextSource(players[0].magicNames[EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow]]);
								break;
							case 2:
								GameUtil.setTextSource(players[0].magicInfos[EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow]]);
								break;
							default:
								break;
						}
						break;
					case 54: case ACTION_RIGHT:
						if (detailIndex < 2) {
							++detailIndex;
						}
						switch (detailIndex) {
							case 1:
								GameUtil.setTextSource(players[0].magicNames[EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow]]);
								break;
							case 2:
								GameUtil.setTextSource(players[0].magicInfos[EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow]]);
								break;
							default:
								break;
						}
						break;
					case ACTION_SOFT_RIGHT:
						panelMode = 0;
						break;
					case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT:
						i = EffectSprite.skillPointCosts[players[0].elementType][selectedTab][selectedRow];
						// Points are checked again on confirm because the locked option set can
						// still reach this point. If points are short, the panel stays open and
						// nothing changes.
						// A skill level above 97 is refused the same way, as the list does.
						if (players[0].skillPoints >= i && players[0].skillLevels[EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow]] <= 97) {
							players[0].skillLevels[EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow]]++;
							players[0].skillPoints -= i;
							panelMode = 0;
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
		switch (rowMode) {
			case 0:
				switch (keyCode) {
					case 50: case ACTION_UP:
						taskCursor--;
						if (taskCursor < firstVisibleTask - 1) {
							--firstVisibleTask;
						}
						// Going above the first entry wraps to the last one and scrolls the window
						// to its end.
						if (taskCursor < 0) {
							taskCursor = tasks.length - 2;
							firstVisibleTask = tasks.length - visibleRows;
						}
						break;
					case 56: case ACTION_DOWN:
						taskCursor++;
						// firstVisibleTask is the first visible row. It moves down once the cursor
						// passes row firstVisibleTask + visibleRows - 2.
						if (taskCursor > firstVisibleTask + visibleRows - 2) {
							++firstVisibleTask;
						}
						// Going past the last entry does not wrap here. It calls
						// resetTaskList, the same call the main menu uses to open this
						// list.
						if (taskCursor > tasks.length - 2) {
							resetTaskList();
						}
						break;
					case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT: // ok
						// Entry taskCursor + 1 is shown, so tasks[0] is never selectable and
						// taskCursor ranges from 0 to length - 2. Entries whose state is 1 cannot be
						// opened.
						if (tasks[taskCursor + 1].state != Task.STATE_ACCEPTED) {
							rowMode = 1;
							// The four labels are joined with CR LF line breaks. Each label is
							// chosen from textOffset + 42, 45, 48 or 51.
							char[] cs = {'\r', '\n'};
							String s = texts2[textOffset + 42] + tasks[taskCursor + 1].pos;
							GameUtil.setTextSource(s
									+ String.valueOf(cs) + texts2[textOffset + 45] + tasks[taskCursor + 1].post
									+ String.valueOf(cs) + texts2[textOffset + 48] + tasks[taskCursor + 1].content
									+ String.valueOf(cs) + texts2[textOffset + 51] + tasks[taskCursor + 1].reward);
						}
						break;
					case ACTION_SOFT_RIGHT: // cancel
						screenState = STATE_GAME_MENU;
						resetCountdown();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 50: case ACTION_UP:
						if (GameUtil.textScrollLine > 0) {
							GameUtil.textScrollLine--;
						}
						break;
					case 56: case ACTION_DOWN:
						if (!GameUtil.textFinished) {
							GameUtil.textScrollLine++;
						}
						break;
					case 53: case ACTION_FIRE: case ACTION_SOFT_RIGHT: // ok
						rowMode = 0;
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
		switch (mapMode) {
			case 1:
				if (!cursorLocked) {
					switch (keyCode) {
						case 54: case ACTION_RIGHT:
							bgScrolling = true;
							bgScrollLeft = true;
							break;
						case 52: case ACTION_LEFT:
							bgScrolling = true;
							bgScrollLeft = false;
							break;
						case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT:
							cursorLocked = true;
							cursorOffset = 0;
							break;
						case ACTION_SOFT_RIGHT:
							// cachedSprites is freed and then nulled, so a later free or reload
							// does not see the released images.
							GameUtil.freeImages(cachedSprites);
							cachedSprites = null;
							screenState = STATE_GAME_MENU;
							resetCountdown();
							break;
						default:
							break;
					}
					break;
				}
				if (cursorLocked) {
					switch (keyCode) {
						case 54: case ACTION_RIGHT:
							mapScrolling = true;
							mapScrollLeft = true;
							break;
						case 52: case ACTION_LEFT:
							mapScrolling = true;
							mapScrollLeft = false;
							break;
						case ACTION_SOFT_RIGHT:
							cursorLocked = false;
							cursorOffset = 0;
							break;
						default:
							break;
					}
				}
				break;
			case 2:
				if (!cursorLocked) {
					switch (keyCode) {
						case 54: case ACTION_RIGHT:
							bgScrolling = true;
							bgScrollLeft = true;
							break;
						case 50: case ACTION_UP:
							// Up and down jump to the nearest unlocked stage in that direction. If
							// none exists, the cursor stays put.
							for (i = cellIndex - 1; i >= 0; --i) {
								if (StageScene.stageUnlocked[i]) {
									cellIndex = i;
									break;
								}
							}
							break;
						case 52: case ACTION_LEFT:
							bgScrolling = true;
							bgScrollLeft = false;
							break;
						case 56: case ACTION_DOWN:
							for (i = cellIndex + 1; i < StageScene.stageUnlocked.length; ++i) {
								if (StageScene.stageUnlocked[i]) {
									cellIndex = i;
									break;
								}
							}
							break;
						case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT:
							Monster.eternalGroup = false;
							cursorLocked = true;
							cursorOffset = 0;
							break;
						case ACTION_SOFT_RIGHT:
							GameUtil.freeImages(cachedSprites);
							cachedSprites = null;
							screenState = STATE_GAME_MENU;
							resetCountdown();
							break;
						default:
							break;
					}
					break;
				}
				switch (keyCode) {
					// Only code 106 starts a stage from the grid. Codes 53 and 105 are ignored in
					// this sub-mode.
					case ACTION_SOFT_LEFT:
						cursorLocked = true;
						cursorOffset = 0;
						// Grid positions 0 to 4 map to stage 1 and positions 5 to 9 to stage 2,
						// each with its own scene number. Any other position keeps the previous
						// stage and scene.
						switch (cellIndex) {
							case 0:
								gameStage = 1;
								gameScene = 1;
								break;
							case 1:
								gameStage = 1;
								gameScene = 3;
								break;
							case 2:
								gameStage = 1;
								gameScene = 9;
								break;
							case 3:
								gameStage = 1;
								gameScene = 17;
								break;
							case 4:
								gameStage = 1;
								gameScene = 23;
								break;
							case 5:
								gameStage = 2;
								gameScene = 1;
								break;
							case 6:
								gameStage = 2;
								gameScene = 3;
								break;
							case 7:
								gameStage = 2;
								gameScene = 7;
								break;
							case 8:
								gameStage = 2;
								gameScene = 13;
								break;
							case 9:
								gameStage = 2;
								gameScene = 19;
								break;
							default:
								break;
						}
						// The camera is reset and bounded before scrollMode and screenState
						// switch to the stage.
						stageScene.resetStageState();
						stageScene.cameraX = 0;
						stageScene.cameraY = 0;
						stageScene.spawnX = stageScene.tileWidth;
						stageScene.spawnY = GameUtil.screenHeight - stageScene.tileHeight * 2;
						StageScene.scrollMode = 3;
						useItem();
						screenState = STATE_LOADING_STAGE;
						break;
					case ACTION_SOFT_RIGHT:
						cursorLocked = false;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public void onShopSellKey(int keyCode) {
		int i;
		switch (menuMode) {
			case 0:
				blinkCounter = -10;
				switch (keyCode) {
					case 50: case ACTION_UP:
						if (cursorY > 0) {
							--cursorY;
						}
						break;
					case 54: case ACTION_RIGHT:
						if (cursorX < columnCount - 1) {
							++cursorX;
						}
						break;
					case 52: case ACTION_LEFT:
						if (cursorX > 0) {
							--cursorX;
						}
						break;
					case 56: case ACTION_DOWN:
						// The row may go one past the last full row. The range check on confirm
						// turns an empty cell into a no-op.
						if (cursorY < players[0].bag.size() / columnCount) {
							++cursorY;
						}
						break;
					case ACTION_FIRE: case ACTION_SOFT_LEFT: case 53: // ok
						// Slot index = column + row * columns + pageIndex * 12. For example, with
						// columnCount = 4, 10 items, column 1 and row 2, the index is 1 + (2 %
						// 3) * 4 = 9. Column 3 on the same row gives 11, which is out of range and
						// ignored.
						i = cursorX % columnCount + (cursorY % (players[0].bag.size() / columnCount + 1)) * columnCount + pageIndex * 12;
						if (i >= players[0].bag.size()) {
							break;
						}
						// With a negative column, selectedItem keeps its previous value.
						if (cursorX >= 0) {
							selectedItem = players[0].bag.getItemId(i);
						}
						// The quantity picker is capped at the amount the player owns.
						// Only the chosen stack counts, since the sale takes from that stack.
						maxQuantity = players[0].bag.getItemCount(i);
						activeIds = browseOptions;
						// Items of type 6 get the locked option set.
						if (items[selectedItem].type == 6) {
							activeIds = lockedOptions;
						}
						actionPending = true;
						menuMode = 1;
						detailCursor = 0;
						break;
					case ACTION_SOFT_RIGHT: // cancel
						screenState = STATE_FIELD;
						actionPending = false;
						cursorX = 0;
						cursorY = 0;
						resetPointLayout();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 50: case ACTION_UP:
						if (detailCursor > 0) {
							--detailCursor;
						}
						break;
					case 56: case ACTION_DOWN:
						if (detailCursor < activeIds.length - 1) {
							++detailCursor;
						}
						break;
					case ACTION_FIRE: case ACTION_SOFT_LEFT: case 53: // ok
						actionPending = true;
						switch (detailCursor) {
							case 0:
								clearPending();
								break;
							case 1:
								quantity = 1;
								menuMode = 3;
								tradeMode = 2;
								break;
							default:
								break;
						}
						break;
					case ACTION_SOFT_RIGHT: // cancel
						clearPending();
						break;
					default:
						break;
				}
				break;
			case 3:
				switch (keyCode) {
					case 52: case ACTION_LEFT: // 4
						// The quantity stays within 1 and maxQuantity.
						if (quantity > 1) {
							--quantity;
						}
						break;
					case 54: case ACTION_RIGHT: // 6
						if (quantity < maxQuantity) {
							++quantity;
						}
						break;
					case ACTION_FIRE: case ACTION_SOFT_LEFT: case 53: // ok
						sellItems(quantity);
						break;
					case ACTION_SOFT_RIGHT: // cancel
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

	public void onShopBuyKey(int keyCode) {
		int i;
		switch (menuMode) {
			case 0:
				blinkCounter = -10;
				switch (keyCode) {
					case 50: case ACTION_UP:
						if (cursorY > 0) {
							--cursorY;
						}
						break;
					case 54: case ACTION_RIGHT:
						if (cursorX < shopGrid.length - 1) {
							++cursorX;
						}
						break;
					case 52: case ACTION_LEFT:
						if (cursorX > 0) {
							--cursorX;
						}
						break;
					case 56: case ACTION_DOWN:
						// Rows hold 3 goods. 9 goods give rows 0 to 2 and 10 goods give rows 0 to
						// 3.
						if (shopBag.size() % 3 == 0) {
							if (cursorY < shopBag.size() / 3 - 1) {
								++cursorY;
							}
						} else {
							if (cursorY < shopBag.size() / 3) {
								++cursorY;
							}
						}
						break;
					case ACTION_FIRE: case ACTION_SOFT_LEFT: case 53: // ok
						i = cursorX % columnCount +
								(cursorY % (shopBag.size() / columnCount + 1)) * columnCount;
						if (i >= shopBag.size()) {
							break;
						}
						if (cursorX >= 0) {
							selectedItem = shopBag.getItemId(i);
						}
						// Item id 0 in a shop cell is treated as empty.
						if (selectedItem == 0) {
							break;
						}
						if (players[0].gold >= items[selectedItem].price && players[0].hasLowStat()) {
							activeIds = defaultIcons;
						} else {
							activeIds = lockedOptions;
						}
						actionPending = true;
						menuMode = 1;
						detailCursor = 0;
						break;
					case ACTION_SOFT_RIGHT: // cancel
						screenState = STATE_FIELD;
						actionPending = false;
						cursorX = 0;
						cursorY = 0;
						resetPointLayout();
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (keyCode) {
					case 50: case ACTION_UP: // 2
						if (detailCursor > 0) {
							--detailCursor;
						}
						break;
					case 56: case ACTION_DOWN: // 8
						if (detailCursor < activeIds.length - 1) {
							++detailCursor;
						}
						break;
					case ACTION_FIRE: case ACTION_SOFT_LEFT: case 53: // ok
						actionPending = true;
						switch (detailCursor) {
							case 0:
								clearPending();
								break;
							case 1:
								quantity = 1;
								// Integer division gives the most the player can afford: 250 gold
								// at price 60 allows 4.
								maxQuantity = players[0].gold / items[selectedItem].price;
								menuMode = 3;
								tradeMode = 1;
								break;
							default:
								break;
						}
						break;
					case ACTION_SOFT_RIGHT: // cancel
						clearPending();
						break;
					default:
						break;
				}
				break;
			case 3:
				switch (keyCode) {
					case 52: case ACTION_LEFT: // 4
						if (quantity > 1) {
							--quantity;
						}
						break;
					case 54: case ACTION_RIGHT: // 6
						if (quantity < maxQuantity) {
							++quantity;
						}
						break;
					case ACTION_FIRE: case ACTION_SOFT_LEFT: case 53: // ok
						buyItems(quantity);
						break;
					case ACTION_SOFT_RIGHT: // cancel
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
			case 50: case ACTION_UP:
				// Three options wrap: 0 goes to 2 and 2 goes to 0.
				--commandIndex;
				if (commandIndex < 0) {
					commandIndex = 2;
				}
				break;
			case 56: case ACTION_DOWN:
				commandIndex = ++commandIndex % 3;
				break;
			case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT: // ok
				switch (commandIndex) {
					case 0:
						// The shop is rebuilt from the last triggered sprite's shopItems, one unit
						// per id. The page offset pageIndex is reset.
						shopBag.clearAll();
						for (int i = 0; i < StageScene.lastTriggeredSprite.shopItems.length; ++i) {
							shopBag.addItem(StageScene.lastTriggeredSprite.shopItems[i], 1);
						}
						pageIndex = 0;
						screenState = STATE_SHOP_BUY;
						break;
					case 1:
						screenState = STATE_SHOP_SELL;
						menuMode = 2;
						break;
					case 2:
						screenState = STATE_FIELD;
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
			case 50: case ACTION_UP: // 2
				if (GameUtil.textScrollLine > 0) {
					GameUtil.textScrollLine--;
				}
				break;
			case 56: case ACTION_DOWN: // 8
				if (!GameUtil.textFinished) {
					GameUtil.textScrollLine++;
				}
				break;
			case ACTION_SOFT_RIGHT: // cancel
				// Cancel leaves only from state 11. In other states it is ignored.
				if (screenState == STATE_ABOUT) {
					screenState = STATE_TITLE;
				}
				break;
			default:
				break;
		}
	}

	public void onHelpKey(int keyCode) {
		switch (keyCode) {
			case 50: case ACTION_UP: // 2
				if (GameUtil.textScrollLine > 0) {
					GameUtil.textScrollLine--;
				}
				break;
			case 52: case ACTION_LEFT: // 4
				// helpId stays within 0 to 2. The help text is reloaded even when the index
				// did not change.
				if (helpId > 0) {
					--helpId;
				}
				loadHelp(helpId);
				break;
			case 54: case ACTION_RIGHT: // 6
				if (helpId < 2) {
					++helpId;
				}
				loadHelp(helpId);
				break;
			case 56: case ACTION_DOWN: // 8
				if (!GameUtil.textFinished) {
					GameUtil.textScrollLine++;
				}
				break;
			case ACTION_SOFT_RIGHT: // cancel
				if (screenState == STATE_HELP) {
					screenState = STATE_TITLE;
				} else if (screenState == STATE_GAME_HELP) {
					screenState = STATE_GAME_MENU;
					resetCountdown();
				}
				break;
			default:
				break;
		}
	}

	public void onExitDialogKey(int keyCode) {
		switch (keyCode) {
			// Only code 106 confirms here. Cancel on dialog 0 moves to dialog 1, and either key on
			// dialog 1 clears loopRunning.
			case ACTION_SOFT_LEFT: // ok
				switch (exitDialogPage) {
					case 0:
						dialogImage = null;
						screenState = STATE_LOADING_TITLE;
						break;
					case 1:
						loopRunning = false;
						// The URL is opened only when the midlet's useConfig is set.
						if (MainMidlet.instance.useConfig) {
							midlet.openUrl(2);
						}
						break;
					default:
						break;
				}
				break;
			case ACTION_SOFT_RIGHT: // cancel
				switch (exitDialogPage) {
					case 0:
						exitDialogPage = 1;
						break;
					case 1:
						loopRunning = false;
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
			case 52: case ACTION_LEFT: // 4
				// Volume ranges from -1 to 10. setVolume is called even when the level is already
				// at a limit.
				if (volumeLevel > -1) {
					volumeLevel--;
				}
				setVolume(volumeLevel);
				break;
			case 54: case ACTION_RIGHT: // 6
				if (volumeLevel < 10) {
					volumeLevel++;
				}
				setVolume(volumeLevel);
				break;
			case ACTION_SOFT_RIGHT: // cancel
				if (screenState == STATE_VOLUME) {
					// Cancel from state 9 returns to 7 or 32 depending on fieldActive. From
					// state 25 it returns to 13.
					if (fieldActive) {
						screenState = STATE_TITLE;
					} else {
						screenState = STATE_LOADING_TITLE;
					}
				} else if (screenState == STATE_GAME_VOLUME) {
					screenState = STATE_GAME_MENU;
					resetCountdown();
				}
				break;
			default:
				break;
		}
	}

	public void onPanelKey(int keyCode) {
		switch (keyCode) {
			case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT: // ok
				// The panel images are freed and then nulled before leaving for state 32.
				GameUtil.freeImages(pendingSprites);
				pendingSprites = null;
				screenState = STATE_LOADING_TITLE;
				break;
			default:
				break;
		}
	}

	public void onMainMenuKey(int keyCode) {
		// While quitPromptOpen is set, ok releases the button images and the player and resets item
		// effects and the monster count before switching to state 32. Cancel only closes the
		// prompt.
		if (quitPromptOpen) {
			switch (keyCode) {
				case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT: // ok
					portraitImages[0] = null;
					portraitImages[1] = null;
					players[0] = null;
					Item.resetEffects();
					Monster.instanceCount = 0;
					screenState = STATE_LOADING_TITLE;
					break;
				case ACTION_SOFT_RIGHT: // cancel
					quitPromptOpen = false;
					break;
				default:
					break;
			}
		} else {
			switch (keyCode) {
				case 50: case ACTION_UP: // 2
					selectedIndex--;
					// With altArt and not paused, rows 6 and 7 are entries 7 and 8, as paintMainMenu
					// and pointerPressed take them, so the entries run to 8.
					if (selectedIndex < 0) {
						if (altArt && !MainMidlet.isPaused) {
							selectedIndex = menuLabels.length;
						} else {
							selectedIndex = menuLabels.length - 1;
						}
					}
					// Entry 6 is skipped while the game is not paused. Up from 7 lands on 5, and
					// down from 5 lands on 7.
					if (!MainMidlet.isPaused && selectedIndex == 6) {
						selectedIndex--;
					}
					break;
				case 56: case ACTION_DOWN: // 8
					if (altArt && !MainMidlet.isPaused) {
						selectedIndex = ++selectedIndex % (menuLabels.length + 1);
					} else {
						selectedIndex = ++selectedIndex % menuLabels.length;
					}
					if (!MainMidlet.isPaused && selectedIndex == 6) {
						selectedIndex++;
					}
					break;
				case 53: case ACTION_FIRE: case ACTION_SOFT_LEFT: // ok
					// The full-screen menu has an extra store entry at 0, so every later action
					// sits one index higher than in the other layout.
					if (altArt) {
						switch (selectedIndex) {
							case 0:
								playerBag.clearAll();
								int[] goodsIds = {87, 88, 89};
								for (int i = 0; i < goodsIds.length; i++) {
									playerBag.addItem(goodsIds[i], 1);
								}
								battleReady = true;
								enabledC = false;
								// Pending key flags are cleared so the store opens with no key
								// registered as pressed or repeated.
								menuCursor.as = false;
								menuCursor.at = false;
								enabledD = false;
								menuMode = 0;
								activeIds = defaultIcons;
								screenState = 556;
								break;
							case 1:
								saveGame(layoutMode);
								StageScene.addChatLine(texts[27]);
								screenState = STATE_GAME_MENU;
								break;
							case 2:
								screenState = STATE_STATUS;
								break;
							case 3:
								screenState = STATE_ITEMS;
								pageIndex = 0;
								players[0].saveCheckpoint();
								players[0].setSlot(0);
								menuMode = 2;
								break;
							case 4:
								screenState = STATE_SKILLS;
								selectedTab = 0;
								selectedRow = 0;
								layoutPanel();
								break;
							case 5:
								resetTaskList();
								screenState = STATE_TASKS;
								break;
							case 6:
								StageScene.loadFrameImages();
								screenState = STATE_GAME_VOLUME;
								break;
							case 7:
								loadHelp(helpId);
								screenState = STATE_GAME_HELP;
								break;
							case 8:
								quitPromptOpen = true;
								break;
							default:
								break;
						}
					} else {
						switch (selectedIndex) {
							case 0:
								saveGame(layoutMode);
								StageScene.addChatLine(texts[27]);
								screenState = STATE_GAME_MENU;
								break;
							case 1:
								screenState = STATE_STATUS;
								break;
							case 2:
								screenState = STATE_ITEMS;
								pageIndex = 0;
								players[0].saveCheckpoint();
								players[0].setSlot(0);
								menuMode = 2;
								break;
							case 3:
								screenState = STATE_SKILLS;
								selectedTab = 0;
								selectedRow = 0;
								layoutPanel();
								break;
							case 4:
								resetTaskList();
								screenState = STATE_TASKS;
								break;
							case 5:
								StageScene.loadFrameImages();
								screenState = STATE_GAME_VOLUME;
								break;
							case 6:
								loadHelp(helpId);
								screenState = STATE_GAME_HELP;
								break;
							case 7:
								quitPromptOpen = true;
								break;
							default:
								break;
						}
					}
					break;
				case ACTION_SOFT_RIGHT: // cancel
					screenState = STATE_FIELD;
					resetPointLayout();
					break;
				default:
					break;
			}
		}
	}

    /**
     * Moves the menu cursor and triggers the selected entry.
     * 
     * @param keyCode the key code
     */
    public void handleMenuKey(int keyCode) {
        {
            // 53, 56 and 50 are the character codes of '5', '8' and '2', meaning select, down and
            // up; 105/106, 102 and 101 act the same.
            switch (keyCode) {
                case 53:
                case ACTION_FIRE:
                case ACTION_SOFT_LEFT:
                    // Entry 0 opens save slots (state 103), 2 goes to state 9, 3 to help (state
                    // 10) and 4 to state 11. Entry 1 leaves screenState unchanged; 5 goes to 200.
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
                                GameScreen.screenState = STATE_VOLUME;
                                break;
                            }
                        }
                        case 3: {
                            {
                                loadHelp(helpId);
                                GameScreen.screenState = STATE_HELP;
                                break;
                            }
                        }
                        case 4: {
                            {
                                showAboutScreen();
                                GameScreen.screenState = STATE_ABOUT;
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
                case ACTION_DOWN:
                    if (MainMidlet.showMoreGames) {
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
                    // the showMoreGames one.
                    if (!MainMidlet.isPaused) {
                        if (cursorIndex == 2) {
                            cursorIndex++;
                        }
                    }
                    break;
                case 50:
                case ACTION_UP:
                    if (MainMidlet.showMoreGames) {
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
                    // Moving up with isPaused false, entry 2 becomes 1, or 0 while entry 1 is
                    // stepped over (not running).
                    if (MainMidlet.isPaused == false) {
                        if (cursorIndex == 2) {
                            if (MainMidlet.showMoreGames) {
                                cursorIndex--;
                            } else {
                                cursorIndex -= 2;
                            }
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
     * @param keyCode the key code
     */
    public void handleItemScreenKey(int keyCode) {
        int slot = 2;
        switch (menuMode) {
            case 0:
                // Every key in grid mode resets blinkCounter to −10.
                blinkCounter = -10;
                switch (keyCode) {
                    case 42:
                        players[0].restoreCheckpoint();
                        GameScreen.screenState = STATE_FIELD;
                        actionPending = false;
                        cursorY = 0;
                        cursorX = 0;
                        resetPointLayout();
                        break;
                    case 56:
                    case ACTION_DOWN:
                        // cursorY may reach bag.size()/columnCount, one row past the full rows, to
                        // reach a partly filled last row; 10 items in 4 columns allow rows 0–2.
                        if (cursorY < players[0].bag.size() / columnCount) {
                            cursorY++;
                        }
                        break;
                    case 50:
                    case ACTION_UP:
                        if (cursorY > 0) {
                            cursorY--;
                        }
                        break;
                    case 52:
                    case ACTION_LEFT:
                        // Left of column 0 the cursor steps through three slot positions, down to
                        // −3.
                        if (cursorX > -3) {
                            cursorX--;
                        }
                        break;
                    case 54:
                    case ACTION_RIGHT:
                        if (cursorX < columnCount - 1) {
                            cursorX++;
                        }
                        break;
                    case ACTION_SOFT_RIGHT:
                        actionPending = false;
                        cursorY = 0;
                        cursorX = 0;
                        GameScreen.screenState = STATE_GAME_MENU;
                        players[0].restoreCheckpoint();
                        resetCountdown();
                        break;
                    case 53:
                    case ACTION_FIRE:
                    case ACTION_SOFT_LEFT: {
                        // Each page holds 12 items. Example: columnCount 4, cursorX 2, cursorY 1,
                        // pageIndex 1 gives 2 + 4 + 12 = 18. The modulo keeps the row within
                        // bag.size()/columnCount + 1 rows.
                        int index = (cursorX % columnCount) + (cursorY % (players[0].bag.size() / columnCount + 1)) * columnCount + pageIndex * 12;
                        if (index < players[0].bag.size() || cursorX < 0) {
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
                switch (keyCode) {
                    case 52:
                    case ACTION_LEFT:
                        if (detailCursor > 0) {
                            detailCursor--;
                        }
                        break;
                    case 54:
                    case ACTION_RIGHT:
                        // detailCursor stays within 0..activeIds.length−1.
                        if (detailCursor < activeIds.length - 1) {
                            detailCursor++;
                        }
                        break;
                    case ACTION_SOFT_RIGHT:
                        closeItemDetail();
                        break;

                    case 53:
                    case ACTION_FIRE:
                    case ACTION_SOFT_LEFT:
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
                                        GameScreen.screenState = STATE_MAP;
                                        loadMap(1);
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
                                        GameScreen.screenState = STATE_MAP;
                                        loadMap(2);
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
        // The level is kept in volumeLevel.
        volumeLevel = level;
        if (level <= 0) {
            audio.requestStop();
            // Clearing musicOn lets the next positive level request playback again.
            musicOn = false;
        } else {
            // The volume scale is level times 10, so level 5 gives 50.
            audio.setVolume(level * 10);
            // musicOn records that playback was already requested, so later positive levels only
            // change the volume.
            if (GameScreen.musicOn) {

            } else {
                audio.requestPlay(1, 1);
                GameScreen.musicOn = true;
            }
        }
    }

    /**
     * Dispatches a key event to the right handler based on the current screen state.
     * 
     * @param keyCode the key code
     */
    public void dispatchKey(int keyCode) {
        // States with no case here drop the key.
        switch (GameScreen.screenState) {

            case STATE_VOLUME:
            case STATE_GAME_VOLUME:
                onSliderKey(keyCode);
                break;
            case STATE_HELP:
            case STATE_GAME_HELP:
                onHelpKey(keyCode);
                break;
            case STATE_ABOUT:
                onMessageKey(keyCode);
                break;
            case STATE_GAME_MENU:
                onMainMenuKey(keyCode);
                break;

            case STATE_SHOP_SELL:
                onShopSellKey(keyCode);
                break;
            case STATE_FIELD:
                players[0].handleKeyCommand(keyCode);
                GameUtil.textAdvanceRequested = true;
                break;
            case STATE_MAP:
                onStageKey(keyCode);
                break;
            case STATE_SCRIPT:

                // Key presses are ignored while script fast mode is on.
                if (scriptRunning) {
                    break;
                }
                players[0].handleKeyPrimary(keyCode);
                break;
            case STATE_SHOP_BUY:
                onShopBuyKey(keyCode);
                break;
            case STATE_SHOP_COMMANDS:
                onCommandKey(keyCode);
                break;
            case STATE_ITEMS:
                handleItemScreenKey(keyCode);
                break;
            case STATE_SCRIPT_DIALOG:
            case STATE_TALK:
                GameUtil.textAdvanceRequested = true;
                break;
            case STATE_SKILLS:
            case STATE_CAST_SKILLS:
                onCategoryKey(keyCode);
                break;
            case STATE_TASKS:
                onTaskKey(keyCode);
                break;
            case STATE_STATUS:
                handleBackKey(keyCode);
                break;
            case 6:
                onPanelKey(keyCode);
                break;
            case STATE_TITLE:
                handleMenuKey(keyCode);
                break;
            case STATE_LOAD_SLOTS:
                handleChoiceKey(keyCode);
                break;
            case STATE_GAME_OVER:
            case STATE_ENDING:
                // Only phase 1 reacts, moving to 2; other phases ignore keys.
                if (curtainPhase == 1) {
                    curtainPhase = 2;
                }
                break;
            case STATE_SLOT_MENU:
                handleSlotMenuKey(keyCode);
                break;
            case STATE_NEW_GAME_SLOTS:
                handleLoadKey(keyCode);
                break;
            case STATE_EXIT_CONFIRM:
                onExitDialogKey(keyCode);
                break;
            case STATE_SLOTS:
                handleSlotKey(keyCode);
                break;
            case STATE_SAVE_GAME:
                handleSaveGameKey(keyCode);
                break;
        }
    }

    /**
     * Handles a released key for the current screen state.
     * 
     * @param keyCode the key code
     */
    public void handleKeyRelease(int keyCode) {
        switch (GameScreen.screenState) {
            case STATE_MAP:
                // Any release stops background scrolling, but map scrolling stops only while
                // cursorLocked is set.
                bgScrolling = false;
                if (cursorLocked) {
                    mapScrolling = false;
                }
                break;
            case STATE_FIELD:
                players[0].resetStance(keyCode);
                break;
            case STATE_SCRIPT:
                // Releasing key 108 with a jumpTarget set moves the script to that line and turns
                // on fast mode, even if scriptRunning is already set. 0 means no jump, so line 0 cannot
                // be a target.
                if (jumpTarget != 0 && keyCode == ACTION_SOFT_RIGHT) {
                    scriptLine = jumpTarget;
                    GameUtil.log("curScriptLine: " + scriptLine);
                    jumpTarget = 0;
                    scriptRunning = true;
                    break;
                }

                // While scriptRunning is set, other releases are ignored.
                if (scriptRunning) {
                    break;
                }
                players[0].resetStance(keyCode);
                // Each awaitedKey waits for its own key release; 49–57 and 35 are the character
                // codes of '1'–'9' and '#'. States 4–7 also set waitTicks to 20, and state 8
                // sets it to 2 along with backLocked.
                switch (awaitedKey) {
                    case 0:
                        if (keyCode == ACTION_UP || keyCode == 49) {
                            scriptRunning = true;
                        }
                        break;
                    case 1:
                        if (keyCode == ACTION_DOWN || keyCode == 55) {
                            scriptRunning = true;
                        }
                        break;
                    case 2:
                        if (keyCode == ACTION_LEFT || keyCode == 52) {
                            scriptRunning = true;
                        }
                        break;
                    case 3:
                        if (keyCode == ACTION_RIGHT || keyCode == 53) {
                            scriptRunning = true;
                        }
                        break;
                    case 4:
                        if (keyCode == ACTION_FIRE || keyCode == 54) {
                            scriptRunning = true;
                            waitTicks = 20;
                        }
                        break;
                    case 5:
                        if (keyCode == 50) {
                            scriptRunning = true;
                            waitTicks = 20;
                        }
                        break;
                    case 6:
                        if (keyCode == 51) {
                            scriptRunning = true;
                            waitTicks = 20;
                        }
                        break;
                    case 7:
                        if (keyCode == 57) {
                            scriptRunning = true;
                            waitTicks = 20;
                        }
                        break;
                    case 8:
                        if (keyCode == 35) {
                            backLocked = true;
                            scriptRunning = true;
                            waitTicks = 2;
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
            // With no newline after the value, the value runs to the end of the text.
            int end = source.indexOf('\n', start);
            if (end == -1) {
                end = source.length();
            }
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
    public void drawShopScreen(Graphics g, int priceMode) {
        // The stage is drawn first as the background.
        stageScene.drawStage(g);

        drawFrame(g, 46, 61, screenWidth - 122, screenHeight - 122);
        drawItemList(g, shopBag, 122, 61, 1);
        drawItemCell(g, shopBag, 122, 61);
        // Cycles through images 3–7 as animFrame advances.
        g.drawImage(images[(animFrame % 5) + 3], 56, screenHeight - 122 - 4, 36);
        g.setColor(0xFFFFFF);
        GameUtil.drawNumberRightAligned(g, players[0].gold, StageScene.frameAndNumImages, (screenWidth - 122) - 244 + 14 - 15, screenHeight - 61 - 122 + 40 + 10, 6, 18);

        // Shows image 8 for three frames, then 9 for three.
        g.drawImage(images[barIcons[animFrame % barIcons.length]], 56, (screenHeight - 61) - 6, 36);
        GameUtil.drawNumberRightAligned(g, players[0].getBagSize(), StageScene.frameAndNumImages, (screenWidth - 122) - 244 - 15 + 14, screenHeight - 122 + 6 + 61 - 30, 9, 18);
        g.setFont(font);
        int x = (screenWidth - 61) - 50;
        int y = (screenHeight - 61) - 35;
        drawFrameBox(g, x - 15, y, 50, 35);
        g.drawString(texts2[textOffset + 39], x + 6 - 15, y + 6, 0);
        // The detail panel and menu are drawn last so they sit over the item list.
        drawItemDetail(g, shopBag, priceMode);
        paintQuantityPicker(g, tradeMode);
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
            if (battleReady) {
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
            g.setFont(Font.getDefaultFont());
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
        musicOn = false;
        animFrame = 0;
        curtainPhase = 0;
        cursorLocked = false;
        menuMode = 0;
        selectedItem = 0;
        activeIds = null;
        images = null;
    }

	/**
	 * 闪动效果
	 */
	public void drawWobblyText(Graphics g, String s, int cx, int cy) {
		g.setColor(0xffffff);
		// Cases 0 to 3 each draw one wobble frame and advance wobbleStep, so the wobble lasts four
		// calls; case 4 draws the text still at cx and never advances. Any other value skips the
		// text.
		switch (wobbleStep) {
			case 0:
				wobbleStep++;
				// Offsets from cx zigzag with i; in case 0 they run 0..3, 2..-1, -2..1, 2..-1.
				// Case 2 mirrors case 0 and case 3 mirrors case 1, so all offsets stay within
				// -3..+3.
				for (int i = 0; i < 16; i++) {
					g.setClip(0, cy + i, screenWidth, 1);
					if (i < 4) {
						g.drawString(s, cx + i, cy, 0);
					} else if (i >= 4 && i < 8) {
						g.drawString(s, cx - i + 4 + 2, cy, 0);
					} else if (i >= 8 && i < 12) {
						g.drawString(s, cx + i - 8 - 2, cy, 0);
					} else if (i >= 12 && i < 16) {
						g.drawString(s, cx - i + 12 + 2, cy, 0);
					}
				}

				break;
			case 1:
				wobbleStep++;
				for (int i = 0; i < 16; i++) {
					g.setClip(0, cy + i, screenWidth, 1);
					if (i < 2) {
						g.drawString(s, cx + i, cy, 0);
					} else if (i >= 2 && i < 6) {
						g.drawString(s, cx - i + 2 + 2, cy, 0);
					} else if (i >= 6 && i < 10) {
						g.drawString(s, cx + i - 6 - 2, cy, 0);
					} else if (i >= 10 && i < 14) {
						g.drawString(s, cx - i + 10 + 2, cy, 0);
					} else if (i >= 14 && i < 16) {
						g.drawString(s, cx + i - 14 - 2, cy, 0);
					}
				}

				break;
			case 2:
				wobbleStep++;
				for (int i = 0; i < 16; i++) {
					g.setClip(0, cy + i, screenWidth, 1);
					if (i < 4) {
						g.drawString(s, cx - i, cy, 0);
					} else if (i >= 4 && i < 8) {
						g.drawString(s, cx + i - 4 - 2, cy, 0);
					} else if (i >= 8 && i < 12) {
						g.drawString(s, cx - i + 8 + 2, cy, 0);
					} else if (i >= 12 && i < 16) {
						g.drawString(s, cx + i - 12 - 2, cy, 0);
					}
				}

				break;
			case 3:
				wobbleStep++;
				for (int i = 0; i < 16; i++) {
					g.setClip(0, cy + i, screenWidth, 1);
					if (i < 2) {
						g.drawString(s, cx - i, cy, 0);
					} else if (i >= 2 && i < 6) {
						g.drawString(s, cx + i - 2 - 2, cy, 0);
					} else if (i >= 6 && i < 10) {
						g.drawString(s, cx - i + 6 + 2, cy, 0);
					} else if (i >= 10 && i < 14) {
						g.drawString(s, cx + i - 10 - 2, cy, 0);
					} else if (i >= 14 && i < 16) {
						g.drawString(s, cx - i + 14 + 2, cy, 0);
					}
				}

				break;
			case 4:
				g.drawString(s, cx, cy, 0);
				break;
		}

		g.setClip(0, GameScreen.offsetY, screenWidth, GameScreen.screenHeight);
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
	 * detailCursor picks the action: 1 equips, 0 closes the item menu, 2 closes the detail view. wh
	 * maps to slot as 4 to 0, 3 to 1, 2 to 2; any other wh does nothing.
	 */
	public void equipItem(int wh) {
		switch (detailCursor) {
			case 1:
				switch (wh) {
					case 4:
						if (!players[0].bag.isSlotSet(0))//可以装备
						{
							players[0].bag.setSlot((selectedItem), 0);
							players[0].bag.removeItem(selectedItem, 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						} else {
							// The slot's current item is read, its effects removed and one copy
							// returned to the bag before setSlot puts the selected item there.
							items[players[0].bag.getSlotItem(0)].removeFrom(players[0]);
							players[0].bag.addItem(players[0].bag.getSlotItem(0), 1);
							players[0].bag.setSlot((selectedItem), 0);
							players[0].bag.removeItem(selectedItem, 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						}
						break;
					case 3:
						if (!players[0].bag.isSlotSet(1))//可以装备
						{
							players[0].bag.setSlot((selectedItem), 1);
							players[0].bag.removeItem(selectedItem, 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						} else {
							items[players[0].bag.getSlotItem(1)].removeFrom(players[0]);
							players[0].bag.addItem(players[0].bag.getSlotItem(1), 1);
							players[0].bag.setSlot((selectedItem), 1);
							players[0].bag.removeItem(selectedItem, 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						}
						break;
					case 2:
						if (!players[0].bag.isSlotSet(2))//可以装备
						{
							players[0].bag.setSlot((selectedItem), 2);
							players[0].bag.removeItem(selectedItem, 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						} else {
							items[players[0].bag.getSlotItem(2)].removeFrom(players[0]);
							players[0].bag.addItem(players[0].bag.getSlotItem(2), 1);
							players[0].bag.setSlot((selectedItem), 2);
							players[0].bag.removeItem(selectedItem, 1);
							items[selectedItem].applyTo(players[0]);
							closeItemDetail();
						}
						break;
				}
				break;
			case 0:
				closeItemDetail();
				break;

			case 2:
				closeItemDetail();
				break;
		}
	}

	/**
	 * Same wh to slot mapping as equipItem. Each branch reads the equipped id before clearSlot is
	 * called, and closeItemDetail runs again after the inner switch for every wh.
	 */
	public void unequipItem(int wh) {
		switch (detailCursor) {
			case 0:
				closeItemDetail();
				break;
			case 1:
				switch (wh) {
					case 2:
						items[players[0].bag.getSlotItem(2)].removeFrom(players[0]);
						players[0].bag.addItem(players[0].bag.getSlotItem(2), 1);
						players[0].bag.clearSlot(2);
						closeItemDetail();
						break;
					case 3:
						items[players[0].bag.getSlotItem(1)].removeFrom(players[0]);
						players[0].bag.addItem(players[0].bag.getSlotItem(1), 1);
						players[0].bag.clearSlot(1);
						closeItemDetail();
						break;
					case 4:
						items[players[0].bag.getSlotItem(0)].removeFrom(players[0]);
						players[0].bag.addItem(players[0].bag.getSlotItem(0), 1);
						players[0].bag.clearSlot(0);
						closeItemDetail();
						break;
				}
				closeItemDetail();
				break;

		}
	}

	/* 给主角使用物品 */
	public void removeFromBagAtCursor(int count) {
		// 12 slots per page. With columnCount 4, bag size 20, cursorX 2, cursorY 1, pageIndex 0: 2 + (1 %
		// 6) × 4 = 6. columnCount must not be 0.
		int number = cursorX % columnCount + (cursorY % (players[0].bag.size() / columnCount + 1)) * columnCount + 12
				* pageIndex;
		// A slot past the bag's end is ignored and the menu state stays as it was.
		if (number < players[0].bag.size()) {
			players[0].removeItemAt(number, count);
			menuMode = 0;
			actionPending = false;
		}
	}

	/** 获得选中物品 count 个并扣除其价格 */
	public void buyItems(int count) {
		// Adds count of the selected item and lowers gold by price × count, e.g. price 30 and
		// count 2 costs 60.
		players[0].addItem(selectedItem, count);
		players[0].gold -= items[selectedItem].price * count;
		menuMode = 0;
		actionPending = false;
	}

	/**
	 * 使用背包物品，并按半价返还金钱
	 */
	public void sellItems(int count) {
		// The bag slot comes from the cursor; count is only forwarded to removeFromBagAtCursor.
		// gold uses the selected item's price halved with integer division, e.g. price 15 and
		// count 3 adds 7 × 3 = 21.
		removeFromBagAtCursor(count);
		players[0].gold += (items[selectedItem].price / 2) * count;
		menuMode = 0;
		actionPending = false;
	}

	/**
	 * Reads slot id in the fixed field layout and returns 75 bytes: two header bytes, 39 skill
	 * bytes, then 17 values in 34 bytes. Stage, map and task state are restored along the way.
	 * Returns null when rs.getNumRecords() is not positive or any read fails, and fields set before a failure
	 * stay changed.
	 */
	public byte[] readSaveData(int id) {
		byte[] bts = null;
		try {
			RecordStore rs = RecordStore.openRecordStore("magic" + recordSuffix, true);

			if (rs.getNumRecords() > 0) {
				GameUtil.log("recordId: " + id);
				bts = rs.getRecord(id);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bts));
				byte c_bytes[] = new byte[2];

				dis.readInt(); // flag

				// Casting to byte keeps the low 8 bits, so values above 127 turn negative, e.g.
				// 200 becomes -56.
				c_bytes[0] = (byte) dis.readInt();
				c_bytes[1] = (byte) dis.readInt();
				GameScreen.animFrame = dis.readInt();
				GameScreen.gameStage = dis.readInt();
				GameScreen.gameScene = dis.readInt();
				// The read is still needed to keep the following fields aligned; the stored type
				// is then forced to 0.
				StageScene.stageType = dis.readInt();
				StageScene.stageType = 0;
				StageScene.scrollMode = dis.readInt();
				// The current stageUnlocked length decides how many booleans are read, so it must match
				// the length the record was written with.
				for (int i = 0; i < StageScene.stageUnlocked.length; i++) {
					StageScene.stageUnlocked[i] = dis.readBoolean();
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
					writeShort((short) values[i], b_bytes, temp);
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
				StageScene.boss1Beaten = dis.readBoolean();
				StageScene.stageVariant = dis.readInt();
				StageScene.scriptedStageFlag = dis.readInt();

				// The item count comes before the ids; a negative count throws and ends the load
				// in the catch.
				int itemIds[] = new int[dis.readInt()];
				for (int i = 0; i < itemIds.length; i++) {
					itemIds[i] = dis.readInt();
				}
				dis.close();
				rs.closeRecordStore();
				GameUtil.log("finData");
				return npc_bytes;

			} else {
				rs.closeRecordStore();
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
			RecordStore rs = RecordStore.openRecordStore("magic" + recordSuffix, true);

			if (rs.getNumRecords() > 0) {
				GameUtil.log("recordId: " + id);
				bts = rs.getRecord(id);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bts));
				byte c_bytes[] = new byte[2];

				dis.readInt(); // flag

				c_bytes[0] = (byte) dis.readInt();
				c_bytes[1] = (byte) dis.readInt();
				GameScreen.animFrame = dis.readInt();

				// For a byte array stream available() is exactly the bytes left, so the whole
				// ItemList body is read in one call.
				int size = dis.available();
				GameUtil.log(new StringBuffer().append("size: ").append(size).toString());
				byte[] bs = new byte[size];
				dis.read(bs, 0, size);
				ItemList lst = IO.parseData(bs); // 将读出的内容放入表中

				GameScreen.gameStage = lst.getInt("gameStage");
				GameScreen.gameScene = lst.getInt("gameScene");
				StageScene.stageType = 0;
				StageScene.scrollMode = lst.getInt("startDir");
				// stageUnlocked and later enemyKills are replaced by the stored arrays, not filled in
				// place.
				StageScene.stageUnlocked = lst.getBooleanArray("transPointOpen");
				byte npcNum[] = new byte[39];
				int skillNum[] = lst.getIntArray("actorSkillNum");
				for (int i = 0; i < npcNum.length; i++) {
					npcNum[i] = (byte) skillNum[i];
				}
				int actorInfo[] = lst.getIntArray("actorInfo");

				byte b_bytes[] = new byte[34];
				int temp = 0;
				for (int i = 0; i < 17; i++) {
					writeShort((short) actorInfo[i], b_bytes, temp);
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
				StageScene.boss1Beaten = lst.getBoolean("hasBeatBoss1");
				StageScene.stageVariant = lst.getInt("hasPassScript1");
				StageScene.scriptedStageFlag = lst.getInt("showNpc");

				lst.getIntArray("itemAry");
				dis.close();
				rs.closeRecordStore();
				GameUtil.log("finData");
				return npc_bytes;

			} else {
				rs.closeRecordStore();
			}

		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
		return null;
	}

	/*读取档*/
	public void loadGame(int d) {
		try {
			RecordStore rs = RecordStore.openRecordStore("magic" + recordSuffix, true);

			if (rs.getNumRecords() > 0) {
				GameUtil.log("recordId: " + d);
				byte bts[] = rs.getRecord(d);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bts));
				dis.readInt(); // flag
				players[0].elementType = dis.readInt();
				players[0].level = dis.readInt();
				GameScreen.animFrame = dis.readInt();
				GameScreen.gameStage = dis.readInt();
				GameScreen.gameScene = dis.readInt();
				StageScene.stageType = dis.readInt();
				StageScene.stageType = 0;
				StageScene.scrollMode = dis.readInt();
				for (int i = 0; i < StageScene.stageUnlocked.length; i++) {
					StageScene.stageUnlocked[i] = dis.readBoolean();
				}
				// Exactly 39 skill levels are read; skillLevels must hold at least that many.
				for (int i = 0; i < Player2.MAGIC_SLOTS; i++) {
					players[0].skillLevels[i] = dis.readInt();
				}
				players[0].skillPoints = dis.readInt();
				players[0].maxHp = dis.readInt();
				players[0].hp = dis.readInt();
				players[0].maxMp = dis.readInt();
				players[0].mp = dis.readInt();
				players[0].atk = dis.readInt();
				players[0].def = dis.readInt();
				players[0].mag = dis.readInt();
				players[0].curExp = dis.readInt();
				players[0].expToLevel = dis.readInt();
				players[0].gold = dis.readInt();
				players[0].maxSp = dis.readInt();

				players[0].sp = dis.readInt();
				players[0].hitStatusEffect = dis.readInt();
				players[0].speed = dis.readInt();
				players[0].bonusAtk = dis.readInt();
				players[0].bonusDef = dis.readInt();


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
				StageScene.boss1Beaten = dis.readBoolean();
				StageScene.stageVariant = dis.readInt();
				StageScene.scriptedStageFlag = dis.readInt();
				int itemIds[] = new int[dis.readInt()];
				for (int i = 0; i < itemIds.length; i++) {
					itemIds[i] = dis.readInt();
				}
				// The bag is replaced only after every earlier read succeeded.
				players[0].bag.load(itemIds);
				dis.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
	}

	/** 按属性表读档 */
	public void loadGameFromItemList(int d) {
		try {
			RecordStore rs = RecordStore.openRecordStore("magic" + recordSuffix, true);

			if (rs.getNumRecords() > 0) {
				GameUtil.log("recordId: " + d);
				byte[] bs = rs.getRecord(d);

				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bs));
				dis.readInt(); // flag
				players[0].elementType = dis.readInt();
				players[0].level = dis.readInt();
				GameScreen.animFrame = dis.readInt();

				int size = dis.available();
				GameUtil.log(new StringBuffer().append("size: ").append(size).toString());
				byte[] bs2 = new byte[size];
				dis.read(bs2, 0, size);
				ItemList lst = IO.parseData(bs2); // 将读出的内容放入表中

				GameScreen.gameStage = lst.getInt("gameStage");
				GameScreen.gameScene = lst.getInt("gameScene");

				GameUtil.log(new StringBuffer().append("gameStage: ").append(gameStage).toString());
				GameUtil.log(new StringBuffer().append("gameScene: ").append(gameScene).toString());
				StageScene.stageType = 0;
				StageScene.scrollMode = lst.getInt("startDir");
				StageScene.stageUnlocked = lst.getBooleanArray("transPointOpen");

				players[0].skillLevels = lst.getIntArray("actorSkillNum");

				int actorInfo[] = lst.getIntArray("actorInfo");
				players[0].skillPoints = actorInfo[0];
				GameUtil.log(new StringBuffer().append("skillPoint: ").append(players[0].skillPoints).toString());

				players[0].maxHp = actorInfo[1];
				players[0].hp = actorInfo[2];
				players[0].maxMp = actorInfo[3];

				players[0].mp = actorInfo[4];
				players[0].atk = actorInfo[5];
				players[0].def = actorInfo[6];
				players[0].mag = actorInfo[7];
				players[0].curExp = actorInfo[8];

				players[0].expToLevel = actorInfo[9];
				players[0].gold = actorInfo[10];
				players[0].maxSp = actorInfo[11];
				players[0].sp = actorInfo[12];
				players[0].hitStatusEffect = actorInfo[13];

				players[0].speed = actorInfo[14];
				players[0].bonusAtk = actorInfo[15];
				players[0].bonusDef = actorInfo[16];
				players[0].bonusMag = actorInfo[17];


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
				StageScene.boss1Beaten = lst.getBoolean("hasBeatBoss1");
				StageScene.stageVariant = lst.getInt("hasPassScript1");
				StageScene.scriptedStageFlag = lst.getInt("showNpc");

				int itemIds[] = lst.getIntArray("itemAry");

				players[0].bag.load(itemIds);
				dis.close();
			}
			rs.closeRecordStore();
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
			RecordStore rs = RecordStore.openRecordStore("magic" + recordSuffix, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Header of four ints: flag 101, elementType, level, animFrame. readSaveMetainfo and both
			// loaders read these first, so they must stay in this order.
			dos.writeInt(101); // flag
			dos.writeInt(players[0].elementType);
			dos.writeInt(players[0].level);
			dos.writeInt(GameScreen.animFrame);
			// The order of actorInfo is part of the save format; loadGameFromItemList reads it
			// back by index, 0 skillPoints through 16 bonusDef.
			// 17 is bonusMag.
			int actorInfo[] = {players[0].skillPoints, players[0].maxHp, players[0].hp,
					players[0].maxMp, players[0].mp, players[0].atk,
					players[0].def, players[0].mag, players[0].curExp,
					players[0].expToLevel, players[0].gold, players[0].maxSp, players[0].sp, players[0].hitStatusEffect,
					players[0].speed, players[0].bonusAtk, players[0].bonusDef, players[0].bonusMag};
			int taskStates[] = new int[tasks.length];
			for (int i = 0; i < tasks.length; i++) {
				taskStates[i] = tasks[i].state;
			}
			int itemIds[] = players[0].bag.save();
			ItemList lst = new ItemList();
			lst.putInt("gameStage", GameScreen.gameStage);
			lst.putInt("gameScene", GameScreen.gameScene);
			lst.putInt("curStage", 0);
			lst.putInt("startDir", StageScene.scrollMode);
			lst.putBooleanArray("transPointOpen", StageScene.stageUnlocked);
			lst.putIntArray("actorSkillNum", players[0].skillLevels);
			lst.putIntArray("actorInfo", actorInfo);
			lst.putIntArray("taskState", taskStates);
			lst.putInt("taskCanPass", Task.taskFinished);
			lst.putInt("taskGameEnd", Task.gameCleared);
			lst.putIntArray("taskEnemyKill", Task.enemyKills);
			lst.putBoolean("hasBeatBoss1", StageScene.boss1Beaten);
			lst.putInt("hasPassScript1", StageScene.stageVariant);
			lst.putInt("showNpc", StageScene.scriptedStageFlag);
			lst.putIntArray("itemAry", itemIds);
			dos.write(IO.packToByteArray(lst));
			lst.clear();
			dos.close();
			// The same bytes go to rs at slot and to the data cache at slot - 1, so slots are
			// 1-based.
			rs.setRecord(slot, bos.toByteArray(), 0, bos.toByteArray().length);
			rs.closeRecordStore();
			saveBuffers[slot - 1] = bos.toByteArray();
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
		// saveUsed is cleared last, only if nothing before it threw.
		try {
			RecordStore rs = RecordStore.openRecordStore("magic" + recordSuffix, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(0); // flag
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeInt(0);
			byte[] bytes = bos.toByteArray();
			dos.close();

			rs.setRecord(d, bos.toByteArray(), 0, bos.toByteArray().length);
			rs.closeRecordStore();
			saveBuffers[d - 1] = bytes;
			GameUtil.log("~~~~~~~~~deledSaveData");
			bos.close();
			saveUsed[d - 1] = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取存档元数据
	 */
	public byte[] readSaveMetainfo(int d) {
		// Only the first two of the 10 bytes are filled, from the low bytes of elementType and level;
		// all stay 0 when nothing is read or reading fails.
		byte[] b = new byte[10];
		try {
			RecordStore rs = RecordStore.openRecordStore("magic" + recordSuffix, true);
			if (rs.getNumRecords() > 0) {
				GameUtil.log("recordId: " + d);
				byte bts[] = rs.getRecord(d);
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(bts));
				dis.readInt(); // flag
				b[0] = (byte) dis.readInt();
				b[1] = (byte) dis.readInt();
				dis.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			GameUtil.log(e.getMessage());
		}
		return b;
	}

	public void loadChapterScript(int i) {
		// Reads the block tagged "Script" + i, e.g. i = 2 reads "Script2", trimmed and split into
		// lines; both counters restart at 0.
		scriptLines = GameUtil.split(GameUtil.getStringFromFile("/chapter.script", "Script"+i).trim(), "\n");
		scriptLine = 0;
		pauseTicks=0;
	}

	public void paintQuantityPicker(Graphics graphics, int option) {
		
		if (menuMode == 3) {
			drawFrame(graphics, 30, offsetY + 61, screenWidth - 122 + 61,
					screenHeight - 122);
			graphics.setFont(font);
			graphics.setColor(16777215);
			int width = images[12].getWidth();
			int left = (screenWidth - width * 3) / 2;
			graphics.drawString(texts[46], left, cellHeight + 61 + offsetY, 0);
			paintArrow(graphics, screenWidth / 2 - 20, screenHeight / 2 + offsetY, 2);
			paintArrow(graphics, screenWidth / 2 + 20, screenHeight / 2 + offsetY, 3);
			GameUtil.drawNumberLeftAligned(graphics, quantity,
					StageScene.frameAndNumImages, screenWidth / 2 - 10, screenHeight
							/ 2 + offsetY - 5, 7, 18);
			graphics.drawImage(images[animFrame % 5 + 3], 71, screenHeight - 122 - 4, 36);
			graphics.setColor(16777215);
			if (option == 1) {
				// option 1 shows gold less price * count; option 2 adds half the price per unit,
				// with integer division, so a price of 15 adds 7 per unit.
				GameUtil.drawNumberRightAligned(graphics, players[0].gold - items[selectedItem].price
						* quantity, StageScene.frameAndNumImages, screenWidth - 366,
						screenHeight - 61 - 61 - 25 + 10, 9, 18);
			} else if (option == 2) {
				GameUtil.drawNumberRightAligned(graphics, players[0].gold + items[selectedItem].price / 2
						* quantity,
						StageScene.frameAndNumImages, screenWidth - 366 + 20, screenHeight
								- 61 - 61 - 25 + 10, 9, 18);
			}
			graphics.setColor(64463);
			graphics.fillRect(52, screenHeight - 122 + offsetY + (itemHeight + 40)
					- itemHeight, width, images[activeIds[0]].getHeight());
			graphics.drawImage(images[12], 20, screenHeight - 122 + offsetY + (itemHeight + 40)
					- itemHeight, 0);
			graphics.drawImage(images[activeIds[0]], 52, screenHeight - 122 + offsetY
					+ (itemHeight + 40) - itemHeight, 0);
			graphics.drawImage(images[14], width + 52, screenHeight - 122 + offsetY + (itemHeight + 40)
					- itemHeight, 0);
			// The second entry is drawn only when activeIds holds at least two ids.
			if (activeIds.length > 1) {
				graphics.setColor(64463);
				graphics.fillRect(screenWidth - 122 + 61 - 22, screenHeight - 122 + offsetY
						+ (itemHeight + 40) - itemHeight, width, images[activeIds[1]]
						.getHeight());
				graphics.drawImage(images[12], screenWidth - 122 + 61 - 22 - width,
						screenHeight - 122 + offsetY + (itemHeight + 40) - itemHeight,
						0);
				graphics.drawImage(images[activeIds[1]], screenWidth - 122 + 61 - 22,
						screenHeight - 122 + offsetY + (itemHeight + 40) - itemHeight,
						0);
				graphics.drawImage(images[14], screenWidth - 122 + 61 - 22 + width,
						screenHeight - 122 + offsetY + (itemHeight + 40) - itemHeight,
						0);
			}
		}

	}

	public void drawFrame(Graphics graphics, int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);

		// vertical gradient: brightening in the upper half, darkening in the lower half
		int segment = h / 38;
		// Forty bands of h / 38 pixels each, starting 6 pixels below y. With h = 320 each band is
		// 8 pixels, and the colour rises 0, 9, ... 179 and then falls 189, 179, ... 9.
		for (int row = 0; row < 20; row++) {
			graphics.setColor(row * 189 / 20);
			graphics.fillRect(x, y + 6 + row * segment, w, segment);
		}
		for (int row = 0; row < 20; row++) {
			graphics.setColor((20 - row) * 189 / 20);
			graphics.fillRect(x, y + 6 + (row + 20) * segment, w, segment);
		}
		// tiled border edges, then the four corners
		int columns = w / 75 + 1;
		int rows = h / 16 + 1;
		for (int col = 0; col < columns; col++) {
			graphics.drawImage(StageScene.frameAndNumImages[11], col * 75 + x, y, 0);
			graphics.drawImage(StageScene.frameAndNumImages[10], col * 75 + x, y + h - 6, 0);
		}
		for (int r = 0; r < rows; r++) {
			graphics.drawImage(StageScene.frameAndNumImages[16], x, r * 16 + y, 0);
			graphics.drawImage(StageScene.frameAndNumImages[17], x + w - 6, r * 16 + y, 0);
		}
		graphics.drawImage(StageScene.frameAndNumImages[12], x, y, 0);
		graphics.drawImage(StageScene.frameAndNumImages[13], x + w - 6, y, 0);
		graphics.drawImage(StageScene.frameAndNumImages[15], x, y + h - 6, 0);
		graphics.drawImage(StageScene.frameAndNumImages[14], x + w - 6, y + h - 6, 0);
		graphics.setClip(0, offsetY, screenWidth, screenHeight);
	}

	// reads the entries INDEX_1 .. INDEX_n, where n is given by INDEX_NUM
	public String[] readIndexedStrings(String name) {
		// An INDEX_NUM of 0 gives an empty array. Entries are numbered from 1, so result[0] holds
		// INDEX_1.
		String[] result = new String[this.getIntOption(name, "INDEX_NUM")];
		for (int index = 0; index < result.length; ++index) {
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

	public void drawDragTrail(Graphics graphics) {
		int start = 0;
		if (trailImages == null) {
			
		}

		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		if (trailTimers.size() > 0) {
			int row;
			for (row = 0; row < trailTimers.size(); ++row) {
			
				// Each entry in trailTimers is a countdown kept as a decimal string, and
				// dragXs/dragYs hold its position at the same index. An entry is dropped from all
				// three vectors together once it reaches 0, so the vectors stay the same length.
				if (Integer.parseInt((String) trailTimers.elementAt(row)) == 0) {
					trailTimers.removeElementAt(row);
					dragXs.removeElementAt(row);
					dragYs.removeElementAt(row);
					--row;
				}
			}

			for (; start < trailTimers.size(); ++start) {
				graphics
						.drawImage(
								trailImages[Integer
										.parseInt((String) trailTimers
												.elementAt(start))],
								Integer.parseInt((String) dragXs
										.elementAt(start)),
								Integer.parseInt((String) dragYs
										.elementAt(start)), 3);
				// The counter also picks the image: an entry with value 3 draws trailImages[3],
				// then 2, then 1, one step per call, and is removed when it reaches 0.
				row = Integer.parseInt((String) trailTimers.elementAt(start));
				if (row > 0) {
					--row;
				}

				trailTimers.setElementAt(
						new StringBuffer().append("").append(row).toString(),
						start);
			}
		}

	}

	public void paintHud(Graphics graphics, int mode) {
		paintBackdrop(graphics);
		drawItemList(graphics, players[0].bag, this.panelWidth + 8,
				this.offsetY + 8, 0);
		drawFrameBox(graphics, 0, offsetY, this.panelWidth, this.anchorBottom);
		drawFrameBox(graphics, 0, this.anchorBottom + offsetY, this.panelWidth, this.panelMidHeight);
		drawFrameBox(graphics, 0, this.anchorHalf + offsetY, panelWidth, screenHeight
						- this.anchorHalf);
		drawFrameBox(graphics, this.panelWidth, offsetY, panelWidth, screenHeight);
		graphics.setColor(16777215);
		if (mode == 0) {
			graphics.drawString(texts[25], this.panelWidth - graphics.getFont().stringWidth(texts[25]) >> 1,
					(this.anchorBottom - graphics.getFont().getHeight() >> 1)
							+ offsetY, 0);
		} else if (mode == 1) {
			graphics.drawString(texts[26], this.panelWidth - graphics.getFont().stringWidth(texts[26]) >> 1,
					(this.anchorBottom - graphics.getFont().getHeight() >> 1)
							+ offsetY, 0);
		}

		// The player is drawn before the slot frames, so the frames and icons are painted over it.
		players[0].draw(graphics, panelWidth >> 1,
				(this.screenHeight >> 1) + offsetY + 40);
		// The slot frame is always drawn, and the item icon is placed 4 pixels inside it only when
		// the slot holds an item.
		if (!players[0].bag.isSlotSet(0)) {
			graphics.drawImage(images[0], 0, this.anchorBottom + offsetY, 0);
		} else {
			graphics.drawImage(images[0], 0, this.anchorBottom + offsetY, 0);
			graphics.drawImage(itemIcons[items[players[0].bag.getSlotItem(0)].imageId], 4,
					this.anchorBottom + 4 + this.offsetY,
					0);
		}
		if (!players[0].bag.isSlotSet(1)) {
			graphics.drawImage(images[1], 0, this.anchorHalf + this.offsetY
					- images[1].getHeight(), 0);
		} else {
			
			graphics.drawImage(images[1], 0, this.anchorHalf + this.offsetY
					- images[1].getHeight(), 0);
			graphics.drawImage(itemIcons[items[players[0].bag.getSlotItem(1)].imageId], 4,
					this.anchorHalf + 4 + this.offsetY
							- images[1].getHeight(), 0);
		}
		if (!players[0].bag.isSlotSet(2)) {
			graphics.drawImage(images[2],
							this.panelWidth - images[2].getWidth(),
		
							(this.screenHeight >> 1) + this.offsetY
									- (images[2].getHeight() >> 1), 0);
		} else {
			
			graphics.drawImage(images[2],
							this.panelWidth - images[2].getWidth(),
							(this.screenHeight >> 1) + this.offsetY
									- (images[2].getHeight() >> 1), 0);
			graphics.drawImage(itemIcons[items[players[0].bag.getSlotItem(2)].imageId],
							this.panelWidth - 4 - images[2].getWidth(),
							(this.screenHeight >> 1) + this.offsetY
									- (images[2].getHeight() >> 1), 0);
		}

		// Five frames, images[3..7], cycle with animFrame.
		graphics.drawImage(images[this.animFrame % 5 + 3], 10, this.anchorHalf + 6
				+ this.offsetY, 0);
		graphics.setColor(16777215);
		int id = players[0].gold;
		Image[] frameImages = StageScene.frameAndNumImages;
		int idX = panelWidth - 8;
		int idY =this.anchorHalf + 8;
		GameUtil.drawNumberRightAligned(graphics, id, frameImages, idX,
				offsetY + idY, 9, 18);
		// barIcons holds each icon for three frames: 8, 8, 8, 9, 9, 9.
		graphics.drawImage(images[this.barIcons[this.animFrame
						% this.barIcons.length]], 10, anchorHalf + 22
						+ offsetY, 0);
		int points = players[0].getBagSize();
		Image[] pointsImages = StageScene.frameAndNumImages;
		int pointsX = this.panelWidth - 8;
		int pointsY =this.anchorHalf + 24;
		GameUtil.drawNumberRightAligned(graphics, points, pointsImages, pointsX,
				offsetY + pointsY, 9, 18);
		this.drawItemCell(graphics, this.players[0].bag, this.panelWidth + 8,
				this.offsetY + 8);
		this.drawItemDetail(graphics, this.players[0].bag, mode);
		this.paintCursor(graphics, this.panelWidth + 8, this.offsetY + 8);

		paintBackButton(graphics);
		graphics.drawImage(moveImages[2], screenWidth >> 1, screenHeight, 36);
		graphics.drawImage(moveImages[3], (screenWidth >> 1) + 20 + moveImages[1].getWidth(),
				screenHeight, 36);

	}

	public void paintBackButton(Graphics graphics) {

		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.drawImage(backButtonImage, this.screenWidth, this.screenHeight, 40);
	}

	public void paintCursor(Graphics graphics, int x, int y) {
		// The arrows bob 0..3 pixels with animFrame. A smaller black triangle is drawn 1 pixel
		// offset over a white one.
		if (this.atLastRow) {
			graphics.setColor(16777215);
			this.paintScaledArrow(graphics, x + 122 + 61, y + this.animFrame % 4,
					0, 5);
			graphics.setColor(0);
			this.paintScaledArrow(graphics, x + 122 + 61, y - 1 + this.animFrame % 4,
					0, 2);
		}

		if (this.hasMoreRows) {
			graphics.setColor(16777215);
			this.paintScaledArrow(graphics, x + 122 + 61, screenHeight + y - 61
					+ this.animFrame % 4, 1, 4);
			graphics.setColor(0);
			this.paintScaledArrow(graphics, x + 122 + 61, screenHeight + y - 61 + 1
					+ this.animFrame % 4, 1, 2);
		}

	}

	public void paintMoveIcons(Graphics graphics) {
		
		// The images are loaded once. An image that fails to load stays null in moveImages.
		if (moveImages == null) {
			moveImages = new Image[8];
			for (int index = 0; index < moveImages.length; index++) {
				try {
					moveImages[index] = Image
							.createImage(new StringBuffer().append("/move/move")
									.append(index).append(".png").toString());
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
		// while moving, the arrow for the current direction is drawn highlighted
		if (players[0].state == 2) {
			switch (players[0].moveDir) {
			case 0:
				graphics.drawImage(moveImages[4], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.drawImage(moveImages[1], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.drawImage(moveImages[2], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.drawImage(moveImages[3], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				
				break;
			case 1:
				graphics.drawImage(moveImages[5], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.drawImage(moveImages[0], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.drawImage(moveImages[2], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.drawImage(moveImages[3], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				break;
			case 2:
				graphics.drawImage(moveImages[0], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.drawImage(moveImages[1], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.drawImage(moveImages[6], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.drawImage(moveImages[3], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				break;
			case 3:
				graphics.drawImage(moveImages[0], moveImages[0].getWidth() + 5
						- 25, screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
				graphics.drawImage(moveImages[1], moveImages[0].getWidth() + 5
						- 25, screenHeight - moveImages[1].getHeight(), 0);
				graphics.drawImage(moveImages[2], 5, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight() - 5, 0);
				graphics.drawImage(moveImages[7], moveImages[0].getWidth() + 5
						+ 20, screenHeight
						- (moveImages[1].getHeight() + 5 >> 1)
						- moveImages[1].getHeight(), 0);
				break;
			}

		} else {
			graphics.drawImage(moveImages[0], moveImages[0].getWidth() + 5 - 25,
					screenHeight - (moveImages[1].getHeight() + 5) * 2, 0);
			graphics.drawImage(moveImages[1], moveImages[0].getWidth() + 5 - 25,
					screenHeight - moveImages[1].getHeight(), 0);
			graphics.drawImage(moveImages[2], 5,
					screenHeight - (moveImages[1].getHeight() + 5 >> 1)
							- moveImages[1].getHeight() - 5, 0);
			graphics.drawImage(moveImages[3], moveImages[0].getWidth() + 5
					+ 20, screenHeight
					- (moveImages[1].getHeight() + 5 >> 1)
					- moveImages[1].getHeight(), 0);

		}

	}

	public void paintShop(Graphics graphics) {
		drawFrame(graphics, 0, 0, screenWidth, screenHeight);
		
		graphics.setColor(-1);
		graphics.drawString("道具商城", screenWidth >> 1, 10, 17);

		for (int index = 0; index < playerBag.size(); index++) {
			// Items with imageId 0 are skipped, but the y position still uses the list index, so
			// they leave an empty row.
			if (items[playerBag.getItemId(index)].imageId != 0) {
				graphics.drawImage(itemIcons[items[playerBag.getItemId(index)].imageId], 10,
						itemIcons[items[playerBag.getItemId(index)].imageId]
								.getHeight()
								* index + 50, 0);
				graphics.drawString(items[playerBag.getItemId(index)].name,
						itemIcons[items[playerBag.getItemId(index)].imageId]
								.getWidth() + 10,
						itemIcons[items[playerBag.getItemId(index)].imageId]
								.getHeight()
								* index + 65, 0);
			}

		}

		graphics.setFont(font);
		drawFrameBox(graphics, screenWidth - 50, screenHeight - 35, 50, 35);
		graphics.drawString("返回", screenWidth - 5, screenHeight - 5, 40);
		drawBuyDialog(graphics, playerBag, 0);
	}

	// maps the configured key codes to the game's action codes 101..108
	@Override
	public int getGameAction(int code) {
		// The first match wins if two configured codes are equal. A code that matches nothing is
		// returned unchanged.
		if (code == keyCodes[0]) {
			code = ACTION_UP;
		} else if (code == keyCodes[1]) {
			code = ACTION_DOWN;
		} else if (code == keyCodes[2]) {
			code = ACTION_LEFT;
		} else if (code == keyCodes[3]) {
			code = ACTION_RIGHT;
		} else if (code == keyCodes[4]) {
			code = ACTION_FIRE;
		} else if (code == keyCodes[5]) {
			code = ACTION_SOFT_LEFT;
		} else if (code == keyCodes[6]) {
			code = 107;
		} else if (code == keyCodes[7]) {
			code = ACTION_SOFT_RIGHT;
		}
		return code;
	}

	public void paintSignPattern(Graphics graphics) {
		if (missCount > 0) {
			// Values 1 and 2 repeat the slot logic with the endImages[missCount - 1] overlay on
			// top. From 3 on, finalImages plays one frame per call and then finishes like a filled
			// slot.
			if (missCount < 3) {
				graphics
						.drawImage(magicIcons[0],
								screenWidth >> 1, 0, 17);
				// The blink frame goes back and forth between 0 and patternStep, one step every 10
				// ticks, and picks magicIcons[13 + blinkFrame].
				if (!blinkDir) {
					if (blinkFrame == patternStep) {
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
						.drawImage(
								magicIcons[blinkFrame + 13],
								screenWidth >> 1, 0,
								 17);
				// Once every slot is filled, holdFrame counts up to 4, one step every 5 ticks,
				// using frames 18..22. The pattern is applied only when the count reaches 4.
				if (patternStep == patternLength) {
					if (holdFrame == 4) {
						int value = EffectSprite.skillPointCosts[players[0].elementType][selectedTab][selectedRow];
						players[0].queueSkill(
								EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow],
								EffectSprite.skillStates[players[0].elementType][selectedTab][selectedRow],
								value);
						zoneButtons[4][0] = 3;
						// backLocked is cleared only on the path to state 19. The same end
						// sequence also runs after the final animation and in the missCount == 0
						// branch.
						if (!backLocked) {
							screenState = STATE_FIELD;
						} else {
							screenState = STATE_SCRIPT;
							backLocked = false;
							scriptRunning = true;
							waitTicks = 20;
						}
						resetPointLayout();
					} else {
						if (blinkTick % 5 == 0) {
							holdFrame++;
						}
					}
					graphics.drawImage(magicIcons[holdFrame + 18], screenWidth >> 1, 0, 17);
				}
				for (int index = 0; index < hitBoxes.length; index++) {
					switch (boxStates[index]) {
					case 0:
						graphics.drawImage(
								magicIcons[1], hitBoxes[index][0], hitBoxes[index][1],
								 0);
						break;
					case 1:
						if (patternBoxes[patternStep] == index) {
							// The arrow cycles through frames 2..5 on every paint while this
							// hotspot is the current slot.
							arrowFrame = ++arrowFrame % 4;
							graphics.drawImage(magicIcons[arrowFrame + 2],
									hitBoxes[index][0], hitBoxes[index][1], 0);
						} else {
							graphics.drawImage(magicIcons[1],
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
						graphics.drawImage(magicIcons[slotCounts[index] + 7],
								hitBoxes[index][0], hitBoxes[index][1], 0);
						break;
					}
				}
				graphics
						.drawImage(endImages[missCount - 1], 0, 0, 0);
			} else {
				graphics.drawImage(finalImages[failFrame], 0, 0, 0);
				if (failFrame < finalImages.length - 1) {
					failFrame++;
				} else {
					zoneButtons[4][0] = 3;
					if (!backLocked) {
						screenState = STATE_FIELD;
					} else {
						screenState = STATE_SCRIPT;
						backLocked = false;
						scriptRunning = true;
						waitTicks = 20;
					}
					resetPointLayout();
				}
			}
		} else {
			graphics.drawImage(magicIcons[0], screenWidth >> 1, 0,
					 17);
			if (!blinkDir) {
				if (blinkFrame == patternStep) {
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
					.drawImage(
							magicIcons[blinkFrame + 13],
							screenWidth >> 1, 0,
							 17);
			if (patternStep == patternLength) {
				if (holdFrame == 4) {
					int value = EffectSprite.skillPointCosts[players[0].elementType][selectedTab][selectedRow];
					players[0].queueSkill(
							EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow],
							EffectSprite.skillStates[players[0].elementType][selectedTab][selectedRow],
							value);
					zoneButtons[4][0] = 3;
					if (!backLocked) {
						screenState = STATE_FIELD;
					} else {
						screenState = STATE_SCRIPT;
						backLocked = false;
						scriptRunning = true;
						waitTicks = 20;
					}
					resetPointLayout();
				} else {
					if (blinkTick % 5 == 0) {
						holdFrame++;
					}
				}
				graphics.drawImage(magicIcons[holdFrame + 18], screenWidth >> 1, 0, 17);
			}
			for (int index = 0; index < hitBoxes.length; index++) {
				switch (boxStates[index]) {
				case 0:
					graphics.drawImage(
							magicIcons[1], hitBoxes[index][0], hitBoxes[index][1],
							 0);
					break;
				case 1:
					if (patternBoxes[patternStep] == index) {
						arrowFrame = ++arrowFrame % 4;
						graphics.drawImage(magicIcons[arrowFrame + 2],
								hitBoxes[index][0], hitBoxes[index][1], 0);
					} else {
						graphics.drawImage(magicIcons[1],
								hitBoxes[index][0], hitBoxes[index][1], 0);
					}
					break;
				case 2:
					if (slotCounts[index] != 5) {
						if (blinkTick % 2 == 0) {
							slotCounts[index]++;
						}
					}
					graphics.drawImage(magicIcons[slotCounts[index] + 7],
							hitBoxes[index][0], hitBoxes[index][1], 0);
					break;
				}
			}
		}
		if (blinkTick % 2 == 0) {
			markerStep = ++markerStep % 4;
		}
		graphics.drawImage(backImages[markerStep],
				screenWidth, screenHeight, 40);
		if (!backLocked) {
			// The bar advances every 20 ticks only while the slots are still unfilled and
			// backLocked is off.
			if (blinkTick % 20 == 0) {
				if (patternStep != patternLength) {
					barProgress++;
				}
			}
		}
		// the time bar is clipped to the part that is still left
		graphics.drawImage(barImages[0], 0, screenHeight, 36);
		// The width is truncated per step before the multiplication: a 200-pixel image with
		// lastIndex 4 gives 40 per step, so barProgress 2 leaves 120.
		graphics
				.setClip(0, screenHeight - barImages[0].getHeight(),
						barImages[1].getWidth() / (lastIndex + 1)
								* (lastIndex + 1 - barProgress), barImages[0]
								.getHeight());
		graphics.drawImage(barImages[1], 0, screenHeight, 36);
		// When time runs out, the next hotspot set is read from skillPatterns as ';'-separated
		// indexes. Each index must be below boxStates.length, and the counters are reset for
		// the new round.
		if (barProgress == lastIndex + 1) {
			missCount++;
			int value = EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow];
			String[] parts = split(skillPatterns[value], ";");
			patternBoxes = new int[parts.length];
			for (int index = 0; index < boxStates.length; index++) {
				boxStates[index] = 0;
			}
			for (int index = 0; index < parts.length; index++) {
				patternBoxes[index] = Integer.parseInt(parts[index]);
				boxStates[Integer.parseInt(parts[index])] = 1;
			}
			blinkFrame = 0;
			patternStep = 0;
			patternLength = parts.length;
			holdFrame = 0;
			barProgress = 0;
		}
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		this.drawDragTrail(graphics);
	}

	public void startGame() {

		// Frame images are loaded before the thread starts, because drawFrame and the number
		// drawing index StageScene.frameAndNumImages.
		StageScene.loadFrameImages();
		screenState = STATE_LOADING_TITLE;

		new Thread(this).start();
	}

	public void unloadGame() {
		SoundPlayer.stopAll();
		musicOn = false;
		buttonImages = null;
		imagesA = null;
		actorImages = null;
		magicImages = null;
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
			saveGame(layoutMode);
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
		gridRows = 8;
	}

    /**
     * Writes five identical 16-byte blocks (four DataOutputStream ints of 4 bytes each, all zero),
     * and only when fRecord.getNumRecords() returns 0. initDone becomes true only on that path; an exception
     * is printed and swallowed, leaving initDone as it was.
     */
    public void initSaveData() {
        RecordStore fRecord = null;
        try{
            int i;
            // Gives "magic112323"; clearSaveData must build the same name to reach the same
            // record.
            String recordId = "magic" + recordSuffix;
            fRecord = RecordStore.openRecordStore(recordId, true);

            if (fRecord.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                byte data[] = baos.toByteArray();

                for (i = 0; i < 5; i++) {
                    fRecord.addRecord(data, 0, data.length);
                }
                dos.close();
                fRecord.closeRecordStore();
                for (int j = 0; j < 5; j++) {
                    // All five entries refer to the same array object, so changing one entry in
                    // place changes every slot.
                    saveBuffers[j] = data;
                }
                GameUtil.log("~~~~~~~~~initedSaveData");
                initDone = true;
            } else {
                fRecord.closeRecordStore();
            }

        } catch (Exception ee) {
            ee.printStackTrace();
            if (fRecord != null) {
                try {
                    fRecord.closeRecordStore();
                } catch (RecordStoreException closeFault) {
                }
            }
        }
    }
    /**
     * Uses the same getNumRecords()==0 condition and the same five zeroed 16-byte blocks as initSaveData, but
     * never touches saveBuffers or initDone.
     */
    public void clearSaveData() {
        try{
            int i;
            String recordId = "magic" + recordSuffix;
            RecordStore fRecord = RecordStore.openRecordStore(recordId, true);

            if (fRecord.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                byte data[] = baos.toByteArray();

                for (i = 0; i < 5; i++) {
                    fRecord.addRecord(data, 0, data.length);
                }
                dos.close();
            }
            fRecord.closeRecordStore();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void keyRepeated(int keyCode) {
    }
    @Override
    public void keyPressed(int keyCode)
    {
        pendingKey=getGameAction(keyCode);
        // keyReleased passes FLAG_RELEASE instead, so handleKeyPress can tell the two apart from
        // the same action code.
        pendingKeyEvent=KeyBuffer.FLAG_PRESS;
        handleKeyPress(pendingKey,pendingKeyEvent);
    }
    @Override
    public void keyReleased(int keyCode)
    {
        pendingKey=getGameAction(keyCode);
        pendingKeyEvent=KeyBuffer.FLAG_RELEASE;
        handleKeyPress(pendingKey,pendingKeyEvent);
    }

    /**
     * Draws nothing until footerImages[0] is loaded. Slots are numbered 1 to 5 here and layoutMode
     * holds the selected one, so the per-slot arrays are read at k-1.
     */
    public void paintSaveSlots(Graphics g){

        if(footerImages==null || footerImages[0]==null)
            return;
        slotListY=0;
        slotListX=0;
        g.setFont(font);
        slotListX=15;
        slotListY=offsetY+60;
        drawFrame(g, slotListX, slotListY, screenWidth-30, screenHeight-70, footerImages);
        g.setColor(0xb0b1cf);
        g.drawString( texts2[ GameScreen.textOffset+0], slotListX+10, slotListY+6, 0);
        g.drawString( layoutMode+"/5", screenWidth-30-font.stringWidth(layoutMode+"/5"), slotListY+6, 0);

        slotListY=offsetY+90;
        int x=0;
        // The literal 1s make this a fixed sample width, so x centres every empty-slot label the
        // same way whatever the real values are.
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.stringWidth(str))>>1;
        // Rows are 40 high and 45 apart, leaving a 5-pixel gap. The selected row is shifted 5
        // pixels left and framed with buttonImages.
        for(int k=1;k<6;k++){
            if(layoutMode==k){
                slotListX=30;
                g.setColor(0xffffff);
            }else{
                slotListX=35;
                g.setColor(0x666666);
            }
            if(layoutMode==k){
                drawFrame(g, slotListX,slotListY+(k-1)*45, screenWidth-60, 40, buttonImages);
            }else{
                drawFrame(g, slotListX,slotListY+(k-1)*45, screenWidth-60, 40, footerImages);
            }
            if(saveUsed[k-1]){
                String level=texts[30]+saveScore[k-1];
                // Split by 60 with no zero padding, so 125 becomes "2:5".
                String sec=""+saveMinutes[k-1]/60+":"+saveMinutes[k-1]%60;
                // saveStage picks an icon from index 12 upward, so every stored stage must stay
                // within buttonImages.
                g.drawImage(buttonImages[12+saveStage[k-1]],slotListX+5,slotListY+(k-1)*45+8, 0);
                g.drawString( level,slotListX  +buttonImages[12+saveStage[k-1]].getWidth()+15, slotListY+(k-1)*45 +10, 0);
                // The time is only drawn on screens at least 240 high.
                if(screenHeight>=240){
                    g.drawString(  sec, screenWidth-40, slotListY+(k-1)*45 +10, 24);
                }
            }else{
                g.drawString( texts[33], slotListX+x, slotListY+(k-1)*45 +10, 0);
            }
        }
        g.setColor(0xffffff);

        slotListX=15;
        slotListY=offsetY+60;
        // animFrame%4 moves the arrows by 0 to 3 pixels; the lower arrow subtracts it, so the two
        // move in opposite directions.
        paintScaledArrow(g, screenWidth>>1,slotListY+25+animFrame%4,0,5);
        paintScaledArrow(g, screenWidth>>1,screenHeight-animFrame%4+25,1,5);
        g.setColor(0xffffff);
        g.drawImage(  buttonImages[11], screenWidth, screenHeight+offsetY, 40);

        // State 109 overlays a 140-high menu centred on the screen. Items are 40 apart, so text
        // starts at offsets 10, 50, 90 and 130 inside the box.
        if(screenState == STATE_SLOT_MENU){
            int startY=(screenHeight/2-70);
            drawFrame(g, 10,startY, screenWidth-20, 140,  footerImages);
            for(int k=0;k<menuItems.length;k++){
                if(k==menuIndex){
                    g.setColor(0xffffff);
                }else{
                    g.setColor(0xaaaaaa);

                }
                g.drawString(menuItems[k], screenWidth/2-font.stringWidth(menuItems[k])/2, startY+ 10+40*k, 0);
            }
        }
    }

    /**
     * Box is 90 high and rows are 30 apart, so three rows fit. The box starts 5 pixels above the
     * first row because top is offsetY-5.
     */
    public void paintSlotSummary(Graphics g){
        g.setFont(font);
        int x=0;
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.stringWidth(str))>>1;
        g.setColor(0x000000);
        int top=offsetY-5;
        g.setColor(0x000000);
        g.fillRect(0,top+screenHeight/3,screenWidth, 90);
        g.setColor(0xffffff);
        g.drawRect(0,top+screenHeight/3,screenWidth-1,90);
        g.drawRect(2,top+screenHeight/3+2,screenWidth-5,90-4);
        for(int k=0;k<saveUsed.length;k++){
            // layoutMode is 1-based while k is 0-based.
            if(k+1==layoutMode){
                g.setColor(0xffffff);
            }else{
                g.setColor(0x666666);
            }
            if(saveUsed[k]){
                String level=texts[30]+saveScore[k];
                String sec=texts[31]+""+saveMinutes[k]/60+":"+saveMinutes[k]%60;
                g.drawString(  level+" "+sec, x, offsetY+(screenHeight/3+k*30), 0);
            }else{
                g.drawString( texts[33], x, offsetY+(screenHeight/3+k*30), 0);
            }
        }
    }
    /**
     * Same layout as paintSlotSummary, but empty slots show texts[28] instead of texts[33], and a
     * confirm panel boxHeight*2 high is added at the bottom.
     */
    public void paintSlotListBox(Graphics g) {
        int x=0;
        g.setFont(font);
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.stringWidth(str))>>1;
        int top=offsetY-5;
        g.setColor(0x000000);
        g.fillRect(0,screenHeight/3 +top,screenWidth,  90);
        g.setColor(0xffffff);
        g.drawRect(0, screenHeight/3 +top,screenWidth-1, 90);
        g.drawRect(2,screenHeight/3 +top+2,screenWidth-5, 90-4);
        for(int k=0;k<saveUsed.length;k++){
            if(k+1==layoutMode){
                g.setColor(0xffffff);
            }else{
                g.setColor(0x666666);
            }
            if(saveUsed[k]){
                String level=texts[30]+saveScore[k];
                String sec=texts[31]+""+saveMinutes[k]/60 +":"+saveMinutes[k]%60;
                g.drawString( level+" "+sec, x, screenHeight/3 +(k*30)+offsetY, 0);
            }else{
                g.drawString( texts[28], x, screenHeight/3 +(k*30)+offsetY, 0);
            }
        }
        if(confirmPending){
            g.setColor(0x000000);
            g.fillRect(0,  screenHeight-boxHeight*2+offsetY,screenWidth,boxHeight*2);
            g.setColor(0xffffff);
            g.drawRect(0,  screenHeight-boxHeight*2+offsetY,screenWidth-1,boxHeight*2-1);
            g.drawRect(2,  screenHeight-boxHeight*2+2+offsetY,screenWidth-5,boxHeight*2-5);
            // The shift binds looser than the minus, so this is (screenWidth - width)>>1. For
            // example, (240 - 100)>>1 = 70 centres the text.
            g.drawString( texts[34],  screenWidth- font.stringWidth(texts[34])>>1, screenHeight-boxHeight*2+2+offsetY, 0);
            g.drawString( texts[18], 4, screenHeight+offsetY-2, 36);
            g.drawString( texts[19], screenWidth-2, screenHeight+offsetY-2, 40);
        }
    }

    public void paintSlotPage(Graphics g) {
        g.setFont(font);
        int top=offsetY+60;
        drawFrame(g, 15, top, screenWidth-30, screenHeight-70, footerImages);
        g.setColor(0xb0b1cf);
        g.drawString("选择存档", 10+15, top+6, 0);
        g.drawString( layoutMode+"/10", screenWidth-30-font.stringWidth(layoutMode+"/10"), top+6, 0);

        top=offsetY+90;
        int x=0;
        int k=0;
        k=visibleSlotCount;
        k+=firstVisibleSlot;
        // the visible page runs from firstVisibleSlot up to firstVisibleSlot+visibleSlotCount
        int otherUsed=visibleSlotCount+firstVisibleSlot>saveUsed.length+1?saveUsed.length+1:k;
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.stringWidth(str))>>1;
        for(k=firstVisibleSlot;k<otherUsed;k++){
            int left;
            if(layoutMode==k){
                left=30;
                g.setColor(0xffffff);
            }else{
                left=35;
                g.setColor(0x666666);
            }
            if(layoutMode==k){
                drawFrame(g, left,top+(k-firstVisibleSlot)*45, screenWidth-60, 40, buttonImages);
            }else{
                drawFrame(g, left,top+(k-firstVisibleSlot)*45, screenWidth-60, 40, footerImages);
            }
            if(saveUsed[k-1]){
                String level=texts[30]+saveScore[k-1];
                String sec=texts[31]+""+saveMinutes[k-1]/60+":"+saveMinutes[k-1]%60;
                g.drawImage(  buttonImages[12+saveStage[k-1]],left+5,top+(k-firstVisibleSlot)*45 +8, 0);
                g.drawString( level,  left+buttonImages[12+saveStage[k-1]].getWidth()+15, top+(k-firstVisibleSlot)*45 +10, 0);
                g.drawString( sec, screenWidth-65, top+(k-firstVisibleSlot)*45 +10, 24);
            }else{
                g.drawString( texts[33], left+x, top+(k-firstVisibleSlot)*45 +10, 0);
            }
        }
        g.setColor(0xffffff);

        top=offsetY+60;
        paintScaledArrow(g, screenWidth>>1,top+25+animFrame%4,0,5);
        paintScaledArrow(g, screenWidth>>1,screenHeight-animFrame%4+25,1,5);
        g.setColor(0xffffff);
        g.drawImage(  buttonImages[10], 0, screenHeight+offsetY, 36);
        g.drawImage(  buttonImages[11], screenWidth, screenHeight+offsetY, 40);

        if(confirmPending){
            drawFrame(g, 0,screenHeight-boxHeight*2+offsetY, screenWidth, boxHeight*2, footerImages);
            g.drawString( texts[34],  screenWidth- font.stringWidth(texts[34])>>1, screenHeight-boxHeight*2+2+offsetY, 0);
            g.drawString( texts[18], 4, screenHeight+offsetY-2, 36);
            g.drawString( texts[19], screenWidth-2, screenHeight+offsetY-2, 40);
        }
    }

    public void paintStatus(Graphics g) {
        paintBackdrop(g);
        drawFrameBox(g, 0, offsetY,screenWidth ,screenHeight );
        drawFrameBox(g, 0, offsetY,panelWidth ,anchorBottom  );

        g.setColor(0xffffff);
        g.drawString( texts[23],  (panelWidth-g.getFont().stringWidth(texts[23]))>>1, offsetY+((anchorBottom-g.getFont().getHeight())>>1), 0);

        g.drawImage( portraitImages[0],  panelWidth>>1, offsetY+(screenHeight>>1), 3);

        g.setColor(0xffffff);
        g.setFont(font);
        String name="";
        // Only id 0 takes its name from texts2; ids 1 to 5 use fixed strings, and any other id
        // leaves the name empty.
        switch(players[0].elementType){
            case 0:
                name= texts2[textOffset+12];
                break;
            case 1:
                name= "弗莱姆";
                break;
            case 2:
                name= "阿奎娜";
                break;
            case 3:
                name= "布里斯";
                break;
            case 4:
                name="斯顿";
                break;
            case 5:
                name= "何里";
                break;
        }
        g.drawString( name,  panelWidth/2-font.stringWidth(name)/2, offsetY+anchorBottom*2+portraitImages[0].getHeight()+5, 0);

        int y=0;
        y=offsetY+8+10;
        // Stat rows are the icon height plus 15 apart. Number rows sit halfY*4 above their bar.
        int space=iconImages[5].getHeight()+15;
        int halfY=iconImages[22].getHeight();
        int halfX=iconImages[22].getWidth()/2;
        int x=halfX+8;

        g.drawImage( portraitImages[1],  panelWidth+8, y, 0);
        GameUtil.drawNumberRightAligned(g, players[0].level, StageScene.frameAndNumImages, panelWidth+x, y+space-halfY*4+2, 6, 18);

        // each gauge is clipped to its current share of the bar width
        g.drawImage(iconImages[5],  panelWidth+8, y+space, 0);
        // Multiplying before dividing keeps the share from truncating to zero. For example, hp 30
        // of maxHp 120 on an 80-pixel bar gives 20. maxHp must not be 0, or the integer division
        // throws.
        g.setClip(panelWidth+8,  offsetY,  (players[0].hp*iconImages[22].getWidth() /players[0].maxHp), screenHeight);
        g.drawImage(iconImages[22],  panelWidth+8, space*2+y-halfY*2+2, 0);
        // Each gauge pairs a narrowed g.h call before its bar image with this full-screen g.h call
        // after it; keep the two together when adding or moving a gauge.
        g.setClip(0, offsetY, screenWidth, screenHeight);
        g.drawImage(
                StageScene.frameAndNumImages[28], panelWidth+x,space*2+y-halfY*2+1+2, 36);

        GameUtil.drawNumberRightAligned(g, players[0].hp, StageScene.frameAndNumImages, panelWidth+x, space*2+y-halfY*4+2, 6, 18);
        GameUtil.drawNumberLeftAligned(g, players[0].maxHp, StageScene.frameAndNumImages, panelWidth+x+6, space*2+y-halfY*4+2, 6, 18);

        g.drawImage(
                iconImages[17],  panelWidth+8, space*2+y, 0);
        g.setClip(panelWidth+8,  offsetY,  (players[0].mp*iconImages[24].getWidth() /players[0].maxMp), screenHeight);
        g.drawImage(
                iconImages[24],  panelWidth+8, space*3+y-halfY*2+2, 0);
        g.setClip(0, offsetY, screenWidth, screenHeight);
        g.drawImage(
                StageScene.frameAndNumImages[28], panelWidth+x, space*3+y-halfY*2+2+1, 36);
        GameUtil.drawNumberRightAligned(g, players[0].mp, StageScene.frameAndNumImages, panelWidth+x, space*3+y-halfY*4+2, 6, 18);
        GameUtil.drawNumberLeftAligned(g, players[0].maxMp, StageScene.frameAndNumImages, panelWidth+x+6, space*3+y-halfY*4+2, 6, 18);

        g.drawImage( iconImages[16],  panelWidth+8, space*3+y, 0);
        g.setClip(panelWidth+8,  offsetY,  (players[0].curExp*iconImages[18].getWidth() /players[0].expToLevel), screenHeight);
        g.drawImage(
                iconImages[18],  panelWidth+8, space*4+y-halfY*2+2, 0);
        g.setClip(0, offsetY, screenWidth, screenHeight);
        g.drawImage(
                StageScene.frameAndNumImages[28], panelWidth+x, space*4+y-halfY*2+2+1, 36);
        GameUtil.drawNumberRightAligned(g, players[0].curExp, StageScene.frameAndNumImages, panelWidth+x, space*4+y-halfY*4+2, 6, 18);
        GameUtil.drawNumberLeftAligned(g, players[0].expToLevel, StageScene.frameAndNumImages, panelWidth+x+6, space*4+y-halfY*4+2, 6, 18);

        g.drawImage(  iconImages[9], panelWidth+8, space*4+y, 0);
        // Attack, defense and agility are scaled against 99, luck against 10 and speed against 32.
        // Larger values give a width beyond the bar image.
        g.setClip(panelWidth+8,  offsetY,  (players[0].atk*iconImages[19].getWidth() /99), screenHeight);
        g.drawImage(  iconImages[19], panelWidth+8, space*5+y-halfY*2+2, 0);
        g.setClip(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].atk, StageScene.frameAndNumImages, panelWidth+x, space*5+y-halfY*4+2, 6, 18);
        g.drawImage( iconImages[10], panelWidth+8, space*5+y, 0);
        g.setClip(panelWidth+8,  offsetY,  (players[0].def*iconImages[20].getWidth() /99), screenHeight);
        g.drawImage(  iconImages[20], panelWidth+8, space*6+y-halfY*2+2, 0);
        g.setClip(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].def, StageScene.frameAndNumImages, panelWidth+x, space*6+y-halfY*4+2, 6, 18);

        g.drawImage( iconImages[6], panelWidth+8, space*6+y, 0);
        g.setClip(panelWidth+8,  offsetY,  (players[0].mag*iconImages[20].getWidth() /99), screenHeight);
        g.drawImage(  iconImages[20], panelWidth+8, space*7+y-halfY*2+2, 0);
        g.setClip(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].mag, StageScene.frameAndNumImages, panelWidth+x, space*7+y-halfY*4+2, 6, 18);

        g.drawImage( iconImages[11], panelWidth+8, space*7+y, 0);
        g.setClip(panelWidth+8,  offsetY,  (players[0].sp*iconImages[23].getWidth() /10), screenHeight);
        g.drawImage(  iconImages[23], panelWidth+8, space*8+y-halfY*2+2, 0);
        g.setClip(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].sp, StageScene.frameAndNumImages, panelWidth+x, space*8+y-halfY*4+2, 6, 18);

        g.drawImage( iconImages[7], panelWidth+8, space*8+y, 0);
        g.setClip(panelWidth+8,  offsetY,  (players[0].speed*iconImages[21].getWidth() /32), screenHeight);

        g.drawImage(  iconImages[21], panelWidth+8, space*9+y-halfY*2+2, 0);
        g.setClip(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].speed, StageScene.frameAndNumImages, panelWidth+x, space*9+y-halfY*4+2, 6, 18);

        paintBackButton(g);
    }

    // Runs the current cutscene script command once the move and wait counters have run out.
    public void runScript(){
        String str=null;

        if(pauseTicks!=0){
            pauseTicks--;
            return;
        }
        if(waitTicks!=0){
            waitTicks--;
            return;
        }

        if(scriptRunning){
            str=getCommand(scriptLines,scriptLine);
            if(equalsText(str,"goto")){
                // goto only records jumpTarget; scriptLine still advances by one at the end.
                jumpTarget=parseArgCode(scriptLines, scriptLine, 1);
            }
            if(equalsText(str,"waitKey")){
                scriptRunning=false;
                awaitedKey=parseArgCode(scriptLines, scriptLine, 1);
            }
            if(equalsText(str,"moveCharTo") ){
                int target=parseArgCode(scriptLines, scriptLine, 1);
                pauseTicks=parseArgCode(scriptLines, scriptLine, 2);
                players[0].moveDir=target;
                // Direction 2 is the only one drawn flipped.
                if(players[0].moveDir==2){
                    players[0].faceLeft=true;
                }else{
                    players[0].faceLeft=false;
                }
                players[0].setState(2);
            }

            if(equalsText(str,"dashCharTo")  ){
                int target=parseArgCode(scriptLines, scriptLine, 1);
                pauseTicks=parseArgCode(scriptLines, scriptLine, 2);
                players[0].moveDir=target;
                if(players[0].moveDir==2){
                    players[0].faceLeft=true;
                }else{
                    players[0].faceLeft=false;
                }
                players[0].setState(15);
            }
            if(equalsText(str,"charAtk")  ){
                int target=parseArgCode(scriptLines, scriptLine, 1);
                // Re-issued on every call while the command waits for the animation. The early
                // return skips the scriptLine increment, so the same line runs again next time.
                players[0].setState(8+target);
                // stay on this command until the attack animation reaches its last frame
                if(!players[0].isFinished()){
                    return;
                }
                players[0].setState(1);
            }
            if(equalsText(str,"showDialog")){
                players[0].setState(1);
                GameUtil.initDrawTextFromString(getQuoted(scriptLines, scriptLine, 1));
                screenState = STATE_SCRIPT_DIALOG;
            }
            if(equalsText(str,"goNextScene") ){
                // The three flags are set only when StageScene.runScript is 3, altArt is on and
                // keyHeld[0] is still false.
                if(StageScene.runScript==3 && altArt && keyHeld[0]==false)
                {
                    enabledA=true;
                    canStart=true;
                    idleCounter=40;
                }
                gameStage=parseArgCode(scriptLines, scriptLine, 1);
                gameScene=parseArgCode(scriptLines, scriptLine, 2);
                stageScene.resetStageState();
                screenState = 2;
            }

            if(equalsText(str,"playSound") ){
                parseArgCode(scriptLines, scriptLine, 1);
                parseArgCode(scriptLines, scriptLine, 2);
                if(musicOn){
                }
            }
            if(equalsText(str,"sign") ){
                players[0].setChargeLevel(parseArgCode(scriptLines, scriptLine, 1));

            }
            if(equalsText(str,"wait") ){
                waitTicks=parseArgCode(scriptLines, scriptLine, 1);

            }
            if(equalsText(str,"showScene") ){
                stageScene.sceneVariant=parseArgCode(scriptLines, scriptLine, 1);

            }
            if(equalsText(str,"setFace") ){
                faceId=parseArgCode(scriptLines, scriptLine, 1);
            }
            if(equalsText(str,"spOver") ){
                StageScene.stageVariant=parseArgCode(scriptLines, scriptLine, 1);
            }
            if(equalsText(str,"setNPCTo") ){
                stageScene.decorType=parseArgCode(scriptLines, scriptLine, 1);
                stageScene.decorScale=parseArgCode(scriptLines, scriptLine, 2);
            }

            if(equalsText(str,"sitNPC") ){
                int target=parseArgCode(scriptLines, scriptLine, 1);
                switch(target){
                    case 0:
                        stageScene.decorFrames=stageScene.decorFramesLoop;
                        break;
                    case 1:
                        stageScene.decorFrames=stageScene.decorFramesSingle;
                        break;

                }

            }
            if(equalsText(str,"getAward") ){
                int awardType=parseArgCode(scriptLines, scriptLine, 1);
                // awardType must index an existing entry in tasks. State 4 is set after the reward
                // is granted.
                tasks[awardType].grantReward(players[0]);
                tasks[awardType].state=Task.STATE_DONE;
            }

            scriptLine++;
            // Wraps to 0 after the last command. For example, with 10 commands, line 9 is followed
            // by line 0.
            if(scriptLine>scriptLines.length-1){
                scriptLine=0;
            }

        }
    }

    /**
     * Record layout is one int, one boolean, then one boolean per enabledFlags entry and one per
     * keyHeld entry. With 5 keyHeld entries that is 4 + 1 + n + 5 bytes. loadGame reads in the
     * same order, so enabledFlags must have the same length on both sides.
     */
    public void saveGame() {
        System.out.println("call save_sms()");
        try{
            String recordId="SMS_saveGame";
            RecordStore fRecord = RecordStore.openRecordStore(recordId, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(idleCounter);
            dos.writeBoolean(canStart);
            for(int k=0;k<enabledFlags.length;k++){
                dos.writeBoolean(enabledFlags[k]);
            }
            for(int k=0;k<keyHeld.length;k++){
                dos.writeBoolean(keyHeld[k]);
            }
            byte data[] = baos.toByteArray();
            if(fRecord.getNumRecords()==0){
                fRecord.addRecord(data, 0, data.length);
            }else
            {
                fRecord.setRecord(1, data, 0, data.length);
            }
            dos.close();
            fRecord.closeRecordStore();

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    public boolean loadGame() {

        // Returns false when getNumRecords() is 0 or any exception occurs. A failure partway through leaves
        // the fields read so far already overwritten.
        boolean success = false;
        RecordStore fRecord = null;
        try{
            String recordId="SMS_saveGame";
            fRecord =  RecordStore.openRecordStore(recordId, true);
            if(fRecord.getNumRecords()!=0)
            {

                byte dataTemp[]=fRecord.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dataTemp));
                idleCounter=dis.readInt();
                canStart=dis.readBoolean() ;
                for(int k=0;k<enabledFlags.length;k++){
                    enabledFlags[k]=dis.readBoolean();
                }
                for(int k=0;k<keyHeld.length;k++){
                    keyHeld[k]=dis.readBoolean();
                }

                dis.close();
                fRecord.closeRecordStore();
                System.gc();
                success = true;
            }else{
                fRecord.closeRecordStore();
            }
        }catch(Exception ee){
            ee.printStackTrace();
            if(fRecord!=null){
                try {
                    fRecord.closeRecordStore();
                } catch (RecordStoreException closeFault) {
                }
            }
        }
        return success;
    }

	public void onIdle(int time, int tick) {
		int state = screenState;
	}

	public void drawTabScreen(Graphics graphics) {
		int top = GameScreen.offsetY;
		graphics.setFont(font);
		drawFrame(graphics, 10, top, screenWidth - 20, 30, panelBackground);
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
				graphics.drawString(categoryNames[tab], 20 + 50 * tab, top, 0);
			} else {
				graphics.drawString(categoryNames[tab], 20 + (cellWidth + 2) * tab, top, 0);
			}
		}

		drawFrame(graphics, 10, GameScreen.offsetY + 30, screenWidth - 20, screenHeight - 30, panelBackground);
		// Every kind id takes the same path to drawSkillList.
		switch (players[0].elementType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		default:
			drawSkillList(graphics, players[0].elementType);
			return;
		}
	}

	private void drawSkillList(Graphics graphics, int kind) {
		// Rows are 40 px apart, and the highlight box follows selectedRow.
		drawFrame(graphics, 15, GameScreen.offsetY + 30 + selectedRow * 40, screenWidth - 30, 40, rowBackground);
		for (int row = 0; row < EffectSprite.skillIds[kind][selectedTab].length; ++row) {
			if (row == selectedRow) {
				graphics.setColor(14277375);
			} else {
				graphics.setColor(5789799);
			}

			graphics.drawString(players[0].magicNames[EffectSprite.skillIds[kind][selectedTab][row]], 30, GameScreen.offsetY + 28 + row * 40, 0);
			// In state 40, or while backLocked, a fixed text replaces every value.
			if (screenState != STATE_CAST_SKILLS && !backLocked) {
				graphics.drawString(players[0].magicInfos[EffectSprite.skillIds[kind][selectedTab][row]], 30, GameScreen.offsetY + 30 + row * 40 + 14, 0);
			} else {
				graphics.drawString(texts2[textOffset + 36], 30, GameScreen.offsetY + 30 + row * 40 + 14, 0);
			}

			if (screenHeight >= 240) {
				graphics.drawString(texts[13], 180, GameScreen.offsetY + 30 + row * 40, 0);
				GameUtil.drawNumberLeftAligned(graphics, players[0].skillLevels[EffectSprite.skillIds[kind][selectedTab][row]] + 1, StageScene.frameAndNumImages, font.stringWidth(texts[13]) + 170, row * 40 + (GameScreen.offsetY + 39), 7, 18);
			}
		}

		// A tab whose skillPointCosts row is empty gives a bonus of 0. Otherwise that row must be
		// longer than selectedRow.
		int bonus = EffectSprite.skillPointCosts[players[0].elementType][selectedTab].length == 0 ? 0 : EffectSprite.skillPointCosts[players[0].elementType][selectedTab][selectedRow];
		paintBackButton(graphics);
		if (panelMode == 1) {
			int itemId = EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow];
			drawFrame(graphics, 51, GameScreen.offsetY + 30, screenWidth - 122 + 20, screenHeight - 30, rowBackground);
			graphics.setFont(font);
			graphics.setColor(14277375);
			graphics.drawString(players[0].magicNames[itemId], 76, GameScreen.offsetY + 71, 0);
			String label;
			int pulse;
			int base;
			// detailIndex selects one of three pages. Page 0 draws a right arrow, page 1 draws
			// both arrows, and page 2 draws a left arrow. Each arrow shifts by animFrame % 4
			// (offsets 6 to 9, or 10 down to 7) so it pulses.
			switch (detailIndex) {
			case 0:
				graphics.drawString(texts[12], 71, cellHeight + 71 + GameScreen.offsetY, 0);
				label = texts[12];
				GameUtil.drawNumberLeftAligned(graphics, players[0].level, StageScene.frameAndNumImages, font.stringWidth(label) + 71, cellHeight + 4 + 71 + GameScreen.offsetY, 7, 18);
				graphics.drawString(texts[13], 71, cellHeight * 2 + 71 + GameScreen.offsetY, 0);
				label = texts[13];
				GameUtil.drawNumberLeftAligned(graphics, players[0].skillLevels[itemId] + 1, StageScene.frameAndNumImages, font.stringWidth(label) + 71, cellHeight * 2 + 4 + 71 + GameScreen.offsetY, 7, 18);
				graphics.drawString(texts[14], 71, cellHeight * 3 + 71 + GameScreen.offsetY, 0);
				graphics.drawString(texts[15], 71, cellHeight * 4 + 71 + GameScreen.offsetY, 0);
				graphics.drawString(texts2[textOffset + 54], 71, cellHeight * 5 + 71 + GameScreen.offsetY, 0);
				label = texts2[textOffset + 54];
				GameUtil.drawNumberLeftAligned(graphics, bonus, StageScene.frameAndNumImages, font.stringWidth(label) + 71, cellHeight * 5 + 4 + 71 + GameScreen.offsetY, 7, 18);
				// An item at level -1 shows zero for both parameters instead of calling
				// computeParams.
				if (players[0].skillLevels[itemId] == -1) {
					label = texts[14];
					GameUtil.drawNumberLeftAligned(graphics, 0, StageScene.frameAndNumImages, font.stringWidth(label) + 71, cellHeight * 3 + 4 + 71 + GameScreen.offsetY, 7, 18);
					label = texts[15];
					GameUtil.drawNumberLeftAligned(graphics, 0, StageScene.frameAndNumImages, font.stringWidth(label) + 71, cellHeight * 4 + 4 + 71 + GameScreen.offsetY, 7, 18);
				} else {
					label = texts[14];
					GameUtil.drawNumberLeftAligned(graphics, EffectSprite.computeParams(players[0].skillLevels[itemId], itemId, EffectSprite.levelParams)[1], StageScene.frameAndNumImages, font.stringWidth(label) + 71, cellHeight * 3 + 4 + 71 + GameScreen.offsetY, 7, 18);
					label = texts[15];
					GameUtil.drawNumberLeftAligned(graphics, EffectSprite.computeParams(players[0].skillLevels[itemId], itemId, EffectSprite.levelParams)[2], StageScene.frameAndNumImages, font.stringWidth(label) + 71, cellHeight * 4 + 4 + 71 + GameScreen.offsetY, 7, 18);
				}

				pulse = animFrame % 4 + 6;
				graphics.fillTriangle(screenWidth - 122 + pulse, (screenHeight >> 1) + GameScreen.offsetY, screenWidth - 122 + pulse, (screenHeight >> 1) + 10 + GameScreen.offsetY, screenWidth - 122 + 6 + pulse, (screenHeight >> 1) + 5 + GameScreen.offsetY);
				break;
			case 1:
				graphics.drawString(texts[16], 71, cellHeight + 71 + GameScreen.offsetY, 0);
				GameUtil.drawTextBlock(graphics, cellWidth, cellHeight, 0, 2, 71, cellHeight * 2 + 61 + 10 + GameScreen.offsetY, screenWidth - 122 - 61 - 30, screenHeight - 122 + GameScreen.offsetY, -1, false);
				pulse = animFrame % 4 + 6;
				base = GameScreen.offsetY - 5;
				graphics.fillTriangle(screenWidth - 122 + pulse, base + (screenHeight >> 1), screenWidth - 122 + pulse, base + (screenHeight >> 1) + 10, screenWidth - 122 + 6 + pulse, base + (screenHeight >> 1) + 5);
				pulse = 10 - animFrame % 4;
				base = GameScreen.offsetY + 5;
				graphics.fillTriangle(screenWidth - 122 + 6 + pulse, base + (screenHeight >> 1), screenWidth - 122 + 6 + pulse, base + (screenHeight >> 1) + 10, screenWidth - 122 + pulse, base + (screenHeight >> 1) + 5);
				break;
			case 2:
				GameUtil.drawTextBlock(graphics, cellWidth, cellHeight, 0, 2, 95, cellHeight * 2 + 61 + 4 + GameScreen.offsetY, screenWidth - 122 - 61 - 30, screenHeight - 122 + GameScreen.offsetY, -1, false);
				pulse = 10 - animFrame % 4;
				graphics.fillTriangle(screenWidth - 122 + 6 + pulse, (screenHeight >> 1) + GameScreen.offsetY, screenWidth - 122 + 6 + pulse, (screenHeight >> 1) + 10 + GameScreen.offsetY, screenWidth - 122 + pulse, (screenHeight >> 1) + 5 + GameScreen.offsetY);
				break;
			default:
				break;
			}

			graphics.setFont(Font.getDefaultFont());
			graphics.setColor(16777215);
			// A second active id of 11 draws no button image.
			if (activeIds.length > 1 && 11 != activeIds[1]) {
				graphics.drawImage(buttonImages[activeIds[1]], 30, screenHeight + GameScreen.offsetY, 36);
			}
		}

		stageScene.drawMessage(graphics);
	}

	public void handleKeyPress(int key, int action) {
		// Keys are forwarded only in state 8. There 101, 103, 104 and 102 become 49, 52, 53 and
		// 55, the character codes of '1', '4', '5' and '7'. Any other key passes unchanged.
		if (screenState == STATE_FIELD) {
			switch (key) {
			case ACTION_UP:
				key = 49;
				break;

			case ACTION_LEFT:
				key = 52;
				break;

			case ACTION_RIGHT:
				key = 53;
				break;

			case ACTION_DOWN:
				key = 55;
				break;
			}
			try {
				// A failure while queuing the key is printed and dropped, so it does not leave the
				// key handler.
				KeyBuffer.pushKey(key, pendingKeyEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void drawListScreen(Graphics graphics) {
		paintBackdrop(graphics);
		graphics.setColor(0xffffff);
		graphics.fillRect(screenWidth - 10, anchorBottom + offsetY, 4, screenHeight - anchorBottom);
		graphics.setColor(255);
		// taskCursor is one behind the task index: row i is highlighted when taskCursor == i - 1,
		// and the dialog shows tasks[taskCursor + 1]. So tasks.length - 2 is the last entry, and
		// there the scrollbar thumb is pinned to the bottom instead of placed proportionally.
		if (taskCursor == (tasks.length - 2)) {
			graphics.fillRect(
					screenWidth - 10,
					(screenHeight - 14) + offsetY, 4, 8);
		} else {
			graphics.fillRect(
					screenWidth - 10,
					(listX2 + (taskCursor * ((screenHeight - 10) - anchorBottom))
							/ tasks.length), 4, 8);
		}
		drawFrameBox(graphics, 0, offsetY, screenWidth,
				anchorBottom);
		graphics.setColor(0xffffff);
		graphics.drawString(texts[24],
				(screenWidth
						- graphics.getFont()
								.stringWidth(texts[24])) >> 1,
				(((anchorBottom - graphics.getFont()
						.getHeight()) >> 1))
						+ offsetY, 0);
		drawFrameBox(graphics, 0, anchorBottom + offsetY,
				screenWidth, screenHeight - anchorBottom);
		// The visible window is clamped to the end of tasks. For example, firstVisibleTask 3,
		// visibleRows 5 and 6 tasks draw rows 3 to 5.
		int i2 = firstVisibleTask + visibleRows;
		if (firstVisibleTask + visibleRows > tasks.length) {
			i2 = tasks.length;
		}
		for (int i3 = firstVisibleTask; i3 < i2; i3++) {
			if (taskCursor == (i3 - 1)) {
				graphics.setColor(0xffffff);
			} else {
				graphics.setColor(6710886);
			}
			// Names are shown only for task states 2, 3 and 4. Other tasks show a placeholder.
			if ((tasks[i3].state == Task.STATE_IN_PROGRESS)
					|| (tasks[i3].state == Task.STATE_READY)
					|| (tasks[i3].state == Task.STATE_DONE)) {
				graphics.drawString(
						tasks[i3].name,
						10,
						(anchorBottom - 6)
								+ ((i3 - firstVisibleTask + 1) * 20)
								+ offsetY, 0);
			} else {
				graphics.drawString(
						"????",
						10,
						(anchorBottom - 6)
								+ ((i3 - firstVisibleTask + 1) * 20)
								+ offsetY, 0);
			}
			String string = "???";
			// States 2 and 3 share one status label and state 4 has its own. Any other state keeps
			// the placeholder.
			switch (tasks[i3].state) {
			case Task.STATE_ACCEPTED:
				string = "???";
				break;

			case Task.STATE_IN_PROGRESS:
			case Task.STATE_READY:
				string = texts[10];
				break;

			case Task.STATE_DONE:
				string = texts[11];
				break;
			}
			graphics.drawString(string, screenWidth - 18,
					(anchorBottom - 6) + ((i3 - firstVisibleTask + 1) * 20)
					+ offsetY, 24);
		}
		if (rowMode == 1) {
			drawFrame(graphics, 61, offsetY + 61, screenWidth - 122,
					screenHeight - 122);
			int i4 = images[12].getWidth();
			int i5 = images[12].getHeight();
			int i6 = (screenWidth - (i4 * 3)) / 2;
			int i7 = ((screenHeight - 61) - 30 - i5) + offsetY;
			graphics.setColor(0xffffff);
			graphics.setFont(font);
			String string2 = ""
					+ tasks[taskCursor + 1].name
					+ tasks[taskCursor + 1].dialogLine;
			graphics.drawString(
					string2,
					(screenWidth - graphics.getFont()
							.stringWidth(string2)) >> 1,
					((cellHeight + 61 + offsetY) - 10), 0);
			GameUtil.textFinished = GameUtil.drawTextBlock(graphics, cellWidth,
					cellHeight, 0, 2, 95,
					offsetY + cellHeight * 2 + 61 + 4,
					screenWidth - 122 - 61 - 30,
					screenHeight / 2 - 20, -1, false);
			graphics.setColor(0xffffff);
			// An up arrow appears past the first text page. A down arrow appears while
			// drawTextBlock returns false.
			if (GameUtil.textScrollLine != 0) {
				paintArrow(graphics, (screenWidth - 61) - 57, offsetY
						+ 61 + (animFrame % 4), 0);
			}
			if (!GameUtil.textFinished) {
				paintArrow(graphics, (screenWidth - 61) - 57,
						(screenHeight + offsetY) - 61 - 61
						+ (animFrame % 4), 1);
			}
			graphics.setFont(Font.getDefaultFont());
		}
		paintBackButton(graphics);
		graphics.drawImage(moveImages[0],
						(screenWidth >> 1)
								- moveImages[0].getWidth()
								- (moveImages[0].getWidth() >> 1),
						screenHeight, 36);
		graphics.drawImage(moveImages[1], screenWidth >> 1,
				screenHeight, 36);
	}

	@Override
	public void paint(Graphics graphics2d) {
		if (tasks != null) {

		}
		// Every frame starts by filling the whole screen with black. Only state 6 skips the extra
		// h call.
		if (screenState == 6) {
			graphics2d.setColor(0);
			graphics2d.fillRect(0, 0, screenWidth, screenHeight);
		} else {
			graphics2d.setColor(0);
			graphics2d.fillRect(0, 0, screenWidth, screenHeight);
			graphics2d.setClip(0, 0, screenWidth, screenHeight);
		}
		switch (screenState) {
		case STATE_LOADING_STAGE:
		case 31:
		case STATE_LOADING_TITLE:
		case STATE_LOADING_SLOTS:
		case 34:
			paintPentagram(graphics2d);
			break;

		case STATE_TITLE:
			paintTitleScreen(graphics2d);
			break;

		case STATE_ABOUT:
			paintAboutScreen(graphics2d);
			break;

		case STATE_ITEMS:
			paintHud(graphics2d, 0);
			break;

		case STATE_GAME_MENU:
			paintMainMenu(graphics2d);
			break;

		case STATE_TALK:
		case STATE_SHOP_COMMANDS:
		case STATE_SCRIPT_DIALOG:
			paintDialog(graphics2d);
			break;

		case STATE_SHOP_BUY:
			drawShopScreen(graphics2d, 0);
			break;

		case STATE_SHOP_SELL:
			paintHud(graphics2d, 1);
			paintQuantityPicker(graphics2d, tradeMode);
			break;

		case STATE_MAP:
			paintMapScreen(graphics2d);
			break;

		case STATE_HELP:
		case STATE_GAME_HELP:
			paintHelpPages(graphics2d);
			break;

		case STATE_GAME_VOLUME:
		case STATE_VOLUME:
			paintVolumeScreen(graphics2d);
			break;

		case STATE_FIELD:
			// In state 8 a RuntimeException from drawStage is swallowed so the intro and point
			// menu are still drawn.
			try {
				stageScene.drawStage(graphics2d);
			} catch (RuntimeException e) {
			}
			paintIntro(graphics2d);
			paintPointMenu(graphics2d);
			break;

		case STATE_SCRIPT:
			stageScene.drawStage(graphics2d);
			// With scriptRunning set, only the stage is drawn in state 19.
			if (scriptRunning) {
				break;
			}
			paintPointMenu(graphics2d);
			// animFrame % 4 gives two black frames then two white ones, so the label blinks.
			if ((animFrame % 4 == 0) || (animFrame % 4 == 1)) {
				graphics2d.setColor(0);
			} else {
				graphics2d.setColor(16777215);
			}
			graphics2d.drawString(texts2[textOffset + 57], screenWidth,
					screenHeight, 40);
			switch (awaitedKey) {
			case 0:
				graphics2d.drawImage(
						moveImages[4],
						5 + moveImages[0].getWidth() - 25,
						screenHeight
								- ((moveImages[1].getHeight() + 5) << 1),
								0);
				break;

			case 1:
				graphics2d.drawImage(
						moveImages[5],
						5 + moveImages[0].getWidth() - 25,
						screenHeight - moveImages[1].getHeight(), 0);
				break;

			case 2:
				graphics2d.drawImage(
						moveImages[6],
						5,
						screenHeight
								- ((moveImages[1].getHeight() + 5) >> 1)
								- moveImages[1].getHeight() - 5,
								0);
				break;

			case 3:
				graphics2d.drawImage(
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
				paintSignPattern(graphics2d);
				break;

			// animStates 4, 6, 7 and 8 write into zoneButtons here instead of drawing anything.
			case 4:
				zoneButtons[2][0] = 5;
				break;

			case 6:
				zoneButtons[2][0] = 1;
				zoneButtons[1][0] = 4;
				break;

			case 7:
				zoneButtons[3][0] = 6;
				zoneButtons[2][0] = 1;
				zoneButtons[1][0] = 0;
				break;

			case 8:
				zoneButtons[4][0] = 7;
				zoneButtons[3][0] = 2;
				zoneButtons[2][0] = 1;
				zoneButtons[1][0] = 0;
				break;
			}
			break;

		case STATE_STATUS:
			paintStatus(graphics2d);
			break;

		case STATE_SKILLS:
		case STATE_CAST_SKILLS:
			stageScene.drawStage(graphics2d);
			drawTabScreen(graphics2d);
			break;

		case STATE_TASKS:
			drawListScreen(graphics2d);
			break;

		case STATE_SLOTS:
		case STATE_SLOT_MENU:
			paintSaveSlots(graphics2d);
			break;

		case STATE_NEW_GAME_SLOTS:
			paintSlotSummary(graphics2d);
			break;

		case STATE_LOAD_SLOTS:
			paintSlotListBox(graphics2d);
			break;

		case STATE_SAVE_GAME:
			stageScene.drawStage(graphics2d);
			paintSlotPage(graphics2d);
			break;

		case STATE_SKILL_DRAW:
			stageScene.drawStage(graphics2d);
			paintSignPattern(graphics2d);
			break;

		case 556:
			stageScene.drawStage(graphics2d);
			paintShop(graphics2d);
			break;

		case STATE_GAME_OVER:
			paintCurtain(graphics2d, 36);
			break;

		case STATE_ENDING:
			paintCurtain(graphics2d, 38);
			break;

		case STATE_EXIT_CONFIRM:
			Font dialogFont;

			paintOverlay(graphics2d, this.dialogImage);
			// Only dialog types 0 and 1 draw text. Any other type shows just the overlay.
			switch (this.exitDialogPage) {
			case 0:
				graphics2d.setFont(Font.getDefaultFont());
				graphics2d.setColor(0xffffff);
				dialogFont = Font.getDefaultFont();
				graphics2d.drawString("\u786e\u5b9a\u9000\u51fa\uff1f",
						(screenWidth - dialogFont.stringWidth("\u786e\u5b9a\u9000\u51fa\uff1f")) / 2,
						(screenWidth / 2) + dialogFont.getHeight() + 4, 36);
				drawSoftKeyLabels(graphics2d, "\u5426", "\u662f");
				break;

			case 1:
				graphics2d.setFont(Font.getDefaultFont());
				graphics2d.setColor(0xffffff);
				dialogFont = Font.getDefaultFont();
				graphics2d.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f",
						(screenWidth - dialogFont.stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f")) / 2,
						screenWidth / 2, 36);
				graphics2d.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053",
						(screenWidth - dialogFont.stringWidth("\u5c3d\u5728\u6e38\u620f\u9891\u9053")) / 2,
						(screenWidth / 2)
						+ (dialogFont.getHeight() + 4), 36);
				graphics2d.drawString("wap.games.example",
						(screenWidth - dialogFont.stringWidth("wap.games.example")) / 2,
						(screenWidth / 2)
						+ ((dialogFont.getHeight() + 4) << 1), 36);
				drawSoftKeyLabels(graphics2d, "\u786e\u8ba4", "\u9000\u51fa");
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
	    if ((screenState != STATE_SKILL_DRAW) && (screenState != STATE_SCRIPT))
	      return;
	    // The three vectors grow together on every drag sample, so index i in each refers to the
	    // same point. Values are stored as decimal strings.
	    this.dragXs.addElement(new StringBuffer().append("").append(x).toString());
	    this.dragYs.addElement(new StringBuffer().append("").append(y).toString());
	    this.trailTimers.addElement(new StringBuffer().append("").append(trailImages.length - 1).toString());
		this.lastPointerX = x;
		this.lastPointerY = y;
	    for (int i = 0; i < this.hitBoxes.length; i++) {
	      // Hit boxes use strict bounds and the size of magicIcons[1], so a point exactly on an
	      // edge misses. The patternStep < patternLength guard stops lookups past the end of
	      // patternBoxes once the pattern is complete.
	      if ((x > this.hitBoxes[i][0]) && (x < this.hitBoxes[i][0] + magicIcons[1].getWidth()) && (y > this.hitBoxes[i][1]) &&
	        (y < this.hitBoxes[i][1] + magicIcons[1].getHeight()) && (this.patternStep < this.patternLength)) {
	        // The expected box is marked 2 and the cursor moves on. Any other box counts as a miss
	        // only after the first hit, and only if it is not the box just left, since the drag
	        // still crosses that one. A miss adds one to missCount and restarts the pattern.
	        if (i == this.patternBoxes[this.patternStep]) {
				this.boxStates[this.patternBoxes[this.patternStep]] = 2;
	          if (this.patternStep != this.patternLength)
	            this.patternStep += 1;
	        } else if ((i != this.patternBoxes[this.patternStep]) && (this.patternStep > 0) && (i != this.patternBoxes[(this.patternStep - 1)])) {
	          // a wrong box restarts the pattern of the selected item
	          this.missCount += 1;
	          int effId = EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow];
	          // The pattern is a ";"-separated list of box indexes. For example, "0;4;8" gives
	          // patternBoxes {0, 4, 8}, marks boxes 0, 4 and 8 as 1, and sets patternLength to 3.
	          // Every entry must parse as an int, or Integer.parseInt throws, and must be a valid
	          // index into boxStates.
	          String[] array = split(this.skillPatterns[effId], ";");
	          this.patternBoxes = new int[array.length];
	          // All boxes are cleared before the new pattern is marked, so boxes hit in the failed
	          // attempt do not stay marked 2.
	          for (int k = 0; k < this.boxStates.length; k++) {
				this.boxStates[k] = 0;
	          }
	          for (int k = 0; k < array.length; k++) {
	        	  this.patternBoxes[k] = Integer.parseInt(array[k]);
				this.boxStates[Integer.parseInt(array[k])] = 1;
	          }
	          this.blinkFrame = 0;
	          this.patternStep = 0;
			  this.patternLength = array.length;
				this.holdFrame = 0;
				this.barProgress = 0;
	        }
	      }
	    }
	  }

    @Override
    public void pointerPressed(int x, int y) {
        lastEvent = "pointerPressed";
        pendingKey = -1;
        switch (screenState) {
            case STATE_TITLE:
                // The top half sends 101, and the area below the arrow image sends 102. The middle
                // strip near the right edge sends 53. With screenHeight 320, y exactly 160 matches
                // none, because every bound is strict.
                if (y > 0 && y < screenHeight >> 1) {
                    handleMenuKey(ACTION_UP);
                } else if (y > (screenHeight >> 1) + arrowImages[19].getHeight() && y < screenHeight) {
                    handleMenuKey(ACTION_DOWN);
                } else if (y > screenHeight >> 1 && y < (screenHeight >> 1) + arrowImages[19].getHeight() && x > screenWidth - 20 - arrowImages[19].getWidth()) {
                    handleMenuKey(53);
                }
                break;
            case STATE_FIELD:
                // This test stands apart from the chain below. A touch in this corner can still
                // fall to the final else and clear pendingKey.
                if (x > 0 && x < 100 && y > 0 && y < 100) {
                    players[0].handleKeyCommand(ACTION_SOFT_LEFT);
                    GameUtil.textAdvanceRequested = true;
                }
                // These are the on-screen direction buttons, positioned from the moveImages sizes.
                // With image width 40, image height 40 and screenHeight 320, up covers x 20..60
                // and y 230..270, down covers y 280..320, left covers x 5..45, and right covers x
                // 65..105.
                if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < screenHeight - (moveImages[1].getHeight() + 5) * 2 + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_UP);
                    pendingKey = ACTION_UP;
                    GameUtil.textAdvanceRequested = true;
                } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - moveImages[1].getHeight() && y < screenHeight - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_DOWN);
                    pendingKey = ACTION_DOWN;
                    GameUtil.textAdvanceRequested = true;
                } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_LEFT);
                    pendingKey = ACTION_LEFT;
                    GameUtil.textAdvanceRequested = true;
                } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_RIGHT);
                    pendingKey = ACTION_RIGHT;
                    GameUtil.textAdvanceRequested = true;
                } else if (x > players[0].screenX - 25 && x < players[0].screenX + 25 && y > players[0].screenY - 60 && y < players[0].screenY) {
                    if (StageScene.isNormalMap) {
                        players[0].handleKeyCommand(57);
                    }
                } else if (x > pointImages[zoneButtons[7][0]].getWidth() * 2 + 255 && x < pointImages[zoneButtons[7][0]].getWidth() * 2 + 255 + buttons[0].getWidth() && y < buttons[0].getHeight()) {
                    if (!StageScene.isNormalMap) {
                        this.isBusy = true;
                        pendingKey = 35;
                        pendingKeyEvent = KeyBuffer.FLAG_PRESS;
                    }
                } else {
                    // A touch outside every area clears pendingKey, so no earlier direction is
                    // replayed by handleKeyPress.
                    pendingKey = -1;
                }
                this.pressZone(x, y);
                // pressZone always runs, but player input is not updated when the previous screen
                // state was 100.
                if (prevScreenState != 100) {
                    players[0].handleInput();
                }
                break;
            case STATE_VOLUME:
            case STATE_GAME_VOLUME:
                // Either bottom corner sets the volume and then sends 108: the left corner, 50 px
                // wide, sets 10 and the right corner sets 0.
                if (x < 50 && x > 0 && y > screenHeight - 100 && y < screenHeight) {
                    setVolume(10);
                    onSliderKey(ACTION_SOFT_RIGHT);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    setVolume(0);
                    onSliderKey(ACTION_SOFT_RIGHT);
                }
                break;
            case STATE_HELP:
            case STATE_GAME_HELP:
                // Areas overlap at the corners, and the first match wins. For example, x 150, y
                // 150 lies in both the left strip and the top band, and gives 103.
                if (x < 200 && x > 0 && y > 100 && y < screenHeight - 100) {
                    onHelpKey(ACTION_LEFT);
                } else if (x > screenWidth - 200 && x < screenWidth && y > 100 && y < screenHeight - 100) {
                    onHelpKey(ACTION_RIGHT);
                } else if (x > 100 && x < screenWidth - 100 && y > screenHeight - 100 && y < screenHeight) {
                    onHelpKey(ACTION_DOWN);
                } else if (x > 100 && x < screenWidth - 100 && y > 0 && y < 200) {
                    onHelpKey(ACTION_UP);
                } else if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                    onHelpKey(ACTION_SOFT_LEFT);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    onHelpKey(ACTION_SOFT_RIGHT);
                }
                break;
            case STATE_ABOUT:
                if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    onMessageKey(ACTION_SOFT_RIGHT);
                }
                break;
            case STATE_ITEMS:
                // In this mode only the two fixed buttons respond; the break keeps the grid and
                // page arrows from being tested. These coordinates are absolute pixels and do not
                // scale with screen size.
                if (menuMode == 1) {
                    if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        pageIndex = 0;
                        handleItemScreenKey(53);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        handleItemScreenKey(53);
                    }
                    break;
                }
                // The negative cursorX values -3, -2 and -1 keep these three panel buttons apart
                // from grid cells. The loop below only assigns columns 0..2.
                if (x > 0 && x < images[0].getWidth() && y > anchorBottom + offsetY && y < anchorBottom + offsetY + images[0].getHeight()) {
                    cursorX = -3;
                    handleItemScreenKey(53);
                } else if (x > 0 && x < images[1].getWidth() && y > anchorHalf + offsetY - images[1].getHeight() && y < anchorHalf + offsetY) {
                    cursorX = -2;
                    handleItemScreenKey(53);
                } else if (x > panelWidth - images[2].getWidth() && x < panelWidth && y > (screenHeight >> 1) + offsetY - (images[2].getHeight() >> 1) && y < (screenHeight >> 1) + offsetY + (images[2].getHeight() >> 1)) {
                    cursorX = -1;
                    handleItemScreenKey(53);
                } else if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                    handleItemScreenKey(ACTION_SOFT_RIGHT);
                }
                // Once the cursor row reaches gridRows, the grid scrolls up by cursorY - gridRows
                // + 1 rows of 61 px. For example, gridRows 4 and cursorY 5 give an offset of 2, so
                // the grid shifts up 122 px. The offset is fixed before any cell is tested.
                int shopOffset = (cursorY >= gridRows ? (cursorY - gridRows + 1) : 0);
                for (int shopX = 0; shopX < 3; shopX++) { // 列
                    for (int shopY = 0; shopY < 4; shopY++) { // 行
                        // Each cell is 61 px square, starting 8 px past panelWidth. With no
                        // offset, cell (1, 2) is drawn at x panelWidth+79..panelWidth+140 and y
                        // 130..191.
                        // Columns step 71 px as drawn, so the 10 px gap after a cell counts for it.
                        if (x > panelWidth + 8 + shopX * 71 && x < panelWidth + 8 + (shopX + 1) * 71 && y > shopY * 61 + 8 - shopOffset * 61 && y < (shopY + 1) * 61 + 8 - shopOffset * 61) {
                            cursorX = shopX;
                            cursorY = shopY;
                            handleItemScreenKey(53);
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
            case STATE_GAME_MENU:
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
                        onMainMenuKey(ACTION_SOFT_RIGHT);
                        break;
                    } else if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                        onMainMenuKey(ACTION_SOFT_LEFT);
                        break;
                    }
                }
                break;
            case STATE_TALK:
            case STATE_SCRIPT_DIALOG:
                // In these states any touch, wherever it lands, sends 102.
                pendingKeyEvent = KeyBuffer.FLAG_PRESS;
                GameUtil.textAdvanceRequested = true;
                pendingKey = ACTION_DOWN;
                break;
            case STATE_SHOP_BUY:
                pendingKey = -1;
                if (menuMode == 0) {
                    for (int eqX = 0; eqX < 3; eqX++) { // 列
                        for (int eqY = 0; eqY < 3; eqY++) { // 行
                            // This is a 3 by 3 grid of 71 by 61 px cells starting at (122, 61).
                            // Cell (2, 1) spans x 264..335 and y 122..183.
                            if (x > eqX * 71 + 122 && x < (eqX + 1) * 71 + 122 && y > eqY * 61 + 61 && y < (eqY + 1) * 61 + 61) {
                                cursorX = eqX;
                                cursorY = eqY;
                                onShopBuyKey(53);
                                break;
                            }
                        }
                    }
                    if (x > 357 && x < 436 && y > 231 && y < 261) {
                        onShopBuyKey(ACTION_SOFT_RIGHT);
                    }
                } else if (menuMode == 1) {
                    if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        onShopBuyKey(53);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onShopBuyKey(53);
                    }
                } else if (menuMode == 3) {
                    // The left and right halves leave a 40 px gap on each side of the centre and
                    // reach 40 px below mid-height. In this mode the left fixed button sends 108,
                    // not 53.
                    if (x > 0 && x < (screenWidth >> 1) - 40 && y > 0 && y < (screenHeight >> 1) + 40) {
                        onShopBuyKey(ACTION_LEFT);
                    } else if (x > (screenWidth >> 1) + 40 && x < screenWidth && y > 0 && y < (screenHeight >> 1) + 40) {
                        onShopBuyKey(ACTION_RIGHT);
                    } else if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        onShopBuyKey(ACTION_SOFT_RIGHT);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onShopBuyKey(53);
                    }
                }
                break;
            case STATE_SHOP_SELL:
                pendingKey = -1;
                if (menuMode == 3) {
                    if (x > 0 && x < (screenWidth >> 1) - 40 && y > 0 && y < (screenHeight >> 1) + 40) {
                        onShopSellKey(ACTION_LEFT);
                    } else if (x > (screenWidth >> 1) + 40 && x < screenWidth && y > 0 && y < (screenHeight >> 1) + 40) {
                        onShopSellKey(ACTION_RIGHT);
                    } else if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        pageIndex = 0;
                        onShopSellKey(ACTION_SOFT_RIGHT);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onShopSellKey(53);
                    }
                    break;
                }
                if (menuMode == 1) {
                    if (x > 31 && x < 108 && y > 231 && y < 261) {
                        detailCursor = 0;
                        pageIndex = 0;
                        onShopSellKey(53);
                    } else if (x > 372 && x < 451 && y > 231 && y < 261) {
                        detailCursor = 1;
                        onShopSellKey(53);
                    }
                    break;
                }
                int bagOffset = (cursorY >= gridRows ? (cursorY - gridRows + 1) : 0);
                for (int bx = 0; bx < 3; bx++) { // 列
                    for (int by = 0; by < 4; by++) { // 行
                        if (x > panelWidth + 8 + bx * 71 && x < panelWidth + 8 + (bx + 1) * 71 && y > by * 61 + 8 - bagOffset * 61 && y < (by + 1) * 61 + 8 - bagOffset * 61) {
                            cursorX = bx;
                            cursorY = by;
                            onShopSellKey(53);
                            break;
                        }
                    }
                }
                // The page index goes back to 0 after the bag handler has run.
                if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                    onShopSellKey(ACTION_SOFT_RIGHT);
                    pageIndex = 0;
                }
                if (x > screenWidth >> 1 && x < (screenWidth >> 1) + moveImages[2].getWidth() && y > screenHeight - moveImages[2].getHeight()) { // 上一页
                    pageIndex = --pageIndex < 0 ? 0 : pageIndex;
                } else if (x > (screenWidth >> 1) + 20 + moveImages[1].getWidth() && x < (screenWidth >> 1) + 20 + moveImages[1].getWidth() * 2 && y > screenHeight - moveImages[2].getHeight()) { // 下一页
                    pageIndex = ++pageIndex > maxPage ? maxPage : pageIndex;
                }
                break;
            case STATE_MAP:
                switch (mapMode) {
                    case 1:
                        if (!cursorLocked) {
                            // The icon hit box reaches half the icon height above the point but
                            // the full icon height below it.
                            if (x > mapCoords[cellIndex][0] - (iconImages[8].getWidth() >> 1) && x < mapCoords[cellIndex][0] + (iconImages[8].getWidth() >> 1) && y > mapCoords[cellIndex][1] - (iconImages[8].getHeight() >> 1) && y < mapCoords[cellIndex][1] + iconImages[8].getHeight()) {
                                onStageKey(53);
                            } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                                // This break exits the mapMode switch, so a touch in the
                                // bottom-right corner adds no chat line.
                                break;
                            } else {
                                StageScene.addChatLine(texts[47]);
                            }
                        } else if (cursorLocked && (x <= screenWidth - 50 || x >= screenWidth || y <= screenHeight - 50 || y >= screenHeight)) { // 不是取消键
                            if (x > 0 && x < 150) {
                                onStageKey(ACTION_RIGHT);
                                break;
                            } else if (x > screenWidth - 150 && x < screenWidth) {
                                onStageKey(ACTION_LEFT);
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
                                onStageKey(ACTION_SOFT_RIGHT);
                            }
                        } else if (cursorLocked) {
                            if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                                onStageKey(ACTION_SOFT_RIGHT);
                            } else if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                                onStageKey(ACTION_SOFT_LEFT);
                            }
                        }
                        break;
                }
                break;
            case STATE_SCRIPT:
                if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    pendingKeyEvent = KeyBuffer.FLAG_PRESS;
                    GameUtil.textAdvanceRequested = true;
                    pendingKey = ACTION_SOFT_RIGHT;
                } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < screenHeight - (moveImages[1].getHeight() + 5) * 2 + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_UP);
                    pendingKey = ACTION_UP;
                    GameUtil.textAdvanceRequested = true;
                } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - moveImages[1].getHeight() && y < screenHeight - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_DOWN);
                    pendingKey = ACTION_DOWN;
                    GameUtil.textAdvanceRequested = true;
                } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_LEFT);
                    pendingKey = ACTION_LEFT;
                    GameUtil.textAdvanceRequested = true;
                } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() && y < screenHeight - (moveImages[1].getHeight() + 5 >> 1) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                    players[0].handleKeyCommand(ACTION_RIGHT);
                    pendingKey = ACTION_RIGHT;
                    GameUtil.textAdvanceRequested = true;
                }
                if (awaitedKey == 9) {
                    for (int tabIdx = 0; tabIdx < categoryNames.length; tabIdx++) {
                        if (x > tabIdx * 50 + 20 && x < (tabIdx + 1) * 50 + 20 && y > 0 && y < 26) {
                            selectedTab = tabIdx;
                            selectedRow = 0;
                        }
                    }
                    // The row count is read after the tab strip above, so a touch that changed the
                    // tab is tested against the new tab's rows. Rows are 40 px tall, starting at
                    // offsetY + 30.
                    for (int rowIdx = 0; rowIdx < EffectSprite.skillIds[players[0].elementType][selectedTab].length; rowIdx++) {
                        if (x > 20 && x < screenWidth - 20 && y > offsetY + 30 + rowIdx * 40 && y < offsetY + 30 + (rowIdx + 1) * 40) {
                            if (selectedTab == 0) {
                                selectedRow = rowIdx;
                                int entryId = EffectSprite.skillIds[players[0].elementType][selectedTab][selectedRow];
                                // 解析以分号分隔的索引列表
                                String[] parts = split(skillPatterns[entryId], ";");
                                patternBoxes = new int[parts.length];
                                // Every hotspot and slot count is cleared before the new entry is
                                // marked, so no marks from the previous entry survive.
                                for (int k = 0; k < boxStates.length; k++) {
                                    boxStates[k] = 0;
                                    slotCounts[k] = 0;
                                }
                                for (int k = 0; k < parts.length; k++) {
                                    patternBoxes[k] = Integer.parseInt(parts[k]);
                                    boxStates[Integer.parseInt(parts[k])] = 1;
                                }
                                blinkFrame = 0;
                                patternStep = 0;
                                patternLength = parts.length;
                                lastIndex = patternLength - 1;
                                barProgress = 0;
                                holdFrame = 0;
                                missCount = 0;
                                failFrame = 0;
                                scriptRunning = true;
                                waitTicks = 2;
                            }
                            break;
                        }
                    }
                }
                pressZone(x, y);
                players[0].handleInput();
                break;
            case STATE_STATUS:
                if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    handleBackKey(ACTION_SOFT_RIGHT);
                }
                break;
            case STATE_SKILLS:
            case STATE_CAST_SKILLS:
                if (x > screenWidth - 40 && x < screenWidth && y > screenHeight - 40 && y < screenHeight) {
                    onCategoryKey(ACTION_SOFT_RIGHT);
                }
                for (int tabIdx = 0; tabIdx < categoryNames.length; tabIdx++) {
                    if (x > tabIdx * 50 + 20 && x < (tabIdx + 1) * 50 + 20 && y > 0 && y < 26) {
                        selectedTab = tabIdx;
                        selectedRow = 0;
                    }
                }
                for (int rowIdx = 0; rowIdx < EffectSprite.skillIds[this.players[0].elementType][selectedTab].length; rowIdx++) {
                    if (x > 20 && x < screenWidth - 20 && y > offsetY + 30 + rowIdx * 40 && y < offsetY + 30 + (rowIdx + 1) * 40) {
                        selectedRow = rowIdx;
                        onCategoryKey(53);
                        break;
                    }
                }
                // Only state 22 has this bottom-left button, sized from the first active icon plus
                // 30 px.
                if (screenState == STATE_SKILLS && x > 0 && x < buttonImages[activeIds[0]].getWidth() + 30 && y > screenHeight + offsetY - buttonImages[activeIds[0]].getHeight() - 10 && y < screenHeight) {
                    onCategoryKey(53);
                }
                break;
            case STATE_TASKS:
                if (x > (screenWidth >> 1) - moveImages[0].getWidth() - (moveImages[0].getWidth() >> 1) && x < (screenWidth >> 1) - (moveImages[0].getWidth() >> 1) && y > screenHeight - moveImages[0].getHeight()) {
                    onTaskKey(ACTION_UP);
                } else if (x > screenWidth >> 1 && x < (screenWidth >> 1) + moveImages[1].getWidth() && y > screenHeight - moveImages[0].getHeight()) {
                    onTaskKey(ACTION_DOWN);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    onTaskKey(ACTION_SOFT_RIGHT);
                } else {
                    // Any touch that misses the arrows and the cancel corner confirms.
                    onTaskKey(53);
                }
                break;
            case STATE_SLOTS:
                // Slot numbers start at 1. Each slot is 45 px tall from slotListY + 30, so slotListY
                // 40 puts slot 1 at y 70..115. There is no break, so each matching slot calls the
                // handler.
                for (int slotIdx = 1; slotIdx < 6; slotIdx++) {
                    if (x > slotListX && x < screenWidth - 20 && y > slotListY + (slotIdx - 1) * 45 + 30 && y < slotListY + slotIdx * 45 + 30) {
                        layoutMode = slotIdx;
                        handleSlotKey(53);
                    }
                }
                if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                    handleSlotKey(ACTION_SOFT_LEFT);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    handleSlotKey(ACTION_SOFT_RIGHT);
                }
                break;
            case STATE_SLOT_MENU:
                for (int menuIdx = 0; menuIdx < menuItems.length; menuIdx++) {
                    // Rows are 40 px tall and start at screenHeight / 2 - 60. For example,
                    // screenHeight 320 gives row 0 at y 100..140.
                    if (x > 30 && x < screenWidth - 30 && y > screenHeight / 2 - 70 + 10 + menuIdx * 40 && y < screenHeight / 2 - 70 + 10 + (menuIdx + 1) * 40) {
                        menuIndex = menuIdx;
                        handleSlotMenuKey(53);
                    }
                }
                if (x > 0 && x < 100 && y > screenHeight - 100 && y < screenHeight) {
                    handleSlotMenuKey(ACTION_SOFT_LEFT);
                } else if (x > screenWidth - 100 && x < screenWidth && y > screenHeight - 100 && y < screenHeight) {
                    handleSlotMenuKey(ACTION_SOFT_RIGHT);
                }
                break;
            case 556:
                pendingKey = -1;
                if (menuMode == 0) {

                    for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
                        // Each slot row is as tall as its own item icon: row i spans h*i + 50 to
                        // h*(i+1) + 50. Rows only line up when all three icons share one height.
                        if (y > itemIcons[items[playerBag.getItemId(slotIndex)].imageId].getHeight() * slotIndex + 50 && y < (slotIndex + 1) * itemIcons[items[playerBag.getItemId(slotIndex)].imageId].getHeight() + 50) {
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

                            // Both early returns leave the method before pendingKeyEvent is reset and
                            // before handleKeyPress runs, so such a touch dispatches nothing.
                            if (slotIndex >= playerBag.size()) {
                                return;
                            } else {
                                // With a negative cursorX, selectedItem keeps its previous value
                                // instead of taking this slot's item. An item id of 0 then stops
                                // here.
                                if (cursorX >= 0) {
                                    selectedItem = playerBag.getItemId(slotIndex);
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
                            // The product paid for is kept as bought; the full game (0) ends the trial.
                            keyHeld[menuCursor.index] = true;
                            if (menuCursor.index == 0) {
                                canStart = false;
                            }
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
                            portraitImages[0] = null;
                            portraitImages[1] = null;
                            players[0] = null;
                            Item.resetEffects();
                            Monster.instanceCount = 0;
                            loadingStep = 0;
                            screenState = 32;
                        } else {
                            screenState = 13;
                            actionPending = false;
                            cursorX = 0;
                            cursorY = 0;
                            resetPointLayout();
                            resetCountdown();
                            battleReady = false;
                            if (stageScene != null) {
                                stageScene.resetStageState();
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
                                // below with pendingKey still at -1.
                                break;
                            }
                            enabledC = true;
                        }
                    }
                }

                break;
        }
        // pendingKeyEvent is forced to 0 for every touch, so any value a branch set above never
        // reaches handleKeyPress. The handler also runs for states that never assign
        // pendingKey; those states pass on the -1 set at the top.
        pendingKeyEvent = KeyBuffer.FLAG_PRESS;
        handleKeyPress(pendingKey, pendingKeyEvent);
    }

    /**
     * pendingKey starts at -1 on each release and is dispatched at the end of the method.
     */
    @Override
    public void pointerReleased(int x, int y) {
        int i2 = 0;
        lastEvent = "pointerReleased";
        pendingKey = -1;
        if (screenState == STATE_SKILLS || screenState == STATE_CAST_SKILLS) {

            if (x > screenWidth - 40 && x < screenWidth && y > screenHeight - 40 && y < screenHeight) {

            }

        } else if (screenState == STATE_SHOP_COMMANDS) {
            for (; i2 < 3; i2++) {
                // Three 30-pixel rows start at the dialog top drawn by paintDialog. With
                // screenHeight 480 and offsetY 0 the top is 480 - 160 - 4 = 316, so the rows span
                // 316-346, 346-376 and 376-406, in a 120-pixel band centred on the screen. Bounds
                // are exclusive, so a pixel on a border hits no row.
                if (x > (screenWidth >> 1) - 60 && x < (screenWidth >> 1) + 60 && y > (screenHeight - (screenHeight / 3)) - 4 + offsetY + i2 * 30 && y < (screenHeight - (screenHeight / 3)) - 4 + offsetY + ((i2 + 1) * 30)) {
                    commandIndex = i2;
                    onCommandKey(53);
                    break;
                }
            }
        } else if (screenState == STATE_SKILL_DRAW) {
            // Writes the same released value 3 for row 4 that releaseZone uses for zone 4, then
            // returns to state 8.
            if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                zoneButtons[4][0] = 3;
                screenState = STATE_FIELD;
                resetPointLayout();
            }
        } else if (screenState == STATE_GAME_MENU) {

        } else if (screenState == STATE_SCRIPT) {
            if (x > screenWidth - 30 && x < screenWidth && y > screenHeight - 30 && y < screenHeight) {
                handleKeyRelease(ACTION_SOFT_RIGHT);
            } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < (screenHeight - (moveImages[1].getHeight() + 5) * 2) + moveImages[0].getHeight()) {
                players[0].resetStance(ACTION_UP);
                pendingKey = ACTION_UP;
            } else if (x > moveImages[0].getWidth() + 5 - 25 && x < moveImages[0].getWidth() + 5 - 25 + moveImages[0].getWidth() && y > screenHeight - moveImages[1].getHeight() && y < moveImages[0].getHeight() + (screenHeight - moveImages[1].getHeight())) {
                players[0].resetStance(ACTION_DOWN);
                pendingKey = ACTION_DOWN;
            } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].resetStance(ACTION_LEFT);
                pendingKey = ACTION_LEFT;
            } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].resetStance(ACTION_RIGHT);
                pendingKey = ACTION_RIGHT;
            }
            // Runs for every release in this state, so zone visuals reset even when a move button
            // above was hit.
            releaseZone(x, y);
        } else if (screenState == STATE_FIELD) {
            // Same layout as state 19.
            if (x > (moveImages[0].getWidth() + 5) - 25 && x < ((moveImages[0].getWidth() + 5) - 25) + moveImages[0].getWidth() && y > screenHeight - (moveImages[1].getHeight() + 5) * 2 && y < (screenHeight - (moveImages[1].getHeight() + 5) * 2) + moveImages[0].getHeight()) {
                players[0].resetStance(ACTION_UP);
                pendingKey = ACTION_UP;
            } else if (x > (moveImages[0].getWidth() + 5) - 25 && x < ((moveImages[0].getWidth() + 5) - 25) + moveImages[0].getWidth()&& y > screenHeight - moveImages[1].getHeight() && y < moveImages[0].getHeight() + (screenHeight - moveImages[1].getHeight())) {
                players[0].resetStance(ACTION_DOWN);
                pendingKey = ACTION_DOWN;
            } else if (x > 5 && x < moveImages[0].getWidth() + 5 && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].resetStance(ACTION_LEFT);
                pendingKey = ACTION_LEFT;
            } else if (x > moveImages[0].getWidth() + 5 + 20 && x < moveImages[0].getWidth() + 5 + 20 + moveImages[0].getWidth() && y > (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() && y < (screenHeight - ((moveImages[1].getHeight() + 5) >> 1)) - moveImages[1].getHeight() + moveImages[0].getHeight()) {
                players[0].resetStance(ACTION_RIGHT);
                pendingKey = ACTION_RIGHT;
            }
         else if (x > pointImages[zoneButtons[7][0]].getWidth() * 2 + 255 && x < buttons[0].getWidth() + ((pointImages[zoneButtons[7][0]].getWidth() * 2) + 255) && y < buttons[0].getHeight() && !StageScene.isNormalMap) {
                isBusy = false;
                pendingKey = 35;
                pendingKeyEvent = KeyBuffer.FLAG_RELEASE;
            }
            releaseZone(x, y);
        } else if (screenState == STATE_MAP) {
            // Runs on every release in this state, before the corner test.
            handleKeyRelease(0);
            if (x > screenWidth - 50 && x < screenWidth && y > screenHeight - 50 && y < screenHeight) {
                onStageKey(ACTION_SOFT_RIGHT);
            }
        }
        // This overwrites any flag set above or in releaseZone. handleKeyPress runs on every
        // release, with pendingKey -1 when no button was hit.
        pendingKeyEvent = KeyBuffer.FLAG_RELEASE;
        handleKeyPress(pendingKey, pendingKeyEvent);
    }

    /**
     * Press half of the zone controls; releaseZone writes the paired released values to column 0
     * (zone 1: 4 pressed, 0 released; zone 5: 11 pressed, 9 released). Zone 7 and -1 have no press
     * effect. Column 2 is set only outside compactLayout. zoneButtons needs at least nine rows of
     * three.
     */
    public void pressZone(int x, int y) {
        switch (zoneAt(x, y)) {
            case 0:
                zoneButtons[0][0] = 10;
                break;
            case 1:
                zoneButtons[1][0] = 4;
                pendingKey = 51;
                pendingKeyEvent = KeyBuffer.FLAG_PRESS;
                if (!compactLayout) {
                    zoneButtons[1][2] = 1;
                    break;
                }
                break;
            case 2:
                zoneButtons[2][0] = 5;
                pendingKey = 54;
                pendingKeyEvent = KeyBuffer.FLAG_PRESS;
                if (!compactLayout) {
                    zoneButtons[2][2] = 1;
                    break;
                }
                break;
            case 3:
                zoneButtons[3][0] = 6;
                pendingKey = 57;
                pendingKeyEvent = KeyBuffer.FLAG_PRESS;
                if (!compactLayout) {
                    zoneButtons[3][2] = 1;
                    break;
                }
                break;
            case 4:
                zoneButtons[4][0] = 7;
                if (!compactLayout) {
                    zoneButtons[4][2] = 1;
                }
                // A zone 4 press sends no action. It only sets magicScreenRequested, and only off the
                // normal map.
                if (!StageScene.isNormalMap) {
                    magicScreenRequested = true;
                    break;
                }
                break;
            case 5:
                zoneButtons[5][0] = 11;
                break;
            case 6:
                zoneButtons[6][0] = 13;
                break;
            case 8:
                zoneButtons[8][0] = 15;
                break;
        }
    }

    /**
     * Paints nothing, not even the dialog message, until both cachedSprites and iconImages are
     * set. ty centres cachedSprites[0] vertically: screenHeight 480 and a 320-pixel-high image
     * give ty 80 plus offsetY.
     */
    public void paintMapScreen(Graphics graphics) {
        int ty;
        if (cachedSprites != null && iconImages != null) {
            ty = ((screenHeight - cachedSprites[0].getHeight()) >> 1) + offsetY;

            switch (mapMode) {
                case 1:
                    graphics.drawImage(cachedSprites[0], baseX, ty, 0);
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
                        graphics.drawImage(iconImages[8], baseX + mapCoords[cellIndex][0], mapCoords[cellIndex][1] + ty, 3);
                    }
                    if (cursorLocked) {
                        graphics.setColor(0);
                        graphics.fillRect(61, offsetY + 122, screenWidth - 122, screenHeight - 122 - 61);
                        drawFrameBox(graphics, 61, offsetY + 122, screenWidth - 122, screenHeight - 122 - 61);
                        graphics.setColor(16777215);
                        graphics.setFont(font);
                        graphics.drawString(stageScene.name, (screenWidth >> 1) - (graphics.getFont().stringWidth(stageScene.name) >> 1), cellHeight + 122 + offsetY, 0);
                        graphics.setFont(Font.getDefaultFont());
                        // The 18x18 cursor box sits at the horizontal centre shifted by
                        // cursorOffset, and 61 pixels below the vertical centre. With screenWidth
                        // 320 and cursorOffset 0, cx is 151. Strip sprites are drawn 6 pixels up
                        // and left of the box.
                        int cx = (screenWidth >> 1) - 9 + cursorOffset;

                        int cy = ((screenHeight >> 1) + 61) - 9 + offsetY;
                        graphics.setClip(91, offsetY + 122, screenWidth - 122 - 61, screenHeight - 122 - 61);
                        graphics.setColor(16711680);
                        graphics.fillRect(cx, cy, 18, 18);
                        if (mapAutoScroll) {
                            // Scrolling rows count from the start, so entry zoneFrame lands on the
                            // cursor box and each neighbour is one cachedSprites[1] width further
                            // along.
                            for (int ix = 0; ix < mapRows[cellIndex].length; ix++) {
                                graphics.drawImage(cachedSprites[mapRows[cellIndex][ix]], (cx - 6) + (ix - zoneFrame) * cachedSprites[1].getWidth(), cy - 6, 0);
                            }
                        } else {
                            // Non-scrolling rows count from the far end, so the entry at index
                            // length-1-zoneFrame lands on the cursor. With 6 entries and zoneFrame
                            // 0, entry 5 sits under the cursor and entries 0 to 4 extend to its
                            // left.
                            for (int ix = 0; ix < mapRows[cellIndex].length; ix++) {
                                graphics.drawImage(cachedSprites[mapRows[cellIndex][ix]], (cx - 6) + ((ix - mapRows[cellIndex].length + zoneFrame + 1) * cachedSprites[1].getWidth()), cy - 6, 0);
                            }
                        }
                        // Called with the full-screen rectangle once the strip is drawn.
                        graphics.setClip(0, offsetY, screenWidth, screenHeight);
                    }
                    paintBackButton(graphics);
                    break;
                case 2:
                    graphics.drawImage(cachedSprites[0], baseX, ty, 0);
                    drawFrameBox(graphics, baseX, offsetY, cachedSprites[0].getWidth(), screenHeight);
                    // StageScene.stageUnlocked needs at least as many entries as mapCoords. Locked
                    // stages get the cachedSprites[11] overlay.
                    for (int idx = 0; idx < mapCoords.length; idx++) {
                        if (!StageScene.stageUnlocked[idx]) {
                            graphics.drawImage(cachedSprites[11], baseX + mapCoords[idx][0], mapCoords[idx][1] + ty, 3);
                        }
                    }
                    if (animFrame % 6 != 2 && animFrame % 6 != 3) {
                        graphics.drawImage(iconImages[8], baseX + mapCoords[cellIndex][0], mapCoords[cellIndex][1] + ty, 3);
                    }
                    if (cursorLocked) {
                        graphics.setColor(0);
                        graphics.fillRect(0, screenHeight - 122 + offsetY, screenWidth, 122);
                        drawFrameBox(graphics, 0, screenHeight - 122 + offsetY, screenWidth, 122);
                        graphics.setColor(16777215);
                        graphics.setFont(font);
                        graphics.drawString(texts[20], 30, (screenHeight - 122) + 8 + offsetY, 0);
                        graphics.drawString(StageScene.transNames[cellIndex], graphics.getFont().stringWidth(texts[20]) + 30, (screenHeight - 122) + 8 + offsetY, 0);
                        graphics.setFont(Font.getDefaultFont());
                        graphics.drawString(texts[18], 8, (screenHeight - 8) + offsetY, 36);
                        graphics.drawString(texts[19], screenWidth - 8, (screenHeight - 8) + offsetY, 40);
                    } else {
                        paintBackButton(graphics);
                    }
                    break;
            }

            // Runs for every mapMode, including values neither case above handles.
            stageScene.drawMessage(graphics);
        }
    }

    /**
     * Zones 0 and 5 toggle compactLayout. Entering compact sets column 2 of every row to 1 except
     * row 5; leaving it clears them all and sets only row 5.
     */
    public void releaseZone(int x, int y) {
        switch (zoneAt(x, y)) {
            case 0:
                zoneButtons[0][0] = 8;
                if (compactLayout) {
                    for (int i = 0; i < zoneButtons.length; i++) {
                        zoneButtons[i][2] = 0;
                    }
                    zoneButtons[5][2] = 1;
                    compactLayout = false;
                    break;
                }
                break;
            case 1:
                zoneButtons[1][0] = 0;
                pendingKey = 51;
                pendingKeyEvent = KeyBuffer.FLAG_RELEASE;
                if (!compactLayout) {
                    zoneButtons[1][2] = 0;
                    break;
                }
                break;
            case 2:
                zoneButtons[2][0] = 1;
                pendingKey = 54;
                pendingKeyEvent = KeyBuffer.FLAG_RELEASE;
                if (!compactLayout) {
                    zoneButtons[2][2] = 0;
                    break;
                }
                break;
            case 3:
                zoneButtons[3][0] = 2;
                pendingKey = 57;
                pendingKeyEvent = KeyBuffer.FLAG_RELEASE;
                if (!compactLayout) {
                    zoneButtons[3][2] = 0;
                    break;
                }
                break;
            case 4:
                zoneButtons[4][0] = 3;
                pendingKey = 35;
                pendingKeyEvent = KeyBuffer.FLAG_RELEASE;

                if (!compactLayout) {
                    zoneButtons[4][2] = 0;
                    break;
                }
                break;
            case 5:
                zoneButtons[5][0] = 9;
                if (!compactLayout) {
                    for (int i2 = 0; i2 < zoneButtons.length; i2++) {
                        zoneButtons[i2][2] = 1;
                    }
                    zoneButtons[5][2] = 0;
                    compactLayout = true;
                    break;
                }
                break;
            case 6:
                zoneButtons[6][0] = 12;
                if (StageScene.isNormalMap || screenState != STATE_FIELD) {
                    break;
                } else {
                    players[0].handleKeyCommand(42);
                    break;
                }
             // Zone 7 is only returned off the normal map, and it triggers 48 in any screenState.
             case 7:
                 players[0].handleKeyCommand(48);
                 break;
            case 8:
                zoneButtons[8][0] = 14;

                // zoneAt returns 8 on the normal map and 6 otherwise for the same top rectangle.
                // Together with case 6, this rectangle triggers action 42 in state 8 on either
                // kind of map.
                if (!StageScene.isNormalMap || screenState != STATE_FIELD) {
                    break;
                } else {
                    players[0].handleKeyCommand(42);
                    break;
                }

            // When no zone is hit, rows 0 to 5 return to their released values; the loop gives
            // rows 1-4 the values 0-3 that cases 1-4 write. Row 5 column 2 is left as it is.
            default:
                zoneButtons[0][0] = 8;
                zoneButtons[5][0] = 9;
                if (!compactLayout) {
                    zoneButtons[0][2] = 0;
                }
                for (int i3 = 0; i3 < 4; i3++) {
                    zoneButtons[i3 + 1][0] = i3;
                    if (!compactLayout) {
                        zoneButtons[i3 + 1][2] = 0;
                    }
                }
                return;
        }
    }

    public void paintMap(Graphics graphics) {
        drawFrame(graphics, 61, 61, screenWidth - 122, screenHeight - 122);
        paintScaledArrow(graphics, players[0].status, 122, 122, 0);
    }

    /**
     * Runs until loopRunning is cleared, then destroys the midlet. An exception in a frame is printed
     * and the loop carries on with the next frame.
     */
    @Override
    public void run() {
        loopRunning = true;
        while (loopRunning) {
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
                    pendingKeyEvent = KeyBuffer.FLAG_TICK;
                    KeyBuffer.pushKey(KeyBuffer.getLastKey() & 0xffffff, pendingKeyEvent);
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
                        GameUtil.log(e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GameUtil.log("midlet.destroyApp");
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
        // pointImages frame selected by zoneButtons[7][0], so their size follows that value.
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
        } else if (x > 255 & x < 255 + pointImages[zoneButtons[7][0]].getWidth() && y > 0 && y < pointImages[zoneButtons[7][0]].getHeight()) {
            if (!StageScene.isNormalMap) w = 7;
            else w = -1;
        } else if (x > 255 + pointImages[zoneButtons[7][0]].getWidth() & x < 255 + pointImages[zoneButtons[7][0]].getWidth() * 2 && y > 0 && y < pointImages[zoneButtons[7][0]].getHeight()) {
            if (StageScene.isNormalMap) w = 8;
            else w = 6;
        } else {
            w = -1;
        }
        return w;
    }

    /**
     * dialogStep advances once per paint. Steps 0-2 grow the rounded box from a quarter to a half
     * of full size, step 3 shows it full, steps 4-6 shrink it back, and step 7 applies the
     * outcome. Each box has a black copy 2 pixels lower and right as a shadow. Example with
     * screenWidth 320 and screenHeight 480: dy is 312, gh 160, y 316, and step 0 draws 78x40 at x
     * 121, y 376.
     */
    public void paintDialog(Graphics graphics) {

        stageScene.drawStage(graphics);

        if (backLocked) {

            if (awaitedKey == 8) {
                drawTabScreen(graphics);
            } else if (awaitedKey == 9) {
                paintSignPattern(graphics);
            }
        }

        int y = (screenHeight - (screenHeight / 3)) - 4 + offsetY;
        int dy = screenWidth - 8;
        int gh = screenHeight / 3;
        switch (dialogStep) {
            case 0:
                graphics.setColor(0);
                graphics.fillRoundRect(((dy - (dy / 4)) / 2) + 6, ((y + ((gh - (gh / 4)) / 2)) + 2) , dy / 4, gh / 4, 20, 20);
                graphics.setColor(13428646);
                graphics.fillRoundRect((dy - (dy / 4)) / 2 + 4, (gh - (gh / 4)) / 2 + y  ,dy / 4,gh / 4, 20, 20);
                dialogStep++;
                break;
            case 1:
                graphics.setColor(0);
                graphics.fillRoundRect(((dy - (dy / 3)) / 2) + 6, (y + ((gh - (gh / 3)) / 2)) + 2, dy / 3, gh / 3, 20, 20);
                graphics.setColor(13428646);
                graphics.fillRoundRect((dy - (dy / 3)) / 2 + 4, (gh - (gh / 3)) / 2 + y , dy / 3, gh / 3, 20, 20);
                dialogStep++;
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRoundRect(((dy - (dy / 2)) / 2) + 6, (y + ((gh - (gh / 2)) / 2)) + 2, dy / 2, gh / 2, 20, 20);
                graphics.setColor(13428646);
                graphics.fillRoundRect((dy - (dy / 2)) / 2 + 4, (gh - (gh / 2)) / 2 + y , dy / 2, gh / 2, 20, 20);
                dialogStep++;
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRoundRect(6, y + 2  , dy, gh, 20, 20);

                graphics.setColor(13428646);
                graphics.fillRoundRect(4, y , dy, gh, 20, 20);
                // Here step 3 advances only in states 14 and 20, when drawShadowTextLines returns
                // true; state 15 does not advance it.
                switch (screenState) {
                    case STATE_TALK:
                    case STATE_SCRIPT_DIALOG:
                        switch (faceId) {
                            case 1:
                                graphics.drawImage(portraitImages[0], 4, y, 36);
                                break;
                        }

                        graphics.setFont(font);
                        // The text grid is dy / cellWidth - 1 columns by (screenHeight / 3) /
                        // cellHeight - 1 rows.
                        if (GameUtil.drawShadowTextLines(graphics, dy / cellWidth - 1, (screenHeight / 3) / cellHeight - 1, cellWidth / 2 + 8, y - cellHeight / 2, cellWidth, cellHeight)) {
                            dialogStep++;
                        }
                        graphics.setFont(Font.getDefaultFont());
                        break;

                    case STATE_SHOP_COMMANDS:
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
                            graphics.drawString(texts[i2 + 3], (screenWidth >> 1) + 1 - graphics.getFont().charWidth('\u554a'), (i2 * 30) + y + 1, 0);

                            graphics.setColor(0);
                            if (i2 == commandIndex) {
                                graphics.setColor(16711680);
                            }
                            graphics.drawString(texts[i2 + 3], (screenWidth >> 1) - graphics.getFont().charWidth('\u554a'), (i2 * 30) + y, 0);
                            k = i2 + 1;
                        }
                }
                break;
            case 4:
                graphics.setColor(0);
                graphics.fillRoundRect(((dy - (dy / 2)) / 2) + 6, (y + ((gh - (gh / 2)) / 2)) + 2, dy / 2, gh / 2, 20, 20);
                graphics.setColor(13428646);
                graphics.fillRoundRect((dy - (dy / 2)) / 2 + 4, (gh - (gh / 2)) / 2 + y , dy / 2, gh / 2, 20, 20);
                dialogStep++;
                break;
            case 5:
                graphics.setColor(0);
                graphics.fillRoundRect(((dy - (dy / 3)) / 2) + 6, (y + ((gh - (gh / 3)) / 2)) + 2, dy / 3, gh / 3, 20, 20);
                graphics.setColor(13428646);
                graphics.fillRoundRect((dy - (dy / 3)) / 2 + 4, (gh - (gh / 3)) / 2 + y , dy / 3, gh / 3, 20, 20);
                dialogStep++;
                break;
            case 6:
                graphics.setColor(0);
                graphics.fillRoundRect(((dy - (dy / 4)) / 2) + 6, (y + ((gh - (gh / 4)) / 2)) + 2, dy / 4, gh / 4, 20, 20);
                graphics.setColor(13428646);
                graphics.fillRoundRect((dy - (dy / 4)) / 2 + 4, (gh - (gh / 4)) / 2 + y , dy / 4, gh / 4, 20, 20);
                dialogStep++;
                break;
            case 7:
                switch (screenState) {
                    case STATE_TALK:
                        // Step 7 in state 14 settles the task of the last triggered sprite. State
                        // 1 (not task 0) posts texts[0] and moves to 2. State 3 grants the reward
                        // and goes back to 1 for looping tasks, or to 4. Otherwise a sprite with
                        // groupB 1 opens the command menu in state 15, restarting the animation
                        // and skipping the checks below.
                        if (tasks[StageScene.lastTriggeredSprite.taskId].state == Task.STATE_ACCEPTED&& StageScene.lastTriggeredSprite.taskId != 0) {
                            StageScene.addChatLine(texts[0]);
                            tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_IN_PROGRESS;
                        } else if (tasks[StageScene.lastTriggeredSprite.taskId].state == Task.STATE_READY) {
                            tasks[StageScene.lastTriggeredSprite.taskId].grantReward(players[0]);
                            if (tasks[StageScene.lastTriggeredSprite.taskId].loop == 1) {
                                tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_ACCEPTED;
                            } else {
                                tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_DONE;
                            }
                        } else if (StageScene.lastTriggeredSprite.groupB == 1) {
                            screenState = STATE_SHOP_COMMANDS;
                            dialogStep=0;
                            break;
                        }
                        // Only task 13 after the game is cleared leads to state 33; every other
                        // outcome returns to state 8.
                        if (Task.gameCleared == 1 && StageScene.lastTriggeredSprite.taskId == 13) {
                            resetCurtain();
                            screenState = STATE_ENDING;
                            break;
                        } else {
                            screenState = STATE_FIELD;
                            resetPointLayout();
                        }
                        break;
                    case STATE_SCRIPT_DIALOG:
                        // State 20 restarts the animation and goes to state 19.
                        dialogStep = 0;
                        screenState = STATE_SCRIPT;
                        break;
                }
                break;
        }
    }

    /** Canvas keeps this protected; MainMidlet.pauseApp calls it. */
    @Override
    public void hideNotify() {
    }

    @Override
    public void showNotify() {
        if (screenState != STATE_LOADING_STAGE && screenState != STATE_LOADING_TITLE && screenState != 31 && musicOn && SoundPlayer.currentSound != 1) {
        }
    }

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

	public void paintVolumeScreen(Graphics g) {
		paintBackdrop(g);
		drawFrameBox(g, 0, offsetY, screenWidth, this.anchorBottom);
		drawFrameBox(g, 0, this.anchorBottom + offsetY, screenWidth, screenHeight - this.anchorBottom);
		g.setColor(16777215);
		g.drawString(texts[43], screenWidth - bodyFont.stringWidth(texts[43]) >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
		g.drawString(texts[19], screenWidth - 8, screenHeight + offsetY - 8, 40);
		g.drawString(texts[18], 5, screenHeight + offsetY - 8, 36);
		g.drawString(texts[49], screenWidth >> 1, screenHeight >> 1, 17);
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
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("magic" + recordSuffix, true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeInt(101);
			out.writeInt(stage);
			out.writeInt(1);
			out.writeInt(0);
			boolean[] port = new boolean[StageScene.stageUnlocked.length];
			// Only the first transfer point starts open.
			port[0] = true;
			for (int i = 1; i < StageScene.stageUnlocked.length; i++)
				port[i] = false;
			// There are 39 skill entries per stage. Stages 0 to 5 set two chosen entries to 0 and
			// the rest to -1. Any other stage leaves all 39 at -1.
			int[] actorSkills = new int[Player2.MAGIC_SLOTS];
			for (int i = 0; i < Player2.MAGIC_SLOTS; i++) {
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
				taskProgress[i] = Task.STATE_ACCEPTED;
			int[] enemyKills = new int[Task.enemyKills.length];
			for (int i = 0; i < Task.enemyKills.length; i++)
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
			// 17, bonusMag, starts at 0 as the bonuses do.
			save.putIntArray("actorInfo", java.util.Arrays.copyOf(actorStats, 18));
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
			GameUtil.log("=recordId: =" + recordStore.getNumRecords());
			out.close();
			// An existing slot is overwritten in place. A slot beyond the current count is reached
			// by appending.
			if (recordStore.getNumRecords() >= slot) {
				recordStore.setRecord(slot, buffer.toByteArray(), 0,
						buffer.toByteArray().length);
			} else {
				// fill the store up to the slot, then clear the padding records before it
				int empty = recordStore.getNumRecords() + 1;
				while (recordStore.getNumRecords() != slot)
					recordStore.addRecord(buffer.toByteArray(), 0,
							buffer.toByteArray().length);
				// Worked example: with 1 record and slot 4, empty starts at 2, so the loop runs
				// twice and calls deleteSaveData on 2 and 3. Record 1 and the new record 4 are kept.
				for (int i = slot - empty; i > 0; i--)
					deleteSaveData(empty++);
			}
			DataInputStream in = new DataInputStream(
					new ByteArrayInputStream(recordStore.getRecord(slot)));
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
			recordStore.closeRecordStore();
			saveBuffers[slot - 1] = buffer.toByteArray();
			buffer.close();
		} catch (Exception exception) {
			GameUtil.log("saveGame err" + exception);
			exception.printStackTrace();
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException closeFault) {
				}
			}
		}
		// This runs whether or not the save succeeded.
		saveTime();
	}

	public void paintAboutScreen(Graphics g) {
		paintBackdrop(g);
		drawFrameBox(g, 0, offsetY, screenWidth, this.anchorBottom);
		drawFrameBox(g, 0, this.anchorBottom + offsetY, screenWidth, screenHeight - this.anchorBottom);
		g.setColor(16777215);
		g.drawString(texts[42], screenWidth - bodyFont.stringWidth(texts[42]) >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
		GameUtil.textFinished = GameUtil.drawTextBlock(g, this.margin, this.boxHeight, 0,
				2, this.margin, this.anchorBottom + 4 + offsetY,
				screenWidth - this.margin * 2, screenHeight
						- this.anchorBottom - this.boxHeight + offsetY,
				-1, false);
		paintBackButton(g);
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

	public void paintHelpPages(Graphics g) {
		paintBackdrop(g);
		drawFrameBox(g, 0, offsetY, screenWidth, this.anchorBottom);
		drawFrameBox(g, 0, this.anchorBottom + offsetY, screenWidth, screenHeight - this.anchorBottom);
		g.setColor(16777215);
		// helpId selects page 1 to 3. Page 0 draws only the right marker, page 2 only the left,
		// and page 1 both. Any other value draws no title or markers.
		switch (this.helpId) {
		case 0:
			g.drawString(texts[39] + "(" + (this.helpId + 1) + "/3)",
					screenWidth - bodyFont.stringWidth(texts[39] + "(" + (this.helpId + 1) + "/3)") >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
			// animFrame % 4 moves the marker by 0 to 3 pixels, so it wobbles.
			int i = 6 + animFrame % 4 + this.margin * 2;
			g.fillTriangle(i + screenWidth - 60, (screenHeight >> 1) + offsetY, i + screenWidth -
					60, (screenHeight >> 1) + 10 + offsetY, i
					+ screenWidth + 6 - 60, (screenHeight >> 1) + 5 + offsetY);
			break;
		case 1:
			g.drawString(texts[40] + "(" + (this.helpId + 1) + "/3)",
					screenWidth - bodyFont.stringWidth(texts[40] + "(" + (this.helpId + 1) + "/3)") >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
			i = 6 + animFrame % 4 + this.margin * 2;
			g.fillTriangle(i + screenWidth - 60, (screenHeight >> 1) + offsetY, i + screenWidth -
					60, (screenHeight >> 1) + 10 + offsetY, i
					+ screenWidth + 6 - 60, (screenHeight >> 1) + 5 + offsetY);
			i = 10 - animFrame % 4 + this.margin * 2;
			g.fillTriangle(i + 6 - 35, screenHeight >> 1, i + 6 - 35, (screenHeight >> 1) + 10, i - 35, (screenHeight >> 1) + 5);
			break;
		case 2:
			g.drawString(texts[41] + "(" + (this.helpId + 1) + "/3)",
					screenWidth - bodyFont.stringWidth(texts[41] + "(" + (this.helpId + 1) + "/3)") >> 1, (this.anchorBottom - this.boxHeight >> 1) + offsetY, 0);
			i = 10 - animFrame % 4 + this.margin * 2;
			g.fillTriangle(i + 6 - 35, screenHeight >> 1, i + 6 - 35, (screenHeight >> 1) + 10, i - 35, (screenHeight >> 1) + 5);
			break;
		}
		GameUtil.textFinished = GameUtil.drawTextBlock(g, this.margin, this.boxHeight, 0,
				2, this.margin, this.anchorBottom + 4 + offsetY,
				screenWidth - this.margin * 3, screenHeight
						- this.anchorBottom - this.boxHeight, -1, false);
		// The upper arrow appears on any text page after the first. The lower one appears while
		// textFinished is false.
		if (GameUtil.textScrollLine != 0)
			paintArrow(g, screenWidth - 61 + 4 + 30, this.anchorBottom + offsetY + 30 +
					animFrame % 4, 0);
		if (!GameUtil.textFinished) {
			paintArrow(g, screenWidth - 61 + 4 + 30, screenHeight +
					offsetY - 61 + animFrame % 4, 1);
		}
		paintBackButton(g);
	}

	public void paintArrows(Graphics g) {
		if (this.arrowImages[0] != null) {
			g.setColor(0);
			g.fillRect(0, 0 + offsetY, screenWidth, screenHeight);
			g.drawImage(this.arrowImages[0], 0, 0 + offsetY, 0);
			int i = this.arrowImages[this.cursorIndex + 1].getWidth();
			// This centers the selected image on panelWidth. For example, width 40 and panelWidth
			// 120 give x = 100.
			int k = i >> 1;
			k = this.panelWidth - k;
			int l = screenHeight + offsetY - this.arrowImages[this.cursorIndex + 1].getHeight() * 2;
			g.drawImage(this.arrowImages[this.cursorIndex + 1], k, l, 0);
			g.setColor(16777215);
			paintScaledArrow(g, k + animFrame % 4 - 4 - 8, l + 12, 2, 5);
			paintScaledArrow(g, k + this.arrowImages[this.cursorIndex + 1].getWidth() -
					animFrame % 4 + 8, l + 12, 3, 5);
		}
	}

	public void paintTitleScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, offsetY, screenWidth, screenHeight);
		// The background loads only once. If loading fails it stays null and is retried on the
		// next paint.
		if (this.background == null)
			try {
				this.background = Image.createImage("/mainbg.png");
			} catch (IOException iOException) {
				iOException.printStackTrace();
			}
		g.drawImage(this.background, 0, 0, 0);
		// arrowImages[21] is drawn only on ticks that are multiples of 50. blinkTick is not
		// changed in this method.
		if (this.blinkTick % 50 == 0)
			g.drawImage(this.arrowImages[21], 114, 56, 0);
		g.drawImage(this.arrowImages[19], screenWidth - 20, screenHeight >> 1, 24);
		g.drawImage(this.arrowImages[this.flickerFrame + 4], screenWidth - 8, (screenHeight >> 1) - 13, 24);
		g.drawImage(this.arrowImages[this.cursorIndex + 13], screenWidth - 50, (screenHeight >> 1) + 5, 24);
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
		g.drawImage(this.arrowImages[1], i, (screenHeight >> 1) -
				this.arrowImages[1].getHeight() - 5 - this.bobOffset, 24);
		g.drawImage(this.arrowImages[3], i, (screenHeight >> 1) +
				this.arrowImages[3].getHeight() + 5 + this.bobOffset, 24);
	}

	public void paintMainMenu(Graphics g) {
		this.stageScene.drawStage(g);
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
		// Rows 6 and 7 stand for entries 7 and 8 when the images below skip one.
		int highlightRow = selectedIndex;
		if (altArt && !MainMidlet.isPaused && selectedIndex > 6) {
			highlightRow--;
		}
		for (idx = 0; idx < this.menuLabels.length; idx++) {
			if (idx == highlightRow)
				g.setColor(16762368);
			else
				g.setColor(13542255);
			// Odd rows start shifted right by menuSlideOffset and even rows shifted left. menuSlideOffset
			// drops by 2 for each row drawn, not for each frame, and stops at 0. With 50 and five
			// rows, it loses 10 per frame, so the slide ends after five frames.
			if (idx % 2 == 1) {
				this.slideX = menuSlideOffset;
			} else {
				this.slideX = -menuSlideOffset;
			}
			if (menuSlideOffset - 2 > 0) {
				menuSlideOffset -= 2;
			} else {
				menuSlideOffset = 0;
			}
			g.fillRect(this.listX + this.iconWidth +
					this.slideX, this.listY +
					(this.itemHeight + this.rowGap) * idx, this.itemWidth, this.itemHeight);
			// Screens at least 240 high take the row caps from commandImages[12] and [13]. Shorter
			// screens use images[12] and [14].
			if (screenHeight >= 240) {
				g.drawImage(this.commandImages[12], this.listX + this.slideX, this.listY +
						(this.itemHeight + this.rowGap) * idx, 0);
				if (altArt) {
					// With altArt, rows from index 6 on skip commandImages[6] unless the game is
					// paused. Without altArt, every row reads one image further on.
					if (MainMidlet.isPaused || idx < 6) {
						g.drawImage(this.commandImages[idx], this.listX +
								this.iconWidth + this.slideX, this.listY +
								(this.itemHeight + this.rowGap) * idx, 0);
					} else {
						g.drawImage(this.commandImages[idx + 1], this.listX +
								this.iconWidth + this.slideX, this.listY +
								(this.itemHeight + this.rowGap) * idx, 0);
					}
				} else {
					g.drawImage(this.commandImages[idx + 1], this.listX +
							this.iconWidth + this.slideX, this.listY +
							(this.itemHeight + this.rowGap) * idx, 0);
				}
				g.drawImage(this.commandImages[13], this.listX + this.iconWidth + this.itemWidth +
						this.slideX, this.listY + (this.itemHeight + this.rowGap) * idx, 0);
				continue;
			}
			g.drawImage(images[12], this.listX + this.slideX, this.listY +
					(this.itemHeight + this.rowGap) * idx, 0);
			g.drawImage(this.commandImages[idx], this.listX +
					this.iconWidth + this.slideX, this.listY +
					(this.itemHeight + this.rowGap) * idx, 0);
			g.drawImage(images[14], this.listX + this.iconWidth + this.itemWidth +
					this.slideX, this.listY + (this.itemHeight + this.rowGap) * idx, 0);
		}
		// While quitPromptOpen is set, a bar showing texts[45] replaces the normal footer.
		if (quitPromptOpen) {
			g.setFont(font);
			g.setColor(16777215);
			drawFrame(g, 0, screenHeight - this.boxHeight * 2 + offsetY, screenWidth -
					1, this.boxHeight * 2 - 1, this.footerImages);
			g.drawString(texts[45], screenWidth - font.stringWidth(texts[45]) >> 1, screenHeight -
					this.boxHeight * 2 + 2 + offsetY, 0);
			g.drawString(texts[18], 4, screenHeight + offsetY - 2, 36);
			g.drawString(texts[19], screenWidth - 2, screenHeight + offsetY - 2, 40);
		} else {
			paintBackButton(g);
		}
	}

	public boolean equalsText(String text, String other) {
		return text.equals(other);
	}

	public void paintIntro(Graphics g) {
		// The intro runs for 28 paints. On the 20th it resets animStep and animPhase.
		if (this.stageNameTick < 28) {
			drawWavyImage(g, StageScene.sceneImages[10], (screenWidth >> 1) -
					(StageScene.sceneImages[10].getWidth() >> 1), (screenHeight >> 1) -
					(StageScene.sceneImages[10].getHeight() >> 1));
			g.setFont(font);
			drawWobblingText(g, this.stageScene.name, (screenWidth >> 1) -
					(g.getFont().stringWidth(this.stageScene.name) >> 1), (screenHeight >> 1) -
					(g.getFont().getHeight() >> 1));
			g.setFont(Font.getDefaultFont());
			this.stageNameTick++;
			if (this.stageNameTick == 20) {
				this.animStep = 0;
				this.animPhase = 0;
			}
		}
	}

	/**
	 * The work of one frame, run by run() before each repaint. The key or touch that keyPressed,
	 * keyReleased or a pointer handler left in pendingKey and pendingKeyEvent reaches the handler of the
	 * current screen through dispatchPendingKey. The loading screens 32 and 2 take one step a frame, and each
	 * step adds an edge to the star that paintPentagram draws from loadingStep.
	 */
	public void runLoop() {
		dispatchPendingKey(pendingKey);
		openMagicScreenIfRequested();
		switch (screenState) {
		case STATE_LOADING_TITLE:
			// Boot and every return to the title. The constructor goes on loading after it starts
			// this thread, so the title waits until it is done (menuCursor is set near its end).
			if (menuCursor == null) {
				break;
			}
			switch (loadingStep) {
			case 0:
				if (arrowImages == null) {
					arrowImages = GameUtil.loadAllImages("/arrow.img");
				}
				break;
			case 1:
				// The frames and slot faces of the save lists.
				if (footerImages == null) {
					footerImages = GameUtil.loadAllImages("/footer.img");
				}
				if (buttonImages == null) {
					buttonImages = GameUtil.loadAllImages("/button.img");
					images = buttonImages;
				}
				break;
			case 2:
				// The exit dialog (state 200) of the title.
				if (dialogImage == null) {
					try {
						dialogImage = Image.createImage("/dialog.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 5:
				loadingStep = 0;
				screenState = STATE_TITLE;
				return;
			default:
				break;
			}
			loadingStep++;
			break;
		case STATE_LOADING_SLOTS:
			// handleMenuKey has read the slots; the save list opens on slot 1.
			setLayoutDefaults();
			screenState = STATE_SLOTS;
			break;
		case STATE_LOADING_STAGE:
			switch (loadingStep) {
			case 0:
				loadTasks();
				if (items == null) {
					String itemText = GameUtil.readFileString("/iteminfo.properties");
					items = new Item[GameUtil.getInt(itemText, "ITEM_NUM")];
					for (int i = 0; i < items.length; i++) {
						items[i] = new Item("Item" + i, itemText);
					}
				}
				if (npcInfo == null) {
					npcInfo = GameUtil.readFileString("/npcinfo.properties");
				}
				// handleLoadKey (28) starts a new game in its slot without a record: write one.
				if (players[0] == null && !loadRequested) {
					saveGame(layoutMode, actorType);
					loadRequested = true;
				}
				// A game from a slot: a new stage and player, then its record (version 100 in the
				// old layout). The quits to the title keep the NPCs of the last town map and the
				// enemy templates that loadStage copies, so those go first.
				if (loadRequested) {
					stageScene = new StageScene(GRID_WIDTH, GRID_HEIGHT);
					StageScene.mapNpcSprites = null;
					for (int i = 0; i < Monster.slotUsed.length; i++) {
						Monster.slotUsed[i] = false;
					}
					players[0] = new Player2("actor" + actorType, GameUtil.readFileString("/actorinfo.properties"), actorType);
					if (legacySave) {
						loadGame(layoutMode);
					} else {
						loadGameFromItemList(layoutMode);
					}
					loadRequested = false;
				}
				break;
			case 1:
				// What the field, its menus and the player draw.
				loadMagicImages();
				loadActorImages();
				players[0].sprites = magicImages;
				if (StageScene.sceneImages == null) {
					StageScene.sceneImages = GameUtil.loadAllImages("/scene.img");
				}
				if (iconImages == null) {
					iconImages = GameUtil.loadAllImages("/icon.img");
				}
				if (pointImages == null) {
					pointImages = GameUtil.loadAllImages("/point.img");
					buttons = GameUtil.loadAllImages("/buttons.img");
				}
				if (commandImages == null) {
					commandImages = GameUtil.loadAllImages("/command.img");
				}
				if (itemIcons == null) {
					itemIcons = GameUtil.loadAllImages("/itemicon.img");
				}
				if (panelBackground == null) {
					panelBackground = GameUtil.loadAllImages("/panel.img");
					rowBackground = GameUtil.loadAllImages("/row.img");
				}
				if (portraitImages[0] == null) {
					portraitImages = GameUtil.loadAllImages("/portrait.img");
				}
				if (snowImages[0] == null) {
					snowImages = GameUtil.loadAllImages("/snow.img");
				}
				if (dropImages == null) {
					dropImages = GameUtil.loadAllImages("/drop.img");
					chargeImages = GameUtil.loadAllImages("/charge.img");
				}
				break;
			case 2:
				stageImages = GameUtil.loadAllImages("/tile" + gameStage + ".img");
				stageScene.loadStage(players, stageImages, gameStage, gameScene);
				players[0].effectImages = Monster.effectImages;
				break;
			case 3:
				stageScene.buildSpriteList();
				// The stage name shows again on the new stage.
				stageNameTick = 0;
				break;
			case 5:
				loadingStep = 0;
				// A scene with a story script opens in it, any other in the field.
				if (StageScene.runScript != 0) {
					loadChapterScript(StageScene.runScript);
					jumpTarget = 0;
					screenState = STATE_SCRIPT;
				} else {
					screenState = STATE_FIELD;
				}
				resetPointLayout();
				return;
			default:
				break;
			}
			loadingStep++;
			break;
		case STATE_FIELD:
			// The player, the keys KeyBuffer matched for it, the enemies and the camera.
			stageScene.update();
			break;
		case STATE_SCRIPT:
			stageScene.update();
			runScript();
			break;
		case STATE_ITEMS:
		case STATE_SHOP_SELL:
			// Both screens open with menuMode 2; the grid takes keys in menuMode 0.
			if (menuMode == 2) {
				menuMode = 0;
			}
			break;
		case STATE_MAP:
			// A held arrow scrolls the map (bgScrolling) or the strip of the area view
			// (mapScrolling) until handleKeyRelease stops it.
			if (bgScrolling) {
				if (bgScrollLeft) {
					if (baseX - 4 >= screenWidth - cachedSprites[0].getWidth()) {
						baseX -= 4;
					}
				} else if (baseX + 4 <= 0) {
					baseX += 4;
				}
			}
			if (mapScrolling) {
				if (mapScrollLeft) {
					if (cursorOffset - 4 >= -mapRows[cellIndex].length * cachedSprites[1].getWidth()) {
						cursorOffset -= 4;
					}
				} else if (cursorOffset + 4 <= mapRows[cellIndex].length * cachedSprites[1].getWidth()) {
					cursorOffset += 4;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the touch buttons back to their released images, shown or hidden as compactLayout
	 * says (column 2 of a row is 1 while its button shows; releaseZone toggles the two sets), and
	 * sizes the zones zoneAt tests: zones 0 and 5 are panelHeight2 high, zones 1 to 4
	 * panelHeightAlt, and zones 0 and 1 reach from leftEdge to the right edge.
	 */
	public void resetPointLayout() {
		leftEdge = screenWidth - 60;
		panelHeight2 = 30;
		panelHeightAlt = 30;
		// The released images, the same as releaseZone writes.
		zoneButtons[0][0] = 8;
		for (int zone = 1; zone < 5; zone++) {
			zoneButtons[zone][0] = zone - 1;
		}
		zoneButtons[5][0] = 9;
		zoneButtons[6][0] = 12;
		zoneButtons[8][0] = 14;
		for (int zone = 0; zone < zoneButtons.length; zone++) {
			zoneButtons[zone][2] = compactLayout ? 1 : 0;
		}
		zoneButtons[5][2] = compactLayout ? 0 : 1;
	}

	/**
	 * The touch controls of the field and the script: the direction pad, the buttons of zones 0 to
	 * 5 where zoneAt finds them, and the top bar from x 255 (zone 7, then zone 6 or 8, then the
	 * button pointerPressed turns into key 35 off the normal map).
	 */
	public void paintPointMenu(Graphics g) {
		paintMoveIcons(g);
		int[][] corners = {{leftEdge, 133}, {leftEdge, 133 + 30}, {256 + 100, 133 + 59}, {256 + 99, 133 + 128}, {256 + 160, 133 + 103}, {256 + 170, 133 + 168}};
		for (int zone = 0; zone < corners.length; zone++) {
			if (zoneButtons[zone][2] == 1) {
				g.drawImage(pointImages[zoneButtons[zone][0]], corners[zone][0], corners[zone][1], 0);
			}
		}
		int width = pointImages[zoneButtons[7][0]].getWidth();
		if (StageScene.isNormalMap) {
			if (zoneButtons[8][2] == 1) {
				g.drawImage(pointImages[zoneButtons[8][0]], 255 + width, 0, 0);
			}
		} else {
			if (zoneButtons[7][2] == 1) {
				g.drawImage(pointImages[zoneButtons[7][0]], 255, 0, 0);
			}
			if (zoneButtons[6][2] == 1) {
				g.drawImage(pointImages[zoneButtons[6][0]], 255 + width, 0, 0);
			}
			g.drawImage(buttons[0], 255 + width * 2, 0, 0);
		}
	}

	// The hotspot sequence of each skill, by skill id: "2;0;3" is hotspots 2, 0 and 3 in that
	// order. The magic screens, the script's magic lesson and the drawing game read it.
	public void loadMagicText() {
		skillPatterns = readIndexedStrings(GameUtil.readFileString("/magickey.properties"));
	}

	// The play time of the five slots, kept in its own record store beside the saves.
	public void loadTime() {
		ActStore store = new ActStore();
		store.load();
		for (int slot = 0; slot < saveMinutes.length; slot++) {
			saveMinutes[slot] = store.saveValues[slot];
		}
	}

	/**
	 * A save made during a game first takes that game's time for its slot (animFrame, the count the
	 * record header keeps, one a frame of DELAY ms, in minutes); then all five times are written.
	 */
	public void saveTime() {
		if (players[0] != null) {
			saveMinutes[layoutMode - 1] = animFrame / (1000 / DELAY) / 60;
		}
		ActStore store = new ActStore();
		for (int slot = 0; slot < saveMinutes.length; slot++) {
			store.saveValues[slot] = saveMinutes[slot];
		}
		store.save();
	}

	// Reads the header of each slot record for the save lists, making the five empty records
	// first when the store has none.
	public void loadSaveSlots() {
		initSaveData();
		try {
			RecordStore store = RecordStore.openRecordStore("magic" + recordSuffix, true);
			for (int slot = 1; slot <= saveUsed.length; slot++) {
				byte[] record = store.getRecord(slot);
				saveUsed[slot - 1] = GameUtil.readInt32(record, 0) != 0;
				saveStage[slot - 1] = GameUtil.readInt32(record, 4);
				saveScore[slot - 1] = GameUtil.readInt32(record, 8);
				saveBuffers[slot - 1] = record;
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	// Slot 1, with the list window at its top.
	public void setLayoutDefaults() {
		layoutMode = 1;
		firstVisibleSlot = 1;
	}

	// The task list opens on its first entry (tasks[1]) with as many rows as fit below the title.
	public void resetTaskList() {
		rowMode = 0;
		taskCursor = 0;
		firstVisibleTask = 1;
		visibleRows = (screenHeight - anchorBottom) / 20 - 2;
	}

	public void showAboutScreen() {
		GameUtil.setTextSource(GameUtil.readTextResource("/help.properties", "about", "UTF-8"));
	}

	// Closes the option list of the item screen (state 12) back to the grid.
	public void closeItemDetail() {
		menuMode = 0;
		actionPending = false;
	}

	// Closes the option list or quantity picker of the shop (16, 17) and the store (556).
	public void clearPending() {
		menuMode = 0;
		actionPending = false;
	}

	// Uses one of the selected item: its recovery and timed effects.
	public void useItem() {
		items[selectedItem].applyRecovery(players[0]);
		players[0].removeItem(selectedItem, 1);
		closeItemDetail();
	}

	public void discardItem() {
		players[0].removeItem(selectedItem, 1);
		closeItemDetail();
	}

	public void setMenuIndex(int index) {
		menuIndex = index;
	}

	public void refreshScreen() {
		repaint();
	}

	/**
	 * MainMidlet.destroyApp: keeps the trial and purchase flags that the constructor's loadGame()
	 * reads, and ends the frame loop of run.
	 */
	public void shutdown() {
		saveGame();
		loopRunning = false;
	}
}
