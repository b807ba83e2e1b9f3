/*
 * Walks the title menu, state 7: help at 10, about at 11 and exit at 200, each left with a soft
 * key; three UPs then return to the first entry, which opens the slot list at state 100.
 */
package game;

import org.junit.Test;

public class TitleMenuJobTest {
    /** Down from the first entry: help, about, exit (the link and volume entries are stepped over); up back to the first. */
    @Test
    public void theCursorMovesOverTheEntriesAndEachOpensItsScreen() throws Exception {
        GameDriver game = GameDriver.start();
        game.keys("DOWN", "FIRE");
        game.waitState(10);
        game.keys("SOFT2");
        game.waitState(7);
        game.keys("DOWN", "FIRE");
        game.waitState(11);
        game.keys("SOFT2");
        game.waitState(7);
        game.keys("DOWN", "FIRE");
        game.waitState(200);
        game.keys("SOFT1");
        game.waitState(7);
        game.keys("UP", "UP", "UP", "FIRE");
        game.waitState(100);
    }
}
