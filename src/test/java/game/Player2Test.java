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
    public void monsterHitTakesItsAttackLessDefence() {
        Player2 p = player();
        Monster m = new Monster();
        m.atk = 10;
        p.def = 4;
        m.dealDamage(p, m.atk);
        assertEquals(94, p.hp);
        assertEquals(4, p.state);
    }
}
