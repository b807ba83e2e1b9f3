package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Player2Test {
    // Kind 6 has no animation pack, so the parsing constructor loads no resource.
    static final String ACTOR = "<actor0>\nHP=100\nMP=115\nSKILL=8\nATK=4\nDEF=2\nMAG=4\nSPEED=3\n"
            + "ATK_MOVEABLE=false\nATK_SHOWMOVE=false\n</actor0>";

    static Player2 player() {
        GameScreen.texts = new String[64];
        return new Player2("actor0", ACTOR, 6);
    }

    @Test
    public void parsedSectionStartsFullWithTheStarterBag() {
        Player2 p = player();
        assertEquals(100, p.hp);
        assertEquals(100, p.maxHp);
        assertEquals(115, p.maxMp);
        assertEquals(8, p.maxSp);
        assertEquals(3, p.baseSpeed);
        assertEquals(6, p.elementType);
        assertEquals(30, p.maxLevel);
        assertEquals(1, p.energyBoard.getCountOf(84));
    }

    @Test
    public void levelUpRebuildsStatsFromLevelAndRaisesTheNextThreshold() {
        Player2 p = player();
        p.elementType = 0;
        p.bonusC = 1;
        p.curExp = 40;
        p.levelUpPending = true;
        p.levelUp();
        assertEquals(2, p.level);
        assertEquals(2 * 3 / 5 + 4, p.atk);
        assertEquals(2 + 4 + 1, p.mag);
        assertEquals(3, p.speed);
        assertEquals(142, p.hp);
        assertEquals(124, p.maxMp);
        assertEquals(140, p.expToLevel);
        assertEquals(false, p.levelUpPending);
    }

    @Test
    public void monsterHitTakesItsAttackLessDefence() {
        Player2 p = player();
        Monster m = new Monster();
        m.atk = 10;
        p.def = 4;
        m.dealDamage(p, m.atk);
        assertEquals(94, p.hp);
        assertEquals(4, p.state);
    }

    @Test
    public void playerHitDealsDamageLessDefenceAndGainsSp() {
        Player2 p = player();
        Monster m = new Monster();
        m.hp = 30;
        m.def = 4;
        p.applySkillHit(m, 10, 9);
        assertEquals(24, m.hp);
        assertEquals(1, p.knockTicks);
    }
}
