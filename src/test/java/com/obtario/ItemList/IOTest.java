package com.obtario.ItemList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IOTest {
    @Test
    public void saveListIsWrittenAndReadBack() {
        ItemList save = new ItemList(3);
        save.putInt("gameStage", 2);
        save.put("name", "slot");
        save.putBoolean("hasBeatBoss1", true);
        save.putIntArray("taskState", new int[] {0, 1, 2});
        save.putBooleanArray("transPointOpen", new boolean[] {true, false});
        save.put2IntArray("grid", new int[][] {{1}, {2, 3}});

        ItemList read = IO.parseData(IO.packToByteArray(save));

        assertEquals(3, read.getCount());
        assertEquals(2, read.getInt("gameStage"));
        assertEquals("slot", read.getString("name"));
        assertTrue(read.getBoolean("hasBeatBoss1"));
        assertArrayEquals(new int[] {0, 1, 2}, read.getIntArray("taskState"));
        assertArrayEquals(new boolean[] {true, false}, read.getBooleanArray("transPointOpen"));
        assertArrayEquals(new int[][] {{1}, {2, 3}}, read.getIntArray2D("grid"));
    }
}
