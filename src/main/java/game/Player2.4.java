package game;

import com.engine.core.graphics.Sprite;
import com.obtario.ItemList.IO;
import com.obtario.ItemList.ItemList;

// 玩家2
public class Player2 extends Monster {
    //命中时附加的状态，-1表示无
    public int currentTarget = -1;
    //命中计数
    int hitCount = 0;
    //各技能参数
    public int counters[] = new int[39];
    //动画状态
    int counterA, counterB;
    int actionTick;
    boolean active2, doneFlag;
    //动作数据
    int actionData[][], actionCount, frameData[][];

    //命中结算
    public void applySkillHit(Monster target, int damage, int skillId) {
        // Monster 9 takes damage only while in state 3 or 9; in any other state the hit has no
        // effect at all, and its facing and the skillId are ignored.
        if (target.monsterId == 9) {
            if (target.state == 3 || target.state == 9) {
                target.setState(4);
                // Defense is subtracted here, with a floor of 1. Damage 10 against defense 4 deals
                // 6; damage 3 against defense 4 deals 1.
                if (damage > target.defense) {
                    target.hp -= damage - target.defense;
                    target.lastDamage = damage - target.defense;
                } else {
                    target.hp -= 1;
                    target.lastDamage = 1;
                }
                // Energy rises by one and is capped at maxEnergy. With energy 9 and max 10 the
                // else branch sets it to 10; the result matches an increment, but it can never
                // pass the cap.
                if (energy + 1 < maxEnergy) {
                    ++energy;
                } else {
                    energy = maxEnergy;
                }
            }
        } else {
            // The target's facing is always set to the opposite of this attacker's facing.
            if (faceLeft) {
                target.faceLeft = false;
            } else {
                target.faceLeft = true;
            }
            // Each skill case reads counters[k] and passes the same k to computeParams. The two
            // must stay paired, and k must lie in 0..38, the size of counters. Element 0 of the
            // result is the damage. In these cases hp is not clamped, so it can drop below zero.
            switch (skillId) {
                case 9:
                case 10:
                case 11:
                    // Only cases 9–11, the default case and the monster 9 branch give this
                    // attacker energy.
                    if (energy + 1 < maxEnergy) {
                        ++energy;
                    } else {
                        energy = maxEnergy;
                    }
                    target.dyingFlag = false;
                    target.damagedTarget = true;
                    target.setState(4);
                    // Case 59 does nothing: no damage, no state change and no facing reset beyond
                    // the line above.
                    if (damage > target.defense) {
                        target.hp -= damage - target.defense;
                        target.lastDamage = damage - target.defense;
                    } else {
                        target.hp -= 1;
                        target.lastDamage = 1;
                    }
                    // currentTarget is applied only when it is not -1 and randomRange(10) returns
                    // 2 or less. The second argument to applyStatusEffect is fixed at 0.
                    if (currentTarget != -1) {
                        if (randomRange(10) <= 2) {
                            target.applyStatusEffect(currentTarget, 0);
                        }
                    }
                    break;
                case 12:
                    GameUtil.log("SS_ATK4: SS_KNOCK_DOWN?");
                    target.hp -= EffectSprite.computeParams(counters[12], 12, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[12], 12, new int[]{this.attack, target.attack})[0];
                    // Element 3 of the levelParams result is the threshold compared with
                    // randomRange(10).
                    if (randomRange(10) <= EffectSprite.computeParams(counters[12], 12, EffectSprite.levelParams)[3]) {
                        // Monsters 5 and 10 never enter the knock states 21 or 22; on a successful
                        // roll they get plain state 4, just like a failed roll.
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
                    target.hp -= EffectSprite.computeParams(counters[10], 10, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[10], 10, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[10], 10, EffectSprite.levelParams)[3]) {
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
                    target.hp -= EffectSprite.computeParams(counters[8], 8, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[8], 8, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[8], 8, EffectSprite.levelParams)[3]) {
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
                case 37:
                    GameUtil.log("SS_FIRE_FLYDRAGON?");
                    target.hp -= EffectSprite.computeParams(counters[14], 14, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[14], 14, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[14], 14, EffectSprite.levelParams)[3]) {
                        // In cases 37–40 the same element 3 is both the roll threshold and the
                        // second argument to applyStatusEffect(3, ...). State 4 is set whether or
                        // not the roll succeeds.
                        target.applyStatusEffect(3, EffectSprite.computeParams(counters[14], 14, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 38:
                    GameUtil.log("SS_FIRE_SHOUT?");
                    target.hp -= EffectSprite.computeParams(counters[15], 15, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[15], 15, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[15], 15, EffectSprite.levelParams)[3]) {
                        target.applyStatusEffect(3, EffectSprite.computeParams(counters[15], 15, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 39:
                    GameUtil.log("SS_FIRE_FIELD?");
                    target.hp -= EffectSprite.computeParams(counters[16], 16, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[16], 16, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[16], 16, EffectSprite.levelParams)[3]) {
                        target.applyStatusEffect(3, EffectSprite.computeParams(counters[16], 16, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 40:
                    GameUtil.log("SS_FIRE_EXPLORE?");
                    target.hp -= EffectSprite.computeParams(counters[17], 17, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[17], 17, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[17], 17, EffectSprite.levelParams)[3]) {
                        target.applyStatusEffect(3, EffectSprite.computeParams(counters[17], 17, EffectSprite.levelParams)[3]);
                    }
                    target.setState(4);
                    break;
                case 41:
                    GameUtil.log("SS_WATER_JET?");
                    target.hp -= EffectSprite.computeParams(counters[19], 19, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[19], 19, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 42:
                    GameUtil.log("SS_WATER_JET?");
                    target.hp -= EffectSprite.computeParams(counters[20], 20, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[20], 20, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 43:
                    GameUtil.log("SS_WATER_JET?");
                    target.hp -= EffectSprite.computeParams(counters[21], 21, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[21], 21, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 44:
                    GameUtil.log("SS_WATER_FISH?");
                    target.hp -= EffectSprite.computeParams(counters[22], 22, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[22], 22, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 48:
                    target.hp -= EffectSprite.computeParams(counters[23], 23, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[23], 23, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 49:
                    target.hp -= EffectSprite.computeParams(counters[24], 24, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[24], 24, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[24], 24, EffectSprite.levelParams)[3]) {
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
                    target.hp -= EffectSprite.computeParams(counters[25], 25, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[25], 25, new int[]{this.attack, target.attack})[0];
                    // Case 50 uses a fixed randomRange(2) roll instead of a level parameter for
                    // its knock check.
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
                    target.hp -= EffectSprite.computeParams(counters[27], 27, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[27], 27, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[27], 27, EffectSprite.levelParams)[3]) {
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
                    target.hp -= EffectSprite.computeParams(counters[28], 28, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[28], 28, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[28], 28, EffectSprite.levelParams)[3]) {
                        if (target.monsterId == 5 || target.monsterId == 10) {
                            target.setState(4);
                        } else {
                            // On a successful roll against other monsters, this case applies
                            // status 1 and does not call setState. The target's state is therefore
                            // left as it was.
                            target.applyStatusEffect(1, EffectSprite.computeParams(counters[28], 28, EffectSprite.levelParams)[3]);
                        }
                        GameUtil.log("SS_KNOCK_DOWN");
                    } else {
                        target.setState(4);
                    }
                    break;
                case 54:
                    target.hp -= EffectSprite.computeParams(counters[29], 29, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[29], 29, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 55:
                    target.hp -= EffectSprite.computeParams(counters[30], 30, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[30], 30, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 57:
                    target.hp -= EffectSprite.computeParams(counters[32], 32, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[32], 32, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 58:
                    target.hp -= EffectSprite.computeParams(counters[33], 33, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[33], 33, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 59:
                    break;
                case 99:
                    target.dyingFlag = false;
                    target.damagedTarget = true;
                    target.setState(4);
                    if (damage > target.defense) {
                        // setState(4) then setState(6) leaves the target in state 6. Any side
                        // effects of entering state 4 still happen first.
                        target.hp -= damage;
                        target.lastDamage = damage;
                    } else {
                        target.hp -= 1;
                        target.lastDamage = 1;
                    }
                    target.setState(6);
                    break;
                case 111:
                    GameUtil.log("SS_MAG1: 大地囚笼【地】");
                    target.hp -= EffectSprite.computeParams(counters[0], 0, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[0], 0, new int[]{this.attack, target.attack})[0];
                    // This case reads element 4 rather than 3 as the status argument; cases 118
                    // and 123 also use element 4.
                    target.applyStatusEffect(1, EffectSprite.computeParams(counters[0], 0, EffectSprite.levelParams)[4]);
                    target.setState(4);
                    break;
                case 112:
                    GameUtil.log("SS_MAG2: 蔓藤杀阵【地】");
                    target.hp -= EffectSprite.computeParams(counters[1], 1, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[1], 1, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 113:
                    GameUtil.log("SS_MAG3: 霜冻战戟【水】");
                    target.hp -= EffectSprite.computeParams(counters[5], 5, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[5], 5, new int[]{this.attack, target.attack})[0];
                    target.applyStatusEffect(2, EffectSprite.computeParams(counters[5], 5, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 115:
                    GameUtil.log("SS_MAG3: 炽焰球【火】");
                    target.hp -= EffectSprite.computeParams(counters[2], 2, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[2], 2, new int[]{this.attack, target.attack})[0];
                    target.applyStatusEffect(3, EffectSprite.computeParams(counters[2], 2, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 116:
                    GameUtil.log("SS_MAG4: 炎龙之怒【火】");
                    target.hp -= EffectSprite.computeParams(counters[3], 3, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[3], 3, new int[]{this.attack, target.attack})[0];
                    target.applyStatusEffect(3, EffectSprite.computeParams(counters[3], 3, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 117:
                    GameUtil.log("SS_MAG5: 风刃【风】");
                    target.hp -= EffectSprite.computeParams(counters[6], 6, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[6], 6, new int[]{this.attack, target.attack})[0];
                    target.applyStatusEffect(0, EffectSprite.computeParams(counters[6], 6, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 118:
                    GameUtil.log("SS_MAG6: 飓风【风】");
                    target.hp -= EffectSprite.computeParams(counters[7], 7, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[7], 7, new int[]{this.attack, target.attack})[0];
                    // The knock-down threshold here is element 4 of the result, not element 3 as
                    // in the other knock cases.
                    if (randomRange(10) <= EffectSprite.computeParams(counters[7], 7, EffectSprite.levelParams)[4]) {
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
                    target.hp -= EffectSprite.computeParams(counters[9], 9, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[9], 9, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 120:
                    GameUtil.log("SS_MAG8: 梦魇【暗】");
                    // healAmount is given the same value that is taken from hp.
                    target.healAmount = EffectSprite.computeParams(counters[11], 11, new int[]{this.attack, target.attack})[0];
                    target.hp -= EffectSprite.computeParams(counters[11], 11, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[11], 11, new int[]{this.attack, target.attack})[0];
                    if (randomRange(10) <= EffectSprite.computeParams(counters[11], 11, EffectSprite.levelParams)[3]) {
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
                    target.hp -= EffectSprite.computeParams(counters[13], 13, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[13], 13, new int[]{this.attack, target.attack})[0];
                    target.applyStatusEffect(0, EffectSprite.computeParams(counters[13], 13, EffectSprite.levelParams)[3]);
                    target.setState(4);
                    break;
                case 123:
                    GameUtil.log("SS_MAG9: MS_WATER_MAGIC3");
                    target.hp -= EffectSprite.computeParams(counters[18], 18, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[18], 18, new int[]{this.attack, target.attack})[0];
                    target.applyStatusEffect(2, EffectSprite.computeParams(counters[18], 18, EffectSprite.levelParams)[4]);
                    target.setState(4);
                    break;
                case 124:
                    GameUtil.log("SS_MAG3: 蚀之风【气】");
                    target.hp -= EffectSprite.computeParams(counters[26], 26, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[26], 26, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 125:
                    GameUtil.log("SS_MAG3: 天崩地裂/地");
                    target.hp -= EffectSprite.computeParams(counters[31], 31, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[31], 31, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 126:
                    GameUtil.log("SS_MAG3: 净化之心【光】");
                    // The damage is computed once into h. Target energy is drained by the same
                    // amount and floored at 0. Energy 5 with h 8 becomes 0; energy 12 with h 8
                    // becomes 4.
                    int h = EffectSprite.computeParams(counters[37], 37, new int[]{this.attack, target.attack})[0];
                    target.hp -= h;
                    if (target.energy - h <= 0) {
                        target.energy = 0;
                    } else {
                        target.energy -= h;
                    }
                    target.lastDamage = EffectSprite.computeParams(counters[37], 37, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 127:
                    GameUtil.log("SS_MAG3: 荣耀之心【光】");
                    target.hp -= EffectSprite.computeParams(counters[35], 35, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[35], 35, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                case 129:
                    GameUtil.log("SS_MAG3: fire");
                    target.hp -= EffectSprite.computeParams(counters[38], 38, new int[]{this.attack, target.attack})[0];
                    target.lastDamage = EffectSprite.computeParams(counters[38], 38, new int[]{this.attack, target.attack})[0];
                    target.setState(4);
                    break;
                // As in case 99, full damage is dealt once it exceeds defense, otherwise 1. The
                // attacker gains energy before the target's state is set.
                default: //普通判定
                    if (energy + 1 < maxEnergy) {
                        ++energy;
                    } else {
                        energy = maxEnergy;
                    }
                    target.setState(4);
                    if (damage > target.defense) {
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
        new ItemList();
        // Both resources must be loaded from the packet before they are read below. The flags 1
        // and 0 pair with s1 and s2 in order.
        GameUtil.loadResourcesFromPacket("/actorfinal.bin", new String[]{s1, s2}, new int[]{1, 0});
        // The entry for s2 must hold a Sprite array, or this cast throws. The entry for s1 is raw
        // bytes that are parsed into frame and action tables.
        frames = (Sprite[]) GameUtil.itemList.get(s2);
        ItemList item = IO.parseData(GameUtil.itemList.getBytes(s1));
        frameData = item.getIntArray2D("frameData");
        this.actionData = item.getIntArray2D("actionData");
        // actionCount is kept equal to the number of rows in actionData and must be refreshed
        // whenever actionData is replaced.
        this.actionCount = this.actionData.length;
    }

    //重置动画
    public void resetAnimation(boolean flag) {
        // All animation counters restart from zero. doneFlag takes the caller's flag rather than a
        // fixed value.
        this.counterA = 0;
        this.counterB = 0;
        this.actionTick = 0;
        this.active2 = true;
        this.doneFlag = flag;
    }

    //设置精灵
    public void setSprites(Sprite[] sprite) {
        // A null array is rejected with NullPointerException, and frames is left unchanged.
        if (sprite == null) {
            throw new NullPointerException();
        } else {
            frames = sprite;
        }
    }

    //攻击目标
    public void attackTargets(Player2[] enemy, int skillType) {
        // A null enemy array skips hit testing, but the attack can still end and return to state
        // 1.
        if (enemy == null) {
            if (isFinished()) setState(1);
        } else {
            for (int i = 0; i < enemy.length; i++) {
                if (!faceLeft) {
                    // Enemies in states 8, -1, 21, 22 or 23, or with inRange false, are skipped
                    // entirely, so a target that is already knocked down or over cannot be hit
                    // again until it leaves those states.
                    if (enemy[i].inRange && enemy[i].state != 8 && enemy[i].state != -1 && enemy[i].state != 21 && enemy[i].state != 22 && enemy[i].state != 23) {
                        // The attack box always comes from frame slot 2 of the current frame.
                        int offsetX = getFrameOffsetX(2);
                        int offsetY = getFrameOffsetY(2);
                        int attr = getFrameAttr(2);
                        int flags = getFrameFlags(2);
                        // A hit lands only on odd values of GameScreen.animFrame, so an enemy that
                        // stays inside the box is struck at most every other frame, and each
                        // strike runs applySkillHit again.
                        if (filterAnimActions(offsetX + screenX, offsetY + screenY, attr, flags, enemy[i].hitLeft, enemy[i].hitTop, enemy[i].hitWidth, enemy[i].hitHeight) && GameScreen.animFrame % 2 == 1) {
                            applySkillHit(enemy[i], attackPower, skillType);
                            if (enemy[i].attacking) {
                                enemy[i].attackTimer++;
                            }
                            // hitCount only ever grows in this class; nothing here resets it
                            // between attacks.
                            hitCount++;
                        }
                    }
                } else if (enemy[i].inRange && enemy[i].state != 8 && enemy[i].state != -1 && enemy[i].state != 21 && enemy[i].state != 22 && enemy[i].state != 23) {
                    int offsetX = getFrameOffsetX(2);
                    int offsetY = getFrameOffsetY(2);
                    int attr = getFrameAttr(2);
                    int flags = getFrameFlags(2);
                    //朝左时攻击框水平翻转
                    if (filterAnimActions((screenX - offsetX) - attr, offsetY + screenY, attr, flags, enemy[i].hitLeft, enemy[i].hitTop, enemy[i].hitWidth, enemy[i].hitHeight) && GameScreen.animFrame % 2 == 1) {
                        applySkillHit(enemy[i], attackPower, skillType);
                        if (enemy[i].attacking) {
                            enemy[i].attackTimer++;
                        }
                        hitCount++;
                    }
                }
            }
            // The reset runs only once the animation is finished. damagedTarget is cleared on
            // every enemy, not just the ones that were hit. Every element of enemy must be
            // non-null, both here and in the loop above.
            if (isFinished()) {
                GameScreen.DELAY = 50;
                setState(1);
                for (int j = 0; j < enemy.length; j++) {
                    enemy[j].damagedTarget = false;
                }
            }
        }
    }
}
