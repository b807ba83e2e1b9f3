/*
 * An item task wanting two of item 7 and none of item 8 succeeds and takes just two of the
 * player's three, leaving one.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskTest {
    @Test
    public void itemTaskTakesTheItems() {
        Player2 p = Player2Test.player();
        Task t = new Task("task1", "<task1>\ntype=1\nitemID1=7\nitemNum1=2\nitemID2=8\nitemNum2=0\n</task1>");
        p.addItem(7, 3);
        assertTrue(t.consumeItems(p));
        assertEquals(1, p.bag.getCountOf(7));
    }
}
