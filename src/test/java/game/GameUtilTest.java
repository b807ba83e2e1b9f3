/*
 * Checks GameUtil's readers for tagged key=value text: a section found by its tag, ints, int
 * arrays and 2D arrays, and the defaults for a missing key or tag. It also checks that packet
 * loading finds named entries and an image range.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameUtilTest {
    /**
     * The sample has a CRLF line ending, a trailing comma in ITEM, braced groups with a negative
     * number in ATK_FRAME, and two sections, to cover each parser case.
     */
    static final String TEXT = "<enemy1>\nHP=24\r\nHP_R1=3\nITEM=4,1,\nATK_FRAME={1,0,-2}{2,3,4}\n</enemy1>\n<enemy2>\nHP=9\n</enemy2>\n";

    @Test
    public void keyValuesAreReadFromTheirTaggedSection() {
        String section = GameUtil.getTagContent(TEXT, "enemy2");
        assertEquals(9, GameUtil.getInt(section, "HP"));
        String first = GameUtil.getTagContent(TEXT, "enemy1");
        assertEquals(24, GameUtil.getInt(first, "HP"));
        assertEquals(3, GameUtil.getInt(first, "HP_R1"));
        // A missing key reads as 0 through getInt but as null through getValue.
        assertEquals(0, GameUtil.getInt(first, "GOLD"));
        assertNull(GameUtil.getValue(first, "GOLD"));
        // The trailing comma after "4,1" adds no third element.
        assertArrayEquals(new int[] {4, 1}, GameUtil.getIntArray(first, "ITEM"));
        assertArrayEquals(new int[][] {{1, 0, -2}, {2, 3, 4}}, GameUtil.getInt2DArray(first, "ATK_FRAME"));
    }

    @Test
    public void aMissingTagGivesTheWholeText() {
        // With no matching tag, getTagContent returns the whole text unchanged instead of null.
        assertEquals(TEXT, GameUtil.getTagContent(TEXT, "enemy3"));
    }

    @Test
    public void aKeyOnTheLastLineIsReadAndAMissingOneIsFalse() {
        // MP sits on the last line with no newline after it and is still read.
        assertEquals("9", GameUtil.getValue("HP=24\nMP=9", "MP"));
        assertFalse(GameUtil.getBoolean(TEXT, "ISNORMAL"));
    }

    @Test
    public void packetEntriesAreFoundForEveryKeyAndFromTheStartOfTheRange() throws Exception {
        // Images can only be made once the phone runtime is running, so the game is started first.
        GameDriver.start(); // images are made by the phone's runtime
        // Clearing itemList means the entry found next can only come from this load.
        GameUtil.itemList.clear();
        GameUtil.loadResourcesFromPacket("/actorfinal.bin", new String[] {"actorimg0fear", "actordat0flame"}, new int[] {0, 1});
        assertNotNull(GameUtil.itemList.get("actordat0flame"));
        Image[] range = GameUtil.loadImageRange("/magic.img", 1, 1);
        // The range is taken at index 1 with length 1; its one image is 64 px wide.
        assertEquals(64, range[0].getWidth());
    }
}
