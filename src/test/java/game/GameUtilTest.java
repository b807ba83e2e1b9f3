package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GameUtilTest {
    static final String TEXT = "<enemy1>\nHP=24\r\nHP_R1=3\nITEM=4,1,\nATK_FRAME={1,0,-2}{2,3,4}\n</enemy1>\n<enemy2>\nHP=9\n</enemy2>\n";

    @Test
    public void keyValuesAreReadFromTheirTaggedSection() {
        String section = GameUtil.getTagContent(TEXT, "enemy2");
        assertEquals(9, GameUtil.getInt(section, "HP"));
        String first = GameUtil.getTagContent(TEXT, "enemy1");
        assertEquals(24, GameUtil.getInt(first, "HP"));
        assertEquals(3, GameUtil.getInt(first, "HP_R1"));
        assertEquals(0, GameUtil.getInt(first, "GOLD"));
        assertNull(GameUtil.getValue(first, "GOLD"));
        assertArrayEquals(new int[] {4, 1}, GameUtil.getIntArray(first, "ITEM"));
        assertArrayEquals(new int[][] {{1, 0, -2}, {2, 3, 4}}, GameUtil.getInt2DArray(first, "ATK_FRAME"));
    }

    @Test
    public void aMissingTagGivesTheWholeText() {
        assertEquals(TEXT, GameUtil.getTagContent(TEXT, "enemy3"));
    }
}
