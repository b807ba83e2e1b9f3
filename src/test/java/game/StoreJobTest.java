package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StoreJobTest {
    @After
    public void unpaid() {
        // Without this reset a paid answer from this test would carry into every later purchase in
        // the same JVM.
        com.a.a.a.b.answerPaidForTest(false);
    }

    /** The store's buy button twice: the offer, then the purchase, which the stand-in answers. */
    private static void buy(GameDriver game) throws InterruptedException {
        game.tap(400, 245);
        game.tap(400, 245);
    }

    @Test
    public void leavingTheTownEndsTheTrialInTheStoreAndOnlyAPurchaseKeepsTheGameGoing() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        game.menu(0); // the store from the menu, a goods row, then back: prices in the game's currency again
        game.waitState(556);
        game.tap(240, 80);
        // (70, 245) leaves the store for the menu, state 13.
        game.tap(70, 245);
        game.waitState(13);
        assertFalse(game.screen().battleReady);
        game.keys("SOFT2");
        game.waitState(8);
        game.hold(-4, "the town", () -> StageScene.isNormalMap);
        game.waitState(8);
        game.player().posX = StageScene.mapPixelWidth - 64; // the town's far end, to save the walk
        // The store at state 556 counts as scene 3, with item 86 selected.
        game.hold(-4, "the store", () -> GameScreen.screenState == 556);
        assertTrue(GameScreen.canStart);
        assertEquals(3, GameScreen.gameScene);
        assertEquals(86, GameScreen.selectedItem);

        buy(game);
        // After the unpaid answer, leaving the store goes to the title, state 7, and the player is
        // dropped.
        game.tap(70, 245);
        game.waitState(7);
        assertNull(game.player());

        // The same slot again: the trial is still over, so the store opens in the first field.
        game.keys("FIRE");
        game.waitState(100);
        game.keys("FIRE", "FIRE");
        // Up to 40 FIREs, five frames apart, step through whatever screens come before the store;
        // the wait at 556 still fails the test if it never opens.
        for (int i = 0; i < 40 && GameScreen.screenState != 556; i++) {
            game.keys("FIRE");
            game.frames(5);
        }
        game.waitState(556);
        buy(game);
        // The failed purchase offers a retry on the buy button; this one is paid.
        com.a.a.a.b.answerPaidForTest(true);
        // The retry on the buy button is now answered paid, and leaving the store returns to the
        // menu with the player kept.
        game.tap(400, 245);
        game.tap(70, 245);
        game.waitState(13);
        assertNotNull(game.player());
    }
}
