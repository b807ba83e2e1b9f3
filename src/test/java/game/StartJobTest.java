/*
 * Starts a new game and checks that its opening script ends in stage 1, scene 1 with a player who
 * holds exactly one of task 2's reward item and exactly task 2's gold.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartJobTest {
    @Test
    public void aNewGamePlaysItsOpeningScriptIntoTheField() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        assertNotNull(game.player());
        assertEquals(1, GameScreen.gameStage);
        assertEquals(1, GameScreen.gameScene);
        // The script's getAward 2: its item, and its gold kept through the script's goNextScene.
        assertEquals(1, game.player().bag.getCountOf(GameScreen.tasks[2].rewardItemId));
        assertEquals(GameScreen.tasks[2].goldReward, game.player().gold);
    }
}
