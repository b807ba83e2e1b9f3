package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.obtario.ItemList.IO;
import com.obtario.ItemList.ItemList;

import java.util.Random;
import java.util.Vector;

public class Player2 extends Monster {//角色类
    public static final int HORIZONTAL = 2;
    static final int STATE_IDLE = 0;
    static final int STATE_MOVE = 1;
    static final int STATE_ATTACK = 2;
    static final int MAX_SLOTS = 3;
    static final int STATE_DEAD = 4;
    /**
     * The eight TRANS_ values select drawPart's transform cases and number the rows and columns of
     * TRANSFORM_MATRIX. Their numbering is the same as the transform constants of
     * javax.microedition.lcdui.game.Sprite, which is the numbering Graphics.drawRegion takes.
     */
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
     * These are count tables, indexed by a skillLevels entry divided by 10 (or by 20 for
     * FRAMES_SEQ_D). Every entry is at least 1, so a lookup never yields zero.
     */
    public static final int[] FRAMES_SEQ_A = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static final int[] FRAMES_SEQ_B = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static final int[] FRAMES_SEQ_C = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    /**
     * Sprite indices cycled for the 0x74 burst drawn at each column's foot. burstFrame is
     * pre-incremented before the modulo, so the first burst ever drawn uses entry 1, not entry 0,
     * and the cycle then continues from wherever the last draw left it.
     */
    public static final int[] FRAMES_ROW_A = {29, 29, 29, 30, 30, 30};
    public static final int[] FRAMES_SEQ_D = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * The length of each table sets how many ticks its effect lasts, since columnFrame is compared
     * against it (A: 24 entries, the rest 12).
     */
    public static final int[] FRAME_TABLE_A =
    {
        24, 24, 24, 25, 25, 25, 27, 27, 27, 28, 28, 28,
        29, 29, 29, 30, 30, 30, 25, 25, 25, 24, 24, 24
    };
    /**
     * Sprite indices for effect 0x7c, indexed by columnFrame. Each value appears twice in a row,
     * so each image holds for two ticks, and updateActors ends the effect once columnFrame passes
     * the last of the 12 entries.
     */
    public static final int[] FRAME_TABLE_B =
    {
        47, 47, 48, 48, 49, 49, 47, 47, 48, 48, 49, 49
    };
    /**
     * Strip offset in pixels for effect 0x7e, indexed by columnFrame; it rises to 7 and falls back
     * to 2.
     */
    public static final int[] FRAME_TABLE_C =
    {
        2, 2, 4, 4, 6, 7, 7, 6, 4, 4, 2, 2
    };
    /**
     * Sprite indices for effect 0x7f, indexed by columnFrame like FRAME_TABLE_B. updateActors case
     * 127 ends its columns once columnFrame passes entry 11, so this table's length is the
     * effect's length in ticks.
     */
    public static final int[] FRAME_TABLE_D =
    {
        57, 57, 58, 58, 59, 59, 60, 60, 61, 61, 62, 62
    };
    /**
     * Sprite indices for effect 0x81, indexed by columnFrame. updateActors case 129 compares
     * columnFrame against this table's length, so the two repeated triples give a 12-tick effect.
     */
    public static final int[] FRAME_TABLE_E = 
    { 29, 29, 29, 30, 30, 30, 29, 29, 29, 30, 30, 30 };
    /**
     * Static, so the two on-screen skill histories are shared by every Player2 instance.
     * recordInput fills them, keeping at most ten entries each, and drawMessages prints them
     * through skillName.
     */
    public static Vector leftSkillLog = new Vector(10);
    public static Vector rightSkillLog = new Vector(10);
    static int sessionCount = 0;
    static int defaultLevel = LEVEL_ONE;
    public static int currentId = 0;
    /**
     * Four static tallies addressed by index 1 to 4 through incrementTally, decrementTally and
     * getTally. Being static, every instance reads and writes the same counters, and hasLowStat
     * compares them with 24.
     */
    static int hitCount2 = 0;
    static int killCount2 = 0;
    static int bonusCount = 0;
    static int tally4 = 0;
    /**
     * Composition table for part transforms. drawFrames looks up row = a part's own transform and
     * column = the actor's facing transform, which is 2 when facing left. Column 2 maps 0 to 2, 1
     * to 3, 2 to 0 and 3 to 1, so an unmirrored part becomes mirrored and a mirrored part becomes
     * plain.
     */
    public static final int[][] TRANSFORM_MATRIX = {{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};
    /**
     * Rows are indexed by getTransform() and must cover 0 to 7; columns give the result for up, left,
     * down and right, in that order.
     */
    public static final int[][] DIRECTION_PAIRS =
        new int[][] { { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 },
            { 1, 2, 5, 6 }, { 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 } };
    /**
     * Per-slot state for effect 0x75, started by state 31. slotOffsets is each slot's horizontal
     * travel from baseX in pixels, slotTimers counts down its start delay, and slotsDone counts
     * slots that have gone past twice the screen width. setState rebuilds all three for each cast.
     */
    int[] slotOffsets;
    int[] slotTimers;
    int slotsDone;
    /**
     * columnX, columnY, columnBaseY, columnState and alive are read with the same index, so each
     * must be at least as long as columnX.
     * Parallel arrays with one entry per column; columnsDone counts columns whose alive flag has
     * dropped, and the effect ends when it equals columnX.length.
     */
    int[] columnX;
    int[] columnY;
    int[] columnBaseY;
    int[] columnBase;
    int[] columnState;
    int[] columnTimer;
    boolean[] alive;
    int columnsDone;
    /**
     * Set by updatePlayer each tick to the array it is given. setState (state 30) and spawnColumns
     * read it to place columns on targets, so a column skill cast before the first update finds no
     * list to read.
     */
    Monster[] targets;
    /**
     * Timing for tick(). lastTick holds the millisecond time of the last frame change,
     * timerStarted says whether it has been stamped for the current frame, and activeFlag is
     * inverted by isActive. setFrame, setSlot and the frame steppers clear timerStarted so the
     * next tick restamps.
     */
    long lastTick;
    boolean timerStarted;
    boolean activeFlag;
    /**
     * A drawing origin separate from posX and posY. moveTo, move, setX and setY change it, paint
     * draws at it, and the frame box and point getters add it to their offsets.
     */
    int x;
    int y;
    /**
     * The EffectSprite that shows this actor's magic. Many setState cases and effect endings write
     * owner.inView, useSkill writes owner.flipped2, and applyAttacks reads owner.inView,
     * owner.phase and owner.offset, so owner must be assigned before any skill is used.
     */
    public EffectSprite owner = null;
    public boolean ownerLocked = false;
    //命中时附加的状态，-1表示无
    public int hitStatusEffect = -1;
    public int status = 0;
    int[][] pathGridA = null;
    int[][] pathGridB = null;
    int[][] pathGridC = null;
    int[][] pathGridD = null;
    int[][] pathGridE = null;
    int[][] pathGridF = null;
    int[][] pathGridG = null;
    int[][] pathGridH = null;
    int[][] pathGridI = null;
    int[][] pathGridJ = null;
    int[][] pathGridK = null;
    int[][] pathGridL = null;
    int pathIndex = -1;
    /**
     * These layout tables are only passed around here: spawnAt picks altLayout or hitboxA as
     * activeLayout, updatePlayer switches activeLayout to hurtboxB in the hurt state, draw's debug
     * overlay outlines layoutA to layoutF by state, and the copy constructor shares all of them
     * with its source.
     */
    public int[][] hitboxA = null;
    public int[][] altLayout = null;
    public int[][] hitboxC = null;
    public int[][] hitboxD = null;
    public int[][] hitboxE = null;
    public int[][] hitboxF = null;
    public int[][] hitboxG = null;
    public int[][] hurtboxA = null;
    public int[][] hurtboxB = null;
    public int[][] hurtboxC = null;
    public int[][] hurtboxD = null;
    public int[][] hurtboxE = null;
    public int[][] hurtboxF = null;
    public int[][] moveTableA = null;
    public int[][] layoutA = null;
    public int[][] layoutB = null;
    public int[][] layoutC = null;
    public int[][] layoutD = null;
    public int[][] layoutE = null;
    public int[][] layoutF = null;
    //命中计数
    int hitCount = 0;
    public int[][] activeLayout = null;
	/**
	 * effectImages is read by effect 0x79 and by state 35's hit box, sprites by every other effect
	 * drawing. Both are shared by reference with a copy's source. The indices used below reach 62
	 * in sprites and 30 in effectImages, so the loaded sets must be at least that large.
	 */
	Image[] effectImages = null;
	Image[] sprites = null;
	int stepA = 0;
	int stepB = 0;
	int stepC = 0;
	int stepD = 0;
	/**
	 * True while an effect started by setState is running. drawState, drawPhases and updateActors
	 * skip all effect work while it is false, and the running effect clears it when its last
	 * phase, column or slot finishes.
	 */
	boolean active = false;//是否激活
	/**
	 * Effect origin in world pixels, captured from posX and posY when an effect starts.
	 * attackWidth and attackHeight size the effect's hit box, usually taken from a sprite's width
	 * and height.
	 */
	int baseX = 0;
	int baseY = 0;
	int attackWidth = 0;
	int attackHeight = 0;
    /**
     * Set by useSkill and canUseSkill to the inverse of faceLeft, so it is true when faceLeft is
     * false. The effects read it, not faceLeft, to pick the side they spread to.
     */
    boolean facingLeft = true;
    /**
     * Per-skill text, one entry per skillLevels index. useSkill and canUseSkill log
     * magicNames[skill] before checking costs.
     */
    public String[] magicNames = new String[MAGIC_SLOTS];
    public String[] magicInfos = new String[MAGIC_SLOTS];
    public String[] magicKeys = new String[MAGIC_SLOTS];
    /**
     * Raised by 2 on each level in levelUp and copied into statValues[0] by both constructors.
     */
    public int skillPoints = LEVEL_ONE;
    /**
     * Index 0 scales effect 0x6f and index 5 scales 0x71.
     * This holds 39 entries, and setState reads indices up to 38.
     */
    //各技能参数
    //	스킬 정보  ///
    public int[] skillLevels = new int[MAGIC_SLOTS];
    /**
     * Shared frame counter for the column effects 0x79 to 0x81. States 35, 51, 60, 62 and 63 reset
     * it to 0, updateActors advances it once per tick, and the draw methods index the effect's
     * FRAME_TABLE with it.
     */
    int columnFrame = 0;
    /**
     * Cleared when states 33, 34, 35, 51, 60, 62 or 63 start and set again when effects 119, 120,
     * 121, 124, 126, 127 or 129 end. performAction and handleInput start skills 9, 11 and 13 only
     * while it is set, so those cannot start over one of these effects.
     */
    boolean idleFlag = true;
    /**
     * Cleared by state 31 and set again when all of that effect's slots are done.
     */
    boolean leftActive = true;
    int burstFrame = 0;
    /**
     * Cleared by states 29, 30 and 56 and restored when their columns finish. performAction and
     * handleInput cast skills 2 and 3 only while it is set.
     */
    boolean canDefend = true;
    /**
     * Counts key 48 presses in handleKeyCommand off the normal map; the fourth press resets it.
     */
    int comboCount = 0;
    /**
     * Counts ticks after playerIsDead is set; on the 41st tick updatePlayer clears the flag and
     * the counter.
     */
    int flashTimer = 0;
    /**
     * Added to the attack, defense and magic that levelUp recomputes from the level, so a bonus
     * survives level changes instead of being overwritten.
     */
    public int bonusAtk = 0;
    public int bonusDef = 0;
    public int bonusMag = 0;
    /**
     * Filled while the field initialisers run, before either constructor body, so entries 0-13
     * first hold whatever the inherited fields had at that moment and are rewritten at the end of
     * each constructor. Entries 14-16 are never rewritten and keep the values of hitStatusEffect,
     * bonusAtk and bonusDef at initialisation: -1, 0 and 0.
     */
    // Snapshot of the base stats; index 5 is attack and index 6 is defense.
    int[] statValues = {skillPoints, maxHp, hp, maxMp, mp, atk, def, mag, curExp, expToLevel, gold, maxSp, sp, speed, hitStatusEffect, bonusAtk, bonusDef};
    /**
     * Counts ticks for effect 112 in applyAttacks, which tests hits once it passes 3, that is on
     * every fourth tick, then resets it to 0.
     */
    int attackDelay = 0;
    /**
     * Advanced each tick in state 20; after seven ticks comboFlag is set and the count restarts
     * from 0.
     */
    int comboIndex = 0;
    boolean comboFlag = false;
    int regenTicks = 0;
    /**
     * energy is the skill resource: updateEnergy adds energyRegen every 40 ticks up to
     * energyLimit, which it sets to maxEnergy, melee hits in applySkillHit add 1 capped at
     * maxEnergy, and useSkill spends it. sp mirrors energy after each update.
     */
    int energyLimit = 0;
    int energy = 0;
    /**
     * Camera position saved by draw. Hit boxes in updateActors and applyAttacks subtract it to
     * turn world positions into the screen positions used by hitLeft and hitTop, so they rely on
     * the value from the most recent draw.
     */
    int scrollX = 0;
    int scrollY = 0;
    /**
     * Set by queueSkill with the skill index and state; flushPending runs the request at the end
     * of draw. reset clears it.
     */
    boolean skillQueued = false;
    boolean actionFlag = false;
    int maxEnergy = 40;
    int energyRegen = 1;
    int queuedSkill = 0;
    int queuedSkillState = 0;
    int energyC = 0;
    /**
     * Step counter for the phase-driven effects 0x6f and 0x71. drawPhases advances it once per
     * draw, delayCount holds a step while a level parameter's duration runs, and updateActors
     * reads phase to decide when hits count.
     */
    int phase = 0;
    int delayCount = 0;
    /**
     * Seven stripe colours for effect 0x7e. The array's length also sets the white core: it spans
     * PALETTE.length pixels either side of the column's centre.
     */
    public final int[] PALETTE =
    { 0x00de9805, 0x00eca921, 0x00ffbe38, 0x00ffd442, 0x00ffe476, 0x00ffff9d,
        0x00f0f0f0 };
    /**
     * Sprite indices for the overlay drawState shows while blinking is set; updatePlayer sets
     * blinking only during skill states, and only elementType 0 draws it.
     */
    final int[] blinkFrames =
    { 6, 6, 7, 7, 8, 8, 6, 6, 7, 7, 8, 8 };
    boolean blinking = false;
    /**
     * Sprite sequence for effect 0x72 (state 28). drawPhases steps frameStep through it and ends
     * the effect when frameStep reaches 12, so the drawn sequence covers indices 0 to 11.
     */
    final int[] frameIndexes =
    { 11, 12, 13, 11, 12, 13, 11, 12, 13, 14, 14, 15, 15 };
    /**
     * Frames cycled on GameScreen.animFrame for each moving slot of effect 0x75.
     */
    final int[] slotEffectFrames =
    { 31, 31, 32, 32 };
    /**
     * Sprite indices for effect 0x80 (state 61). drawPhases steps frameStep through them and ends
     * the effect once frameStep reaches 11, after eleven draws.
     */
    final int[] frameRates =
    { 54, 54, 54, 54, 55, 55, 55, 55, 56, 56, 56, 56 };
    int frameStep = 0;
    int rollSides = 12;
    /**
     * Source for the two-argument randomRange defined below; the one-argument randomRange calls go
     * to the inherited Monster version.
     */
    Random random = new Random();
    /**
     * Chosen by spawnAt: basicKeyCombos on the normal map and keyCombos elsewhere. handleInput's
     * index into it selects the action, so the order of keyCombos must stay aligned with
     * handleInput's cases. Before spawnAt runs it is null and handleInput's loop throws, which its
     * catch absorbs.
     */
    int[][] activeKeyCombos = null;
    /**
     * The same two sequences as the first two entries of keyCombos, so on the normal map
     * handleInput can reach only indices 0 and 1, the two dashes.
     */
    final int[][] basicKeyCombos = new int[][]{{53, 33554485, 53}, {52, 33554484, 52}};
    /**
     * 63 sequences; index i fires case i of handleInput, from 0 to 62. Inserting, removing or
     * reordering a sequence shifts which skill every later sequence casts.
     */
    final int[][] keyCombos = new int[][]{{53, 33554485, 53}, {52, 33554484, 52}, {51, 33554483, 54, 33554486, 53, 33554485, 54}, {51, 33554483, 54, 33554486, 52, 33554484, 54}, {54, 33554486, 54, 33554486, 53, 33554485, 51}, {54, 33554486, 54, 33554486, 52, 33554484, 51}, {54, 33554486, 53, 33554485, 51}, {54, 33554486, 52, 33554484, 51}, {57, 33554489, 51}, {51, 33554483, 53, 33554485, 51}, {51, 33554483, 52, 33554484, 51}, {54, 33554486, 53, 33554485, 54}, {54, 33554486, 52, 33554484, 54}, {57, 33554489, 53, 33554485, 57}, {57, 33554489, 52, 33554484, 57}, {53, 33554485, 52, 33554484, 53, 33554485, 35}, {52, 33554484, 53, 33554485, 52, 33554484, 35}, {55, 33554487, 49, 33554481, 35}, {55, 33554487, 55, 33554487, 35}, {52, 33554484, 53, 33554485, 49, 33554481, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 52, 33554484, 49, 33554481, 55, 33554487, 52, 33554484, 35}, {35, 33554467, 53}, {35, 33554467, 52}, {52, 33554484, 49, 33554481, 53, 33554485, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 49, 33554481, 52, 33554484, 55, 33554487, 52, 33554484, 35}, {53, 33554485, 52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 53, 33554485, 35}, {52, 33554484, 53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 52, 33554484, 35}, {52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 53, 33554485, 35}, {53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 52, 33554484, 35}, {53, 33554485, 52, 33554484, 55, 33554487, 53, 33554485, 35}, {52, 33554484, 53, 33554485, 55, 33554487, 52, 33554484, 35}, {52, 33554484, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 55, 33554487, 52, 33554484, 35}, {52, 33554484, 55, 33554487, 53, 33554485, 55, 33554487, 53, 33554485, 35}, {53, 33554485, 55, 33554487, 52, 33554484, 55, 33554487, 52, 33554484, 35}, {53, 33554485, 55, 33554487, 53, 33554485, 35}, {52, 33554484, 55, 33554487, 52, 33554484, 35}, {55, 33554487, 53, 33554485, 35}, {55, 33554487, 52, 33554484, 35}, {55, 33554487, 49, 33554481, 52, 33554484, 53, 33554485, 35}, {55, 33554487, 49, 33554481, 53, 33554485, 52, 33554484, 35}, {52, 33554484, 49, 33554481, 53, 33554485, 35}, {53, 33554485, 49, 33554481, 52, 33554484, 35}, {54, 33554486, 57, 33554489, 54}, {52, 33554484, 53, 33554485, 54}, {53, 33554485, 52, 33554484, 54}, {57, 33554489, 53, 33554485, 54}, {57, 33554489, 52, 33554484, 54}, {55, 33554487, 53, 33554485, 57}, {55, 33554487, 52, 33554484, 57}, {53, 33554485, 51, 33554483, 54}, {52, 33554484, 51, 33554483, 54}, {55, 33554487, 55, 33554487, 57}, {53, 33554485, 57, 33554489, 54}, {52, 33554484, 57, 33554489, 54}, {52, 33554484, 49, 33554481, 53, 33554485, 54}, {53, 33554485, 49, 33554481, 52, 33554484, 54}, {53, 33554485, 55, 33554487, 35}, {52, 33554484, 55, 33554487, 35}, {35, 33554467, 55}, {51, 33554483, 57, 33554489, 54}, {57, 33554489, 54, 33554486, 51}, {55, 33554487, 49, 33554481, 55, 33554487, 35}};
    /**
     * recordValue appends each value to both vectors while inputBlocked is false.
     */
    public Vector effectsA = new Vector();
    public Vector effectsB = new Vector();
    /**
     * Set when processCommands finishes a round trip and returns to its own lane.
     */
    boolean commandPending = false;
    /**
     * Current step of the processCommands state machine, from 0 to 6.
     */
    int actionStep = 0;
    int pendingLimit = 20;
    /**
     * Index into targetPlayers whose lane processCommands runs toward: rightTargetIndex when side
     * is 2, leftTargetIndex otherwise.
     */
    int leftTargetIndex = 0;
    int rightTargetIndex = 0;
    /**
     * Gates in processCommands: a non-attack command starts only while enabledFlag is true and
     * pausedFlag false. Every call clears enabledFlag and it is set again only when a command
     * completes. inputBlocked stops both recordValue and processCommands.
     */
    boolean enabledFlag = true;
    boolean pausedFlag = false;
    boolean inputBlocked = false;
    /**
     * True from the start of a processCommands call until the current command has been removed
     * from the queue.
     */
    boolean behaviorRunning = false;
    /**
     * Lane 0 to 2 and side for lane combat. moveToLane sets lane, side and posX together, while
     * updateStick only proposes nextLane and fastFlag.
     */
    public int lane = 1;
    public int side = 2;
    public int nextLane = 1;
    public boolean fastFlag = false;
    public int spawnCount2 = 0;
    /**
     * When set, processCommands returns at once without touching the queue.
     */
    public boolean locked = false;
    /**
     * Opponents for processCommands; it indexes this in steps 1, 2 and 5, so it must be assigned
     * before commands run.
     */
    Player2[] targetPlayers = null;
	/**
	 * Four 3×8 grids. selectFrameSet points activeFrames at one of them, and setMatrix writes into
	 * whichever is selected.
	 */
	int[][] frameSetA = new int[3][8];
	int[][] frameSetB = new int[3][8];
	int[][] frameSetC = new int[3][8];
	int[][] frameSetD = new int[3][8];
	int[][] activeFrames = frameSetA;
	int bufferA = 0;
	int bufferB = 0;
	int bufferC = 0;
	/**
	 * How many of the four tallies hasLowStat checks; levelUp raises it to 2, 3 and 4 at levels 5,
	 * 10 and 20.
	 */
	int bufferD = 1;
    /**
     * Created fresh by initBag in both constructors, so a copy never shares its source's bag.
     */
    public Inventory bag = null;
    /**
     * Icon indices for the sparkle. Each value appears twice, so each icon shows for two calls of
     * drawEffects, 16 calls in all.
     */
    final int[] sparkleIcons = new int[]{26, 26, 27, 27, 28, 28, 29, 29, 26, 26, 27, 27, 28, 28, 29, 29};
    final int offsetLeft = -20;
    final int offsetRight = -40;
    //动画状态
    int sparkleFrame = 0;
    /**
     * sparklePhase 0 plays sparkleIcons; phase 1 floats the buff icon up by 2 px per draw,
     * iconRise going from 0 to -20 over eleven draws before the sparkle stops.
     */
    int sparklePhase = 0;
    int iconRise = 0;
    boolean sparkleActive = false;
    boolean showBuffIcon = false;
    //动作数据
    int[][] actionData = null;
    /**
     * actionCount caches actionData.length and is the bound setSlot checks against.
     */
    int actionCount = 0;
    int[][] frameData = null;
    int frameCount = 0;
    int[][] mapTable = null;
    int mapCount = 0;
    /**
     * Current action row in actionData and the frame within it; getFrameId combines them to pick a
     * frameData record.
     */
    int kind = 0;
    int frame = 0;
    /**
     * Stays -1 in the text constructor, which is why its load guards pass; the copy constructor
     * takes the source's value.
     */
    int actorKind = -1;
    /**
     * saveCheckpoint stores kind and frame here, and restoreCheckpoint puts them back.
     */
    int actorSlot = 0;
    int actorState = 0;

    /**
     * Builds a Player2 from another. After super(source), the image arrays, frame and action
     * tables, layouts and grids are assigned by reference, so both objects read the same arrays.
     * setTransform writes into actionData, so a transform change made through either object is
     * seen by both.
     */
    public Player2(Player2 source) {
        super(source);
        GameUtil.log(new StringBuffer().append("moveSpeed: ").append(speed).toString());
        // monsterId 0 marks this actor. spawnColumns and state 30 skip targets whose monsterId is
        // 0, so Player2 objects in a target list are never picked as column targets.
        monsterId = 0;
        elementType = source.elementType;
        actorKind = source.actorKind;
        frames = source.frames;
        frameData = source.frameData;
        actionData = source.actionData;
        actionCount = actionData.length;
        maxLevel = 30;
        initBag();
        sprites = source.sprites;
        mp = source.mp;
        // The maximum comes from the source's current mp, not its maxMp. A source with mp 12 of
        // maxMp 40 gives a copy with mp 12 and maxMp 12. sp and maxSp follow the same rule
        // just below.
        maxMp = mp;
        sp = source.sp;
        maxSp = sp;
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
        // Copies skill text slot by slot. An exception on one slot is printed and the loop goes
        // on, so the remaining slots are still copied.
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
        // Skill levels are not copied from the source: the copy starts with every level at 1.
        resetSkillLevels();
        // Rewrites the stat snapshot now that the copied stats are in place. applyBuffState scales
        // attack and defense from this snapshot, so the values captured here are the base any lane
        // buff is computed from.
        this.statValues[0] = skillPoints;
        this.statValues[1] = maxHp;
        this.statValues[2] = hp;
        this.statValues[3] = maxMp;
        this.statValues[4] = mp;
        this.statValues[5] = atk;
        this.statValues[6] = def;
        this.statValues[7] = mag;
        this.statValues[8] = curExp;
        this.statValues[9] = expToLevel;
        this.statValues[10] = gold;
        this.statValues[11] = maxSp;
        this.statValues[12] = sp;
        this.statValues[13] = speed;
    }

    /**
     * Builds the actor from one tagged section of text: path names the tag GameUtil.getTagContent
     * extracts from text, and each stat is read by its key. actorType becomes elementType, which
     * selects the data files here and, through setState and levelUp, the animation slots and
     * growth rates.
     */
    public Player2(String path, String text, int actorType) {
        String section = GameUtil.getTagContent(text, path);
        this.name = GameUtil.getValue(section, "NAME");
        this.monsterId = GameUtil.getInt(section, "id");
        this.maxLevel = GameUtil.getInt(section, "maxLevel");
        this.prop = GameUtil.getInt(section, "prop");
        // maxHp starts equal to the HP just read; mp with maxMp and sp with maxSp follow the same
        // rule below.
        this.hp = GameUtil.getInt(section, "HP");
        this.maxHp = hp;
        this.atk = GameUtil.getInt(section, "ATK");
        this.atkSe = GameUtil.getInt(section, "ATKSE");
        this.def = GameUtil.getInt(section, "DEF");
        this.mag = GameUtil.getInt(section, "MAG");
        this.exp = GameUtil.getInt(section, "EXP");
        this.gold = GameUtil.getInt(section, "GOLD");
        this.hpRate1 = GameUtil.getInt(section, "HP_R1");
        this.atkRate1 = GameUtil.getInt(section, "ATK_R1");
        this.defRate1 = GameUtil.getInt(section, "DEF_R1");
        this.magRate1 = GameUtil.getInt(section, "MAG_R1");
        this.hpRate2 = GameUtil.getInt(section, "HP_R2");
        this.atkRate2 = GameUtil.getInt(section, "ATK_R2");
        this.defRate2 = GameUtil.getInt(section, "DEF_R2");
        this.magRate2 = GameUtil.getInt(section, "MAG_R2");
        this.expRate = GameUtil.getInt(section, "EXP_R");
        this.goldRate = GameUtil.getInt(section, "GOLD_R");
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
        this.type = TYPE_ACTOR;
        // The id read from the section at the top is replaced by 0 here, the value that keeps this
        // actor out of column target lists.
        this.monsterId = 0;
        this.elementType = actorType;
        GameUtil.log(new StringBuffer().append("type: ").append(actorType).toString());
        // actorKind is still -1 from its initialiser here, so every guard below holds and the
        // files for elementType 0-5 are always loaded. For example, elementType 2 loads "actordat0aqua" with
        // "actorimg0aqua". Any other elementType loads nothing.
        switch (this.elementType) {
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
        // The maxLevel read from the section is replaced by 30, as in the copy constructor.
        this.maxLevel = 30;
        initBag();
        this.mp = GameUtil.getInt(section, "MP");
        this.maxMp = mp;
        this.sp = GameUtil.getInt(section, "SKILL");
        this.maxSp = sp;
        // Skill text keys are numbered from 1: slot 0 reads magicnam1, magicinfo1 and magickey1,
        // and slot 38 reads magicnam39.
        for (int i2 = 0; i2 < MAGIC_SLOTS; i2++) {
            try {
                this.magicNames[i2] = GameUtil.getStringOrBlank(section, new StringBuffer().append("magicnam").append(i2 + 1).toString());
                this.magicInfos[i2] = GameUtil.getStringOrBlank(section, new StringBuffer().append("magicinfo").append(i2 + 1).toString());
                this.magicKeys[i2] = GameUtil.getStringOrBlank(section, new StringBuffer().append("magickey").append(i2 + 1).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        resetSkillLevels();
        // The snapshot is written only after mp, sp and the skill levels are set, since entries 0,
        // 3, 4, 11 and 12 depend on them.
        this.statValues[0] = skillPoints;
        this.statValues[1] = maxHp;
        this.statValues[2] = hp;
        this.statValues[3] = maxMp;
        this.statValues[4] = mp;
        this.statValues[5] = atk;
        this.statValues[6] = def;
        this.statValues[7] = mag;
        this.statValues[8] = curExp;
        this.statValues[9] = expToLevel;
        this.statValues[10] = gold;
        this.statValues[11] = maxSp;
        this.statValues[12] = sp;
        this.statValues[13] = speed;
        GameUtil.log(new StringBuffer().append("~~~~loadActor").append(this.elementType).append("Ok~~~~").toString());
    }

    // Keeps the last ten values per side; the oldest is dropped once full.
    public static void recordInput(byte value, int side) {
        // Only side 1 goes to leftSkillLog. Every other value, including 0, goes to
        // rightSkillLog.
        if (side == 1) {
            // 10 is the size each history is held at once full. The new value is
            // appended before the head is removed, so the Vector briefly holds 11.
            if (leftSkillLog.size() < 10) {
            	leftSkillLog.addElement(new Integer(value));
            } else {
            	leftSkillLog.addElement(new Integer(value));
            	leftSkillLog.removeElementAt(0);
            }
        } else if (rightSkillLog.size() < 10) {
            rightSkillLog.addElement(new Integer(value));
        } else {
            rightSkillLog.addElement(new Integer(value));
            rightSkillLog.removeElementAt(0);
        }
    }

    /**
     * Only whether trans is zero matters; its other values are not distinguished. With trans 0,
     * transforms 0, 1, 2 and 5 draw. Otherwise transforms 0, 2, 3 and 4 draw. Any other
     * combination draws nothing, for example transform 3 with trans 0.
     */
    public static void drawPart(Graphics g, Image image, int x, int y, int transform, int trans) {
        // Graphics anchor 20 is TOP|LEFT and 24 is TOP|RIGHT. In the mirror case the right edge is
        // anchored at x + width, so the mirrored image still covers x to x + width like the
        // unmirrored one.
        if (trans == 0) {
            switch (transform) {
                case TRANS_NONE:
                    g.drawImage(image, x, y, 20);
                    break;
                case TRANS_MIRROR_ROT180:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Monster.TRANS_MIRROR_ROT180, x, y, 20);
                    break;
                case TRANS_MIRROR:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Monster.TRANS_MIRROR, x + image.getWidth(), y, 24);
                    break;
                case TRANS_ROT90:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Monster.TRANS_ROT90, x, y, 20);
                    break;
                default:
                    break;
            }
        } else {
            // With non-zero trans, transforms 0, 3 and 4 place the image one width to the left of x.
            // A 32-pixel-wide image given x 100 is drawn from 68.
            switch (transform) {
                case TRANS_NONE:
                    g.drawImage(image, x - image.getWidth(), y, 20);
                    break;
                case TRANS_MIRROR:
                    // Anchoring the right edge at x makes this mirror case cover x - width to x,
                    // the same span as the left-shifted cases around it.
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Monster.TRANS_MIRROR, x, y, 24);
                    break;
                case TRANS_ROT180:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Monster.TRANS_ROT180, x - image.getWidth(), y, 20);
                    break;
                case TRANS_MIRROR_ROT270:
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Monster.TRANS_MIRROR_ROT270, x - image.getWidth(), y, 20);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the current player effect chosen by Monster.lastEffect, split across drawState and
     * drawPhases.
     */
  private void drawHitboxes(Graphics g, int[][] list)
  {
    {
      // Each non-null entry is {x, y, width, height} relative to screenX and screenY. With
      // faceLeft set the box is mirrored about screenX: an entry {10, -30, 20, 30} at screenX 100
      // spans 70 to 90 instead of 110 to 130.
      g.setColor(0x00ff00f0);

      if(!faceLeft)
      {
        for(int i = 0; i < list.length; i++)
        {
          if(list[i] != null)
          {
            g.drawRect(screenX + list[i][0], screenY + list[i][1],
                list[i][2], list[i][3]);
          }
        }
      }
      else
      {
        for(int i = 0; i < list.length; i++)
        {
          if(list[i] != null)
          {
            g.drawRect(screenX - list[i][0] - list[i][2], screenY
                + list[i][1], list[i][2], list[i][3]);
          }
        }
      }
    }
  }

  /**
   * Edges are inclusive, so rectangles that only touch count as overlapping: (0, 0, 10, 10) and
   * (10, 0, 5, 5) return true because 10 <= 0 + 10.
   */
  public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
      int y2, int w2, int h2)
  {

    return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
  }

  /**
   * Draws the parts of the current effect that belong behind the body: draw calls this before
   * drawFrames and drawPhases after it. Column effects split at columnX.length / 2, indices below
   * it drawn here and the rest in drawPhases, so with 5 columns two are painted behind the body
   * and three in front. frame starts at 1 so phase 3 of 0x6f, which assigns nothing, uses sprite
   * 1.
   */
  private void drawState(Graphics g, int camX, int camY)
  {
    int frame = 1;

    if(active)
    {
      // The blink overlay is drawn only for elementType 0. It cycles through blinkFrames on the shared
      // GameScreen.animFrame, 5 pixels below screenY.
      if(blinking && elementType == 0)
      {
        g.drawImage(sprites[blinkFrames[GameScreen.animFrame
            % blinkFrames.length]], screenX, screenY + 5, 33);
      }

      // Monster.lastEffect is read through the class, so one value is shared by all Monster
      // objects and this switch draws at most one effect.
      switch(Monster.lastEffect)
      {
      case 0x6f:
        // Chooses the same image per phase as drawPhases (2, 3, 0, 1, 0, 3, 2 for phases 0 to 6).
        // Both read the same phase in one draw, because drawPhases increments only after choosing
        // its frame.
        switch(phase)
        {
        case 0:
          frame = 2;
          break;
        case 1:
          frame = 3;
          break;
        case 2:
          frame = 0;
          break;
        case 3:
          break;
        case 4:
          frame = 0;
          break;
        case 5:
          frame = 3;
          break;
        case 6:
          frame = 2;
          break;
        default:
          frame = 0;
          break;
        }

        // Only the upward arms are drawn here: one 20 pixels above the base, plus one at 40 when
        // skillLevels[0] is 5 or more. The side and lower arms come from drawPhases.
        g.drawImage(sprites[frame], baseX - camX, baseY - camY - 20, 33);

        if(skillLevels[0] >= 5)
        {
          g.drawImage(sprites[frame], baseX - camX, baseY - camY - 40, 33);
        }

        break;
      case 0x73:
        // Effect 0x73 (state 29): columnState 0 is a falling column and 1 a landed one, shown only
        // while alive. Anchor 33 is HCENTER|BOTTOM. columnBaseY is negative from setState, so
        // columnY + columnBaseY starts above the top of the screen and moves down as columnY
        // grows.
        for(int i = 0; i < columnX.length / 2; i++)
        {
          switch(columnState[i])
          {
          case 0:

            // A two-image cycle on the shared GameScreen.animFrame while falling, and a
            // three-image cycle from sprite 23 once landed.
            g.drawImage(sprites[GameScreen.animFrame % 2 + 21], columnX[i]
                - camX, columnY[i] + columnBaseY[i], 33);

            break;

          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 3 + 23], columnX[i]
                  - camX, columnY[i] + columnBaseY[i], 33);

              if(GameUtil.debugFlags[1] != false)
              {
                g.setColor(0x0000ff00);

                // This outline uses the same box updateActors tests for effect 115, 20 px above
                // columnY + columnBaseY - scrollY - screenTopY, so it shows where hits are checked
                // rather than where the image sits.
                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnBaseY[i] - scrollY - GameUtil.screenTopY - 20,
                    attackWidth, attackHeight);
              }
            }
            break;
          }
        }

        break;

      case 0x74:

        // Effect 0x74 (state 30): in columnState 0 only the burst is drawn at the target's foot.
        // In state 1 the rising column is drawn from three stacked sprites, 26, 27 and 28, clipped
        // so nothing shows below columnBaseY, and the burst is redrawn unclipped at columnBaseY.
        for(int i = 0; i < columnX.length / 2; i++)
        {
          switch(columnState[i])
          {
          case 0:

            // burstFrame is pre-incremented once per column drawn, in both draw methods. The cycle
            // therefore runs faster the more columns are drawn. The modulo keeps the index within
            // the six entries.
            g.drawImage(sprites[FRAMES_ROW_A[++burstFrame % FRAMES_ROW_A.length]],
                columnX[i] - camX, columnY[i] + columnBaseY[i], 33);

            break;

          case 1:

            if(alive[i] != false)
            {
              // This limits drawing to the band from GameUtil.screenTopY down to columnBaseY[i], at
              // most screenHeight tall. With screenTopY 20 and a height of 100, the clip starts at y
              // 20 and is 80 pixels tall.
              if(columnBaseY[i] - GameUtil.screenTopY >= GameUtil.screenHeight)
              {
                g.setClip(0, GameUtil.screenTopY, GameUtil.screenWidth,
                    GameUtil.screenHeight);
              }
              else
              {
                g.setClip(0, GameUtil.screenTopY, GameUtil.screenWidth,
                    columnBaseY[i] - GameUtil.screenTopY);
              }

              int currentY = columnY[i] + columnBaseY[i]
                  + sprites[26].getHeight();

              g.drawImage(sprites[26], columnX[i] - camX, currentY, 33);

              g.drawImage(sprites[27], columnX[i] - camX, sprites[27].getHeight()
                  + currentY, 33);

              g.drawImage(sprites[28], columnX[i] - camX, currentY
                  + sprites[27].getHeight(), 0x11);

              // The clip set on Graphics stays in force until changed, so it is widened back to
              // the full screen before the burst and before anything drawn later in this frame.
              g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

              g.drawImage(sprites[FRAMES_ROW_A[++burstFrame % FRAMES_ROW_A.length]],
                  columnX[i] - camX, columnBaseY[i], 33);

              if(GameUtil.debugFlags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                    + columnBaseY[i] - scrollY - attackHeight,
                    attackWidth, attackHeight);
              }
            }
            break;
          }
        }

        break;
      case 0x79:
        for(int i = 0; i < columnX.length / 2; i++)
        {
          if(alive[i])
          {
            // columnFrame indexes the table of the current effect. It must stay below 24 for
            // FRAME_TABLE_A and below 12 for FRAME_TABLE_B to E.
            g.drawImage(effectImages[FRAME_TABLE_A[columnFrame]], columnX[i]
                - camX, columnY[i] + columnBaseY[i], 33);

            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }

        break;
      case 0x7c:
        for(int i = 0; i < columnX.length / 2; i++)
        {
          if(alive[i])
          {
            g.drawImage(sprites[FRAME_TABLE_B[columnFrame]], columnX[i] - camX,
                columnY[i] + columnBaseY[i], 33);

            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }

        break;

      // Effect 0x7d (state 56): sprite 50 while falling, then a four-image cycle starting at
      // sprite 50 once landed, like 0x73 with a different image range.
      case 0x7d:
        for(int i = 0; i < columnX.length / 2; i++)
        {
          switch(columnState[i])
          {
          case 0:
            g.drawImage(sprites[50], columnX[i] - camX, columnY[i]
                + columnBaseY[i], 33);
            break;
          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 4 + 50], columnX[i]
                  - camX, columnY[i] + columnBaseY[i], 33);

              if(GameUtil.debugFlags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnBaseY[i] - scrollY - GameUtil.screenTopY - 20,
                    attackWidth, attackHeight);
              }
            }
            break;
          }

        }

        break;

      case 0x7e:
        for(int i = 0; i < columnX.length / 2; i++)
        {
          if(alive[i])
          {
            g.setColor(0x00f0f0f0);
            int h = columnY[i] + columnBaseY[i];

            // This is a 14-pixel base (2 × PALETTE.length) centred on the column, filled from y =
            // 0 down to columnY + columnBaseY.
            g.fillRect(columnX[i] - camX - PALETTE.length, 0, PALETTE.length * 2, h);

            // Each palette colour draws a 5 px stripe on both sides, stepping 1 px outward per
            // colour and pushed out further by FRAME_TABLE_C[columnFrame]. With an offset of 2 the
            // right stripes start at +2 to +8 from the centre and the left stripes end at -2 to
            // -8.
            for(int j = 0; j < PALETTE.length; j++)
            {
              g.setColor(PALETTE[j]);
              g.fillRect(columnX[i] - camX + j + FRAME_TABLE_C[columnFrame], 0, 5, h);
              g.fillRect(columnX[i] - camX - j - 5 - FRAME_TABLE_C[columnFrame], 0, 5, h);
            }
            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);

              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);

            }
          }
        }

        break;
      case 0x7f:

        for(int i = 0; i < columnX.length / 2; i++)
        {
          if(alive[i])
          {
            g.drawImage(sprites[FRAME_TABLE_D[columnFrame]], columnX[i] - camX,
                columnY[i] + columnBaseY[i], 33);

            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);

              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }

        break;

      case 0x81:
        for(int i = 0; i < columnX.length / 2; i++)
        {
          if(alive[i])
          {
            g.drawImage(sprites[FRAME_TABLE_E[columnFrame]], columnX[i] - camX,
                columnY[i] + columnBaseY[i], 33);
          }
        }
        break;

      }

    }
  }

  /**
   * True only when the second rectangle lies wholly inside the first, edges included: (0, 0, 10,
   * 10) contains (2, 2, 8, 8) because 2 + 8 <= 10.
   */
  public static boolean rectContains(int x1, int y1, int w1, int h1, int x2,
      int y2, int w2, int h2)
  {
    return y2 >= y1 && y2 + h2 <= y1 + h1 && x2 >= x1 && x2 + w2 <= x1 + w1;
  }

  /**
   * Advances the animation for the current Monster.lastEffect and draws its second share of
   * sprites. Only this method changes phase, frameStep and delayCount, and it ends an effect by
   * clearing active. drawState only reads phase, so the arms it draws show whatever phase this
   * method last left.
   */
  private void drawPhases(Graphics g, int camX, int camY)
  {
    int frame = 0;
    if(active)
      switch(Monster.lastEffect)
      {

      case 0x6f:
        switch(phase)
        {
        case 0:
          frame = 2;
          phase++;
          break;
        case 1:
        case 5:
          frame = 3;
          phase++;
          break;
        case 2:
        case 4:
          frame = 0;
          phase++;
          break;
        case 3:

          // hold this frame until the delay runs out
          frame = 1;
          // Phase 3 lasts p + 1 draws, where p is element 3 of EffectSprite.computeParams for
          // skill 0 at its level: delayCount must climb past p before phase moves on. With p = 4
          // the hold is five draws.
          delayCount++;
          if(delayCount > EffectSprite.computeParams(skillLevels[0], 0,
              EffectSprite.levelParams)[3])
          {
            phase++;
            delayCount = 0;
            frame = 1;
          }
          break;
        case 6:
          frame = 2;
          phase = 0;
          // Phase 6 is the last step: the effect ends and the owner is hidden. The whole cast
          // takes p + 7 draws, counting the three phases before the hold and the three after it.
          active = false;
          owner.inView = false;
          break;
        default:
          frame = 0;
          break;
        }

        g.drawImage(sprites[frame], baseX - camX - 40, baseY - camY, 33);
        g.drawImage(sprites[frame], baseX - camX, baseY - camY + 20, 33);
        g.drawImage(sprites[frame], baseX - camX + 40, baseY - camY, 33);
        // From level 5 of skillLevels[0] an outer ring is added: one more below, and one 80 pixels to
        // each side.
        if(skillLevels[0] >= 5)
        {
          g.drawImage(sprites[frame], baseX - camX, baseY - camY + 40, 33);
          g.drawImage(sprites[frame], baseX - camX - 80, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX + 80, baseY - camY, 33);
        }
        if(GameUtil.debugFlags[1] != false)
        {
          g.setColor(0x0000ff00);
          int x = baseX - (attackWidth >> 1) - scrollX;
          int y = baseY - scrollY - attackHeight;

          if(skillLevels[0] < 5)
          {
            g.drawRect(x, y - 20, attackWidth, attackHeight);
            g.drawRect(x - 40, y, attackWidth, attackHeight);
            g.drawRect(x, y + 20, attackWidth, attackHeight);
            x += 40;
            g.drawRect(x, y, attackWidth, attackHeight);
          }
          else
          {
            g.drawRect(x, y - 20, attackWidth, attackHeight);
            g.drawRect(x, y - 40, attackWidth, attackHeight);
            g.drawRect(x - 40, y, attackWidth, attackHeight);
            g.drawRect(x, y + 20, attackWidth, attackHeight);
            g.drawRect(x, y + 40, attackWidth, attackHeight);
            g.drawRect(x + 40, y, attackWidth, attackHeight);
            g.drawRect(x - 80, y, attackWidth, attackHeight);
            x += 80;
            g.drawRect(x, y, attackWidth, attackHeight);
          }
        }
        break;
      case 0x71:
        // Phases 0 to 12 show each image for two draws, except phases 6 and 7, each of which holds
        // until delayCount passes element 3 of skill 5's parameters. With that element p, the cast
        // lasts 2p + 13 draws before phase 12 ends it.
        switch(phase)
        {
        case 0:
        case 1:
          frame = 16;
          phase++;
          break;
        case 2:
        case 3:
        case 10:
        case 11:
          frame = 17;
          phase++;
          break;
        case 4:
        case 5:
        case 8:
        case 9:
          frame = 9;
          phase++;
          break;
        case 6:
        case 7:
          frame = 10;
          // hold this frame until the delay runs out
          delayCount++;
          if(delayCount > EffectSprite.computeParams(skillLevels[5], 5,
              EffectSprite.levelParams)[3])
          {
            phase++;
            delayCount = 0;
            frame = 10;
          }
          break;
        case 12:
        case 13:
          frame = 16;
          phase = 0;
          active = false;
          owner.inView = false;
          break;
        }
        // The spear extends away from the actor: leftward when facingLeft is false, that is when
        // faceLeft is set, and rightward otherwise. Three sprites at 40, 60 and 80 px are always
        // drawn, and a fourth, fifth and sixth are added once skillLevels[5] exceeds 2, 4 and 7.
        if(!facingLeft)
        {
          g.drawImage(sprites[frame], baseX - camX - 40, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX - 60, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX - 80, baseY - camY, 33);
          if(skillLevels[5] > 2)
          {
            g.drawImage(sprites[frame], baseX - camX - 100, baseY - camY, 33);
          }
          if(skillLevels[5] > 4)
          {
            g.drawImage(sprites[frame], baseX - camX - 120, baseY - camY, 33);
          }
          if(skillLevels[5] > 7)
          {
            g.drawImage(sprites[frame], baseX - camX - 140, baseY - camY, 33);
          }
        }
        else
        {
          g.drawImage(sprites[frame], baseX - camX + 40, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX + 60, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX + 80, baseY - camY, 33);
          if(skillLevels[5] > 2)
          {
            g.drawImage(sprites[frame], baseX - camX + 100, baseY - camY, 33);
          }
          if(skillLevels[5] > 4)
          {
            g.drawImage(sprites[frame], baseX - camX + 120, baseY - camY, 33);
          }
          if(skillLevels[5] > 7)
          {
            g.drawImage(sprites[frame], baseX - camX + 140, baseY - camY, 33);
          }
        }
        if(GameUtil.debugFlags[1] != false)
        {
          g.setColor(0x0000ff00);
          int x = baseX - (attackWidth >> 1) - scrollX;
          int y = baseY - scrollY - attackHeight;
          if(skillLevels[5] <= 2)
          {
            if(!facingLeft)
            {
              x -= 100;
              g.drawRect(x, y, 100, attackHeight);
            }
            else
            {
              x += 40;
              g.drawRect(x, y, attackWidth + 40, attackHeight);
            }
          }
          else if(skillLevels[5] > 2 && skillLevels[5] <= 4)
          {
            if(!facingLeft)
            {
              x -= 120;
              g.drawRect(x, y, 120, attackHeight);
            }
            else
            {
              x += 40;
              g.drawRect(x, y, attackWidth + 60, attackHeight);
            }
          }
          else if(skillLevels[5] > 4 && skillLevels[5] <= 7)
          {
            if(!facingLeft)
            {
              x -= 140;
              g.drawRect(x, y, 140, attackHeight);
            }
            else
            {
              x += 40;
              g.drawRect(x, y, attackWidth + 80, attackHeight);
            }
          }
          else if(skillLevels[5] > 7)
          {
            if(!facingLeft)
            {
              x -= 160;
              g.drawRect(x, y, 160, attackHeight);
            }
            else
            {
              x += 40;
              g.drawRect(x, y, attackWidth + 100, attackHeight);
            }
          }
        }
        break;
      case 0x72:

        if(!facingLeft)
        {
          Monster.drawMirrorImage(g,
              sprites[frameIndexes[frameStep]], baseX - camX - 30, baseY
                  - camY, Monster.TRANS_MIRROR);
        }
        else
        {
          g.drawImage(sprites[frameIndexes[frameStep]], baseX - camX + 30, baseY
              - camY, 33);
        }

        frameStep = (frameStep + 1) % frameIndexes.length;

        // Ends after twelve draws, when frameStep reaches 12. owner.inView is not touched here
        // because state 28 already hid the owner.
        if(frameStep == frameIndexes.length - 1)
        {
          delayCount = 0;
          phase = 0;
          active = false;
        }
        break;
      case 0x73:
        // The second half of the columns, from columnX.length / 2 up; with an odd count this half
        // holds the extra column, so it is drawn in front of the body.
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          switch(columnState[i])
          {
          case 0:

            g.drawImage(sprites[GameScreen.animFrame % 2 + 21], columnX[i]
                - camX, columnY[i] + columnBaseY[i], 33);
            break;

          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 3 + 23], columnX[i]
                  - camX, columnY[i] + columnBaseY[i], 33);

              if(GameUtil.debugFlags[1] != false)
              {
                g.setColor(0x0000ff00);
                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnBaseY[i] - scrollY - GameUtil.screenTopY - 20,
                    attackWidth, attackHeight);
              }
            }

            break;
          }
        }

        break;

      case 0x74:

        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          switch(columnState[i])
          {
          case 0:

            g.drawImage(sprites[FRAMES_ROW_A[++burstFrame % FRAMES_ROW_A.length]],
                columnX[i] - camX, columnY[i] + columnBaseY[i], 33);
            break;

          case 1:

            if(alive[i] != false)
            {
              if(columnBaseY[i] - GameUtil.screenTopY >= GameUtil.screenHeight)
              {
                g.setClip(0, GameUtil.screenTopY, GameUtil.screenWidth,
                    GameUtil.screenHeight);
              }
              else
              {
                g.setClip(0, GameUtil.screenTopY, GameUtil.screenWidth,
                    columnBaseY[i] - GameUtil.screenTopY);
              }

              int currentY = columnY[i] + columnBaseY[i]
                  + sprites[26].getHeight();

              g.drawImage(sprites[26], columnX[i] - camX, currentY, 33);

              g.drawImage(sprites[27], columnX[i] - camX, sprites[27].getHeight()
                  + currentY, 33);

              g.drawImage(sprites[28], columnX[i] - camX, currentY
                  + sprites[27].getHeight(), 0x11);

              g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

              g.drawImage(sprites[FRAMES_ROW_A[++burstFrame % FRAMES_ROW_A.length]],
                  columnX[i] - camX, columnBaseY[i], 33);

              if(GameUtil.debugFlags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                    + columnBaseY[i] - scrollY - attackHeight,
                    attackWidth, attackHeight);
              }
            }

            break;
          }
        }

        break;

      case 0x75:

        // Every slot of effect 0x75 is drawn here, in front of the body; drawState has no case for
        // this effect.
        for(int i = 0; i < slotOffsets.length; i++)
        {
          // Each slot is drawn 40 pixels right of baseX when facingLeft is set, and 40 pixels left
          // otherwise, shifted by its slotOffsets entry.
          if(facingLeft)
          {
            g.drawImage(sprites[slotEffectFrames[GameScreen.animFrame
                % slotEffectFrames.length]],
                baseX - camX + 40 + slotOffsets[i], baseY - camY, 33);
          }
          else
          {
            g.drawImage(sprites[slotEffectFrames[GameScreen.animFrame
                % slotEffectFrames.length]],
                baseX - camX - 40 + slotOffsets[i], baseY - camY, 33);
          }

          if(GameUtil.debugFlags[1] != false)
          {
            g.setColor(0x0000ff00);
            if(facingLeft)
            {
              g.drawRect(baseX - scrollX + 40 + slotOffsets[i]
                  - (attackWidth >> 1), baseY - scrollY - attackHeight,
                  attackWidth, attackHeight);
            }
            else
            {
              g.drawRect(baseX - scrollX - 40 + slotOffsets[i]
                  - (attackWidth >> 1), baseY - scrollY - attackHeight,
                  attackWidth, attackHeight);
            }
          }
        }

        break;

      case 0x79:
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          if(alive[i])
          {
            g.drawImage(effectImages[FRAME_TABLE_A[columnFrame]], columnX[i]
                - camX, columnY[i] + columnBaseY[i], 33);

            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }

        break;
      case 0x7c:
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          if(alive[i])
          {
            g.drawImage(sprites[FRAME_TABLE_B[columnFrame]], columnX[i] - camX,
                columnY[i] + columnBaseY[i], 33);

            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }

        break;

      case 0x7d:
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          switch(columnState[i])
          {
          case 0:
            g.drawImage(sprites[50], columnX[i] - camX, columnY[i]
                + columnBaseY[i], 33);
            break;
          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 4 + 50], columnX[i]
                  - camX, columnY[i] + columnBaseY[i], 33);

              if(GameUtil.debugFlags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnBaseY[i] - scrollY - GameUtil.screenTopY - 20,
                    attackWidth, attackHeight);
              }
            }
            break;
          }
        }

        break;

      case 0x7e:
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          if(alive[i])
          {
            g.setColor(0x00f0f0f0);
            int h = columnY[i] + columnBaseY[i];

            g.fillRect(columnX[i] - camX - PALETTE.length, 0, PALETTE.length * 2, h);

            for(int j = 0; j < PALETTE.length; j++)
            {
              g.setColor(PALETTE[j]);
              g.fillRect(columnX[i] - camX + j + FRAME_TABLE_C[columnFrame], 0, 5, h);
              g.fillRect(columnX[i] - camX - j - 5 - FRAME_TABLE_C[columnFrame], 0, 5, h);
            }
            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);

              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }

        break;

      case 0x7f:
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          if(alive[i])
          {
            g.drawImage(sprites[FRAME_TABLE_D[columnFrame]], columnX[i] - camX,
                columnY[i] + columnBaseY[i], 33);

            if(GameUtil.debugFlags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnBaseY[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }
        break;

      case 0x80:
        if(!facingLeft)
        {
          Monster.drawMirrorImage(g,
              sprites[frameRates[frameStep]], baseX - camX - 30, baseY
                  - camY, Monster.TRANS_MIRROR);
        }
        else
        {
          g.drawImage(sprites[frameRates[frameStep]], baseX - camX + 30, baseY
              - camY, 33);
        }

        frameStep = (frameStep + 1) % frameRates.length;

        if(frameStep == frameRates.length - 1)
        {
          delayCount = 0;
          phase = 0;
          active = false;
          owner.inView = false;
        }
        break;
      case 0x81:
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          if(alive[i])
          {
            g.drawImage(sprites[FRAME_TABLE_E[columnFrame]], columnX[i] - camX,
                columnY[i] + columnBaseY[i], 33);
          }
        }
        break;
      }
  }

  /**
   * Sets every skill level to 1, not 0. skillLevels[0] and skillLevels[5] act as levels for effects 0x6f and
   * 0x71, so 1 gives their smallest form.
   */
  private void resetSkillLevels()
  {
    for(int i = 0; i < skillLevels.length; i++)
    {
      skillLevels[i] = 1;
    }
  }

    /**
     * This Monster subclass maps its state to an animation slot per elementType. It also sets up skill
     * effects: falling columns, timed slots, and effects started on the owner sprite.
     */
    @Override
    public void setState(int newState) {
        // Only a real change does anything: entering the current state again keeps the frame and
        // skips the effect setup, so a skill cannot restart while its state is current. Callers
        // that must re-enter a state set 1 first, as processCommands does.
        if (this.state != newState) {
            // frameIndex is the inherited counter that updatePlayer reads in state 6; it restarts
            // with every new state.
            this.frameIndex = 0;
            this.state = newState;
            // In the first stage, each elementType maps the new state to an animation slot. Kinds
            // outside 0 to 5, and states a kind does not list, keep the current slot.
            switch (this.elementType) {
                // Each elementType has its own state-to-slot table. For kind 0, attack states 9,
                // 10 or 99, and 11 take slots 5, 6 and 7, and every magic state from 24 to 35
                // except 26 shares slot 11. setSlot throws if the loaded action data has no row
                // for the chosen slot.
                case 0: {
                    switch (newState) {
                        case 2: {
                            this.setSlot(1);
                            break;
                        }
                        case 1: {
                            this.setSlot(0);
                            break;
                        }
                        case 15: {
                            this.setSlot(2);
                            break;
                        }
                        case 16: {
                            this.setSlot(3);
                            break;
                        }
                        case 17: {
                            this.setSlot(4);
                            break;
                        }
                        case 9: {
                            this.setSlot(5);
                            break;
                        }
                        case 10: 
                        case 99: {
                            this.setSlot(6);
                            break;
                        }
                        case 11: {
                            this.setSlot(7);
                            break;
                        }
                        case 14: {
                            this.setSlot(8);
                            break;
                        }
                        case 13: {
                            this.setSlot(9);
                            break;
                        }
                        case 12: {
                            this.setSlot(10);
                            break;
                        }
                        case 24: 
                        case 25: 
                        case 27: 
                        case 28: 
                        case 29: 
                        case 30: 
                        case 31: 
                        case 32: 
                        case 33: 
                        case 34: 
                        case 35: {
                            this.setSlot(11);
                            break;
                        }
                        case 36: 
                        case 46: 
                        case 47: {
                            this.setSlot(1);
                            break;
                        }
                        case 7: {
                            this.setSlot(16);
                            break;
                        }
                        case 4: {
                            this.setSlot(13);
                            break;
                        }
                        case 8: 
                        case 6: {
                            this.setSlot(17);
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (newState) {
                        case 1: {
                            this.setSlot(0);
                            break;
                        }
                        case 36: 
                        case 46: 
                        case 47: {
                            this.setSlot(1);
                            break;
                        }
                        case 16: {
                            this.setSlot(2);
                            break;
                        }
                        case 10: 
                        case 99: {
                            this.setSlot(3);
                            break;
                        }
                        case 11: {
                            this.setSlot(4);
                            break;
                        }
                        case 9: {
                            this.setSlot(5);
                            break;
                        }
                        case 24: 
                        case 25: 
                        case 27: 
                        case 28: 
                        case 29: 
                        case 30: 
                        case 31: 
                        case 32: 
                        case 33: 
                        case 34: 
                        case 35: 
                        case 63: {
                            this.setSlot(6);
                            break;
                        }
                        case 15: {
                            this.setSlot(16);
                            break;
                        }
                        case 17: {
                            this.setSlot(17);
                            break;
                        }
                        case 7: {
                            this.setSlot(8);
                            break;
                        }
                        case 4: {
                            this.setSlot(10);
                            break;
                        }
                        case 6: 
                        case 8: {
                            this.setSlot(11);
                            break;
                        }
                        case 37: {
                            this.setSlot(12);
                            break;
                        }
                        case 38: {
                            this.setSlot(13);
                            break;
                        }
                        case 39: {
                            this.setSlot(14);
                            break;
                        }
                        case 40: {
                            this.setSlot(15);
                            break;
                        }
                        case 2: {
                            this.setSlot(1);
                        }
                    }
                    break;
                }
                case 2: {
                    switch (newState) {
                        case 1: {
                            this.setSlot(0);
                            break;
                        }
                        case 2: {
                            this.setSlot(1);
                            break;
                        }
                        case 15: {
                            this.setSlot(2);
                            break;
                        }
                        case 16: {
                            this.setSlot(3);
                            break;
                        }
                        case 17: {
                            this.setSlot(4);
                            break;
                        }
                        case 11: {
                            this.setSlot(5);
                            break;
                        }
                        case 27: 
                        case 28: 
                        case 31: 
                        case 32: 
                        case 33: 
                        case 34: 
                        case 45: 
                        case 62: {
                            this.setSlot(11);
                            break;
                        }
                        case 10: 
                        case 99: {
                            this.setSlot(6);
                            break;
                        }
                        case 9: {
                            this.setSlot(7);
                            break;
                        }
                        case 41: {
                            this.setSlot(8);
                            break;
                        }
                        case 42: {
                            this.setSlot(9);
                            break;
                        }
                        case 43: {
                            this.setSlot(10);
                            break;
                        }
                        case 4: {
                            this.setSlot(13);
                            break;
                        }
                        case 6: 
                        case 8: {
                            this.setSlot(15);
                            break;
                        }
                        case 44: {
                            this.setSlot(17);
                            break;
                        }
                        case 7: {
                            this.setSlot(16);
                            break;
                        }
                        case 36: 
                        case 46: 
                        case 47: {
                            this.setSlot(1);
                        }
                    }
                    break;
                }
                case 3: {
                    switch (newState) {
                        case 16: {
                            this.setSlot(2);
                            break;
                        }
                        case 9: {
                            this.setSlot(3);
                            break;
                        }
                        case 1: {
                            this.setSlot(0);
                            break;
                        }
                        case 4: {
                            this.setSlot(10);
                            break;
                        }
                        case 17: {
                            this.setSlot(16);
                            break;
                        }
                        case 15: {
                            this.setSlot(15);
                            break;
                        }
                        case 7: {
                            this.setSlot(14);
                            break;
                        }
                        case 6: 
                        case 8: {
                            this.setSlot(13);
                            break;
                        }
                        case 48: {
                            this.setSlot(6);
                            break;
                        }
                        case 51: 
                        case 61: 
                        case 28: 
                        case 29: 
                        case 31: 
                        case 32: {
                            this.setSlot(9);
                            break;
                        }
                        case 50: {
                            this.setSlot(7);
                            break;
                        }
                        case 10: 
                        case 99: {
                            this.setSlot(4);
                            break;
                        }
                        case 11: {
                            this.setSlot(5);
                            break;
                        }
                        case 49: {
                            this.setSlot(8);
                            break;
                        }
                        case 2: 
                        case 36: 
                        case 46: 
                        case 47: {
                            this.setSlot(1);
                        }
                    }
                    break;
                }
                case 4: {
                    switch (newState) {
                        case 4: {
                            this.setSlot(10);
                            break;
                        }
                        case 1: {
                            this.setSlot(0);
                            break;
                        }
                        case 16: {
                            this.setSlot(2);
                            break;
                        }
                        case 15: {
                            this.setSlot(3);
                            break;
                        }
                        case 17: {
                            this.setSlot(4);
                            break;
                        }
                        case 10: 
                        case 99: {
                            this.setSlot(7);
                            break;
                        }
                        case 11: {
                            this.setSlot(5);
                            break;
                        }
                        case 6: 
                        case 8: {
                            this.setSlot(16);
                            break;
                        }
                        case 24: 
                        case 25: 
                        case 29: 
                        case 30: 
                        case 56: 
                        case 62: {
                            this.setSlot(14);
                            break;
                        }
                        case 9: {
                            this.setSlot(6);
                            break;
                        }
                        case 2: 
                        case 36: 
                        case 46: 
                        case 47: {
                            this.setSlot(1);
                            break;
                        }
                        case 7: {
                            this.setSlot(17);
                            break;
                        }
                        case 55: {
                            this.setSlot(9);
                            break;
                        }
                        case 54: {
                            this.setSlot(12);
                            break;
                        }
                        case 52: {
                            this.setSlot(8);
                            break;
                        }
                        case 53: {
                            this.setSlot(13);
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    switch (newState) {
                        case 1: {
                            this.setSlot(0);
                            break;
                        }
                        case 2: {
                            this.setSlot(1);
                            break;
                        }
                        case 15: {
                            this.setSlot(2);
                            break;
                        }
                        case 16: {
                            this.setSlot(3);
                            break;
                        }
                        case 17: {
                            this.setSlot(4);
                            break;
                        }
                        case 11: {
                            this.setSlot(6);
                            break;
                        }
                        case 10: 
                        case 99: {
                            this.setSlot(5);
                            break;
                        }
                        case 6: 
                        case 8: {
                            this.setSlot(9);
                            break;
                        }
                        case 25: 
                        case 27: 
                        case 60: 
                        case 61: 
                        case 62: {
                            this.setSlot(8);
                            break;
                        }
                        // Magic buff for elementType 5. If Item's EFFECT_MAG slot is idle, it
                        // saves mag, takes the delta from element 0 and a timer of 60 × element 3
                        // × 20 from skill 34's parameters, adds icon id 6 through
                        // StageScene.addIcon and starts the sparkle with the buff icon. While the
                        // slot is active, a repeat cast only changes the animation slot.
                        case 59: {
                            this.setSlot(16);
                            if (Item.effectActive[Item.EFFECT_MAG]) break;
                            Item.effectActive[Item.EFFECT_MAG] = true;
                            Item.effectSaved[Item.EFFECT_MAG] = this.mag;
                            Item.effectDelta[Item.EFFECT_MAG] = EffectSprite.computeParams(this.skillLevels[34], 34, EffectSprite.levelParams)[0];
                            Item.effectTimer[Item.EFFECT_MAG] = 60 * EffectSprite.computeParams(this.skillLevels[34], 34, EffectSprite.levelParams)[3] * 20;
                            StageScene.addIcon(new Integer(6));
                            this.startSparkle(true);
                            break;
                        }
                        case 58: {
                            this.setSlot(15);
                            break;
                        }
                        case 57: {
                            this.setSlot(14);
                            break;
                        }
                        case 9: {
                            this.setSlot(7);
                            break;
                        }
                        case 36: 
                        case 46: 
                        case 47: {
                            this.setSlot(1);
                            break;
                        }
                        case 4: {
                            this.setSlot(10);
                            break;
                        }
                        case 7: {
                            this.setSlot(13);
                        }
                    }
                }
            }
            // The second stage runs for every elementType and does the per-state effect setup. sprites,
            // owner, targets and effectImages are dereferenced here and must be set before these
            // states are entered.
            switch (newState) {
                // Entering the hurt state clears actionFlag; every other state that needs no
                // effect setup falls through this switch untouched.
                case 4: {
                    this.actionFlag = false;
                    break;
                }
                // Effect 0x6f (111) is centred on the actor's position, with the hit box sized
                // from sprite 1. drawState, drawPhases and updateActors take over from here using
                // phase and delayCount.
                case 24: {
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 111;
                    this.baseX = this.posX;
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    break;
                }
                // Effect 0x72 (114) keeps the owner hidden. Its defense buff is applied by
                // updateActors on the tick frameStep is 1, which happens after the first draw.
                case 28: {
                    this.frameStep = 0;
                    this.active = true;
                    this.owner.inView = false;
                    Monster.lastEffect = 114;
                    this.baseX = this.posX;
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    break;
                }
                // Effect 112 is run by the owner sprite; this class draws nothing for it. The box
                // is placed 80 px to one side and handed to owner.start, and applyAttacks tests it
                // every fourth tick while the owner is visible.
                case 25: {
                    Monster.lastEffect = 112;
                    this.owner.inView = true;
                    if (this.facingLeft) {
                        this.baseX = this.posX + 80;
                    } else {
                        this.baseX = this.posX - 80;
                    }
                    this.baseY = this.posY;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    // The origin and size are packed as {x, y, width, height} and handed to the
                    // owner with skillLevels[1] and effect id 112.
                    int[] arrn = new int[]{this.baseX, this.baseY, this.attackWidth, this.attackHeight};
                    this.owner.start(this.skillLevels[1], 112, arrn);
                    break;
                }
                // Effect 0x71 (113) uses phase and delayCount like 0x6f; its reach is set by
                // skillLevels[5] in drawPhases and updateActors.
                case 27: {
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 113;
                    this.baseX = this.posX;
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    break;
                }
                case 29: {
                    this.canDefend = false;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 115;
                    int n = this.skillLevels[2] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.skillLevels[2]];
                    // The column count steps up every ten points of skillLevels[2]. For example, 25
                    // selects FRAMES_SEQ_B[2], which is 5 columns. skillLevels[2] must stay below 100
                    // to index the ten-entry table.
                    int n2 = Player2.FRAMES_SEQ_B[this.skillLevels[2] / 10];
                    this.columnX = new int[n2];
                    this.columnBaseY = new int[n2];
                    this.columnY = new int[n2];
                    this.columnBase = new int[n2];
                    this.columnState = new int[n2];
                    this.columnTimer = new int[n2];
                    this.alive = new boolean[n2];
                    this.columnsDone = 0;
                    int i = 0;
                    // Columns fall at random x across the half of the screen the actor faces. With
                    // screenWidth 240 and facingLeft set, x starts at scrollX + 160; otherwise it
                    // starts at scrollX - 40. Each landed column then deals damage for columnTimer
                    // ticks, 20 here.
                    while (i < this.columnX.length) {
                        if (this.facingLeft) {
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 - 40) + this.scrollX + GameUtil.screenWidth / 2 + 40;
                        } else {
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 + 40) + this.scrollX - 40;
                        }
                        this.columnBaseY[i] = - Monster.randomRange(GameUtil.screenHeight);
                        this.columnY[i] = 0;
                        this.columnState[i] = 0;
                        this.columnTimer[i] = 20;
                        this.alive[i] = true;
                        ++i;
                    }
                    // The first half of the columns takes the negated randomRange(30) value and
                    // the second half the value itself. Columns land on the row baseY - scrollY +
                    // columnBase, so the two halves land on opposite sides of the caster's row,
                    // matching the half drawn behind the body and the half drawn in front.
                    i = 0;
                    while (i < this.columnX.length / 2) {
                        this.columnBase[i] = - Monster.randomRange(30);
                        ++i;
                    }
                    i = this.columnX.length / 2;
                    while (i < this.columnX.length) {
                        this.columnBase[i] = Monster.randomRange(30);
                        ++i;
                    }
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    // The hit box takes the size of sprite 23, the first image of a landed column.
                    this.attackWidth = this.sprites[23].getWidth();
                    this.attackHeight = this.sprites[23].getHeight();
                    break;
                }
                // Effect 0x74 (116) places one column per qualifying target, each erupting after
                // its own random delay held in columnTimer.
                case 30: {
                    this.canDefend = false;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 116;
                    int n = this.skillLevels[3] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.skillLevels[3]];
                    // For example, skillLevels[3] of 37 selects FRAMES_SEQ_A[3], which is 4 columns.
                    // Values of 100 or more run past the table.
                    int n3 = Player2.FRAMES_SEQ_A[this.skillLevels[3] / 10];
                    this.columnX = new int[n3];
                    this.columnBaseY = new int[n3];
                    this.columnY = new int[n3];
                    this.columnBase = new int[n3];
                    this.columnState = new int[n3];
                    this.columnTimer = new int[n3];
                    this.alive = new boolean[n3];
                    this.columnsDone = 0;
                    int[] arrn = new int[this.columnX.length];
                    int n4 = 0;
                    int i = 0;
                    // Collect indices of live, on-screen targets
                    while (i < this.targets.length) {
                        int n5 = this.targets[i] == null ? 0 : 1;
                        if (n5 == 0) {
                            ++i;
                            continue;
                        }
                        n5 &= this.targets[i].state == -1 ? 0 : 1;
                        n5 &= this.targets[i].monsterId == 0 ? 0 : 1;
                        if (((n5 &= Math.abs(this.targets[i].posX - this.posX) < GameUtil.screenWidth / 2 ? 1 : 0) != 0 ? 1 : 0) != 0) {
                            arrn[n4] = i;
                            // The scan stops once every column has a target, so only the first
                            // matches in targets order are used.
                            if (++n4 > arrn.length - 1) break;
                        }
                        ++i;
                    }
                    i = 0;
                    // Columns with no matching child keep index 0 in arrn and so take the position
                    // of targets[0]. targets[0] must therefore be non-null whenever fewer
                    // targets qualify than there are columns.
                    while (i < arrn.length) {
                        this.columnX[i] = this.targets[arrn[i]].posX;
                        this.columnBaseY[i] = this.targets[arrn[i]].posY;
                        this.columnY[i] = 0;
                        this.columnState[i] = 0;
                        this.columnTimer[i] = Monster.randomRange(20);
                        this.alive[i] = true;
                        ++i;
                    }
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    // The hit box is the burst drawn on each target's foot line (sprites 29 and 30).
                    this.attackWidth = this.sprites[29].getWidth();
                    this.attackHeight = this.sprites[29].getHeight();
                    break;
                }
                // Effect 0x75 (117) starts every slot at the caster, 20 px above its foot, with
                // the same 5-tick start delay, so all slots travel together. owner.lastEffect is
                // set as well as Monster.lastEffect.
                case 31: {
                    this.leftActive = false;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 117;
                    this.owner.lastEffect = 117;
                    int n = this.skillLevels[6] >= Player2.FRAMES_SEQ_D.length ? Player2.FRAMES_SEQ_D[Player2.FRAMES_SEQ_D.length - 1] : Player2.FRAMES_SEQ_D[this.skillLevels[6]];
                    // This steps every twenty points instead of ten. For example, skillLevels[6] of
                    // 45 selects FRAMES_SEQ_D[2], which is 3 slots. skillLevels[6] must stay below
                    // 200.
                    int n6 = Player2.FRAMES_SEQ_D[this.skillLevels[6] / 20];
                    this.slotOffsets = new int[n6];
                    this.slotTimers = new int[n6];
                    this.slotsDone = 0;
                    int i = 0;
                    while (i < this.slotOffsets.length) {
                        this.slotOffsets[i] = 0;
                        this.slotTimers[i] = 5;
                        ++i;
                    }
                    this.baseX = this.posX;
                    this.baseY = this.posY - 20;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[31].getWidth();
                    this.attackHeight = this.sprites[31].getHeight();
                    break;
                }
                // Effect 118 is run by the owner: it starts 40 px to one side, and owner.anchor
                // ties it back to this actor. applyAttacks then adds owner.offset to the box each
                // tick.
                case 32: {
                    this.owner.inView = true;
                    Monster.lastEffect = 118;
                    if (this.facingLeft) {
                        this.baseX = this.posX + 40;
                    } else {
                        this.baseX = this.posX - 40;
                    }
                    this.baseY = this.posY;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    int[] arrn = new int[]{this.baseX, this.baseY, this.attackWidth, this.attackHeight};
                    this.owner.start(this.skillLevels[7], 118, arrn);
                    this.owner.anchor = this;
                    break;
                }
                // Effects 119 and 120 need no layout: updateActors applies them to every visible
                // target in range and ends them after a fixed count of ticks.
                case 33: {
                    this.idleFlag = false;
                    this.delayCount = 0;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 119;
                    break;
                }
                case 34: {
                    this.idleFlag = false;
                    this.delayCount = 0;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.healIndex = 0;
                    Monster.lastEffect = 120;
                    break;
                }
                case 35: {
                    this.idleFlag = false;
                    this.columnFrame = 0;
                    this.owner.inView = true;
                    // States 35, 62, 63, 60 and 51 go through spawnColumns with an item count and
                    // hit-box size; 62, 63 and 60 use a box 60 px wide and the full screen height,
                    // and state 35's box is the size of effectImages[27].
                    this.spawnColumns(121, 10, this.effectImages[27].getWidth(), this.effectImages[27].getHeight());
                    break;
                }
                case 62: {
                    this.idleFlag = false;
                    this.columnFrame = 0;
                    this.owner.inView = true;
                    this.spawnColumns(126, 10, 60, GameUtil.screenHeight);
                    break;
                }
                case 63: {
                    this.idleFlag = false;
                    this.columnFrame = 0;
                    this.owner.inView = true;
                    // skillLevels[38] must stay below 100. A value of 0 gives FRAMES_SEQ_C[0], which
                    // is 2 items.
                    int n = Player2.FRAMES_SEQ_C[this.skillLevels[38] / 10];
                    this.spawnColumns(129, n, 60, GameUtil.screenHeight);
                    break;
                }
                case 60: {
                    this.idleFlag = false;
                    this.columnFrame = 0;
                    this.owner.inView = true;
                    this.spawnColumns(127, 10, 60, GameUtil.screenHeight);
                    break;
                }
                // Effect 0x80 (128) has a fixed 20×20 box. When the state's animation ends,
                // updatePlayer calls recoverStat, which heals only for state 61.
                case 61: {
                    this.frameStep = 0;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 128;
                    this.baseX = this.posX;
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = 20;
                    this.attackHeight = 20;
                    break;
                }
                case 51: {
                    this.idleFlag = false;
                    this.columnFrame = 0;
                    this.owner.inView = true;
                    int n = this.skillLevels[26] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.skillLevels[26]];
                    // The item count is FRAMES_SEQ_A[skillLevels[26] / 10]. For example, 0 to 9 gives
                    // 1 and 10 to 19 gives 2. The cell size comes from sprites[47].
                    this.spawnColumns(124, Player2.FRAMES_SEQ_A[this.skillLevels[26] / 10], this.sprites[47].getWidth(), this.sprites[47].getHeight());
                    break;
                }
                // Effect 123 follows the same owner-driven pattern as state 32, with
                // skillLevels[18] as its level.
                case 45: {
                    this.owner.inView = true;
                    GameUtil.log("naruto");
                    Monster.lastEffect = 123;
                    if (this.facingLeft) {
                        this.baseX = this.posX + 40;
                    } else {
                        this.baseX = this.posX - 40;
                    }
                    this.baseY = this.posY;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    int[] arrn = new int[]{this.baseX, this.baseY, this.attackWidth, this.attackHeight};
                    this.owner.start(this.skillLevels[18], 123, arrn);
                    this.owner.anchor = this;
                    break;
                }
                // Effect 0x7d (125) falls like state 29, but each landed column deals damage for
                // only 4 ticks and the box takes the size of sprite 52.
                case 56: {
                    this.canDefend = false;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 125;
                    int n = this.skillLevels[31] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.skillLevels[31]];
                    // This uses the same stepping as state 30, keyed on skillLevels[31].
                    int n7 = Player2.FRAMES_SEQ_A[this.skillLevels[31] / 10];
                    this.columnX = new int[n7];
                    this.columnBaseY = new int[n7];
                    this.columnY = new int[n7];
                    this.columnBase = new int[n7];
                    this.columnState = new int[n7];
                    this.columnTimer = new int[n7];
                    this.alive = new boolean[n7];
                    this.columnsDone = 0;
                    int i = 0;
                    while (i < this.columnX.length) {
                        if (this.facingLeft) {
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 - 40) + this.scrollX + GameUtil.screenWidth / 2 + 40;
                        } else {
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 + 40) + this.scrollX - 40;
                        }
                        this.columnBaseY[i] = - Monster.randomRange(GameUtil.screenHeight);
                        this.columnY[i] = 0;
                        this.columnState[i] = 0;
                        this.columnTimer[i] = 4;
                        this.alive[i] = true;
                        ++i;
                    }
                    i = 0;
                    while (i < this.columnX.length / 2) {
                        this.columnBase[i] = - Monster.randomRange(30);
                        ++i;
                    }
                    i = this.columnX.length / 2;
                    while (i < this.columnX.length) {
                        this.columnBase[i] = Monster.randomRange(30);
                        ++i;
                    }
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[52].getWidth();
                    this.attackHeight = this.sprites[52].getHeight();
                    break;
                }
            }
        }
    }

    @Override
    public void spawnAt(int x, int y, int dir) {
        // Places the actor for a new stage: reset clears any queued skill and restores maxEnergy
        // to 40, then position, a 40×70 hit box and facing are set. Only dir 3 faces right; any
        // other value faces left. state is assigned directly, bypassing setState, so the animation
        // slot is not changed here. lastEffect -1 drops any effect left running.
        this.reset();
        this.posX = x;
        this.posY = y;
        this.bodyWidth = 40;
        this.halfBodyWidth = this.bodyWidth >> 1;
        this.hitLeft = x;
        this.hitTop = y;
        this.hitWidth = this.bodyWidth;
        this.hitHeight = 70;
        this.stepX = 0;
        this.moveDir = dir;
        if (dir == 3) {
            this.faceLeft = false;
        } else {
            this.faceLeft = true;
        }
        this.inView = true;
        this.state = 1;
        this.curFrames = this.idleFrames;
        if (StageScene.isNormalMap) {
            this.activeLayout = this.altLayout;
            this.activeKeyCombos = this.basicKeyCombos;
        } else {
            this.activeLayout = this.hitboxA;
            this.activeKeyCombos = this.keyCombos;
        }
        Monster.lastEffect = -1;
        this.canDefend = true;
        this.leftActive = true;
        this.idleFlag = true;
    }

    // Places up to n effect columns on live targets within half a screen of this one
    public void spawnColumns(int index, int n, int cellW, int cellH) {
        // spawnColumns hides the owner and records index as Monster.lastEffect before laying out
        // columns.
        this.active = true;
        this.owner.inView = false;
        Monster.lastEffect = index;
        // columnState is not rebuilt here; the effects that use spawnColumns (121, 124, 126, 127,
        // 129) never read it in drawing or in updateActors.
        this.columnX = new int[n];
        this.columnBaseY = new int[n];
        this.columnY = new int[n];
        this.columnBase = new int[n];
        this.columnTimer = new int[n];
        this.alive = new boolean[n];
        this.columnsDone = 0;
        int[] arrn = new int[this.columnX.length];
        int n2 = 0;
        int i = 0;
        while (i < this.targets.length) {
            int n3 = this.targets[i] == null ? 0 : 1;
            if (n3 == 0) {
                ++i;
                continue;
            }
            n3 &= this.targets[i].state == -1 ? 0 : 1;
            n3 &= this.targets[i].monsterId == 0 ? 0 : 1;
            if (((n3 &= Math.abs(this.targets[i].posX - this.posX) < GameUtil.screenWidth / 2 ? 1 : 0) != 0 ? 1 : 0) != 0) {
                arrn[n2] = i;
                // The scan stops as soon as all n entries are filled, so later targets are never
                // considered.
                if (++n2 > arrn.length - 1) break;
            }
            ++i;
        }
        i = 0;
        // As in state 30, unfilled entries of arrn stay 0, so surplus columns copy targets[0]'s
        // position. With n of 10, that happens whenever fewer than ten targets qualify.
        while (i < arrn.length) {
            this.columnX[i] = this.targets[arrn[i]].posX;
            this.columnBaseY[i] = this.targets[arrn[i]].posY;
            this.columnY[i] = 0;
            this.columnTimer[i] = Monster.randomRange(20);
            this.alive[i] = true;
            ++i;
        }
        // baseY includes GameUtil.screenTopY here, while the setState column layouts use posY
        // alone.
        this.baseY = this.posY + GameUtil.screenTopY;
        this.phase = 0;
        this.delayCount = 0;
        this.attackWidth = cellW;
        this.attackHeight = cellH;
    }

    /**
     * This runs a skill that was queued by setting skillQueued, using the stored queuedSkill and
     * queuedSkillState. The flag is cleared after the call, so each queued request runs once. g is not
     * used.
     */
    public void flushPending(Graphics g) {
        if (this.skillQueued) {
            this.useSkill(this.queuedSkill, this.queuedSkillState);
            this.skillQueued = false;
        }
    }

    @Override
    public void draw(Graphics g, int renderCenterX, int renderCenterY) {
        // The camera is recorded first, since hit boxes built from scrollX and scrollY depend on
        // it. Painting then runs rear effect layer, body parts, front layer, the inherited
        // drawAttackEffect, the sparkle, drawStatusIcon and drawCharge, and finally any queued
        // skill, which therefore starts after this frame is painted.
        this.scrollX = renderCenterX;
        this.scrollY = renderCenterY;
        this.screenX = this.posX - renderCenterX;
        this.screenY = this.posY - renderCenterY;
        // hitLeft and hitTop are screen coordinates: the box is centred on screenX and rises
        // hitHeight above the foot at screenY.
        this.hitLeft = this.screenX - this.halfBodyWidth;
        this.hitTop = this.screenY - this.hitHeight;
        this.drawState(g, renderCenterX, renderCenterY);
        this.drawFrames(g, this.screenX, this.screenY);
        this.drawPhases(g, renderCenterX, renderCenterY);
        this.drawAttackEffect(g);
        this.drawEffects(g);
        this.drawStatusIcon(g);
        this.drawCharge(g, this.screenX, this.hitTop);
        this.flushPending(g);
        // Debug overlay of the body, attack boxes and hit box
        if (GameUtil.debugFlags[1]) {
            g.setColor(983280);
            g.drawRect(this.screenX - this.halfBodyWidth, this.screenY - this.bodyHeight, this.bodyWidth, this.bodyHeight);
            // The boxes outlined depend on state: states 9 to 14 draw layoutA to layoutF, and any
            // other state draws only the body and hit boxes.
            switch (this.state) {
                case 9: {
                    this.drawHitboxes(g, this.layoutA);
                    break;
                }
                case 10: {
                    this.drawHitboxes(g, this.layoutB);
                    break;
                }
                case 11: {
                    this.drawHitboxes(g, this.layoutC);
                    break;
                }
                case 12: {
                    this.drawHitboxes(g, this.layoutD);
                    break;
                }
                case 13: {
                    this.drawHitboxes(g, this.layoutE);
                    break;
                }
                case 14: {
                    this.drawHitboxes(g, this.layoutF);
                }
            }
            g.setColor(16711680);
            g.drawRect(this.hitLeft + 1, this.hitTop + 1, this.hitWidth - 2, this.hitHeight - 2);
        }
        g.setColor(16711680);
    }

    // 玩家2
    //命中结算
    public void applySkillHit(Monster target, int damage, int skillId) {
        // monsterId 9 targets take damage only while in state 3 or 9, whatever the skill, and only
        // then does energy rise by 1 up to maxEnergy.
        if (target.monsterId == 9) {
            if (target.state == 3 || target.state == 9) {
                target.setState(4);
                // Damage is reduced by the target's defense and never drops below 1: damage 12
                // against def 5 removes 7, and damage 4 against def 5 removes 1.
                if (damage > target.def) {
                    target.hp -= damage - target.def;
                    target.lastDamage = damage - target.def;
                } else {
                    target.hp -= 1;
                    target.lastDamage = 1;
                }
                if (energy + 1 < maxEnergy) {
                    ++energy;
                } else {
                    energy = maxEnergy;
                }
            }
        } else {
            // Any other target is turned to face the attacker before the damage is applied.
            if (faceLeft) {
                target.faceLeft = false;
            } else {
                target.faceLeft = true;
            }
            // Each skill case reads skillLevels[k] and passes the same k to computeParams. The two
            // must stay paired, and k must lie in 0..38, the size of skillLevels. Element 0 of the
            // result is the damage. In these cases hp is not clamped, so it can drop below zero.
            switch (skillId) {
                case 9:
                case 10:
                case 11:
                    if (energy + 1 < maxEnergy) {
                        ++energy;
                    } else {
                        energy = maxEnergy;
                    }
                    target.hitEffectStarted = false;
                    target.damagedTarget = true;
                    target.setState(4);
                    if (damage > target.def) {
                        target.hp -= damage - target.def;
                        target.lastDamage = damage - target.def;
                    } else {
                        target.hp -= 1;
                        target.lastDamage = 1;
                    }
                    // hitStatusEffect is applied only when it is not -1 and randomRange(10) returns
                    // 2 or less. The second argument to applyStatusEffect is fixed at 0.
                    if (hitStatusEffect != -1) {
                        if (randomRange(10) <= 2) {
                            target.applyStatusEffect(hitStatusEffect, 0);
                        }
                    }
                    break;
                case 12:
                    // Cases 12, 13 and 14 read skill slots 12, 10 and 8 in that order, so the case
                    // number and the slot differ. A roll of randomRange(10) at or below element 3
                    // sends the target to state 21 or 22, except monsterId 5 and 10, which only
                    // take the hurt state.
                    GameUtil.log("SS_ATK4: SS_KNOCK_DOWN?");
                    target.hp -= EffectSprite.computeParams(skillLevels[12], 12, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[12], 12, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[12], 12, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(21);
                        }
                        GameUtil.log("SS_KNOCK_DOWN");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 13:
                    GameUtil.log("SS_ATK5: SS_KNOCK_OVER?");
                    target.hp -= EffectSprite.computeParams(skillLevels[10], 10, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[10], 10, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[10], 10, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(22);
                        }
                        GameUtil.log("SS_KNOCK_OVER");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 14:
                    GameUtil.log("SS_ATK6: SS_KNOCK_OVER?");
                    target.hp -= EffectSprite.computeParams(skillLevels[8], 8, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[8], 8, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[8], 8, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(22);
                        }
                        GameUtil.log("SS_KNOCK_OVER");
                    } else {
                        target.setState(4);
                    }
                    break;
                // Cases 37 to 40 read skill slots 14 to 17 and, on the roll, apply status 3 with
                // element 3 of the level parameters as the second argument.
                case 37:
                    GameUtil.log("SS_FIRE_FLYDRAGON?");
                    target.hp -= EffectSprite.computeParams(skillLevels[14], 14, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[14], 14, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[14], 14, EffectSprite.levelParams)[3]) {
                        target.applyStatusEffect(3, EffectSprite.computeParams(skillLevels[14], 14, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 38:
                    GameUtil.log("SS_FIRE_SHOUT?");
                    target.hp -= EffectSprite.computeParams(skillLevels[15], 15, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[15], 15, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[15], 15, EffectSprite.levelParams)[3]) {
                        target.applyStatusEffect(3, EffectSprite.computeParams(skillLevels[15], 15, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 39:
                    GameUtil.log("SS_FIRE_FIELD?");
                    target.hp -= EffectSprite.computeParams(skillLevels[16], 16, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[16], 16, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[16], 16, EffectSprite.levelParams)[3]) {
                        target.applyStatusEffect(3, EffectSprite.computeParams(skillLevels[16], 16, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 40:
                    GameUtil.log("SS_FIRE_EXPLORE?");
                    target.hp -= EffectSprite.computeParams(skillLevels[17], 17, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[17], 17, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[17], 17, EffectSprite.levelParams)[3]) {
                        target.applyStatusEffect(3, EffectSprite.computeParams(skillLevels[17], 17, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 41:
                    // Cases 41 to 44 read skill slots 19 to 22 and always end in the hurt state,
                    // with no roll.
                    GameUtil.log("SS_WATER_JET?");
                    target.hp -= EffectSprite.computeParams(skillLevels[19], 19, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[19], 19, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 42:
                    GameUtil.log("SS_WATER_JET?");
                    target.hp -= EffectSprite.computeParams(skillLevels[20], 20, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[20], 20, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 43:
                    GameUtil.log("SS_WATER_JET?");
                    target.hp -= EffectSprite.computeParams(skillLevels[21], 21, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[21], 21, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 44:
                    GameUtil.log("SS_WATER_FISH?");
                    target.hp -= EffectSprite.computeParams(skillLevels[22], 22, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[22], 22, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                // Codes 48 onward map to skill slots 23 onward, one slot per code with code 51 and
                // 56 skipped; case 50 rolls randomRange(2) against a fixed 1 instead of a level
                // parameter.
                case 48:
                    target.hp -= EffectSprite.computeParams(skillLevels[23], 23, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[23], 23, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 49:
                    target.hp -= EffectSprite.computeParams(skillLevels[24], 24, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[24], 24, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[24], 24, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(22);
                        }
                        GameUtil.log("SS_KNOCK_OVER");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 50:
                    target.hp -= EffectSprite.computeParams(skillLevels[25], 25, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[25], 25, new int[]{this.atk, target.atk})[0];
                    if (randomRange(2) <= 1) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(22);
                        }
                        GameUtil.log("SS_KNOCK_OVER");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 52:
                    target.hp -= EffectSprite.computeParams(skillLevels[27], 27, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[27], 27, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[27], 27, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(22);
                        }
                        GameUtil.log("SS_KNOCK_OVER");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 53:
                    target.hp -= EffectSprite.computeParams(skillLevels[28], 28, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[28], 28, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[28], 28, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.applyStatusEffect(1, EffectSprite.computeParams(skillLevels[28], 28, EffectSprite.levelParams)[3]);
                        }
                        GameUtil.log("SS_KNOCK_DOWN");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 54:
                    target.hp -= EffectSprite.computeParams(skillLevels[29], 29, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[29], 29, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 55:
                    target.hp -= EffectSprite.computeParams(skillLevels[30], 30, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[30], 30, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 57:
                    target.hp -= EffectSprite.computeParams(skillLevels[32], 32, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[32], 32, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 58:
                    target.hp -= EffectSprite.computeParams(skillLevels[33], 33, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[33], 33, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                // Code 59 is the magic buff, which setState applies, so a hit reported under 59
                // changes nothing.
                case 59:
                    break;
                // Case 99 removes the full damage when it exceeds def, unlike cases 9 to 11, and
                // puts the target in state 6 right after state 4.
                case 99:
                    target.hitEffectStarted = false;
                    target.damagedTarget = true;
                    target.setState(4);
                    if (damage > target.def) {
                        target.hp -= damage;
                        target.lastDamage = damage;
                    } else {
                        target.hp -= 1;
                        target.lastDamage = 1;
                    }
                    target.setState(6);
                    break;
                // From 111 on, the ids are effect codes set in Monster.lastEffect rather than
                // states; each uses the skill slot its setState case used, for example 111 with
                // slot 0 and 113 with slot 5.
                case 111:
                    GameUtil.log("SS_MAG1: 大地囚笼【地】");
                    target.hp -= EffectSprite.computeParams(skillLevels[0], 0, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[0], 0, new int[]{this.atk, target.atk})[0];
                    // Status 1 gets element 4 of the level parameters as its second argument,
                    // where most cases below pass element 3.
                    target.applyStatusEffect(1, EffectSprite.computeParams(skillLevels[0], 0, EffectSprite.levelParams)[4]);
                    target.setState(4);
                    break;
                case 112:
                    GameUtil.log("SS_MAG2: 蔓藤杀阵【地】");
                    target.hp -= EffectSprite.computeParams(skillLevels[1], 1, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[1], 1, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 113:
                    GameUtil.log("SS_MAG3: 霜冻战戟【水】");
                    target.hp -= EffectSprite.computeParams(skillLevels[5], 5, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[5], 5, new int[]{this.atk, target.atk})[0];
                    target.applyStatusEffect(2, EffectSprite.computeParams(skillLevels[5], 5, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 115:
                    GameUtil.log("SS_MAG3: 炽焰球【火】");
                    target.hp -= EffectSprite.computeParams(skillLevels[2], 2, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[2], 2, new int[]{this.atk, target.atk})[0];
                    target.applyStatusEffect(3, EffectSprite.computeParams(skillLevels[2], 2, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 116:
                    GameUtil.log("SS_MAG4: 炎龙之怒【火】");
                    target.hp -= EffectSprite.computeParams(skillLevels[3], 3, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[3], 3, new int[]{this.atk, target.atk})[0];
                    target.applyStatusEffect(3, EffectSprite.computeParams(skillLevels[3], 3, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 117:
                    GameUtil.log("SS_MAG5: 风刃【风】");
                    target.hp -= EffectSprite.computeParams(skillLevels[6], 6, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[6], 6, new int[]{this.atk, target.atk})[0];
                    target.applyStatusEffect(0, EffectSprite.computeParams(skillLevels[6], 6, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 118:
                    GameUtil.log("SS_MAG6: 飓风【风】");
                    target.hp -= EffectSprite.computeParams(skillLevels[7], 7, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[7], 7, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[7], 7, EffectSprite.levelParams)[4]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(21);
                        }
                        GameUtil.log("SS_KNOCK_DOWN");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 119:
                    GameUtil.log("SS_MAG7: 魂空间【暗】");
                    target.hp -= EffectSprite.computeParams(skillLevels[9], 9, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[9], 9, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 120:
                    GameUtil.log("SS_MAG8: 梦魇【暗】");
                    // healAmount gets the same value as the damage. Effect 120 in updateActors
                    // sets healAmount from the level parameters just before calling here, and this
                    // assignment replaces that value.
                    target.healAmount = EffectSprite.computeParams(skillLevels[11], 11, new int[]{this.atk, target.atk})[0];
                    target.hp -= EffectSprite.computeParams(skillLevels[11], 11, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[11], 11, new int[]{this.atk, target.atk})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(skillLevels[11], 11, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            target.setState(21);
                        }
                        GameUtil.log("SS_KNOCK_DOWN");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 121:
                    GameUtil.log("SS_MAG9: 噩梦【暗】");
                    target.hp -= EffectSprite.computeParams(skillLevels[13], 13, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[13], 13, new int[]{this.atk, target.atk})[0];
                    target.applyStatusEffect(0, EffectSprite.computeParams(skillLevels[13], 13, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 123:
                    GameUtil.log("SS_MAG9: MS_WATER_MAGIC3");
                    target.hp -= EffectSprite.computeParams(skillLevels[18], 18, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[18], 18, new int[]{this.atk, target.atk})[0];
                    target.applyStatusEffect(2, EffectSprite.computeParams(skillLevels[18], 18, EffectSprite.levelParams)[4]);
                    target.setState(4);
                    break;
                case 124:
                    GameUtil.log("SS_MAG3: 蚀之风【气】");
                    target.hp -= EffectSprite.computeParams(skillLevels[26], 26, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[26], 26, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 125:
                    GameUtil.log("SS_MAG3: 天崩地裂/地");
                    target.hp -= EffectSprite.computeParams(skillLevels[31], 31, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[31], 31, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 126:
                    GameUtil.log("SS_MAG3: 净化之心【光】");
                    // Besides hp, this drains the target's sp by the same amount, floored at 0.
                    int h = EffectSprite.computeParams(skillLevels[37], 37, new int[]{this.atk, target.atk})[0];
                    target.hp -= h;
                    if (target.sp - h <= 0) {
                        target.sp = 0;
                    } else {
                        target.sp -= h;
                    }
                    target.lastDamage = EffectSprite.computeParams(skillLevels[37], 37, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 127:
                    GameUtil.log("SS_MAG3: 荣耀之心【光】");
                    target.hp -= EffectSprite.computeParams(skillLevels[35], 35, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[35], 35, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                case 129:
                    GameUtil.log("SS_MAG3: fire");
                    target.hp -= EffectSprite.computeParams(skillLevels[38], 38, new int[]{this.atk, target.atk})[0];
                    target.lastDamage = EffectSprite.computeParams(skillLevels[38], 38, new int[]{this.atk, target.atk})[0];
                    target.setState(4);
                    break;
                default: //普通判定
                    // Any id not listed, such as a plain attack state: full damage when it exceeds
                    // def, otherwise 1, and energy rises by 1 up to maxEnergy.
                    if (energy + 1 < maxEnergy) {
                        ++energy;
                    } else {
                        energy = maxEnergy;
                    }
                    target.setState(4);
                    if (damage > target.def) {
                        target.hp -= damage;
                        target.lastDamage = damage;
                    } else {
                        target.hp -= 1;
                        target.lastDamage = 1;
                    }
                    break;
            }
        }
    }

    //读取角色数据
    public void loadActorData(String s1, String s2) {
        // Loads two named entries from the packed resource file. s2 is read back as an Image array
        // for frames, and s1 as bytes parsed by IO.parseData into frameData and actionData.
        // actionCount then bounds setSlot, so slots must exist in the loaded action data.
        GameUtil.loadResourcesFromPacket("/actorfinal.bin", new String[]{s1, s2}, new int[]{1, 0});
        frames = (Image[]) GameUtil.itemList.get(s2);
        ItemList item = IO.parseData(GameUtil.itemList.getBytes(s1));
        frameData = item.getIntArray2D("frameData");
        this.actionData = item.getIntArray2D("actionData");
        this.actionCount = this.actionData.length;
    }

    //重置动画
    public void startSparkle(boolean flag) {
        // All animation counters restart from zero. showBuffIcon takes the caller's flag rather than a
        // fixed value.
        this.sparkleFrame = 0;
        this.sparklePhase = 0;
        this.iconRise = 0;
        this.sparkleActive = true;
        this.showBuffIcon = flag;
    }

    //设置精灵
    public void setSprites(Image[] sprite) {
        // A null array is rejected at once instead of failing later inside drawFrames.
        if (sprite == null) {
            throw new NullPointerException();
        } else {
            frames = sprite;
        }
    }

    //攻击目标
    public void attackTargets(Player2[] enemy, int skillType) {
        // Melee test against other Player2 objects. With no list it only returns to state 1 when
        // the animation ends. Box 2 of the current frame is the attack box, mirrored about screenX
        // when faceLeft is set; targets not inRange or in state 8, -1, 21, 22 or 23 are skipped,
        // and hits land only on odd animFrame values.
        if (enemy == null) {
            if (isFinished()) setState(1);
        } else {
            for (int i = 0; i < enemy.length; i++) {
                if (!faceLeft) {
                    if (enemy[i].inRange && enemy[i].state != 8 && enemy[i].state != -1 && enemy[i].state != 21 && enemy[i].state != 22 && enemy[i].state != 23) {
                        int offsetX = getFrameOffsetX(2);
                        int offsetY = getFrameOffsetY(2);
                        int attr = getBoxWidth(2);
                        int flags = getBoxHeight(2);
                        if (rectsOverlap(offsetX + screenX, offsetY + screenY, attr, flags, enemy[i].hitLeft, enemy[i].hitTop, enemy[i].hitWidth, enemy[i].hitHeight) && GameScreen.animFrame % 2 == 1) {
                            applySkillHit(enemy[i], atk, skillType);
                            if (enemy[i].staggered) {
                                enemy[i].attackTimer++;
                            }
                            // hitCount grows with each hit; it is reset when the player is hurt
                            // (updatePlayer) and by StageScene.resetStageState, not
                            // between attacks.
                            hitCount++;
                        }
                    }
                } else if (enemy[i].inRange && enemy[i].state != 8 && enemy[i].state != -1 && enemy[i].state != 21 && enemy[i].state != 22 && enemy[i].state != 23) {
                    int offsetX = getFrameOffsetX(2);
                    int offsetY = getFrameOffsetY(2);
                    int attr = getBoxWidth(2);
                    int flags = getBoxHeight(2);
                    //朝左时攻击框水平翻转
                    if (rectsOverlap((screenX - offsetX) - attr, offsetY + screenY, attr, flags, enemy[i].hitLeft, enemy[i].hitTop, enemy[i].hitWidth, enemy[i].hitHeight) && GameScreen.animFrame % 2 == 1) {
                        applySkillHit(enemy[i], atk, skillType);
                        if (enemy[i].staggered) {
                            enemy[i].attackTimer++;
                        }
                        hitCount++;
                    }
                }
            }
            // On the last frame, the global GameScreen.DELAY is set to 50 and every target's
            // damagedTarget latch is cleared for the next attack.
            if (isFinished()) {
                GameScreen.DELAY = 50;
                setState(1);
                for (int j = 0; j < enemy.length; j++) {
                    enemy[j].damagedTarget = false;
                }
            }
        }
    }

	/**
	 * Entry 2 of frame record nFrame, the box count; getActiveCount reads the same entry for the
	 * current frame.
	 */
	public int getFrameEntry(int nFrame) {
		return frameData[nFrame][2] ;
	}

	public void updateActors(Monster[] pMonsters)
	{
		// Runs the per-tick logic of the current effect: hit tests against pMonsters and the
		// counters that end it. Phase-driven effects only read phase and frameStep, which
		// drawPhases advances, while column and slot effects advance columnY, columnTimer,
		// columnFrame and slotOffsets here. Boxes are in screen space from the scrollX and scrollY
		// that draw saved.
		if (active) {
			switch (lastEffect) {
					case 111: {
						int minionCount;
						// Hits are tested while phase is 2 and every latch is cleared at phase 3,
						// so a target takes at most one hit in the cast's hit window.
						if (phase == 3) {
							for (minionCount = 0; minionCount < pMonsters.length; minionCount++) {
								pMonsters[minionCount].damagedTarget = false;
							}
						}
						
						if (phase == 2) {
							for (minionCount = 0; minionCount < pMonsters.length; minionCount++) {
								if (pMonsters[minionCount].inRange) {
									// areaY is 10 px above the drawn arms, and every box below is
									// 20 px taller than the sprite.
									int areaX = baseX - (attackWidth >> 1) - scrollX;
									int areaY = baseY - scrollY - attackHeight - 10;

									// checkSkillHit latches damagedTarget on the first hit, so
									// these boxes form one combined area and a target takes at
									// most one hit per pass. At skillLevels[0] of 5 or more, the area
									// grows from 4 to 8 boxes.
									if (skillLevels[0] < 5) {
										checkSkillHit(pMonsters[minionCount],
													areaX,
													areaY - 20,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX - 40,
													areaY,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX,
													areaY + 20,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX + 40,
													areaY,
													attackWidth,
													attackHeight + 20,
													111);
									}

									else {
										checkSkillHit(pMonsters[minionCount],
													areaX,
													areaY - 20,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX,
													areaY - 40,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX - 40,
													areaY,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX,
													areaY + 20,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX,
													areaY + 40,
													attackWidth,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX + 40,
													areaY,
													attackWidth,
													attackHeight + 20,
													111);
										// The two outer boxes at 80 px are twice as wide as the
										// others.
										checkSkillHit(pMonsters[minionCount],
													areaX - 80,
													areaY,
													attackWidth << 1,
													attackHeight + 20,
													111);
										checkSkillHit(pMonsters[minionCount],
													areaX + 80,
													areaY,
													attackWidth << 1,
													attackHeight + 20,
													111);
									}
								}
							}
						}

						break;
					}
					
					case 113: {
						// Same window as 0x6f: hits count while phase is 2 and every latch is
						// cleared at phase 3.
						if (phase == 3) {
							for (int minionCount = 0; minionCount < pMonsters.length; minionCount++) {
								pMonsters[minionCount].damagedTarget = false;
							}
						}
						
						if (phase == 2) {
							for (int minionCount = 0; minionCount < pMonsters.length; minionCount++) {
								if (pMonsters[minionCount].inRange) {
									int areaX = baseX - (attackWidth >> 1) - scrollX;
									int areaY = baseY - scrollY - attackHeight;

									// Reach grows with skillLevels[5]: 100, 120, 140 or 160 px left
									// of areaX when facingLeft is false; otherwise it runs from
									// areaX+40 with width attackWidth+40 up to +100.
									if (skillLevels[5] <= 2) {
										if (!facingLeft) {
											checkSkillHit(pMonsters[minionCount],
														areaX - 100,
														areaY,
														100,
														attackHeight,
														113);
										}

										else {
											checkSkillHit(pMonsters[minionCount],
														areaX + 40,
														areaY,
														attackWidth + 40,
														attackHeight,
														113);
										}
									}

									else if (skillLevels[5] > 2 &&
											skillLevels[5] <= 4) {
										if (!facingLeft) {
											checkSkillHit(pMonsters[minionCount],
														areaX - 120,
														areaY,
														120,
														attackHeight,
														113);
										}

										else {
											checkSkillHit(pMonsters[minionCount],
														areaX + 40,
														areaY,
														attackWidth + 60,
														attackHeight,
														113);
										}
									}

									else if (skillLevels[5] > 4 &&
											skillLevels[5] <= 7) {
										if (!facingLeft) {
											checkSkillHit(pMonsters[minionCount],
														areaX - 140,
														areaY,
														140,
														attackHeight,
														113);
										}

										else {
											checkSkillHit(pMonsters[minionCount],
														areaX + 40,
														areaY,
														attackWidth + 80,
														attackHeight,
														113);
										}
									}

									else if (skillLevels[5] > 7) {
										if (!facingLeft) {
											checkSkillHit(pMonsters[minionCount],
														areaX - 160,
														areaY,
														160,
														attackHeight,
														113);
										}

										else {
											checkSkillHit(pMonsters[minionCount],
														areaX + 40,
														areaY,
														attackWidth + 100,
														attackHeight,
														113);
										}
									}
								}
							}
						}

						break;
					}
					// 방어버프
					case 114: {
						// Applies the defense buff while frameStep is 1: if Item's EFFECT_DEF slot
						// is idle it saves def, adds element 0 of skill 4's parameters to def and
						// sets the timer. While the slot is active, a new cast adds nothing.
						if (frameStep    == 1)
						{
							GameUtil.log("defup!");
							if (Item.effectActive[Item.EFFECT_DEF] == false) {
								Item.effectActive[Item.EFFECT_DEF]	= true;
								Item.effectSaved[Item.EFFECT_DEF]	= def;
								Item.effectDelta[Item.EFFECT_DEF]	
								= EffectSprite.computeParams(skillLevels[4], 
												4, EffectSprite.levelParams)[0];
								def	+= Item.effectDelta[Item.EFFECT_DEF];
								
								// Index 3 times 1000 divided by GameScreen.DELAY gives a tick
								// count, e.g. 5*1000/50 = 100.
								Item.effectTimer[Item.EFFECT_DEF]	
								= EffectSprite.computeParams(skillLevels[4], 
												4, EffectSprite.levelParams)[3]*1000/GameScreen.DELAY;
								
									StageScene.addIcon(new Integer(10));
									
									startSparkle(true);
								}
						}

						break;
					}
					case 115: {
						int i;
						// State 0 drops the column 16 px per tick and clamps it at baseY - scrollY
						// + columnBase - columnBaseY. State 1 deals damage until columnTimer runs
						// out.
						for (i = 0; i < columnX.length; i++) {
							switch (columnState[i]) {
								case 0: {
									columnY[i] += 16;
									if (columnY[i] > -columnBaseY[i] +
											baseY - scrollY + columnBase[i]) {
										columnY[i] = -columnBaseY[i] +
										baseY - scrollY + columnBase[i];
										columnState[i] = 1;
										// StageScene.startShake is called once per column, on the
										// tick it lands.
										StageScene.startShake();
									}
									break;
								}
								case 1: {
									if (alive[i]) {
										if (pMonsters != null) {
											for (int k = 0; k < pMonsters.length; k++) {
												if (pMonsters[k].inRange) {
													int areaX = columnX[i] - scrollX - (attackWidth >> 1);
													int areaY = columnY[i] + columnBaseY[i] -
															scrollY - GameUtil.screenTopY;
													// Clearing the latches on every fifth animFrame lets
													// a target take at most one hit per landed column
													// per five frames.
													if (GameScreen.animFrame % 5 == 0) {
														pMonsters[k].damagedTarget = false;
													}
													checkSkillHit(pMonsters[k],
																areaX,
																areaY - 20,
																attackWidth,
																attackHeight,
																115);
												}
											}
										}
										// The damage window is columnTimer ticks after landing: 20
										// from state 29, 4 from state 56 in the matching case 125.
										columnTimer[i]--;
										if (columnTimer[i] == 0) {
											alive[i] = false;
											columnsDone++;
											if (columnsDone ==
													columnX.length) {
												active = false;
												owner.inView= false;
												canDefend = true;
											}
										}
									}
									break;
								}
							}
						}

						break;
					}
					case 116: {
						int i;
						for (i = 0; i < columnX.length; i++) {
							switch (columnState[i]) {
								case 0: {
									// Each column waits out its random columnTimer delay before
									// erupting and shaking the stage.
									columnTimer[i]--;
									if (columnTimer[i] <= 0) {
										columnState[i] = 1;
										StageScene.startShake();
										}
									break;
								}
								case 1: {
									if (alive[i]) {
										for (int k = 0; k < pMonsters.length; k++) {
											if (pMonsters[k].inRange) {
												int areaX = columnX[i] -	scrollX -
															(attackWidth >> 1);
												// The box sits on the target's foot line, not on the
												// rising column, so hits continue only while the
												// column is alive.
												int areaY = columnBaseY[i] -	scrollY
															- attackHeight;
												if (GameScreen.animFrame %	6 == 1) {
													pMonsters[k].
													damagedTarget = false;
														
												}
												checkSkillHit(pMonsters[k],
																areaX,
																areaY,
																attackWidth,
																attackHeight,
																116);
												}
										}
										columnY[i] -= 16;
										// finished once the column has risen fully above the screen
										if (baseY +
												columnY[i] +
												columnBaseY[i] +
												sprites[26].getHeight() +
												sprites[27].getHeight() +
												sprites[28].getHeight() +
												20 < 0) {
											alive[i] = false;
											columnsDone++;
											if (columnsDone ==
													columnX.length) {
												active	= false;
												canDefend	= true;
												owner.inView = false;
											}
										}
									}
									break;
								}
							}
						}

						break;
					}
					
					case 117: {
						int i;
						for (i = 0; i < slotOffsets.length; i++) {
							// slotTimers counts down the 5-tick start delay; once below zero it is
							// pinned at -1 and the slot moves 10 px per tick. With screenWidth 240
							// a slot counts as done at offset 490, the first value past 480,
							// because the step before it still passed.
							slotTimers[i]--;
							if (slotTimers[i] < 0) {
								if (facingLeft) {
									slotOffsets[i] += 10;
									slotTimers[i] = -1;
									// Finishes past twice the screen width from baseX.
									// A slot is counted once, on the tick it passes.
									if (slotOffsets[i] >
											GameUtil.screenWidth << 1) {
										if (slotOffsets[i] - 10 <= GameUtil.screenWidth << 1) {
											slotsDone++;
										}
										if (slotsDone == slotOffsets.length) {
											active			= false;
											leftActive		= true;
											owner.inView	= false;
										}
									}

									else {
										// Slots still in range test hits at their drawn position:
										// 40 px ahead of baseX plus the travel so far.
										for (int k = 0; k < pMonsters.length; k++) {
											if (pMonsters[k].inRange) {
												int areaX =
													baseX - scrollX + 40 +
													slotOffsets[i] -
													(attackWidth >> 1);
												int areaY =
													 baseY - scrollY -
													attackHeight + 5;
												if (GameScreen.animFrame %	5 == 1) {
													pMonsters[k].
														damagedTarget	= false;
												}
												checkSkillHit(pMonsters[k],
															areaX,
															areaY,
															attackWidth,
															attackHeight,
															117);
											}
										}
									}
								}

								else {
									slotOffsets[i] -= 10;
									slotTimers[i] = -1;
									if (slotOffsets[i] <
										-GameUtil.screenWidth << 1) {
										if (slotOffsets[i] + 10 >= -GameUtil.screenWidth << 1) {
											slotsDone++;
										}
										if (slotsDone == slotOffsets.length) {
											active = false;
											leftActive = true;
											owner.inView = false;
										}
									}

									else {
										for (int k = 0; k < pMonsters.length; k++) {
											if (pMonsters[k].inRange) {
												int areaX =
													baseX - scrollX - 40 +
													slotOffsets[i] -
													(attackWidth >> 1);
												int areaY =
													 baseY - scrollY -
													attackHeight + 5;
												if (GameScreen.animFrame %	5 == 1) {
													pMonsters[k].
														damagedTarget= false;
												}
												checkSkillHit(pMonsters[k],
															areaX,
															areaY,
															attackWidth,
															attackHeight,
															117);
											}
										}
									}
								}
							}
						}

						break;
					}
					
					case 119: {
						// Effect 119 lasts eleven ticks: on the tick delayCount passes 10 the
						// effect ends, but the hit loop below still runs on that tick.
						delayCount++;
						if (delayCount > 10) {
							delayCount			= 0;
							active				= false;
							idleFlag	= true;
							owner.inView	= false;
							lastEffect		= -1;
						}

						for (int nMonsterIndex = 0; nMonsterIndex <
							pMonsters.length; nMonsterIndex++) {
							if (pMonsters[nMonsterIndex].inRange &&
								pMonsters[nMonsterIndex].state !=
									-1 &&
								pMonsters[nMonsterIndex].state != 8 &&
								pMonsters[nMonsterIndex].inView) {
								// Latches clear when animFrame % 6 is 4, so a target takes at most
								// one hit per six frames. Every visible, in-range target not in
								// state -1 or 8 is hit, with no box test.
								if (GameScreen.animFrame % 6 == 4) {
								  pMonsters[nMonsterIndex].
									damagedTarget = false;
									
								}
								if (!pMonsters[nMonsterIndex].
									damagedTarget) {
									 pMonsters[nMonsterIndex].entered= true;
								  pMonsters[nMonsterIndex].damagedTarget=
									true;
								  applySkillHit(pMonsters[nMonsterIndex], 0,
										119);
								  StageScene.addBattleSprite(pMonsters[nMonsterIndex]);
								  if (pMonsters[nMonsterIndex].staggered) {
									 pMonsters[nMonsterIndex].attackTimer++;
								  }

									hitCount++;
								}
								
							}
						}

						break;
					}

					case 120: {
						// healIndex walks Monster.jumpArc, so the effect lasts that array's length
						// in ticks, and every hit happens on the final tick.
						healIndex++;
						if (healIndex > Monster.jumpArc.length - 1) {
							healIndex	= 0;
							active			= false;
							idleFlag	= true;
							lastEffect		= -1;
							owner.inView = false;
							for (int nMonsterIndex = 0; nMonsterIndex <
								pMonsters.length; nMonsterIndex++) {
								if (pMonsters[nMonsterIndex].inRange &&
									pMonsters[nMonsterIndex].state !=
										-1 &&
									pMonsters[nMonsterIndex].state != 8 &&
									pMonsters[nMonsterIndex].inView &&
									Math.abs(pMonsters[
										nMonsterIndex].posX - posX) <= GameUtil.screenWidth/2) {
									// Each target within half a screen of posX starts pulling from
									// its current position with pullStep 0.
									pMonsters[nMonsterIndex].pulling	= true;
								  pMonsters[nMonsterIndex].pullPos[0]	= pMonsters[
										nMonsterIndex].posX;
									  pMonsters[nMonsterIndex].pullPos[1]	= pMonsters[
										nMonsterIndex].posY;
									  // The latch is cleared just before it is tested, so every
									  // qualifying target is hit exactly once here.
									  pMonsters[nMonsterIndex].damagedTarget	= false;
									  pMonsters[nMonsterIndex].pullStep		= 0;
									  pMonsters[nMonsterIndex].healAmount	
										= EffectSprite.computeParams(skillLevels[11], 						
												11, EffectSprite.levelParams)[0];
									  if (!pMonsters[nMonsterIndex].damagedTarget) {
										 pMonsters[nMonsterIndex].entered= true;
										pMonsters[nMonsterIndex].damagedTarget=
											true;
										applySkillHit(pMonsters[nMonsterIndex], 0,
												120);

										StageScene.addBattleSprite(pMonsters[nMonsterIndex]);
										if (pMonsters[nMonsterIndex].staggered) {
										   pMonsters[nMonsterIndex].attackTimer++;
										}

										hitCount++;
									}
								}
							}
						}

						break;
					}

					case 121: {
						// columnFrame is shared by all columns, so they all finish on the same
						// tick, e.g. once it reaches 24 for FRAME_TABLE_A. It must be reset before
						// the effect starts.
						columnFrame++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnBaseY[i] -
													scrollY - attackHeight -
													GameUtil.screenTopY;
										if (GameScreen.animFrame % 5 == 0) {
											pMonsters[k].damagedTarget = false;
										}
										checkSkillHit(pMonsters[k],
													areaX,
													areaY,
													attackWidth,
													attackHeight,
													121);
									}
								}

								if (columnFrame >
										FRAME_TABLE_A.length - 1) {
									alive[i] = false;
									columnsDone++;
									if (columnsDone ==
											columnX.length) {
										active = false;
										idleFlag = true;
										owner.inView	= false;
										lastEffect = -1;
									}
								}
							}
						}

						break;
					}

					case 124: {
						columnFrame++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnBaseY[i] -
													scrollY - attackHeight -
													GameUtil.screenTopY;
										// Effect 124 clears the latch every tick, so a target
										// inside a column's box is hit on each of the 12 ticks the
										// effect lasts.
										pMonsters[k].damagedTarget = false;
										checkSkillHit(pMonsters[k],
													areaX,
													areaY,
													attackWidth,
													attackHeight,
													124);
									}
								}

								if (columnFrame >
										FRAME_TABLE_B.length - 1) {
									alive[i] = false;
									columnsDone++;
									if (columnsDone ==
											columnX.length) {
										active = false;
										idleFlag = true;
										owner.inView = false;
										lastEffect = -1;
									}
								}
							}
						}

						break;
					}

					case 125: {
						for (int i = 0; i < columnX.length; i++) {
							switch (columnState[i]) {
								case 0: {
									columnY[i] += 16;
									if (columnY[i] > -columnBaseY[i] +
											baseY - scrollY + columnBase[i]) {
										columnY[i] = -columnBaseY[i] +
										baseY - scrollY + columnBase[i];
										columnState[i] = 1;
										StageScene.startShake();
									}

									break;
								}

								case 1: {
									if (alive[i]) {
										for (int k = 0; k < pMonsters.length; k++) {
											if (pMonsters[k].inRange) {
												int areaX = columnX[i] -
															scrollX -
															(attackWidth >> 1);
												int areaY = columnY[i] + columnBaseY[i] -
															scrollY - GameUtil.screenTopY;
												if (GameScreen.animFrame % 5 == 0) {
													pMonsters[k].damagedTarget = false;
												}
												// hitMonster decides a hit from the target's state
												// and latch only, so here the only position filters
												// are inRange and being within one screen width of
												// posX.
												if (Math.abs(pMonsters[k].posX - posX) < GameUtil.screenWidth) {
													hitMonster(pMonsters[k],
														areaX,
														areaY - 20,
														attackWidth,
														attackHeight,
														125);
												}
											}
										}
										columnTimer[i]--;
										if (columnTimer[i] == 0) {
											alive[i] = false;
											columnsDone++;
											if (columnsDone == columnX.length) {
												active = false;
												owner.inView = false;
												canDefend = true;
											}
										}
									}

									break;
								}
							}
						}

						break;
					}

					case 126: {
						columnFrame++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnBaseY[i] -
													scrollY - attackHeight -
													GameUtil.screenTopY;
										// 126 re-arms the latches every 50 animation frames and
										// 127 every 75, while each effect lasts only 12 ticks of
										// columnFrame.
										if (GameScreen.animFrame % 50 == 0) {
											pMonsters[k].damagedTarget = false;
										}
										checkSkillHit(pMonsters[k],
													areaX,
													areaY,
													attackWidth,
													attackHeight,
													126);
									}
								}

								if (columnFrame >
										FRAME_TABLE_C.length - 1) {
									alive[i] = false;
									columnsDone++;
									if (columnsDone ==
											columnX.length) {
										active = false;
										idleFlag = true;
										owner.inView	= false;
										lastEffect = -1;
									}
								}
							}
						}

						break;
					}

					case 127: {
						columnFrame++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnBaseY[i] -
													scrollY - attackHeight -
													GameUtil.screenTopY;
										if (GameScreen.animFrame % 75 == 0) {
											pMonsters[k].damagedTarget = false;
										}
										checkSkillHit(pMonsters[k],
													areaX,
													areaY,
													attackWidth,
													attackHeight,
													127);
									}
								}

								if (columnFrame >
										FRAME_TABLE_D.length - 1) {
										alive[i] = false;
										columnsDone++;
										if (columnsDone ==
												columnX.length) {
											active = false;
											idleFlag = true;
											owner.inView	= false;
											lastEffect = -1;
										}
									}
							}
						}

						break;
					}

					case 129: {
						columnFrame++;
						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnBaseY[i] -
													scrollY - attackHeight -
													GameUtil.screenTopY;
										if (GameScreen.animFrame % 5 == 0) {
											pMonsters[k].damagedTarget = false;
										}
										checkSkillHit(pMonsters[k],
													areaX,
													areaY,
													attackWidth,
													attackHeight,
													129);
									}
								}

								if (columnFrame >
										FRAME_TABLE_E.length - 1) {
										alive[i] = false;
										columnsDone++;
										if (columnsDone ==
												columnX.length) {
											active = false;
											idleFlag = true;
											owner.inView	= false;
											lastEffect = -1;
										}
									}
							}
						}

						break;
					}
				}
			}
	}

	/**
	 * Melee test run by updatePlayer while the state is an attack code. Unlike attackTargets it
	 * also needs the target's posY within 12 px of this actor's, and it pushes a hit target 6 px
	 * in the facing direction unless the target is frozen; monsterId 9 targets move only in state
	 * 3 or 9.
	 */
	public void collideActors(Monster[] pMonsters, int[][] aCollision, int skillId) 
	{
		if (pMonsters == null) {
			if (isFinished()) {
				setState(1);
			}

			return;
		}

		for (int un = 0; un < pMonsters.length; un++) {
			if (!faceLeft) {
				if (pMonsters[un].inRange &&
					pMonsters[un].state != 8 &&
					pMonsters[un].state != - 1 &&
					pMonsters[un].state != 21 &&
					pMonsters[un].state != 22 &&
					pMonsters[un].state != 23 &&
					Math.abs(posY - pMonsters[un].posY) <= 12) {
					int x2 = getFrameOffsetX(2);
					int y2 = getFrameOffsetY(2);
					int w2 = getBoxWidth(2);
					int h2 = getBoxHeight(2);

					if (GameUtil.intersects(x2 + screenX,
										y2 + screenY,
										w2,
										h2,
										pMonsters[un].hitLeft,
										pMonsters[un].hitTop,
										pMonsters[un].hitWidth,
										pMonsters[un].hitHeight)) {
						// Damage lands only on odd animFrame values, but
						// StageScene.addBattleSprite below runs on every frame the boxes overlap.
						if (GameScreen.animFrame % 2 == 1) {
							if (!pMonsters[un].frozen) {
								if (pMonsters[un].monsterId == 9) {
								  	if (pMonsters[un].state == 3 ||
										pMonsters[un].state == 9) {
										pMonsters[un].posX += 6;
									}
								}

								else {
									pMonsters[un].posX += 6;
								}
							}

							pMonsters[un].entered = true;
							applySkillHit(pMonsters[un], atk, skillId);
							if (pMonsters[un].staggered) {
								pMonsters[un].attackTimer++;
							}

							hitCount++;
						}

						// monsterId 9 is added only while it is in the hurt state 4.
						if (pMonsters[un].monsterId == 9) {
							if (pMonsters[un].state == 4) {
								StageScene.addBattleSprite(pMonsters[un]);
							}
						}

						else {
							StageScene.addBattleSprite(pMonsters[un]);
						}
					}
				}
			}

			else if (pMonsters[un].inRange &&
					pMonsters[un].state != 8 &&
					pMonsters[un].state != - 1 &&
					pMonsters[un].state != 21 &&
					pMonsters[un].state != 22 &&
					pMonsters[un].state != 23 &&
					Math.abs(posY - pMonsters[un].posY) <= 12) {
					int x2 = getFrameOffsetX(2);
					int y2 = getFrameOffsetY(2);
					int w2 = getBoxWidth(2);
					int h2 = getBoxHeight(2);

					// mirrored hit box when facing left
					if (GameUtil.intersects(screenX - x2 - w2,
										y2 + screenY,
										w2,
										h2,
										pMonsters[un].hitLeft,
										pMonsters[un].hitTop,
										pMonsters[un].hitWidth,
										pMonsters[un].hitHeight)) {
						if (GameScreen.animFrame % 2 == 1) {
							if (!pMonsters[un].frozen) {
								if (pMonsters[un].monsterId == 9) {
								  	if (pMonsters[un].state == 3 ||
										pMonsters[un].state == 9) {
										pMonsters[un].posX -= 6;
									}
								}

								else {
									pMonsters[un].posX -= 6;
								}
							}

							pMonsters[un].entered = true;
							applySkillHit(pMonsters[un], atk, skillId);
							if (pMonsters[un].staggered) {
								pMonsters[un].attackTimer++;
							}
							hitCount++;
						}

						if (pMonsters[un].monsterId == 9) {
							if (pMonsters[un].state == 4) {
								StageScene.addBattleSprite(pMonsters[un]);
							}
						}

						else {
							StageScene.addBattleSprite(pMonsters[un]);
						}
					}

			}
		}

		// Every target's latch is cleared when the attack animation finishes, so the next swing
		// can hit again.
		if (isFinished()) {
			setState(1);

			for (int un = 0; un < pMonsters.length; un++) {
				pMonsters[un].damagedTarget = false;
			}
		}
	}

	// nMethod 1: overlap test, 2: containment test
	public boolean checkHit(int x2, int y2, int w2, int h2, int nFrame, int nMethod)
	{

		// A hidden actor is never hit. x1 to h1 come from box nFrame of the current frame record,
		// offset by x and y, and every call logs both rectangles.
		if (!inView) {
			return false;
		}

		boolean bHit;
		int x1 = getFrameOffsetX(nFrame);
		int y1 = getFrameOffsetY(nFrame);
		int w1 = getBoxWidth(nFrame);
		int h1 = getBoxHeight(nFrame);

		GameUtil.log("~~~~~~~~~");
		GameUtil.log("x1: " + x1);
		GameUtil.log("y1: " + y1);
		GameUtil.log("w1: " + w1);
		GameUtil.log("h1: " + h1);
		GameUtil.log("x: " + x2);
		GameUtil.log("y: " + y2);
		GameUtil.log("width: " + w2);
		GameUtil.log("height: " + h2);
		GameUtil.log("~~~~~~~~~");

		switch (nMethod) {
			case 1: {

				bHit = rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2);

				break;
			}

			case 2: {

				bHit = rectContains(x1, y1, w1, h1, x2, y2, w2, h2);

				break;
			}

			default: {

				throw new ArithmeticException();
			}
		}

		return bHit;
	}

	public boolean checkFrameHit(Image image2, int x2, int y2)
	{
		// Tests box 0 of the current frame against the image's size placed at x2, y2, using the
		// overlap rule, but only while visible and when the frame has at least one box.
		return inView && getActiveCount() != 0 ?
			checkFrameArea(image2, x2, y2, 0, 1) : 
			false;
	}

	public boolean checkFrameArea(Image image2, int x2, int y2, int nFrame, int nMethod)
	{
		return checkHit(x2, y2, image2.getWidth(), image2.getHeight(),
			nFrame, nMethod);
	}
	/**
	 * Returns true only for a new hit. The target's box bottom must lie within 24 px of posY plus
	 * screenTopY, its state must not be -1 or 8, and its damagedTarget latch must be clear. Each hit
	 * sets the latch, so callers clear it to allow repeat hits.
	 */
	@Override
	public boolean checkSkillHit(Monster pMonster,
							int x, int y,int w, int h,int skillId)
	{
		boolean bSkillHit;
		// The depth window here is 24 px, twice the 12 px that checkHit(Monster, ...) allows.
		if(Math.abs(y+h-pMonster.posY-GameUtil.screenTopY)<=24
				&&pMonster.state!=-1 	
				&& pMonster.state!=8){
		if (GameUtil.intersects(x,y,w,h,
				   pMonster.hitLeft, pMonster.hitTop,
				   pMonster.hitWidth, pMonster.hitHeight) &&
		   !pMonster.damagedTarget) {
		
			pMonster.entered = true;
			pMonster.damagedTarget = true;
		
			applySkillHit(pMonster, 0,skillId);
		
			StageScene.addBattleSprite(pMonster);

			if (pMonster.staggered) {
				pMonster.attackTimer++;
			}

			hitCount++;
			bSkillHit = true;

		}else {
			bSkillHit = false;
		}}else {

		bSkillHit = false;
		}
		return bSkillHit;
		}	

	public void setX(int nX) {
		x	= nX;
	}

	/**
	 * Text for the skill log shown by drawMessages. Both the state and the effect code of a magic
	 * give the same text, for example 24 and 111; any id not listed, including 124 to 129, gives
	 * the default.
	 */
	public String skillName(int skillId)
	{
		String result = "";
		switch (skillId)
		{
		case 9:
			result = "攻击-上"; break;
		case 10:
			result = "攻击-中"; break;
		case 11: 
			result = "攻击-下"; break;
		case 12: 
			result = "攻击-下强"; break;
		case 13: 
			result = "攻击-中强"; break;
		case 14: 
			result = "攻击-上强"; break;
		case 24: 
			result = "魔法-大地囚笼/地"; break;
		case 25: 
			result = "魔法-蔓藤杀阵/地"; break;
		case 26: 
			result = "投掷2"; break;
		case 27: 
			result = "魔法-霜冻战戟/水"; break;
		case 28: 
			result = "魔法-冰镜护甲/水"; break;
		case 29: 
			result = "魔法-炽焰球/火"; break;
		case 30: 
			result = "魔法-炎龙之怒/火"; break;
		case 31: 
			result = "魔法-风刃/气"; break;
		case 32: 
			result = "魔法-飓风/气"; break;
		case 33: 
			result = "魔法-噬魂空间/暗"; break;
		case 34: 
			result = "魔法-梦魇/暗"; break;
		case 35: 
			result = "魔法-噩梦/暗"; break;
		case 36: 
			result = "魔法-转化位置"; break;
		case 37:
			result = "烈焰飞龙【火】"; break;
		case 38:
			result = "烈焰咆哮【火】"; break;
		case 39:
			result = "烈焰燎原【火】"; break;
		case 40:
			result = "烈焰爆破【火】"; break;
		case 41:
			result = "九转激流【技】"; break;
		case 42:
			result = "清泉喷射【技】"; break;
		case 43:
			result = "回旋风车【技】"; break;
		case 44:
			result = "剑鱼特攻【技】"; break;
		case 45:
			result = "旋涡龙卷【水】"; break;
		case 46: 
			result = "魔法-转化位置"; break;
		case 47: 
			result = "魔法-转化位置"; break;
			
		case 111: 
			result = "魔法-大地囚笼/地"; break;
		case 112: 
			result = "魔法-蔓藤杀阵/地"; break;
		case 113: 
			result = "魔法-霜冻战戟/水"; break;
		case 114: 
			result = "魔法-冰镜护甲/水"; break;
		case 115: 
			result = "魔法-炽焰球/火"; break;
		case 116: 
			result = "魔法-炎龙之怒/火"; break;
		case 117: 
			result = "魔法-风刃/气"; break;
		case 118: 
			result = "魔法-飓风/气"; break;
		case 119: 
			result = "魔法-噬魂空间/暗"; break;
		case 120: 
			result = "魔法-梦魇/暗"; break;
		case 121: 
			result = "魔法-噩梦/暗"; break;
		case 122: 
			result = "魔法-转化位置"; break;
		case 123: 
			result = "魔法-旋涡龙卷"; break;
		default: 
			result = "unused skill"; break;
		}
		
		return result;
	}
	
	/**
	 * resetStance runs first, so a walk or dash state is turned back into 1 or 17 before the key
	 * is read. Moves then start only from state 1, and attack states 9, 10 and 11 start from
	 * states 1, 2 or 17.
	 */
	public void handleKeyPrimary(int key){
		resetStance(key);
		switch (key){
		    case 49:
		    case GameScreen.ACTION_UP:
		    	if (state == 1)
			    {
			    	// In updatePlayer, moveDir 0 moves up (posY falls), 1 down, 2 left and 3
			    	// right.
			    	moveDir = 0;
			    	setState(2);
			    }
			    break;
		    case 51:
		    	if ((state == 1) || (state == 2) || ((state == 17) && (state != 14)))
			    {
			    	setState(9);
			    }
		    	break;
		    case 52:
		    case GameScreen.ACTION_LEFT:
		    	if (state == 1)
			    {
			    	setState(2);
			    	moveDir = 2;
			    	faceLeft = true;
			    }
		    	break;
		    
		    case 53:
		    case GameScreen.ACTION_RIGHT:
		    	if (state == 1)
		    	{
		    		setState(2);
		    		moveDir = 3;
		    		faceLeft = false;
		    	}
		    	break;
    	
			case 54:
			case GameScreen.ACTION_FIRE:
		    	if ((state == 1) || (state == 2) || ((state == 17) && (state != 13)))
		    	{
		    		setState(10);
		    	}
		    	break;
		    	
			case 55:
			case GameScreen.ACTION_DOWN:
		    	if (state == 1)
		    	{
		    		setState(2);
		    		moveDir = 1;
		    	}
		    	break;
			case 57:
		    	if ((state == 1) || (state == 2) || ((state == 17) && (state != 12)))
		    	{
		    		setState(11);
		    	}
		    	break;
		    default:
		    	break;
		}
	}
	/**
	 * Key handling that differs by map. On the normal map, key 42 opens the items screen,
	 * soft-left the game menu, and keys 51, 54, 57 and ACTION_FIRE open a task dialogue only while
	 * Monster.chargeFlag is set; there is no attack. Elsewhere the attack keys behave as in
	 * handleKeyPrimary. resetStance is not called first here.
	 */
	public void handleKeyCommand(int key){
		if(StageScene.isNormalMap){
			switch (key)
			{
			    case 42:
			    	GameScreen.screenState = GameScreen.STATE_ITEMS;
			    	GameScreen.mapMode = 2;
			    	break;
			    case 49:
			    case GameScreen.ACTION_UP:
			    	if (state == 1)
				    {
				    	moveDir = 0;
				    	setState(2);
				    }
				    break;
			    case 51:
			    case 54:
			    case 57:
			    case GameScreen.ACTION_FIRE:
			    	if(Monster.chargeFlag){
			    		// The actor is stopped in state 1 before the dialogue opens, so it does
			    		// not keep walking behind the talk screen.
			    		setState(1);
			    		GameScreen.screenState = GameScreen.STATE_TALK;
			    		GameScreen.dialogStep = 0;
			    		
			    		GameUtil.log("Actor task state: " + GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].state);
			    		
			    		// Task dialogue: state 1 shows label 0. State 2 runs the type's check; on
			    		// success it moves the task to state 3 and shows label 2, otherwise label
			    		// 1. State 4 shows label 3. Any other state is reset to 1 and shows label
			    		// 0. This needs a non-null lastTriggeredSprite whose taskId is a valid
			    		// index into GameScreen.tasks.
			    		switch(GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].state){
			    			case Task.STATE_ACCEPTED:
		            			GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[0]);
		            			break;
		            		case Task.STATE_IN_PROGRESS:
		            			switch(GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].type){
			            			case Task.TYPE_ITEM:
		            					GameUtil.log("taskID: "+StageScene.lastTriggeredSprite.taskId);
		            					if(GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].consumeItems(this)){
		            						GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_READY;
						            		GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[2]);
		            					}else{
		            						GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[1]);
		            					}
		            					break;
		            				case Task.TYPE_SUBTASKS:
		            					GameUtil.log("taskID: "+StageScene.lastTriggeredSprite.taskId);
		            					if(GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].isSubTasksDone(GameScreen.tasks)){
			            					GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_READY;
		                					GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[2]);
		            					}else{
		            						GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[1]);
		            					}
		            					break;
		            				case Task.TYPE_TALK:
		            					GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_READY;
		                				GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[2]);
		            					break;
		            				case Task.TYPE_KILL:
		            					if(GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].isKillGoalMet()){
		            						GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_READY;
					            			GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[2]);
		            					}else{
		            						GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[1]);
		            					}
		            					break;
		            				default:
		            					GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[1]);
		            					break;
			            		}
			            		break;
		            		case Task.STATE_DONE:
		            			GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[3]);
		            			break;
		            		default:
		            			GameUtil.log("default deal task");
		            			GameScreen.tasks[StageScene.lastTriggeredSprite.taskId].state = Task.STATE_ACCEPTED;
				            	GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[0]);
				            	break;
			            }
			    	}
			        break;
			    case 52:
			    case GameScreen.ACTION_LEFT:
			    	if (state == 1)
				    {
				    	setState(2);
				    	moveDir = 2;
				    	faceLeft = true;
				    }
			    	break;
			    	
			    case 53:
			    case GameScreen.ACTION_RIGHT:
			    	if (state == 1)
				    {
					    setState(2);
				    	moveDir = 3;
				    	faceLeft = false;
				    }
				    	
			    	break;
				case 55:
				case GameScreen.ACTION_DOWN:
			    	if (state == 1){
			    		setState(2);
			    		moveDir = 1;
			    	}
				    break;
				case GameScreen.ACTION_SOFT_LEFT:
					GameScreen.screenState = GameScreen.STATE_GAME_MENU;
					GameScreen.selectedIndex = 0;
					GameScreen.resetCountdown();
					break;
				default:
					break;
			}
			
		}else{
			switch (key)
			{
			    case 42:
			    	if(GameScreen.flagDg){
			    		StageScene.syncPlayerMode();
			    	}else{
			    		GameScreen.loadMap(1);
				    	GameScreen.screenState = GameScreen.STATE_MAP;    	
			    	}
			        break;
			    case 48:
			    	// Four presses in a row reset the count and clear Monster.showNames: after the
			    	// fourth, comboCount is 4, which passes > 3.
			    	comboCount++;
			    	if(comboCount>3){
			    		comboCount = 0;
			    		Monster.showNames = false;
			    	}
			    	break;
			    case 49:
			    case GameScreen.ACTION_UP:
			    	if (state == 1){
			    		setState(2);
			    		moveDir = 0;
			    	}
			    	break;
			    case 51:
			    	if ((state == 1) || (state == 2) || ((state == 17) && (state != 14))){
			    		setState(9);
			    	}
			    	break;
			    case 52:
			    case GameScreen.ACTION_LEFT:
			    	if (state == 1){
			    		moveDir = 2;
			    		faceLeft = true;
			    		setState(2);
			    	}
			    	break;
			    case 53:
			    case GameScreen.ACTION_RIGHT:
			    	if (state == 1){
				    	moveDir = 3;
				    	faceLeft = false;
				    	setState(2);
			    	}
			    	break;
			    case 54:
				case GameScreen.ACTION_FIRE:
				    if ((state == 1) || (state == 2) || ((state == 17) && (state != 13))){
				    	setState(10);
				    }
				    break;
				case 55:
				case GameScreen.ACTION_DOWN:
			    	if (state == 1){
			    		setState(2);
			    		moveDir = 1;
			    	}
			    	break;
				case 57:
			    	if ((state == 1) || (state == 2) || ((state == 17) && (state != 12))){
			    		setState(11);
			    	}
			    	break;
				case GameScreen.ACTION_SOFT_LEFT:
					// Unlike the normal-map branch, selectedIndex is left unchanged here.
					GameScreen.screenState = GameScreen.STATE_GAME_MENU;
					GameScreen.resetCountdown();
					break;
				default:
					break;
				}
		}
	}
	
	/**
	 * This maps an action index to a useSkill pair. Some pairs depend on elementType, and an elementType not
	 * listed does nothing. Indexes 25/26, 29/30 and 41/42 need idleFlag, and 31/32 and 35/36 need
	 * canDefend. Indexes outside 0–62 are ignored.
	 */
	public void performAction(int frameIndex){

		// The same index-to-skill table as handleInput, so the two must be changed together.
		// Indexes 0 and 1 are the dashes, started only from states 1 or 2.
		switch (frameIndex)
		{
			case 0:
				if ((state == 1) || (state == 2))
				{
					setState(15);
					moveDir = 3;
					faceLeft = false;
				}
				break;
			case 1: 
				if ((state == 1) || (state == 2))
				{
					setState(15);
					moveDir = 2;
					faceLeft = true;
				}
				break;
			case 2: 
			case 3: 
				// useSkill's first argument is the skillLevels slot that gates and prices the
				// cast, the second the state it enters.
				useSkill(17, 40);
				break;
			case 4: 
			case 5: 
				useSkill(15, 38);
				break;
			case 6: 
			case 7: 
				useSkill(14, 37);
				break;
			case 8: 
				useSkill(16, 39);
				break;
			case 9: 
			case 10: 
				switch (elementType)
				{
				case 0: 
					useSkill(8, 14); break;
				
				case 2: 
					useSkill(21, 43); break;
				}
				
				break;
			case 11: 
			case 12: 
				useSkill(10, 13);
				break;
			case 13: 
			case 14: 
				switch (elementType)
				{
				case 0: 
					useSkill(12, 12); break;
				
				case 2: 
					useSkill(22, 44); break;
				}
				
				break;
			case 15: 
			case 16: 
				useSkill(37, 62);
				break;
			case 17: 
				useSkill(0, 24);
				break;
			case 18: 
				useSkill(1, 25);
				break;
			case 19: 
			case 20: 
				useSkill(18, 45);
				break;
			case 21: 
			case 22: 
				useSkill(4, 28);
				break;
			case 23: 
			case 24: 
				useSkill(31, 56);
				break;
			case 25: 
			case 26: 
				if (idleFlag) {
					useSkill(13, 35);
			    }
				break;
			case 27: 
			case 28: 
				useSkill(26, 51);
				break;
			case 29: 
			case 30: 
				if (idleFlag) {
					useSkill(11, 34);
			    }
				break;
			case 31: 
			case 32: 
				if (canDefend) {
					useSkill(2, 29);
			    }
				break;
			case 33: 
			case 34: 
				useSkill(35, 60);
				break;
			case 35: 
			case 36: 
				if (canDefend)
				{
					useSkill(3, 30);
					if (skillLevels[3] == -1) {}
				}
				break;
			case 37: 
			case 38: 
				useSkill(6, 31);
				break;
			case 39: 
			case 40: 
				useSkill(7, 32);
				break;
			case 41: 
			case 42: 
				if (idleFlag) {
					useSkill(9, 33);
			    }
				break;
			case 43: 
				useSkill(24, 49);
				break;
			case 44: 
			case 45: 
				switch (elementType)
				{
				case 2: 
					useSkill(19, 41); break;
				case 5: 
					useSkill(33, 58); break;
				}
				
				break;
			case 46: 
			case 47: 
				useSkill(25, 50);
				break;
			case 48: 
			case 49: 
				useSkill(20, 42);
				break;
			case 50: 
			case 51: 
				useSkill(23, 48);
				break;
			case 52: 
				useSkill(28, 53);
				break;
			case 53: 
			case 54: 
				useSkill(29, 54);
				break;
			case 55: 
			case 56: 
				useSkill(32, 57);
				break;
			case 57: 
			case 58: 
				useSkill(5, 27);
				break;
			case 59: 
				useSkill(36, 61);
				break;
			case 60: 
				switch (elementType)
				{
				case 4: 
					useSkill(27, 52); break;
				case 5: 
					useSkill(34, 59); break;
				}
				
				break;
			case 61: 
				useSkill(30, 55);			
				break;
			case 62: 
				useSkill(38, 63);			
				break;
		}
	}
	
	/**
	 * Both map branches use the same mapping: walking state 2 returns to 1, and dash states 15 and
	 * 16 go to 17. key is not read.
	 */
	public void resetStance(int key){
		if(StageScene.isNormalMap){
			switch (state)
			{
			case 2: 
				setState(1);
				break;
			case 15: 
			case 16: 
				setState(17);
				break;
			}
			
		}else{
			switch (state)
			{
			case 2: 
				setState(1);
				break;
			case 15: 
			case 16: 
				setState(17);
				break;
			}
		}
	}
	
	/**
	 * nextLane is set to the lane next to the current one, while lane itself is not changed here.
	 * With side 2, value 46 steps toward lane 0 and sets fastFlag, and value 47 steps toward lane
	 * 2 and clears it. Any other side reverses both directions. At the end lane, and for any other
	 * value, nothing changes.
	 */
	public void updateStick(int stickValue){
		if (stickValue == 46) {
			if (side == 2) {
				if (lane != 0)
				{
					fastFlag = true;
					if (lane == 1) {
						nextLane = 0;
					} else if (lane == 2) {
						nextLane = 1;
					}
				}
			}
			else
			{
				if (lane != 2)
				{
					fastFlag = true;
					if (lane == 0) {
						nextLane = 1;
					} else if (lane == 1) {
						nextLane = 2;
					}
					}
				}
			} else if (stickValue == 47) {
				if (side == 2) {
					if (lane != 2)
					{
						fastFlag = false;
						if (lane == 0) {
							nextLane = 1;
						} else if (lane == 1) {
							nextLane = 2;
						}
					}
				}
				else
				{
					if (lane != 0)
					{
						fastFlag = false;
						if (lane == 1) {
							nextLane = 0;
						} else if (lane == 2) {
							nextLane = 1;
						}
					}
				}
			}
	}
	
	/**
	 * States for which updatePlayer runs collideActors and which processCommands plays as a
	 * run-and-strike; everything else is entered in place.
	 */
	public boolean isAttackCode(int value){
		return (value == 9) || (value == 10) || (value == 99) || (value == 11) || 
			(value == 12) || (value == 13) || (value == 14) || (value == 37) || 
			(value == 38) || (value == 39) || (value == 40) || (value == 41) || (value == 42) || (value == 43) || (value == 44) || (value == 48) || 
			(value == 49) || (value == 50) || (value == 52) || (value == 53) || (value == 54) || (value == 55) || (value == 57) || 
			(value == 58) || (value == 59);
	}
	/**
	 * The same values as isAttackCode without 9 to 14 and 99.
	 */
	public boolean isSkillCode(int value){
		return (value == 37) || (value == 38) || 
			(value == 39) || (value == 40) || (value == 41) || (value == 42) || (value == 43) || (value == 44) || (value == 48) || 
			(value == 49) || (value == 50) || (value == 52) || (value == 53) || (value == 54) || (value == 55) || (value == 57) || 
			(value == 58) || (value == 59);
	}

	// Shifts attack and defense by 25% of their base values, or restores them.
	public void applyBuffState(int code){
		// With base attack 20 and defense 8, code 0 gives attack 15 and defense 10, and code 2
		// gives 25 and 6; other codes change nothing. moveToLane passes the lane number as the
		// code.
		switch (code)
		{
		case 0:
			atk = ((statValues[5] - statValues[5] * 25 / 100));
			def = ((statValues[6] + statValues[6] * 25 / 100));
			GameUtil.log("atk down & def up");
			break;
		case 1: 
			atk = (statValues[5]);
			def = (statValues[6]);
			GameUtil.log("atk & def recover");
			break;
		case 2: 
			atk = (statValues[5] + statValues[5] * 25 / 100);
			def = (statValues[6] - statValues[6] * 25 / 100);
			GameUtil.log("atk up & def down");
			break;
		}
	}
	
	public void recordValue(int value){
		if (!inputBlocked)
		{
			effectsA.addElement(new Integer(value));
			effectsB.addElement(new Integer(value));
		}
	}
	
	public void selectFrameSet(int value)
	{
		    // Values outside 1 to 4 keep the current set.
		    switch (value)
		    {
		    case 1: 
		      activeFrames = frameSetA;
		      break;
		    case 2: 
		      activeFrames = frameSetB;
		      
		      break;
		    case 3: 
		      activeFrames = frameSetC;
		      break;
		    case 4: 
		      activeFrames = frameSetD;
		    }
	}
	
	public void incrementTally(int tallyIndex){
		switch (tallyIndex)
		{
		case 1: 
			hitCount2 += 1;
			return;
		case 2: 
			killCount2 += 1;
			return;
		case 3: 
			bonusCount += 1;
			return;
		case 4: 
			tally4 += 1;
		}
	}
	
	public void decrementTally(int tallyIndex){
		switch (tallyIndex)
		{
		case 1: 
			hitCount2 -= 1;
			return;
		case 2: 
			killCount2 -= 1;
			return;
		case 3: 
			bonusCount -= 1;
			return;
		case 4: 
			tally4 -= 1;
		}
	}
	
	public int getTally(int tallyIndex){
		int tallyValue;
		// Returns -1 for any index outside 1 to 4.
		switch (tallyIndex)
		{
		case 1: 
			tallyValue = hitCount2;
			break;
		case 2: 
			tallyValue = killCount2;
			break;
		case 3: 
			tallyValue = bonusCount;
			break;
		case 4: 
			tallyValue = tally4; 
			break; 
		default:
			tallyValue = -1; 
		}
		return tallyValue;
	}
	
	public boolean pickUpItem(int state2){
		// This always reports success. bag must be assigned before the first call.
		bag.addItem(state2, 1);
		return true;
	}
	
	/**
	 * Choosing a new slot restarts it at frame 0 and clears timerStarted. Out-of-range indexes
	 * throw instead of clamping.
	 */
	public void setSlot(int index){
		if ((index >= 0) && (index < actionCount))
		{
			kind = index;
			frame = 0;
			timerStarted = false;
			return;
		}
		throw new IndexOutOfBoundsException();
	}
	public void setFrame(int index){
		// Bounded by the current action's frame count; timerStarted is cleared so tick restarts
		// the delay from this frame.
		if ((index >= 0) && (index < getFrameCount()))
		{
			frame = index;
			timerStarted = false;
			return;
		}
		throw new IndexOutOfBoundsException();
	}
	
	public void setTransform(int flagValue){
		// Writes the transform into the current action's row of actionData, so it applies to every
		// later use of that action and to any Player2 sharing the same table.
		if ((flagValue >= 0) && (flagValue <= 7))
		{
			actionData[kind][3] = flagValue;
			return;
		}
		throw new IllegalArgumentException();
	}
	
	public int getSlotValue(int index){
		// Reads the index-th frame id of the current action: cyclic actions store id and delay
		// pairs from entry 4, so the stride is 2, while others store ids only.
		if (isCyclic()) { return actionData[kind][(4 + index * 2)];
	    }
	    return actionData[kind][(4 + index)];
	}
	
	// Frame record: header, then regionCount and rect1Count blocks of 4 values, then x/y point pairs.
	public int getFrameCenterX(int slot){
		// The point's x is passed through transformX with the action's transform: 0 keeps it, 2
		// negates it, any other transform gives 0; then x is added. With regionCount 2, rect1Count
		// 3 and slot 1, the pair starts at entry 30.
		int frameAngle = getFrameId();
		int regionCount = frameData[frameAngle][1];
		int rect1Count = frameData[frameAngle][2];
		int XIndex = regionCount * 4 + 8 + rect1Count * 4 + slot * 2;
		return transformX(frameData[frameAngle][XIndex], frameData[frameAngle][XIndex+1], getTransform()) + x;
	}
	
	public int getFrameCenterY(int slot){
		int XIndex,frameAngle = getFrameId();
		int regionCount = frameData[frameAngle][1];
		int rect1Count = frameData[frameAngle][2];
			    	
		XIndex = regionCount * 4 + 8 + rect1Count * 4 + slot * 2;
		return transformY(frameData[frameAngle][XIndex], frameData[frameAngle][XIndex+1], getTransform()) + y;
	}
	
	public int getFrameTime(int frameIndex){
		if ((frameIndex < 0) && (frameIndex >= frameCount)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// Entry 3 of a frame record; getFrameOffset reads it for the current frame id.
		return frameData[frameIndex][3];
	}
	public int getFrameOffsetX(int index){
		int frameAngle = getFrameId();
		if ((index >= 0) && (index < frameData[frameAngle][2]))
		{			
			// Each rect1 block holds four values: this one at +0, the y offset at +1, getBoxWidth
			// at +2 and getBoxHeight at +3. For example, with regionCount 2 and index 1, the
			// block starts at 8 + 8 + 4 = 20.
			index = frameData[frameAngle][1] * 4 + 8 + index * 4 ;
			
			return frameData[frameAngle][index] + x;
		}
		return 0;
	}
	
	public int getFrameOffsetY(int index){
		// The same four-value block as getFrameOffsetX, one entry on. An index outside the frame's
		// box count gives 0 instead of throwing, and getBoxWidth and getBoxHeight do the same, so
		// callers get a zero-sized box.
		int frameAngle = getFrameId();
		if ((index >= 0) && (index < frameData[frameAngle][2]))
		{
			
			index = frameData[frameAngle][1] * 4 + 8 + index * 4 + 1;
			return frameData[frameAngle][index] + y;
		}
		return 0;
	}
	
	public int getBoxWidth(int potentialCount){
		int frameAngle = getFrameId();
		if ((potentialCount >= 0) && (potentialCount < frameData[frameAngle][2])) {
			return frameData[frameAngle][(frameData[frameAngle][1] * 4 + 8 + potentialCount * 4 + 2)];
		}
		return 0;
	}
	
	public int getBoxHeight(int slotFlag){
		int value,frameAngle = getFrameId();
		if ((slotFlag >= 0) && (slotFlag < frameData[frameAngle][2]))
		{
			value = frameData[frameAngle][(frameData[frameAngle][1] * 4 + 8 + slotFlag * 4 + 3)];
			
		}else 
			value = 0;
		
		return value;
	}

	/**
	 * Entering this mode sets skillQueued.
	 */
	public void queueSkill(int p_energyValue, int p_energyValue2, int p_energyValue3){
		skillQueued = true;
		queuedSkill = p_energyValue;
		queuedSkillState = p_energyValue2;
		energyC = p_energyValue3;
	}
	
	/**
	 * Prints both static skill logs, oldest first, 10 px apart from y 60: the left log at x 0 and
	 * the right log 80 px in from the right edge.
	 */
	public void drawMessages(Graphics g){
		
		if (leftSkillLog.size() != 0) {
			g.setColor(65280);
			for (int i = 0; i < leftSkillLog.size(); i++) {
				g.drawString(skillName(((Integer)leftSkillLog.elementAt(i)).intValue()), 0, 60 + i * 10, 0);
			}
		}
		if (rightSkillLog.size() != 0) {
		    int xOffset = GameUtil.screenWidth - 80;

		    g.setColor(65280);
		    for (int i = 0; i < rightSkillLog.size(); i++) {
		    	g.drawString(skillName(((Integer)rightSkillLog.elementAt(i)).intValue()), xOffset, 60 + i * 10, 0);	
		    }
	    }
	}

	public void processCommands(Vector cmds)
	{
		// Plays a queue of commands for lane combat, one step per call, keeping its place in
		// actionStep. Attack codes run a round trip: 0 dash, 1 run to the target's lane and
		// strike, 2 wait and chain further attacks, 3 turn, 4 run back and reset. Other values are
		// entered in place and waited out in steps 5 and 6. The head of cmds is the current
		// command.
		if (cmds.size() == 0 || inputBlocked)
		{
			return;
		}
		if (locked)
		{
			return;
		}
		behaviorRunning = true;
		int currentCmd = ((Integer) cmds.elementAt(0)).intValue();
		// Every command value goes through updateStick, which acts only on 46 and 47.
		updateStick(currentCmd);
		if (currentCmd == 99)
		{
			StageScene.startFlash();
		}
		// A non-attack command starts only at the beginning of a command, while enabledFlag is set
		// and pausedFlag clear, and jumps straight to step 5.
		if ( ! isAttackCode(currentCmd) && enabledFlag && ! pausedFlag)
		{
			setState(currentCmd);
			pausedFlag = true;
			actionStep = 5;
		}
		// Cleared on every call, so the branch above cannot fire again partway through a command.
		enabledFlag = false;
		switch (actionStep)
		{
			case 0:
			{
				setState(15);
				actionStep++;
				break;
			}
			case 1:
			{
				GameUtil.log("~~~mState1: " + currentCmd);
				if (side == 2)
				{
					// Side 2 runs right and attacks once within 32 px of the target's lane offset;
					// the other side mirrors this. targetPlayers must be set and must hold
					// rightTargetIndex or leftTargetIndex.
					if (posX + 32 >= getOffsetFor(targetPlayers[rightTargetIndex].lane, targetPlayers[rightTargetIndex].side))
					{
						// setState(1) first makes the attack state a real change even if the
						// previous command used the same state, since setState ignores a repeat.
						setState(1);
						setState(currentCmd);
						actionStep++;
					}
				}
				else if (posX - 32 <= getOffsetFor(targetPlayers[leftTargetIndex].lane, targetPlayers[leftTargetIndex].side))
				{
					setState(1);
					setState(currentCmd);
					actionStep++;
				}
				break;
			}
			case 2:
			{
				if (isFinished())
				{
					for (int i = 0; i < targetPlayers.length; i++)
					{
						targetPlayers[i].damagedTarget = false;
					}
					GameUtil.log("SS_IDLE");
					if (cmds.size() > 1)
					{
						GameUtil.log("frame ooooo");
						int nextCmd = ((Integer) cmds.elementAt(1)).intValue();
						// A following attack code chains at once: the head is dropped and the next
						// attack starts without running back, and step 2 repeats for it.
						if (isAttackCode(nextCmd))
						{
							setState(1);
							cmds.removeElementAt(0);
							setState(nextCmd);
						}
						else
						{
							setState(1);
							actionStep++;
							enabledFlag = false;
							GameUtil.log("mmmmmm!");
						}
					}
					else
					{
						GameUtil.log("frame ooooo no more behavior!");
						setState(1);
						actionStep++;
					}
				}
				break;
			}
			case 3:
			{
				// Turning round: moveDir and faceLeft flip, and dash state 15 starts the run back.
				if (moveDir == 2)
				{
					moveDir = 3;
					faceLeft = false;
				}
				else
				{
					moveDir = 2;
					faceLeft = true;
				}
				setState(15);
				actionStep++;
				GameUtil.log("frame zzzzz");
				break;
			}
			case 4:
			{
				if (side == 2)
				{
					// On reaching the lane offset, moveToLane snaps posX and reapplies the lane's
					// buff, facing flips back, and the finished command is removed.
					if (posX <= getOffsetFor(lane, side))
					{
						enabledFlag = true;
						moveToLane(lane, side);
						actionStep = 0;
						if (moveDir == 2)
						{
							moveDir = 3;
							faceLeft = false;
						}
						else
						{
							moveDir = 2;
							faceLeft = true;
						}
						setState(1);
						commandPending = true;
						cmds.removeElementAt(0);
						behaviorRunning = false;
					}
				}
				else if (posX >= getOffsetFor(lane, side))
				{
					enabledFlag = true;
					moveToLane(lane, side);
					actionStep = 0;
					if (moveDir == 2)
					{
						moveDir = 3;
						faceLeft = false;
					}
					else
					{
						moveDir = 2;
						faceLeft = true;
					}
					setState(1);
					commandPending = true;
					cmds.removeElementAt(0);
					behaviorRunning = false;
				}
				break;
			}
			case 5:
			{
				if (isFinished())
				{
					for (int i = 0; i < targetPlayers.length; i++)
					{
						targetPlayers[i].damagedTarget = false;
					}
					pausedFlag = false;
					if (cmds.size() > 1)
					{
						GameUtil.log("frame ooooo5");
						int nextCmd = ((Integer) cmds.elementAt(1)).intValue();
						// After a non-attack command, a following attack code returns to step 0
						// for a full run; a following non-attack command is entered in place and
						// waited out in step 5 again.
						if (isAttackCode(nextCmd))
						{
							actionStep = 0;
							enabledFlag = true;
							setState(1);
							cmds.removeElementAt(0);
							behaviorRunning = false;
						}
						else
						{
							cmds.removeElementAt(0);
							setState(1);
							setState(nextCmd);
						}
					}
					else
					{
						GameUtil.log("frame ooooo no more behavior!");
						setState(1);
						actionStep++;
					}
				}
				break;
			}
			case 6:
			{
				// Reached after a non-attack command with nothing queued behind it; the command is
				// removed and the gates reopen.
				enabledFlag = true;
				actionStep = 0;
				setState(1);
				cmds.removeElementAt(0);
				behaviorRunning = false;
				break;
			}
		}
	}

	public void setPaused(boolean sx)
	{
		// setPaused(true) leaves activeFlag false, which isActive reports as true, so tick
		// advances frames; setPaused(false) stops that. lastTick is stamped only when the argument
		// is true and activeFlag was set.
		if (activeFlag && sx)
		{
			lastTick = System.currentTimeMillis();
		}
		activeFlag = ! sx;
	}

	public void setStats(int[] levels)
	{
		// Copies levels over the start of statValues; more than 17 values throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < levels.length; i++)
		{
			statValues[i] = levels[i];
		}
	}

	public void applyAttacks(Monster[] monsters)
	{
		// Hit tests for effects the owner sprite draws (112, 118, 123); nothing runs while the
		// owner is hidden.
		if ( ! owner.inView)
		{
			return;
		}
		switch (lastEffect)
		{
			case 112:
			{
				attackDelay += 1;
				if (attackDelay > 3)
				{
					for (int i = 0; i < monsters.length; i++)
					{
						if (monsters[i].inRange)
						{
							// While the owner's phase is 6, targets are unfrozen just before
							// checkHit, which freezes a target again if it overlaps.
							if (owner.phase == 6)
							{
								monsters[i].frozen = false;
							}
							int hx = baseX - (attackWidth >> 1) - scrollX;
							int hy = baseY - scrollY - attackHeight;
							checkHit(monsters[i], hx, hy, attackWidth, attackHeight, 112);
						}
					}
					attackDelay = 0;
				}
				break;
			}
			case 118:
			{
				for (int i = 0; i < monsters.length; i++)
				{
					if (monsters[i].inRange)
					{
						// The box moves with owner.offset, so hits follow wherever the owner has
						// carried the effect.
						int hx = baseX - (attackWidth >> 1) - scrollX + owner.offset[0];
						int hy = baseY - scrollY - attackHeight + owner.offset[1];
						if (GameScreen.animFrame % 5 == 0)
						{
							monsters[i].damagedTarget = false;
						}
						checkSkillHit(monsters[i], hx, hy, attackWidth, attackHeight, 118);
					}
				}
				break;
			}
			case 123:
			{
				for (int i = 0; i < monsters.length; i++)
				{
					if (monsters[i].inRange)
					{
						int hx = baseX - (attackWidth >> 1) - scrollX + owner.offset[0];
						int hy = baseY - scrollY - attackHeight + owner.offset[1];
						if (GameScreen.animFrame % 5 == 0)
						{
							monsters[i].damagedTarget = false;
						}
						checkSkillHit(monsters[i], hx, hy, attackWidth, attackHeight, 123);
					}
				}
				break;
			}
		}
	}

	public void setMatrix(int[][] frames)
	{
		// Moves the non-zero cells forward in column order, leaving zeros at the end
		int[] framePart = new int[frames[0].length * frames.length];
		int bitFlag = 0;
		// frames is read column by column (row i % rows, column i / rows) and nonzero values are
		// packed from the front; framePart starts zeroed, so the tail stays 0. {{1, 0}, {0, 2}}
		// packs to 1, 2, 0, 0 and is written back as {{1, 0}, {2, 0}}. activeFrames must be at
		// least as large as frames.
		for (int i = 0; i < framePart.length; i++)
		{
			int frame = frames[i % frames.length][i / frames.length];
			if (frame == 0)
			{
				bitFlag++;
			}
			else
			{
				framePart[i - bitFlag] = frame;
			}
		}
		for (int i = 0; i < frames[0].length; i++)
		{
			for (int j = 0; j < frames.length; j++)
			{
				activeFrames[j][i] = framePart[frames.length * i + j];
			}
		}
	}

	public boolean canHit(int boxx, int boxy, int boxwt, int boxht)
	{
		// Like checkFrameHit but with an explicit box: box 0 of the current frame against it, with
		// the overlap rule.
		if ( ! inView || getActiveCount() == 0)
		{
			return false;
		}
		return checkHit(boxx, boxy, boxwt, boxht, 0, 1);
	}

	public boolean hitMonster(	Monster mon, int atkx, int atky, int atkwt, int atkht,
								int skillId)
	{
		// Returns true only when a hit is applied; a target in state -1 or 8, or one whose latch
		// is already set, gives false.
		boolean flag = true;
		if (mon.state == -1 || mon.state == 8)
		{
			flag = false;
		}
		else
		{
			if ( ! mon.damagedTarget)
			{
				mon.entered = true;
				mon.damagedTarget = true;
				applySkillHit(mon, 0, skillId);
				StageScene.addBattleSprite(mon);
				if (mon.staggered)
				{
					mon.attackTimer += 1;
				}
				hitCount += 1;
			}
			else
			{
				flag = false;
			}
		}
		return flag;
	}

	int transformX(int i, int id, int at)
	{
		switch (at)
		{
			case 0:
			{
				break;
			}
			case 2:
			{
				i = -i;
				break;
			}
			default :
			{
				i = 0;
				break;
			}
		}
		return i;
	}

	public void drawEffects(Graphics g)
	{
		if (sparkleActive)
		{
			// Phase 0 shows one icon from sparkleIcons per call. When the cycle wraps, it moves to
			// phase 1 if showBuffIcon is set, otherwise it stops.
			switch (sparklePhase)
			{
				case 0:
				{
					g.drawImage(GameScreen.iconImages[sparkleIcons[sparkleFrame]], screenX, screenY - 20, 33);
					sparkleFrame += 1;
					if (sparkleFrame > sparkleIcons.length - 1)
					{
						sparkleFrame = 0;
						if (showBuffIcon)
						{
							sparklePhase += 1;
						}
						else
						{
							sparklePhase = 0;
							sparkleActive = false;
						}
					}
					break;
				}
				case 1:
				{
					// The buff icon from StageScene.getLastIconId and icon 16 sit 10 px either
					// side of screenX, rising together.
					g.drawImage(GameScreen.iconImages[StageScene.getLastIconId()], screenX - 10, screenY + iconRise - 40, 33);
					g.drawImage(GameScreen.iconImages[16], screenX + 10, screenY + iconRise - 40, 33);
					iconRise -= 2;
					if (iconRise < -20)
					{
						iconRise = 0;
						sparklePhase = 0;
						sparkleActive = false;
					}
					break;
				}
			}
		}
	}

	public void checkHit(Monster mon, int boxx, int boxy, int boxwt, int boxht, int skillId)
	{
		// Depth test: the bottom of the box must be within 12 px of mon.posY + GameUtil.screenTopY. For
		// example, a bottom of 100, posY of 90 and screenTopY of 4 give 6, which is a hit.
		if (Math.abs((boxy + boxht) - mon.posY - GameUtil.screenTopY) > 12 || mon.state == 8 || mon.state == -1)
		{
			return;
		}
		if (GameUtil.intersects(boxx, boxy, boxwt, boxht, mon.hitLeft, mon.hitTop, mon.hitWidth, mon.hitHeight))
		{
			mon.entered = true;
			// frozen is set on every overlapping call and no latch is checked, so a target in the
			// box takes damage each time applyAttacks calls this, every fourth tick for effect
			// 112.
			mon.frozen = true;
			applySkillHit(mon, 0, skillId);
			StageScene.addBattleSprite(mon);
			if (mon.staggered)
			{
				mon.attackTimer += 1;
			}
			hitCount += 1;
		}
	}

	public void updatePlayer(Monster[] monsters)
	{
		// One game tick for the actor. targets is refreshed first so setState and spawnColumns see
		// this tick's list, and blinking is reset to be set again only in skill states. After the
		// state switch come regeneration, effect updates, owner-effect hits, levelling, energy,
		// the death check and one animation step.
		this.targets = monsters;
		this.blinking = false;
		updateStatusTimers();
		if (isAttackCode(state))
		{
			collideActors(monsters, layoutA, state);
		}
		switch (state)
		{
			case 2:
			{
				switch (moveDir)
				{
					case 0:
					{
						// Vertical movement stops at StageScene.scrollLimit above and the bottom
						// of the screen area below; horizontal movement stops at the screen's left
						// edge and at mapPixelWidth.
						if (posY > StageScene.scrollLimit)
						{
							posY -= speed;
						}
						break;
					}
					case 1:
					{
						if (screenY < GameUtil.screenHeight + GameUtil.screenTopY)
						{
							posY += speed;
						}
						break;
					}
					case 2:
					{
						if (screenX > 0)
						{
							posX -= speed;
						}
						break;
					}
					case 3:
					{
						if (posX < StageScene.mapPixelWidth)
						{
							posX += speed;
						}
						break;
					}
				}
				break;
			}
			case 4:
			{
				if ( ! hitEffectStarted)
				{
					effectOn = true;
					effectFrame = 0;
					if (faceLeft)
					{
						flipped = true;
					}
					else
					{
						flipped = false;
					}
					// Runs once per hit: hitEffectStarted keeps the effect setup from restarting every
					// tick.
					effectVariant = randomRange(2);
					hitEffectStarted = true;
				}
				// While hurt, hitCount restarts every tick and activeLayout switches to hurtboxB.
				hitCount = 0;
				countsKills = true;
				activeLayout = hurtboxB;
				if (isFinished())
				{
					countsKills = false;
					killCount = 0;
					setState(1);
				}
				// killCount and countsKills are inherited. Once killCount reaches 1 while hurt,
				// the actor goes to state 6 and playerIsDead starts the 41-tick timer below.
				if (killCount >= 1)
				{
					setState(6);
					playerIsDead = true;
					countsKills = false;
					killCount = 0;
				}
				break;
			}
			case 6:
			{
				// For the first five frames of state 6 the actor slides 4 px per tick away from
				// the way it faces, staying 4 px inside the map.
				if (frameIndex < 5)
				{
					if ( ! faceLeft)
					{
						if (posX > 4)
						{
							posX -= 4;
						}
					}
					else if (posX < StageScene.mapPixelWidth - 4)
					{
						posX += 4;
					}
				}
				if (isFinished())
				{
					setState(7);
				}
				break;
			}
			case 7:
			{
				if (isFinished())
				{
					setState(1);
				}
				break;
			}
			case 8:
			{
				// Death: once the animation ends, the screen switches according to
				// GameScreen.altArt and updatePlayer returns at once, skipping the rest of this
				// tick.
				if (isFinished())
				{
					if (GameScreen.altArt)
					{
						GameScreen.activeIds = GameScreen.defaultIcons;
						GameScreen.screenState = 556;
						GameScreen.selectedItem = 90;
						GameScreen.menuCursor.index = 3;
						GameScreen.menuMode = 1;
						return;
					}
					else
					{
						GameScreen.screenState = 30;
						GameScreen.resetCurtain();
						return;
					}
				}
				break;
			}
			case 15:
			{
				if (isFinished())
				{
					setState(16);
				}
				break;
			}
			case 16:
			{
				// Dash state 16 moves at twice speed; moveDir 0 and 1 do not move in this state.
				switch (moveDir)
				{
					case 2:
					{
						if (screenX > 0)
						{
							posX -= speed << 1;
						}
						break;
					}
					case 3:
					{
						if (posX < StageScene.mapPixelWidth)
						{
							posX += speed << 1;
						}
						break;
					}
				}
				break;
			}
			case 17:
			{
				if (isFinished())
				{
					setState(1);
				}
				break;
			}
			case 18:
			{
				// State 18 moves forward in the facing direction at normal speed until its
				// animation ends.
				if ( ! faceLeft)
				{
					if (posX < StageScene.mapPixelWidth)
					{
						posX += speed;
					}
				}
				else if (screenX > 0)
				{
					posX -= speed;
				}
				if (isFinished())
				{
					setState(1);
				}
				break;
			}
			case 20:
			{
				comboIndex += 1;
				if (comboIndex > 6)
				{
					comboFlag = true;
					comboIndex = 0;
				}
				break;
			}
			case 24:
			case 25:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 45:
			case 51:
			case 56:
			case 60:
			case 61:
			case 62:
			case 63:
			{
				// Skill states: the blink overlay shows while they play, and when the animation
				// ends recoverStat heals for state 61 and the actor returns to state 1.
				this.blinking = true;
				if (isFinished())
				{
					recoverStat();
					setState(1);
				}
				break;
			}
		}
		// playerIsDead stays set for 41 ticks after it is raised.
		if (playerIsDead)
		{
			flashTimer += 1;
			if (flashTimer > 40)
			{
				flashTimer = 0;
				playerIsDead = false;
			}
		}
		regenerate();
		updateActors(monsters);
		applyAttacks(monsters);
		levelUp();
		updateEnergy();
		checkDeath();
		advance();
	}

	public int[][] unpackColors(int[] value)
	{
		// Splits each packed value into four byte fields; a zero value gives a null entry
		int[][] seed = new int[value.length][];
		for (int i = 0; i < value.length; i++)
		{
			if (value[i] != 0)
			{
				// For 0x01FF0203 the entry is {1, -1, 2, 3}.
				seed[i] = new int[4];
				// Arithmetic shift keeps the sign of the top byte, so 0xFF000000 gives -1. The low
				// two fields are 0 to 255.
				// The red field is a signed byte as well, -128 to 127.
				seed[i][0] = value[i] >> 24;
				int red = (value[i] & 0xff0000) >> 16;
				if (red > 127)
				{
					seed[i][1] = red - 256;
				}
				else
				{
					seed[i][1] = red;
				}
				seed[i][2] = (value[i] & 0xff00) >> 8;
				seed[i][3] = value[i] & 0xff;
			}
			else
			{
				seed[i] = null;
			}
		}
		return seed;
	}

	int transformY(int width, int i, int at)
	{
		// Keeps y for transforms 0 and 2, since a horizontal mirror does not move it; any other
		// transform gives 0.
		switch (at)
		{
			case 0:
			case 2:
			{
				break;
			}
			default :
			{
				i = 0;
				break;
			}
		}
		return i;
	}

	public void drawFrames(Graphics g, int x, int y)
	{
		// Draws each part listed in the current frame record: entries from 8 are blocks of image
		// index, x, y and transform. With faceLeft set every part is mirrored about x, so a part
		// at +10 from x 100 is drawn at 90, and its transform is combined with 2 through
		// TRANSFORM_MATRIX.
		if (g == null)
		{
			return;
		}
		if ( ! inView)
		{
			return;
		}
		int at = 0;
		if (faceLeft)
		{
			at = 2;
		}
		else
		{
			at = 0;
		}
		int actionState = getFrameId();
		int compCount = frameData[actionState][1];
		if (at == 0)
		{
			for (int i = 0, j = 8; i < compCount; i++, j += 4)
			{
				int frameInfo = frameData[actionState][j + 0];
				int frameX = frameData[actionState][j + 1];
				int frameY = frameData[actionState][j + 2];
				int frameAt = frameData[actionState][j + 3];
				// drawPart with trans 0 draws only part transforms 0, 1, 2 and 5; parts using
				// other transforms are skipped.
				drawPart(g, frames[frameInfo], x + frameX, y + frameY, frameAt, at);
			}
		}
		else
		{
			for (int i = 0, j = 8; i < compCount; i++, j += 4)
			{
				int frameInfo = frameData[actionState][j + 0];
				int frameX = frameData[actionState][j + 1];
				int frameY = frameData[actionState][j + 2];
				int frameAt = frameData[actionState][j + 3];
				int it = TRANSFORM_MATRIX[frameAt][at];
				int x2 = x * 2 - (frameX + x);
				// Passing at 2 selects drawPart's non-zero branch, which places the image to the
				// left of x2 so the part lies on the mirrored side.
				drawPart(g, frames[frameInfo], x2, y + frameY, it, at);
			}
		}
	}

	public int randomRange(int min, int max)
	{
		// The right shift keeps the sign, and Math.abs of the remainder gives 0 to max - min, so
		// the result lies in min to max: min 3 and max 5 give 3, 4 or 5.
		int seed = random.nextInt() >> 1;
		return Math.abs(seed % (max + 1 - min)) + min;
	}

	public void useSkill(int skill, int skillState)
	{
		// A counter of -1 is a skill not learnt, which casts nothing.
		if (skillLevels[skill] == -1)
		{
			return;
		}
		if (skillLevels[skill] != -1)
		{
			GameUtil.log(magicNames[skill]);
			if ( ! faceLeft)
			{
				// facingLeft and owner.flipped2 are written even when the cast is refused below;
				// flipped2 takes the value of faceLeft.
				facingLeft = true;
				owner.flipped2 = false;
			}
			else
			{
				facingLeft = false;
				owner.flipped2 = true;
			}
			// Skills can be cast only from states 1, 2, 17 and 9 to 11. Costs come from element 1
			// (mp) and element 2 (energy) of the parameters for the skill's level: energy must
			// stay above zero after paying, while mp may reach zero. With energy 10 and an energy
			// cost of 10 the cast is refused. debugFlags[8] skips the costs.
			if (state == 1 || state == 2 || state == 17 || state == 9 || state == 10 || state == 11)
			{
				if (GameUtil.debugFlags[8])
				{
					setState(skillState);
				}
				else if (energy - EffectSprite.computeParams(skillLevels[skill], skill, EffectSprite.levelParams)[2] > 0 && mp - EffectSprite.computeParams(	skillLevels[skill], skill,
				                                                                                              EffectSprite.levelParams)[1] >= 0)
				{
					mp -= EffectSprite.computeParams(	skillLevels[skill], skill,
					                      EffectSprite.levelParams)[1];
					energy -= EffectSprite.computeParams(skillLevels[skill], skill, EffectSprite.levelParams)[2];
					setState(skillState);
				}
			}
		}
	}

	/**
	 * Only checks the costs: useSkill takes them when the skill is cast. A counter of -1 always
	 * gives false.
	 */
	public boolean canUseSkill(int skill, int skillState)
	{
		boolean flag = false;
		if (skillLevels[skill] != -1)
		{
			GameUtil.log(magicNames[skill]);
			// Like useSkill, this writes facingLeft and owner.flipped2, so a check also changes
			// the facing the next effect will use.
			if ( ! faceLeft)
			{
				facingLeft = true;
				owner.flipped2 = false;
			}
			else
			{
				facingLeft = false;
				owner.flipped2 = true;
			}
			if (state == 1 || state == 2 || state == 17 || state == 9 || state == 10 || state == 11)
			{
				if (GameUtil.debugFlags[8])
				{
					flag = true;
				}
				else if (energy - EffectSprite.computeParams(skillLevels[skill], skill, EffectSprite.levelParams)[2] > 0 && mp - EffectSprite.computeParams(	skillLevels[skill], skill,
				                                                                                              EffectSprite.levelParams)[1] >= 0)
				{
					flag = true;
				}
			}
		}
		return flag;
	}

	public void recoverStat()
	{
		// Heals by element 0 of skill 36's parameters, capped at maxHp. updatePlayer calls this
		// whenever a skill state ends, and only state 61 heals.
		if (state == 61)
		{
			int but_stat = EffectSprite.computeParams(skillLevels[36], 36, EffectSprite.levelParams)[0];
			if (hp + but_stat > maxHp)
			{
				hp = maxHp;
			}
			else
			{
				hp += but_stat;
			}
		}
	}

	public void regenerate()
	{
		// Only on the normal map, once every 40 animation frames (when the remainder is 20), hp
		// and mp rise by 1% of their maximum, capped. maxHp 250 gives 2 per step; a maximum below
		// 100 gives a step of 0.
		if ( ! StageScene.isNormalMap)
		{
			return;
		}
		if ((GameScreen.animFrame % 40) == 20)
		{
			int hpStep = maxHp / 100;
			if ((hp + hpStep) < maxHp)
			{
				hp += hpStep;
			}
			else
			{
				hp = maxHp;
			}
			int manaRegenStep = maxMp / 100;
			if ((mp + manaRegenStep) < maxMp)
			{
				mp += manaRegenStep;
			}
			else
			{
				mp = maxMp;
			}
		}
	}

	public void checkDeath()
	{
		// Run near the end of updatePlayer, so state 8 follows this tick's hits and regeneration;
		// setState ignores it if the state is already 8.
		if (hp <= 0)
		{
			setState(8);
		}
	}

	public void updateEnergy()
	{
		// regenTicks counts every update, and energy gains energyRegen on each 40th while below
		// maxEnergy, so from 0 it reaches 40 after 1,600 ticks at the default rate. sp is
		// overwritten with energy every tick.
		regenTicks += 1;
		energyLimit = maxEnergy * 1;
		if (energy < energyLimit && regenTicks % 40 == 0)
		{
			energy += energyRegen;
		}
		sp = energy / 1;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void moveToLane(int lane, int side)
	{
		// Applies the lane's buff with the lane number as the code, records lane and side, and
		// snaps posX to the offsets getOffsetFor returns: 32, 48 or 64 from the left on side 2, or
		// from the right edge otherwise. A lane outside 0 to 2 leaves posX unchanged.
		applyBuffState(lane);
		this.lane = lane;
		this.side = side;
		switch (lane)
		{
			case 0:
			{
				if (side == 2)
				{
					posX = 32;
				}
				else
				{
					posX = GameUtil.screenWidth - 32;
				}
				break;
			}
			case 1:
			{
				if (side == 2)
				{
					posX = 48;
				}
				else
				{
					posX = GameUtil.screenWidth - 48;
				}
				break;
			}
			case 2:
			{
				if (side == 2)
				{
					posX = 64;
				}
				else
				{
					posX = GameUtil.screenWidth - 64;
				}
				break;
			}
		}
	}

	public int getActiveCount()
	{
		// The number of boxes in the current frame record; 0 makes checkFrameHit and canHit report
		// no hit.
		return frameData[getFrameId()][2];
	}

	public int getTop()
	{
		// Entries 4 to 7 of the current frame record are its top, bottom, left and right, relative
		// to x and y.
		return frameData[getFrameId()][4] + y;
	}

	public int getBottom()
	{
		return frameData[getFrameId()][5] + y;
	}

	public int getLeft()
	{
		return frameData[getFrameId()][6] + x;
	}

	public int getRight()
	{
		return frameData[getFrameId()][7] + x;
	}

	public int getWidth()
	{
		return getRight() - getLeft();
	}

	public int getHeight()
	{
		return getBottom() - getTop();
	}

	public void handleInput()
	{
		// Checks every sequence in activeKeyCombos with KeyBuffer.matchSequence; the loop does not
		// stop at a match, so each matching sequence acts in index order. Any exception, including
		// one from a null activeKeyCombos or from a skill's setup, is printed and ends the scan.
		int idx = 0;
		try
		{
			for (idx = 0; idx < activeKeyCombos.length; idx++)
			{
				if (KeyBuffer.matchSequence(activeKeyCombos[idx]))
				{
					switch (idx)
					{
						case 0:
						{
							if (state != 1 && state != 2)
							{
								break;
							}
							setState(15);
							moveDir = 3;
							faceLeft = false;
							break;
						}
						case 1:
						{
							if (state != 1 && state != 2)
							{
								break;
							}
							setState(15);
							moveDir = 2;
							faceLeft = true;
							break;
						}
						case 2:
						case 3:
						{
							useSkill(17, 40);
							break;
						}
						case 4:
						case 5:
						{
							useSkill(15, 38);
							break;
						}
						case 6:
						case 7:
						{
							useSkill(14, 37);
							break;
						}
						case 8:
						{
							useSkill(16, 39);
							break;
						}
						case 9:
						case 10:
						{
							// Entries keyed on elementType do nothing for kinds not listed.
							switch (elementType)
							{
								case 0:
								{
									useSkill(8, 14);
									break;
								}
								case 2:
								{
									useSkill(21, 43);
									break;
								}
							}
							break;
						}
						case 11:
						case 12:
						{
							useSkill(10, 13);
							break;
						}
						case 13:
						case 14:
						{
							switch (elementType)
							{
								case 0:
								{
									useSkill(12, 12);
									break;
								}
								case 2:
								{
									useSkill(22, 44);
									break;
								}
							}
							break;
						}
						case 15:
						case 16:
						{
							useSkill(37, 62);
							break;
						}
						case 17:
						{
							useSkill(0, 24);
							break;
						}
						case 18:
						{
							useSkill(1, 25);
							break;
						}
						case 19:
						case 20:
						{
							useSkill(18, 45);
							break;
						}
						case 21:
						case 22:
						{
							useSkill(4, 28);
							break;
						}
						case 23:
						case 24:
						{
							useSkill(31, 56);
							break;
						}
						case 25:
						case 26:
						{
							if (idleFlag)
							{
								useSkill(13, 35);
							}
							break;
						}
						case 27:
						case 28:
						{
							useSkill(26, 51);
							break;
						}
						case 29:
						case 30:
						{
							if (idleFlag)
							{
								useSkill(11, 34);
							}
							break;
						}
						case 31:
						case 32:
						{
							if (canDefend)
							{
								useSkill(2, 29);
							}
							break;
						}
						case 33:
						case 34:
						{
							useSkill(35, 60);
							break;
						}
						case 35:
						case 36:
						{
							if (canDefend)
							{
								useSkill(3, 30);
								if (skillLevels[3] == -1);
							}
							break;
						}
						case 37:
						case 38:
						{
							useSkill(6, 31);
							break;
						}
						case 39:
						case 40:
						{
							useSkill(7, 32);
							break;
						}
						case 41:
						case 42:
						{
							if (idleFlag)
							{
								useSkill(9, 33);
							}
							break;
						}
						case 43:
						{
							useSkill(24, 49);
							break;
						}
						case 44:
						case 45:
						{
							switch (elementType)
							{
								case 2:
								{
									useSkill(19, 41);
									break;
								}
								case 5:
								{
									useSkill(33, 58);
									break;
								}
							}
							break;
						}
						case 46:
						case 47:
						{
							useSkill(25, 50);
							break;
						}
						case 48:
						case 49:
						{
							useSkill(20, 42);
							break;
						}
						case 50:
						case 51:
						{
							useSkill(23, 48);
							break;
						}
						case 52:
						{
							useSkill(28, 53);
							break;
						}
						case 53:
						case 54:
						{
							useSkill(29, 54);
							break;
						}
						case 55:
						case 56:
						{
							useSkill(32, 57);
							break;
						}
						case 57:
						case 58:
						{
							useSkill(5, 27);
							break;
						}
						case 59:
						{
							useSkill(36, 61);
							break;
						}
						case 60:
						{
							switch (elementType)
							{
								case 4:
								{
									useSkill(27, 52);
									break;
								}
								case 5:
								{
									useSkill(34, 59);
									break;
								}
							}
							break;
						}
						case 61:
						{
							useSkill(30, 55);
							break;
						}
						case 62:
						{
							useSkill(38, 63);
							break;
						}
					}
				}
			}
		}
		catch (Exception ne)
		{
			ne.printStackTrace();
		}
	}

	public boolean isAtLane()
	{
		// True only when posX equals the lane offset exactly, as moveToLane leaves it.
		return posX == getOffsetFor(lane, side);
	}

	public int getBagSize()
	{
		return bag.size();
	}

	public void initBag()
	{
		bag = new Inventory(3);
		bag.addItem(84, 1);
	}
	public boolean hasLowStat()
	{
		// True when tally 1 is below 24, or when any further tally unlocked by bufferD is; bufferD
		// 3, for example, also checks tallies 2 and 3.
		if (getTally(1) < 24)
		{
			return true;
		}
		if (bufferD > 1 && getTally(2) < 24)
		{
			return true;
		}
		if (bufferD > 2 && getTally(3) < 24)
		{
			return true;
		}
		if (bufferD > 3 && getTally(4) < 24)
		{
			return true;
		}
		return false;
	}

	public boolean isActive()
	{
		// Inverts activeFlag; tick and update advance frames only while this is true.
		return (!activeFlag);
	}

	public Image[] getParts()
	{
		return frames;
	}

	public void saveCheckpoint()
	{
		actorSlot = kind;
		actorState = frame;
	}

	public void restoreCheckpoint()
	{
		kind = actorSlot;
		frame = actorState;
	}

	public int getSlot()
	{
		return kind;
	}

  public int getCount() {
    return actionCount;
  }

  public int getFrame() {
    return frame;
  }

  public int getTransform() {
    // Entry 3 of the current action row. The turn methods look it up in DIRECTION_PAIRS and write
    // the result back with setTransform; from transform 0, turnLeft gives 5.
    return actionData[kind][3];
  }

  public void turnLeft() {
    setTransform(DIRECTION_PAIRS[getTransform()][1]);
  }

  void turnUp() {
    setTransform(DIRECTION_PAIRS[getTransform()][0]);
  }

  void turnDown() {
    setTransform(DIRECTION_PAIRS[getTransform()][2]);
  }

  void turnRight() {
    setTransform(DIRECTION_PAIRS[getTransform()][3]);
  }

  public void advanceFrame() {
    try {
      // Wraps to 0 after the last frame. A frame count of 0 makes % throw ArithmeticException,
      // which is caught and printed, leaving frame unchanged.
      frame = (frame + 1) % getFrameCount();
    } catch (RuntimeException ex) {
      ex.printStackTrace();
    }
    timerStarted = false;
  }

  public boolean isFinished() {
    // True on the last frame, not after it. Because updatePlayer advances one frame per tick, a
    // state ends on the tick its last frame is current.
    return frame == getFrameCount() - 1;
  }

  public void retreatFrame() {
    // Steps back one frame, wrapping from 0 to the last frame.
    if (frame == 0) {
      frame = getFrameCount() - 1;
    } else {
      frame--;
    }
    timerStarted = false;
  }

  public int getFrameId() {
    // Entries from 4 hold the frame ids. Cyclic actions store a delay after each id, so frame 2 of
    // a cyclic action reads entry 8, and of a plain action entry 6.
    return isCyclic() ? actionData[kind][frame * 2 + 4] : actionData[kind][frame + 4];
  }

  public int getFrameCount() {
    return actionData[kind][1];
  }

  public boolean isCyclic() {
    return actionData[kind][2] == 1;
  }

  public int getFrameDelay() {
    // The delay stored after the current frame id, which tick compares with elapsed milliseconds;
    // only cyclic actions store it.
    return actionData[kind][frame * 2 + 4 + 1];
  }

  public int getFrameOffset() {
    return getFrameTime(getFrameId());
  }

  public int getOffsetFor(int slot, int side) {
    int result;
    // With screenWidth 240, slot 1 on side 1 gives 192; any slot outside 0 to 2 gives 0.
    switch (slot) {
      case 0:
        result = side == 2 ? 32 : GameUtil.screenWidth - 32;
        break;
      case 1:
        result = side == 2 ? 48 : GameUtil.screenWidth - 48;
        break;
      case 2:
        result = side == 2 ? 64 : GameUtil.screenWidth - 64;
        break;
      default:
        result = 0;
    }
    return result;
  }

  public boolean isVisible() {
    return inView;
  }

  public boolean addItem( int x, int y ) {
    // Always returns true, whatever the bag's addItem does.
    bag.addItem(x, y);
    return true;
  }

  public void levelUp() {
    int maxSkill = 32;
    // Runs one level per call while levelUpPending is set; if curExp still covers the new
    // requirement the flag stays set and the next tick levels again.
    if (this.levelUpPending) {
      GameUtil.log(new StringBuffer().append("curExp: ").append(this.curExp).toString());
      if (this.level < 50) {
        this.skillPoints += 2;
        this.level += 1;
        int hpGain;
        int mpGain;
        switch (this.elementType) {
          case 0:
            // Stats are rebuilt from the level plus bonuses with integer division: kind 0 at level
            // 10 gets attack 10 + bonusAtk.
            this.atk = (this.level * 3 / 5 + 4 + this.bonusAtk);
            this.def = (this.level / 3 + this.bonusDef);
            this.mag = (this.level + 4 + this.bonusMag);
            hpGain = 42;
            mpGain = 9;
            maxSkill = 36;
            break;
          case 1:
            this.atk = (this.level * 8 / 7 + 7 + this.bonusAtk);
            this.def = (this.level * 2 / 5 + 2 + this.bonusDef);
            this.mag = (this.level * 4 / 7 + 1 + this.bonusMag);
            hpGain = 60;
            mpGain = 6;
            break;
          case 2:
            this.atk = (this.level / 2 + 4 + this.bonusAtk);
            this.def = (this.level * 3 / 7 + this.bonusDef);
            this.mag = (this.level * 4 / 5 + 3 + this.bonusMag);
            hpGain = 44;
            mpGain = 8;
            break;
          case 3:
            this.atk = (this.level * 2 / 3 + 5 + this.bonusAtk);
            this.def = (this.level / 3 + this.bonusDef);
            this.mag = (this.level * 2 / 3 + 2 + this.bonusMag);
            hpGain = 56;
            mpGain = 7;
            maxSkill = 36;
            break;
          case 4:
            this.atk = (this.level * 4 / 5 + 6 + this.bonusAtk);
            this.def = (this.level * 3 / 5 + 2 + this.bonusDef);
            this.mag = (this.level / 2 + 1 + this.bonusMag);
            hpGain = 66;
            mpGain = 5;
            break;
          case 5:
            this.atk = (this.level * 3 / 4 + 4 + this.bonusAtk);
            this.def = (this.level / 3 + 1 + this.bonusDef);
            this.mag = (this.level * 3 / 4 + 3 + this.bonusMag);
            hpGain = 48;
            mpGain = 6;
            maxSkill = 34;
            break;
          default:
            hpGain = 0;
            mpGain = 0;
            maxSkill = 0;
        }
        // hp and mp are refilled to the raised maxima, and maxSp rises by one per level until
        // maxSkill, which is 32 unless the kind sets 34 or 36.
        this.maxHp += hpGain;
        this.hp = this.maxHp;
        this.maxMp += mpGain;
        this.mp = this.maxMp;
        if (this.maxSp < maxSkill) {
          this.maxSp += 1;
        }
        // These levels unlock more tallies for hasLowStat: bufferD becomes 2, 3 and 4.
        if (this.level == 5) {
          this.bufferD = 2;
        } if (this.level == 10) this.bufferD = 3;
        if (this.level == 20)
          this.bufferD = 4;
        // The requirement grows by bracket: reaching level 10 adds 500, level 11 adds 1,100, and
        // level 25 adds 4,500.
        if (this.level <= 10)
          this.expToLevel += this.level * 50;
        else if ((this.level > 10) && (this.level <= 20))
          this.expToLevel += this.level * 100;
        else if ((this.level > 20) && (this.level <= 30))
          this.expToLevel += this.level * 180;
        else if ((this.level > 30) && (this.level <= 40))
          this.expToLevel += this.level * 300;
        else if ((this.level > 40) && (this.level <= 49)) {
          this.expToLevel += this.level * 540;
        }
        StageScene.addChatLine(GameScreen.texts[6]);
        if (this.curExp >= this.expToLevel)
          this.levelUpPending = true;
        else
          this.levelUpPending = false;
      }
      else if (this.level == 50) {
        // At level 50 experience is pinned to the requirement, and nothing else changes.
        this.curExp = this.expToLevel;
      }
    }
  }

  public boolean removeItemAt( int srcIndex, int dstIndex ) {
    return bag.removeAt(srcIndex, dstIndex);
  }

  public void advance() {
    advanceFrame();
  }

  public boolean removeItem(int x, int y) {
    return bag.removeItem(x, y);
  }

  public void reset() {
    this.skillQueued = false;
    this.maxEnergy = 40;
  }

  public void moveTo(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void move(int dx, int dy) {
    this.x += dx;
    this.y += dy;
  }

  public void paint(Graphics g) {
    // Draws the parts at x and y rather than at the world position that draw uses.
    drawFrames(g, this.x, this.y);
  }

  public void setVisible(boolean visible) {
    this.inView = visible;
  }

  public void setY(int y) {
    this.y = y;
  }

  public void tick(long currentTime) {
    // Time-based stepping, separate from updatePlayer's per-tick advance, and only for cyclic
    // actions. The first call for a frame stamps lastTick; the frame then advances once the
    // elapsed time reaches its delay. With delay 100 and lastTick 1000 it changes at 1100 or
    // later, at most one frame per call.
    if ((isActive()) && (isCyclic())) {
      if (!this.timerStarted) {
        this.timerStarted = true;
        this.lastTick = currentTime;
      }
      if (currentTime - this.lastTick >= getFrameDelay()) {
        advanceFrame();
        this.lastTick = currentTime;
      }
    }
  }

  public void update() {
    // Supplies System.currentTimeMillis, so frame delays are compared in milliseconds.
    if (isActive())
      tick(System.currentTimeMillis());
  }

}
