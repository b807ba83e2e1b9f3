/*
 * Shares one game in the field between two tests of the world map. One test opens the map by key
 * and travels by keys; the other travels by taps, where a locked cursor marks a chosen zone. Zones
 * are opened by setting stageUnlocked directly, and the travel map item is added to the bag when
 * it is missing.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Travel points of the world map: 0 is 1/1 (always open), 1 is 1/3, 2 is 1/9 (not in the data, locked), 5 is 2/1. */
public class MapJobTest {
    /**
     * Both tests use this single game, so each one ends back on the field (8).
     */
    private static GameDriver game;

    @BeforeClass
    public static void startInTheField() throws Exception {
        game = GameDriver.start();
        game.newGame();
    }

    /** The bag's travel map (item 84), picked on the item screen (12) and used: the world map (18, mapMode 2). */
    private static void openTheTravelMap() throws InterruptedException {
        Inventory bag = game.player().bag;
        // The travel map is added only when absent, so repeated opening does not stack it.
        if (bag.getCountOf(84) == 0) {
            bag.addItem(84, 1);
        }
        game.menu(3);
        game.waitState(12);
        game.frames(2);
        // RIGHT is pressed once per bag index until the cursor rests on item 84, which is certain
        // to be in the bag by now.
        for (int i = 0; bag.getItemId(i) != 84; i++) {
            game.keys("RIGHT");
        }
        game.keys("FIRE", "RIGHT", "FIRE");
        game.waitState(18);
        assertEquals(2, GameScreen.mapMode);
    }

    @Test
    public void theMapsChooseByKeysAndTravelToTheZone() throws Exception {
        // "*" opens the map in mode 1, not the travel mode 2.
        game.keys("*");
        game.waitState(18);
        assertEquals(1, GameScreen.mapMode);
        // FIRE then RIGHT locks the cursor and moves its offset off 0.
        game.keys("FIRE", "RIGHT");
        assertTrue(GameScreen.cursorLocked);
        assertNotEquals(0, game.screen().cursorOffset);
        game.keys("SOFT2", "SOFT2", "SOFT2");
        game.waitState(8);

        // Stage 5 (2/1) is opened before the map is read.
        StageScene.stageUnlocked[5] = true;
        openTheTravelMap();
        // At most ten DOWN presses reach cell 5.
        for (int i = 0; i < 10 && game.screen().cellIndex != 5; i++) {
            game.keys("DOWN");
        }
        game.keys("FIRE", "SOFT1");
        game.waitState(8);
        // Point 5 is stage 2, scene 1.
        assertEquals(2, GameScreen.gameStage);
        assertEquals(1, GameScreen.gameScene);
    }

    @Test
    public void aTouchChoosesOnlyAnOpenZone() throws Exception {
        StageScene.stageUnlocked[1] = true;
        openTheTravelMap();
        // A touch dispatches the last key again (pointerPressed leaves pendingKey as it was), so
        // the last key is one that only scrolls here.
        game.keys("LEFT");
        // The first tap leaves the cursor unlocked, and the tap on point 1 selects it and locks
        // it.
        game.tap(362, 247);
        assertFalse(GameScreen.cursorLocked);
        game.tap(254, 57);
        assertEquals(1, game.screen().cellIndex);
        assertTrue(GameScreen.cursorLocked);
        // The tap at (50, 270) confirms the trip to 1/3.
        game.tap(50, 270);
        game.waitState(8);
        assertEquals(1, GameScreen.gameStage);
        assertEquals(3, GameScreen.gameScene);
    }
}
