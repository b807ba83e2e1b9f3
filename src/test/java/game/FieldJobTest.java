/*
 * Plays one run of the first field through the driver. The player walks, kills one chosen slime
 * while the other enemies are made too strong to die, and checks the level up, energy, orb, gold
 * and potion drop. It then crosses to the next scene and back to check enemy gold. The test writes
 * to the player and enemy fields to fix the outcome: experience one short of a level, zero energy
 * and mp, a sure drop. Each check then measures a single kill.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import org.junit.Test;

public class FieldJobTest {
    private static final int LEFT = -3, RIGHT = -4;

    /** Walks in steps of five frames, as a player presses again after a hit stops the walk, until the condition holds. */
    private static void walk(GameDriver game, int key, BooleanSupplier until) throws InterruptedException {
        // At most 100 rounds of a five-frame press and a one-frame release, so a walk that never
        // reaches its goal fails at the assertion instead of hanging.
        for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
            game.launcher.keyPressed(key);
            game.frames(5);
            game.launcher.keyReleased(key);
            game.frames(1);
        }
        assertTrue("the walk's outcome", until.getAsBoolean());
    }

    /**
     * Returns the first enemy whose state is -1, or null when none is, so callers check for null
     * before they read it.
     */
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
        StageScene stage = game.screen().stageScene;
        // Each pair of enemies with the same monsterId must share maxHp and exp; a pair of one
        // enemy with itself also passes.
        for (Monster a : stage.enemies) {
            for (Monster b : stage.enemies) {
                if (a.monsterId == b.monsterId) {
                    assertEquals("one kind, one strength: " + a.name, a.maxHp + " " + a.exp, b.maxHp + " " + b.exp);
                }
            }
        }
        int x = player.posX;
        walk(game, LEFT, () -> player.posX < x - 60);

        int goldBefore = player.gold;
        // With curExp one below expToLevel, any experience from the kill must raise the level from
        // 1 to 2.
        int exp = player.curExp = player.expToLevel - 1;
        // Energy and its regen start at zero, so a later positive energy can only come from hits.
        player.energyRegen = player.energy = 0;
        // The fight is with the nearest slime (a bat level with the player flies above the blade);
        // the others outlast it, so one kill's orb, gold and drop are measured.
        Monster slime = Arrays.stream(stage.enemies).filter(m -> m.monsterId == 1 && m.state != -1)
                .min(Comparator.comparingInt(m -> Math.abs(m.posX - player.posX) + Math.abs(m.posY - player.posY))).get();
        for (Monster m : stage.enemies) {
            // Every enemy is given item 1, the Potion whose bag count is taken below, as its only
            // drop, with odds 1000.
            m.dropItems = new int[] {1};
            m.dropOdds = new int[] {1000};
            if (m != slime) {
                m.hp = 1000;
            }
        }
        int potions = player.bag.getCountOf(1);
        // Each turn a step at it, then a step to its level, or a strike from 20 px or less; farther
        // off, a step up keeps two presses of one direction apart (two in a row are a dash).
        for (int i = 0; i < 150 && player.level == 1; i++) {
            // For example, dx 30 and dy -10 press RIGHT then UP; dx 15 and dy 0 press RIGHT then
            // FIRE; dx 40 and dy 0 press RIGHT then UP, because the slime is more than 20 px away.
            int dx = slime.posX - player.posX, dy = slime.posY - player.posY;
            game.keys(dx > 0 ? "RIGHT" : "LEFT", dy < -5 ? "UP" : dy > 0 ? "DOWN" : Math.abs(dx) > 20 ? "UP" : "FIRE");
        }
        // Mp is zeroed after the fight, so the mp read later is the orb's restore alone.
        player.mp = 0;
        // The wait ends on a dead enemy whose returning flag is false, the point at which its orb
        // has been taken.
        game.waitFor("the kill's orb", () -> dead(stage) != null && !dead(stage).returning);
        Monster enemy = dead(stage);
        assertTrue(player.curExp > exp);
        assertEquals(2, player.level);
        assertTrue("hits raise the energy skills spend", player.energy > 0);
        // The delta of 1 allows for integer division: a maxMp of 45 gives 45 * 5 / 100 = 2.
        assertEquals("the orb restores a share of maxMp", player.maxMp * 5 / 100, player.mp, 1);
        int gold = player.gold;
        // The gold rises by exactly the dead enemy's gold, because only that enemy died.
        assertEquals(goldBefore + enemy.gold, gold);

        // The drop is picked up where the player stands on it, at once, or by a walk to it.
        walk(game, enemy.dropX < player.posX ? LEFT : RIGHT, () -> !enemy.canPickup);
        assertEquals(potions + 1, player.bag.getCountOf(1));

        // Placing the player 40 px from the map's right edge keeps the walk to the exit into scene
        // 2 short.
        player.posX = StageScene.mapPixelWidth - 40;
        walk(game, RIGHT, () -> GameScreen.gameScene == 2);
        game.waitState(8);
        // The gold must not change on the change of scene.
        assertEquals(gold, player.gold);
        // From 40 px off the left edge, the walk left leads back to scene 1.
        player.posX = 40;
        walk(game, LEFT, () -> GameScreen.gameScene == 1);
        game.waitState(8);
        Monster next = game.screen().stageScene.enemies[0];
        // The expected gold is the base gold from enemyInfo plus goldRate times the player's
        // level; at level 2, a base of 5 and a rate of 3 give 5 + 3 * 2 = 11.
        assertEquals("gold follows GOLD_R", new Monster("enemy" + next.monsterId, GameScreen.enemyInfo).gold + next.goldRate * player.level, next.gold);
    }
}
