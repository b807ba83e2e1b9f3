package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyBufferTest {
    @Test
    public void matchesTheLastKeysPushedAndThenEmpties() throws Exception {
        new KeyBuffer(false);
        KeyBuffer.pushKey(-3, KeyBuffer.FLAG_NONE);
        KeyBuffer.pushKey(-4, KeyBuffer.FLAG_NONE);
        KeyBuffer.pushKey(-5, KeyBuffer.FLAG_NONE);
        assertFalse(KeyBuffer.matchSequence(new int[] {-3, -5}));
        assertTrue(KeyBuffer.matchSequence(new int[] {-4, -5}));
        assertFalse(KeyBuffer.matchSequence(new int[] {-4, -5}));
    }

    @Test
    public void holdingAKeyPushesItAgainAsADouble() throws Exception {
        new KeyBuffer(false);
        KeyBuffer.pushKey(50, KeyBuffer.FLAG_NONE);
        for (int i = 0; i < 4; i++) {
            KeyBuffer.pushKey(0, KeyBuffer.FLAG_RELEASE);
        }
        assertTrue(KeyBuffer.matchSequence(new int[] {50, 50 | 0x3000000}));
    }
}
