package game;

/**
 * Draws the current player effect chosen by GameObject.lastEffect, split across drawState and
 * drawPhases.
 */
public class Player2 extends GameObject
{
  public static final int[] FRAMES_ROW_A = { 29, 29, 29, 30, 30, 30 };

  public static final int[] FRAME_TABLE_A = { 24, 24, 24, 25, 25, 25, 27,
      27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 25, 25, 25, 24, 24, 24 };

  public static final int[] FRAME_TABLE_B = { 47, 47, 48, 48, 49, 49, 47,
      47, 48, 48, 49, 49 };

  /**
   * Strip offset in pixels for effect 0x7e, indexed by frameIndex2; it rises to 7 and falls back
   * to 2.
   */
  public static final int[] FRAME_TABLE_C = { 2, 2, 4, 4, 6, 7, 7, 6, 4, 4, 2, 2 };

  public static final int[] FRAME_TABLE_D = { 57, 57, 58, 58, 59, 59, 60, 60, 61, 61, 62, 62 };

  public static final int[] FRAME_TABLE_E = { 29, 29, 29, 30, 30, 30, 29, 29, 29, 30, 30, 30 };

  /**
   * X offsets added per slot in effect 0x75; the array length sets how many slots are drawn.
   */
  int[] slotFrames;

  public EffectSprite owner = null;

  com.engine.core.graphics.Image[] effectImages = null;

  com.engine.core.graphics.Image[] sprites = null;

  boolean active = false;

  int baseX = 0;
  int baseY = 0;

  int attackWidth = 0;
  int attackHeight = 0;

  boolean facingLeft = true;

  /**
   * Index 0 scales effect 0x6f and index 5 scales 0x71.
   */
  public int[] counters = new int[39];

  int frameIndex2 = 0;
  int cooldown = 0;
  int scrollX = 0;
  int scrollY = 0;
  int phase = 0;
  int delayCount = 0;

  /**
   * Strip colours for effect 0x7e, drawn in this order.
   */
  public final int[] PALETTE =
  { 0x00de9805, 0x00eca921, 0x00ffbe38, 0x00ffd442, 0x00ffe476, 0x00ffff9d,
      0x00f0f0f0 };

  final int[] blinkFrames =
  { 6, 6, 7, 7, 8, 8, 6, 6, 7, 7, 8, 8 };

  boolean blinking = false;

  final int[] frameIndexes =
  { 11, 12, 13, 11, 12, 13, 11, 12, 13, 14, 14, 15, 15 };

  final int[] frameOffsets =
  { 31, 31, 32, 32 };

  final int[] frameRates =
  { 54, 54, 54, 54, 55, 55, 55, 55, 56, 56, 56, 56 };

  int frameStep = 0;
  /**
   * columnX, columnY, columnHeight, columnState and alive are read with the same index, so each
   * must be at least as long as columnX.
   */
  int[] columnX;

  int[] columnY;

  int[] columnHeight;

  int[] columnState;

  boolean[] alive;

  /**
   * Outlines each [x, y, w, h] entry of list relative to screenX and screenY, skipping null
   * entries. When faceLeft is set the box is mirrored about screenX, so {10, 0, 20, 30} spans
   * screenX - 30 to screenX - 10.
   */
  private void drawHitboxes(com.engine.core.graphics.Graphics g, int[][] list)
  {
    {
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

  public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
      int y2, int w2, int h2)
  {

    // Edges are inclusive, so rectangles that only touch still count. For example, x1 = 0, w1 = 10
    // and x2 = 10 overlap.
    return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
  }

  /**
   * Draws the first share of the current effect and never changes phase. Column effects draw
   * indices 0 to columnX.length / 2 - 1 here and the rest in drawPhases. With 5 columns this draws
   * 0 and 1, and drawPhases draws 2, 3 and 4.
   */
  private void drawState(com.engine.core.graphics.Graphics g, int camX, int camY)
  {
    int frame = 1;

    if(active)
    {
      // The blink overlay is drawn only for kindId 0. It cycles through blinkFrames on the shared
      // GameScreen.animFrame, 5 pixels below screenY.
      if(blinking && kindId == 0)
      {
        g.drawImage(sprites[blinkFrames[GameScreen.animFrame
            % blinkFrames.length]], screenX, screenY + 5, 33);
      }

      switch(GameObject.lastEffect)
      {
      case 0x6f:
        // This matches the frame drawPhases picks for the same phase, without advancing it. Phase
        // 3 keeps the initial frame 1, which is the hold frame.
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
        // counters[0] is 5 or more. The side and lower arms come from drawPhases.
        g.drawImage(sprites[frame], baseX - camX, baseY - camY - 20, 33);

        if(counters[0] >= 5)
        {
          g.drawImage(sprites[frame], baseX - camX, baseY - camY - 40, 33);
        }

        break;
      case 0x73:
        // Column states other than 0 and 1 draw nothing, and state 1 also needs alive[i].
        for(int i = 0; i < columnX.length / 2; i++)
        {
          switch(columnState[i])
          {
          case 0:

            // State 0 alternates sprites 21 and 22, and state 1 cycles 23 to 25.
            g.drawImage(sprites[GameScreen.animFrame % 2 + 21], columnX[i]
                - camX, columnY[i] + columnHeight[i], 33);

            break;

          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 3 + 23], columnX[i]
                  - camX, columnY[i] + columnHeight[i], 33);

              if(GameUtil.flags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnHeight[i] - scrollY - GameUtil.wrapMode - 20,
                    attackWidth, attackHeight);
              }
            }
            break;
          }
        }

        break;

      case 0x74:

        for(int i = 0; i < columnX.length / 2; i++)
        {
          switch(columnState[i])
          {
          case 0:

            // cooldown is pre-incremented once per column drawn, in both draw methods. The cycle
            // therefore runs faster the more columns are drawn. The modulo keeps the index within
            // the six entries.
            g.drawImage(sprites[FRAMES_ROW_A[++cooldown % FRAMES_ROW_A.length]],
                columnX[i] - camX, columnY[i] + columnHeight[i], 33);

            break;

          case 1:

            if(alive[i] != false)
            {
              // This limits drawing to the band from GameUtil.wrapMode down to columnHeight[i], at
              // most screenHeight tall. With wrapMode 20 and a height of 100, the clip starts at y
              // 20 and is 80 pixels tall.
              if(columnHeight[i] - GameUtil.wrapMode >= GameUtil.screenHeight)
              {
                g.setClip(0, GameUtil.wrapMode, GameUtil.screenWidth,
                    GameUtil.screenHeight);
              }
              else
              {
                g.setClip(0, GameUtil.wrapMode, GameUtil.screenWidth,
                    columnHeight[i] - GameUtil.wrapMode);
              }

              int currentY = columnY[i] + columnHeight[i]
                  + sprites[26].getHeight();

              g.drawImage(sprites[26], columnX[i] - camX, currentY, 33);

              g.drawImage(sprites[27], columnX[i] - camX, sprites[27].getHeight()
                  + currentY, 33);

              g.drawImage(sprites[28], columnX[i] - camX, currentY
                  + sprites[27].getHeight(), 0x11);

              // The full-screen clip must be restored before the head sprite and later drawing, or
              // they would be cut to the column band.
              g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

              g.drawImage(sprites[FRAMES_ROW_A[++cooldown % FRAMES_ROW_A.length]],
                  columnX[i] - camX, columnHeight[i], 33);

              if(GameUtil.flags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                    + columnHeight[i] - scrollY - attackHeight,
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
            // frameIndex2 indexes the table of the current effect. It must stay below 24 for
            // FRAME_TABLE_A and below 12 for FRAME_TABLE_B to E.
            g.drawImage(effectImages[FRAME_TABLE_A[frameIndex2]], columnX[i]
                - camX, columnY[i] + columnHeight[i], 33);

            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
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
            g.drawImage(sprites[FRAME_TABLE_B[frameIndex2]], columnX[i] - camX,
                columnY[i] + columnHeight[i], 33);

            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }

        break;

      case 0x7d:
        for(int i = 0; i < columnX.length / 2; i++)
        {
          switch(columnState[i])
          {
          case 0:
            g.drawImage(sprites[50], columnX[i] - camX, columnY[i]
                + columnHeight[i], 33);
            break;
          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 4 + 50], columnX[i]
                  - camX, columnY[i] + columnHeight[i], 33);

              if(GameUtil.flags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnHeight[i] - scrollY - GameUtil.wrapMode - 20,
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
            int heightAdjust = columnY[i];
            int h = heightAdjust + columnHeight[i];

            // This is a 14-pixel base (2 × PALETTE.length) centred on the column, filled from y =
            // 0 down to columnY + columnHeight.
            g.fillRect(columnX[i] - camX - PALETTE.length, 0, PALETTE.length * 2, h);

            // Each 5-pixel strip sits one pixel further out than the last, so later colours
            // overdraw earlier ones. Entries 0 to 5 show as 1-pixel bands and the last as a
            // 5-pixel band. FRAME_TABLE_C moves the whole set outward: at a value of 7 the right
            // side spans x + 7 to x + 18.
            for(int j = 0; j < PALETTE.length; j++)
            {
              g.setColor(PALETTE[j]);
              g.fillRect(columnX[i] - camX + j + FRAME_TABLE_C[frameIndex2], 0, 5, h);
              g.fillRect(columnX[i] - camX - j - 5 - FRAME_TABLE_C[frameIndex2], 0, 5, h);
            }
            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);

              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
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
            g.drawImage(sprites[FRAME_TABLE_D[frameIndex2]], columnX[i] - camX,
                columnY[i] + columnHeight[i], 33);

            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);

              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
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
            g.drawImage(sprites[FRAME_TABLE_E[frameIndex2]], columnX[i] - camX,
                columnY[i] + columnHeight[i], 33);
          }
        }
        break;

      }

    }
  }

  public static boolean rectContains(int x1, int y1, int w1, int h1, int x2,
      int y2, int w2, int h2)
  {
    // True only when the second rectangle lies wholly inside the first, with shared edges counting
    // as inside. (0, 0, 10, 10) contains (5, 5, 5, 5) but not (5, 5, 6, 5).
    return y2 >= y1 && y2 + h2 <= y1 + h1 && x2 >= x1 && x2 + w2 <= x1 + w1;
  }

  /**
   * Advances the animation for the current GameObject.lastEffect and draws its second share of
   * sprites. Only this method changes phase, frameStep and delayCount, and it ends an effect by
   * clearing active. drawState only reads phase, so the arms it draws show whatever phase this
   * method last left.
   */
  private void drawPhases(com.engine.core.graphics.Graphics g, int camX, int camY)
  {
    int frame = 0;
    if(active)
      switch(GameObject.lastEffect)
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
          delayCount++;
          // delayCount is incremented before the test, so the hold lasts limit + 1 calls. With a
          // limit of 4 the phase advances on the fifth call and the counter restarts at 0.
          if(delayCount > EffectSprite.computeParams(counters[0], 0,
              EffectSprite.levelParams)[3])
          {
            phase++;
            delayCount = 0;
            frame = 1;
          }
          break;
        // This is the last step. The next call would start at phase 0, but nothing is drawn while
        // active is false. owner must be set by now, or this throws a NullPointerException.
        case 6:
          frame = 2;
          phase = 0;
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
        // From level 5 of counters[0] an outer ring is added: one more below, and one 80 pixels to
        // each side.
        if(counters[0] >= 5)
        {
          g.drawImage(sprites[frame], baseX - camX, baseY - camY + 40, 33);
          g.drawImage(sprites[frame], baseX - camX - 80, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX + 80, baseY - camY, 33);
        }
        // Outlines are drawn only while GameUtil.flags[1] is set. Sprites are placed with camX and
        // camY, outlines with scrollX and scrollY.
        if(GameUtil.flags[1] != false)
        {
          g.setColor(0x0000ff00);
          int x = baseX - (attackWidth >> 1) - scrollX;
          int y = baseY - scrollY - attackHeight;

          if(counters[0] < 5)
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
        // Phases 6 and 7 both hold, so this frame stays for two delay periods. With a limit of 3
        // that is 4 calls each, 8 in all. There is no default case, so a phase above 13 leaves
        // frame at 0.
        case 7:
          frame = 10;
          // hold this frame until the delay runs out
          delayCount++;
          if(delayCount > EffectSprite.computeParams(counters[5], 5,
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
        if(!facingLeft)
        {
          g.drawImage(sprites[frame], baseX - camX - 40, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX - 60, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX - 80, baseY - camY, 33);
          // Each level threshold adds one sprite 20 pixels further out. That gives three at levels
          // 1 and 2, rising to six above level 7.
          if(counters[5] > 2)
          {
            g.drawImage(sprites[frame], baseX - camX - 100, baseY - camY, 33);
          }
          if(counters[5] > 4)
          {
            g.drawImage(sprites[frame], baseX - camX - 120, baseY - camY, 33);
          }
          if(counters[5] > 7)
          {
            g.drawImage(sprites[frame], baseX - camX - 140, baseY - camY, 33);
          }
        }
        else
        {
          g.drawImage(sprites[frame], baseX - camX + 40, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX + 60, baseY - camY, 33);
          g.drawImage(sprites[frame], baseX - camX + 80, baseY - camY, 33);
          if(counters[5] > 2)
          {
            g.drawImage(sprites[frame], baseX - camX + 100, baseY - camY, 33);
          }
          if(counters[5] > 4)
          {
            g.drawImage(sprites[frame], baseX - camX + 120, baseY - camY, 33);
          }
          if(counters[5] > 7)
          {
            g.drawImage(sprites[frame], baseX - camX + 140, baseY - camY, 33);
          }
        }
        if(GameUtil.flags[1] != false)
        {
          g.setColor(0x0000ff00);
          int x = baseX - (attackWidth >> 1) - scrollX;
          int y = baseY - scrollY - attackHeight;
          // The outline width grows at the same thresholds as the sprites: 100, 120, 140, then 160
          // pixels when facingLeft is false.
          if(counters[5] <= 2)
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
          else if(counters[5] > 2 && counters[5] <= 4)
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
          else if(counters[5] > 4 && counters[5] <= 7)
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
          else if(counters[5] > 7)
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
          GameObject.drawMirrorImage(g,
              sprites[frameIndexes[frameStep]], baseX - camX - 30, baseY
                  - camY, GameObject.TRANS_MIRROR);
        }
        else
        {
          g.drawImage(sprites[frameIndexes[frameStep]], baseX - camX + 30, baseY
              - camY, 33);
        }

        // With 13 entries the effect stops when frameStep reaches 12, right after entry 11 is
        // drawn. frameStep itself is not reset here.
        frameStep = (frameStep + 1) % frameIndexes.length;

        if(frameStep == frameIndexes.length - 1)
        {
          delayCount = 0;
          phase = 0;
          active = false;
        }
        break;
      case 0x73:
        for(int i = columnX.length / 2; i < columnX.length; i++)
        {
          switch(columnState[i])
          {
          case 0:

            g.drawImage(sprites[GameScreen.animFrame % 2 + 21], columnX[i]
                - camX, columnY[i] + columnHeight[i], 33);
            break;

          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 3 + 23], columnX[i]
                  - camX, columnY[i] + columnHeight[i], 33);

              if(GameUtil.flags[1] != false)
              {
                g.setColor(0x0000ff00);
                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnHeight[i] - scrollY - GameUtil.wrapMode - 20,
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

            g.drawImage(sprites[FRAMES_ROW_A[++cooldown % FRAMES_ROW_A.length]],
                columnX[i] - camX, columnY[i] + columnHeight[i], 33);
            break;

          case 1:

            if(alive[i] != false)
            {
              if(columnHeight[i] - GameUtil.wrapMode >= GameUtil.screenHeight)
              {
                g.setClip(0, GameUtil.wrapMode, GameUtil.screenWidth,
                    GameUtil.screenHeight);
              }
              else
              {
                g.setClip(0, GameUtil.wrapMode, GameUtil.screenWidth,
                    columnHeight[i] - GameUtil.wrapMode);
              }

              int currentY = columnY[i] + columnHeight[i]
                  + sprites[26].getHeight();

              g.drawImage(sprites[26], columnX[i] - camX, currentY, 33);

              g.drawImage(sprites[27], columnX[i] - camX, sprites[27].getHeight()
                  + currentY, 33);

              g.drawImage(sprites[28], columnX[i] - camX, currentY
                  + sprites[27].getHeight(), 0x11);

              g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

              g.drawImage(sprites[FRAMES_ROW_A[++cooldown % FRAMES_ROW_A.length]],
                  columnX[i] - camX, columnHeight[i], 33);

              if(GameUtil.flags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                    + columnHeight[i] - scrollY - attackHeight,
                    attackWidth, attackHeight);
              }
            }

            break;
          }
        }

        break;

      case 0x75:

        for(int i = 0; i < slotFrames.length; i++)
        {
          // Each slot is drawn 40 pixels right of baseX when facingLeft is set, and 40 pixels left
          // otherwise, shifted by its slotFrames entry.
          if(facingLeft)
          {
            g.drawImage(sprites[frameOffsets[GameScreen.animFrame
                % frameOffsets.length]],
                baseX - camX + 40 + slotFrames[i], baseY - camY, 33);
          }
          else
          {
            g.drawImage(sprites[frameOffsets[GameScreen.animFrame
                % frameOffsets.length]],
                baseX - camX - 40 + slotFrames[i], baseY - camY, 33);
          }

          if(GameUtil.flags[1] != false)
          {
            g.setColor(0x0000ff00);
            if(facingLeft)
            {
              g.drawRect(baseX - scrollX + 40 + slotFrames[i]
                  - (attackWidth >> 1), baseY - scrollY - attackHeight,
                  attackWidth, attackHeight);
            }
            else
            {
              g.drawRect(baseX - scrollX - 40 + slotFrames[i]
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
            g.drawImage(effectImages[FRAME_TABLE_A[frameIndex2]], columnX[i]
                - camX, columnY[i] + columnHeight[i], 33);

            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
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
            g.drawImage(sprites[FRAME_TABLE_B[frameIndex2]], columnX[i] - camX,
                columnY[i] + columnHeight[i], 33);

            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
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
                + columnHeight[i], 33);
            break;
          case 1:

            if(alive[i] != false)
            {
              g.drawImage(sprites[GameScreen.animFrame % 4 + 50], columnX[i]
                  - camX, columnY[i] + columnHeight[i], 33);

              if(GameUtil.flags[1] != false)
              {
                g.setColor(0x0000ff00);

                g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), columnY[i]
                    + columnHeight[i] - scrollY - GameUtil.wrapMode - 20,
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
            int heightAdjust = columnY[i];
            int h = heightAdjust + columnHeight[i];

            g.fillRect(columnX[i] - camX - PALETTE.length, 0, PALETTE.length * 2, h);

            for(int j = 0; j < PALETTE.length; j++)
            {
              g.setColor(PALETTE[j]);
              g.fillRect(columnX[i] - camX + j + FRAME_TABLE_C[frameIndex2], 0, 5, h);
              g.fillRect(columnX[i] - camX - j - 5 - FRAME_TABLE_C[frameIndex2], 0, 5, h);
            }
            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);

              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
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
            g.drawImage(sprites[FRAME_TABLE_D[frameIndex2]], columnX[i] - camX,
                columnY[i] + columnHeight[i], 33);

            if(GameUtil.flags[1] != false)
            {
              g.setColor(0x0000ff00);
              g.drawRect(columnX[i] - scrollX - (attackWidth >> 1), baseY
                  + columnHeight[i] - scrollY - attackHeight, attackWidth,
                  attackHeight);
            }
          }
        }
        break;

      case 0x80:
        if(!facingLeft)
        {
          GameObject.drawMirrorImage(g,
              sprites[frameRates[frameStep]], baseX - camX - 30, baseY
                  - camY, GameObject.TRANS_MIRROR);
        }
        else
        {
          g.drawImage(sprites[frameRates[frameStep]], baseX - camX + 30, baseY
              - camY, 33);
        }

        // This uses the same stop rule as 0x72, with 12 entries: the effect ends once frameStep
        // reaches 11. This branch also clears owner.inView.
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
            g.drawImage(sprites[FRAME_TABLE_E[frameIndex2]], columnX[i] - camX,
                columnY[i] + columnHeight[i], 33);
          }
        }
        break;
      }
  }

  /**
   * Sets every counter to 1, not 0. counters[0] and counters[5] act as levels for effects 0x6f and
   * 0x71, so 1 gives their smallest form.
   */
  private void resetCounters()
  {
    for(int i = 0; i < counters.length; i++)
    {
      counters[i] = 1;
    }
  }

}
