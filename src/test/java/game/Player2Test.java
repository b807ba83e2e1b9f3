/*
 * Unit tests of Player2, each built by player() from the inline actor text with kind 6: a
 * monster's hit, packing the active frame matrix, the bounds of randomRange, unpacking packed
 * colours, and the flight of a kill orb back to the player. player() replaces the shared static
 * GameScreen.texts before each construction, so every test starts from a fresh 64-entry array and
 * not from text left by an earlier test.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Player2Test {
    // Kind 6 has no animation pack, so the parsing constructor loads no resource.
    static final String ACTOR = "<actor0>\nHP=100\nMP=115\nSKILL=8\nATK=4\nDEF=2\nMAG=4\nSPEED=3\n"
            + "ATK_MOVEABLE=false\nATK_SHOWMOVE=false\n</actor0>";

    /**
     * Also used by TaskTest, so both classes build the same 100 HP, 2 DEF player from ACTOR.
     */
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
        // HP 100 less the attack of 10 minus the defence of 4 gives 100 - 6 = 94; state 4 is the
        // state the hit must leave the player in.
        assertEquals(94, p.hp);
        assertEquals(4, p.state);
    }

    @Test
    public void setMatrixPacksAMatrixOfTwoRows() {
        Player2 p = player();
        p.activeFrames = new int[2][3];
        p.setMatrix(new int[][] {{1, 0, 2}, {0, 3, 4}});
        // Zero entries are dropped, each row's remaining values move left in order, and the tail
        // is padded with 0, so {1, 0, 2} becomes {1, 2, 0}.
        assertArrayEquals(new int[][] {{1, 2, 0}, {3, 4, 0}}, p.activeFrames);
    }

    @Test
    public void randomRangeStaysWithinMinAndMax() {
        Player2 p = player();
        for (int i = 0; i < 200; i++) {
            // Both ends are inclusive; 200 draws give a spread of results, each of which must fall
            // within them.
            int r = p.randomRange(5, 10);
            assertTrue("5 to 10: " + r, r >= 5 && r <= 10);
        }
    }

    @Test
    public void unpackColorsReadsTheRedByteAsASignedByte() {
        int[][] c = player().unpackColors(new int[] {0x01102030, 0x00F00000});
        // The four bytes of 0x01102030, high to low, are 1, 0x10, 0x20 and 0x30, that is 1, 16, 32
        // and 48.
        assertArrayEquals(new int[] {1, 16, 32, 48}, c[0]);
        // The second byte of 0x00F00000 is 0xF0, 240 unsigned, which read as a signed byte is -16.
        assertEquals(-16, c[1][1]);
    }

    /** A dead monster's orb flies to the player's centre and lands from any offset, e.g. 64 px to the side and 34 below. */
    @Test
    public void theKillOrbLandsFromEveryOffset() {
        Player2 p = player();
        p.posX = 200;
        p.hitTop = 100;
        p.hitHeight = 40;
        Monster orb = new Monster();
        // Sweeps 241 by 121 start points around (200, 120); 120 is hitTop 100 plus half of
        // hitHeight 40, the player's centre.
        for (int dx = -120; dx <= 120; dx++) {
            for (int dy = -60; dy <= 60; dy++) {
                orb.posX = 200 + dx;
                orb.posY = 120 + dy;
                // Both fields are reset per start point, so no speed or landing from the previous
                // flight carries over; each flight gets at most 60 updates to land.
                orb.pullSpeed = 0;
                orb.returning = true;
                for (int i = 0; i < 60 && orb.returning; i++) {
                    orb.updateReturnToTarget(p);
                }
                assertFalse("from " + dx + ", " + dy, orb.returning);
            }
        }
    }
}
