package game;

import com.engine.core.gfx.Graphics;
import com.engine.core.gfx.Image;

/**
 * This Monster subclass maps its state to an animation slot per kindId. It also sets up skill
 * effects: falling columns, timed slots, and effects started on the owner sprite.
 */
public class Player2
extends Monster {
    static final int MAX_SLOTS = 3;
    /**
     * These are count tables, indexed by a counters entry divided by 10 (or by 20 for
     * FRAMES_SEQ_D). Every entry is at least 1, so a lookup never yields zero.
     */
    public static final int[] FRAMES_SEQ_A = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static final int[] FRAMES_SEQ_B = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static final int[] FRAMES_SEQ_C = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    public static final int[] FRAMES_SEQ_D = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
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
    Monster[] children;
    public EffectSprite owner = null;
    public int[][] hitboxA = (int[][])null;
    public int[][] altLayout = (int[][])null;
    public int[][] layoutA = (int[][])null;
    public int[][] layoutB = (int[][])null;
    public int[][] layoutC = (int[][])null;
    public int[][] layoutD = (int[][])null;
    public int[][] layoutE = (int[][])null;
    public int[][] layoutF = (int[][])null;
    public int[][] activeLayout = (int[][])null;
    Image[] effectImages = null;
    Image[] sprites = null;
    boolean active = false;
    int baseX = 0;
    int baseY = 0;
    int attackWidth = 0;
    int attackHeight = 0;
    boolean facingLeft = true;
    /**
     * This holds 39 entries, and setState reads indices up to 38.
     */
    public int[] counters = new int[39];
    int frameIndex2 = 0;
    boolean idleFlag = true;
    boolean leftActive = true;
    boolean canDefend = true;
    int scrollX = 0;
    int scrollY = 0;
    boolean guardFlag = false;
    int energyA = 0;
    int energyB = 0;
    int phase = 0;
    int delayCount = 0;
    int frameStep = 0;
    int[][] activeTable = (int[][])null;
    final int[][] effectTableA = new int[][]{{53, 33554485, 53}, {52, 33554484, 52}};

    @Override
    public void setState(int newState) {
        // Only a real change of state resets frameIndex and runs the setup below. Setting the
        // current state again does nothing, so re-entering a skill state never restarts it.
        if (this.state != newState) {
            this.frameIndex = 0;
            this.state = newState;
            // In the first stage, each kindId maps the new state to an animation slot. Kinds
            // outside 0 to 5, and states a kind does not list, keep the current slot.
            switch (this.kindId) {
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
                        case 59: {
                            this.setSlot(16);
                            // If effect slot 3 is already running, only the animation slot
                            // changes. Its saved magic, delta and timer are not restarted.
                            if (Item.effectActive[3]) break;
                            Item.effectActive[3] = true;
                            Item.effectSaved[3] = this.magic;
                            Item.effectDelta[3] = EffectSprite.computeParams(this.counters[34], 34, EffectSprite.levelParams)[0];
                            // The timer is 60 * params[3] * 20, so a params[3] of 2 gives 2400
                            // ticks. The delta comes from params[0] of an identical computeParams
                            // call.
                            Item.effectTimer[3] = 60 * EffectSprite.computeParams(this.counters[34], 34, EffectSprite.levelParams)[3] * 20;
                            StageScene.addIcon(new Integer(6));
                            this.resetAnimation(true);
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
            // The second stage runs for every kindId and does the per-state effect setup. sprites,
            // owner, children and effectImages are dereferenced here and must be set before these
            // states are entered.
            switch (newState) {
                case 4: {
                    this.actionFlag = false;
                    break;
                }
                case 24: {
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 111;
                    this.baseX = this.posX;
                    this.baseY = this.posY;
                    // phase and delayCount restart at 0 so the effect sequence begins from its
                    // first step.
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    break;
                }
                case 28: {
                    this.frameStep = 0;
                    this.active = true;
                    // Unlike states 24 and 27, this state hides the owner while its effect runs.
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
                case 25: {
                    Monster.lastEffect = 112;
                    this.owner.inView = true;
                    if (this.facingLeft) {
                        // The effect origin sits 80 pixels from posX: plus 80 when facingLeft,
                        // minus 80 otherwise. For example, posX 100 facing left gives baseX 180.
                        this.baseX = this.posX + 80;
                    } else {
                        this.baseX = this.posX - 80;
                    }
                    this.baseY = this.posY;
                    this.attackWidth = this.sprites[1].getWidth();
                    this.attackHeight = this.sprites[1].getHeight();
                    // The origin and size are packed as {x, y, width, height} and handed to the
                    // owner with counters[1] and effect id 112.
                    int[] arrn = new int[]{this.baseX, this.baseY, this.attackWidth, this.attackHeight};
                    this.owner.start(this.counters[1], 112, arrn);
                    break;
                }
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
                    int n = this.counters[2] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.counters[2]];
                    // The column count steps up every ten points of counters[2]. For example, 25
                    // selects FRAMES_SEQ_B[2], which is 5 columns. counters[2] must stay below 100
                    // to index the ten-entry table.
                    int n2 = Player2.FRAMES_SEQ_B[this.counters[2] / 10];
                    this.columnX = new int[n2];
                    this.columnHeight = new int[n2];
                    this.columnY = new int[n2];
                    this.columnBase = new int[n2];
                    this.columnState = new int[n2];
                    this.columnTimer = new int[n2];
                    this.alive = new boolean[n2];
                    this.columnsDone = 0;
                    int i = 0;
                    while (i < this.columnX.length) {
                        if (this.facingLeft) {
                            // Facing left, each column starts screenWidth/2 + 40 past scrollX,
                            // plus a random offset bounded by screenWidth/2 - 40. On a 240-wide
                            // screen that is a start 160 past scrollX with an 80 pixel spread.
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 - 40) + this.scrollX + GameUtil.screenWidth / 2 + 40;
                        } else {
                            // Otherwise each column starts 40 before scrollX, with the random
                            // offset bounded by screenWidth/2 + 40.
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 + 40) + this.scrollX - 40;
                        }
                        this.columnHeight[i] = - Monster.randomRange(GameUtil.screenHeight);
                        this.columnY[i] = 0;
                        this.columnState[i] = 0;
                        this.columnTimer[i] = 20;
                        this.alive[i] = true;
                        ++i;
                    }
                    i = 0;
                    // The first half of the columns get negated random bases and the rest positive
                    // ones. Because length/2 rounds down, an odd count puts the extra column in
                    // the second half, so 5 columns split 2 and 3.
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
                    this.attackWidth = this.sprites[23].getWidth();
                    this.attackHeight = this.sprites[23].getHeight();
                    break;
                }
                case 30: {
                    this.canDefend = false;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 116;
                    int n = this.counters[3] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.counters[3]];
                    // For example, counters[3] of 37 selects FRAMES_SEQ_A[3], which is 4 columns.
                    // Values of 100 or more run past the table.
                    int n3 = Player2.FRAMES_SEQ_A[this.counters[3] / 10];
                    this.columnX = new int[n3];
                    this.columnHeight = new int[n3];
                    this.columnY = new int[n3];
                    this.columnBase = new int[n3];
                    this.columnState = new int[n3];
                    this.columnTimer = new int[n3];
                    this.alive = new boolean[n3];
                    this.columnsDone = 0;
                    int[] arrn = new int[this.columnX.length];
                    int n4 = 0;
                    int i = 0;
                    // Collect indices of live, on-screen children as targets
                    while (i < this.children.length) {
                        int n5 = this.children[i] == null ? 0 : 1;
                        if (n5 == 0) {
                            ++i;
                            continue;
                        }
                        // A child counts only when it is present, its state is not -1, its
                        // monsterId is non-zero, and it lies less than half a screen width away
                        // horizontally. The chained bitwise ands act as one logical and.
                        n5 &= this.children[i].state == -1 ? 0 : 1;
                        n5 &= this.children[i].monsterId == 0 ? 0 : 1;
                        if (((n5 &= Math.abs(this.children[i].posX - this.posX) < GameUtil.screenWidth / 2 ? 1 : 0) != 0 ? 1 : 0) != 0) {
                            arrn[n4] = i;
                            // The scan stops once every column has a target, so only the first
                            // matches in children order are used.
                            if (++n4 > arrn.length - 1) break;
                        }
                        ++i;
                    }
                    i = 0;
                    // Columns with no matching child keep index 0 in arrn and so take the position
                    // of children[0]. children[0] must therefore be non-null whenever fewer
                    // children qualify than there are columns.
                    while (i < arrn.length) {
                        this.columnX[i] = this.children[arrn[i]].posX;
                        this.columnHeight[i] = this.children[arrn[i]].posY;
                        this.columnY[i] = 0;
                        this.columnState[i] = 0;
                        this.columnTimer[i] = Monster.randomRange(20);
                        this.alive[i] = true;
                        ++i;
                    }
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[29].getWidth();
                    this.attackHeight = this.sprites[26].getHeight();
                    break;
                }
                case 31: {
                    this.leftActive = false;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 117;
                    // The effect id is recorded on the owner as well as in Monster.lastEffect.
                    this.owner.lastEffect = 117;
                    int n = this.counters[6] >= Player2.FRAMES_SEQ_D.length ? Player2.FRAMES_SEQ_D[Player2.FRAMES_SEQ_D.length - 1] : Player2.FRAMES_SEQ_D[this.counters[6]];
                    // This steps every twenty points instead of ten. For example, counters[6] of
                    // 45 selects FRAMES_SEQ_D[2], which is 3 slots. counters[6] must stay below
                    // 200.
                    int n6 = Player2.FRAMES_SEQ_D[this.counters[6] / 20];
                    this.slotFrames = new int[n6];
                    this.slotTimers = new int[n6];
                    this.slotCount = 0;
                    int i = 0;
                    while (i < this.slotFrames.length) {
                        this.slotFrames[i] = 0;
                        this.slotTimers[i] = 5;
                        ++i;
                    }
                    this.baseX = this.posX;
                    // The slot effect is drawn from 20 pixels above the body position.
                    this.baseY = this.posY - 20;
                    this.phase = 0;
                    this.delayCount = 0;
                    this.attackWidth = this.sprites[31].getWidth();
                    this.attackHeight = this.sprites[31].getHeight();
                    break;
                }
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
                    this.owner.start(this.counters[7], 118, arrn);
                    // The owner is anchored to this object only after start has been called.
                    this.owner.anchor = this;
                    break;
                }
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
                    // This also restarts Monster.healIndex at 0, which state 33 leaves alone.
                    Monster.healIndex = 0;
                    Monster.lastEffect = 120;
                    break;
                }
                case 35: {
                    this.idleFlag = false;
                    this.frameIndex2 = 0;
                    this.owner.inView = true;
                    // The cell size is taken from effectImages[27], not from sprites.
                    this.spawnItems(121, 10, this.effectImages[27].getWidth(), this.effectImages[27].getHeight());
                    break;
                }
                case 62: {
                    this.idleFlag = false;
                    this.frameIndex2 = 0;
                    this.owner.inView = true;
                    // States 62 and 60 spawn a fixed ten columns. Each column is 60 pixels wide
                    // and a full screen tall.
                    this.spawnItems(126, 10, 60, GameUtil.screenHeight);
                    break;
                }
                case 63: {
                    this.idleFlag = false;
                    this.frameIndex2 = 0;
                    this.owner.inView = true;
                    // counters[38] must stay below 100. A value of 0 gives FRAMES_SEQ_C[0], which
                    // is 2 items.
                    int n = Player2.FRAMES_SEQ_C[this.counters[38] / 10];
                    this.spawnItems(129, n, 60, GameUtil.screenHeight);
                    break;
                }
                case 60: {
                    this.idleFlag = false;
                    this.frameIndex2 = 0;
                    this.owner.inView = true;
                    this.spawnItems(127, 10, 60, GameUtil.screenHeight);
                    break;
                }
                case 61: {
                    this.frameStep = 0;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 128;
                    this.baseX = this.posX;
                    this.baseY = this.posY;
                    this.phase = 0;
                    this.delayCount = 0;
                    // This state uses a fixed 20 by 20 box instead of a sprite's size.
                    this.attackWidth = 20;
                    this.attackHeight = 20;
                    break;
                }
                case 51: {
                    this.idleFlag = false;
                    this.frameIndex2 = 0;
                    this.owner.inView = true;
                    int n = this.counters[26] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.counters[26]];
                    // The item count is FRAMES_SEQ_A[counters[26] / 10]. For example, 0 to 9 gives
                    // 1 and 10 to 19 gives 2. The cell size comes from sprites[47].
                    this.spawnItems(124, Player2.FRAMES_SEQ_A[this.counters[26] / 10], this.sprites[47].getWidth(), this.sprites[47].getHeight());
                    break;
                }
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
                    this.owner.start(this.counters[18], 123, arrn);
                    // As in state 32, the anchor is set after start.
                    this.owner.anchor = this;
                    break;
                }
                case 56: {
                    this.canDefend = false;
                    this.active = true;
                    this.owner.inView = true;
                    Monster.lastEffect = 125;
                    int n = this.counters[31] >= Player2.FRAMES_SEQ_A.length ? Player2.FRAMES_SEQ_A[Player2.FRAMES_SEQ_A.length - 1] : Player2.FRAMES_SEQ_A[this.counters[31]];
                    // This uses the same stepping as state 30, keyed on counters[31].
                    int n7 = Player2.FRAMES_SEQ_A[this.counters[31] / 10];
                    this.columnX = new int[n7];
                    this.columnHeight = new int[n7];
                    this.columnY = new int[n7];
                    this.columnBase = new int[n7];
                    this.columnState = new int[n7];
                    this.columnTimer = new int[n7];
                    this.alive = new boolean[n7];
                    this.columnsDone = 0;
                    // This uses the same placement as state 29, but each column's timer starts at
                    // 4 instead of 20.
                    int i = 0;
                    while (i < this.columnX.length) {
                        if (this.facingLeft) {
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 - 40) + this.scrollX + GameUtil.screenWidth / 2 + 40;
                        } else {
                            this.columnX[i] = Monster.randomRange(GameUtil.screenWidth / 2 + 40) + this.scrollX - 40;
                        }
                        this.columnHeight[i] = - Monster.randomRange(GameUtil.screenHeight);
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
        // reset runs first so that the fields assigned after it are not overwritten.
        this.reset();
        this.posX = x;
        this.posY = y;
        this.bodyWidth = 40;
        this.halfBodyWidth = this.bodyWidth >> 1;
        // The hit box starts in world coordinates at the spawn point. draw rewrites hitLeft and
        // hitTop in screen coordinates each frame.
        this.hitLeft = x;
        this.hitTop = y;
        this.hitWidth = this.bodyWidth;
        this.hitHeight = 70;
        this.stepX = 0;
        this.moveDir = dir;
        // Only dir 3 clears faceLeft; every other value faces left.
        if (dir == 3) {
            this.faceLeft = false;
        } else {
            this.faceLeft = true;
        }
        this.inView = true;
        // state is assigned directly rather than through setState. No slot mapping or setup runs,
        // and a later setState(1) is ignored because the state already matches.
        this.state = 1;
        this.curFrames = this.idleFrames;
        // The layout and effect table pair is chosen once per spawn from the map type.
        if (StageScene.isNormalMap) {
            this.activeLayout = this.altLayout;
            this.activeTable = this.effectTableA;
        } else {
            this.activeLayout = this.hitboxA;
            this.activeTable = this.effectTable;
        }
        // lastEffect starts at -1, and the ability flags return to their defaults on each spawn.
        Monster.lastEffect = -1;
        this.canDefend = true;
        this.leftActive = true;
        this.idleFlag = true;
    }

    // Places up to n effect columns on live children within half a screen of this one
    public void spawnItems(int index, int n, int cellW, int cellH) {
        // spawnItems hides the owner and records index as Monster.lastEffect before laying out
        // columns.
        this.active = true;
        this.owner.inView = false;
        Monster.lastEffect = index;
        this.columnX = new int[n];
        this.columnHeight = new int[n];
        this.columnY = new int[n];
        this.columnBase = new int[n];
        // columnState is not reallocated here. It keeps the array left by the last setup that
        // created one.
        this.columnTimer = new int[n];
        this.alive = new boolean[n];
        this.columnsDone = 0;
        // This is zero-filled, and only the first n2 entries get real child indices.
        int[] arrn = new int[this.columnX.length];
        int n2 = 0;
        int i = 0;
        while (i < this.children.length) {
            int n3 = this.children[i] == null ? 0 : 1;
            if (n3 == 0) {
                ++i;
                continue;
            }
            n3 &= this.children[i].state == -1 ? 0 : 1;
            n3 &= this.children[i].monsterId == 0 ? 0 : 1;
            if (((n3 &= Math.abs(this.children[i].posX - this.posX) < GameUtil.screenWidth / 2 ? 1 : 0) != 0 ? 1 : 0) != 0) {
                arrn[n2] = i;
                // The scan stops as soon as all n entries are filled, so later children are never
                // considered.
                if (++n2 > arrn.length - 1) break;
            }
            ++i;
        }
        i = 0;
        // As in state 30, unfilled entries of arrn stay 0, so surplus columns copy children[0]'s
        // position. With n of 10, that happens whenever fewer than ten children qualify.
        while (i < arrn.length) {
            this.columnX[i] = this.children[arrn[i]].posX;
            this.columnHeight[i] = this.children[arrn[i]].posY;
            this.columnY[i] = 0;
            this.columnTimer[i] = Monster.randomRange(20);
            this.alive[i] = true;
            ++i;
        }
        this.baseY = this.posY + GameUtil.wrapMode;
        this.phase = 0;
        this.delayCount = 0;
        this.attackWidth = cellW;
        this.attackHeight = cellH;
    }

    /**
     * This runs a skill that was queued by setting guardFlag, using the stored energyA and
     * energyB. The flag is cleared after the call, so each queued request runs once. g is not
     * used.
     */
    public void flushPending(Graphics g) {
        if (this.guardFlag) {
            this.useSkill(this.energyA, this.energyB);
            this.guardFlag = false;
        }
    }

    @Override
    public void draw(Graphics g, int renderCenterX, int renderCenterY) {
        // The render origin is kept in scrollX and scrollY because setState places columns
        // relative to scrollX.
        this.scrollX = renderCenterX;
        this.scrollY = renderCenterY;
        this.screenX = this.posX - renderCenterX;
        this.screenY = this.posY - renderCenterY;
        // The hit box is recomputed in screen space every frame, centred on screenX and ending at
        // screenY.
        this.hitLeft = this.screenX - this.halfBodyWidth;
        this.hitTop = this.screenY - this.hitHeight;
        this.drawState(g, renderCenterX, renderCenterY);
        this.drawFrames(g, this.screenX, this.screenY);
        this.drawPhases(g, renderCenterX, renderCenterY);
        this.drawAttackEffect(g);
        this.drawEffects(g);
        this.drawHitIcon(g);
        this.drawPattern(g, this.screenX, this.hitTop);
        // A queued skill runs only after every layer of this frame has been drawn.
        this.flushPending(g);
        // Debug overlay of the body, attack boxes and hit box
        if (GameUtil.flags[1]) {
            g.setColor(983280);
            g.drawRect(this.screenX - this.halfBodyWidth, this.screenY - this.bodyHeight, this.bodyWidth, this.bodyHeight);
            // Attack box overlays exist only for states 9 to 14. Other states show just the body
            // and hit boxes.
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
            // The rectangle is inset by one pixel on every side so it sits inside the hit box's
            // edges.
            g.drawRect(this.hitLeft + 1, this.hitTop + 1, this.hitWidth - 2, this.hitHeight - 2);
        }
        // This sets the colour on every return, whether or not the debug overlay was drawn.
        g.setColor(16711680);
    }
}
