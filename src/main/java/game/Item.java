/*
 * Describes one item read from tagged text and applies it to a Player2. applyTo and removeFrom add
 * and take away stat bonuses, while applyRecovery restores HP or MP by a percentage and starts
 * timed buffs. Timed buffs live in static arrays indexed by the EFFECT constants and are shared by
 * every item. applyRecovery starts a buff by saving the current stat, the bonus and a tick count;
 * each applyEffects call then counts one tick down and rewrites the stat as saved plus bonus until
 * the timer runs out. restoreEffects and resetEffects put stats back and clear this state.
 */
package game;

public class Item {
	public static final int SLOT_1 = 0;
	public static final int SLOT_2 = 1;
	public static final int SLOT_3 = 2;
	public static final int SLOT_4 = 3;
	public static final int SLOT_5 = 4;
	public static final int SLOT_6 = 5;
	public static final int SLOT_7 = 6;
	public static final int SLOT_8 = 7;

    static final int EFFECT_SPEED = 0;
    static final int EFFECT_DEF = 1;
    static final int EFFECT_ATK = 2;
    static final int EFFECT_MAG = 3;

	static boolean isUsed = false;
	static boolean isBlocked = false;
	static boolean isReady = false;

	static int counterA = 0;
	static int counterB = 0;
	static int counterC = 0;

	/**
	 * Indexed by EFFECT_SPEED to EFFECT_MAG, these hold whether each buff runs, its ticks left,
	 * the stat before the buff and the amount added.
	 */
	static boolean[] effectActive = {false, false, false, false};
	static int[] effectTimer = {0, 0, 0, 0};
	static int[] effectSaved = {0, 0, 0, 0};
	static int[] effectDelta = {0, 0, 0, 0};

	/**
	 * Returns true on the call that takes the timer below zero, so a timer of N lasts N + 1 calls.
	 */
	static public boolean tickEffect(int index) {
		effectTimer[index] --;
		if (effectTimer[index] < 0) {
			return true;
		}
		return false;
	}

	/**
	 * The stat is rewritten from saved plus delta on every call rather than added to, so repeated
	 * calls do not stack the buff. On expiry delta is zeroed first, so the same line puts the stat
	 * back to its saved value, and the buff's icon is removed.
	 */
	static public void applyEffects(Player2 player) {
		if (effectActive[EFFECT_SPEED]) {
			if (tickEffect(EFFECT_SPEED)) {
				effectDelta[EFFECT_SPEED] = 0;
				effectActive[EFFECT_SPEED] = false;
				StageScene.removeIcon(new Integer(11));
			}
			player.speed = effectSaved[EFFECT_SPEED] + effectDelta[EFFECT_SPEED];
		}
		if (effectActive[EFFECT_DEF]) {
			if (tickEffect(EFFECT_DEF)) {
				effectDelta[EFFECT_DEF] = 0;
				effectActive[EFFECT_DEF] = false;
				StageScene.removeIcon(new Integer(10));
			}
			player.def = effectSaved[EFFECT_DEF] + effectDelta[EFFECT_DEF];
		}
		if (effectActive[EFFECT_ATK]) {
			if (tickEffect(EFFECT_ATK)) {
				effectDelta[EFFECT_ATK] = 0;
				effectActive[EFFECT_ATK] = false;
				StageScene.removeIcon(new Integer(9));
			}
			player.atk = effectSaved[EFFECT_ATK] + effectDelta[EFFECT_ATK];
		}
		if (effectActive[EFFECT_MAG]) {
			if (tickEffect(EFFECT_MAG)) {
				effectDelta[EFFECT_MAG] = 0;
				effectActive[EFFECT_MAG] = false;
				StageScene.removeIcon(new Integer(6));

			}
			player.mag = effectSaved[EFFECT_MAG] + effectDelta[EFFECT_MAG];
		}
	}

	/**
	 * Puts each running buff's saved stat back but leaves the buffs marked active, so a later
	 * applyEffects adds the bonus again.
	 */
	static public void restoreEffects(Player2 player) {
		if (effectActive[EFFECT_ATK]) {
			player.atk = effectSaved[EFFECT_ATK];
		}
		if (effectActive[EFFECT_DEF]) {
			player.def = effectSaved[EFFECT_DEF];
		}
		if (effectActive[EFFECT_SPEED]) {
			player.speed = effectSaved[EFFECT_SPEED];
		}
		if (effectActive[EFFECT_MAG]) {
			player.mag = effectSaved[EFFECT_MAG];
		}
	}

	/**
	 * Also empties every entry in StageScene.iconIds.
	 */
	static public void resetEffects() {
		for (int index=0; index<effectActive.length; index++) {
			effectActive[index] = false;
			effectTimer[index] = 0;
			effectSaved[index] = 0;
			effectDelta[index] = 0;
		}
		StageScene.iconIds.removeAllElements();
	}

	int type = -1;
	String name = null;
	String info = null;
	String effect = null;
	int price = -1;
	int imageId = 0;
    boolean usable = false;

    int hp = 0;
    int mp = 0;
    int attack = 0;
    int defense = 0;
    int magic = 0;
    int move = 0;
    int skill = 0;
    int exEffect = -1;

    int hpRate = 0;
    int mpRate = 0;
    int moveKeep = 0;
    int defKeep = 0;
    int atkKeep = 0;
    int skillKeep = 0;
    int slevelKeep = 0;

    /**
     * itemName picks the tag inside text. If a field read throws, the fields after it keep their
     * defaults; while type is still -1, the switch reads no stats.
     */
    public Item(String itemName, String text) {
		String itemText = GameUtil.getTagContent(text, itemName);

		try {
            imageId = GameUtil.getInt(itemText, "imgID");
            type = GameUtil.getInt(itemText, "type");
			name = GameUtil.getValue(itemText, "name");
            info = GameUtil.getValue(itemText, "info");
            effect = GameUtil.getValue(itemText, "eff");
            price = GameUtil.getInt(itemText, "price");
		} catch(Exception e) {
			GameUtil.log("Item create error");
		}

		// Types 2 to 4 read the bonuses applyTo adds. Type 5 reads recovery rates and buff data,
		// with each Keep value scaled by 1000.
		switch (type) {
			case 2:
			case 3:
			case 4:
				hp = GameUtil.getInt(itemText, "hp");
				mp = GameUtil.getInt(itemText, "mp");
				attack = GameUtil.getInt(itemText, "atk");
				defense = GameUtil.getInt(itemText, "def");
				move = GameUtil.getInt(itemText, "mov");
				magic = GameUtil.getInt(itemText, "magic");
				skill = GameUtil.getInt(itemText, "skill");
	            // Stored one lower, so a text value of 0 becomes -1, the same value removeFrom
	            // writes.
	            exEffect = GameUtil.getInt(itemText, "exeffect")-1;
				break;
			case 5:
				attack = GameUtil.getInt(itemText, "atk");
				defense = GameUtil.getInt(itemText, "def");
				move = GameUtil.getInt(itemText, "mov");
				skill = GameUtil.getInt(itemText, "skill");
				hpRate = GameUtil.getInt(itemText, "hpRate");
				mpRate = GameUtil.getInt(itemText, "mpRate");
				moveKeep = GameUtil.getInt(itemText, "movKeep")*1000;
				defKeep = GameUtil.getInt(itemText, "defKeep")*1000;
				atkKeep = GameUtil.getInt(itemText, "atkKeep")*1000;
				skillKeep = GameUtil.getInt(itemText, "skillKeep")*1000;
				slevelKeep = GameUtil.getInt(itemText, "slevelKeep")*1000;
				break;
		}
	}

    /**
     * Each bonus is added to both the live stat and its bonus counter, so removeFrom must be given
     * the same item to undo it exactly.
     */
    public void applyTo(Player2 player) {
        player.maxHp += hp;
        player.maxMp += mp;
        player.atk += attack;
        player.def += defense;
        player.mag += magic;
        player.bonusAtk += attack;
        player.bonusDef += defense;
        player.bonusMag += magic;
        player.speed += move;
        player.sp += skill;
        player.hitStatusEffect = exEffect;
	}

    /**
     * Reverses applyTo and clamps hp and mp to the lowered maxima. hitStatusEffect is set to -1
     * whatever it held.
     */
    public void removeFrom(Player2 player) {
        player.maxHp -= hp;
        if (player.hp > player.maxHp) player.hp = player.maxHp;
        player.maxMp -= mp;
        if (player.mp > player.maxMp) player.mp = player.maxMp;
        player.atk -= attack;
        player.def -= defense;
        player.mag -= magic;
        player.bonusAtk -= attack;
        player.bonusDef -= defense;
        player.bonusMag -= magic;
        player.speed -= move;
        player.sp -= skill;
        player.hitStatusEffect = -1;
    }

    public void applyRecovery(Player2 player) {
        if(hpRate != 0) {
            // hpRate is a percent applied through an integer divisor: hpRate 30 gives 100 / 30 =
            // 3, so a player with 200 maxHp gains 66. A rate above 100 makes the divisor zero and
            // throws ArithmeticException.
            player.hp += player.maxHp / (100 / hpRate);
            if (player.hp > player.maxHp) {
                player.hp = player.maxHp;
            }
            player.startSparkle(false);

            GameUtil.log("hpRate: "+hpRate);
        }
        if(mpRate != 0) {
            player.mp += player.maxMp / (100 / mpRate);
            if (player.mp > player.maxMp) {
                player.mp = player.maxMp;
            }
            player.startSparkle(false);
        }
        if (moveKeep != 0) {
            // A buff that is already running is not extended or replaced. The stat itself is not
            // changed here; the next applyEffects call adds the delta.
            if(!effectActive[EFFECT_SPEED]) {
                effectActive[EFFECT_SPEED] = true;
                effectSaved[EFFECT_SPEED] = player.speed;
                effectDelta[EFFECT_SPEED] = move;
                // Keep values were scaled by 1000 when read, and dividing by GameScreen.DELAY
                // turns them into a tick count.
                effectTimer[EFFECT_SPEED] = moveKeep / GameScreen.DELAY;

                StageScene.addIcon(new Integer(11));
                player.startSparkle(true);
            }
        }
        if (defKeep != 0) {
            if(!effectActive[EFFECT_DEF]) {
                effectActive[EFFECT_DEF] = true;
                effectSaved[EFFECT_DEF] = player.def;
                effectDelta[EFFECT_DEF] = defense;
                effectTimer[EFFECT_DEF] = defKeep / GameScreen.DELAY;

                StageScene.addIcon(new Integer(10));
                player.startSparkle(true);
            }
        }
        if (atkKeep != 0) {
            if(!effectActive[EFFECT_ATK]) {
                effectActive[EFFECT_ATK] = true;
                effectSaved[EFFECT_ATK] = player.atk;
                effectDelta[EFFECT_ATK] = attack;
                effectTimer[EFFECT_ATK] = atkKeep / GameScreen.DELAY;

                StageScene.addIcon(new Integer(9));
                player.startSparkle(true);
            }
        }
    }
}
