/*
 * Checks KeyBuffer's static input history. A match succeeds only against the most recent keys in
 * order and then empties the buffer. A key held over ticks is pushed again with FLAG_REPEAT.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyBufferTest {
    @Test
    public void matchesTheLastKeysPushedAndThenEmpties() throws Exception {
        // The pushes and matches are static, so each test builds a new KeyBuffer before it pushes.
        new KeyBuffer(false);
        KeyBuffer.pushKey(-3, KeyBuffer.FLAG_PRESS);
        KeyBuffer.pushKey(-4, KeyBuffer.FLAG_PRESS);
        KeyBuffer.pushKey(-5, KeyBuffer.FLAG_PRESS);
        // {-3, -5} fails because -4 came between them; {-4, -5} matches the last two keys, and the
        // same match fails at once after it, because a match empties the buffer.
        assertFalse(KeyBuffer.matchSequence(new int[] {-3, -5}));
        assertTrue(KeyBuffer.matchSequence(new int[] {-4, -5}));
        assertFalse(KeyBuffer.matchSequence(new int[] {-4, -5}));
    }

    @Test
    public void holdingAKeyPushesItAgainAsARepeat() throws Exception {
        new KeyBuffer(false);
        KeyBuffer.pushKey(50, KeyBuffer.FLAG_PRESS);
        for (int i = 0; i < 4; i++) {
            // Four ticks with key 50 still pressed add 50 marked with FLAG_REPEAT after the first
            // press.
            KeyBuffer.pushKey(0, KeyBuffer.FLAG_TICK);
        }
        assertTrue(KeyBuffer.matchSequence(new int[] {50, 50 | KeyBuffer.FLAG_REPEAT}));
    }
}
