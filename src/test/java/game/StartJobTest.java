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
    }
}
