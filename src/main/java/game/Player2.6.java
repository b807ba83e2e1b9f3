package game;
import java.util.Vector;

import com.port.engine.ui.GameUtil;

public class Player2 extends Monster
{
	
	/**
	 * These two lists are static, so they are shared by every Player2 instance.
	 */
	public static Vector leftMessages = new Vector(10);
	public static Vector recentInputsB = new Vector(10);
	/**
	 * The tallies are static and shared across instances. decrementTally has no floor, so they can
	 * go negative.
	 */
	static int hitCount2 = 0;
	static int killCount2 = 0;
	static int bonusCount = 0;
	static int tally4 = 0;
	boolean indexChanged;
	int x;
	int y;
	public int[] counters = new int[39];
	
	boolean idleFlag = true;
	boolean canDefend = true;
	
	
	int comboCount = 0;
	
	// Snapshot of the base stats; index 5 is attack and index 6 is defense.
	int[] statValues;
	
	{
	
		// This instance initializer runs after the Monster constructor returns, so it copies
		// whatever base stats that constructor set. Later changes to those fields do not update
		// the snapshot, and applyBuffState always works from these copied values.
		statValues = new int[]{levelValue, hp, maxHp, mp, maxMp, attack, defense, agility, hitRate, dodgeRate, critRate, magicAttack, magicDefense, speed, currentTarget, bonusA, bonusB};
	}
	
	boolean guardFlag = false;
	int maxEnergy = 40;
	int energyA = 0;
	int energyB = 0;
	int energyC = 0;

	public Vector effectsA = new Vector();
	public Vector effectsB = new Vector();
	boolean inputBlocked = false;
	
	public int lane = 1;  
	public int side = 2;
	public int speedC = 1;
	public boolean fastFlag = false;
	
	int[][] frameSetA;
	int[][] frameSetB;
	int[][] frameSetC;
	int[][] frameSetD;
	int[][] activeFrames;
	
	public Inventory energyBoard;
	
	int[][] actionData;
	int actionCount;
	int[][] frameData;
	int frameCount;
	
	int kind;
	int frame;
	
	/**
	 * Several ids share the same label. Any id without a case returns "unused skill" and never
	 * null.
	 */
	public String skillName(int p_skill_id)
	{
		String result = "";
		switch (p_skill_id)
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
	
	public void handleKeyPrimary(int key){
		// This must run before the switch. It drops state 2 back to 1 and states 15/16 to 17, so
		// the state == 1 movement checks below can pass while the player is already walking.
		resetStance(key);
		switch (key){
		    case 49:
		    case 101:
		    	if (state == 1)
			    {
			    	moveDir = 0;
			    	setState(2);
			    }
			    break;
		    case 51:
		    	// Key 51 enters state 9 from states 1, 2 or 17. Keys 54/105 and 57 follow the same
		    	// pattern for states 10 and 11.
		    	if ((state == 1) || (state == 2) || ((state == 17) && (state != 14)))
			    {
			    	setState(9);
			    }
		    	break;
		    case 52:
		    case 103:
		    	if (state == 1)
			    {
			    	setState(2);
			    	moveDir = 2;
			    	faceLeft = true;
			    }
		    	break;
		    
		    
		    case 53:
		    case 104:
		    	if (state == 1)
		    	{
		    		setState(2);
		    		moveDir = 3;
		    		faceLeft = false;
		    	}
		    	break;
    	
		    	
			case 54:
			case 105:
		    	if ((state == 1) || (state == 2) || ((state == 17) && (state != 13)))
		    	{
		    		setState(10);
		    	}
		    	break;
		    	
		    	
			case 55:
			case 102:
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
	 * Unlike handleKeyPrimary, this does not call resetStance first, so movement keys only start a
	 * move when the state is already exactly 1.
	 */
	public void handleKeyCommand(int key){
		if(StageScene.isNormalMap){
			switch (key)
			{
			    case 42:
			    	GameScreen.screenState = 12;
			    	GameScreen.screenSubState = 2;
			    	break;
			    case 49:
			    case 101:
			    	if (state == 1)
				    {
				    	moveDir = 0;
				    	setState(2);
				    }
				    break;
			    case 51:
			    case 54:
			    case 57:
			    case 105:
			    	// Interaction keys act only while Monster.chargeFlag is set. The player is put
			    	// back to state 1 before the dialogue screen opens.
			    	if(Monster.chargeFlag){
			    		setState(1);
			    		GameScreen.screenState = 14;
			    		GameScreen.animStep2 = 0;
			    		
			    		GameUtil.log("Actor task state: " + GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].state);
			    		
			    		// Task dialogue: state 1 shows label 0. State 2 runs the type's check; on
			    		// success it moves the task to state 3 and shows label 2, otherwise label
			    		// 1. State 4 shows label 3. Any other state is reset to 1 and shows label
			    		// 0. This needs a non-null lastTriggeredSprite whose groupA is a valid
			    		// index into GameScreen.tasks.
			    		switch(GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].state){
			    			case 1:
		            			GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[0]);
		            			break;
		            		case 2:
		            			switch(GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].type){
			            			case 1:
		            					GameUtil.log("taskID: "+StageScene.lastTriggeredSprite.groupA);
		            					if(GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].checkPlayer(this)){
		            						GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].state = 3;
						            		GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[2]);
		            					}else{
		            						GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[1]);
		            					}
		            					break;
		            				case 2:
		            					GameUtil.log("taskID: "+StageScene.lastTriggeredSprite.groupA);
		            					if(GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].checkTasks(GameScreen.tasks)){
			            					GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].state = 3;
		                					GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[2]);
		            					}else{
		            						GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[1]);
		            					}
		            					break;
		            				case 3:
		            					GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].state = 3;
		                				GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[2]);
		            					break;
		            				case 4:
		            					if(GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].checkDone()){
		            						GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].state = 3;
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
		            		case 4:
		            			GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[3]);
		            			break;
		            		default:
		            			GameUtil.log("default deal task");
		            			GameScreen.tasks[StageScene.lastTriggeredSprite.groupA].state = 1;
				            	GameUtil.initDrawTextFromString(StageScene.lastTriggeredSprite.labels[0]);
				            	break;
			            }
			    	}
			        break;
			    case 52:
			    case 103:
			    	if (state == 1)
				    {
				    	setState(2);
				    	moveDir = 2;
				    	faceLeft = true;
				    }
			    	break;
			    	
			    case 53:
			    case 104:
			    	if (state == 1)
				    {
					    setState(2);
				    	moveDir = 3;
				    	faceLeft = false;
				    }
				    	
			    	break;
				case 55:
				case 102:
			    	if (state == 1){
			    		setState(2);
			    		moveDir = 1;
			    	}
				    break;
				case 106:
					GameScreen.screenState = 13;
					// Only the normal-map branch resets the selection index before opening screen
					// 13.
					GameScreen.selectedIndex = 0;
					GameScreen.resetDelay();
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
				    	GameScreen.screenState = 18;    	
			    	}
			        break;
			    case 48:
			    	// On the fourth press of key 48 the counter resets and Monster.showNames is
			    	// cleared.
			    	comboCount++;
			    	if(comboCount>3){
			    		comboCount = 0;
			    		Monster.showNames = false;
			    	}
			    	break;
			    case 49:
			    case 101:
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
			    case 103:
			    	if (state == 1){
			    		moveDir = 2;
			    		faceLeft = true;
			    		setState(2);
			    	}
			    	break;
			    case 53:
			    case 104:
			    	if (state == 1){
				    	moveDir = 3;
				    	faceLeft = false;
				    	setState(2);
			    	}
			    	break;
			    case 54:
				case 105:
				    if ((state == 1) || (state == 2) || ((state == 17) && (state != 13))){
				    	setState(10);
				    }
				    break;
				case 55:
				case 102:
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
				case 106:
					GameScreen.screenState = 13;
					GameScreen.resetDelay();
					break;
				default:
					break;
				}
		}
	}
	
	/**
	 * This maps an action index to a useSkill pair. Some pairs depend on kindId, and a kindId not
	 * listed does nothing. Indexes 25/26, 29/30 and 41/42 need idleFlag, and 31/32 and 35/36 need
	 * canDefend. Indexes outside 0–62 are ignored.
	 */
	public void playActionAnim(int frameIndex){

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
				switch (kindId)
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
				switch (kindId)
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
					if (counters[3] == -1) {}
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
				switch (kindId)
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
				switch (kindId)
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
	
	public void resetStance(int p_frame){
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
	 * speedC is set to the lane next to the current one, while lane itself is not changed here.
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
						speedC = 0;
					} else if (lane == 2) {
						speedC = 1;
					}
				}
			}
			else
			{
				if (lane != 2)
				{
					fastFlag = true;
					if (lane == 0) {
						speedC = 1;
					} else if (lane == 1) {
						speedC = 2;
					}
					}
				}
			} else if (stickValue == 47) {
				if (side == 2) {
					if (lane != 2)
					{
						fastFlag = false;
						if (lane == 0) {
							speedC = 1;
						} else if (lane == 1) {
							speedC = 2;
						}
					}
				}
				else
				{
					if (lane != 0)
					{
						fastFlag = false;
						if (lane == 1) {
							speedC = 0;
						} else if (lane == 2) {
							speedC = 1;
						}
					}
				}
			}
	}
	
	public boolean isAttackCode(int value){
		return (value == 9) || (value == 10) || (value == 99) || (value == 11) || 
			(value == 12) || (value == 13) || (value == 14) || (value == 37) || 
			(value == 38) || (value == 39) || (value == 40) || (value == 41) || (value == 42) || (value == 43) || (value == 44) || (value == 48) || 
			(value == 49) || (value == 50) || (value == 52) || (value == 53) || (value == 54) || (value == 55) || (value == 57) || 
			(value == 58) || (value == 59);
	}
	/**
	 * Every code accepted here is also accepted by isAttackCode. 99 and the basic attacks 9–14
	 * pass isAttackCode only.
	 */
	public boolean isSkillCode(int value){
		return (value == 37) || (value == 38) || 
			(value == 39) || (value == 40) || (value == 41) || (value == 42) || (value == 43) || (value == 44) || (value == 48) || 
			(value == 49) || (value == 50) || (value == 52) || (value == 53) || (value == 54) || (value == 55) || (value == 57) || 
			(value == 58) || (value == 59);
	}

	
	// Shifts attack and defense by 25% of their base values, or restores them.
	public void applyBuffState(int code){
		switch (code)
		{
		case 0:
			// Integer division truncates the 25% step. For example, base attack 50 loses 12 and
			// becomes 38, and base defense 40 gains 10 and becomes 50. Codes other than 0, 1 and 2
			// leave both stats unchanged.
			attack = ((statValues[5] - statValues[5] * 25 / 100));
			defense = ((statValues[6] + statValues[6] * 25 / 100));
			GameUtil.log("atk down & def up");
			break;
		case 1: 
			attack = (statValues[5]);
			defense = (statValues[6]);
			GameUtil.log("atk & def recover");
			break;
		case 2: 
			attack = (statValues[5] + statValues[5] * 25 / 100);
			defense = (statValues[6] - statValues[6] * 25 / 100);
			GameUtil.log("atk up & def down");
			break;
		}
	}
	
	public void recordValue(int value){
		// While inputBlocked is set, the value is dropped from both lists rather than queued.
		if (!inputBlocked)
		{
			effectsA.addElement(new Integer(value));
			effectsB.addElement(new Integer(value));
		}
	}
	
	/**
	 * Values other than 1–4 leave activeFrames unchanged.
	 */
	public void selectFrameSet(int value)
	{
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
	
	/**
	 * An index outside 1–4 is ignored.
	 */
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
		// -1 marks an unknown index; a real tally can also reach -1 after extra decrements.
		default:
			tallyValue = -1; 
		}
		return tallyValue;
	}
	
	public boolean sendCommand(int state2){
		// This always reports success. energyBoard must be assigned before the first call.
		energyBoard.addItem(state2, 1);
		return true;
	}
	
	/**
	 * Choosing a new slot restarts it at frame 0 and clears indexChanged. Out-of-range indexes
	 * throw instead of clamping.
	 */
	public void setSlot(int index){
		if ((index >= 0) && (index < actionCount))
		{
			kind = index;
			frame = 0;
			indexChanged = false;
			return;
		}
		throw new IndexOutOfBoundsException();
	}
	public void setFrame(int index){
		if ((index >= 0) && (index < getFrameCount()))
		{
			frame = index;
			indexChanged = false;
			return;
		}
		throw new IndexOutOfBoundsException();
	}
	
	public void setSlotFlag(int flagValue){
		// Only 0–7 can be stored in position 3 of the current slot's record.
		if ((flagValue >= 0) && (flagValue <= 7))
		{
			actionData[kind][3] = flagValue;
			return;
		}
		throw new IllegalArgumentException();
	}
	
	public int getSlotValue(int index){
		// Cyclic records store the values two apart from offset 4, otherwise one apart. For
		// example, index 3 reads position 10 when cyclic and 7 otherwise.
		if (isCyclic()) { return actionData[kind][(4 + index * 2)];
	    }
	    return actionData[kind][(4 + index)];
	}
	
	// Frame record: header, then regionCount and rect1Count blocks of 4 values, then x/y point pairs.
	public int getFrameCenterX(int slot){
		int frameAngle = getFrameAngle();
		int regionCount = frameData[frameAngle][1];
		int rect1Count = frameData[frameAngle][2];
		// For example, with regionCount 2, rect1Count 1 and slot 0, the offset is 8 + 8 + 4 + 0 =
		// 20. The point's x is at 20 and its y at 21. Each slot takes two values.
		int XIndex = regionCount * 4 + 8 + rect1Count * 4 + slot * 2;
		return applyFacing(frameData[frameAngle][XIndex], frameData[frameAngle][XIndex+1], getStep()) + x;
	}
	
	public int getFrameCenterY(int slot){
		int XIndex,frameAngle = getFrameAngle();
		int regionCount = frameData[frameAngle][1];
		int rect1Count = frameData[frameAngle][2];
			    	
			
		XIndex = regionCount * 4 + 8 + rect1Count * 4 + slot * 2;
		return limitDirection(frameData[frameAngle][XIndex], frameData[frameAngle][XIndex+1], getStep()) + y;
	}
	
	public int getFrameTime(int frameIndex){
		if ((frameIndex < 0) && (frameIndex >= frameCount)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return frameData[frameIndex][3];
	}
	public int getFrameOffsetX(int index){
		int offsetValue, frameAngle = getFrameAngle();
		if ((index >= 0) && (index < frameData[frameAngle][2]))
		{			
			// Each rect1 block holds four values: this one at +0, the y offset at +1, getFrameAttr
			// at +2 and getFrameFlags at +3. For example, with regionCount 2 and index 1, the
			// block starts at 8 + 8 + 4 = 20.
			index = frameData[frameAngle][1] * 4 + 8 + index * 4 ;
			
			int offsetX2 = frameData[frameAngle][index];
			offsetValue = (offsetX2+x);
			return offsetValue;
		}
		// 0 is returned for an out-of-range index, and it cannot be told apart from a stored
		// offset of -x.
		return 0;
	}
	
	public int getFrameOffsetY(int index){
		int offsetValue,frameAngle = getFrameAngle();
		if ((index >= 0) && (index < frameData[frameAngle][2]))
		{
			
			index = frameData[frameAngle][1] * 4 + 8 + index * 4 + 1;
			int offsetY2 = frameData[frameAngle][index];
			offsetValue = (offsetY2+y);
			return offsetValue;
		}
		return 0;
	}
	
	
	public int getFrameAttr(int potentialCount){
		int frameAngle = getFrameAngle();
		if ((potentialCount >= 0) && (potentialCount < frameData[frameAngle][2])) {
			return frameData[frameAngle][(frameData[frameAngle][1] * 4 + 8 + potentialCount * 4 + 2)];
		}
		return 0;
	}
	
	public int getFrameFlags(int slotFlag){
		int value,frameAngle = getFrameAngle();
		if ((slotFlag >= 0) && (slotFlag < frameData[frameAngle][2]))
		{
			value = frameData[frameAngle][(frameData[frameAngle][1] * 4 + 8 + slotFlag * 4 + 3)];
			
		}else 
			value = 0;
		
		return value;
	}

	/**
	 * Entering this mode sets guardFlag and drops maxEnergy from its default 40 to 1.
	 */
	public void startMove(int p_energyValue, int p_energyValue2, int p_energyValue3){
		guardFlag = true;
		maxEnergy = 1;
		energyA = p_energyValue;
		energyB = p_energyValue2;
		energyC = p_energyValue3;
	}
	
	public void drawMessages(GameUtil paramGraphics){
		
		if (leftMessages.size() != 0) {
			paramGraphics.setColor(65280);
			for (int i = 0; i < leftMessages.size(); i++) {
				// Both lists must hold only Integer values, or this cast throws. Rows are 10 px
				// apart from y 60, in a left column at x 0 and a right column 80 px from the
				// screen edge.
				paramGraphics.drawString(skillName(((Integer)leftMessages.elementAt(i)).intValue()), 0, 60 + i * 10, 0);
			}
		}
		if (recentInputsB.size() != 0) {
		    int xOffset = GameUtil.screenWidth - 80;

		    paramGraphics.setColor(65280);
		    for (int i = 0; i < recentInputsB.size(); i++) {
		    	paramGraphics.drawString(skillName(((Integer)recentInputsB.elementAt(i)).intValue()), xOffset, 60 + i * 10, 0);	
		    }
	    }
	}
	
}
