package game;

import com.a.a.bj.p;
import java.util.Random;
import java.util.Vector;

public class Player2 extends Monster
{
	public EffectSprite owner;
	Monster[] children;
	long lastTick;
	boolean activeFlag;
	int x;
	int y;
	int[][] activeFrames;
	int[][] frameData;
	int kind;
	int frame;

	int hitCount = 0;
	public int[][] activeLayout = null;
	int baseX = 0;
	int baseY = 0;
	int attackWidth = 0;
	int attackHeight = 0;
	boolean facingLeft = true;
	public String[] magicNames = new String[39];
	public int[] counters = new int[39];
	boolean idleFlag = true;
	boolean canDefend = true;
	int flashTimer = 0;
	/**
	 * These slots are filled from the inherited fields once, when the object is built. setStats
	 * later writes only into this array, so the fields themselves keep their own values.
	 */
	int[] statValues =
	{
		levelValue,
		hp,
		maxHp,
		mana,
		maxMana,
		attackPower,
		defense,
		magicPower,
		agility,
		luck,
		resistance,
		energy,
		maxEnergy,
		speed,
		currentTarget,
		bonusA,
		bonusB,
	};
	int attackDelay = 0;
	int comboIndex = 0;
	boolean comboFlag = false;
	int dashTicks = 0;
	int jumpTicks = 0;
	int knockTicks = 0;
	int scrollX = 0;
	int scrollY = 0;
	int phase = 0;
	boolean blinking = false;
	Random random = new Random();
	int[][] activeTable = null;
	boolean commandPending = false;
	int actionStep = 0;
	int leftTargetIndex = 0;
	int pendingTotal = 0;
	boolean enabledFlag = true;
	boolean pausedFlag = false;
	boolean inputBlocked = false;
	boolean behaviorRunning = false;
	public int lane = 1;
	public int side = 2;
	public boolean locked = false;
	Player2[] children2 = null;
	public void processCommands(Vector cmds)
	{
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
		updateStick(currentCmd);
		if (currentCmd == 99)
		{
			StageScene.startFlash();
		}
		// A non-attack command skips the run and goes straight to step 5. enabledFlag is cleared
		// just below and set again only when a command completes, so this fires only on the first
		// call for a new head command.
		if ( ! isAttackCode(currentCmd) && enabledFlag && ! pausedFlag)
		{
			setState(currentCmd);
			pausedFlag = true;
			actionStep = 5;
		}
		enabledFlag = false;
		// One step runs per call and the command at index 0 stays queued until it finishes. Step 0
		// starts the run, 1 waits to reach the target, and 2 waits for the attack to end. Step 3
		// turns around, 4 waits to get back to the lane, 5 covers non-attack commands and 6
		// finishes.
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
					// the other side mirrors this. children2 must be set and must hold
					// pendingTotal or leftTargetIndex.
					if (posX + 32 >= getOffsetFor(children2[pendingTotal].lane, children2[pendingTotal].side))
					{
						setState(1);
						setState(currentCmd);
						actionStep++;
					}
				}
				else if (posX - 32 <= getOffsetFor(children2[leftTargetIndex].lane, children2[leftTargetIndex].side))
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
					// hitMonster ignores targets whose damagedTarget is already set. Clearing it
					// lets the next attack hit them again.
					for (int i = 0; i < children2.length; i++)
					{
						children2[i].damagedTarget = false;
					}
					GameUtil.log("SS_IDLE");
					if (cmds.size() > 1)
					{
						GameUtil.log("frame ooooo");
						int nextCmd = ((Integer) cmds.elementAt(1)).intValue();
						// A following attack is chained in place: the current command is dropped
						// and the step stays 2, so the actor does not run back in between.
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
				// Only moveDir 2 flips to 3; any other value becomes 2.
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
					// The return trip on side 2 heads left, so it is done at or past the offset.
					// moveToLane then snaps to the exact position so the actor does not overshoot.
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
					for (int i = 0; i < children2.length; i++)
					{
						children2[i].damagedTarget = false;
					}
					pausedFlag = false;
					if (cmds.size() > 1)
					{
						GameUtil.log("frame ooooo5");
						int nextCmd = ((Integer) cmds.elementAt(1)).intValue();
						// When an attack comes next, the actor goes back to step 0 so it runs out
						// first. A non-attack is started at once and the step stays 5.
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
		if (activeFlag && sx)
		{
			lastTick = System.currentTimeMillis();
		}
		activeFlag = ! sx;
	}

	public void setStats(int[] levels)
	{
		for (int i = 0; i < levels.length; i++)
		{
			statValues[i] = levels[i];
		}
	}

	public void applyAttacks(Monster[] monsters)
	{
		if ( ! owner.inView)
		{
			return;
		}
		switch (lastEffect)
		{
			case 112:
			{
				// checkHit does not check damagedTarget, so this counter sets the pace: a hit
				// lands on every 4th call.
				attackDelay += 1;
				if (attackDelay > 3)
				{
					for (int i = 0; i < monsters.length; i++)
					{
						if (monsters[i].inRange)
						{
							if (owner.phase == 6)
							{
								monsters[i].stunned = false;
							}
							// The hit box is centred on baseX, extends attackHeight above baseY,
							// and is shifted into screen space by the scroll.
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
						int hx = baseX - (attackWidth >> 1) - scrollX + owner.offset[0];
						int hy = baseY - scrollY - attackHeight + owner.offset[1];
						// Resets damagedTarget on frames divisible by 5 so a monster still in the
						// box can be registered again.
						if (GameCanvas.animFrame % 5 == 0)
						{
							monsters[i].damagedTarget = false;
						}
						hitInBox(monsters[i], hx, hy, attackWidth, attackHeight, 118);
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
						if (GameCanvas.animFrame % 5 == 0)
						{
							monsters[i].damagedTarget = false;
						}
						hitInBox(monsters[i], hx, hy, attackWidth, attackHeight, 123);
					}
				}
				break;
			}
		}
	}

	int bufferD;
	public Inventory energyBoard;
	final int[] colorIndexes;
	int counterA;
	int counterB;
	int actionTick;
	public int[][] hurtboxB = null;
	public int[][] layoutA = null;
	boolean active2;
	boolean doneFlag;
	/**
	 * Example with 3 rows: {{1,0},{0,2},{3,4}} is read in column order as 1,0,3,0,2,4. The
	 * non-zero values are packed as 1,3,2,4,0,0, and activeFrames becomes {{1,4},{3,0},{2,0}}.
	 * activeFrames must be at least as large as frames.
	 */
	public void setMatrix(int[][] frames)
	{
		// Moves the non-zero cells forward in column order, leaving zeros at the end
		int[] framePart = new int[frames[0].length * frames.length];
		int bitFlag = 0;
		for (int i = 0; i < framePart.length; i++)
		{
			int frame = frames[i % frames.length][i / frames.length];
			if (frame == 0)
			{
				// Counts the zeros seen so far. Each later non-zero value moves back by that many
				// slots, and the tail stays 0 because new int arrays start zero-filled.
				bitFlag++;
			}
			else
			{
				framePart[i - bitFlag] = frames[i % 3][i / 3];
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

	/**
	 * Returns false when out of view or when the current frame has no active boxes.
	 */
	public boolean canHit(int boxx, int boxy, int boxwt, int boxht)
	{
		if ( ! inView || getActiveCount() == 0)
		{
			return false;
		}
		return intersectsBox(boxx, boxy, boxwt, boxht, 0, 1);
	}

	public boolean hitMonster(	Monster mon, int atkx, int atky, int atkwt, int atkht,
								int animFrame2)
	{
		// Returns true only for a fresh hit. A target already marked damagedTarget counts once
		// until something clears the flag.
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
				applySkillHit(mon, 0, animFrame2);
				StageScene.addBattleSprite(mon);
				if (mon.attacking)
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

	int applyFacing(int i, int id, int at)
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

	public void drawEffects(com.a.a.bj.o g)
	{
		if (active2)
		{
			// Phase 0 shows one icon from colorIndexes per call. When the cycle wraps, it moves to
			// phase 1 if doneFlag is set, otherwise it stops.
			switch (counterB)
			{
				case 0:
				{
					g.a(GameCanvas.iconImages[colorIndexes[counterA]], screenX, screenY - 20, 33);
					counterA += 1;
					if (counterA > colorIndexes.length - 1)
					{
						counterA = 0;
						if (doneFlag)
						{
							counterB += 1;
						}
						else
						{
							counterB = 0;
							active2 = false;
						}
					}
					break;
				}
				case 1:
				{
					g.a(GameCanvas.iconImages[StageScene.getLastIconId()], screenX - 10, screenY + actionTick - 40, 33);
					g.a(GameCanvas.iconImages[16], screenX + 10, screenY + actionTick - 40, 33);
					// Starting from 0, the pair floats up 2 px per call and is drawn 11 times,
					// from 0 to -20, before the effect ends.
					actionTick -= 2;
					if (actionTick < -20)
					{
						actionTick = 0;
						counterB = 0;
						active2 = false;
					}
					break;
				}
			}
		}
	}

	public void checkHit(Monster mon, int boxx, int boxy, int boxwt, int boxht, int flag)
	{
		// Depth test: the bottom of the box must be within 12 px of mon.posY + Util.wrapMode. For
		// example, a bottom of 100, posY of 90 and wrapMode of 4 give 6, which is a hit.
		if (Math.abs((boxy + boxht) - mon.posY - GameUtil.wrapMode) > 12 || mon.state == 8 || mon.state == -1)
		{
			return;
		}
		if (GameUtil.intersects(boxx, boxy, boxwt, boxht, mon.hitLeft, mon.hitTop, mon.hitWidth, mon.hitHeight))
		{
			mon.entered = true;
			mon.stunned = true;
			applySkillHit(mon, 0, flag);
			StageScene.addBattleSprite(mon);
			if (mon.attacking)
			{
				mon.attackTimer += 1;
			}
			hitCount += 1;
		}
	}

	public void update2(Monster[] monsters)
	{
		this.children = monsters;
		this.blinking = false;
		updateStatusTimers();
		// Attack collisions are resolved before the state logic can end or change the attack state
		// this tick.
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
						if (posY > StageScene.scrollLimit)
						{
							posY -= speed;
						}
						break;
					}
					case 1:
					{
						if (screenY < GameUtil.screenHeight + GameUtil.wrapMode)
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
				if ( ! dyingFlag)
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
					// Runs once per hit: dyingFlag keeps the effect setup from restarting every
					// tick.
					effectVariant = randomIndex(2);
					dyingFlag = true;
				}
				hitCount = 0;
				countsKills = true;
				activeLayout = hurtboxB;
				if (isFinished())
				{
					countsKills = false;
					killCount = 0;
					setState(1);
				}
				// Checked after isFinished, so a recorded kill overrides the return to state 1.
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
				// For the first 5 frames the actor is pushed 4 px against its facing, stopping
				// short of the map edges.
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
				if (isFinished())
				{
					if (GameCanvas.altArt)
					{
						GameCanvas.activeIds = GameCanvas.defaultIcons;
						GameCanvas.screenState = 556;
						GameCanvas.selectedItem = 90;
						GameCanvas.menuCursor.index = 3;
						GameCanvas.menuMode = 1;
						// These returns skip regeneration, the mana update and advance on this
						// tick.
						return;
					}
					else
					{
						GameCanvas.screenState = 30;
						GameCanvas.resetCurtain();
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
				switch (moveDir)
				{
					case 2:
					{
						if (screenX > 0)
						{
							// State 16 moves at twice the walk speed.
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
				// comboIndex runs 0 to 6; comboFlag is set on every 7th tick.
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
				this.blinking = true;
				if (isFinished())
				{
					recoverStat();
					setState(1);
				}
				break;
			}
		}
		if (playerIsDead)
		{
			flashTimer += 1;
			// The flash lasts 41 ticks, then the dead flag clears.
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
		updateMana();
		// Death is checked after every other update so a hit taken this tick switches to state 8
		// before advance.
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
				seed[i] = new int[4];
				// Arithmetic shift keeps the sign of the top byte, so 0xFF000000 gives -1. The low
				// two fields are 0 to 255.
				seed[i][0] = value[i] >> 24;
				int red = (value[i] & 0xff0000) >> 16;
				if (red > 0)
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


	int limitDirection(int width, int i, int at)
	{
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

	public void drawFrames(com.a.a.bj.o g, int x, int y)
	{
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
		int actionState = getFrameAngle();
		// A frameData row holds the part count at [1], the active box count at [2], and top,
		// bottom, left and right at [4..7]. Parts follow from index 8 in groups of four: part
		// index, x, y and transform.
		int compCount = frameData[actionState][1];
		if (at == 0)
		{
			for (int i = 0, j = 8; i < compCount; i++, j += 4)
			{
				int frameInfo = frameData[actionState][j + 0];
				int frameX = frameData[actionState][j + 1];
				int frameY = frameData[actionState][j + 2];
				int frameAt = frameData[actionState][j + 3];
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
				// Mirrors the offset about x. x = 100 with frameX = 10 draws at 90.
				int x2 = x * 2 - (frameX + x);
				drawPart(g, frames[frameInfo], x2, y + frameY, it, at);
			}
		}
	}

	public int randomRange(int min, int max)
	{
		// max + 1 - min must not be 0, or the modulo throws ArithmeticException.
		int seed = random.nextInt() >> 1;
		return Math.abs(seed % (max + 1 - min) + min);
	}

	public void useSkill(int skill_type, int skill_subtype)
	{
		// A counter of -1 is reset to 0 before the cost is looked up.
		if (counters[skill_type] == -1)
		{
			counters[skill_type] = 0;
		}
		if (counters[skill_type] != -1)
		{
			GameUtil.log(magicNames[skill_type]);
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
				if (GameUtil.flags[8])
				{
					setState(skill_subtype);
				}
				else if (knockTicks - EffectSprite.computeParams(counters[skill_type], skill_type, EffectSprite.levelParams)[2] > 0 && mana - EffectSprite.computeParams(	counters[skill_type], skill_type,
				                                                                                              EffectSprite.levelParams)[1] >= 0)
				{
					mana -= EffectSprite.computeParams(	counters[skill_type], skill_type,
					                      EffectSprite.levelParams)[1];
					knockTicks -= EffectSprite.computeParams(counters[skill_type], skill_type, EffectSprite.levelParams)[2];
					setState(skill_subtype);
				}
			}
		}
	}

	/**
	 * When this returns true the costs have already been deducted. A counter of -1 always gives
	 * false.
	 */
	public boolean canUseSkill(int skill_type, int skill_subtype)
	{
		boolean flag = false;
		if (counters[skill_type] != -1)
		{
			GameUtil.log(magicNames[skill_type]);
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
				if (GameUtil.flags[8])
				{
					flag = true;
				}
				else if (knockTicks - EffectSprite.computeParams(counters[skill_type], skill_type, EffectSprite.levelParams)[2] > 0 && mana - EffectSprite.computeParams(	counters[skill_type], skill_type,
				                                                                                              EffectSprite.levelParams)[1] >= 0)
				{
					mana -= EffectSprite.computeParams(counters[skill_type], skill_type, EffectSprite.levelParams)[1];
					knockTicks -= EffectSprite.computeParams(counters[skill_type], skill_type, EffectSprite.levelParams)[2];
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Heals only in state 61, by entry [0] of computeParams for counter 36, and never above maxHp.
	 */
	public void recoverStat()
	{
		if (state == 61)
		{
			int but_stat = EffectSprite.computeParams(counters[36], 36, EffectSprite.levelParams)[0];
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
		if ( ! StageScene.isNormalMap)
		{
			return;
		}
		// Regeneration runs once every 40 frames and adds 1% of each maximum by integer division.
		// A maxHp of 250 adds 2; below 100 nothing is added.
		if ((GameCanvas.animFrame % 40) == 20)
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
			int manaRegenStep = maxMana / 100;
			if ((mana + manaRegenStep) < maxMana)
			{
				mana += manaRegenStep;
			}
			else
			{
				mana = maxMana;
			}
		}
	}

	public void checkDeath()
	{
		if (hp <= 0)
		{
			setState(8);
		}
	}

	public void updateMana()
	{
		dashTicks += 1;
		jumpTicks = maxEnergy * 1;
		// Energy grows by energyRegen every 40th call while below maxEnergy, so it can end above
		// the maximum. For example, 9 plus 3 against a maximum of 10 gives 12.
		if (knockTicks < jumpTicks && dashTicks % 40 == 0)
		{
			knockTicks += energyRegen;
		}
		energy = knockTicks / 1;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/**
	 * Lanes 0, 1 and 2 place the actor 32, 48 or 64 px from the left edge on side 2, and from the
	 * right edge otherwise. Other lanes store lane and side but leave posX as it is.
	 */
	public void moveToLane(int lane, int side)
	{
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
		return frameData[getFrameAngle()][2];
	}

	public int getTop()
	{
		return frameData[getFrameAngle()][4] + y;
	}

	public int getBottom()
	{
		return frameData[getFrameAngle()][5] + y;
	}

	public int getLeft()
	{
		return frameData[getFrameAngle()][6] + x;
	}

	public int getRight()
	{
		return frameData[getFrameAngle()][7] + x;
	}

	public int getWidth2()
	{
		return getRight() - getLeft();
	}

	public int getHeight2()
	{
		return getBottom() - getTop();
	}

	public void handleInput()
	{
		int idx = 0;
		try
		{
			// Every matching sequence is acted on in the same call. An exception ends the rest of
			// the scan for this call.
			for (idx = 0; idx < activeTable.length; idx++)
			{
				if (KeyBuffer.matchSequence(activeTable[idx]))
				{
					switch (idx)
					{
						case 0:
						{
							// Dashing starts only from state 1 or 2.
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
							// Entries keyed on kindId do nothing for kinds not listed.
							switch (kindId)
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
							switch (kindId)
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
								if (counters[3] == -1);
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
							switch (kindId)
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
							switch (kindId)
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
		return posX == getOffsetFor(lane, side);
	}

	public int getEnergy()
	{
		return energyBoard.size();
	}

	public void initBoard()
	{
		energyBoard = new Inventory(3);
		energyBoard.addItem(84, 1);
	}
	/**
	 * Tally 1 is always checked; tallies 2 to 4 only when bufferD exceeds their index minus one.
	 */
	public boolean hasLowStat()
	{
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
		return (!activeFlag);
	}

	public p[] getParts()
	{
		return frames;
	}

	int actorSlot;
	int actorState;
	/**
	 * There is a single slot, so saving again overwrites it.
	 */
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

	/**
	 * Returns the current kind, not the saved slot.
	 */
	public int getSavedX()
	{
		return kind;
	}
}
