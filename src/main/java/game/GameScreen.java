package game;

import com.a.a.bj.p;
import java.io.IOException;
import java.util.Vector;

public class GameScreen extends com.a.a.bj.c implements Runnable {
static int primaryCounter;
static int secondaryCounter;
static int trackAKind;
static int trackBX;
static int trackBY;
static int trackBKind;
static int trackCX;
static int trackCY;
static int trackCKind;
static int trackAStep;
static int trackACount;
static int trackBStep;
static int trackBCount;
static int trackCStep;
static int trackCCount;
static Class classCache;
public static final int STATE_2 = 2;
public static final int STATE_6 = 6;
public static final int STATE_7 = 7;
public static final int STATE_8 = 8;
public static final int STATE_9 = 9;
public static final int STATE_10 = 10;
public static final int STATE_200 = 200;
private static final int SUB_STATE_0 = 0;
private static final int SUB_STATE_1 = 1;
public static final int STATE_11 = 11;
public static final int STATE_12 = 12;
public static final int STATE_13 = 13;
public static final int STATE_14 = 14;
public static final int STATE_15 = 15;
public static final int STATE_16 = 16;
public static final int STATE_17 = 17;
public static final int STATE_18 = 18;
public static final int STATE_19 = 19;
public static final int STATE_20 = 20;
public static final int STATE_35 = 35;
public static final int STATE_21 = 21;
public static final int CODE_101 = 101;
public static final int CODE_102 = 102;
public static final int CODE_103 = 103;
public static final int CODE_104 = 104;
public static final int CODE_105 = 105;
public static final int CODE_106 = 106;
public static final int CODE_107 = 107;
public static final int CODE_108 = 108;
public static final int SLOT_0 = 0;
public static final int SLOT_1 = 1;
public static final int SLOT_2 = 2;
public static final int SLOT_3 = 3;
public static final int SLOT_4 = 4;
public static final int SLOT_5 = 5;
public static final int STATE_22 = 22;
public static final int STATE_23 = 23;
public static final int STATE_25 = 25;
public static final int STATE_26 = 26;
public static final int STATE_28 = 28;
public static final int STATE_29 = 29;
public static final int STATE_30 = 30;
public static final int STATE_31 = 31;
public static final int STATE_32 = 32;
public static final int STATE_33 = 33;
public static final int STATE_34 = 34;
public static final int STATE_40 = 40;
public static final int CODE_555 = 555;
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
public static final int RESULT_109 = 109;
public static final int RESULT_100 = 100;
public static final int RESULT_103 = 103;
private static final int OPTION_2 = 2;
public static final int TOGGLE_0 = 0;
public static final int TOGGLE_1 = 1;
public static int pointerX;
public static int pointerY;
private static boolean loadedOnce;
public static com.a.a.a.b menuCursor;
private static int[][] mapCoords;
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
public static boolean paused = false;
public static byte DELAY = 50;
public static int animFrame = 0;
public static boolean fireEnabled = false;
public static boolean canStart = false;
public static boolean[] keyHeld = {false, false, false, false, false};
static int clearedFlag = 0;
static int tickCounter = 0;
static int curtainHeight = 0;
static int curtainPhase = 0;
static int panelWidth2 = 0;
static int panelHeight = 0;
static int panelX = 0;
static int panelY = 0;
static int panelGap = 0;
static int panelOffset = 0;
static int stageFlag = 0;
static int frameDelay = 50;
static int subState = 0;
private static final int[][] mapCoordsSmall = {{46, 37}, {36, 95}, {73, 62}, {117, 38}, {179, 16}, {62, 143}, {87, 106}, {142, 148}, {74, 195}, {23, 159}};
private static int[][] mapCoordsLarge = {{314, 90}, {254, 57}, {362, 247}, {267, 274}, {409, 141}, {38, 147}, {104, 93}, {177, 154}, {44, 250}, {96, 180}};
static boolean cursorLocked = false;
static int pendingCount = 0;
private static int bandHeight = 0;
private static int[] interpColors = new int[3];
public static int[] palette1 = {203, 203, 208};
public static int[] palette2 = {102, 91, 196};
private static int interpStep = 0;
static int selectedIndex = 0;
static int delayTicks = 50;
static boolean delayExpired = false;
public static int menuMode = 0;
public static int selectedItem = 0;
public static int[] activeIds = null;
public static int[] defaultIcons = {15, 31};
public static final com.a.a.bj.l smallFont = com.a.a.bj.l.e(0, 2, 8);
public static final com.a.a.bj.l font = com.a.a.bj.l.e(0, 0, 8);
public static final com.a.a.bj.l bodyFont = com.a.a.bj.l.e(0, 0, 0);
private static final int[] barIcons = {8, 8, 8, 9, 9, 9};
public static p[] imagesA = null;
public static p[] actorImages = null;
public static p[] imagesC = null;
public static p[] images = null;
public static p[] imagesD = null;
public static p[] imagesE = null;
public static p[] iconImages = null;
public static p[] cachedSprites = null;
public static p[] snowImages = new p[2];
static String headerText = null;
static String footerText = null;
private static String recordSuffix = "112323";
public static int timeLimitMinutes = 5;
public static boolean soundOn = true;
public static int stageCount = 2;
public static int prevScreenState = 0;
public static boolean eventFlag = false;
private static boolean pendingFlag = false;
private static boolean autoAdvance = false;
p background;
int lastIndex;
int lastPointerX;
int lastPointerY;
int cursorX;
int cursorLimit;
int panelWidth;
int anchorBottom;
int panelMidHeight;
int panelHalfTop;
int anchorHalf;
private long startTime;
private p dialogImage;
private p currentImage;
private long frameTime;
private int waitCounter;
KeyBuffer input;
String[] choices;
public int[] activeIndexes;
int iconWidth;
int touchX;
int touchY;
String[] texts2;
int listY;
int itemWidth;
int itemHeight;
int listX;
p[] buttons;
public boolean fieldActive;
public Player2[] players;
public int pendingHits;
int cursorX2;
int animFrame2;
Vector dragXs;
Vector dragYs;
Vector activeEvents;
public boolean isRunning;
boolean needsRedraw;
boolean backLocked;
String lastEvent;
boolean isBusy;
long timeStampA;
long timeStampB;
p backgroundImage;
public int idleCounter;
public boolean enabledA;
public boolean battleReady;
public boolean enabledC;
public boolean enabledD;
public boolean alreadyOwned;
public boolean[] enabledFlags;
boolean blinkDir;
public int[][] hitBoxes;
public int[] hotspotTypes;
public int[] slotCounts;
int blinkFrame;
int itemCount;
int slotCursor;
int arrowFrame;
int holdFrame;
boolean markerVisible;
int markerStep;
int barProgress;
int barTarget;
private int[][] effectLevels;
boolean compactLayout;
boolean listOpen;
boolean listLocked;
int columns;
int maxLevel;
int usedCount;
int totalCount;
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
int listActive;
int visibleRows;
int pageIndex2;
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
int cursorOffset2;
int maxQuantity;
int cursorY2;
int commandIndex;
int faceId;
int musicTrack;
int helpId;
private p[] pendingSprites;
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
private int cursorIndex;
private boolean inputBlocked;
private boolean scrollEnabled;
int blinkTick;
boolean bobUp;
int animPhase;
int animStep;
p pendingImage;
int slideX;
int rowGap;
int battleTick;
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
int detailCursor;
private int[] ingredientIds;
private int[] consumableIds;
private int[] equipIds;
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
public int pageIndex;
boolean atLastRow;
boolean hasMoreRows;
p[] stageImages;
int scrollOffset;
int scrollMax;
int scrollDelta;
int gridCols;
int columnCount;
int maxPage;
public p[] buttonImages;
public p[] footerImages;
public p[] panelBackground;
public p[] rowBackground;
public p[] arrowImages;
public p[] buttonImages2;
public p[] pointImages;
p[] itemIcons;
p[] commandImages;
p hoverImage;
DialogBox activeDialog;
int shapeKind;
boolean loadRequested;
byte[] saveData;
byte[] saveDataAlt;
private byte[][] saveBuffers;
boolean initDone;
private boolean[] saveUsed;
private int[] saveScore;
private int[] saveMinutes;
private int[] saveStage;
boolean firstLoad;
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
private String[] commandNames;
int scriptLine;
int pauseTicks;
boolean skipLine;
int currentStep;
boolean fastFlag;
int animState;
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
private int enemyIndex;
public MainMidlet midlet;
p[] buttonImages3;
p[] endImages;
p[] finalImages;
p[] moveImages;
private String[] menuLabels;
p[] emptyImages;
public p[] backImages;
public p[] barImages;

public GameScreen(MainMidlet midlet) {
   this.fieldActive = false;
   this.players = new Player2[2];
   this.pendingHits = 24000;
   this.cursorX2 = 0;
   this.animFrame2 = 0;
   this.dragXs = new Vector();
   this.dragYs = new Vector();
   this.activeEvents = new Vector();
   this.isRunning = false;
   this.needsRedraw = true;
   this.backLocked = false;
   this.lastEvent = "null";
   this.isBusy = false;
   this.timeStampA = 0L;
   this.timeStampB = 0L;
   this.backgroundImage = null;
   this.idleCounter = 0;
   this.enabledA = false;
   this.battleReady = false;
   this.enabledC = false;
   this.enabledD = false;
   this.alreadyOwned = false;
   this.enabledFlags = new boolean[5];
   this.blinkDir = false;
   this.hitBoxes = new int[][]{{65, 6}, {21, 126}, {116, 223}, {293, 3}, {383, 111}, {288, 217}};
   this.hotspotTypes = new int[]{0, 0, 0, 0, 0, 0};
   this.slotCounts = new int[]{0, 0, 0, 0, 0, 0};
   this.blinkFrame = 0;
   this.itemCount = 0;
   this.slotCursor = 0;
   this.arrowFrame = 0;
   this.holdFrame = 0;
   this.markerVisible = false;
   this.markerStep = 0;
   this.barProgress = 0;
   this.barTarget = 0;
   this.effectLevels = new int[9][3];
   this.compactLayout = true;
   this.listOpen = false;
   this.listLocked = false;
   this.columns = 1;
   this.maxLevel = 3;
   this.usedCount = 0;
   this.totalCount = 0;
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
   this.listActive = 1;
   this.visibleRows = 0;
   this.pageIndex2 = 0;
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
   this.cursorOffset2 = 1;
   this.maxQuantity = 1;
   this.cursorY2 = 1;
   this.commandIndex = 0;
   this.faceId = 0;
   this.musicTrack = 8;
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
   this.battleTick = 0;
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
   this.cellWidth = font.cE("一");
   this.cellHeight = font.getHeight();
   // The width comes from measuring a fixed sample string rather than from a multiple of
   // cellWidth.
   this.maxLineWidth = font.cE("一二三四五六七八八八八八八八八八一一一");
   this.margin = bodyFont.cE("一");
   this.boxHeight = bodyFont.getHeight();
   this.pageIndex = 0;
   this.atLastRow = false;
   this.hasMoreRows = false;
   this.stageImages = new p[3];
   this.scrollOffset = 0;
   this.scrollMax = 8;
   this.scrollDelta = 0;
   this.gridCols = 0;
   this.columnCount = 0;
   this.maxPage = 0;
   this.buttonImages = null;
   this.footerImages = null;
   this.panelBackground = null;
   this.rowBackground = null;
   this.arrowImages = null;
   this.buttonImages2 = new p[2];
   this.pointImages = null;
   this.itemIcons = null;
   this.commandImages = null;
   this.hoverImage = null;
   this.activeDialog = null;
   this.shapeKind = 0;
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
   this.firstLoad = false;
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
   this.commandNames = null;
   this.scriptLine = 0;
   this.pauseTicks = 0;
   this.skipLine = false;
   this.currentStep = 0;
   this.fastFlag = true;
   this.animState = 0;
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
   this.enemyIndex = 3;
   this.midlet = midlet;
   this.setFullScreenMode(true);
    doInit();
    layoutPointMenu();
    startGame();
    loadMagicText();
    buttonImages3 = new p[23];
    // Each magic image has its own try, so a missing file leaves only that slot null and the loop
    // goes on to the rest of the 23.
    for(int i = 0; i < buttonImages3.length; i += 1) {
       try {
          buttonImages3[i] = p.cG(new StringBuffer()
                .append("/magic/magic")
                .append(i + 1) // Add 1 to get 1-based filename
                .append(".png")
                .toString());
       } catch (IOException ex) {
          ex.printStackTrace();
       }
    }
       this.endImages = new p[2];
        this.finalImages = new p[13];
       // One try covers every load from here to barImages. A failure on any of these files skips
       // all the loads after it, leaving those fields null or their arrays partly filled. Only the
       // moveImages loop inside it catches its own errors.
       try {
           this.endImages[0] = p.cG("/error0.png");
           this.endImages[1] = p.cG("/error1.png");

          for(int frame = 0; frame < this.finalImages.length; ++frame) {
             this.finalImages[frame] = p.cG(new StringBuffer().append("/glass/glass").append(frame).append(
                   ".png").toString());
          }

       this.moveImages = new p[8];
      // This inner try keeps a missing move image from aborting the outer block, so emptyImages,
      // backgroundImage, backImages and barImages still load after it.
      for(int i = 0; i < this.moveImages.length; i += 1) {
         try {
            this.moveImages[i] = p.cG(new StringBuffer()
                  .append("/move/move")
                  .append(i)
                  .append(".png")
                  .toString());
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }
          this.emptyImages = new p[5];
          // The slots are filled in reverse: index 4 holds follow1 and index 0 holds follow5.
          this.emptyImages[4] = p.cG("/magic/follow1.png");
          this.emptyImages[3] = p.cG("/magic/follow2.png");
          this.emptyImages[2] = p.cG("/magic/follow3.png");
          this.emptyImages[1] = p.cG("/magic/follow4.png");
          this.emptyImages[0] = p.cG("/magic/follow5.png");
          this.backgroundImage = p.cG("/back.png");
          this.backImages = new p[4];
          for (int i2 = 0; i2 < this.backImages.length; i2 += 1) {
                this.backImages[i2] = p.cG(new StringBuffer().append("/magic/back").append(i2).append(".png").toString());
          }
          this.barImages = new p[2];
          this.barImages[0] = p.cG("suiyi1.png");
          this.barImages[1] = p.cG("suiyi2.png");
       }catch (IOException ex){
          ex.printStackTrace();
       }
       paused = false;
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
public static void paintBackdrop(com.a.a.bj.o g){
   g.setColor(0);
   g.g(0, offsetY, screenWidth, screenHeight);

   int band;
   for(band = 0; band < 20; ++band) {
      // The first half rises from 0 at band 0 to 19 * 189 / 20 = 179 at band 19, each band being
      // bandHeight tall and starting at offsetY.
      g.setColor(band * 189 / 20);
      g.g(0, bandHeight * band + offsetY, screenWidth, bandHeight);
   }

   for(band = 0; band < 20; ++band) {
      // The second half starts at band 20 with the peak value 189 and falls to 1 * 189 / 20 = 9 at
      // band 39. That makes 40 bands in all below offsetY, over the black fill drawn first.
      g.setColor((20 - band) * 189 / 20);
      g.g(0, (band + 20) * bandHeight + offsetY, screenWidth, bandHeight);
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


public static void paintGradient(com.a.a.bj.o g, int height, int[] from, int[] to){
   // The loop runs height + 1 times, so a height of 0 reaches interpolate with zero steps. Row 0
   // (pure `from`) is drawn at y = -1, so the visible strip runs from y 0 to y height - 1, and
   // that last line is pure `to`.
   for(int row = 0; row <= height; ++row) {
      interpolate(height, row, from, to);
      g.f(interpColors[0], interpColors[1], interpColors[2]);
      g.g(0, row - 1, screenWidth, 1);
   }

}

private void paintOverlay(com.a.a.bj.o g, p image) {
   // With a null image nothing is drawn, not even the black fill.
   if (image != null) {
      g.setColor(0);
      g.g(0, 0, screenWidth, screenHeight);
      // The image is drawn at x = panelWidth rather than at half the screen width, and at y = half
      // the screen height.
      g.a(image, panelWidth, screenHeight >> 1, 3);
   }
}

public static void clearFlag(int index){
   clearedFlag = 0;
}

public static void loadMap(int stage){
   subState = stage;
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
}
