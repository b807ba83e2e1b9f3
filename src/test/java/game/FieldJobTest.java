package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.Test;

public class FieldJobTest {
    private static final int LEFT = -3, RIGHT = -4;

    /** Walks in steps of five frames, as a player presses again after a hit stops the walk, until the condition holds. */
    private static void walk(GameDriver game, int key, BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            game.launcher.keyPressed(key);
            game.frames(5);
            game.launcher.keyReleased(key);
            game.frames(1);
        }
        assertTrue("the walk's outcome", until.getAsBoolean());
    }

    private static Monster dead(StageScene stage) {
        for (Monster m : stage.enemies) {
            if (m.state == -1) {
                return m;
            }
        }
        return null;
    }

    /** On the first field: walk, fight until an enemy dies (exp and gold rise, a level up), pick up its drop, leave by the right exit. */
    @Test
    public void thePlayerWalksKillsLevelsUpPicksUpAndLeaves() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        Player2 player = game.player();
        StageScene stage = game.screen().activeDialog;
        int x = player.posX;
        walk(game, LEFT, () -> player.posX < x - 60);

        int goldBefore = player.gold;
        int exp = player.curExp = player.expToLevel - 1;
        for (Monster m : stage.enemies) {
            m.dropItems = new int[] {1};
            m.dropOdds = new int[] {1000};
        }
        for (int i = 0; i < 100 && dead(stage) == null; i++) {
            game.keys("FIRE");
        }
        Monster enemy = dead(stage);
        assertTrue("an enemy died", enemy != null);
        assertTrue(player.curExp > exp);
        assertEquals(2, player.level);
        int gold = player.gold;
        assertEquals(goldBefore + enemy.gold, gold);

        assertTrue(enemy.canPickup);
        int potions = player.energyBoard.getCountOf(1);
        walk(game, enemy.dropX < player.posX ? LEFT : RIGHT, () -> !enemy.canPickup);
        assertEquals(potions + 1, player.energyBoard.getCountOf(1));

        player.posX = StageScene.mapPixelWidth - 40;
        walk(game, RIGHT, () -> GameScreen.gameScene == 2);
        game.waitState(8);
        assertEquals(gold, player.gold);
    }
}
