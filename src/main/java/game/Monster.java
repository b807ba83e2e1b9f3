/*
 * Models every actor placed on a stage map: plain sprites and named characters that only draw
 * themselves, and combat monsters that think, move, attack, take damage, die and drop loot. A
 * combat monster is driven once per tick by update(enemy), which runs updateAI, the rush and slash
 * projectiles, status timers and the homing heal, then advances a state machine on state whose
 * animation rows setState swaps in. draw turns world positions into screen positions and refreshes
 * the hit box fields that the next update's hit tests read, so draw and update alternate and
 * depend on each other's results. Static fields such as killCount, countsKills, playerIsDead,
 * lastEffect and the mirror transform are shared by all instances.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Random;
import java.util.Vector;

/**
 * The constructor used decides how an instance is driven; see the TYPE_ values. The combat
 * constructors leave position, state and the starting animation unset, so spawnAt has to run
 * before their first update or draw.
 */
public class Monster {
	/* Constants */
	public static final int FACE_0 = 0;
	public static final int FACE_1 = 1;
	public static final int FACE_2 = 2;
	public static final int FACE_3 = 3;
	public static final int FACE_4 = 4;
	public static final int FACE_5 = 5;
	public static final int ANIM_19 = 19;
	public static final int ANIM_20 = 20;
	public static final int ANIM_21 = 21;
	public static final int ANIM_22 = 22;
	public static final int ANIM_23 = 23;
	public static final int ANIM_24 = 24;
	public static final int ANIM_25 = 25;
	public static final int ANIM_26 = 26;
	public static final int ANIM_27 = 27;
	public static final int ANIM_28 = 28;
	public static final int ANIM_29 = 29;
	public static final int ANIM_30 = 30;
	public static final int ANIM_31 = 31;
	public static final int ANIM_32 = 32;
	public static final int ANIM_33 = 33;
	public static final int ANIM_34 = 34;
	public static final int ANIM_35 = 35;
	public static final int ANIM_36 = 36;
	public static final int ANIM_37 = 37;
	public static final int ANIM_38 = 38;
	public static final int ANIM_39 = 39;
	public static final int ANIM_40 = 40;
	public static final int ANIM_41 = 41;
	public static final int ANIM_42 = 42;
	public static final int ANIM_43 = 43;
	public static final int ANIM_44 = 44;
	/**
	 * Values stored in type: the sprite constructor sets TYPE_SIMPLE, the no-argument and label
	 * constructors set TYPE_NAMED, and the file and copy constructors set TYPE_ACTOR. drawSimple
	 * needs sprite, drawNamed needs frames and name, and draw needs the animation tables.
	 */
	public static final int TYPE_SIMPLE = 20;
	public static final int TYPE_NAMED = 21;
	public static final int TYPE_ACTOR = 22;
	/**
	 * Equals the initial value of state, so a freshly built monster already counts as dead to
	 * setState and draw until spawnAt or setState assigns another state.
	 */
	public static final int MON_DEAD = -1;	
	public static final int MODE_0 = 0;         
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	/**
	 * MON_HURT, MON_RUSH, MON_DYING and MON_ATTACK2 sit among the MODE_ numbers with the same
	 * values, so one value means different things in different families. setState and update also
	 * switch on the bare states 21, 22, 23, 26 and 29, which have no named constant here.
	 */
	public static final int MON_HURT = 4;
	public static final int MON_RUSH = 5;
	public static final int MODE_6 = 6;
	public static final int MODE_7 = 7;
	public static final int MON_DYING = 8;
	public static final int MON_ATTACK2 = 9;
	public static final int MODE_10 = 10;
	public static final int MODE_11 = 11;
	public static final int MODE_12 = 12;
	public static final int MODE_13 = 13;
	public static final int MODE_14 = 14;
	public static final int MODE_15 = 15;
	public static final int MODE_16 = 16;
	public static final int MODE_17 = 17;
	public static final int MODE_18 = 18;
	public static final int EVENT_117 = 117;
	public static final int EVENT_118 = 118;
	public static final int EVENT_119 = 119;	
	public static final int EVENT_120 = 120;
	public static final int EVENT_121 = 121;
	public static final int EVENT_123 = 123;
	public static final int EVENT_124 = 124;
	public static final int EVENT_125 = 125;
	public static final int EVENT_126 = 126;
	public static final int EVENT_127 = 127;
	public static final int EVENT_128 = 128;	
	public static final int EVENT_129 = 129;
	public static final int EVENT_122 = 122;
	/**
	 * Slot indexes into timerActive, timers and timerValues, and also the effectType codes
	 * accepted by applyStatusEffect.
	 */
	public static final int STATUS_DRAIN = 0;
	public static final int STATUS_FREEZE = 1;
	public static final int STATUS_SLOW = 2;
	public static final int STATUS_DEF_DOWN = 3;
	public static final int SLOT_4 = 4;
	public static final int SLOT_5 = 5;
	public static final int SLOT_6 = 6;
	public static final int SLOT_7 = 7;
	public static final int ID_45 = 45;
	public static final int ID_46 = 46;
	public static final int ID_47 = 47;
	public static final int ID_48 = 48;
	public static final int ID_49 = 49;
	public static final int ID_50 = 50;
	public static final int ID_51 = 51;
	public static final int ID_52 = 52;
	public static final int ID_53 = 53;
	public static final int ID_54 = 54;
	public static final int ID_55 = 55;
	public static final int ID_56 = 56;
	public static final int ID_57 = 57;
	public static final int ID_58 = 58;
	public static final int ID_59 = 59;	
	public static final int ID_60 = 60;	
	public static final int ID_61 = 61;	
	public static final int ID_62 = 62;	
	public static final int ID_63 = 63;
	public static final int ID_99 = 99;
	public static final int ID_111 = 111;
	public static final int ID_112 = 112;
	public static final int ID_113 = 113;
	public static final int ID_114 = 114;
	public static final int ID_115 = 115;
	public static final int ID_116 = 116;
	public static final int ALT_12 = 12;
	public static final int SOUND_4 = 4;
	public static final int SOUND_5 = 5;
	public static final int SOUND_6 = 6;
	public static final int SOUND_7 = 7;
	/**
	 * Element kinds stored in prop. drawOrbEffect picks the orb colours by kind and
	 * updateReturnToTarget compares the kind with the enemy's elementType to choose the mana
	 * share; KIND_NONE has neither a colour set nor a pairing.
	 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;	
	public static final int KIND_NONE = -1;
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int NONE = -1;	
	public static final int MON_IDLE = 1;
	public static final int MON_MOVE = 2;
	public static final int MON_ATTACK = 3;
	public static final int STEP_4 = 4;
	public static final int PHASE_0 = 0;
	public static final int PHASE_1 = 1;	
	public static final int PHASE_2 = 2;
	public static final int PHASE_3 = 3;
	public static final int MON_WAKE = 0;		
	/**
	 * Shared image table for hit effects and status icons. drawAttackEffect and drawSpecialEffect
	 * read entries 0 to 5, and the four icon tables below read entries 10 to 25, so it needs at
	 * least 26 images before any of these draws.
	 */
	public static Image[] effectImages = null;
	
	public static int currentIndex = 0;  
	public static int instanceCount = 0;
	public static boolean[] slotUsed = new boolean[]
	 {false, false, false, false, false, false, false, false, false, false, false, };
	public static int[] slotIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,};
	public static int lastEffect = 0;
	/**
	 * Sprite transform codes, all -1 until other code sets them. drawMirrorImage passes
	 * TRANS_MIRROR straight to Graphics.drawRegion, which rejects values that are not valid
	 * transforms, so it must be set before any left-facing draw. A left rush or slash also stores
	 * TRANS_MIRROR in rushDir, and rushDir is tested against 0 for rightward travel.
	 */
	public static int TRANS_MIRROR_ROT180 = -1;
	public static int TRANS_MIRROR = -1;
	public static int TRANS_ROT180 = -1;
	public static int TRANS_ROT90 = -1;
	public static int TRANS_MIRROR_ROT270 = -1;
	public static boolean showNames = false;
	/**
	 * killCount goes up by one for each hit landed by a rush, slash, melee box or aimed shot, but
	 * only while countsKills is true; it counts hits, not deaths.
	 */
	public static int killCount = 0;
	/**
	 * When true, attackTarget skips its hit test but still plays the attack animation to its end.
	 */
	public static boolean playerIsDead = false;
	public static boolean countsKills = false;
	private static int baseAttack = 6;
	/**
	 * Four-frame icon cycles into effectImages for the drain, freeze, slow and defence-down
	 * statuses; drawStatusIcon picks the frame with GameScreen.animFrame modulo 4.
	 */
	public static final int[] drainIcons = new int[]{18, 19, 20, 21};
	public static final int[] freezeIcons = new int[]{14, 15, 16, 17};
	public static final int[] slowIcons = new int[]{10, 11, 12, 13};
	public static final int[] defDownIcons = new int[]{22, 23, 24, 25};
	/**
	 * drawNamed shows frames[0] for four calls and then frames[1] for four calls, stepping
	 * nameIndex once per call.
	 */
	public static final int[] nameBlinkOrder = new int[]{0, 0, 0, 0, 1, 1, 1, 1};
	/**
	 * Shared by all instances. setChargeLevel clears it on each level change and sets it again
	 * only for level 1.
	 */
	public static boolean chargeFlag = false;
	public static boolean eternalGroup = false;

	/* Instance state */
	int[] fireX;
	/**
	 * Parallel per-fire arrays for the state 29 fire rain, created in setState with one entry per
	 * fire: world x, distance fallen, starting offset above the screen, landing drift, phase (0
	 * falling, 1 blasting), remaining blast draws and whether the fire still counts. firesDone
	 * counts fires whose blast has run out.
	 */
	int[] fireY;
	int[] fireOffset;
	int[] fireDrift;
	int[] fireState;
	int[] fireLife;
	boolean[] fireActive;
	int firesDone;
	/**
	 * Read on the enemy passed to update; updateReturnToTarget pairs it with this monster's prop
	 * to size the mana restore.
	 */
	public int elementType = 0;
	public int ownerId = -1;
	public boolean inView = false;
	public boolean inRange = true;
	public boolean isActive = false;
	public int spawnIndex = -1;
	public int type = 0;
	/**
	 * Starts at -1, equal to MON_DEAD, until spawnAt or setState assigns a real state.
	 */
	public int state = -1;
	public boolean faceLeft = false;
	public int moveDir = 0;
	public int frameIndex = 0;
	public Image sprite = null;
	public Image[] frames = null;
	public int viewRange = 80;
	public int labelOffsetY = -1;
	/**
	 * World position of the monster's feet; screenX and screenY subtract the camera offsets passed
	 * to the draw methods.
	 */
	public int posX = -1;
	public int posY = -1;
	public int stepX = -1;
	/**
	 * Written only by the draw methods, so movement limits and hit tests in update use the
	 * position from the last draw.
	 */
	public int screenX = -1;
	public int screenY = -1;
	/**
	 * Hit box. spawnAt sets hitLeft and hitTop in world coordinates, but draw overwrites them on
	 * every call in screen coordinates, which is what the rush, slash, melee and skill tests
	 * intersect against. hitWidth and hitHeight come from the monster description.
	 */
	public int hitLeft = -1;
	public int hitTop = -1;
	public int hitWidth = -1;
	public int hitHeight = -1;
	/**
	 * Added to hitTop only once entered is true, and used by the effect draws to place effects on
	 * the body.
	 */
	public int boundsOffsetY = -1;
	public int bodyWidth = -1;
	public int halfBodyWidth = -1;
	public int bodyHeight = -1;
	/**
	 * Horizontal distances, compared with the absolute x gap to the target, inside which updateAI
	 * starts an attack; the vertical gap must also be under 12. The file constructor widens
	 * atkMinRange and atkMaxRange by half the width of frame 0, but not the second pair.
	 */
	public int atkMinRange = -1;
	public int atkMaxRange = -1;
	public int atk2MinRange = -1;
	public int atk2MaxRange = -1;
	/**
	 * Per-frame attack boxes {dx, dy, width, height} relative to the feet, indexed by frameIndex
	 * in attackTarget, so each table needs at least as many entries as its attack animation has
	 * frames. A null entry means that frame cannot hit.
	 */
	public int[][] atkBoxes = null;
	public int[][] atk1Boxes = null;
	public int[][] atk2Boxes = null;
	/**
	 * speed is the pixels moved per tick and is lowered by the slow status; baseSpeed keeps the
	 * unslowed value, and computeCollisionPoint writes the enemy's speed back to its baseSpeed or
	 * half of it.
	 */
	public int speed = -1;
	public int baseSpeed = -1;
	/**
	 * atkMoveable shifts the monster by each attack box's dx as the frame plays and lengthens the
	 * knockback; atkShowMove makes draw apply the frame x offsets during attack states, which are
	 * otherwise drawn at dx 0.
	 */
	public boolean atkMoveable = false;
	public boolean atkShowMove = false;
	/**
	 * A value of 1 makes draw render the dying animation in strips through drawCutscene and show
	 * the damage effect with it.
	 */
	public int dieClip = 0;
	public int level = 1;
	public int maxLevel = 1;
	public String name = null;
	public int maxHp = -1;
	public int hp = -1;
	public int atk = -1;
	public int atkSe = -1;
	public int atkTd = -1;
	public int def = -1;
	public int mag = -1;
	public int exp = 0;
	public int curExp = 0;
	public int gold = 0;
	/**
	 * Growth rates used by spawnAt, where each first rate is divided by its second one; a second
	 * rate of 0 disables that stat's growth.
	 */
	public int hpRate1 = -1;
	public int atkRate1 = -1;
	public int defRate1 = -1;
	public int magRate1 = -1;
	public int hpRate2 = -1;
	public int atkRate2 = -1;
	public int defRate2 = -1;
	public int magRate2 = -1;
	public int expRate = -1;
	public int goldRate = -1;
	public int atkSeRate1 = -1;
	public int atkSeRate2 = -1;
	public int atkTdRate1 = -1;
	public int atkTdRate2 = -1;
	/**
	 * Experience needed for a level-up. update compares it with this object's curExp when this
	 * object is the enemy of a monster that dies, and sets levelUpPending here when curExp reaches
	 * it.
	 */
	public int expToLevel = 40;
	public boolean levelUpPending = false;
	public int maxMp = 0;
	public int mp = 0;
	public int sp = 0;
	public int maxSp = 0;
	public int rank = 1;
	public boolean visible = true;
	public int prop = 0;
	public int aiChoice = 0;
	/**
	 * The animation playing now, chosen by setState. Each row is one frame made of triples {image
	 * index into frames, dx, dy} placed from the feet, and frameIndex selects the row.
	 */
	public int[][] curFrames = null;
	public int[][] wakeFrames = null;
	public int[][] idleFrames = null;
	public int[][] moveFrames = null;
	public int[][] atkFrames = null;
	public int[][] hurtFrames = null;
	public int[][] dieFrames = null;
	public int[][] knockdFrames = null;
	public int[][] knockoFrames = null;
	public int[][] atk1Frames = null;
	public int[][] atk2Frames = null;
	public int[][] atk3Frames = null;
	public int[][] wake2Frames = null;
	public int[][] idle2Frames = null;
	public int attackCount = 0;
	public int attackTimer = 0;
	public boolean staggered = false;
	public boolean frozen = false;
	/**
	 * The damage shown as the floating number by drawAttackEffect; dealDamage, checkSkillHit and
	 * applyStatusEffect set it.
	 */
	public int lastDamage = 0;
	public int healValue = 0;
	public int monsterId = 0;
	public int taskId = -1;
	public int groupB = -1;
	public String[] labels = new String[4];
	public int[] shopItems = null;
	/**
	 * Twelve-step cycle into GameScreen.magicImages for the EVENT_119 effect; with animFrame
	 * modulo 12 each image is held for four frames.
	 */
	final int[] effectIndices = new int[]{35, 35, 35, 35, 36, 36, 36, 36, 37, 37, 37, 37};
	/**
	 * Homing heal: while pulling, updateHomingHeal moves the point in pullPos toward the enemy's
	 * centre by pullStep px per axis each tick, pullStep growing by one per tick, then adds
	 * healAmount to the enemy's hp.
	 */
	public boolean pulling = false;
	public int[] pullPos = new int[]{0, 0};
	public int healAmount = 0;
	public int pullStep = 0;
	/**
	 * Keeps the hurt and knockdown hit effect from restarting on every tick of one hurt state.
	 */
	public boolean hitEffectStarted = false;
	public boolean flipped = false;
	public boolean effectOn = false;
	public int effectFrame = 0;
	public int effectVariant = 0;
	/**
	 * Rush projectile. rushX and rushY are the screen position at launch, rushDist the signed
	 * distance travelled since then, and rushDir 0 for rightward travel with any other value
	 * meaning leftward. The slash projectile uses these same fields.
	 */
	boolean rushing = false;
	int rushX = 0;
	int rushY = 0;
	int rushDir = 0;
	int rushDist = 0;
	boolean slashing = false;
	boolean blocked = false;
	int waitTimer = 0;
	/**
	 * aiMode is the sub-step of an approach pattern: 0 walks toward the target, 1 pauses, 2
	 * attacks. modeTimer and waitTimer count ticks in the current step.
	 */
	int aiMode = 0;
	int modeTimer = 0;
	/**
	 * hitLanded is set when a melee swing or rush launch finishes and stops updateAI from starting
	 * the same attack again; slashLanded plays the same role for the slash.
	 */
	boolean hitLanded = false;
	boolean slashLanded = false;
	/**
	 * Set when a projectile ends or hits, or a melee swing connects; the next updateAI pass in
	 * attack mode clears it and rolls a new action.
	 */
	boolean turnPending = false;
	/**
	 * Set on the target by attackTarget when a swing damages it, so the rest of that swing's
	 * frames cannot damage it again; the attacker clears it on its last attack frame.
	 */
	public boolean damagedTarget = false;
	int fireTimer = 0;
	boolean canMove = true;
	boolean fireActiveFlag = false;
	/**
	 * Camera offsets saved by draw; the fire rain uses them to place fires in world x and to turn
	 * fire positions into screen boxes.
	 */
	int cameraX = 0;
	int cameraY = 0;
	/**
	 * Codes of active statuses in the order they were applied (12 defence down, 13 freeze, 14
	 * drain, 15 slow); drawStatusIcon shows only the last one.
	 */
	public Vector statusIcons = new Vector<>();
	/**
	 * One entry per status slot: whether it runs, ticks left, and for slow and defence down the
	 * exact amount taken away so it can be given back.
	 */
	public boolean[] timerActive = new boolean[]{false, false, false, false};
	int[] timers = new int[]{0, 0, 0, 0};
	int[] timerValues = new int[]{0, 0, 0, 0};
	public int statusLevel = 0;
	int drainLevel = 0;
	int drainTimer = 0;
	/**
	 * Tables indexed by the status tier 0 to 2; durations are in milliseconds.
	 */
	final int[] drainDamage = new int[]{3, 8, 16};
	final int[] drainDurations = new int[]{1000, 10000, 12000};
	final int[] freezeDurations = new int[]{2000, 4000, 6000};
	final int[] slowAmounts = new int[]{1, 1, 2};
	final int[] slowDurations = new int[]{6000, 10000, 10000};
	final int[] defDivisors = new int[]{4, 3, 2};
	final int[] defDownDurations = new int[]{3000, 5000, 8000};
	int nameIndex = 0;
	/**
	 * Must hold at least 26 images before state 29 starts: setState reads entry 23 for the blast
	 * size, and drawEffects draws entries 21 and 22 while falling and 23 to 25 while blasting.
	 */
	Image[] fireImages = null;

	/* Random number generator */
	static final Random RANDOM = new Random();
	/**
	 * Returns a value from 0 to range - 1 for a positive range. The remainder of nextInt lies
	 * strictly between -range and range, so its absolute value fits; with range 10 a remainder of
	 * -7 gives 7. A range of 0 throws ArithmeticException.
	 */
	public static final int randomRange(int range) {
		return Math.abs(RANDOM.nextInt() % range);
	}
	
	/**
	 * Advances a launched rush projectile 6 px per tick from its launch point and ends it once it
	 * is more than twice the screen width away on that side, or when it hits. A hit needs the
	 * monster itself within 12 px of the enemy in y, then a box the size of frames[length - 3] at
	 * the projectile's place overlapping the enemy's hit box. Each end resets rushX and rushY to
	 * the current screen position and clears hitLanded, so updateAI may launch again.
	 */
	private void updateRushAttack(Monster enemy) {
		if (rushing) {
			int width = frames[frames.length - 3].getWidth();
			int height = frames[frames.length - 3].getHeight();
			if (rushDir == 0) {  // Rush to right
				rushDist += 6;
				// With a 240 px screen this ends the rush once rushX + rushDist passes 480.
				if (rushX + rushDist > GameUtil.screenWidth << 1) {
					turnPending = true;
					rushing = false;
					hitLanded = false;
					rushX = screenX;
					rushY = screenY - (hitHeight >> 1);
				} else if (Math.abs(posY - enemy.posY) <= 12) {
					// Projectile box in screen coordinates, tested against the hit box draw last
					// wrote.
					if (
							GameUtil.intersects(rushX + 
										   rushDist, rushY, 
										   width, height, 
								enemy.hitLeft, enemy.hitTop, 
								enemy.hitWidth, enemy.hitHeight)) {
						turnPending = true;
						rushing = false;
						hitLanded = false;						
						// Knockback of 4 px, skipped near the right map edge so the enemy stays
						// inside mapPixelWidth.
						if (enemy.posX < StageScene.mapPixelWidth - 4) {
							enemy.posX += 4;
						}						
						dealDamage(enemy, atk);						
						if (countsKills) {
							killCount++;
						}						
					}
				}
			} else {  // Rush to left
				rushDist -= 6;
				if (rushX + rushDist < -(GameUtil.screenWidth << 1)) {
					turnPending = true;
					rushing = false;
					hitLanded = false;
					rushX = screenX;
					rushY = screenY - (hitHeight >> 1);
				} else if (Math.abs(posY - enemy.posY) <= 12) {
					if (
							GameUtil.intersects(rushX + 
											   rushDist, rushY, 
											   width, height, 
								enemy.hitLeft, enemy.hitTop, 
								enemy.hitWidth, enemy.hitHeight)) {
						turnPending = true;
						rushing = false;
						hitLanded = false;						
						if (enemy.posX > 4) {
							enemy.posX -= 4;
						}						
						dealDamage(enemy, atk);						
						if (countsKills) {
							killCount++;
						}						
					}
				}
			}
		}
	}
	
	/**
	 * Same flight as updateRushAttack but 8 px per tick, sized by frames[0] and dealing atkSe. A
	 * hit does not clear slashing, so the slash keeps flying and deals damage again on each later
	 * tick it still overlaps the enemy; only leaving the area ends it. Going left, the test box is
	 * moved back by half its width.
	 */
	private void updateSlashAttack(Monster enemy) {
		if (slashing) {
			int width = frames[0].getWidth();
			int height = frames[0].getHeight();
			if (rushDir == 0) {  // Rush to right
				rushDist += 8;
				if (rushX + rushDist > GameUtil.screenWidth << 1) {
					turnPending = true;
					slashing = false;
					slashLanded = false;
					rushX = screenX;
					rushY = screenY - (hitHeight >> 1);
				} else if (Math.abs(posY - enemy.posY) <= 12) {
					if (
							GameUtil.intersects(rushX + 
										   rushDist, rushY, 
										   width, height, 
								enemy.hitLeft, enemy.hitTop, 
								enemy.hitWidth, enemy.hitHeight)) {
						turnPending = true;
						slashLanded = false;
						if (enemy.posX < StageScene.mapPixelWidth - 4) {
							enemy.posX += 4;
						}
						dealDamage(enemy, atkSe);						
						if (countsKills) {
							killCount++;
						}						
					}
				}
			} else {  // Rush to left
				rushDist -= 8;
				if (rushX + rushDist < -(GameUtil.screenWidth << 1)) {
					turnPending = true;
					slashing = false;
					slashLanded = false;
					rushX = screenX;
					rushY = screenY - (hitHeight >> 1);
				} else if (Math.abs(posY - enemy.posY) <= 12) {
					if (
							GameUtil.intersects(rushX + 
											   rushDist - (width >> 1), rushY, 
											   width, height, 
								enemy.hitLeft, enemy.hitTop, 
								enemy.hitWidth, enemy.hitHeight)) {
						turnPending = true;
						slashLanded = false;
						if (enemy.posX > 4) {
							enemy.posX -= 4;
						}						
						dealDamage(enemy, atkSe);						
						if (countsKills) {
							killCount++;
						}						
					}
				}
			}
		}
	}
	
	/**
	 * Bare named object with every field at its default; frames, name and position must be filled
	 * in before drawNamed.
	 */
	public Monster() {
		type = TYPE_NAMED;
		instanceCount++;
	}
	
	/**
	 * Draws the whole image with transform t, anchored at its bottom centre (HCENTER | BOTTOM is
	 * 33), the same anchor the unmirrored draws use.
	 */
	public static void drawMirrorImage(Graphics g, Image img, int x, int y, int t) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, 33);
	}
	
	/**
	 * Starts one of four timed status effects. A slot that is already active is left as it is, so
	 * effects never stack or refresh. slot indexes the three-entry tables and must be 0 to 2.
	 * Durations are in milliseconds and become ticks by dividing by GameScreen.DELAY; with a DELAY
	 * of 50, 10000 ms is 200 ticks. Each effect adds its icon code (14, 13, 15 or 12) to
	 * statusIcons, and updateStatusTimers removes that code when the slot expires.
	 */
	public void applyStatusEffect(int effectType, int tier) {
		switch (effectType) {
		case 0:
			if (!timerActive[STATUS_DRAIN]) {
				timerActive[STATUS_DRAIN] = true;
				drainLevel = tier;
				// lastDamage shows the cost per second. updateStatusTimers takes
				// drainDamage[drainLevel] from hp once every 1000 / DELAY ticks.
				lastDamage = drainDamage[drainLevel];
				timers[STATUS_DRAIN] =
					drainDurations[tier] / GameScreen.DELAY;
				statusIcons.addElement(new Integer(14));
			}
			break;
		case 1:
			if (!timerActive[STATUS_FREEZE]) {
				timerActive[STATUS_FREEZE] = true;			
				timers[STATUS_FREEZE] =
					freezeDurations[tier] / GameScreen.DELAY;
				statusIcons.addElement(new Integer(13));
			}	
			break;
		case 2:
			if (!timerActive[STATUS_SLOW]) {
			   timerActive[STATUS_SLOW] = true;
			   // Keeping the amount lets updateStatusTimers add back exactly what was taken even
			   // if speed changes meanwhile.
			   timerValues[STATUS_SLOW] = slowAmounts[tier];
			   speed -= slowAmounts[tier];
			   timers[STATUS_SLOW] =
					slowDurations[tier] / GameScreen.DELAY;
			   statusIcons.addElement(new Integer(15));
		   }
			break;
		case 3:
			if (!timerActive[STATUS_DEF_DOWN]) {
				timerActive[STATUS_DEF_DOWN] = true;			
				// The cut is a share of the current def: def 10 at tier 0 loses 10 / 4 = 2 and
				// drops to 8, and expiry adds the stored 2 back.
				timerValues[STATUS_DEF_DOWN] =
					def / defDivisors[tier];
				def -= def / defDivisors[tier];
				timers[STATUS_DEF_DOWN] =
					defDownDurations[tier] / GameScreen.DELAY;
				statusIcons.addElement(new Integer(12));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counts one tick down and reports expiry once the count goes below 0, so a timer set to 200
	 * expires on the 201st call. Setting the count to -1 first makes the next call expire it.
	 */
	public boolean tickTimer(int slotIndex) {
		timers[slotIndex]--;
		return timers[slotIndex] < 0;
	}
	
	/**
	 * Draws one step of a four-step hit burst at the body's middle, with a fresh random mirror and
	 * variant on each call, and wraps to step 0 after step 3. It shares effectFrame with
	 * drawAttackEffect, so running both on one monster advances the same counter twice per frame.
	 */
	public void drawSpecialEffect(Graphics gInterface) {
		int y = screenY - (hitHeight >> 1) + boundsOffsetY;
		if (randomRange(2) == 1) {
			flipped = false;
		} else {
			flipped = true;
		}
		effectVariant = randomRange(2);
		switch (effectFrame) {
			// Draw initial show effect
			case 0:
				if (!flipped) {
					if (effectVariant == 0)
						gInterface.drawImage(effectImages[2], screenX, y, 0x00000021);
					else
						gInterface.drawImage(effectImages[4], screenX, y, 0x00000021);
				} else {
					if (effectVariant == 0)
						drawMirrorImage(
							gInterface, effectImages[2], screenX, y, TRANS_MIRROR);
					else
						drawMirrorImage(
							gInterface, effectImages[4], screenX, y, TRANS_MIRROR);
				}
				break;
			case 1:
				// Draw middle show effect
				if (!flipped) {
					if (effectVariant == 0)
						gInterface.drawImage(effectImages[3], screenX, y, 0x00000021);
					else
						gInterface.drawImage(effectImages[5], screenX, y, 0x00000021);
				} else {
					if (effectVariant == 0)
						drawMirrorImage(
							gInterface, effectImages[3], screenX, y, TRANS_MIRROR);
					else
						drawMirrorImage(
							gInterface, effectImages[5], screenX, y, TRANS_MIRROR);
				}
				break;
			case 2:
				// Draw final show effect
				if (!flipped) {
					gInterface.drawImage(effectImages[0], screenX, y, 0x00000021);
				} else {
					drawMirrorImage(gInterface, effectImages[0], screenX, y, TRANS_MIRROR);
				}					
				break;
			case 3:
				// Draw final show effect 2
				if (!flipped) {
					gInterface.drawImage(effectImages[1], screenX, y, 0x00000021);
				} else {
					drawMirrorImage(gInterface, effectImages[1], screenX, y, TRANS_MIRROR);
				}
				effectFrame = 0;					
				return;	
			default:
				break;
		}
		effectFrame++;
	}
	
	/**
	 * Draws the name at the hit box's top-left (LEFT | TOP is 20) only while the shared showNames
	 * is on, then restores the default font.
	 */
	public void drawName(Graphics gInterface) {
		if (showNames) {
			gInterface.setFont(
				GameScreen.font);
			gInterface.setColor(0x000000FF);
			gInterface.drawString(
				name,
				hitLeft,
				hitTop,
				20 | 16);
			gInterface.setFont(Font.getDefaultFont());
		}
	}
	
	/**
	 * Plays a 16-call hit burst: four images held for four calls each, with the damage in
	 * lastDamage rising 4 px per image from hitTop to hitTop - 12. After the last call it resets
	 * effectFrame and clears effectOn, so nothing more is drawn until a hurt, knockdown or drain
	 * tick sets effectOn again.
	 */
	public void drawAttackEffect(Graphics gInterface) {
		int y;
		if (effectOn) {
			y = screenY - (hitHeight >> 1) + boundsOffsetY;
			switch (effectFrame) {
				case 0:
				case 1:
				case 2:
				case 3:
					// Draw initial attack effect
					if (!flipped) {
						if (effectVariant == 0)
							gInterface.drawImage(effectImages[2], screenX, y, 0x00000021);
						else
							gInterface.drawImage(effectImages[4], screenX, y, 0x00000021);
					} else {
						if (effectVariant == 0)
							drawMirrorImage(
								gInterface, effectImages[2], screenX, y, TRANS_MIRROR);
						else
							drawMirrorImage(
								gInterface, effectImages[4], screenX, y, TRANS_MIRROR);
					}
					GameUtil.drawNumberLeftAligned(
						gInterface,
						lastDamage,
						StageScene.frameAndNumImages,
						screenX,
						hitTop,
						9,
						0);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					// Draw middle attack effect 1
					if (!flipped) {	
						if (effectVariant == 0)
							gInterface.drawImage(effectImages[3], screenX, y, 0x00000021);
						else
							gInterface.drawImage(effectImages[5], screenX, y, 0x00000021);
					} else {
						if (effectVariant == 0)
							drawMirrorImage(
								gInterface, effectImages[3], screenX, y, TRANS_MIRROR);
						else
							drawMirrorImage(
								gInterface, effectImages[5], screenX, y, TRANS_MIRROR);
					}
					GameUtil.drawNumberLeftAligned(
						gInterface,
						lastDamage,
						StageScene.frameAndNumImages,
						screenX,
						hitTop - 4,
						9,
						0);
					break;
				case 8:
				case 9:
				case 10:
				case 11:
					// Draw middle attack effect 2
					if (!flipped) {
						gInterface.drawImage(effectImages[0], screenX, y, 0x00000021);
					} else {
						drawMirrorImage(
							gInterface, effectImages[0], screenX, y, TRANS_MIRROR);
					}
					GameUtil.drawNumberLeftAligned(
						gInterface,
						lastDamage,
						StageScene.frameAndNumImages,
						screenX,
						hitTop - 8,
						9,
						0);					
					break;
				case 12:
				case 13:
				case 14:
				case 15:
					// Draw final attack effect
					if (!flipped) {
						gInterface.drawImage(effectImages[1], screenX, y, 0x00000021);
					} else {
						drawMirrorImage(
							gInterface, effectImages[1], screenX, y, TRANS_MIRROR);
					}
					GameUtil.drawNumberLeftAligned(
						gInterface,
						lastDamage,
						StageScene.frameAndNumImages,
						screenX,
						hitTop - 12,
						9,
						0);
					effectFrame = 0;
					effectOn = false;					
					return;	
				default:
					break;
			}
			effectFrame++;
		}
	}
	
	/**
	 * Draws the flying rush as three copies of frames[length - 3] stacked 6 px apart at the
	 * projectile's current place.
	 */
	public void drawRushEffect(Graphics gInterface) {
		if (rushing) {
			if (rushDir == 0) {
				// Draw rush effect to right side (facing right)
				gInterface.drawImage(
					frames[frames.length - 3], rushX + rushDist, rushY - 6, 0);
				gInterface.drawImage(
					frames[frames.length - 3], rushX + rushDist, rushY, 0);
				gInterface.drawImage(
					frames[frames.length - 3], rushX + rushDist, rushY + 6, 0);
			} else {
				// Draw rush effect to left side (facing left)
				drawMirrorImage(
					gInterface,
					frames[frames.length - 3],
					rushX + rushDist,
					rushY - 6,
					TRANS_MIRROR);
				drawMirrorImage(
					gInterface,
					frames[frames.length - 3],
					rushX + rushDist,
					rushY,
					TRANS_MIRROR);
				drawMirrorImage(
					gInterface,
					frames[frames.length - 3],
					rushX + rushDist,
					rushY + 6,
					TRANS_MIRROR);
			}
		}
	}
	
	/**
	 * Draws the flying slash as one copy of frames[0] at the projectile's current place.
	 */
	public void drawSlashEffect(Graphics gInterface) {
		if (slashing) {
			if (rushDir == 0) {  // Facing right
				gInterface.drawImage(
					frames[0], rushX + rushDist, rushY, 0);
			} else {  // Facing left
				drawMirrorImage(
					gInterface,
					frames[0],
					rushX + rushDist,
					rushY,
					TRANS_MIRROR);
			}
		}
	}
		
	/**
	 * Shows only the newest status in statusIcons, animated through its four icon frames at the
	 * top of the hit box.
	 */
	public void drawStatusIcon(Graphics gInterface) {
		int statusIcon;		
		if (statusIcons.size() != 0) {
			statusIcon = ((Integer)statusIcons.lastElement()).intValue();
			switch (statusIcon) {
				case 12:
							gInterface.drawImage(effectImages[defDownIcons[
			                GameScreen.animFrame % defDownIcons.length]],
			                 screenX, hitTop, 0b0100001);
					break;
				case 13:
						gInterface.drawImage(effectImages[freezeIcons[
			                GameScreen.animFrame % freezeIcons.length]],
			                 screenX, hitTop, 0b0100001);
					break;					
				case 14:
						gInterface.drawImage(effectImages[drainIcons[
			                GameScreen.animFrame % drainIcons.length]],
			                 screenX, hitTop, 0b0100001);
					break;
				case 15:
						gInterface.drawImage(effectImages[slowIcons[
			                GameScreen.animFrame % slowIcons.length]],
			                 screenX, hitTop, 0b0100001);
					break;
				default:
					break;
			}
	    }		
	}
	
	/**
	 * Rolls a new action from ten entries of aiTable, so the table needs at least ten. Choice 0
	 * idles and choices 1 to 5 start walking; 6 and 7 leave state alone here and updateAI enters
	 * states 23 and 29 on its next pass. frameIndex is reset because setState does not reset it
	 * when the state is unchanged.
	 */
	private void chooseAction() {
		aiChoice = aiTable[randomRange(10)];
	    frameIndex = 0;
	    switch (aiChoice) {
	    case 0:
	       setState(MON_IDLE);
	       break;
	    case 1:
	    case 2:
	    case 3:
	    case 4:
	    case 5:
	    	setState(MON_MOVE);
	        break;
	    default:
	        break;
	    }
	}
	
	/**
	 * Places the monster and scales its stats by bonusLevel. Each scaled stat adds rate1 *
	 * bonusLevel / rate2 with integer division, and is skipped when rate2 is 0 so there is no
	 * division by zero. hpRate1 3, hpRate2 2 and bonusLevel 5 add 7. exp adds expRate *
	 * bonusLevel, and gold adds goldRate * bonusLevel. The additions build on the current values,
	 * so calling this twice scales twice.
	 */
	public void spawnAt(int x, int y, int bonusLevel) {
		// Must run before the first update or draw of a combat monster, since the constructors
		// leave position, state and curFrames unset.
		posX = x;
		posY = y;
		bodyWidth = frames[0].getWidth();
		halfBodyWidth = bodyWidth >> 1;
		hitLeft = x;
		hitTop = boundsOffsetY + y;
		// This half of hitWidth replaces the half of bodyWidth set just above, so draw, the
		// knocked-away test and computeCollisionPoint all use half the hit box width.
		halfBodyWidth = hitWidth >> 1;
		stepX = 0;
		// Starts walking left and facing left.
		moveDir = 2;
		faceLeft = true;
		// With no wake animation the monster starts idle and already entered, so updateAI runs at
		// once. Otherwise it waits in MON_WAKE until update sees it on screen and plays the wake
		// animation.
		if (wakeFrames == null) {
			state = MON_IDLE;
			curFrames = idleFrames;
			aiChoice = 0;
			entered = true;
		} else {
			state = MON_WAKE;
			curFrames = wakeFrames;
		}
		frameIndex = 0;
		if (hpRate2 != 0) {
			maxHp += (hpRate1 * bonusLevel) / hpRate2;
		}
		// hp is refilled after maxHp has been scaled, so the monster starts at full health.
		hp = maxHp;		
		if (atkRate2 != 0) {
			atk += (atkRate1 * bonusLevel) / atkRate2;
		}
		if (defRate2 != 0) {
			def += (defRate1 * bonusLevel) / defRate2;
		}
		if (magRate2 != 0) {
			mag += (magRate1 * bonusLevel) / magRate2;
		}
		exp += expRate * bonusLevel;
		gold += goldRate * bonusLevel;
		if (atkSeRate2 != 0) {
			atkSe += (atkSeRate1 * bonusLevel) / atkSeRate2;
		}
		if (atkTdRate2 != 0) {
			atkTd += (atkTdRate1 * bonusLevel) / atkTdRate2;
		}
	}
	
	/**
	 * Draws the single sprite with its feet at the camera-relative position, but only while it
	 * lies within half of viewRange of the screen horizontally; with viewRange 80 that is screenX
	 * from -39 to screenWidth + 39. inView records the result.
	 */
	public void drawSimple(Graphics gInterface, int wrapRange, int y) {
		screenX = posX - wrapRange;
		screenY = posY - y;
		if (
				screenX + (viewRange >> 1) > 0 &&
				screenX - (viewRange >> 1) < GameUtil.screenWidth) {
			gInterface.drawImage(sprite, screenX, screenY, 33);
			inView = true;
			if (GameUtil.debugFlags[1]) {
				gInterface.setColor(0x00FF0000);
				gInterface.drawRect(
					screenX - halfBodyWidth,
					screenY - (bodyHeight),
					bodyWidth, bodyHeight);
			}
		} else {
			inView = false;
		}				
	}
	
	/**
	 * Draws a named character: its two frames alternate through nameBlinkOrder, the name sits on
	 * top of the current frame in red over a one-pixel black outline made of four offset copies,
	 * and the charge indicator is drawn above. It uses the same horizontal culling as drawSimple.
	 */
	public void drawNamed(
		Graphics gInterface,
		int wrapRange,
		int y) {
		screenX = posX - wrapRange;
		screenY = posY - y;
		if (
				screenX + (viewRange >> 1) > 0 &&
				screenX - (viewRange >> 1) < GameUtil.screenWidth) {
			gInterface.drawImage(frames[nameBlinkOrder[nameIndex]], screenX, screenY, 0x21);
			gInterface.setFont(GameScreen.font);
			// Draw outline
			gInterface.setColor(0x000000);
			gInterface.drawString(
				name,
				screenX - 1,
				screenY - (frames[nameBlinkOrder[nameIndex]].getHeight()),
				0x21);
			gInterface.drawString(
				name,
				screenX + 1,
				screenY - (frames[nameBlinkOrder[nameIndex]].getHeight()),
				0x21);
			gInterface.drawString(
				name,
				screenX,
				screenY + 1 - (frames[nameBlinkOrder[nameIndex]].getHeight()),
				0x21);
			gInterface.drawString(
				name,	
				screenX,
				screenY - 1 - (frames[nameBlinkOrder[nameIndex]].getHeight()),
				0x21);			
			// Draw name
			gInterface.setColor(0x00FF0000);
			gInterface.drawString(
				name,
				screenX,
				screenY - (frames[nameBlinkOrder[nameIndex]].getHeight()),
				0x21);
			// Steps through the eight blink entries and wraps back to 0.
			nameIndex = ++nameIndex % nameBlinkOrder.length;
			drawCharge(gInterface, screenX, screenY);
			inView = true;
			if (GameUtil.debugFlags[1]) {
				gInterface.setColor(0x00FF0000);
				gInterface.drawRect(
					screenX - halfBodyWidth,
					screenY - (bodyHeight),
					bodyWidth,
					bodyHeight);
			}			
		} else {
			inView = false;
		}				
	}
	
	/**
	 * Draws a combat monster for the camera at (wrapRange, y). It first stores the camera and
	 * recomputes screenX, screenY, hitLeft and hitTop, which the following update's hit tests use.
	 * Projectiles are drawn in every state and a dead monster draws only its orb and drop;
	 * otherwise frames, name, status, effects, aim line and debug boxes are drawn only while the
	 * body is on screen.
	 */
	public void draw(Graphics gInterface, int wrapRange, int y) {
		this.cameraX = wrapRange;
		this.cameraY = y;
		screenX = posX - wrapRange;
		screenY = posY - y;
		hitLeft = screenX - halfBodyWidth;
		// Before the monster has entered, the hit box ignores boundsOffsetY.
		if (!entered) {
			hitTop = screenY - hitHeight;
		} else {
			hitTop = screenY - hitHeight + boundsOffsetY;
		}
		drawRushEffect(gInterface);
		drawSlashEffect(gInterface);
		// Dead: draw the orb and the dropped item
		if (state == MON_DEAD) {
			drawOrbEffect(gInterface, screenX, screenY - (hitHeight >> 1), returnTimer);
			drawDrop(gInterface, wrapRange, y);
		} else if (
				screenX + halfBodyWidth > -GameUtil.screenWidth &&
				screenX - halfBodyWidth < GameUtil.screenWidth << 1) {
			// inRange spans from one screen width left of the screen to two screen widths right of
			// its left edge.
			inRange = true;
			if (
					screenX + halfBodyWidth > 0 &&
					screenX - halfBodyWidth < GameUtil.screenWidth) {
				inView = true;
				// A dying monster with dieClip 1 is drawn in strips instead of whole frames.
				if (state == MON_DYING && dieClip == 1) {
					drawCutscene(gInterface);
					drawAttackEffect(gInterface);				
				} else {
					// Any exception while drawing frames, such as an index past the current
					// animation, is ignored so the name, icons and effects below still draw.
					try {
						// Attack frames apply their x offset only when ATK_SHOWMOVE is set
						// Facing right
						if (!faceLeft) {
							int dx = 0;
							for (int i = 0; i < curFrames[frameIndex].length; i += 3) {
								// Outside attack states every image uses its x offset. In attack
								// states the offset is used only with atkShowMove; otherwise dx
								// stays 0 and the images are centred on screenX.
								if (state != MON_ATTACK && state != MON_ATTACK2 && state != 26) {
									dx = curFrames[frameIndex][i + 1];
								} else if (atkShowMove) {
									dx = curFrames[frameIndex][i + 1];
								}
								gInterface.drawImage(frames[curFrames[frameIndex][i]],
										screenX + dx, screenY + curFrames[frameIndex][i + 2], 33);
							}
						// Facing to left
						} else {
							int dx = 0;
							for (int i = 0; i < curFrames[frameIndex].length; i += 3) {
								if (state != MON_ATTACK && state != MON_ATTACK2 && state != 26) {
									dx = -curFrames[frameIndex][i + 1];
								} else if (atkShowMove) {
									dx = -curFrames[frameIndex][i + 1];
								}
								drawMirrorImage(
										gInterface,
										frames[curFrames[frameIndex][i]],
										screenX + dx,
										screenY + curFrames[frameIndex][i + 2],
										TRANS_MIRROR);
							}
						}
					} catch (Exception e) {
					}					
					drawName(gInterface);
					drawStatusIcon(gInterface);
					drawEffects(gInterface, wrapRange, y);
					// The aim line starts at the hit box edge the monster faces.
					if (faceLeft) {
						drawTargetLine(
							gInterface, hitLeft, hitTop, posY);
					} else {
						drawTargetLine(
								gInterface, hitLeft + hitWidth, hitTop, posY);
					}
					// Draw enemy collision box
					if (GameUtil.debugFlags[1]) {
						gInterface.setColor(0x000F00F0);
						gInterface.drawRect(
							screenX - halfBodyWidth,
							screenY - (bodyHeight),
							bodyWidth,
							bodyHeight);
						gInterface.setColor(0x00FF00F0);
						// Attack boxes of the first attack
						if (atkBoxes != null && state == MON_ATTACK) {
							if (!faceLeft) {
								for (int i = 0; i < atkBoxes.length; i++) {
									if (atkBoxes[i] != null) {
										gInterface.drawRect(
												screenX + atkBoxes[i][0],
											screenY + atkBoxes[i][1],
											atkBoxes[i][2],
											atkBoxes[i][3]);
									}
								}
							} else {
								for (int i = 0; i < atkBoxes.length; i++) {
									if (atkBoxes[i] != null) {
										// Mirrored box: facing right a box starts dx to the right
										// of the feet, so facing left its right edge sits dx to
										// the left.
										gInterface.drawRect(
											screenX - atkBoxes[i][0] - atkBoxes[i][2],
											screenY + atkBoxes[i][1],
											atkBoxes[i][2],
											atkBoxes[i][3]);
									}
								}
							}
						}
						// Attack boxes of the second attack
						if (atk1Boxes != null && state == MON_ATTACK2) {
							if (!faceLeft) {
								for (int i = 0; i < atk1Boxes.length; i++) {
									if (atk1Boxes[i] != null) {
										gInterface.drawRect(
												screenX + atk1Boxes[i][0],
											screenY + atk1Boxes[i][1],
											atk1Boxes[i][2],
											atk1Boxes[i][3]);
									}
								}
							} else {
								for (int i = 0; i < atk1Boxes.length; i++) {
									if (atk1Boxes[i] != null) {
										gInterface.drawRect(
											screenX - atk1Boxes[i][0] - atk1Boxes[i][2],
											screenY + atk1Boxes[i][1],
											atk1Boxes[i][2],
											atk1Boxes[i][3]);
									}
								}
							}
						}
						gInterface.setColor(0x00FF0000);
						gInterface.drawRect(hitLeft + 1,
								hitTop + 1,
								hitWidth - 2,
								hitHeight - 2);
						gInterface.drawRect(
								hitLeft + 1,
								posY + 1,
								hitWidth - 2,
								hitHeight - 2);
					}
				}
			} else {
				inView = false;
			}
		} else {
			inRange = false;
		}
	}
	
	/**
	 * Runs one frame of a melee attack against target using attackBox[frameIndex]. If the box
	 * overlaps the target's hit box the target is pushed 4 px away, or by dx + 4 with atkMoveable,
	 * and the first overlap of the swing deals atk damage unless the target is in state 6 or 7,
	 * which is pushed but not hurt. On the last frame the monster returns to idle and sets
	 * hitLanded. Monsters 5 and 10 also shake the stage on frame 8.
	 */
	public void attackTarget(Monster target, int[][] attackBox) {
			if (!playerIsDead) {
				// Facing right
				if (!faceLeft) {
					if (attackBox[frameIndex] != null) {
						// With atkMoveable the monster steps forward by the box's dx on every
						// frame that has a box.
						if (atkMoveable) {
							posX += attackBox[frameIndex][0];
						}						
						if (GameUtil.intersects(
							screenX + attackBox[frameIndex][0],
							screenY + attackBox[frameIndex][1],
							attackBox[frameIndex][2],
							attackBox[frameIndex][3],
							target.hitLeft,
							target.hitTop,
							target.hitWidth,
							target.hitHeight)) {
							if (atkMoveable) {
								// The push is skipped when it would carry the target past the
								// right map edge.
								if (target.posX < StageScene.mapPixelWidth -
										attackBox[frameIndex][0]) {
								 target.posX += attackBox[frameIndex][0] + 4;
								}
							} else {
								if (target.posX < StageScene.mapPixelWidth - 4)
									target.posX += 4;
							}							
							if (!target.damagedTarget && 
									target.state != MODE_6
									&& target.state != MODE_7) {
								target.damagedTarget = true;
								dealDamage(target, atk);
								if (countsKills) {
									killCount++;
								}
							} 
						}
					}
				// Facing to left
				} else {
					if (attackBox[frameIndex] != null) {
						if (atkMoveable) {
							posX -= attackBox[frameIndex][0];
						}						
						if (GameUtil.intersects(
							screenX - attackBox[frameIndex][0] - attackBox[frameIndex][2],
							screenY + attackBox[frameIndex][1],
							attackBox[frameIndex][2],
							attackBox[frameIndex][3],
							target.hitLeft,
							target.hitTop,
							target.hitWidth,
							target.hitHeight)) { 
							if (atkMoveable) {
								if (target.posX > attackBox[frameIndex][0]) {
									target.posX -= (attackBox[frameIndex][0]+ 4);
								}
							} else {
								if (target.posX > 4) {
									target.posX -= 4;
								}
							}
							if (!target.damagedTarget
									&& target.state != MODE_6
									&& target.state != MODE_7) {
								target.damagedTarget = true;
								dealDamage(target, atk);
								if (countsKills) {
									killCount++;
								}
							}
						}
					}
				}
			}					
			// turnPending is set only if this swing connected, so after a miss the next AI passes
			// idle and count toward the next approach instead of rolling a new action.
			if (frameIndex == curFrames.length - 1) {
				setState(MON_IDLE);
				hitLanded = true;
				if (target.damagedTarget) {
					turnPending = true;
					target.damagedTarget = false;
				}					
			}
			if ((monsterId == 5 || monsterId == 10) &&
					frameIndex == 8) {
	           StageScene.startShake();
	        }				
			// This increment runs after a possible setState(MON_IDLE) above. Idle therefore resumes
			// at frame 1, or at frame 0 when the idle animation has a single frame.
			frameIndex = ++frameIndex % curFrames.length;				
	}
	
	/**
	 * Switches to a new state and its animation. A call with the current state does nothing at
	 * all, so repeating setState neither restarts the animation nor reruns the setup below. States
	 * without a case keep the old curFrames.
	 */
	public void setState(int state) {
		if (this.state != state) {
			frameIndex = 0;			
			this.state = state;			
			switch (state) {
				case MON_DEAD :
				case MON_DYING :
					curFrames = dieFrames;
					break;
				case MON_WAKE:
					curFrames = wakeFrames;
					break;
				case MON_IDLE :
					curFrames = idleFrames;
					break;
				case MON_MOVE :
					curFrames = moveFrames;
					break;
				case MON_ATTACK :
				case MON_RUSH :
					curFrames = atkFrames;
					break;
				case MON_HURT :
					// Monster 9 keeps its current frames when hurt
					if (monsterId != 9) {
					    curFrames = hurtFrames;
					    hitEffectStarted = false; 
					}
					break;
				case MON_ATTACK2 :
					curFrames = atk1Frames;
					break;
				case 21 :
					curFrames = knockdFrames;
					break;
				case 22 :
					curFrames = knockoFrames;
					break;
				case 23 :
					curFrames = atk3Frames;
					break;
				case 26 :
					curFrames = atk2Frames;
					break;	
				// State 29 sets up the fire rain: the monster holds the idle animation, stops
				// moving and spawns a batch of falling fires.
				case 29 :
					GameUtil.log("AI_FIRE");
					fireTimer = 0;
					curFrames = idleFrames;
					canMove = false;
					fireActiveFlag = true;
					lastEffect = 115;
					// The fire count comes from Player2.FRAMES_SEQ_B, indexed by level / 10, so
					// level 25 reads entry 2. The table must cover the highest level / 10 that
					// occurs.
					int fireNum = Player2.FRAMES_SEQ_B[this.level / 10];
					GameUtil.log("fireNum: " + fireNum);
					this.fireX = new int [fireNum];
					this.fireOffset = new int [fireNum];
					this.fireY = new int [fireNum];
					this.fireDrift = new int [fireNum];
					this.fireState = new int [fireNum];
					this.fireLife = new int [fireNum];
					this.fireActive = new boolean [fireNum];
					this.firesDone = 0;            // reset number of fires completed
					// Fires land at random world x from the camera's left edge: facing right from
					// cameraX + 40 to cameraX + screenWidth / 2 - 1, facing left from cameraX - 40
					// to the same upper end. With a 240 px screen, facing right gives cameraX + 40
					// to cameraX + 119. screenWidth must exceed 80 so the range given to
					// randomRange stays positive.
					for (int i = 0; i < fireX.length; i++) {
						if (!this.faceLeft) {
							this.fireX[i] =
							    randomRange(GameUtil.screenWidth / 2 - 40) + this.cameraX + 40;     
						} else {
						    this.fireX[i] =
						        randomRange(GameUtil.screenWidth / 2 + 40) + this.cameraX - 40;
						}
						// Each fire starts up to a full screen height above its landing line, so
						// fires land at different times.
						this.fireOffset[i] = -randomRange(GameUtil.screenHeight);
						this.fireY[i] = 0;
						this.fireState[i] = 0;
						this.fireLife[i] = 20;
						this.fireActive[i] = true;
					}
					// The first half of the fires land up to 29 px above the feet line and the
					// rest up to 29 px below; with 5 fires, two land higher and three lower.
					for (int i = 0; i < this.fireX.length / 2; i++) {
						this.fireDrift[i] = -randomRange(30);
					}
					for (int i = this.fireX.length / 2; i < this.fireX.length; i++) {
						this.fireDrift[i] = randomRange(30);
					}
					// The landing line is the monster's feet when the rain starts, even if it
					// moves later.
					this.fireBaseY = posY;
					fireStep = 0;				
					this.fireDone = 0;
					this.fireW = fireImages[23].getWidth();
					this.fireH = fireImages[23].getHeight();
					break;					
				default:
					break;
			}			
		}		
	}
	
	/**
	 * Damage is skillLvAtk minus the enemy's def, with a floor of 1. An attack of 6
	 * against def 2 deals 4, and against def 6 or more it deals 1. lastDamage always equals the hp
	 * lost, so the floating number matches.
	 */
	public void dealDamage(Monster enemy, int skillLvAtk) {
		int atk = skillLvAtk;
		// Monster 9 only takes damage while attacking
		if (enemy.monsterId == 9) {
			if (enemy.state == MON_ATTACK || enemy.state == MON_ATTACK2) {
				// Monster 9's state is written directly, bypassing setState, so its frameIndex,
				// curFrames and hitEffectStarted stay as they were. Outside its attack states it
				// takes no damage.
				enemy.state = MON_HURT;
				if (atk > enemy.def) {
					enemy.hp -= (atk - enemy.def);
					enemy.lastDamage = atk - enemy.def;
				} else {
					enemy.hp -= 1;
					enemy.lastDamage = 1;
				}
			}				
		} else {
		// Through setState, a monster already hurt keeps its current frame, so repeated hits do
		// not restart the hurt animation.
		enemy.setState(MON_HURT);
		if (atk > enemy.def) {
			enemy.hp -= (atk - enemy.def);
			enemy.lastDamage = atk - enemy.def;
		} else {
			enemy.hp -= 1;
			enemy.lastDamage = 1;
		}
		}
	}
	
	/**
	 * Tests a skill box in screen coordinates against target and applies magic damage on a hit.
	 * The box bottom, less screenTopY, must be within 24 px of the target's feet, the target must
	 * not be dying or dead, and the hit lands only when animFrame % 5 is 1, so a box that stays on
	 * the target hits once every five frames. A hit also applies defence down and the hurt state.
	 * Monster 9 is never hit here.
	 */
	public boolean checkSkillHit(Monster target, int srcX, int srcY, int srcWidth, int srcHeight, int useSkill) {
		boolean hit = false;
		GameUtil.log(" enemy.posY: " + target.posY);   
		GameUtil.log("srcY: " + srcY);
		if (target.monsterId != 9) {
		   if  (Math.abs(srcY + srcHeight - target.posY - GameUtil.screenTopY) <= 24 &&
				  target.state != MON_DEAD
				  && target.state != MON_DYING) {
				   if  (GameUtil.intersects(
							srcX,	
							srcY,
							srcWidth,	
							srcHeight,						
							target.hitLeft,
							target.hitTop,
							target.hitWidth,
							target.hitHeight) && GameScreen.animFrame % 5 == 1) {									
					   // hp loss and lastDamage come from two separate calls with the same
					   // arguments; entry 0 of the result is the damage.
					   target.hp -= EffectSprite.computeParams(
						   this.level,
						   2,
						   new int[]{mag, target.mag})[0];
					   target.lastDamage = EffectSprite.computeParams(
						   this.level,
						   2,
						   new int[]{mag, target.mag})[0];
					   // The defence-down tier is entry 3 of the result for levelParams and must
					   // be 0 to 2 to index the status tables. A defence down already running is
					   // left unchanged.
					   target.applyStatusEffect(
						   3,
						   EffectSprite.computeParams(
						       this.level,
						       2,
						       EffectSprite.levelParams)[3]);						   
					   target.setState(MON_HURT);
					   hit = true;
				   } 
			   }				
		}
		return hit;
	}	
		
	/**
	 * Checks whether moving in direction edgeSource by distance would push this body box into
	 * enemy's body box, and returns the position {x, y} to use. Directions follow moveDir: 0 up, 1
	 * down, 2 left, 3 right, 4 up-left, 5 up-right, 6 down-left, 7 down-right. On a clash the
	 * result sits one pixel clear of the enemy's box; otherwise it is the current position. It
	 * also resets enemy.speed to its baseSpeed, or half of it for a side clash, and sets blocked
	 * for left and right.
	 */
	public int[] computeCollisionPoint(Monster enemy, int edgeSource, int distance) {
		// Own box
		int aLeft = this.posX - this.halfBodyWidth;
		// Boxes are in world coordinates, built from the feet up: the top is posY - bodyHeight, so
		// the bottom edge is posY.
		int aTop = this.posY - this.bodyHeight;
		int aWidth = this.bodyWidth;
		int aHeight = this.bodyHeight;
		// Other box
		int bLeft = enemy.posX - enemy.halfBodyWidth;
		int bTop = enemy.posY - enemy.bodyHeight;
		int bWidth = enemy.bodyWidth;
		int bHeight = enemy.bodyHeight;
		// Other edge coordination
		int aRight = aLeft + aWidth;
		int aBottom = aTop + aHeight;
		int bRight = bLeft + bWidth;
		int bBottom = bTop + bHeight;
		int probe = 0;
		int[] position = new int[]{0, 0,};
		switch (edgeSource) {
			case 0:
				probe = aTop - distance;
				// A clash needs the probe line above to lie within the enemy's height while a side
				// edge of this box, or its whole width around the enemy, overlaps the enemy
				// horizontally.
				if ((aLeft >= bLeft && aLeft <= bRight && probe >= bTop
				&& probe <= bBottom)
						|| (aRight >= bLeft && aRight <= bRight &&
							probe >= bTop  
							&& probe <= bBottom) ||
								(aLeft <= bLeft && aRight >= bRight &&
							 probe >= bTop
							&& probe <= bBottom)) {
					enemy.speed = enemy.baseSpeed;
					position[0] = posX;
					// Puts this box's top one pixel under the enemy's feet: with enemy.posY 100
					// and bodyHeight 30 the new posY is 131 and the new top 101.
					position[1] = enemy.posY + bodyHeight + 1;						
				} else {
					enemy.speed = enemy.baseSpeed;
					position[0] = posX;
					position[1] = posY;					
				}
				break;
			case 1:
				probe = aBottom + distance;
				if ((aLeft >= bLeft && aLeft <= bRight && aBottom >= bTop
						&& probe <= bBottom)
								|| (aRight >= bLeft && aRight <= bRight &&                                     
								probe >= bTop
									&& probe <= bBottom) ||
										(aLeft <= bLeft && aRight >= bRight &&    
									probe >= bTop
									&& probe <= bBottom)) {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					// Puts this monster's feet one pixel above the enemy's top edge.
					position[1] = bTop - 1;
				} else {
					enemy.speed = enemy.baseSpeed;
					position[0] = posX;
					position[1] = posY;
				}
				break;
			case 2:
			    probe = aLeft - distance;
				if ((probe >= bLeft
					&& probe <= bRight && aTop >= bTop && aTop <= bBottom)
						|| (probe >= bLeft
					&& probe <= bRight && aBottom >= bTop                                        
						&& aBottom <= bBottom) || (probe >= bLeft
						&& probe <= bRight && aTop <= bTop
						&& aBottom >= bBottom)) {
					enemy.speed = (enemy.baseSpeed >> 1);
					blocked = true;
				
					// Puts this box's left edge one pixel right of the enemy's right edge; with
					// bRight 200 and halfBodyWidth 12 the new posX is 213, so the left edge is
					// 201.
					position[0] = halfBodyWidth + bRight + 1;
					position[1] = posY - 2;					
				} else {
					enemy.speed = enemy.baseSpeed;
					blocked = false;
					
					position[0] = posX;
					position[1] = posY;									
				}
				break;
			case 3:
				probe = aRight + distance;
				if ((probe >= bLeft && probe <= bRight && aTop >= bTop
						&& aTop <= bBottom) || (probe >= bLeft
					&& probe <= bRight && aBottom >= bTop                                        
						&& aBottom <= bBottom) || (probe >= bLeft
						&& probe <= bRight && aTop <= bTop && aBottom >= bBottom)) {
					enemy.speed = (enemy.baseSpeed >> 1);
					blocked = true;
					
					// Puts this box's right edge one pixel left of the enemy's left edge: the new
					// left edge is bLeft - bodyWidth - 1.
					position[0] = halfBodyWidth + bLeft - bodyWidth - 1;
					position[1] = posY - 2;
				} else {
					enemy.speed = enemy.baseSpeed;
					blocked = false;
					
					position[0] = posX;
					position[1] = posY;									
				}
				break;					
			case 4:
				probe = aLeft - (distance >> 1);
				if ((probe >= bLeft
					&& probe <= bRight && aTop >= bTop && aTop <= bBottom)
						|| (probe >= bLeft
					&& probe <= bRight && aBottom >= bTop                                        
						&& aBottom <= bBottom) || (probe >= bLeft
						&& probe <= bRight && aTop <= bTop
						&& aBottom >= bBottom)) {
					enemy.speed = (enemy.baseSpeed >> 1);
					
					position[0] = (halfBodyWidth + bRight + 1);
					position[1] = posY;					
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;									
				}
				// This vertical test rewrites both entries of position and enemy.speed, so for
				// this and the other diagonals the returned point and speed come from the second
				// test.
				probe = aTop - (distance >> 1);
				if ((aLeft >= bLeft && aLeft <= bRight && probe >= bTop
						&& probe <= bBottom)
								|| (aRight >= bLeft && aRight <= bRight &&                                   
									probe >= bTop
									&& probe <= bBottom) ||
									(aLeft <= bLeft && aRight >= bRight &&
									probe >= bTop
									&& probe <= bBottom)) {			
					enemy.speed = enemy.baseSpeed;
				
					position[0] = posX;
					position[1] = enemy.posY + bodyHeight + 1;						
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;					
				}
				break;
			case 5:
				probe = aRight + distance;
				if ((probe >= bLeft && probe <= bRight && aTop >= bTop
						&& aTop <= bBottom) || (probe >= bLeft
					&& probe <= bRight && aBottom >= bTop                                        
						&& aBottom <= bBottom) || (probe >= bLeft
						&& probe <= bRight && aTop <= bTop && aBottom >= bBottom)) {
					enemy.speed = (enemy.baseSpeed >> 1);
					
					position[0] = (halfBodyWidth + bLeft - bodyWidth - 1);
					position[1] = posY;
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;									
				}
				probe = aTop - (distance >> 1);
				if ((aLeft >= bLeft && aLeft <= bRight && probe >= bTop
						&& probe <= bBottom)
								|| (aRight >= bLeft && aRight <= bRight &&                                   
									probe >= bTop
									&& probe <= bBottom) ||
									(aLeft <= bLeft && aRight >= bRight &&
									probe >= bTop
									&& probe <= bBottom)) {			
					enemy.speed = enemy.baseSpeed;
				
					position[0] = posX;
					position[1] = enemy.posY + bodyHeight + 1;						
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;					
				}
				break;
			case 6:
				probe = aLeft - (distance >> 1);
				if ((probe >= bLeft
					&& probe <= bRight && aTop >= bTop && aTop <= bBottom)
						|| (probe >= bLeft
					&& probe <= bRight && aBottom >= bTop                                        
						&& aBottom <= bBottom) || (probe >= bLeft
						&& probe <= bRight && aTop <= bTop
						&& aBottom >= bBottom)) {
					enemy.speed = (enemy.baseSpeed >> 1);
					
					position[0] = (halfBodyWidth + bRight + 1);
					position[1] = posY;					
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;									
				}
				probe = aBottom + distance;
				if ((aLeft >= bLeft && aLeft <= bRight && aBottom >= bTop
						&& probe <= bBottom)
								|| (aRight >= bLeft && aRight <= bRight &&                                     
								probe >= bTop
									&& probe <= bBottom) ||
										(aLeft <= bLeft && aRight >= bRight &&    
									probe >= bTop
									&& probe <= bBottom)) {
					enemy.speed = enemy.baseSpeed;
				
					position[0] = posX;
					position[1] = bTop - 1;
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;
				}
				break;
			case 7:
				probe = aRight + distance;
				if ((probe >= bLeft && probe <= bRight && aTop >= bTop
						&& aTop <= bBottom) || (probe >= bLeft
					&& probe <= bRight && aBottom >= bTop                                        
						&& aBottom <= bBottom) || (probe >= bLeft
						&& probe <= bRight && aTop <= bTop && aBottom >= bBottom)) {
					enemy.speed = (enemy.baseSpeed >> 1);
					
					position[0] = (halfBodyWidth + bLeft - bodyWidth - 1);
					position[1] = posY;
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;									
				}
				probe = aBottom + distance;
				if ((aLeft >= bLeft && aLeft <= bRight && aBottom >= bTop
						&& probe <= bBottom)
								|| (aRight >= bLeft && aRight <= bRight &&                                     
								probe >= bTop
									&& probe <= bBottom) ||
										(aLeft <= bLeft && aRight >= bRight &&    
									probe >= bTop
									&& probe <= bBottom)) {
					enemy.speed = enemy.baseSpeed;
				
					position[0] = posX;
					position[1] = bTop - 1;
				} else {
					enemy.speed = enemy.baseSpeed;
					
					position[0] = posX;
					position[1] = posY;
				}
				break;
			// Any other direction returns the current position.
			default:
				enemy.speed = enemy.baseSpeed;
				
				position[0] = posX;
				position[1] = posY;									
				break;					
		}
	    return position;
	}
	
	/**
	 * Starts the charge indicator for level 1 to 4 with sequence A to D; a call with the current
	 * level changes nothing. Level 0 hides the indicator in drawCharge, and other levels keep the
	 * previous sequence.
	 */
	public void setChargeLevel(int level) {
		if (chargeLevel != level) {
			chargeFlag = false;
			chargeLevel = level;
			chargeStep = 0;
			chargeIndex = 0;
			switch (chargeLevel) {
				case 1:
					chargeFlag = true;
					chargeSeq = chargeSeqA;
					break;
				case 2:
					chargeSeq = chargeSeqB;
					break;
				case 3:
					chargeSeq = chargeSeqC;
					break;
				case 4:
					chargeSeq = chargeSeqD;
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Moves the heal orb toward the enemy's centre on each axis; the step starts at pullStep and
	 * grows by one per tick, so starting from 0, after n ticks an axis has moved up to n(n-1)/2
	 * px. Within 8 px on both axes the orb stops and heals, capping hp at maxHp.
	 */
	public void updateHomingHeal(Monster enemy) {
		// pullPos holds the position of the heal orb flying to the enemy.
		if (pulling) {
			if (pullPos[0] > enemy.posX) {
			    pullPos[0] -= pullStep; 
			} else if (pullPos[0] < enemy.posX) {
				pullPos[0] += pullStep;
			}
			if (pullPos[1] > (enemy.hitTop + (enemy.hitHeight >> 1))) {
			    pullPos[1] -= pullStep; 
			} else if (pullPos[1] < (enemy.hitTop
			    + (enemy.hitHeight >> 1))) {
				pullPos[1] += pullStep;
			}
			pullStep++;
			if (Math.abs(pullPos[0] - enemy.posX) < 8 &&
				Math.abs(pullPos[1] - enemy.hitTop 
					- (enemy.hitHeight >> 1)) < 8) {
				pulling = false;
				pullStep = 0;
				if (enemy.hp + healAmount >
					enemy.maxHp) {
					enemy.hp = enemy.maxHp;
				} else {
					enemy.hp += healAmount;
				}
			}
		}		
	}
	
	/**
	 * Runs the behaviour picked by aiChoice once per tick. Choices 1, 2, 4 and 5 approach the
	 * target and attack with a melee swing, rush, second melee or slash; 0 waits; 3 keeps away; 6
	 * and 7 start the aimed shot and the fire rain. The -1 set on death matches no case, so a
	 * dying monster gets no AI.
	 */
	public void updateAI(Monster target) {
		// No AI while hurt, knocked down or knocked away, or before the monster has entered
		if (state != MON_HURT &&
				state != 21 &&
				state != 22 &&
				isActive && entered) {		
			switch (aiChoice) {
				case 0:
					// The limit is drawn again every tick, so the wait ends on the first tick past
					// a fresh draw of 10 to 19: after 11 ticks at the earliest and 20 at the
					// latest.
					waitTimer++;
					if (waitTimer > randomRange(10) + 10) {
						waitTimer = 0;
						aiMode = 0;						
						frameIndex = 0;
						chooseAction();
					}				
					break;
				case 1:						
					// Once the target is inside the attack band and within 12 px vertically, the
					// pattern switches to attacking and faces the target; this check runs before
					// the sub-step on every tick.
					if (Math.abs(posX - target.posX) > atkMinRange &&
							Math.abs(posX - target.posX) < atkMaxRange &&
							Math.abs(posY - target.posY) < 12) {
						aiMode = 2;
						if (posX >= target.posX) {
							faceLeft = true;
						} else {
							faceLeft = false;
						}
					}
					switch (aiMode) {
					case 0:
						// Too close: step straight away from the target. Otherwise steer
						// diagonally toward it, or straight across when level with it.
						if (Math.abs(posX - target.posX) < atkMinRange) {
							if (posX > target.posX) {
								moveDir = 3;
							} else {
								moveDir = 2;
							}
						} else {
							if (posX > target.posX) {
								if (posY > target.posY) {
									moveDir = 4;
								} else if (posY < target.posY) {
									moveDir = 6;
								} else if (posY == target.posY) {
									moveDir = 2;
								}
								faceLeft = true;
							} else if (posX < target.posX) {
								if (posY > target.posY) {
									moveDir = 5;
								} else if (posY < target.posY) {
									moveDir = 7;
								} else if (posY == target.posY) {
									moveDir = 3;
								}
								faceLeft = false;
							} else if (posX == target.posX) {
								if (posY > target.posY) {
									moveDir = 0;
								} else if (posY < target.posY) {
									moveDir = 1;
								}
							}
						}
						// A walk lasts 6 to 15 ticks before a pause, and the pause 6 to 45 ticks
						// before walking again.
						modeTimer++;
						if (modeTimer > randomRange(10) + 5) {
							modeTimer = 0;
							setState(MON_IDLE);
							aiMode = 1;
						}
						break;
					case 1:
						modeTimer++;
						if (modeTimer > randomRange(40) + 5) {
							modeTimer = 0;
							setState(MON_MOVE);
							aiMode = 0;
						}
						break;
					case 2:
						// A finished swing or projectile rolls a fresh action and skips the rest
						// of this tick.
						if (turnPending) {
							turnPending = false;
							chooseAction();
							return;
						}
						// Attacks until the swing ends with hitLanded; after a miss the monster
						// idles for 16 to 25 ticks and then walks again.
						if (!hitLanded) {
							setState(MON_ATTACK);
						} else {
							setState(MON_IDLE);
							modeTimer++;
							if (modeTimer > randomRange(10) + 15) {
								modeTimer = 0;
								hitLanded = false;
								aiMode = 0;
							}						
						}
						break;
					default:
						break;
					}
					break;
									
				case 2:
					if (Math.abs(posX - target.posX) > atkMinRange &&
							Math.abs(posX - target.posX) < atkMaxRange &&
							Math.abs(posY - target.posY) < 12) {
						aiMode = 2;
						if (posX >= target.posX) {
							faceLeft = true;
						} else {
							faceLeft = false;
						}
					}
					switch (aiMode) {
					case 0:
						if (Math.abs(posX - target.posX) < atkMinRange) {
							if (posX > target.posX) {
								moveDir = 3;
							} else {
								moveDir = 2;
							}
						} else {
							if (posX > target.posX) {
								if (posY > target.posY) {
									moveDir = 4;
								} else if (posY < target.posY) {
									moveDir = 6;
								} else if (posY == target.posY) {
									moveDir = 2;
								}
								faceLeft = true;
							} else if (posX < target.posX) {
								if (posY > target.posY) {
									moveDir = 5;
								} else if (posY < target.posY) {
									moveDir = 7;
								} else if (posY == target.posY) {
									moveDir = 3;
								}
								faceLeft = false;
							} else if (posX == target.posX) {
								if (posY > target.posY) {
									moveDir = 0;
								} else if (posY < target.posY) {
									moveDir = 1;
								}
							}
						}
						modeTimer++;
						if (modeTimer > randomRange(10) + 5) {
							modeTimer = 0;
							setState(MON_IDLE);
							aiMode = 1;
						}
						break;
					case 1:
						modeTimer++;
						if (modeTimer > randomRange(40) + 5) {
							modeTimer = 0;
							setState(MON_MOVE);
							aiMode = 0;
						}
						break;
					case 2:
						if (turnPending) {
							turnPending = false;
							chooseAction();
							return;
						}
						if (!hitLanded) {
							// hitLanded stays set after a launch until updateRushAttack ends the
							// projectile, so this path keeps one rush in flight.
							setState(MON_RUSH);
						} else {
							setState(MON_IDLE);
						}
						break;
					default:
						break;
					}
					break;
									
				case 3:
					// Keeps away: moves horizontally and vertically away from the target, then
					// rolls a new action after 21 to 40 ticks. It sets only moveDir and facing, so
					// it moves only while chooseAction has put it in MON_MOVE.
					if (Math.abs(posX - target.posX) < atk2MinRange) {
						if (posX > target.posX) {
							moveDir = 3;
							faceLeft = false;
						} else {
							moveDir = 2;
							faceLeft = true;
						}
					} else {
						if (posX < target.posX) {
							if (posY <= target.posY - 2) {
								moveDir = 4;
							} else if (posY > target.posY) {
								moveDir = 6;
							} else if (posY == target.posY) {
								moveDir = 2;
							}
							faceLeft = true;
						} else if (posX > target.posX) {
							if (posY <= target.posY - 2) {
								moveDir = 5;
							} else if (posY > target.posY) {
								moveDir = 7;
							} else if (posY == target.posY) {
								moveDir = 3;
							}
							faceLeft = false;
						} else if (posX == target.posX) {
							if (posY <= target.posY - 2) {
								moveDir = 0;
							} else if (posY > target.posY) {
								moveDir = 1;
							}
						}
					}
					modeTimer++;
					if (modeTimer > randomRange(20) + 20) {
						modeTimer = 0;
						chooseAction();
					}
					break;
					
				case 4:
					// Same approach as choice 1, but with the second attack band, a 2 px vertical
					// margin and MON_ATTACK2.
					if (Math.abs(posX - target.posX) > atk2MinRange &&
							Math.abs(posX - target.posX) < atk2MaxRange  &&
							Math.abs(posY - target.posY) < 12) {
						aiMode = 2;
						if (posX >= target.posX) {
							faceLeft = true;
						} else {
							faceLeft = false;
						}
					}
					switch (aiMode) {
					case 0:
						if (Math.abs(posX - target.posX) < atk2MinRange) {
							if (posX > target.posX) {
								moveDir = 3;
							} else {
								moveDir = 2;
							}
						} else {
							if (posX > target.posX) {
								if (posY >= target.posY - 2) {
									moveDir = 4;
								} else if (posY < target.posY) {
									moveDir = 6;
								} else if (posY == target.posY) {
									moveDir = 2;
								}
								faceLeft = true;
							} else if (posX < target.posX) {
								if (posY >= target.posY - 2) {
									moveDir = 5;
								} else if (posY < target.posY) {
									moveDir = 7;
								} else if (posY == target.posY) {
									moveDir = 3;
								}
								faceLeft = false;
							} else if (posX == target.posX) {
								if (posY >= target.posY - 2) {
									moveDir = 0;
								} else if (posY < target.posY) {
									moveDir = 1;
								}
							}
						}
						modeTimer++;
						if (modeTimer > randomRange(10) + 5) {
							modeTimer = 0;
							setState(MON_IDLE);
							aiMode = 1;
						}
						break;
					case 1:
						modeTimer++;
						if (modeTimer > randomRange(40) + 5) {
							modeTimer = 0;
							setState(MON_MOVE);
							aiMode = 0;
						}
						break;
					case 2:
						if (turnPending) {
							turnPending = false;
							chooseAction();
							return;
						}
						if (!hitLanded) {
							setState(MON_ATTACK2);
						} else {
							setState(MON_IDLE);
							modeTimer++;					
							if (modeTimer > randomRange(10) + 15) {
								modeTimer = 0;
								hitLanded = false;
								aiMode = 0;
							}
						}
						break;
					default:
						break;
					}					
					break;
					
				case 5:
					if (Math.abs(posX - target.posX) > atkMinRange &&
							Math.abs(posX - target.posX) < atkMaxRange &&
							Math.abs(posY - target.posY) < 12) {
						aiMode = 2;
						if (posX >= target.posX) {
							faceLeft = true;
						} else {
							faceLeft = false;
						}
					}
					switch (aiMode) {
					case 0:
						if (Math.abs(posX - target.posX) < atkMinRange) {
							if (posX > target.posX) {
								moveDir = 3;
							} else {
								moveDir = 2;
							}
						} else {
							if (posX > target.posX) {
								if (posY > target.posY) {
									moveDir = 4;
								} else if (posY < target.posY) {
									moveDir = 6;
								} else if (posY == target.posY) {
									moveDir = 2;
								}
								faceLeft = true;
							} else if (posX < target.posX) {
								if (posY > target.posY) {
									moveDir = 5;
								} else if (posY < target.posY) {
									moveDir = 7;
								} else if (posY == target.posY) {
									moveDir = 3;
								}
								faceLeft = false;
							} else if (posX == target.posX) {
								if (posY > target.posY) {
									moveDir = 0;
								} else if (posY < target.posY) {
									moveDir = 1;
								}
							}
						}
						modeTimer++;
						if (modeTimer > randomRange(10) + 5) {
							modeTimer = 0;
							setState(MON_IDLE);
							aiMode = 1;
						}
						break;
					case 1:
						modeTimer++;
						if (modeTimer > randomRange(40) + 5) {
							modeTimer = 0;
							setState(MON_MOVE);
							aiMode = 0;
						}
						break;
					case 2:
						if (turnPending) {
							turnPending = false;
							chooseAction();
							return;
						}
						// slashLanded is set at launch and cleared when the slash hits or leaves;
						// until then the monster idles here.
						if (!slashLanded) {
							setState(26);
						} else {
							setState(MON_IDLE);
						}
						break;
					default:
						break;
					}
					break;
					
				// Repeating these calls every tick does nothing once the state is set.
				case 6:
						setState(23);
						break;
				case 7:
						setState(29);
						break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Draws the current frame through 20 clip strips 2 px wide, spaced 2 to 4 px apart from
	 * hitLeft with one random spacing per call, so the body shows as flickering stripes. Frame x
	 * offsets are not applied. The clip is reset to the full screen afterwards.
	 */
	public void drawCutscene(Graphics gInterface) {
		int length = randomRange(3) + 2;
		for (int i = 0; i < 20; i++) {
			gInterface.setClip(
					hitLeft + i * length, 0, 2, GameUtil.screenHeight);
			// Facing right
			if (!faceLeft) {
				for (int j = 0; j < curFrames[frameIndex].length; j += 3) {
					gInterface.drawImage(frames[curFrames[frameIndex][j]],
							screenX, screenY + curFrames[frameIndex][j + 2], 33);
				}
			// Facing to left
			} else {
				for (int j = 0; j < curFrames[frameIndex].length; j += 3) {
					drawMirrorImage(
							gInterface,
							frames[curFrames[frameIndex][j]],
							screenX,
							screenY + curFrames[frameIndex][j + 2],
							TRANS_MIRROR);
				}
			}
		}
		gInterface.setClip(
			0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
	}
	
	/**
	 * Horizontal offsets for the EVENT_120 effect, indexed by the shared healIndex, which must
	 * stay 0 to 11; the two images move from 200 px out on each side to the centre.
	 */
	public static final int[] jumpArc = new int[]{200, 180, 160, 140, 120, 100, 80, 60, 40, 20, 0, 0};
	public static final int[] shootDelays = new int[]
       {
		40, 40, 41, 41, 42, 42};                   

	/**
	 * Creates a combat monster from a loaded template. Images, animation tables, attack boxes,
	 * drop tables and aiTable are shared by reference with the template, scalar stats are copied
	 * and hp is set to the template's maxHp. baseSpeed takes the template's current speed.
	 * Position and state are left for spawnAt.
	 */
	public Monster(Monster other) {
		// Loading monster images  
	frames = other.frames;	
	//*******PROPERTIES**********
    name = other.name;
	monsterId = other.monsterId;
	maxLevel = other.maxLevel;	
	prop = other.prop;          
	maxHp = other.maxHp;      
	hp = maxHp;
	atk = other.atk;
	atkSe = other.atkSe;
	atkTd = other.atkTd;
	def = other.def;
	mag = other.mag;	
	exp = other.exp;
	gold = other.gold;
	hpRate1 = other.hpRate1;
	hpRate2 = other.hpRate2;
	atkRate1 = other.atkRate1;
	atkRate2 = other.atkRate2;	
	atkSeRate1 = other.atkSeRate1;
	atkSeRate2 = other.atkSeRate2;
	atkTdRate1 = other.atkTdRate1;
	atkTdRate2 = other.atkTdRate2;
	defRate1 = other.defRate1;
	defRate2 = other.defRate2;
	magRate1 = other.magRate1;
	magRate2 = other.magRate2;	
	expRate = other.expRate;
	goldRate = other.goldRate;	
	speed = other.speed;	
	baseSpeed = other.speed;
	atkMinRange = other.atkMinRange;
	atkMaxRange = other.atkMaxRange;
	atk2MinRange = other.atk2MinRange;
	atk2MaxRange = other.atk2MaxRange;	
	atkMoveable = other.atkMoveable;	
	atkShowMove = other.atkShowMove;	
	dieClip = other.dieClip;
	dropOdds = other.dropOdds;
	dropItems = other.dropItems;
	aiTable = other.aiTable;
	hitWidth = other.hitWidth;
	hitHeight = other.hitHeight;
	bodyHeight = other.bodyHeight;
	halfBodyWidth = other.halfBodyWidth;
	boundsOffsetY = other.boundsOffsetY;	
	
	wakeFrames = other.wakeFrames;
	idleFrames = other.idleFrames;
	moveFrames = other.moveFrames;
	atkFrames = other.atkFrames;
	hurtFrames = other.hurtFrames;
	dieFrames = other.dieFrames;
	knockdFrames = other.knockdFrames;
	knockoFrames = other.knockoFrames;
	atk1Frames = other.atk1Frames;
	atk2Frames = other.atk2Frames;
	atk3Frames = other.atk3Frames;
	wake2Frames = other.wake2Frames;
	idle2Frames = other.idle2Frames;
	atkBoxes = other.atkBoxes;
	atk1Boxes = other.atk1Boxes;
	// Object identification
	type = TYPE_ACTOR;
	instanceCount++;
	
	}
	
	/**
	 * Loads a combat monster: images from the resource /file.img, then stats, ranges, drop and AI
	 * tables, animation tables and packed attack boxes from the section of string tagged with
	 * file.
	 */
	public Monster(String file, String string) {
		// Loading monster images
		frames = GameUtil.loadAllImages("/" + file + ".img");
		// Process monster properties
		string = GameUtil.getTagContent(string, file);			
		this.name = GameUtil.getValue(string, "NAME");
		this.monsterId = GameUtil.getInt(string, "id");
		this.maxLevel = GameUtil.getInt(string, "maxLevel");	
		this.prop = GameUtil.getInt(string, "prop");
		this.maxHp = GameUtil.getInt(string, "HP");
		this.hp = this.maxHp;
		this.atk = GameUtil.getInt(string, "ATK");
		this.atkSe = GameUtil.getInt(string, "ATKSE");           
		this.atkTd = GameUtil.getInt(string, "ATKTD");     
		this.def = GameUtil.getInt(string, "DEF");
		this.mag = GameUtil.getInt(string, "MAG");
		this.exp = GameUtil.getInt(string, "EXP");
		this.gold = GameUtil.getInt(string, "GOLD");
		this.hpRate1 = GameUtil.getInt(string, "HP_R1");
		this.atkRate1 = GameUtil.getInt(string, "ATK_R1");
		this.defRate1 = GameUtil.getInt(string, "DEF_R1");
		this.magRate1 = GameUtil.getInt(string, "MAG_R1");
		this.hpRate2 = GameUtil.getInt(string, "HP_R2");
		this.atkRate2 = GameUtil.getInt(string, "ATK_R2");
		this.defRate2 = GameUtil.getInt(string, "DEF_R2");
		this.magRate2 = GameUtil.getInt(string, "MAG_R2");
		this.expRate = GameUtil.getInt(string, "EXP_R");
		this.goldRate = GameUtil.getInt(string, "GOLD_R");	
		this.speed = GameUtil.getInt(string, "SPEED");	
		this.baseSpeed = this.speed;
		this.atkSeRate1 = GameUtil.getInt(string, "ATKSE_R1");
		this.atkSeRate2 = GameUtil.getInt(string, "ATKSE_R2");
		this.atkTdRate1 = GameUtil.getInt(string, "ATKTD_R1");
		this.atkTdRate2 = GameUtil.getInt(string, "ATKTD_R2");
		this.atkMinRange = GameUtil.getInt(string, "ATK_MIN_RANGE");
		this.atkMaxRange = GameUtil.getInt(string, "ATK_MAX_RANGE");
		this.atk2MinRange = GameUtil.getInt(string, "ATK2_MIN_RANGE");
		this.atk2MaxRange = GameUtil.getInt(string, "ATK2_MAX_RANGE");
		// Widening by half of frame 0: a frame 40 px wide turns ATK_MIN_RANGE 10 into 30.
		this.atkMinRange += (frames[0].getWidth() >> 1);
		this.atkMaxRange += (frames[0].getWidth() >> 1);
		this.atkMoveable = GameUtil.getBoolean(string, "ATK_MOVEABLE");	
		this.atkShowMove = GameUtil.getBoolean(string, "ATK_SHOWMOVE");	
		this.dieClip = GameUtil.getInt(string, "SETCLIP_DIE");
		this.dropItems = GameUtil.getIntArray(string, "ITEM");
		this.dropOdds = GameUtil.getIntArray(string, "ODDS");
		this.aiTable = GameUtil.getIntArray(string, "AI");
		// Load monster action frames
		this.bodyHeight = GameUtil.getInt(string, "MOVEBOX");
		this.hitWidth = GameUtil.getInt(string, "BOUNDW");
		this.hitHeight = GameUtil.getInt(string, "BOUNDH");
		this.boundsOffsetY = GameUtil.getInt(string, "BOUNDBOX_OFFSETY");		
		this.wakeFrames =
			GameUtil.getInt2DArray(string, "WAKE_FRAME");        //Wake
		this.idleFrames =
			GameUtil.getInt2DArray(string, "IDLE_FRAME");       //idle
		this.moveFrames =
			GameUtil.getInt2DArray(string, "MOVE_FRAME");        //move
		this.atkFrames =
			GameUtil.getInt2DArray(string, "ATK_FRAME");        //attack
		this.hurtFrames =
			GameUtil.getInt2DArray(string, "HURT_FRAME");        //hurt
		this.dieFrames =
			GameUtil.getInt2DArray(string, "DIE_FRAME");        //dead
		this.knockdFrames =
			GameUtil.getInt2DArray(string, "KNOCKD_FRAME");     //Down
		this.knockoFrames =
			GameUtil.getInt2DArray(string, "KNOCKO_FRAME");
		this.atk1Frames =
			GameUtil.getInt2DArray(string, "ATK1_FRAME");        //attack2
		this.atk2Frames =
			GameUtil.getInt2DArray(string, "ATK2_FRAME");        //attack3
		this.atk3Frames =
			GameUtil.getInt2DArray(string, "ATK3_FRAME");        //attack4
		this.wake2Frames =
			GameUtil.getInt2DArray(string, "WAKE2_FRAME");     
		this.idle2Frames =
			GameUtil.getInt2DArray(string, "IDLE2_FRAME");     
		// Convert information of attack clicking boxes
		int[] packedBoxes = GameUtil.getIntArray(string, "ATK_ATKBOX");
		// Each packed int holds one frame's box: the top byte is a signed dx, then a dy byte, a
		// width byte and a height byte. Any nonzero dy byte becomes negative by subtracting 256,
		// so boxes start at or above the feet. 0x08E01020 gives dx 8, dy 224 - 256 = -32, width 16
		// and height 32. A 0 entry leaves that frame without a box.
		if (packedBoxes != null) {
		    this.atkBoxes = new int[packedBoxes.length][];
			for (int i = 0; i < packedBoxes.length; i++) {
				if (packedBoxes[i] != 0) {
					this.atkBoxes[i] = new int[4];
					this.atkBoxes[i][0] = packedBoxes[i] >> 24;
					int offsetY = (packedBoxes[i] & 0x00FF0000) >> 16;
					if (offsetY > 0) {
						offsetY -= 256;
					}
					this.atkBoxes[i][1] = offsetY;
					this.atkBoxes[i][2] =
						(packedBoxes[i] & 0x0000FF00) >> 8;
					this.atkBoxes[i][3] =
						packedBoxes[i] & 0x000000FF;
				} else {
					this.atkBoxes[i] = null;
				}			
			}			
		}
		packedBoxes = GameUtil.getIntArray(string, "ATK1_ATKBOX");
		if (packedBoxes != null) {
		    this.atk1Boxes = new int[packedBoxes.length][];
			for (int i = 0; i < packedBoxes.length; i++) {
				if (packedBoxes[i] != 0) {
					this.atk1Boxes[i] = new int[4];
					this.atk1Boxes[i][0] = packedBoxes[i] >> 24;
					int offsetY = (packedBoxes[i] & 0x00FF0000) >> 16;
					if (offsetY > 0) {
						offsetY -= 256;
					}
					this.atk1Boxes[i][1] = offsetY;
					this.atk1Boxes[i][2] =
						(packedBoxes[i] & 0x0000FF00) >> 8;
					this.atk1Boxes[i][3] =
						packedBoxes[i] & 0x000000FF;
				} else {
					this.atk1Boxes[i] = null;
				}			
			}			
		}
		// Object identification 
		type = TYPE_ACTOR;
		instanceCount++;
	}
	
	/**
	 * Builds a named character. attribute needs at least nine entries: x, y, viewRange,
	 * labelOffsetY, bodyWidth, bodyHeight, spawnIndex, taskId and groupB in that order. labelWheel
	 * is stored as shopItems.
	 */
	public Monster(Image[] frames, int[] attribute, String[] labels, int[] labelWheel, String name) {
		 // Loading monster images  
		this.frames = frames;	
	    // Loading monster properties
		posX = attribute[0];
		posY = attribute[1];
		viewRange = attribute[2];
		labelOffsetY = attribute[3];
		bodyWidth = attribute[4];
		halfBodyWidth = bodyWidth >> 1;
		bodyHeight = attribute[5];
		spawnIndex = attribute[6];
		taskId = attribute[7];
		groupB = attribute[8];
		this.name = name;
		this.labels = labels;
		shopItems = labelWheel;
		// Object identification
		type = TYPE_NAMED;
		instanceCount++;
	}
	
	/**
	 * Flies the death orb toward the enemy's centre. The step grows by one each tick, so the orb
	 * speeds up. returnTimer counts down and is used as the orb size in drawOrbEffect, so the orb
	 * shrinks in flight. It arrives when within 8 px on both axes.
	 * A step never passes the centre, so the orb cannot swing round it on one axis for good.
	 */
	public void updateReturnToTarget(Monster enemy) {
		// Used as the mana share unless the element check below lowers it.
		int percent = 10;
		if (returning) {
			// An axis within this tick's step ends on the centre.
			if (Math.abs(posX - enemy.posX) <= pullSpeed) {
				posX = enemy.posX;
			}
			if (Math.abs(posY - (enemy.hitTop + (enemy.hitHeight >> 1))) <= pullSpeed) {
				posY = enemy.hitTop + (enemy.hitHeight >> 1);
			}
			if (posX > enemy.posX) {
			    posX -= pullSpeed; 
			} else if (posX < enemy.posX) {
				posX += pullSpeed;
			}
			if (posY > (enemy.hitTop + (enemy.hitHeight >> 1))) {
			    posY -= pullSpeed; 
			} else if (posY < (enemy.hitTop
			    + (enemy.hitHeight >> 1))) {
				posY += pullSpeed;
			}
			pullSpeed++;
			// The shrinking returnTimer is also the orb size; from 20 it reaches 0 after twenty
			// ticks of flight.
			returnTimer--;
			if (Math.abs(posX - enemy.posX) < 8 &&
			    Math.abs(posY - enemy.hitTop 
				  - (enemy.hitHeight >> 1)) < 8) {
				// Arrival resets the orb fields so a later flight starts fresh, then restores the
				// enemy's mana.
				returning = false;
				returnTimer = 20;
				pullSpeed = 0;
			// The restore is 10 percent of the enemy's maxMp when its elementType pairs with
			// this monster's prop, and 5 percent otherwise. The pairs are element 0 with KIND_5, 1
			// with KIND_1, 2 with KIND_0, 3 with KIND_2, 4 with KIND_3 and 5 with KIND_4. An
			// unknown element restores nothing.
			switch (enemy.elementType) {
			case 0:
			   if (prop != KIND_5) {
			      percent = 5;
			   }
				break;
			case 1:
			   if (prop != KIND_1) {
			      percent = 5;
			   }
				break;
			case 2:
			   if (prop != KIND_0) {
			      percent = 5;
			   }
				break;
			case 3:
			   if (prop != KIND_2) {
			      percent = 5;
			   }
				break;
			case 4:
			   if (prop != KIND_3) {
			      percent = 5;
			   }
				break;
			case 5:
			   if (prop != KIND_4) {
			      percent = 5;
			   }
				break;
			default:
			   percent = 0;
			}   
				// The gain is a share of maxMp, rounded down and capped at maxMp.
				if (enemy.mp + ((enemy.maxMp * percent) / 100) >
					enemy.maxMp) {
					// With maxMp 60 and percent 10 the gain is 6, so mp 58 ends at 60.
					enemy.mp = enemy.maxMp;
				} else {
					enemy.mp += ((percent * enemy.maxMp) / 100); 
				}
			}
		}		
	}
	/**
	 * Runs one tick for a combat monster. The AI may change state first; projectiles, status
	 * timers and the heal orb move next; the state switch then advances the animation and applies
	 * that state's rules. The enemy is also kept in target for the fire rain hits in drawEffects.
	 */
	public void update(Monster enemy) {
	this.target = enemy;
	updateAI(enemy);
	updateRushAttack(enemy);
	updateSlashAttack(enemy);
	updateStatusTimers();
	updateHomingHeal(enemy);
	switch (state) {
	    // Dead: the orb flies to the enemy
		case MON_DEAD:
			updateReturnToTarget(enemy);
			break;
		// Waking up
		case MON_WAKE:
			// The wake animation waits until the monster has been drawn right of the first fifth
			// of the screen and still on it; once started it keeps playing even if it leaves that
			// band.
			if (screenX > (GameUtil.screenWidth / 5) &&
				screenX < GameUtil.screenWidth) {
			   wakeStarted = true;	
			}
			if (wakeStarted) {
				// Reaching the last frame ends the wake, so idle replaces that frame before it is
				// drawn.
				frameIndex = ++frameIndex % curFrames.length;
				if (frameIndex == curFrames.length - 1) {
					aiChoice = 0;
					setState(MON_IDLE);
					entered = true;
				}
			}
			break;
		// Stand
		case MON_IDLE:
			frameIndex = ++frameIndex % curFrames.length;
			break;
		// Move
		case MON_MOVE:
			// moveDir is 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6 down-left and 7
			// down-right. Diagonals move at half speed on each axis. Movement stops at scrollLimit
			// at the top, at the screen bottom plus screenTopY, at the left screen edge and at
			// mapPixelWidth.
			switch (moveDir) {
				// Top
				case 0:
					if (posY > StageScene.scrollLimit) {
						posY -= speed;
					}
				    break;
				// Bottom
				case 1:
					if (screenY < GameUtil.screenHeight + GameUtil.screenTopY) {
						posY += speed;
					}
					break;
				// Left
				case 2:
					if (screenX > 0) {
						posX -= speed;
					}
					break;
				// Right
				case 3:
					if (posX < StageScene.mapPixelWidth) {
						posX += speed;
					}
					break;
				// Upper left
				case 4:
					if (screenX > 0) {
						posX -= (speed >> 1);
					}
					if (posY > StageScene.scrollLimit) {
						posY -= (speed >> 1);
					}
					break;
				// Upper right
				case 5:
					if (posX < StageScene.mapPixelWidth) {
						posX += (speed >> 1);
					}
					if (posY > StageScene.scrollLimit) {
						posY -= (speed >> 1);
					}
					break;
				// Lower left
				case 6:
					if (screenX > 0) {
						posX -= (speed >> 1);
					}
					if (screenY < GameUtil.screenHeight + GameUtil.screenTopY) {
						posY += (speed >> 1);
					}
					break;
				// Lower right
				case 7:
					if (posX < StageScene.mapPixelWidth) {
						posX += (speed >> 1);
					}
					if (screenY < GameUtil.screenHeight + GameUtil.screenTopY) {
						posY += (speed >> 1);
					}
					break;
				default:
					break;
			}
			frameIndex = ++frameIndex % curFrames.length;
			break;
			// Attack
		case MON_ATTACK:
			attackTarget(enemy, atkBoxes);
			break;
		// Hurt
		case MON_HURT :
			if (!hitEffectStarted) {
				effectOn = true;
				// hitEffectStarted makes the hit effect start only once per hurt state, and
				// setState(MON_HURT) clears it again. The effect is flipped according to the
				// attacker's facing.
				effectFrame = 0;
				if (enemy.faceLeft) {
					flipped = false;
				} else {
					flipped = true;
				}
				effectVariant = randomRange(2);
				hitEffectStarted = true;
			}
			staggered = true;
			// On the last hurt frame the monster returns to idle and rolls a new action, which may
			// start walking at once.
			if (frameIndex == curFrames.length - 1) {
				setState(MON_IDLE);
				staggered = false;
				attackTimer = 0;
				chooseAction();
			}
			frameIndex = ++frameIndex % curFrames.length;
			// Death: experience goes to the enemy unless it is at level 50, a level-up is flagged
			// when its curExp reaches expToLevel, and aiChoice -1 stops the AI.
			if (hp <= 0) {
				if (enemy.level != 50) {
					enemy.curExp += exp;
				}
				if (enemy.curExp >= enemy.expToLevel) {
					enemy.levelUpPending = true;
				}
				setState(MON_DYING);
				aiChoice = -1;
			}
			break;
		// Ranged attack: launches the rush projectile at the end
		case MON_RUSH:
			// The projectile launches after the wind-up's last frame from the body's middle,
			// heading the way the monster faces.
			if (frameIndex == curFrames.length - 1) {
				setState(MON_IDLE);
				hitLanded = true;
				rushing = true;
				rushX = screenX;
				rushY = screenY - (hitHeight >> 1);
				if (!faceLeft) {
					rushDir = 0;
				} else {
					rushDir = TRANS_MIRROR;
				}
				rushDist = 0;
			}
			frameIndex = ++frameIndex % curFrames.length;
			break;
		// Monster drop items and death
		case MON_DYING:
			// At the end of the death animation the orb flight starts with size 20, the monster
			// becomes dead, loot is rolled and the kill is counted.
			if (frameIndex == curFrames.length - 1) {	
				returning = true;
				returnTimer = 20;
				setState(MON_DEAD);				
		        // Drop random items
				int roll = randomRange(1000);
				// roll picks a band of the cumulative odds per thousand: odds {100, 50} give the
				// first item on 0 to 99, the second on 100 to 149 and nothing from 150 up. Bands
				// past 1000 are never reached, and dropItemId 0 means no drop.
				dropItemId = 0;
				int upper = 0;
			    for (int i = 0; i < dropOdds.length; i++) {
			    	int lower = i == 0 ? 0 : upper;
			    	upper += dropOdds[i];			    				    	
			    	if (roll >= lower &&
			    		roll < upper) {
			    		dropItemId = dropItems[i];
			    	}
			    }
			    // The drop's top-left is the hit box's left half-width from the feet and the
			    // body's top, sized by GameScreen.images[9].
			    if (dropItemId != 0) {
			    	dropSeqSet = true;
			    	canPickup = true;
			    	dropX = posX -
			    		(hitWidth >> 1);
			    	dropY = posY - bodyHeight;	
			        dropWidth =
			            GameScreen.images[9].getWidth();
			        dropHeight =
			            GameScreen.images[9].getHeight();
			    }
			    // Defeating monster 5 sets boss1Beaten and rewrites the stage and scene links on
			    // both sides.
			    if (monsterId == 5) {
			    		StageScene.boss1Beaten = true;
	                    StageScene.stageVariant = 2;
			    		StageScene.rightStage = 1;
			            StageScene.leftStage = 1;
			            StageScene.rightScene = 5;
			            StageScene.leftScene = 5;
			    }
			    // enemyKills is indexed by monsterId - 1, so ids start at 1.
			    Task.enemyKills[monsterId - 1]++;
			    enemy.gold += gold;
			}
			// Runs after setState(MON_DEAD) reset the frame, so the dead state starts at frame 1;
			// a dead monster draws only the orb and drop.
			frameIndex = ++frameIndex % curFrames.length;
			break;
		// Second attack
		case MON_ATTACK2:
			attackTarget(enemy, atk1Boxes);
			break;
		// Knocked down
		case 21 :
			if (!hitEffectStarted) {
				effectOn = true;
				effectFrame = 0;
				if (enemy.faceLeft) {
					flipped = false;
				} else {
					flipped = true;
				}
				effectVariant = randomRange(2);
				hitEffectStarted = true;
			}
			staggered = true;
			if (frameIndex == curFrames.length - 1) {
				setState(MON_IDLE);
				staggered = false;
				attackTimer = 0;
				aiChoice = 0;
			}
			frameIndex = ++frameIndex % curFrames.length;
			if (hp <= 0) {
				if (enemy.level != 50) {
					enemy.curExp += exp;
				}
				if (enemy.curExp >= enemy.expToLevel) {
					enemy.levelUpPending = true;
				}
				setState(MON_DYING);
				aiChoice = -1;
			}
			break;
		// Knocked away
		case 22:			
			// Knocked away: slides 6 px per tick against its facing until its body has left the
			// screen, then idles. It can still die while sliding.
			if (!faceLeft) {
				posX -= 6;
				if (screenX + halfBodyWidth < 0) {
					setState(MON_IDLE);
					staggered = false;
					attackTimer = 0;
					aiChoice = 0;
				}				
			} else {
				posX += 6;
				if (screenX - halfBodyWidth > GameUtil.screenWidth) {
					setState(MON_IDLE);
					staggered = false;
					attackTimer = 0;
					aiChoice = 0;
				}
			}
			if (hp <= 0) {
				if (enemy.level != 50) {
					enemy.curExp += exp;
				}
				if (enemy.curExp >= enemy.expToLevel) {
					enemy.levelUpPending = true;
				}
				setState(MON_DYING);
				aiChoice = -1;
			}
			break;
		case 23:
			// From frame 3 on, the aim point is fixed once at the faced hit box edge and then
			// pushed forward 4 px per draw by drawTargetLine. On every tick that the 10 by 6 box
			// at the aim point overlaps the enemy, with the monster within 10 px in y, atkTd is
			// dealt again.
			if (frameIndex > 2) {
				if (!aiming) {
					aiming = true;
					if (faceLeft) {
					    aimX = hitLeft;	
					} else {
						aimX = hitLeft + hitWidth;
					}
				}
				if (Math.abs(posY - enemy.posY) < 10 && 
						GameUtil.intersects(
					aimX, aimY,
					10, 6,
					enemy.hitLeft, enemy.hitTop,
					enemy.hitWidth, enemy.hitHeight)) {
					dealDamage(enemy, atkTd);
					if (countsKills) {
						killCount++;
					}
				}
			}
			frameIndex = ++frameIndex % curFrames.length;
			// The shot ends when the animation reaches its last frame, so that frame never runs
			// through this case.
			if (frameIndex >= curFrames.length - 1) {
				aiming = false;
				setState(MON_IDLE);
				chooseAction();
			}
			break;
		case 26:
			if (frameIndex == curFrames.length - 1) {
				setState(MON_IDLE);
				slashLanded = true;
				slashing = true;
				rushX = screenX;
				rushY = screenY - (hitHeight >> 1);
				if (!faceLeft) {
					rushDir = 0;
				} else {
					rushDir = TRANS_MIRROR;
				}
				rushDist = 0;
			}
			frameIndex = ++frameIndex % curFrames.length;
			break;
		case 29:
			frameIndex = ++frameIndex % curFrames.length;
			fireTimer++;
			// The fire rain state lasts six times the idle animation length: 4 idle frames give 24
			// ticks. Ending it also stops the fire drawing, even for fires still falling.
			if (fireTimer >= curFrames.length * 6) {
				fireActiveFlag = false;
				setState(MON_IDLE);
				chooseAction();
				break;
			}
			break;
		default:
			break;
		}
	}

	

	/**
	 * Set once the wake animation has started.
	 */
	boolean wakeStarted = false;
	/**
	 * False until the wake animation finishes or spawnAt skips it; until then updateAI does
	 * nothing and the hit box ignores boundsOffsetY.
	 */
	public boolean entered = false;
	
	/**
	 * Enemy from the latest update; fires blasting in drawEffects need update to have run at least
	 * once.
	 */
	Monster target = null;
	
	/**
	 * aiming is on during the aimed shot; aimX is the aim point in screen x, advanced by
	 * drawTargetLine, and aimY the y it last passed.
	 */
	boolean aiming = false;
		
	int aimX = 0;
	int aimY = 0;	
	
	/**
	 * 0 hides the charge indicator; 1 to 4 pick a sequence in setChargeLevel.
	 */
	public int chargeLevel = 0;
	public boolean chargeFlagB = false;
	
	int chargeTimer = 0;
	/**
	 * chargeIndex walks chargeSeq once while chargeStep is 0, then chargeStep 1 holds the last
	 * image.
	 */
	int[] chargeSeq = null;
	int chargeIndex = 0;
	int chargeStep = 0;
	
	/**
	 * Outer, middle and inner orb colours as 0xRRGGBB values, one triple per element kind.
	 */
	static final int[] orbColorsA = new int[]{6821888, 14960664, 16753752};
	static final int[] orbColorsB = new int[]{4748424, 9488632, 12055805};
	static final int[] orbColorsC = new int[]{1907987, 7819047, 11103537};
	static final int[] orbColorsD = new int[]{1135905, 885823, 3986541};
	static final int[] orbColorsE = new int[]{6315828, 10528134, 16777159};
	static final int[] orbColorsF = new int[]{0, 1907997, 5855577};
	
	/**
	 * Charge image sequences into GameScreen.chargeImages: drawCharge shows entries 0 to 7 once,
	 * then holds entry 8.
	 */
	public static final int[] chargeSeqA = new int[]{0, 0, 13, 13, 14, 14, 15, 15, 16,}; 
	public static final int[] chargeSeqB = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4,}; 
	public static final int[] chargeSeqC = new int[]{0, 0, 5, 5, 6, 6, 7, 7, 8,}; 
	public static final int[] chargeSeqD = new int[]{0, 0, 9, 9, 10, 10, 11, 11, 12,}; 
    
	/**
	 * Parallel drop tables read together in MON_DYING: dropOdds in parts per thousand and
	 * dropItems the matching item ids. aiTable supplies the ten action choices for chooseAction.
	 */
	public int[] dropOdds;
	public int[] dropItems;
	public int[] aiTable;
	
	/**
	 * Builds a simple one-sprite object; attribute needs at least six entries: x, y, viewRange,
	 * labelOffsetY, bodyWidth and bodyHeight.
	 */
	public Monster(
		Image sprite,
		int[] attribute) {
		// Loading monster sprite
		this.sprite = sprite;
		// Loading monster properties
		this.posX = attribute[0];
		this.posY = attribute[1];
		this.viewRange = attribute[2];
		this.labelOffsetY = attribute[3];
		this.bodyWidth = attribute[4];
		this.halfBodyWidth = this.bodyWidth >> 1;
		this.bodyHeight = attribute[5];
		// Object identification
		type = TYPE_SIMPLE;
		instanceCount++;
	}	
	
	/**
	 * Initialised from posY before any constructor body runs, so it starts at -1; setState(29)
	 * sets it to the real feet line.
	 */
	int fireBaseY = posY;	
	
	/**
	 * Advances the four status slots by one tick each: drain hurts over time, freeze pins the
	 * monster in idle, and slow and defence down give back their stored amounts when they expire.
	 */
	public void updateStatusTimers() {
		if (timerActive[STATUS_DRAIN]) {
			drainTimer++;
			// The check passes only when drainTimer exceeds 1000 / DELAY, so with DELAY 50 damage
			// lands every 21st tick.
			if (drainTimer > 1000 / GameScreen.DELAY) {
				hp -= drainDamage[drainLevel];
				effectOn = true;
				drainTimer = 0;
			}			
			// A drain that empties hp puts the monster in MON_HURT, where update handles the
			// death, and ends the drain on this same tick.
			if (hp <= 0) {
				setState(MON_HURT);
				timers[STATUS_DRAIN] = -1;
			}			
			if (tickTimer(STATUS_DRAIN)) {
				timerActive[STATUS_DRAIN] = false;
				drainTimer = 0;
				statusIcons.removeElement(new Integer(14));
			}
		}	
		// Freeze forces idle and choice 0 every tick; updateAI ran earlier in the same update, so
		// its state change is overridden until the freeze ends.
		if (timerActive[STATUS_FREEZE]) {
			setState(MON_IDLE);
			aiChoice = 0;
			if (hp <= 0) {
				setState(MON_HURT);
				timers[STATUS_FREEZE] = -1;
			}			
			if (tickTimer(STATUS_FREEZE)) {
				timerActive[STATUS_FREEZE] = false;
				statusIcons.removeElement(new Integer(13));
			}
		}
		if (timerActive[STATUS_SLOW]) {
		   if (tickTimer(STATUS_SLOW)) {
			   speed += timerValues[STATUS_SLOW];
			   timerActive[STATUS_SLOW] = false;
			   statusIcons.removeElement(new Integer(15));
		   }
		}
		if (timerActive[STATUS_DEF_DOWN]) {
			   if (tickTimer(STATUS_DEF_DOWN)) {
				   def += timerValues[STATUS_DEF_DOWN];
				   timerActive[STATUS_DEF_DOWN] = false;
				   statusIcons.removeElement(new Integer(12));
			   }
			}
	}
	
	/**
	 * While aiming, draws a three-pixel line from the hit box edge at (x, y) to the aim point, a
	 * second line from the box bottom, and a 10 by 6 ellipse at the aim point. Each call moves the
	 * aim point 4 px the way the monster faces and stores lineY in aimY, so the shot advances once
	 * per draw.
	 */
	public void drawTargetLine(Graphics gInterface, int x, int y, int lineY) {
		if (aiming) {
			gInterface.setColor(0x000000);
			gInterface.drawLine(x - 1, y, aimX - 1, lineY);
			gInterface.setColor(0x00FF0000);
			gInterface.drawLine(x, y, aimX, lineY);
			gInterface.setColor(0x000000);
			gInterface.drawLine(x + 1, y, aimX + 1, lineY);
			gInterface.drawLine(x, hitHeight + y, aimX, lineY);
			gInterface.setColor(0x000000);
			gInterface.fillArc(aimX - 5, lineY, 10, 6, 0, 360);
			if (faceLeft) {
				aimX -= 4;
			} else {
				aimX += 4;
			}
			aimY = lineY;
		}
	}
	
	/**
	 * returning is on while the death orb flies; returnTimer is its size and pullSpeed its growing
	 * step.
	 */
	boolean returning = false;
	int returnTimer = 0;
	
	/**
	 * drawDrop plays dropImages 0 to 3 from this sequence and then holds dropImages 5.
	 */
	int[] dropSeq = new int[]{0, 1, 2, 3, 4};	
	
	int pullSpeed = 0;
	
	/**
	 * 0 means no item dropped.
	 */
	public int dropItemId;
	
	int dropSeqIndex = 0;
	public int dropX, dropY;

	public int dropWidth;
	public int dropHeight;

	/**
	 * dropSeqSet turns the drop drawing on; once dropDone is set, dropImages 6 shows for 20 more
	 * draws and the fields reset.
	 */
	public boolean dropSeqSet = false;	
	public boolean dropDone = false;
	public boolean canPickup = false;
	public int hpBarTimer = 0;
	int dropTimer = 0;

	public static int healIndex = 0;

	/**
	 * Draws the death orb as three filled circles centred on (x, y): diameter 2 * size, then size
	 * plus half of size, then half of that; size 20 gives 40, 30 and 15. The colour triple follows
	 * prop, so prop must be one of KIND_0 to KIND_5.
	 */
	public void drawOrbEffect(Graphics g, int x, int y, int size) {
		if (returning) {
			int[] colors;
			switch (prop) {
				case KIND_0:
					colors = orbColorsB;
					break;
				case KIND_1:
					colors = orbColorsA;
					break;
				case KIND_2:
					colors = orbColorsD;
					break;
				case KIND_3:
					colors = orbColorsC;
					break;				
				case KIND_4:
					colors = orbColorsE;
					break;
				case KIND_5:
					colors = orbColorsF;
					break;				
				default:
					colors = null;
					break;
			}
			int size1 = size << 1;
			int size2 = size + (size >> 1);
			int size3 = size2 >> 1;
			int left = x - size;
			int top = y - size;			
			g.setColor(colors[0]);
			g.fillArc(left, top, size1, size1, 0, 360);
			g.setColor(colors[1]);
			g.fillArc(
				x - (size2 >> 1), y - (size2 >> 1),
				size2, size2, 0, 360);
			g.setColor(colors[2]);
			g.fillArc(
				x - (size3 >> 1), y - (size3 >> 1),
				size3, size3, 0, 360);
		}
	}	
	
	/**
	 * Draws the drop at its world position for the camera at (wrapRange, y), advancing the opening
	 * sequence one image per call before holding.
	 */
	public void drawDrop(Graphics gInterface, int wrapRange, int y) {
		if (dropSeqSet) {
			if (dropSeqIndex == dropSeq.length - 1) {
				if (!dropDone) {
					gInterface.drawImage(GameScreen.dropImages[5], dropX - wrapRange, dropY - y, 0);
				} else {
					dropTimer++;
					if (dropTimer > 20) {
						dropSeqSet = false;
						dropTimer = 0;
						dropSeqIndex = 0;
						dropDone = false;
					}
					gInterface.drawImage(GameScreen.dropImages[6], dropX - wrapRange, dropY - y, 0);
				}
			} else {
				gInterface.drawImage(GameScreen.dropImages[dropSeq[dropSeqIndex]], dropX - wrapRange, dropY - y, 0);
				dropSeqIndex = ++dropSeqIndex % dropSeq.length;
			}
		}
	}
	
	/**
	 * Draws the charge indicator with its bottom 20 px above y - labelOffsetY while chargeLevel is
	 * not 0.
	 */
	public void drawCharge(Graphics gInterface, int x, int y) {
		if (chargeLevel != 0) {
			switch (chargeStep) {
				case 0:
					gInterface.drawImage(GameScreen.chargeImages[chargeSeq[chargeIndex]], x, y - labelOffsetY - 20, 33);
					chargeIndex++;
					if (chargeIndex == chargeSeq.length - 1) {
						chargeStep = 1;
					}
					break;
				case 1:
					gInterface.drawImage(GameScreen.chargeImages[chargeSeq[chargeSeq.length - 1]], x, y - labelOffsetY - 20, 33);
					break;
				default:
					break;
			}
		}
	}
	
	int fireStep = 0;
	int fireDone = 0;
	int fireW = 0;
	int fireH = 0;
	
 /**
  * Draws this monster's effects. While its fire rain runs and the shared lastEffect is 115, each
  * fire falls 16 px per call, lands on its line with a stage shake, then blasts for 20 calls,
  * testing target through checkSkillHit on each; once every fire is spent the rain flag clears and
  * movement is allowed again. Fires advance only on calls, and draw makes them only while the
  * monster is on screen.
  */
 public void drawEffects(Graphics gInterface, int wrapRange, int y) {
	 if (fireActiveFlag) {
			switch (lastEffect) {
			case 115:
			    for (int i = 0; i < fireX.length; i++) {
			    	switch (fireState[i]) {
			    	// Falling
			    	case 0:
				    	gInterface.drawImage(
				    			fireImages[(GameScreen.animFrame % 2) + 21],
				    			fireX[i] - wrapRange,
				    			fireY[i] + fireOffset[i],
				    			33);
				    	fireY[i] += 16;
				    	// Lands when the drawn y, fireY + fireOffset, passes the starting feet
				    	// line less the camera y plus the fire's drift, and snaps to that line.
				    	if (fireY[i] >
				    	    -fireOffset[i] +
	    			        fireBaseY - cameraY +
	    			        fireDrift[i]) {
				    		fireY[i] =
				    	    -fireOffset[i] +
			    			fireBaseY - cameraY +
			    			fireDrift[i];
				    		fireState[i] = 1;
				    		StageScene.startShake();
				    	}				    	
			    		break;
			    	// Blasting
			    	case 1:
                        if (fireActive[i]) {
							gInterface.drawImage(
				    			fireImages[(GameScreen.animFrame % 3) + 23],
				    			fireX[i] - wrapRange,
				    			fireY[i] + fireOffset[i],
				    			33);
							// The blast box comes from the fire's position less the camera and
							// screenTopY, raised 20 px and sized by the blast image, for
							// checkSkillHit's screen coordinates.
							int rectX = fireX[i] - cameraX - (fireW >> 1);
							int rectY = fireY[i] + fireOffset[i] - cameraY -
								GameUtil.screenTopY;
							checkSkillHit(
								target, rectX, rectY - 20,
								fireW, fireH, 115);
							fireLife[i]--;
							if (fireLife[i] == 0) {
								fireActive[i] = false;
								firesDone++;
								if (firesDone == fireX.length) {
									fireActiveFlag = false;
									canMove = true;
								}
								
							}
						}
                        break;
			    	default:
			    		break;
			    	}			    			    		
			    }
				break;
			default:
				break;
			}
		}
	// Only monsters in range, on screen and not dead draw the shared effect.
	if (inRange && inView && state != MON_DEAD) {
	switch (lastEffect) {
	case EVENT_119:
		gInterface.drawImage(
		    GameScreen.magicImages[effectIndices[
                GameScreen.animFrame % effectIndices.length]],
                screenX, screenY, 0x00000021);			
		drawSpecialEffect(gInterface);
		break;
	// Two images placed jumpArc[healIndex] px left and right of the feet.
	case EVENT_120:
		    gInterface.drawImage(
				GameScreen.magicImages[38], screenX + jumpArc[healIndex], screenY, 0x00000021);
		    gInterface.drawImage(
				GameScreen.magicImages[39], screenX - jumpArc[healIndex], screenY, 0x00000021);
			break;
	default:
		break;
	}
	}
	}
}
