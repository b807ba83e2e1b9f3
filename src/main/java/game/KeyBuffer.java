package game;

public class KeyBuffer
{
	/**
	 * A zero entry marks the first free slot; the buffer holds three times historySize keys.
	 */
	public static int[] keyBuffer;
    private static int[] backupBuffer;
    private static int historySize;
    private static int resetCount;
    private static int lastKey;
    private static final int STEP = 2;
    public static final int FLAG_RELEASE = 67108864;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_LONG = 33554432;
    public static final int FLAG_DOUBLE = 50331648;
    private static boolean initialized = false;
    public static boolean skipRepeat = false;
    private static int pressCount = 0;
    private static int idleTicks = 0;

    public static int[] keyCodes = new int[8];
    
    public KeyBuffer(boolean nb)
    {
        // Sets the shared static buffer; each new instance also rewrites the static keyCodes.
        init(8, 60, nb);
        keyCodes[0] = -1;
        keyCodes[1] = -2;
        keyCodes[2] = -3;
        keyCodes[3] = -4;
        keyCodes[4] = -5;
        keyCodes[5] = -6;
        keyCodes[6] = 21;
        keyCodes[7] = -7;
    }

    public static void init(int n, int max, boolean nb)
    {
        if(n > 0 && max > 0)
        {
            historySize = n;
            resetCount = max;
            skipRepeat = nb;
            keyBuffer = new int[historySize * 3];
            backupBuffer = new int[historySize * 3];
            initialized = true;
        }
    }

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
            // Only the first free slot is examined; the last seqsize keys before it must equal the
            // sequence, compared from the end backwards.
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
                restoreBuffer();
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

    public static void restoreBuffer()
        throws Exception
    {
        if(!initialized)
            throw new Exception("keyBuffers not create!!!");
        // backupBuffer is never written, so this empties the buffer to zeros.
        System.arraycopy(backupBuffer, 0, keyBuffer, 0, backupBuffer.length);
        pressCount = 0;
        lastKey = 0;
    }

    public static void pushKey(int key, int flags)
        throws Exception
    {
        if(!initialized)
            throw new Exception("keyBuffers not create!!!");
        // A release stores no key; it only counts idle ticks and presses.
        if(flags != 67108864)
        {
            if(flags == 33554432)
                key |= 0x2000000;
            else
            if(flags == 50331648)
                key |= 0x3000000;
            int bufsize = keyBuffer.length;
            for(int j = 0; j < bufsize; j++)
            {
                if(keyBuffer[j] != 0)
                    continue;
                keyBuffer[j] = key;
                // When the last slot is filled, the newest historySize keys move to the front and
                // the rest is cleared; with 8, slots 16 to 23 move to 0 to 7.
                if(j >= bufsize - 1)
                {
                    System.arraycopy(keyBuffer, bufsize - historySize, keyBuffer, 0, historySize);
                    System.arraycopy(backupBuffer, 0, keyBuffer, historySize, bufsize - historySize);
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
                if(idleTicks > 2)
                {
                    int lk = getLastKey();
                    // A plain positive key with no flag bits is pushed again marked as a double;
                    // any other key is pushed as it is.
                    if(lk < 0x2000000 && lk > 0)
                        pushKey(lk, 50331648);
                    else
                        pushKey(lk, 0);
                    idleTicks = 0;
                } else
                {
                    idleTicks++;
                }
            }
            pressCount++;
        }
        // After resetCount release calls without a clear, the buffer is emptied.
        if(pressCount >= resetCount)
            restoreBuffer();
    }
}
