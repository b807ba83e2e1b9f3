/*
 * Checks the task log and the elder's payment for task 1 in one game, started once for the class
 * in the field. walkToTheElder holds a direction key into the town, lines up vertically with the
 * last sprite that triggered, then walks right until Monster.chargeFlag is set. talk presses FIRE
 * through the dialog until the field returns. Kill counts are set directly in Task.enemyKills
 * rather than fought for. Both tests share the game, so each sets the task state it relies on
 * before reading it.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Task1: kill 3 enemy1 for the elder of the town 1/2 (2 Potions, 30 gold, 20 exp); Task2: the opening script's award (a Bronze Sword, id 5). */
public class TaskJobTest {
    private static GameDriver game;

    @BeforeClass
    public static void startInTheField() throws Exception {
        game = GameDriver.start();
        game.newGame();
    }

    /** Walks right into the town (or back left in it, level with the elder) and then on to him. */
    private static void walkToTheElder() throws InterruptedException {
        Player2 player = game.player();
        // Key codes -3 and -4 are LEFT and RIGHT: left when already in scene 2, the town,
        // otherwise right into it.
        int key = GameScreen.gameScene == 2 ? -3 : -4;
        game.launcher.keyPressed(key);
        // Held until scene 2 is shown in the field (state 8) with the player within 120 px of the
        // left edge.
        game.waitFor("the town's left end", () -> GameScreen.gameScene == 2 && GameScreen.screenState == 8 && player.posX < 120);
        game.launcher.keyReleased(key);
        game.frames(5);
        // The elder is taken to be the last sprite that triggered; when it is null the vertical
        // lining-up is skipped.
        Monster elder = StageScene.lastTriggeredSprite;
        // At most 20 UP or DOWN presses, until the player is within 5 px of his y.
        for (int i = 0; i < 20 && elder != null && Math.abs(player.posY - elder.posY) > 5; i++) {
            game.keys(player.posY > elder.posY ? "UP" : "DOWN");
        }
        game.launcher.keyPressed(-4);
        // Holding RIGHT ends once chargeFlag is set, which the test takes as reaching him.
        game.waitFor("the elder", () -> Monster.chargeFlag);
        game.launcher.keyReleased(-4);
        game.frames(3);
    }

    private static void talk() throws InterruptedException {
        game.keys("FIRE");
        // State 14 is the dialog; up to 20 further FIREs, five frames apart, page through it.
        game.waitState(14);
        for (int i = 0; i < 20 && GameScreen.screenState != 8; i++) {
            game.keys("FIRE");
            game.frames(5);
        }
        game.waitState(8);
    }

    @Test
    public void theLogListsTheTasksTakenAndTheElderPaysForTheKills() throws Exception {
        Player2 player = game.player();
        assertEquals(Task.STATE_DONE, GameScreen.tasks[2].state);
        assertEquals(1, player.bag.getCountOf(5));
        walkToTheElder();
        talk();
        assertEquals(Task.STATE_IN_PROGRESS, GameScreen.tasks[1].state);
        game.menu(5);
        game.waitState(23);
        game.keys("FIRE");
        // rowMode 1 is the chosen task opened, which happens here because task 1 is in progress.
        assertEquals(1, game.screen().rowMode);
        game.keys("SOFT2", "SOFT2", "SOFT2");
        game.waitState(8);

        int gold = player.gold;
        int exp = player.curExp;
        int potions = player.bag.getCountOf(1);
        // Three kills of the first enemy kind meet task 1 without a fight.
        Task.enemyKills[0] = 3;
        walkToTheElder();
        talk();
        assertEquals(Task.STATE_DONE, GameScreen.tasks[1].state);
        // The payment is 30 gold, 20 exp and two of item 1, each added to the amounts read before
        // the talk.
        assertEquals(gold + 30, player.gold);
        assertEquals(exp + 20, player.curExp);
        assertEquals(potions + 2, player.bag.getCountOf(1));
    }

    @Test
    public void aTaskNotTakenDoesNotOpenAndTooFewKillsPayNothing() throws Exception {
        Player2 player = game.player();
        // Accepted but not in progress, so the log row stays closed at rowMode 0.
        GameScreen.tasks[1].state = Task.STATE_ACCEPTED;
        game.menu(5);
        game.waitState(23);
        game.keys("FIRE");
        assertEquals(0, game.screen().rowMode);
        game.keys("SOFT2", "SOFT2");
        game.waitState(8);

        walkToTheElder();
        GameScreen.tasks[1].state = Task.STATE_IN_PROGRESS;
        // Two kills, one short of three, so the talk leaves the state and gold unchanged.
        Task.enemyKills[0] = 2;
        int gold = player.gold;
        talk();
        assertEquals(Task.STATE_IN_PROGRESS, GameScreen.tasks[1].state);
        assertEquals(gold, player.gold);
    }
}
