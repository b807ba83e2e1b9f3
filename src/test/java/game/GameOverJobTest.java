package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverJobTest {
    @Test
    public void theEndingCurtainLeadsToTheTitleAndARefusedReviveLeavesThePlayerFallen() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        game.hold(-4, "the town", () -> StageScene.isNormalMap);
        game.waitState(8);
        // The data has no boss and no NPC of task 13: the elder stands in for both.
        Task.gameCleared = 1;
        StageScene.mapNpcSprites[0].groupA = 13;
        game.hold(-4, "the elder", () -> Monster.chargeFlag);
        for (int i = 0; i < 20 && GameScreen.screenState != 33; i++) {
            game.keys("FIRE");
            game.frames(5);
        }
        game.waitFor("the curtain's text", () -> GameScreen.curtainPhase == 1);
        assertEquals(33, GameScreen.screenState);
        game.keys("FIRE");
        game.waitState(7);
        assertNull(game.player());

        // The same slot again; in the first field the player walks into
        // the nearest enemy with one point of life left.
        game.keys("FIRE");
        game.waitState(100);
        game.keys("FIRE", "FIRE");
        for (int i = 0; i < 40 && GameScreen.screenState != 8; i++) {
            game.keys("FIRE");
            game.frames(5);
        }
        game.waitState(8);
        game.player().hp = 1;
        game.hold(-3, "the revive offer", () -> GameScreen.screenState == 556);
        assertEquals(90, GameScreen.selectedItem);
        assertEquals(3, GameScreen.menuCursor.index);
        game.tap(400, 245);
        game.tap(400, 245);
        game.tap(70, 245);
        game.waitState(13);
        assertTrue(game.player().hp <= 0);
        game.keys("SOFT2");
        game.waitFor("the offer again", () -> GameScreen.screenState == 556);
    }
}
