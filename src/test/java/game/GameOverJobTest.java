/*
 * Plays the game from its ending back to a loss. A new game walks to the town and takes the
 * warden's task, pays at the store to go past the ridge, kills the boss and reports back. The
 * warden's talk brings the ending curtain (33), which returns to the title with no player. The
 * same slot is then replayed: a player left with 1 hp runs into an enemy, refuses the revive offer
 * shown in the store (556), and is left with hp at or below zero, the offer coming back when the
 * menu is closed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverJobTest {
    /** In the town: a talk with the warden (its third NPC, task 13), from his left side, until the screen leaves 14. */
    private static void talkToTheWarden(GameDriver game) throws InterruptedException {
        // The warden is the third NPC sprite; he is walked at while holding -4 (RIGHT), starting
        // 31 px to his left.
        game.talkTo(StageScene.mapNpcSprites[2], -4, -31, 0);
        // Up to 20 FIRE presses, five frames apart, page through his talk until the screen leaves
        // 14.
        for (int i = 0; i < 20 && GameScreen.screenState == 14; i++) {
            game.keys("FIRE");
            game.frames(5);
        }
    }

    @Test
    public void theEndingCurtainLeadsToTheTitleAndARefusedReviveLeavesThePlayerFallen() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        game.hold(-4, "the town", () -> StageScene.isNormalMap);
        game.waitState(8);
        talkToTheWarden(game);
        // Task 13 is to kill the boss (enemy 10), who stands first on the ridge past the
        // trial's end: paid, the store lets the game go on.
        game.hold(-4, "the ridge", () -> GameScreen.gameScene == 3);
        game.waitState(556);
        // The two taps at (400, 245) are made while answerPaidForTest is true; it is set back to
        // false before the tap at (70, 245) leads on to the menu (13).
        com.a.a.a.b.answerPaidForTest(true);
        game.tap(400, 245);
        game.tap(400, 245);
        com.a.a.a.b.answerPaidForTest(false);
        game.tap(70, 245);
        game.waitState(13);
        game.keys("SOFT2");
        game.waitState(8);
        Player2 p = game.player();
        Monster boss = game.screen().stageScene.enemies[0];
        // Boss kills are counted at index 9 for enemy 10. Each turn steps toward the boss and
        // strikes when within 6 px vertically; otherwise it steps up or down to his row, for at
        // most 300 turns.
        for (int i = 0; i < 300 && Task.enemyKills[9] == 0; i++) {
            game.keys(boss.posX > p.posX ? "RIGHT" : "LEFT", Math.abs(p.posY - boss.posY) < 6 ? "FIRE" : p.posY > boss.posY ? "UP" : "DOWN");
        }
        // Ten-frame presses of LEFT (-3), at most 20 of them, walk back until scene 2.
        for (int i = 0; i < 20 && GameScreen.gameScene != 2; i++) {
            game.launcher.keyPressed(-3);
            game.frames(10);
            game.launcher.keyReleased(-3);
        }
        game.waitState(8);
        talkToTheWarden(game);
        game.waitFor("the curtain's text", () -> GameScreen.curtainPhase == 1);
        assertEquals(33, GameScreen.screenState);
        game.keys("FIRE");
        game.waitState(7);
        // After the curtain and the title's FIRE, the game holds no player.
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
        // With 1 hp, the first hit from the enemy the player walks into ends his life.
        game.player().hp = 1;
        game.hold(-3, "the revive offer", () -> GameScreen.screenState == 556);
        // The offer opens on item 90 with the cursor at index 3.
        assertEquals(90, GameScreen.selectedItem);
        assertEquals(3, GameScreen.menuCursor.index);
        game.tap(400, 245);
        game.tap(400, 245);
        game.tap(70, 245);
        game.waitState(13);
        // The taps refuse the revive, so the player stays at hp zero or below.
        assertTrue(game.player().hp <= 0);
        game.keys("SOFT2");
        // Leaving the menu with SOFT2 while fallen opens the same offer again.
        game.waitFor("the offer again", () -> GameScreen.screenState == 556);
    }
}
