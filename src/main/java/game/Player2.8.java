package game;

import com.engine.core.gfx.Graphics;

public class Player2 extends Monster {

  /**
   * Rows are indexed by getStep() and must cover 0 to 7; columns give the result for up, left,
   * down and right, in that order.
   */
  public static final int[][] DIRECTION_PAIRS =
      new int[][] { { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 },
          { 1, 2, 5, 6 }, { 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 } };
  long lastTick;
  boolean indexChanged;
  int x;
  int y;
  public int levelValue = 1;
  public int bonusA = 0;
  public int bonusB = 0;
  public int bonusC = 0;
  boolean guardFlag = false;
  int maxEnergy = 40;
  int bufferD;
  public Inventory energyBoard;
  int[][] actionData;
  int actionCount;
  int kind;
  int frame;

  public int getCount() {
    return actionCount;
  }

  public int getFrame() {
    return frame;
  }

  public int getStep() {
    return actionData[kind][3];
  }

  public void turnLeft() {
    setSlotFlag(DIRECTION_PAIRS[getStep()][1]);
  }

  void turnUp() {
    setSlotFlag(DIRECTION_PAIRS[getStep()][0]);
  }

  void turnDown() {
    setSlotFlag(DIRECTION_PAIRS[getStep()][2]);
  }

  void turnRight() {
    setSlotFlag(DIRECTION_PAIRS[getStep()][3]);
  }

  public void advanceFrame() {
    try {
      // A frame count of zero throws here; the exception is printed and frame stays as it was.
      frame = (frame + 1) % getFrameCount();
    } catch (RuntimeException ex) {
      ex.printStackTrace();
    }
    // Clearing this makes the next tick restart lastTick, so the delay of the new frame is counted
    // from that tick.
    indexChanged = false;
  }

  public boolean isFinished() {
    // With a frame count of zero this compares against -1 and is never true.
    return frame == getFrameCount() - 1;
  }

  public void retreatFrame() {
    if (frame == 0) {
      frame = getFrameCount() - 1;
    } else {
      frame--;
    }
    indexChanged = false;
  }

  public int getFrameAngle() {
    // Cyclic rows store an (angle, delay) pair per frame from index 4 on, so frame 2 reads its
    // angle at 8; other rows store one angle per frame, so frame 2 reads index 6.
    return isCyclic() ? actionData[kind][frame * 2 + 4] : actionData[kind][frame + 4];
  }

  public int getFrameCount() {
    return actionData[kind][1];
  }

  public boolean isCyclic() {
    return actionData[kind][2] == 1;
  }

  public int getFrameDelay() {
    // This always uses the paired layout, so it only holds for cyclic rows; tick calls it only
    // when isCyclic() is true.
    return actionData[kind][frame * 2 + 4 + 1];
  }

  public int getFrameOffset() {
    return getFrameTime(getFrameAngle());
  }

  /**
   * Side 2 measures from the left edge, any other side from the right; with a screen width of 240,
   * slot 1 on side 1 gives 192.
   */
  public int getOffsetFor(int slot, int side) {
    int result;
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

  public boolean onPress( int x, int y ) {
    energyBoard.addItem(x, y);
    return true;
  }

  public void levelUp() {
    int maxSkill = 32;
    if (this.levelReady) {
      GameUtil.log(new StringBuffer().append("curExp: ").append(this.exp).toString());
      if (this.level < 50) {
        this.levelValue += 2;
        this.level += 1;
        int hpGain;
        int mpGain;
        switch (this.kindId) {
          case 0:
            // Stats are rebuilt from the level plus bonuses with integer division: kind 0 at level
            // 10 gets attack 10 + bonusA.
            this.attack = (this.level * 3 / 5 + 4 + this.bonusA);
            this.defense = (this.level / 3 + this.bonusB);
            this.speed = (this.level + 4 + this.bonusC);
            hpGain = 42;
            mpGain = 9;
            maxSkill = 36;
            break;
          case 1:
            this.attack = (this.level * 8 / 7 + 7 + this.bonusA);
            this.defense = (this.level * 2 / 5 + 2 + this.bonusB);
            this.speed = (this.level * 4 / 7 + 1 + this.bonusC);
            hpGain = 60;
            mpGain = 6;
            break;
          case 2:
            this.attack = (this.level / 2 + 4 + this.bonusA);
            this.defense = (this.level * 3 / 7 + this.bonusB);
            this.speed = (this.level * 4 / 5 + 3 + this.bonusC);
            hpGain = 44;
            mpGain = 8;
            break;
          case 3:
            this.attack = (this.level * 2 / 3 + 5 + this.bonusA);
            this.defense = (this.level / 3 + this.bonusB);
            this.speed = (this.level * 2 / 3 + 2 + this.bonusC);
            hpGain = 56;
            mpGain = 7;
            maxSkill = 36;
            break;
          case 4:
            this.attack = (this.level * 4 / 5 + 6 + this.bonusA);
            this.defense = (this.level * 3 / 5 + 2 + this.bonusB);
            this.speed = (this.level / 2 + 1 + this.bonusC);
            hpGain = 66;
            mpGain = 5;
            break;
          case 5:
            this.attack = (this.level * 3 / 4 + 4 + this.bonusA);
            this.defense = (this.level / 3 + 1 + this.bonusB);
            this.speed = (this.level * 3 / 4 + 3 + this.bonusC);
            hpGain = 48;
            mpGain = 6;
            maxSkill = 34;
            break;
          default:
            hpGain = 0;
            mpGain = 0;
            // An unknown kind gains no HP or MP and its skill tier never grows.
            maxSkill = 0;
        }
        this.maxHp += hpGain;
        this.hp = this.maxHp;
        this.maxMp += mpGain;
        this.mp = this.maxMp;
        if (this.skillTier < maxSkill) {
          this.skillTier += 1;
        }
        if (this.level == 5) {
          this.bufferD = 2;
        } if (this.level == 10) this.bufferD = 3;
        if (this.level == 20)
          this.bufferD = 4;
        // Level 12 adds 1200. No increase is added on reaching 50.
        if (this.level <= 10)
          this.expToNext += this.level * 50;
        else if ((this.level > 10) && (this.level <= 20))
          this.expToNext += this.level * 100;
        else if ((this.level > 20) && (this.level <= 30))
          this.expToNext += this.level * 180;
        else if ((this.level > 30) && (this.level <= 40))
          this.expToNext += this.level * 300;
        else if ((this.level > 40) && (this.level <= 49)) {
          this.expToNext += this.level * 540;
        }
        StageScene.addChatLine(GameScreen.texts[6]);
        // Recomputed so a large exp gain takes one level per call.
        if (this.exp >= this.expToNext)
          this.levelReady = true;
        else
          this.levelReady = false;
      }
      else if (this.level == 50) {
        // At the cap, surplus exp is dropped.
        this.exp = this.expToNext;
      }
    }
  }

  public boolean onDrag( int srcIndex, int dstIndex ) {
    return energyBoard.removeAt(srcIndex, dstIndex);
  }

  public void advance() {
    advanceFrame();
  }

  public boolean onRelease(int x, int y) {
    return energyBoard.removeItem(x, y);
  }

  public void reset() {
    this.guardFlag = false;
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
    drawFrames(g, this.x, this.y);
  }

  public void setVisible(boolean visible) {
    this.inView = visible;
  }

  public void setY(int y) {
    this.y = y;
  }

  public void tick(long currentTime) {
    if ((isActive()) && (isCyclic())) {
      if (!this.indexChanged) {
        this.indexChanged = true;
        this.lastTick = currentTime;
      }
      int frameDelay = getFrameDelay();
      if (currentTime - this.lastTick >= frameDelay) {
        advanceFrame();
        this.lastTick = currentTime;
      }
    }
  }

  public void update() {
    if (isActive())
      tick(System.currentTimeMillis());
  }
}
