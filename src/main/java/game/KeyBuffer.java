/*
 * Records recent key events in a static int array where zero marks an empty cell, so callers can
 * check whether a key sequence was just entered. pushKey appends key codes tagged with release or
 * repeat bits. Its tick form counts idle time, synthesises repeats and empties the buffer after
 * resetCount ticks. matchSequence compares the newest entries with a sequence and clears the
 * buffer on a match. init must run first, or the buffer methods throw.
 */
package game;

public class KeyBuffer
{
	public static int[] keyBuffer;
    private static int[] emptyBuffer;
    private static int historySize;
    private static int resetCount;
    private static int lastKey;
    private static final int STEP = 2;
    /**
     * Flag bits sit above the key code: release sets 0x2000000, repeat sets 0x3000000 (so it also
     * carries the release bit), and a tick is signalled by 0x4000000.
     */
    public static final int FLAG_TICK = 67108864;
    public static final int FLAG_PRESS = 0;
    public static final int FLAG_RELEASE = 33554432;
    public static final int FLAG_REPEAT = 50331648;
    private static boolean initialized = false;
    public static boolean skipRepeat = false;
    private static int tickCount = 0;
    private static int idleTicks = 0;

    public static int[] keyCodes = new int[8];
    
    /**
     * Sets 8 entries of history and a clear after 60 ticks. keyCodes is static, so each new
     * instance rewrites the shared table.
     */
    public KeyBuffer(boolean hasRepeatEvents)
    {
        init(8, 60, hasRepeatEvents);
        keyCodes[0] = -1;
        keyCodes[1] = -2;
        keyCodes[2] = -3;
        keyCodes[3] = -4;
        keyCodes[4] = -5;
        keyCodes[5] = -6;
        keyCodes[6] = 21;
        keyCodes[7] = -7;
    }

    /**
     * The buffer has three times historyLength cells so it can fill up before being compacted.
     * Non-positive arguments are ignored, leaving the class uninitialized.
     */
    public static void init(int historyLength, int resetLimit, boolean hasRepeatEvents)
    {
        if(historyLength > 0 && resetLimit > 0)
        {
            historySize = historyLength;
            resetCount = resetLimit;
            skipRepeat = hasRepeatEvents;
            keyBuffer = new int[historySize * 3];
            emptyBuffer = new int[historySize * 3];
            initialized = true;
        }
    }

    /**
     * Finds the first empty cell with at least seqsize cells before it, compares those cells with
     * the sequence in order, then stops. Example: a buffer of 5, 6, 7, 0 matches the sequence 6,
     * 7. On a match the buffer is cleared.
     */
    public static boolean matchSequence(int keysequence[])
        throws Exception
    {
        if(!initialized)
            throw new Exception("keyBuffers not create!!!");
        int matchLength = 0;
        int bufsize = keyBuffer.length;
        int seqsize = keysequence.length;
        for(int i = 0; i < bufsize; i++)
        {
            if(keyBuffer[i] != 0)
                continue;
            if(i < seqsize)
                continue;
            matchLength = 0;
            for(int j = seqsize - 1; j >= 0; j--)
            {
                if(keysequence[j] == keyBuffer[i - 1])
                    matchLength++;
                i--;
            }

            if(matchLength == seqsize)
            {
                lastKey = keyBuffer[i];
                clearBuffer();
                return true;
            }
            i = bufsize;
        }

        return false;
    }

    public static int getLastKey()
    {
        return lastKey;
    }

    public static void clearBuffer()
        throws Exception
    {
        if(!initialized)
            throw new Exception("keyBuffers not create!!!");
        // emptyBuffer is never written, so this empties the buffer to zeros.
        System.arraycopy(emptyBuffer, 0, keyBuffer, 0, emptyBuffer.length);
        tickCount = 0;
        lastKey = 0;
    }

    public static void pushKey(int key, int flags)
        throws Exception
    {
        if(!initialized)
            throw new Exception("keyBuffers not create!!!");
        // A tick stores no key; it only counts idle ticks.
        if(flags != FLAG_TICK)
        {
            if(flags == FLAG_RELEASE)
                key |= FLAG_RELEASE;
            else
            if(flags == FLAG_REPEAT)
                key |= FLAG_REPEAT;
            int bufsize = keyBuffer.length;
            for(int j = 0; j < bufsize; j++)
            {
                if(keyBuffer[j] != 0)
                    continue;
                keyBuffer[j] = key;
                // When the last cell is filled, the newest historySize codes move to the front and
                // the rest are zeroed. Example: with history 8, filling cell 23 moves cells 16 to
                // 23 into cells 0 to 7.
                if(j >= bufsize - 1)
                {
                    System.arraycopy(keyBuffer, bufsize - historySize, keyBuffer, 0, historySize);
                    System.arraycopy(emptyBuffer, 0, keyBuffer, historySize, bufsize - historySize);
                    lastKey = keyBuffer[historySize - 1];
                } else
                {
                    lastKey = keyBuffer[j];
                }
                j = bufsize;
            }

        } else
        {
            if(!skipRepeat)
            {
                // With idleTicks starting at 0, the fourth tick in a row re-pushes the last key.
                // Key presses do not reset this count.
                if(idleTicks > 2)
                {
                    int prevKey = getLastKey();
                    // A plain positive key with no flag bits is pushed again marked as a repeat;
                    // any other key is pushed as it is.
                    if(prevKey < 0x2000000 && prevKey > 0)
                        pushKey(prevKey, FLAG_REPEAT);
                    else
                        pushKey(prevKey, FLAG_PRESS);
                    idleTicks = 0;
                } else
                {
                    idleTicks++;
                }
            }
            tickCount++;
        }
        // After resetCount ticks without a clear, the buffer is emptied.
        if(tickCount >= resetCount)
            clearBuffer();
    }
}
