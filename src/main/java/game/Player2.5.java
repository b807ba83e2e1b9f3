package game;

import com.a.a.bj.p;

/**
 * Skill-effect actor: updateActors runs the effect picked by lastEffect each tick, and
 * collideActors applies the frame-2 melee box. Each finished effect clears active and
 * owner.inView.
 */
public class Player2 extends Monster{
	p[] sprites	= null;

	/**
	 * Returns column 2 of row nFrame; nFrame must be a valid row of frameData.
	 */
	public int getFrameEntry(int nFrame) {
		return frameData[nFrame][2] ;
	}

	boolean active			= false;
	int baseX				= 0;
	int baseY				= 0;
	int attackWidth			= 0;
	int attackHeight		= 0;

	public EffectSprite owner	= null;

	boolean facingLeft			= true;

	int hitCount				= 0;
//	스킬 정보  ///
	public int[] counters				= new int[39];
	/**
	 * The length of each table sets how many ticks its effect lasts, since frameIndex2 is compared
	 * against it (A: 24 entries, the rest 12).
	 */
	public static final int[] FRAME_TABLE_A =
	{
		24, 24, 24, 25, 25, 25, 27, 27, 27, 28, 28, 28,
		29, 29, 29, 30, 30, 30, 25, 25, 25, 24, 24, 24
	};

	public static final int[] FRAME_TABLE_B =
	{
		47, 47, 48, 48, 49, 49, 47, 47, 48, 48, 49, 49
	};

	public static final int[] FRAME_TABLE_C =
	{
		2, 2, 4, 4, 6, 7, 7, 6, 4, 4, 2, 2
	};

	public static final int[] FRAME_TABLE_D =
	{
		57, 57, 58, 58, 59, 59, 60, 60, 61, 61, 62, 62
	};

	public static final int[] FRAME_TABLE_E	= 
	{ 29, 29, 29, 30, 30, 30, 29, 29, 29, 30, 30, 30 };

	/**
	 * Parallel arrays with one entry per column; columnsDone counts columns whose alive flag has
	 * dropped, and the effect ends when it equals columnX.length.
	 */
	int[] columnX;
	int[] columnY;
	int[] columnHeight;
	int[] columnBase;
	int[] columnState;
	int[] columnTimer;
	boolean[] alive;

	int[] slotFrames;
	int[] slotTimers;

	int columnsDone;
	int slotCount;
	
	boolean idleFlag		= true;
	boolean leftActive		= true;
	boolean canDefend		= true;
	int x;
	int scrollX				= 0;
	int scrollY				= 0;
	int phase				= 0;
	int frameStep			= 0;
	int[][] frameData;

	/**
	 * Only acts while active. Every case except 115 reads pMonsters.length, so pMonsters must be
	 * non-null here.
	 */
	public void updateActors(Monster[] pMonsters)
	{
		if (active) {
			switch (lastEffect) {
					case 111: {
						int minionCount;
						// Phase 3 re-arms every target so the next phase-2 pass can hit again.
						if (phase == 3) {
							for (minionCount = 0; minionCount < pMonsters.length; minionCount++) {
								pMonsters[minionCount].damagedTarget = false;
							}
						}
						
						if (phase == 2) {
							for (minionCount = 0; minionCount < pMonsters.length; minionCount++) {
								if (pMonsters[minionCount].inRange) {
									// Centres the box on baseX in screen space, e.g. baseX 100,
									// attackWidth 40, scrollX 0 gives areaX 80.
									int areaX = baseX - (attackWidth >> 1) - scrollX;
									int areaY = baseY - scrollY - attackHeight - 10;

									// checkSkillHit latches damagedTarget on the first hit, so
									// these boxes form one combined area and a target takes at
									// most one hit per pass. At counters[0] of 5 or more, the area
									// grows from 4 to 8 boxes.
									if (counters[0] < 5) {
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

									// Reach grows with counters[5]: 100, 120, 140 or 160 px left
									// of areaX when facingLeft is false; otherwise it runs from
									// areaX+40 with width attackWidth+40 up to +100.
									if (counters[5] <= 2) {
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

									else if (counters[5] > 2 &&
											counters[5] <= 4) {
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

									else if (counters[5] > 4 &&
											counters[5] <= 7) {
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

									else if (counters[5] > 7) {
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
						// Runs only on the tick frameStep is 1, and the effectActive flag stops
						// the bonus from stacking while it is already in force.
						if (frameStep    == 1)
						{
							GameUtil.log("defup!");
							if (Item.effectActive[1] == false) {
								Item.effectActive[1]	= true;
								// Keeps the defense value from before the bonus.
								Item.effectSaved[1]	= defense;
								Item.effectDelta[1]	
								= EffectSprite.computeParams(counters[4], 
												4, EffectSprite.levelParams)[0];
								defense	+= Item.effectDelta[1];
								
								// Index 3 times 1000 divided by GameCanvas.DELAY gives a tick
								// count, e.g. 5*1000/50 = 100.
								Item.effectTimer[1]	
								= EffectSprite.computeParams(counters[4], 
												4, EffectSprite.levelParams)[3]*1000/GameCanvas.DELAY;
								
									StageScene.addIcon(new Integer(10));
									
									resetAnimation(true);
								}
						}

						break;
					}
					case 115: {
						int i;
						// State 0 drops the column 16 px per tick and clamps it at baseY - scrollY
						// + columnBase - columnHeight. State 1 deals damage until columnTimer runs
						// out.
						for (i = 0; i < columnX.length; i++) {
							switch (columnState[i]) {
								case 0: {
									columnY[i] += 16;
									if (columnY[i] > -columnHeight[i] +
											baseY - scrollY + columnBase[i]) {
										columnY[i] = -columnHeight[i] +
										baseY - scrollY + columnBase[i];
										columnState[i] = 1;
										StageScene.resetShake();
									}
									break;
								}
								case 1: {
									if (alive[i]) {
										// The only case that tolerates a null pMonsters.
										if (pMonsters != null) {
											for (int k = 0; k < pMonsters.length; k++) {
												if (pMonsters[k].inRange) {
													int areaX = columnX[i] - scrollX - (attackWidth >> 1);
													int areaY = columnY[i] + columnHeight[i] -
															scrollY - GameUtil.wrapMode;
													// Clearing the latch every 5th frame lets a standing
													// target be hit again at most once per 5 frames.
													if (GameCanvas.animFrame % 5 == 0) {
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
										columnTimer[i]--;
										// Tests for exactly 0, so columnTimer must start above
										// zero or this column never finishes.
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
						// Here columnTimer is a start delay. The column then rises 16 px per tick
						// while dealing damage.
						for (i = 0; i < columnX.length; i++) {
							switch (columnState[i]) {
								case 0: {
									columnTimer[i]--;
									if (columnTimer[i] <= 0) {
										columnState[i] = 1;
										StageScene.resetShake();
										}
									break;
								}
								case 1: {
									if (alive[i]) {
										for (int k = 0; k < pMonsters.length; k++) {
											if (pMonsters[k].inRange) {
												int areaX = columnX[i] -	scrollX -
															(attackWidth >> 1);
												int areaY = columnHeight[i] -	scrollY
															- attackHeight;
												if (GameCanvas.animFrame %	6 == 1) {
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
												columnHeight[i] +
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
						// slotTimers is a start delay. Once it drops below 0 it is pinned at -1
						// and the slot moves 10 px per tick, right when facingLeft and left
						// otherwise.
						for (i = 0; i < slotFrames.length; i++) {
							slotTimers[i]--;
							if (slotTimers[i] < 0) {
								if (facingLeft) {
									slotFrames[i] += 10;
									slotTimers[i] = -1;
									// Finishes past twice the screen width from baseX.
									if (slotFrames[i] >
											GameUtil.screenWidth << 1) {
										slotCount++;
										if (slotCount == slotFrames.length) {
											active			= false;
											leftActive		= true;
											owner.inView	= false;
										}
									}

									else {
										for (int k = 0; k < pMonsters.length; k++) {
											if (pMonsters[k].inRange) {
												// The box follows the slot's offset, 40 px ahead of
												// baseX in the travel direction.
												int areaX =
													baseX - scrollX + 40 +
													slotFrames[i] -
													(attackWidth >> 1);
												int areaY =
													 baseY - scrollY -
													attackHeight + 5;
												if (GameCanvas.animFrame %	5 == 1) {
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
									slotFrames[i] -= 10;
									slotTimers[i] = -1;
									if (slotFrames[i] <
										-GameUtil.screenWidth << 1) {
										slotCount++;
										if (slotCount == slotFrames.length) {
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
													slotFrames[i] -
													(attackWidth >> 1);
												int areaY =
													 baseY - scrollY -
													attackHeight + 5;
												if (GameCanvas.animFrame %	5 == 1) {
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
						// Lasts 11 ticks: the tick on which delayCount passes 10 resets the
						// effect.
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
								// Each qualifying target is hit at most once per 6 frames.
								if (GameCanvas.animFrame % 6 == 4) {
								  pMonsters[nMonsterIndex].
									damagedTarget = false;
									
								}
								if (!pMonsters[nMonsterIndex].
									damagedTarget) {
									 pMonsters[nMonsterIndex].entered= true;
								  pMonsters[nMonsterIndex].damagedTarget=
									true;
								  // Passes 0 as the power argument.
								  applySkillHit(pMonsters[nMonsterIndex], 0,
										119);
								  StageScene.addBattleSprite(pMonsters[nMonsterIndex]);
								  if (pMonsters[nMonsterIndex].attacking) {
									 pMonsters[nMonsterIndex].attackTimer++;
								  }

									hitCount++;
								}
								
							}
						}

						break;
					}

					case 120: {
						healIndex++;
						// Waits out one step per entry of Monster.jumpArc, then applies the pull
						// once to every target within half a screen width of posX.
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
									pMonsters[nMonsterIndex].pulling	= true;
								  // The pull starts from the target's current position.
								  pMonsters[nMonsterIndex].pullPos[0]	= pMonsters[
										nMonsterIndex].posX;
									  pMonsters[nMonsterIndex].pullPos[1]	= pMonsters[
										nMonsterIndex].posY;
									  // Cleared just before the latch check, so every target that
									  // qualifies is hit.
									  pMonsters[nMonsterIndex].damagedTarget	= false;
									  pMonsters[nMonsterIndex].pullStep		= 0;
									  pMonsters[nMonsterIndex].healAmount	
										= EffectSprite.computeParams(counters[11], 						
												11, EffectSprite.levelParams)[0];
									  if (!pMonsters[nMonsterIndex].damagedTarget) {
										 pMonsters[nMonsterIndex].entered= true;
										pMonsters[nMonsterIndex].damagedTarget=
											true;
										applySkillHit(pMonsters[nMonsterIndex], 0,
												120);

										StageScene.addBattleSprite(pMonsters[nMonsterIndex]);
										if (pMonsters[nMonsterIndex].attacking) {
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
						// frameIndex2 is shared by all columns, so they all finish on the same
						// tick, e.g. once it reaches 24 for FRAME_TABLE_A. It must be reset before
						// the effect starts.
						frameIndex2++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnHeight[i] -
													scrollY - attackHeight -
													GameUtil.wrapMode;
										if (GameCanvas.animFrame % 5 == 0) {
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

								if (frameIndex2 >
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
						frameIndex2++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnHeight[i] -
													scrollY - attackHeight -
													GameUtil.wrapMode;
										// No interval here: the latch is cleared on every tick, so
										// a target in the box is hit each tick.
										pMonsters[k].damagedTarget = false;
										checkSkillHit(pMonsters[k],
													areaX,
													areaY,
													attackWidth,
													attackHeight,
													124);
									}
								}

								if (frameIndex2 >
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
									if (columnY[i] > -columnHeight[i] +
											baseY - scrollY + columnBase[i]) {
										columnY[i] = -columnHeight[i] +
										baseY - scrollY + columnBase[i];
										columnState[i] = 1;
										StageScene.resetShake();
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
												int areaY = columnY[i] + columnHeight[i] -
															scrollY - GameUtil.wrapMode;
												if (GameCanvas.animFrame % 5 == 0) {
													pMonsters[k].damagedTarget = false;
												}
												// Unlike 115, damage goes through hitMonster and
												// only to targets within one screen width of posX.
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
						frameIndex2++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnHeight[i] -
													scrollY - attackHeight -
													GameUtil.wrapMode;
										// Re-hits at most once per 50 frames; case 127 uses 75.
										if (GameCanvas.animFrame % 50 == 0) {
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

								if (frameIndex2 >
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
						frameIndex2++;

						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnHeight[i] -
													scrollY - attackHeight -
													GameUtil.wrapMode;
										if (GameCanvas.animFrame % 75 == 0) {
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

								if (frameIndex2 >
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
						frameIndex2++;
						for (int i = 0; i < columnX.length; i++) {
							if (alive[i]) {
								for (int k = 0; k < pMonsters.length; k++) {
									if (pMonsters[k].inRange) {
										int areaX = columnX[i] -
													scrollX - (attackWidth >> 1);
										int areaY = columnHeight[i] -
													scrollY - attackHeight -
													GameUtil.wrapMode;
										if (GameCanvas.animFrame % 5 == 0) {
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

								if (frameIndex2 >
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

	int delayCount			= 0;
	/**
	 * Melee hit from frame 2's box. With no targets it only checks for the end of the animation.
	 */
	public void collideActors(Monster[] pMonsters, int[][] aCollision, int arg2) 
	{
		if (pMonsters == null) {
			if (isFinished()) {
				setState(1);
			}

			return;
		}

		for (int un = 0; un < pMonsters.length; un++) {
			// Branches on the inherited faceLeft, not the facingLeft field.
			if (!faceLeft) {
				// Skips states 8, -1, 21, 22 and 23, and targets more than 12 px away on the y
				// axis.
				if (pMonsters[un].inRange &&
					pMonsters[un].state != 8 &&
					pMonsters[un].state != - 1 &&
					pMonsters[un].state != 21 &&
					pMonsters[un].state != 22 &&
					pMonsters[un].state != 23 &&
					Math.abs(posY - pMonsters[un].posY) <= 12) {
					int x2 = getFrameOffsetX(2);
					int y2 = getFrameOffsetY(2);
					int w2 = getFrameAttr(2);
					int h2 = getFrameFlags(2);

					if (GameUtil.intersects(x2 + screenX,
										y2 + screenY,
										w2,
										h2,
										pMonsters[un].hitLeft,
										pMonsters[un].hitTop,
										pMonsters[un].hitWidth,
										pMonsters[un].hitHeight)) {
						// Only odd frames deal damage, so an overlapping target is hit every other
						// frame.
						if (GameCanvas.animFrame % 2 == 1) {
							if (!pMonsters[un].stunned) {
								// Knocks the target 6 px unless it is stunned; monsterId 9 is
								// moved only in states 3 and 9.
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
							applySkillHit(pMonsters[un], attackPower, arg2);
							if (pMonsters[un].attacking) {
								pMonsters[un].attackTimer++;
							}

							hitCount++;
						}

						// The battle sprite is added on every overlapping frame, but for monsterId
						// 9 only in state 4.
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
					int w2 = getFrameAttr(2);
					int h2 = getFrameFlags(2);

					// mirrored hit box when facing left
					if (GameUtil.intersects(screenX - x2 - w2,
										y2 + screenY,
										w2,
										h2,
										pMonsters[un].hitLeft,
										pMonsters[un].hitTop,
										pMonsters[un].hitWidth,
										pMonsters[un].hitHeight)) {
						if (GameCanvas.animFrame % 2 == 1) {
							if (!pMonsters[un].stunned) {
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
							applySkillHit(pMonsters[un], attackPower, arg2);
							if (pMonsters[un].attacking) {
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

		// Re-arms every target once the animation finishes, so the next use can hit them.
		if (isFinished()) {
			setState(1);

			for (int un = 0; un < pMonsters.length; un++) {
				pMonsters[un].damagedTarget = false;
			}
		}
	}

	int frameIndex2			= 0;

	// nMethod 1: overlap test, 2: containment test
	public boolean checkHit(int x2, int y2, int w2, int h2, int nFrame, int nMethod)
	{

		// An effect that is out of view never reports a hit.
		if (!inView) {
			return false;
		}

		boolean bHit;
		int x1 = getFrameOffsetX(nFrame);
		int y1 = getFrameOffsetY(nFrame);
		int w1 = getFrameAttr(nFrame);
		int h1 = getFrameFlags(nFrame);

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

		// nMethod 1 tests overlap and 2 tests containment; any other value throws
		// ArithmeticException.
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

	public boolean checkFrameHit(p image2, int x2, int y2)
	{
		// Needs a non-zero getActiveCount and uses frame 0 with the overlap test.
		return inView && getActiveCount() != 0 ?
			checkFrameArea(image2, x2, y2, 0, 1) : 
			false;
	}

	public boolean checkFrameArea(p image2, int x2, int y2, int nFrame, int nMethod)
	{
		return checkHit(x2, y2, image2.getWidth(), image2.getHeight(),
			nFrame, nMethod);
	}
	/**
	 * Returns true only for a new hit. The target's box bottom must lie within 24 px of posY plus
	 * wrapMode, its state must not be -1 or 8, and its damagedTarget latch must be clear. Each hit
	 * sets the latch, so callers clear it to allow repeat hits.
	 */
	@Override
	public boolean checkSkillHit(Monster pMonster,
							int x, int y,int w, int h,int eff)
	{
		boolean bSkillHit;
		if(Math.abs(y+h-pMonster.posY-GameUtil.wrapMode)<=24
				&&pMonster.state!=-1 	
				&& pMonster.state!=8){
		if (GameUtil.intersects(x,y,w,h,
				   pMonster.hitLeft, pMonster.hitTop,
				   pMonster.hitWidth, pMonster.hitHeight) &&
		   !pMonster.damagedTarget) {
		
			pMonster.entered = true;
			pMonster.damagedTarget = true;
		
			applySkillHit(pMonster, 0,eff);
		
			StageScene.addBattleSprite(pMonster);

			if (pMonster.attacking) {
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
}
