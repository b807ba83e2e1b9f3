package game;

import com.mobile.port.graphics.GameUtil;
import com.mobile.port.graphics.Image;

import java.util.Random;
import java.util.Vector;

/**
 * Built either by parsing a tagged text section or by copying another Player2 and sharing its
 * loaded tables.
 */
public class Player2 extends GameObject {//角色类
    public static final int HORIZONTAL = 2;
    static final int STATE_IDLE = 0;
    static final int STATE_MOVE = 1;
    static final int STATE_ATTACK = 2;
    static final int MAX_SLOTS = 3;
    static final int STATE_DEAD = 4;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_MIRROR_ROT90 = 7;
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_ROT90 = 5;
    public static final int VERTICAL = 3;
    public static final int MAGIC_SLOTS = 39;
    public static final int FILE_MAGIC = 1397772888;
    public static final int FRAME_SIZE = 32;
    public static final int ANIM_STAND = 0;
    public static final int ANIM_WALK = 1;
    public static final int DIR_DOWN = 0;
    public static final int DIR_UP = 1;
    public static final int DIR_LEFT = 2;
    public static final int DIR_RIGHT = 3;
    public static final int DIR_DIAGONAL = 4;
    public static final int LAYER_SHADOW = 8;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int SKILL_NONE = 0;
    public static final int SKILL_FIRE = 1;
    public static final int SKILL_WATER = 2;
    /**
     * Has the same value 2 as SKILL_WATER. Comparisons cannot tell the two apart, and a switch
     * cannot list both as case labels.
     */
    public static final int SKILL_WIND = 2;
    static final int ATTACK_RANGE_BASE = 24;
    public static final int ANIM_HIT_FRAMES = 4;
    public static final int ANIM_DIE_FRAMES = 5;
    public static final int ANIM_CAST_FRAMES = 6;
    public static final int ANIM_RECOIL_FRAMES = 7;
    public static final int ANIM_ROWS = 4;
    public static final int SPRITE_SET_A = 1;
    public static final int SPRITE_SET_B = 2;
    public static final int SPRITE_SET_C = 3;
    public static final int ELEMENT_A = 1;
    public static final int ELEMENT_B = 2;
    /**
     * final fixes only the array reference. The elements of these public tables can still be
     * written by any code.
     */
    public static final int[] FRAMES_SEQ_A = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static final int[] FRAMES_SEQ_B = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static final int[] FRAMES_SEQ_C = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    public static final int[] FRAMES_ROW_A = {29, 29, 29, 30, 30, 30};
    /**
     * Same contents as FRAMES_SEQ_A but a separate array, so the two are not == to each other.
     */
    public static final int[] FRAMES_SEQ_D = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static final int[] FRAME_TABLE_A = {24, 24, 24, 25, 25, 25, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 25, 25, 25, 24, 24, 24};
    public static final int[] FRAME_TABLE_B = {47, 47, 48, 48, 49, 49, 47, 47, 48, 48, 49, 49};
    public static final int[] FRAME_TABLE_C = {2, 2, 4, 4, 6, 7, 7, 6, 4, 4, 2, 2};
    public static final int[] FRAME_TABLE_D = new int[] {57, 57, 58, 58, 59, 59, 60, 60, 61, 61, 62, 62};
    public static final int[] FRAME_TABLE_E = new int[] {29, 29, 29, 30, 30, 30, 29, 29, 29, 30, 30, 30};
    /**
     * Static, so every Player2 shares these two histories.
     */
    public static Vector leftMessages = new Vector(10);
    public static Vector recentInputsB = new Vector(10);
    static int sessionCount = 0;
    static int defaultLevel = LEVEL_ONE;
    static int hitCount2 = 0;
    static int killCount2 = 0;
    static int bonusCount = 0;
    static int tally4 = 0;
    /**
     * Both indexes must be 0-7. Each row is a reordering of 0-7. Row 0 and column 0 return the
     * other index unchanged: [0][j] is j and [i][0] is i.
     */
    public static final int[][] TRANSFORM_MATRIX = {{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
    public static final int[][] DIRECTION_PAIRS = {{6, 5, 2, 1}, {7, 4, 3, 0}, {4, 7, 0, 3}, {5, 6, 1, 2}, {1, 2, 5, 6}, {0, 3, 4, 7}, {3, 0, 7, 4}, {2, 1, 6, 5}};
    int[] slotFrames;
    int[] slotTimers;
    int slotCount;
    int[] columnX;
    int[] columnY;
    int[] columnHeight;
    int[] columnBase;
    int[] columnState;
    int[] columnTimer;
    boolean[] alive;
    int columnsDone;
    GameObject[] children;
    long lastTick;
    boolean indexChanged;
    boolean activeFlag;
    int x;
    int y;
    public EffectSprite owner = null;
    public boolean ownerLocked = false;
    public int currentTarget = -1;
    int[][] pathGridA = (int[][]) null;
    int[][] pathGridB = (int[][]) null;
    int[][] pathGridC = (int[][]) null;
    int[][] pathGridD = (int[][]) null;
    int[][] pathGridE = (int[][]) null;
    int[][] pathGridF = (int[][]) null;
    int[][] pathGridG = (int[][]) null;
    int[][] pathGridH = (int[][]) null;
    int[][] pathGridI = (int[][]) null;
    int[][] pathGridJ = (int[][]) null;
    int[][] pathGridK = (int[][]) null;
    int[][] pathGridL = (int[][]) null;
    int pathIndex = -1;
    public int[][] hitboxA = (int[][]) null;
    public int[][] altLayout = (int[][]) null;
    public int[][] hitboxC = (int[][]) null;
    public int[][] hitboxD = (int[][]) null;
    public int[][] hitboxE = (int[][]) null;
    public int[][] hitboxF = (int[][]) null;
    public int[][] hitboxG = (int[][]) null;
    public int[][] hurtboxA = (int[][]) null;
    public int[][] hurtboxB = (int[][]) null;
    public int[][] hurtboxC = (int[][]) null;
    public int[][] hurtboxD = (int[][]) null;
    public int[][] hurtboxE = (int[][]) null;
    public int[][] hurtboxF = (int[][]) null;
    public int[][] moveTableA = (int[][]) null;
    public int[][] layoutA = (int[][]) null;
    public int[][] layoutB = (int[][]) null;
    public int[][] layoutC = (int[][]) null;
    public int[][] layoutD = (int[][]) null;
    public int[][] layoutE = (int[][]) null;
    public int[][] layoutF = (int[][]) null;
    int hitCount = 0;
    public int[][] activeLayout = (int[][]) null;
	Image[] effectImages = null;
	Image[] sprites = null;
	int stepA = 0;
	int stepB = 0;
	int stepC = 0;
	int stepD = 0;
	boolean active = false;//是否激活
	int baseX = 0;
	int baseY = 0;
	int attackWidth = 0;
	int attackHeight = 0;
    boolean facingLeft = true;
    /**
     * Slots run 0-38, one per MAGIC_SLOTS entry, and both constructors fill all 39.
     */
    public String[] magicNames = new String[MAGIC_SLOTS];
    public String[] magicInfos = new String[MAGIC_SLOTS];
    public String[] magicKeys = new String[MAGIC_SLOTS];
    public int levelValue = LEVEL_ONE;
    public int[] counters = new int[MAGIC_SLOTS];
    int frameIndex2 = 0;
    boolean idleFlag = true;
    boolean leftActive = true;
    int cooldown = 0;
    boolean canDefend = true;
    int comboCount = 0;
    int flashTimer = 0;
    public int bonusA = 0;
    public int bonusB = 0;
    public int bonusC = 0;
    /**
     * Filled while the field initialisers run, before either constructor body, so entries 0-13
     * first hold whatever the inherited fields had at that moment and are rewritten at the end of
     * each constructor. Entries 14-16 are never rewritten and keep the values of currentTarget,
     * bonusA and bonusB at initialisation: -1, 0 and 0.
     */
    int[] statValues = {levelValue, maxHp, hp, maxMp, mp, atk, def, mag, expBase, goldBase, gold, maxSkill, skill, speed, currentTarget, bonusA, bonusB};
    int attackDelay = 0;
    int comboIndex = 0;
    boolean comboFlag = false;
    int dashTicks = 0;
    int jumpTicks = 0;
    int knockTicks = 0;
    int scrollX = 0;
    int scrollY = 0;
    boolean guardFlag = false;
    int maxEnergy = 40;
    int energyA = 0;
    int energyB = 0;
    int energyC = 0;
    int phase = 0;
    int delayCount = 0;
    public final int[] PALETTE = new int[]{14587909, 15509793, 16760376, 16766018, 16770166, 16777117, 15790320};
    final int[] blinkFrames = new int[]{6, 6, 7, 7, 8, 8, 6, 6, 7, 7, 8, 8};
    boolean blinking = false;
    final int[] frameIndexes = new int[]{11, 12, 13, 11, 12, 13, 11, 12, 13, 14, 14, 15, 15};
    final int[] frameOffsets = new int[]{31, 31, 32, 32};
    final int[] frameRates = new int[]{54, 54, 54, 54, 55, 55, 55, 55, 56, 56, 56, 56};
    int frameStep = 0;
    int rollSides = 12;
    Random random = new Random();
    int[][] activeTable = (int[][]) null;
    final int[][] effectTableA = new int[][]{{53, 33554485, 53}, {52, 33554484, 52}};
    final int[][] effectTable = new int[][]{{53, 33554485, 53}, {52, 33554484, 52}, {51, 33554483, 54, 33554486, 53, 33554485, 54}, {51, 33554483, 54, 33554486, 52, 33554484, 54}, {54, 33554486, 54, 33554486, 53, 33554485, 51}, {54, 33554486, 54, 33554486, 52, 33554484, 51}, {54, 33554486, 53, 33554485, 51}, {54, 33554486, 52, 33554484, 51}, {57, 33554489, 51}, {51, 33554483, 53, 33554485, 51}, {51, 33554483, 52, 33554484, 51}, {54, 33554486, 53, 33554485, 54}, {54, 33554486, 52, 33554484, 54}, {57, 33554489, 53, 33554485, 57}, {57, 33554489, 52, 33554484, 57}, {53, 33554485, 52, 33554484, 53, 33554485, 35}, {52, 33554484, 53, 33554485, 52, 33554484, 35}, {55, 33554487, 49, 33554481, 35}, {55, 33554487, 55, 33554487, 35}, {52, 33554484, 53, 33554485, 49, 33554481, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 52, 33554484, 49, 33554481, 55, 33554487, 52, 33554484, 35}, {35, 33554467, 53}, {35, 33554467, 52}, {52, 33554484, 49, 33554481, 53, 33554485, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 49, 33554481, 52, 33554484, 55, 33554487, 52, 33554484, 35}, {53, 33554485, 52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 53, 33554485, 35}, {52, 33554484, 53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 52, 33554484, 35}, {52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 53, 33554485, 35}, {53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 52, 33554484, 35}, {53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 35}, {52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 35}, {52, 33554484, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 55, 33554487, 52, 33554484, 35}, {52, 33554484, 55, 33554487, 53, 33554485, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 55, 33554487, 52, 33554484, 55, 33554487, 52, 33554484, 35}, {53, 33554485, 55, 33554487, 53, 33554485, 35}, {52, 33554484, 55, 33554487, 52, 33554484, 35}, {55, 33554487, 53, 33554485, 35}, {55, 33554487, 52, 33554484, 35}, {55, 33554487, 49, 33554481, 52, 33554484, 53, 33554485, 35}, {55, 33554487, 49, 33554481, 53, 33554485, 52, 33554484, 35}, {52, 33554484, 49, 33554481, 53, 33554485, 35}, {53, 33554485, 49, 33554481, 52, 33554484, 35}, {54, 33554486, 57, 33554489, 54}, {52, 33554484, 53, 33554485, 54}, {53, 33554485, 52, 33554484, 54}, {57, 33554489, 53, 33554485, 54}, {57, 33554489, 52, 33554484, 54}, {55, 33554487, 53, 33554485, 57}, {55, 33554487, 52, 33554484, 57}, {53, 33554485, 51, 33554483, 54}, {52, 33554484, 51, 33554483, 54}, {55, 33554487, 55, 33554487, 57}, {53, 33554485, 57, 33554489, 54}, {52, 33554484, 57, 33554489, 54}, {52, 33554484, 49, 33554481, 53, 33554485, 54}, {53, 33554485, 49, 33554481, 52, 33554484, 54}, {53, 33554485, 55, 33554487, 35}, {52, 33554484, 55, 33554487, 35}, {35, 33554467, 55}, {51, 33554483, 57, 33554489, 54}, {57, 33554489, 54, 33554486, 51}, {55, 33554487, 49, 33554481, 55, 33554487, 35}};
    public Vector effectsA = new Vector();
    public Vector effectsB = new Vector();
    boolean commandPending = false;
    int actionStep = 0;
    int pendingLimit = 20;
    int leftTargetIndex = 0;
    int pendingTotal = 0;
    boolean enabledFlag = true;
    boolean pausedFlag = false;
    boolean inputBlocked = false;
    boolean behaviorRunning = false;
    public int lane = 1;
    public int side = 2;
    public int speedC = 1;
    public boolean fastFlag = false;
    public int spawnCount2 = 0;
    public boolean locked = false;
    Player2[] children2 = null;
	int[][] frameSetA = new int[3][8];
	int[][] frameSetB = new int[3][8];
	int[][] frameSetC = new int[3][8];
	int[][] frameSetD = new int[3][8];
	/**
	 * Starts as the same array object as frameSetA, not a copy. Until activeFrames is reassigned,
	 * a write through either name is seen through the other.
	 */
	int[][] activeFrames = frameSetA;
	int bufferA = 0;
	int bufferB = 0;
	int bufferC = 0;
	int bufferD = 1;
    public Inventory energyBoard = null;
    final int[] colorIndexes = new int[]{26, 26, 27, 27, 28, 28, 29, 29, 26, 26, 27, 27, 28, 28, 29, 29};
    final int offsetLeft = -20;
    final int offsetRight = -40;
    int counterA = 0;
    int counterB = 0;
    int actionTick = 0;
    boolean active2 = false;
    boolean doneFlag = false;
    int[][] actionData = (int[][]) null;
    int actionCount = 0;
    int[][] frameData = (int[][]) null;
    int frameCount = 0;
    int[][] mapTable = (int[][]) null;
    int mapCount = 0;
    int kind = 0;
    int frame = 0;
    int actorKind = -1;
    int actorSlot = 0;
    int actorState = 0;

    /**
     * Copies stats, magic strings and loaded tables from source. Magic strings are copied slot by
     * slot into this object's own arrays, while the tables are shared.
     */
    public Player2(Player2 source) {
        super(source);
        GameUtil.log(new StringBuffer().append("moveSpeed: ").append(speed).toString());
        monsterId = 0;
        kindId = source.kindId;
        actorKind = source.actorKind;
        // This and the table fields assigned below are shared with source by reference. The copy
        // and its source use the same arrays, so changing an element through one changes it for
        // both.
        frames = source.frames;
        frameData = source.frameData;
        actionData = source.actionData;
        // Throws NullPointerException when source.actionData is null.
        actionCount = actionData.length;
        // Fixed at 30 whatever the source held.
        maxLevel = 30;
        initBoard();
        sprites = source.sprites;
        mp = source.mp;
        // The maximum comes from the source's current mp, not its maxMp. A source with mp 12 of
        // maxMp 40 gives a copy with mp 12 and maxMp 12. skill and maxSkill follow the same rule
        // just below.
        maxMp = mp;
        skill = source.skill;
        maxSkill = skill;
        pathGridA = source.pathGridA;
        pathGridB = source.pathGridB;
        pathGridC = source.pathGridC;
        pathGridD = source.pathGridD;
        pathGridE = source.pathGridE;
        pathGridF = source.pathGridF;
        pathGridG = source.pathGridG;
        pathGridH = source.pathGridH;
        pathGridJ = source.pathGridJ;
        pathGridI = source.pathGridI;
        pathGridK = source.pathGridK;
		pathGridL = source.pathGridL;
        // A failure in one slot is printed and the loop moves on to the next slot. The failed slot
        // may be left partly copied, and the later slots are still filled.
        for (int i = 0; i < MAGIC_SLOTS; i++) {
            try {
                this.magicNames[i] = source.magicNames[i];
                this.magicInfos[i] = source.magicInfos[i];
                this.magicKeys[i] = source.magicKeys[i];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.effectImages = source.effectImages;
        this.hitboxA = source.hitboxA;
        this.altLayout = source.altLayout;
        this.hurtboxB = source.hurtboxB;
        this.hitboxE = source.hitboxE;
        this.hitboxD = source.hitboxD;
        this.hitboxF = source.hitboxF;
        this.hitboxG = source.hitboxG;
        this.hitboxC = source.hitboxC;
        this.hurtboxA = source.hurtboxA;
        this.hurtboxC = source.hurtboxC;
        this.hurtboxD = source.hurtboxD;
        this.hurtboxE = source.hurtboxE;
        this.hurtboxF = source.hurtboxF;
        this.moveTableA = source.moveTableA;
        this.layoutA = source.layoutA;
        this.layoutB = source.layoutB;
        this.layoutC = source.layoutC;
        this.layoutD = source.layoutD;
        this.layoutE = source.layoutE;
        this.layoutF = source.layoutF;
        resetCounters();
        // Refreshed here because statValues was built before this body set these fields.
        this.statValues[0] = levelValue;
        this.statValues[1] = maxHp;
        this.statValues[2] = hp;
        this.statValues[3] = maxMp;
        this.statValues[4] = mp;
        this.statValues[5] = atk;
        this.statValues[6] = def;
        this.statValues[7] = mag;
        this.statValues[8] = expBase;
        this.statValues[9] = goldBase;
        this.statValues[10] = gold;
        this.statValues[11] = maxSkill;
        this.statValues[12] = skill;
        this.statValues[13] = speed;
    }

    /**
     * On this path every maximum starts equal to the parsed current value (HP, MP, SKILL), so the
     * actor begins full. speed is also kept as baseSpeed.
     */
    public Player2(String path, String text, int actorType) {
        String section = GameUtil.getTagContent(text, path);
        this.name = GameUtil.getValue(section, "NAME");
        this.monsterId = GameUtil.getInt(section, "id");
        this.maxLevel = GameUtil.getInt(section, "maxLevel");
        this.prop = GameUtil.getInt(section, "prop");
        this.hp = GameUtil.getInt(section, "HP");
        this.maxHp = hp;
        this.atk = GameUtil.getInt(section, "ATK");
        this.atkSe = GameUtil.getInt(section, "ATKSE");
        this.def = GameUtil.getInt(section, "DEF");
        this.mag = GameUtil.getInt(section, "MAG");
        this.exp = GameUtil.getInt(section, "EXP");
        this.gold = GameUtil.getInt(section, "GOLD");
        this.hpR1 = GameUtil.getInt(section, "HP_R1");
        this.atkR1 = GameUtil.getInt(section, "ATK_R1");
        this.defR1 = GameUtil.getInt(section, "DEF_R1");
        this.magR1 = GameUtil.getInt(section, "MAG_R1");
        this.hpR2 = GameUtil.getInt(section, "HP_R2");
        this.atkR2 = GameUtil.getInt(section, "ATK_R2");
        this.defR2 = GameUtil.getInt(section, "DEF_R2");
        this.magR2 = GameUtil.getInt(section, "MAG_R2");
        this.expR = GameUtil.getInt(section, "EXP_R");
        this.goldR = GameUtil.getInt(section, "GOLD_R");
        this.speed = GameUtil.getInt(section, "SPEED");
        this.baseSpeed = speed;
        this.atkMinRange = GameUtil.getInt(section, "ATK_MIN_RANGE");
        this.atkMaxRange = GameUtil.getInt(section, "ATK_MAX_RANGE");
        this.atk2MinRange = GameUtil.getInt(section, "ATK2_MIN_RANGE");
        this.atk2MaxRange = GameUtil.getInt(section, "ATK2_MAX_RANGE");
        this.atkMoveable = GameUtil.getBoolean(section, "ATK_MOVEABLE");
        this.atkShowMove = GameUtil.getBoolean(section, "ATK_SHOWMOVE");
        this.dieClip = GameUtil.getInt(section, "SETCLIP_DIE");
        this.dropOdds = GameUtil.getIntArray(section, "ITEM");
        this.aiTable = GameUtil.getIntArray(section, "AI");
        this.bodyHeight = GameUtil.getInt(section, "MOVEBOX");
        this.hitWidth = GameUtil.getInt(section, "BOUNDW");
        this.hitHeight = GameUtil.getInt(section, "BOUNDH");
        this.boundsOffsetY = GameUtil.getInt(section, "BOUNDBOX_OFFSETY");
        this.type = 22;
        // Replaces the "id" value read above, so monsterId always ends as 0 on this path.
        this.monsterId = 0;
        this.kindId = actorType;
        GameUtil.log(new StringBuffer().append("type: ").append(actorType).toString());
        // actorKind is still -1 from its initialiser here, so every guard below holds and the
        // files for kindId 0-5 are always loaded. For example, kindId 2 loads "actordat0aqua" with
        // "actorimg0aqua". Any other kindId loads nothing.
        switch (this.kindId) {
            case 0:
            	if( this.actorKind != 0) {
		            loadActorData("actordat0fear", "actorimg0fear");
            	}
            	break;
            case 1:
             	if( this.actorKind != 1) {
           		    loadActorData("actordat0flame", "actorimg0flame");
            	}
                break;
            case 2:
                if( this.actorKind != 2) {
	                loadActorData("actordat0aqua", "actorimg0aqua");
                }
                break;
            case 3:
                if( this.actorKind != 3) {
    	            loadActorData("actordat0breath", "actorimg0breath");
                }
                break;
            case 4:
                if( this.actorKind != 4) {
    	            loadActorData("actordat0stone", "actorimg0stone");
                }
                break;
            case 5:
                if( this.actorKind != 5) {
    	            loadActorData("actordat0holy", "actorimg0holy");
                }
                break;
        }
        // Forced to 30, replacing the "maxLevel" value read from the section above.
        this.maxLevel = 30;
        initBoard();
        this.mp = GameUtil.getInt(section, "MP");
        this.maxMp = mp;
        this.skill = GameUtil.getInt(section, "SKILL");
        this.maxSkill = skill;
        // Keys are numbered from 1. Slot 0 reads "magicnam1", "magicinfo1" and "magickey1", and
        // slot 38 reads the keys ending in 39.
        for (int i2 = 0; i2 < MAGIC_SLOTS; i2++) {
            try {
                this.magicNames[i2] = GameUtil.getStringOrBlank(section, new StringBuffer().append("magicnam").append(i2 + 1).toString());
                this.magicInfos[i2] = GameUtil.getStringOrBlank(section, new StringBuffer().append("magicinfo").append(i2 + 1).toString());
                this.magicKeys[i2] = GameUtil.getStringOrBlank(section, new StringBuffer().append("magickey").append(i2 + 1).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        resetCounters();
        this.statValues[0] = levelValue;
        this.statValues[1] = maxHp;
        this.statValues[2] = hp;
        this.statValues[3] = maxMp;
        this.statValues[4] = mp;
        this.statValues[5] = atk;
        this.statValues[6] = def;
        this.statValues[7] = mag;
        this.statValues[8] = expBase;
        this.statValues[9] = goldBase;
        this.statValues[10] = gold;
        this.statValues[11] = maxSkill;
        this.statValues[12] = skill;
        this.statValues[13] = speed;
        GameUtil.log(new StringBuffer().append("~~~~loadActor").append(this.kindId).append("Ok~~~~").toString());
    }

    // Keeps the last ten values per side; the oldest is dropped once full.
    public static void recordInput(byte value, int side) {
        // Only side 1 (LEVEL_ONE) goes to leftMessages. Every other value, including 0, goes to
        // recentInputsB.
        if (side == LEVEL_ONE) {
            // LEVEL_THREE + 7 is 10, the size each history is held at once full. The new value is
            // appended before the head is removed, so the Vector briefly holds 11.
            if (leftMessages.size() < LEVEL_THREE + 7) {
            	leftMessages.addElement(new Integer(value));
            } else {
            	leftMessages.addElement(new Integer(value));
            	leftMessages.removeElementAt(0);
            }
        } else if (recentInputsB.size() < LEVEL_THREE + 7) {
            recentInputsB.addElement(new Integer(value));
        } else {
            recentInputsB.addElement(new Integer(value));
            recentInputsB.removeElementAt(0);
        }
    }

    /**
     * Only whether trans is zero matters; its other values are not distinguished. With trans 0,
     * modes 0, 1, 2 and 5 draw. Otherwise modes 0, 2, 3 and 4 draw. Any other combination draws
     * nothing, for example mode 3 with trans 0.
     */
    public static void drawPart(GameUtil g, Image image, int x, int y, int mode, int trans) {
        if (trans == 0) {
            switch (mode) {
                case 0:
                    g.drawImage(image, x, y, 20);
                    break;
                case LEVEL_ONE /*1*/:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), GameObject.TRANS_MIRROR_ROT180, x, y, 20);
                    break;
                case HORIZONTAL /*2*/:
                    // Passes x plus the image width with anchor 24. The non-zero trans branch
                    // passes plain x with the same anchor.
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), GameObject.TRANS_MIRROR, x + image.getWidth(), y, 24);
                    break;
                case 5:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), GameObject.TRANS_ROT90, x, y, 20);
                    break;
                default:
                    break;
            }
        } else {
            // With non-zero trans, modes 0, 3 and 4 place the image one width to the left of x. A
            // 32-pixel-wide image given x 100 is drawn from 68.
            switch (mode) {
                case 0:
                    g.drawImage(image, x - image.getWidth(), y, 20);
                    break;
                case HORIZONTAL /*2*/:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), GameObject.TRANS_MIRROR, x, y, 24);
                    break;
                case VERTICAL /*3*/:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), GameObject.TRANS_ROT180, x - image.getWidth(), y, 20);
                    break;
                case 4:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), GameObject.TRANS_MIRROR_ROT270, x - image.getWidth(), y, 20);
                    break;
                default:
                    break;
            }
        }
    }

}
