package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PauseJobTest {
    @Test
    public void theGameGoesOnAfterAPauseAndAResume() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        Player2 player = game.player();
        int scene = GameScreen.gameScene;

        game.keys("pause", "wait=500", "resume");
        assertEquals(8, GameScreen.screenState);
        assertEquals(scene, GameScreen.gameScene);
        assertSame(player, game.player());
        int x = player.posX;
        game.keys("RIGHT");
        game.frames(5);
        assertNotEquals(x, player.posX);
    }
}
