/*
 * Static helpers for a MIDP game that pull values out of loaded text, load images and byte blobs
 * from packed resources, decode stage maps and draw paged or scrolling text on a Graphics. Most
 * packet loaders read an int count followed by size-prefixed entries, and retry image creation
 * once when decoding gives null. Stage data goes through loadStageMap into stageMap, and
 * parseMapData then walks it with the stageMapPos cursor it shares with isValidEntry. Text for
 * drawing is held in textChars. initDrawTextFromFile or initDrawTextFromString prepare it for
 * drawTextLines and drawShadowTextLines, which reveal it page by page across calls, while
 * setTextSource prepares it for drawTextBlock, which scrolls it by rows. All state is static, so
 * these calls share one text and one stage map at a time.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.obtario.ItemList.ItemList;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

public class GameUtil {
    /**
     * Bytes of one stage file, filled by loadStageMap and walked by parseMapData; clearStageMap
     * drops the reference.
     */
    private static byte[] stageMap;
    /**
     * Read cursor into stageMap. parseMapData resets it to 0 and isValidEntry advances it, so both
     * work on the same pass.
     */
    private static int stageMapPos;
    /**
     * Characters drawn by drawTextLines, drawShadowTextLines and drawTextBlock. While it is null
     * those methods draw nothing: the first two return true and drawTextBlock returns false.
     */
    private static char[] textChars;
    /**
     * Number of text rows drawTextBlock skips before drawing when page is -1; it grows by one each
     * time textOffset passes a full cell height.
     */
    public static int textScrollLine;
    /**
     * Pixel offset of the current scroll within one row; drawTextBlock draws every row this many
     * pixels higher.
     */
    public static int textOffset;
    /**
     * Set back to false by setTextSource.
     */
    public static boolean textFinished;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_TWO = 2;
    public static final byte TYPE_THREE = 3;
    public static final byte TYPE_FOUR = 4;
    public static byte type;
    public static final byte TYPE_FIVE = 5;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final char NEWLINE_CHAR = '\n';
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    /**
     * Only its class is used: the loaders other than loadImageRange pass instance.getClass() with
     * the resource path to MIDPHelper.d.
     */
    public static final GameUtil instance = new GameUtil();
    /**
     * Every entry is set to false by setScreenSize.
     */
    public static boolean[] debugFlags = {false, false, false, false, false, false, false, false, false};
    /**
     * Reset to 0 by setScreenSize. When nonzero, drawShadowTextLines lets a row run one column
     * further before wrapping.
     */
    public static int screenTopY = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Scratch vectors shared by getIntArray and getInt2DArray. Each of these calls clears what it
     * uses first, so the two parsers must not run at the same time.
     */
    static Vector tokens = new Vector();
    static Vector subTokens = new Vector();
    /**
     * Number of valid bytes in stageMap, set by loadStageMap. parseMapData stops at this bound
     * rather than at the array length.
     */
    private static int stageMapLength = 0;
    /**
     * Set by the caller to speed text up. In drawTextLines and drawShadowTextLines it reveals the
     * rest of a page at once and, after the pause, turns the page. Those draw methods do not clear
     * it; the initDrawText methods set it to false.
     */
    public static boolean textAdvanceRequested = false;
    /**
     * Characters of the current page revealed so far. It grows by one per draw call up to the page
     * size.
     */
    private static int textVisibleCount = 0;
    /**
     * Index in textChars where the current page starts.
     */
    private static int textStartIndex = 0;
    /**
     * Draw calls counted since the page became fully revealed.
     */
    private static int textPauseTicks = 0;
    /**
     * True once the current page is fully revealed and waiting to be turned.
     */
    private static boolean textWaiting = false;
    /**
     * Zero-based page being shown. Once it reaches the page count, the draw methods return true.
     */
    private static int textPageIndex = 0;
    /**
     * Sum of the line skips of earlier pages. It is added to the size of the last, shorter page.
     */
    private static int textPageOffset = 0;
    /**
     * Gates whether a '\r' adds its blank cells to lineSkips. It is true at each page start and
     * goes false once drawing reaches index textVisibleCount - lineSkips - 1.
     */
    private static boolean textFresh = true;
    /**
     * Pixels drawTextBlock scrolls per call; setTextSource sets it back to 2.
     */
    public static int textStep = 2;
    /**
     * Store for resources read by loadResourcesFromPacket: raw bytes go under the matching key,
     * image arrays under the entry name.
     */
    public static ItemList itemList = new ItemList();
    /**
     * Gates the print helpers; when false they do nothing.
     */
    private static boolean debug = true;


    /**
     * Only the first occurrence of each tag is used. Example: "<hp>30</hp>" with tag "hp" gives
     * "30". If either tag is missing, or the end tag comes before the start tag, the failure is
     * logged and the whole input is returned unchanged.
     */
    public static String getTagContent(String str, String tag) {
        try {
            String startTag = "<" + tag + ">";
            String endTag = "</" + tag + ">";
            int indexS = str.indexOf(startTag);
            int indexE = str.indexOf(endTag);
            if (indexE == -1 || indexS == -1) {
                throw new Exception("parse err!!!namespace not found");
            } else {
                indexS += startTag.length();
                return str.substring(indexS, indexE);
            }
        } catch (Exception e) {
            log(e.getMessage());
            return str;
        }
    }

    /**
     * The value from getValue is compared case-insensitively, so "True" reads as true. Any other
     * text, and a null str, give false.
     */
    public static boolean getBoolean(String str, String key) {
        boolean result = false;
        if (str != null) {
            // A missing key reads as "null", which gives false.
            String value = String.valueOf(getValue(str, key)).toLowerCase();
            if (value.equals("true")) {
                result = true;
            } else if (value.equals("false")) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Decodes the whole buffer through createImageFromBytes, so it also yields null when decoding
     * fails.
     */
    private static Image createImage(byte[] buf) {
        log("Util.loadImage(byte[]):");
        return createImageFromBytes(buf, 0, buf.length);
    }

    /**
     * Stores the screen size and resets screenTopY and all flags. It also assigns the transform
     * codes in Monster.
     */
    public static void setScreenSize(int width, int height) {
        GameUtil.screenWidth = width;
        GameUtil.screenHeight = height;
        screenTopY = 0;
        int i = 0;

        for (int length = debugFlags.length; i < length; ++i) {
            debugFlags[i] = false;
        }


        // These Monster fields are static and get their values here, so they only hold them after
        // setScreenSize has run.
        Monster.TRANS_ROT90 = 5;
        Monster.TRANS_ROT180 = 3;
        Monster.TRANS_MIRROR = 2;
        Monster.TRANS_MIRROR_ROT180 = 1;
        Monster.TRANS_MIRROR_ROT270 = 4;
    }


    /**
     * Parses the value of key as integers each followed by ',' (character 44). Only text ending in
     * a comma becomes an element: "1,2,3," gives {1,2,3}, while "1,2,3" gives {1,2}. A missing key
     * gives null. A piece that is not a plain integer, such as " 2" with a space, makes the whole
     * result null.
     */
    public static int[] getIntArray(String str, String key) {
        int[] result = null;
        int count = 0;
        tokens.removeAllElements();

        try {
            String value = getValue(str, key);
            if (value != null) {
                // Each pass moves the text before the next comma into tokens and drops it together
                // with the comma.
                while (value.indexOf(44) != -1) {
                    tokens.addElement(value.substring(0, value.indexOf(44)));
                    value = value.substring(value.indexOf(44) + 1);
                }

                count = tokens.size();
                result = new int[count];

                for (count = 0; count < result.length; ++count) {
                    result[count] = Integer.parseInt(String.valueOf(tokens.elementAt(count)));
                }
            }
        } catch (Exception e) {
            log(e.getMessage());
            result = null;
        }

        return result;
    }

    /**
     * Finds the first occurrence of key anywhere in str, skips the key and one separator
     * character, and takes the rest of that line, trimmed. Example: "hp=30\nmp=5" with key "hp"
     * gives start 3 and end 5, so "30". Because the search is plain indexOf, a key that also
     * occurs inside earlier text matches there first. A missing key returns null.
     */
    public static String getValue(String str, String key) {
        String value = null;

        try {
            int start = str.indexOf(key);
            if (start <= -1) {
                return value;
            }

            start += key.length();
            ++start;
            int end = str.indexOf('\n', start);
            // A value on the last line runs to the end of the text.
            if (end == -1) {
                end = str.length();
            }
            value = str.substring(start, end);
        } catch (RuntimeException e) {
            log(e.getMessage());
        }

        value = value.trim();
        return value;
    }

    /**
     * A missing key or a value that is not an integer gives 0. A parse failure is logged along
     * with the inputs.
     */
    public static int getInt(String str, String tag) {
        int num = 0;
        String val = getValue(str, tag);
        if (val != null) {
            try {
                num = Integer.parseInt(String.valueOf(val));
            } catch (Exception e) {
                log("getStringToInteger!");
                log(str);
                log(tag);
                log(val);
                printInt(num);
                log(e.getMessage());
            }
        }
        return num;
    }

    /**
     * Parses a value made of brace groups into a jagged array, one row per "{...}" group, with
     * each row split at commas. Example: "{1,2}{3}" gives {{1,2},{3}}, and text outside braces is
     * ignored. A missing key gives null. On a parse error, the array built so far is returned: the
     * failing row is partly filled with zeros and later rows are null.
     */
    public static int[][] getInt2DArray(String str, String tag) {
        tokens.removeAllElements();
        subTokens.removeAllElements();
        int[][] result = null;

        try {
            String chunk = getValue(str, tag);
            if (chunk != null) {
                int idx;
                // Each pass takes the text between the first '{' and the next '}', then continues
                // after that '}'.
                for (; (idx = chunk.indexOf('{')) != -1; chunk = chunk.substring(chunk.indexOf('}') + 1)) {
                    tokens.addElement(chunk.substring(idx + 1, chunk.indexOf('}')));
                }
                int outer = tokens.size();
                result = new int[outer][];
                int rowIdx = 0;
                for (int i = 0; i < outer; i++) {
                    // A trailing comma is appended so the last number of the row also ends in a
                    // comma and is collected by the loop below.
                    String row = new StringBuffer().append(tokens.elementAt(i).toString()).append(",").toString();
                    subTokens.removeAllElements();
                    while (row.indexOf(',') != -1) {
                        subTokens.addElement(row.substring(0, row.indexOf(',')));
                        row = row.substring(row.indexOf(',') + 1);
                    }
                    int inner = subTokens.size();
                    result[rowIdx] = new int[inner];
                    for (int k = 0; k < inner; k++) {
                        result[rowIdx][k] = Integer.parseInt(String.valueOf(subTokens.elementAt(k)));
                    }
                    rowIdx++;
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            log("getStringToArray2");
            log(e.getMessage());
        }


        return result;
    }

    /**
     * Splits the string at every occurrence of the separator.
     *
     * @param toSplit       The string to split.
     * @param splitter      The separator
     * @return              The parts between the separators
     */
    public static String[] split(String toSplit, String splitter) {
        Vector pieces = new Vector();
        int lastSplitPoint = 0;
        boolean areWeDone = false;
        // Example: split("a,,b", ",") gives {"a", "", "b"}. A string with no separator gives a
        // one-element array holding it, and a trailing separator adds a final empty string.
        while (!areWeDone) {
            int nextSplitPoint;
            if ((nextSplitPoint = toSplit.indexOf(splitter, lastSplitPoint)) == -1) {
                nextSplitPoint = toSplit.length();
                areWeDone = true;
            }
            pieces.addElement(toSplit.substring(lastSplitPoint, nextSplitPoint));
            // Moves past the separator.
            lastSplitPoint = nextSplitPoint;
            lastSplitPoint += splitter.length();
        }

        String[] parts = new String[pieces.size()];
        for (int i = 0; i < parts.length; ++i) {
            parts[i] = (String) pieces.elementAt(i);
        }

        pieces.removeAllElements();
        return parts;
    }

    /**
     * Loads the section between [key] and [/key] through readTextResource. It resets all paging
     * state, so the next drawTextLines or drawShadowTextLines call starts at page 0 with nothing
     * revealed.
     */
    public static void initDrawTextFromFile(String path, String key) {
        log(new StringBuffer().append("Util.initDrawCharStepFrowFile(String, String)\u521d\u59cb\u5316\u6587\u5b57:Path:").append(path).append("keyWord:").append(key).toString());
        String text = readTextResource(path, key, "UTF-8");
        textChars = text.toCharArray();
        textAdvanceRequested = false;
        textVisibleCount = 0;
        textStartIndex = 0;
        textPauseTicks = 0;
        textWaiting = false;
        textPageIndex = 0;
        textPageOffset = 0;
        textFresh = true;
    }

    /**
     * Returns null instead of throwing when Image.createImage rejects the bytes.
     */
    public static Image createImageFromBytes(byte[] buf, int offset, int length) {
        Image image = null;

        try {
            image = Image.createImage(buf, offset, length);
        } catch (Exception e) {
            ;
        }

        return image;
    }

    public static void printInt(int value) {
        if (debug) {
            log(new StringBuffer().append(value).append("").toString());
        }
    }

    /**
     * The alpha in the top byte chooses the path. Alpha 0xFF fills opaquely with fillRect, alpha 0
     * draws nothing, and any other alpha blends through drawRGB with alpha processing on. Nothing
     * is drawn when w or h is not positive.
     */
    public static void fillRectWithColor(Graphics image, int x, int y, int w, int h, int color) {
        if (w > 0 && h > 0) {
            label47:
            {
                if ((color & -16777216) == -16777216) {
                    image.setColor(color);
                    image.fillRect(x, y, w, h);
                    return;
                } else {
                    if ((color & -16777216) != 0) {
                        break label47;
                    }
                    return;
                }
            }

            // translucent colour: fill a pixel buffer by doubling copies, then blend it in
            int[] pixels = new int[w * h];
            pixels[0] = color;
            int filled = 1;
            int chunk = 0;
            // Example with w*h = 10: filled goes 1, 2, 4, 8, and the last pass copies only 2 to
            // reach 10.
            while (filled < pixels.length) {
                if (filled + filled > pixels.length) {
                    chunk = pixels.length - filled;
                } else {
                    chunk = filled;
                }

                System.arraycopy(pixels, 0, pixels, filled, chunk);
                filled += chunk;
            }

             image.drawRGB(pixels, 0, w, x, y, w, h, true);
        }

    }

    /**
     * Draws the digits right to left so the last digit ends at x; digit i goes at x - (length - i)
     * * spacing. Example: 305 with spacing 8 puts 5 at x-8, 0 at x-16 and 3 at x-24. Subtracting
     * 48 maps '0' to '9' onto 0 to 9, and adding offset indexes digits. Anchor 20 is TOP|LEFT.
     */
    public static void drawNumberRightAligned(Graphics image, int number, Image[] digits, int x, int y, int spacing, int offset) {
        char[] digitChars = String.valueOf(number).toCharArray();

        for (int i = digitChars.length - 1; i >= 0; --i) {
             image.drawImage(digits[digitChars[i] - 48 + offset], x - (digitChars.length - i) * spacing, y, 20);
        }

    }

    /**
     * Reads a packet that starts with an entry count; each entry is a UTF name, an int size and
     * its payload. Each entry is tested against the key suffixes in order. Type 1 stores size raw
     * bytes in itemList under the key. Type 0 reads an image count, then size-prefixed images, and
     * stores the array under the entry name. Entries matching no key are passed to skip with their
     * size. Any exception ends loading, and entries already stored stay in itemList.
     */
    public static void loadResourcesFromPacket(String path, String[] key, int[] types) {
        log(new StringBuffer().append("Util.loadSource(String, String[], int[]):").append(path).toString());
        InputStream input = null;
        DataInputStream data = null;
        try {
            input = MIDPHelper.d(instance.getClass(), path);
            data = new DataInputStream(input);
            int entryCount = data.readInt();
            log(new StringBuffer().append("num: ").append(entryCount).toString());
            int loaded = 0;

            for (int entry = 0; entry < entryCount; ++entry) {
                String name = data.readUTF();
                log(new StringBuffer().append("name: ").append(name).toString());
                int entrySize = data.readInt();
                log(new StringBuffer().append("size: ").append(entrySize).toString());
                log("");

                // Counts keys not matched for this entry; the skip below runs only once every key
                // has missed.
                int misses = 0;
                for (int k = 0; k < key.length; ++k) {
                    if (name.endsWith(key[k])) {
                        byte dataBuffer[] = new byte[entrySize];
                        int num, imgsize;
                        Image images[];
                        log(new StringBuffer().append("Util.loadSource() name:").append(name).toString());
                        switch (types[k]) {
                            case TYPE_ONE:
                                data.readFully(dataBuffer);
                                itemList.put(key[k], dataBuffer);
                                break;
                            // Type 0 reads its own counts and sizes from the stream; entrySize
                            // does not bound it.
                            case 0:
                                num = data.readInt();
                                log(new StringBuffer().append("num: ").append(num).toString());
                                images = new Image[num];
                                for (int m = 0; m < num; ++m) {
                                    imgsize = data.readInt();
                                    // An image of size 0 has no bytes in the stream.
                                    if (imgsize != 0) {
                                        dataBuffer = new byte[imgsize];
                                        data.readFully(dataBuffer);
                                        images[m] = createImageFromBytes(dataBuffer, 0, imgsize);
                                        if (images[m] == null) {
                                            images[m] = createImage(dataBuffer);
                                        }
                                    } else if (path.equals("/actorfinal.bin")) {
                                        // empty slots in this packet reuse images already loaded by the screen
                                        switch (m) {
                                            case 125:
                                                images[m] = GameScreen.actorImages[0];
                                                break;
                                            case 126:
                                                images[m] = GameScreen.actorImages[1];
                                                break;
                                            case 127:
                                                images[m] = GameScreen.actorImages[2];
                                                break;
                                            case 128:
                                                images[m] = GameScreen.actorImages[3];
                                                break;
                                            case 129:
                                                images[m] = GameScreen.actorImages[4];
                                                break;
                                            case 130:
                                                images[m] = GameScreen.actorImages[5];
                                                break;
                                            case 131:
                                                images[m] = GameScreen.actorImages[6];
                                                break;
                                            case 132:
                                                images[m] = GameScreen.actorImages[9];
                                                break;
                                            case 133:
                                                images[m] = GameScreen.actorImages[13];
                                                break;
                                            case 134:
                                                images[m] = GameScreen.actorImages[14];
                                                break;
                                            case 135:
                                                images[m] = GameScreen.actorImages[15];
                                                break;
                                            case 136:
                                                images[m] = GameScreen.actorImages[16];
                                                break;
                                            case 139:
                                                images[m] = GameScreen.actorImages[17];
                                                break;
                                            case 140:
                                                images[m] = GameScreen.actorImages[18];
                                                break;
                                            case 144:
                                                images[m] = GameScreen.actorImages[20];
                                                break;
                                            case 147:
                                                images[m] = GameScreen.actorImages[23];
                                                break;
                                            case 171:
                                                images[m] = GameScreen.actorImages[11];
                                        }
                                    }
                                }

                                // The array goes under the full entry name, while type 1 uses the
                                // key.
                                itemList.put(name, images);
                                name = null;
                        }

                        ++loaded;
                        // An entry is read once, for the first key it matches.
                        break;
                    } else {
                        ++misses;
                    }
                    if (misses >= key.length) {
                        data.skip(entrySize);
                        log("skip");
                    }
                }
            }
        } catch (Exception e) {
            log(new StringBuffer().append("Util.loadSource() error:").append(e).append(" ").append(path).toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

            if (data != null) {
                try {
                    data.close();
                } catch (Exception e) {
                    ;
                }
            }

        }

    }

    /**
     * Logs each element as "index: value" when debug is set.
     */
    public static void printVector(Vector vector) {
        if (debug) {
            log("Util.printVect(Vector):");

            for (int i = 0; i < vector.size(); ++i) {
                log(new StringBuffer().append(i).append(": ").append(vector.elementAt(i)).toString());
            }
        }

    }

    /**
     * Logs each element as "[i]:value", then a blank line after the array.
     */
    public static void printIntArray(int[] dataArray) {
        if (debug) {
            log("Util.printIntArray(int[]):");
            int i = 0;

            for (int length = dataArray.length; i < length; ++i) {
                log(new StringBuffer().append("[").append(i).append("]:").append(dataArray[i]).append(" ").toString());
            }

            log("");
        }

    }

    /**
     * Logs each cell as "[i,j]:value", with a blank line after each row; rows may differ in
     * length.
     */
    public static void print2IntArray(int[][] dataArrayArray) {
        if (debug) {
            log("Util.print2IntArray(int[][]):");
            int i = 0;

            for (int length = dataArrayArray.length; i < length; ++i) {
                int j = 0;

                for (int rowLength = dataArrayArray[i].length; j < rowLength; ++j) {
                    log(new StringBuffer().append("[").append(i).append(",").append(j).append("]:").append(dataArrayArray[i][j]).append(" ").toString());
                }

                log("");
            }
        }

    }

    /**
     * The buffer is sized from available() and read to the end. An IOException is rethrown with
     * the file name.
     */
    public static byte[] readFileBytes(String filename) throws Exception {
        DataInputStream input = null;
        log(new StringBuffer().append("Util.readFileToByte(String):").append(filename).toString());
        byte[] b = null;

        try {
            input = new DataInputStream(MIDPHelper.d(instance.getClass(), filename));
            b = new byte[input.available()];
            b = readToEnd(input, b);
            return b;
        } catch (IOException e) {
            throw new Exception(new StringBuffer().append("read file err!!!").append(filename).toString());
        } finally {
            if (input != null) {
                input.close();
            }

            System.gc();
        }
    }

    /**
     * Fills buf from the stream and goes on to its end, growing the buffer when more follows, since
     * available() may report less than is left and one read may return less than asked. Returns
     * the bytes read.
     */
    private static byte[] readToEnd(InputStream input, byte[] buf) throws IOException {
        int len = 0;
        int n;
        while (true) {
            // Example: a buffer of 4 with 6 bytes left. The first read fills 4. The full buffer
            // then reads one byte, grows to 9 and stores it. The next read adds 1, the one after
            // returns -1, and a 6-byte copy is returned. If the buffer is exactly full when the
            // stream ends, buf itself is returned without copying.
            if (len == buf.length) {
                if ((n = input.read()) == -1) {
                    return buf;
                }
                byte[] grown = new byte[len * 2 + 1];
                System.arraycopy(buf, 0, grown, 0, len);
                buf = grown;
                buf[len++] = (byte) n;
            }
            if ((n = input.read(buf, len, buf.length - len)) == -1) {
                break;
            }
            len += n;
        }
        byte[] result = new byte[len];
        System.arraycopy(buf, 0, result, 0, len);
        return result;
    }

    /**
     * Returns the resource decoded as UTF-8. An IOException while reading leaves buff null, and
     * the method then returns null.
     */
    public static String readFileString(String filePath) {
        DataInputStream input = null;
        log(new StringBuffer().append("Util.readFile(String):").append(filePath).toString());
        byte[] buff = null;

        try {
            input = new DataInputStream(MIDPHelper.d(instance.getClass(), filePath));
            buff = new byte[input.available()];
            buff = readToEnd(input, buff);
        } catch (IOException e) {
            ;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

            System.gc();
        }

        String retStr;
        try {
            retStr = buff != null ? new String(buff, "UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            log(e.getMessage());
            retStr = null;
        }

        return retStr;
    }

    /**
     * Draws the part of the current page revealed so far on a grid of columns by rows, then moves
     * the reveal state on by one step; call it once per frame. It returns true only when there is
     * no text or the last page has been turned, otherwise false. Example: 25 characters on a 10 by
     * 3 grid make one page whose size shrinks from 30 to 25. That page is fully revealed after 25
     * calls, and the next call starts the pause.
     */
    public static boolean drawTextLines(Graphics image, int columns, int rows, int x, int y, int xSpacing, int ySpacing) {
        if (textChars == null) {
            return true;
        } else {
            boolean finished = false;
            int lineSkips = 0;
            int pageSize = columns * rows;
            int totalChars = textChars.length;
            // The page count rounds up: 25 characters at 30 per page give 1 page, and 65 give 3.
            int totalPages = totalChars / pageSize;
            if (totalChars % pageSize != 0) {
                totalPages = totalChars / pageSize + 1;
            }

            // On the last, shorter page, the page size is what remains plus the blank cells that
            // line breaks skipped on earlier pages.
            if (totalChars - textPageIndex * pageSize < pageSize) {
                pageSize = totalChars - pageSize * textPageIndex + textPageOffset;
            }

            int visibleIdx = textStartIndex;
            int drawX = x;
            int drawY = y;

            // The bound uses lineSkips as it grows inside the loop, so the blank cells a '\r'
            // leaves on its row reduce how many characters this call draws.
            for (; visibleIdx < textStartIndex + textVisibleCount - lineSkips; ++visibleIdx) {
                 // Characters are drawn one row below y, at drawY + ySpacing, anchored TOP|LEFT.
                 image.drawChar(textChars[visibleIdx], drawX, drawY + ySpacing, 20);
                drawX += xSpacing;
                // Wrapping compares drawX with columns * xSpacing.
                if (drawX > columns * xSpacing) {
                    drawX = x;
                    drawY += ySpacing;
                }

                // A '\r' counts the cells left on its row as used and starts the next row one cell
                // left of x, so the following '\n' takes that cell and the next character lands at
                // x. Example: with columns 10, xSpacing 8 and x 0, a '\r' drawn at drawX 24 leaves
                // drawX 32 and adds 10 - 4 - 1 = 5.
                if (textChars[visibleIdx] == '\r') {
                    if (textFresh) {
                        lineSkips += columns - drawX / xSpacing - 1;
                    }

                    drawX = x - xSpacing;
                    drawY += ySpacing;
                }

                if (textChars[visibleIdx] == '\n') {
                    drawX = x;
                }

                if (visibleIdx == textVisibleCount - lineSkips - 1) {
                    textFresh = false;
                }
            }

            // Stops advancing once every page has been turned.
            if (textPageIndex >= totalPages) {
                return true;
            } else {
                // Each call reveals one more character. While textAdvanceRequested is set and the page is
                // not finished, the whole page is revealed at once.
                if (textVisibleCount < pageSize) {
                    ++textVisibleCount;
                    if (!textWaiting && textAdvanceRequested) {
                        textVisibleCount = pageSize;
                    }
                } else if (textVisibleCount == pageSize) {
                    textWaiting = true;
                }

                if (textWaiting) {
                    ++textPauseTicks;
                    // A finished page is held for more than 2 calls. It then advances only if
                    // textAdvanceRequested is set, and the next page starts after the characters this
                    // page consumed.
                    if (textPauseTicks > 2 && textAdvanceRequested) {
                        textFresh = true;
                        textPageOffset += lineSkips;
                        textStartIndex += pageSize - lineSkips;
                        textVisibleCount = 0;
                        textPauseTicks = 0;
                        textWaiting = false;
                        ++textPageIndex;
                    }
                }

                return finished;
            }
        }
    }

    /**
     * Uses the same paging and reveal rules as drawTextLines, through the same static state. Each
     * character is drawn twice: first in colour 11579568 one pixel right and down, then in black
     * in its place. Both methods advance the same counters, so one text should be driven by only
     * one of them per frame.
     */
    public static boolean drawShadowTextLines(Graphics image, int columns, int rows, int x, int y, int xSpacing, int ySpacing) {
        if (textChars == null) {
            return true;
        } else {
            boolean finished = false;
            int lineSkips = 0;
            int pageSize = columns * rows;
            int totalChars = textChars.length;
            int totalPages = totalChars / pageSize;
            if (totalChars % pageSize != 0) {
                totalPages = totalChars / pageSize + 1;
            }

            if (totalChars - textPageIndex * pageSize < pageSize) {
                pageSize = totalChars - pageSize * textPageIndex + textPageOffset;
            }

            int visibleIdx = textStartIndex;
            int drawX = x;
            int drawY = y;

            for (; visibleIdx < textStartIndex + textVisibleCount - lineSkips; ++visibleIdx) {
                image.setColor(11579568);
                 image.drawChar(textChars[visibleIdx], drawX+1, drawY + ySpacing+1, 20);
                 image.setColor(0);
                image.drawChar(textChars[visibleIdx], drawX, drawY + ySpacing, 20);
                drawX += xSpacing;
                // A nonzero screenTopY allows one more column before wrapping.
                if (screenTopY != 0) {
                    if (drawX > (columns + 1) * xSpacing) {
                        drawX = x;
                        drawY += ySpacing;
                    }
                } else if (drawX > columns * xSpacing) {
                    drawX = x;
                    drawY += ySpacing;
                }

                if (textChars[visibleIdx] == '\r') {
                    if (textFresh) {
                        lineSkips += columns - drawX / xSpacing - 1;
                    }

                    drawX = x - xSpacing;
                    drawY += ySpacing;
                }

                if (textChars[visibleIdx] == '\n') {
                    drawX = x;
                }

                if (visibleIdx == textVisibleCount - lineSkips - 1) {
                    textFresh = false;
                }
            }

            if (textPageIndex >= totalPages) {
                return true;
            }
            if (textVisibleCount < pageSize) {
                ++textVisibleCount;
                if (!textWaiting && textAdvanceRequested) {
                    textVisibleCount = pageSize;
                }
            } else if (textVisibleCount == pageSize) {
                textWaiting = true;
            }

            if (textWaiting) {
                ++textPauseTicks;
                if (textPauseTicks > 2 && textAdvanceRequested) {
                    textFresh = true;
                    textPageOffset += lineSkips;
                    textStartIndex += pageSize - lineSkips;
                    textVisibleCount = 0;
                    textPauseTicks = 0;
                    textWaiting = false;
                    ++textPageIndex;
                }
            }

            return finished;
        }
    }

    /**
     * Draws the rows of textChars that fit in the width by height box, with a black shadow under
     * white characters. It starts at the row held in textScrollLine or at the given page. With
     * scroll set, it also draws one more row, clips to the grid and moves the text up textStep
     * pixels per call. Returns true when the shown block reaches the end of the text, false while
     * more follows or when there is no text.
     */
    public static boolean drawTextBlock(Graphics g, int charWidth, int charHeight, int gapX, int gapY, int x, int y, int width, int height, int page, boolean scroll) {
        if (textChars == null) {
            return false;
        } else {
            boolean finished = false;
            int cellW = charWidth + gapX;
            int cellH = charHeight + gapY;
            // Example: width 100, charWidth 12 and gapX 2 give cells 14 wide, 7 columns and 2
            // spare pixels, so x moves right by 1 to centre the grid.
            int cols = width / cellW;
            int rows = height / cellH;
            x += (width - cols * cellW) / 2;
            y += (height - rows * cellH) / 2;
            int skipLines = textScrollLine;
            // A page other than -1 replaces the scroll position held in textScrollLine.
            if (page != -1) {
                skipLines = cols * rows * page;
            }

            int[] range = getTextRange(textChars, skipLines, cols, rows);
            int start = range[0];
            int count = range[1];
            // While scrolling, one extra row is counted so the row entering from below is drawn,
            // capped at the end of the text.
            if (scroll) {
                if (start + count >= textChars.length) {
                    finished = true;
                } else if (start + count + cols >= textChars.length) {
                    // This adds what remains up to the end of the text, so start + count equals
                    // textChars.length.
                    count = count + textChars.length - start - count;
                } else {
                    count += cols;
                }
            } else if (start + count >= textChars.length) {
                finished = true;
            }

            int end = 0;
            if (finished) {
                end = textChars.length;
            } else {
                end = start + count;
            }

            // column counts from 1 within the row; after cols characters the row wraps.
            int column = 1;
            int line = 1;
            int scrollOffset = textOffset;
            if (scroll) {
                g.setClip(x, y, cellW * cols, cellH * rows);
            }

            for (; start < end; ++start) {
                // A line break starts a new row at column 1.
                if (textChars[start] == '\r') {
                    ++line;
                    column = 1;
                    // skip the '\n' that follows '\r'
                    ++start;
                } else {
                    // Rows are spaced cellH apart from y and shifted up by this call's scroll
                    // offset.
                    int drawY = (line - 1) * cellH + y - scrollOffset;
                    int drawX = (column - 1) % cols * cellW + x;
                    g.setColor(0);
                    g.drawChar(textChars[start], drawX + 1, drawY + 1, 20);
                    g.setColor(16777215);
                    g.drawChar(textChars[start], drawX, drawY, 20);
                    if (column % cols == 0) {
                        ++line;
                        column = 0;
                        // When a row fills just before a line break, the "\r\n" pair is skipped so
                        // no empty row follows.
                        if (start + 1 < end) {
                            if (textChars[start + 1] == '\r') {
                                start += 2;
                            }
                        }
                    }

                    ++column;
                }
            }

            // Scrolls textStep pixels per call. Each full cell height moves textScrollLine on by one
            // line and resets the pixel offset.
            if (scroll && !finished) {
                // Example: cellH 16 and textStep 2 take 8 calls per row.
                textOffset += textStep;
                if (textOffset >= cellH) {
                    textOffset = 0;
                    ++textScrollLine;
                }
            }

            return finished;
        }
    }

    /** Returns {start index, char count} of the text block after skipping the given number of lines. */
    private static int[] getTextRange(char[] chars, int skipLines, int cols, int rows) {
        if (chars != null) {
            int startIndex = 0;
            if (skipLines == 0) {
                startIndex = 0;
            } else {
                // The start is the number of characters the first skipLines rows take, found by
                // calling this method with skipLines rows and no skip.
                startIndex = getTextRange(chars, 0, cols, skipLines)[1];
            }

            int linePos = 1;
            int line = 1;
            int count = 0;

            // Example: "abcdef" with cols 3 and rows 1 gives {0, 3}; with skipLines 1 the start is
            // 3 and the result is {3, 3}.
            for (int idx = startIndex; idx < chars.length; ++idx) {
                // A '\r' ends its row, and the '\n' after it is counted with it, 2 characters in
                // all.
                if (chars[idx] == '\r') {
                    ++line;
                    count += 2;
                    ++idx;
                    if (line > rows) {
                        break;
                    }

                    linePos = 1;
                } else {
                    // After cols characters the row wraps; a "\r\n" right at the wrap is absorbed
                    // into that row rather than opening an empty one.
                    if (linePos > 0 && linePos % cols == 0) {
                        ++line;
                        if (idx + 1 < chars.length) {
                            if (chars[idx + 1] == '\r') {
                                idx += 2;
                                count += 2;
                                linePos = 0;
                            } else {
                                linePos = 0;
                            }
                        } else {
                            linePos = 0;
                        }
                    }

                    ++count;
                    if (line > rows) {
                        break;
                    }

                    ++linePos;
                }
            }

            return new int[]{startIndex, count};
        } else {
            return null;
        }
    }

    /**
     * Draws the digits of num from x rightward, digit i at x + spacing * i, with the same digit
     * lookup as drawNumberRightAligned.
     */
    public static void drawNumberLeftAligned(Graphics image, int num, Image[] digitImages, int x, int y, int spacing, int offset) {
        char[] digitChars = String.valueOf(num).toCharArray();

        for (int i = 0; i <= digitChars.length - 1; ++i) {
             image.drawImage(digitImages[digitChars[i] - 48 + offset], x + spacing * i, y, 20);
        }

    }

    /**
     * Loads "/stage<index>.bin" into stageMap with the fixed length set for that index. Example:
     * index 2 sets stageMapLength to 19579 and reads "/stage2.bin". A failed or short read is
     * caught and not reported.
     */
    public static void loadStageMap(int index) {
        labelIndex:
        label75:
        {
            switch (index) {
                case 1:
                    stageMapLength = 20356;
                    break label75;
                case 2:
                    stageMapLength = 19579;
                    break label75;
                default:
                    // Only indexes 1, 2, 11 and 12 have a known file length. Any other index
                    // returns without touching stageMap.
                    switch (index) {
                        case 11:
                            stageMapLength = 2929;
                            break label75;
                        case 12:
                            stageMapLength = 2652;
                            break label75;
                        default:
                            return;
                    }
            }
        }
        log("Util.initParseCEMap()");
        // The buffer is allocated before the file is opened. A failed read therefore leaves stageMap
        // at full length with the default contents.
        stageMap = new byte[stageMapLength];
        InputStream input = null;

        try {
            input = MIDPHelper.d(instance.getClass(), new StringBuffer().append("/stage").append(index).append(".bin").toString());
            log(new StringBuffer().append("Util.initParseCEMap()/stage").append(index).append(".bin").toString());
            // Reads until stageMap is full, however little the stream returns at once.
            new DataInputStream(input).readFully(stageMap);
        } catch (Exception e) {
            ;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

        }

    }

    /**
     * Clears each slot so the images can be collected; the array keeps its length and stays
     * referenced by the caller.
     */
    public static void freeImages(Image[] images) {
        if (images != null) {
            for (int i = 0; i < images.length; ++i) {
                images[i] = null;
            }

            System.gc();
        }

    }

    /**
     * Tests the first rectangle against the second with inclusive edges. It is true when a corner
     * of the first lies inside the second, when an edge of the first crosses the second from side
     * to side, or when the first spans the second on both axes. Example: (0,0,10,10) against
     * (5,5,10,10) is true through the corner (10,10).
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 >= x2 && x1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 || x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 || x1 >= x2 && x1 <= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2 || x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2 || x1 >= x2 && x1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 + h2 || x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 + h2 || x1 <= x2 && x1 + w1 >= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2 || x1 <= x2 && x1 + w1 >= x2 + w2 && y1 >= y2 && y1 <= y2 + h2 || x1 <= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 > y2 + h2;
    }

    /**
     * Decodes the first section whose type byte equals mapType and stops there; sections of other
     * types are passed over by their length. Type 0 gives one rows by cols grid of 2-byte values.
     * Other types hold a run of entries whose kind sets the value width: 2 bytes for kinds 2 to 4
     * and 4 for kind 5. With targetType -1 every entry is decoded in turn and the last is
     * returned; otherwise other kinds are skipped and the first match is returned. Null means no
     * section of mapType was found.
     */
    public static int[][] parseMapData(int mapType, byte targetType) {
        stageMapPos = 0;
        int[][] result = null;

        // sections: 1 byte type, 4 byte length, then entries with a 9 byte header (rows, cols, kind)
        while (stageMapPos < stageMapLength) {
            // isValidEntry moves stageMapPos past the 9 byte header while checking it. idx therefore
            // keeps the header start for reading rows and cols, and stageMapPos already points at the
            // first value.
            byte currentType = stageMap[stageMapPos++];
            int dataLength = readInt32(stageMap, stageMapPos);
            stageMapPos += 4;
            if (currentType == mapType) {
                if (currentType == 0) {
                    int idx = stageMapPos;
                    if (!isValidEntry(stageMap, stageMapPos)) {
                        break;
                    }

                    int rows = readInt32(stageMap, idx);
                    idx += 4;
                    int cols = readInt32(stageMap, idx);
                    byte mapKind = stageMap[idx + 4];
                    byte[] cell = new byte[2];
                    result = new int[rows][cols];

                    for (int i = 0; i < rows * cols; ++i) {
                        int read = 0;
                        int startPos = stageMapPos;

                        // Copies up to two bytes, stopping early at stageMapLength. A short copy
                        // ends decoding and leaves the rest of the grid at 0.
                        for (int j = stageMapPos; j < stageMapLength && j - startPos < 2; ++j) {
                            cell[j - startPos] = stageMap[j];
                            ++read;
                            ++stageMapPos;
                        }

                        if (read != 2) {
                            break;
                        }

                        // values in this section are always two bytes wide
                        switch (2) {
                            case 1:
                                result[i / cols][i % cols] = cell[0];
                                break;
                            case 2:
                                // Big-endian signed 16-bit: bytes 0x01, 0x02 give 258, and 0xFF,
                                // 0xFE give -2.
                                result[i / cols][i % cols] = (short) (cell[0] << 8 | cell[1] & 255);
                                break;
                            case 4:
                                result[i / cols][i % cols] = readInt32(cell, 0);
                                break;
                        }

                    }
                } else {
                    int count = 0;
                    int size = dataLength;
                    int valueSize = -1;

                    // count tracks the payload bytes consumed, 9 header bytes plus the values of
                    // each entry, so the loop stops at the end of the section.
                    while (count < size) {
                        int index = stageMapPos;
                        if (!isValidEntry(stageMap, stageMapPos)) {
                            break;
                        }

                        int rows = readInt32(stageMap, index);
                        index += 4;
                        int cols = readInt32(stageMap, index);
                        byte mapKind = stageMap[index + 4];
                        switch (mapKind) {
                            case 2:
                            case 3:
                            case 4:
                                valueSize = 2;
                                break;
                            case 5:
                                valueSize = 4;
                        }

                        // Entries of other kinds are skipped by their value bytes; isValidEntry
                        // has already moved past the header.
                        if (targetType != -1 && mapKind != targetType) {
                            stageMapPos += rows * cols * valueSize;
                            count += 9 + rows * cols * valueSize;
                        } else {
                            int[] dimensions = null;
                            switch (mapKind) {
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    dimensions = new int[2];
                                    dimensions[0] = rows;
                                    dimensions[1] = cols;
                                    result = new int[dimensions[0]][dimensions[1]];
                            }

                            byte[] cell = new byte[valueSize];
                            count += 9 + rows * cols * valueSize;

                            for (int i = 0; i < rows * cols; ++i) {
                                int read = 0;
                                int startPos = stageMapPos;

                                for (int j = stageMapPos; j < stageMapLength && j - startPos < valueSize; ++j) {
                                    cell[j - startPos] = stageMap[j];
                                    ++read;
                                    ++stageMapPos;
                                }

                                if (read != valueSize) {
                                    break;
                                }

                                switch (mapKind) {
                                    case 2:
                                        result[i][0] = (short) (cell[0] << 8 | cell[1] & 255);
                                        break;
                                    case 3:
                                    case 4:
                                        result[i / cols][i % cols] = (short) (cell[0] << 8 | cell[1] & 255);
                                        break;
                                    case 5:
                                        result[i / cols][i % cols] = readInt32(cell, 0);
                                }

                            }

                            // With a specific targetType, the first matching entry is the answer.
                            if (targetType != -1) {
                                break;
                            }
                        }
                    }
                }
                break;
            } else {
                stageMapPos += dataLength;
            }
        }

        return result;
    }

    /**
     * Reads four bytes as a big-endian int: {0, 0, 1, 2} gives 258. A null array gives -1.
     */
    public static int readInt32(byte[] b, int offset) {
        return b == null ? -1 : (b[offset] << 24 & -16777216) + (b[offset + 1] << 16 & 16711680) + (b[offset + 2] << 8 & '\uff00') + (b[offset + 3] & 255);
    }

    /** Checks that the 9 byte entry header holds no 0xFF byte; advances stageMapPos for each byte checked. */
    public static boolean isValidEntry(byte[] buf, int offset) {
        // Callers stop parsing on false. stageMapPos has then moved up to and including the offending
        // byte.
        boolean isValid = true;
        int i = 0;

        while (true) {
            if (i < 9) {
                ++stageMapPos;
                // -1 is the byte 0xFF in Java's signed byte.
                if (buf[offset + i] != -1) {
                    ++i;
                    continue;
                }

                isValid = false;
            }

            return isValid;
        }
    }

    /**
     * Reads a packet of an int count followed by size-prefixed images into an array of that
     * length. Entries of size 0 or 1 are read past but left null. On an error, the array is
     * returned as far as it was filled, or null if the count could not be read.
     */
    public static Image[] loadAllImages(String path) {
        log(new StringBuffer().append("Util.loadAllImageFromPacket(String):").append(path).toString());
        DataInputStream input = null;
        Image[] images = null;

        try {
            input = new DataInputStream(MIDPHelper.d(instance.getClass(), path));
            int count = input.readInt();
            log(new StringBuffer().append(path).append(" num:").append(count).toString());
            images = new Image[count];
            int i = 0;

            while (true) {
                if (i < count) {
                    int size = input.readInt();
                    byte[] data = new byte[size];
                    input.readFully(data);
                    if (1 != size && 0 != size) {
                        images[i] = createImageFromBytes(data, 0, size);
                        if (images[i] == null) {
                            images[i] = createImage(data);
                        }
                    }

                    ++i;
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            log(new StringBuffer().append("***Error***").append(e.toString()).toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

            System.gc();
        }

        return images;
    }


    /**
     * Entries before startImgNum are stepped over, so loading starts at that entry in the
     * packet.
     */
    public static Image[] loadImageRange(String path, int startImgNum, int num) {
        log(new StringBuffer().append("Util.loadMazzImageFromPacket(filename, int, int):").append(path).toString());
        DataInputStream input = null;
        Image[] images = null;

        try {
            input = new DataInputStream(MIDPHelper.d("a".getClass(), path));

            int loaded = 0;
            int count = input.readInt();
            // Clamps num so the range ends at the last entry: with 10 entries, start 8 and num 5,
            // num becomes 2.
            if (startImgNum + num > count) {
                num = count - startImgNum;
            }

            images = new Image[num];

            for (int i = 0; i < count; ++i) {
                if (i >= startImgNum) {
                    int size = input.readInt();
                    byte[] data = new byte[size];
                    input.readFully(data);
                    images[loaded] = Image.createImage(data, 0, size);
                    if (images[loaded] == null) {
                        images[loaded] = createImage(data);
                    }

                    ++loaded;
                    if (loaded > num) {
                        return images;
                    }
                } else {
                    // Entries before startImgNum are passed over by reading their size and
                    // skipping that many bytes.
                    input.skipBytes(input.readInt());
                }
            }
        } catch (Exception e) {
            log(e.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

            System.gc();
        }

        return images;
    }


    /**
     * parseMapData reads stageMap, so loadStageMap must run again before the next parse.
     */
    public static void clearStageMap() {
        log("Util.clearParseCEMap()");
        stageMap = null;
        System.gc();
    }

    /**
     * Decodes the whole resource with encoding and returns the text between the first "[keyword]"
     * and the first "[/keyword]". Example: "[intro]Hi[/intro]" with keyword "intro" gives "Hi".
     * Either tag missing, a read failure or an unknown encoding is logged and gives null.
     */
    public static String readTextResource(String path, String keyword, String encoding) {
        String result = null;
        log(new StringBuffer().append("Util.getWordsString(String, String, String)\u83b7\u53d6\u6587\u5b57\u8d44\u6e90:path:").append(path).append("keyword:").append(keyword).append("code:").append(encoding).toString());
        InputStream input = null;

        try {
            input = MIDPHelper.d(instance.getClass(), path);
            // The buffer is sized from available() and grows when more of the resource follows than
            // available.
            input.available();
            byte[] data = new byte[input.available()];
            data = readToEnd(input, data);
            String text = new String(data, encoding);
            String startTag = new StringBuffer().append("[").append(keyword).append("]").toString();
            String endTag = new StringBuffer().append("[/").append(keyword).append("]").toString();
            int start = text.indexOf(startTag);
            if (start == -1) {
                throw new Exception("parse err!!!keyword not found");
            }
            result = text.substring(startTag.length() + start, text.indexOf(endTag));
        } catch (Exception e) {
            log(e.getMessage());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

        }

        return result;
    }

    /**
     * A null str gives a single space instead of a lookup.
     */
    public static String getStringOrBlank(String str, String key) {
        return str == null ? " " : getValue(str, key);
    }


    /**
     * Takes text directly and resets the same paging state as initDrawTextFromFile.
     */
    public static void initDrawTextFromString(String text) {
        log(new StringBuffer().append("Util.initDrawCharStepFromStr(String)\u521d\u59cb\u5316\u6587\u5b57:").append(text).toString());
        textChars = text.toCharArray();
        textAdvanceRequested = false;
        textVisibleCount = 0;
        textStartIndex = 0;
        textPauseTicks = 0;
        textWaiting = false;
        textPageIndex = 0;
        textPageOffset = 0;
        textFresh = true;
    }

    /**
     * Resets the scroll state read by drawTextBlock, so it starts at the first row with no pixel
     * offset and the default step of 2.
     */
    public static void setTextSource(String text) {
        textChars = text.toCharArray();
        textScrollLine = 0;
        textOffset = 0;
        textStep = 2;
        textFinished = false;
    }


    /**
     * Loads only the entries whose indexes are in nums, into an array sized to the packet's count,
     * so each image keeps its entry index. Entries not listed are skipped by size, and reading
     * stops once nums.length images are counted. Example: nums {2, 0} loads entry 0, skips entry
     * 1, loads entry 2 and returns.
     */
    public static Image[] loadListedImages(String path, int[] nums) {
        log(new StringBuffer().append("Util.loadListedImageFromPacket(String, int[]): ").append(path).toString());
        DataInputStream input = null;
        Image[] result = null;

        try {
            input = new DataInputStream(MIDPHelper.d(instance.getClass(), path));
            int num = input.readInt();
            result = new Image[num];
            int loaded = 0;

            for (int i = 0; i < num; ++i) {
                int size = input.readInt();
                int misses = 0;

                for (int j = 0; j < nums.length; ++j) {
                    if (i != nums[j]) {
                        ++misses;
                    } else {
                        byte[] data;
                        // A repeated index in nums finds the slot already filled and counts it
                        // without reading again.
                        if (result[nums[j]] == null) {
                            data = new byte[size];
                            input.readFully(data);
                            // An entry of size 1 is read but left null and not counted.
                            if (1 == size) {
                                continue;
                            }

                            result[i] = Image.createImage(data, 0, size);
                            if (result[i] == null) {
                                result[i] = createImage(data);
                            }
                        } else {
                            result[i] = result[nums[j]];
                        }

                        ++loaded;
                    }

                    if (loaded >= nums.length) {
                        return result;
                    }

                    if (misses >= nums.length) {
                        input.skip(size);
                    }
                }
            }
        } catch (Exception e) {
            log(new StringBuffer().append("ERROR:").append(e.getMessage()).toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

            System.gc();
        }

        return result;
    }


    /**
     * Returns the image at position index in the packet, skipping the entries before it by size.
     * It returns null when index is beyond the count or a read fails.
     */
    public static Image loadSingleImage(String path, int index) {
        log(new StringBuffer().append("Util.loadSingleImageFromPacket(filename, int):").append(path).toString());
        DataInputStream input = null;
        Image image = null;

        try {
            input = new DataInputStream(MIDPHelper.d(instance.getClass(), path));
            int count = input.readInt();

            for (int i = 0; i < count; ++i) {
                int size = input.readInt();
                if (i != index) {
                    input.skip(size);
                } else if (i == index) {
                    byte[] data = new byte[size];
                    input.readFully(data);
                    image = Image.createImage(data, 0, size);
                    if (image == null) {
                        image = createImage(data);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ;
                }
            }

            System.gc();
        }

        return image;
    }

    /**
     * Loads a standalone image resource by path; null when it cannot be created.
     */
    public static Image loadImage(String filePath) {
        log(new StringBuffer().append("Util.loadImage(String):").append(filePath).toString());
        Image image = null;

        try {
            image = Image.createImage(filePath);
        } catch (Exception e) {
            log(e.getMessage());
        }


        return image;
    }

    public static void log(String str) {
        if (debug) {
        }

    }

    /**
     * Reads the whole file through readFileBytes, decodes it as UTF-8 and returns the text between
     * the first "<namespace>" and "</namespace>". If either tag is missing, the whole text is
     * returned; if the file cannot be read, the result is null.
     */
    public static String getStringFromFile(String filename, String namespace) {
        log(new StringBuffer().append("Util.getStringFromFile(String, String): filename:").append(filename).append(" namespace:").append(namespace).toString());
        String content = null;

        try {
            byte[] data = readFileBytes(filename);
            if (data != null) {
                content = new String(data, "UTF-8");
            }

            String startTag = new StringBuffer().append("<").append(namespace).append(">").toString();
            String endTag = new StringBuffer().append("</").append(namespace).append(">").toString();
            int indexS = content.indexOf(startTag);
            int indexE = content.indexOf(endTag);
            if (indexE == -1 || indexS == -1) {
                throw new Exception("parse err!!!namespace not found");
            }
            indexS += startTag.length();
            content = content.substring(indexS, indexE);
        } catch (Exception e) {
            log(e.getMessage());
        }

        return content;
    }

}
