/*
 * Runs all its tests in one game started once in the field, so each test leaves the game back on
 * the field or with the player standing. The tests cover learning a skill on the skill list (22),
 * casting skill 2 by drawing its pattern through the drawing game's hotspots (555), refusals for
 * too few points, too little energy or a wrong pattern, and casting skill 17 by its key combo.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.event.MouseEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/** The skills of kind 0: skill 2 (first tab, first row, hotspots 0;1;2, state 29) and skill 8 (last tab, learning cost 1). */
public class MagicJobTest {
    /**
     * The game is shared by every test in the class and is never restarted.
     */
    private static GameDriver game;

    @BeforeClass
    public static void startInTheField() throws Exception {
        game = GameDriver.start();
        game.newGame();
    }

    /** The field's magic button (touch zone 4, off the town) opens the skill choice (40). */
    private static void openTheFieldMagic() throws InterruptedException {
        // (440, 250) is the field's magic button.
        game.tap(440, 250);
        game.waitState(40);
    }

    /** Drags the pointer through the drawing game's hotspots by number. */
    private static void draw(int... hotspots) throws InterruptedException {
        for (int spot : hotspots) {
            // Each drag point sits 36 px right of and below a hotspot box's corner, inside the
            // box.
            int[] box = game.screen().hitBoxes[spot];
            game.launcher.pointer(MouseEvent.MOUSE_DRAGGED, box[0] + 36, box[1] + 36);
            game.frames(2);
        }
    }

    /** From the field: skill 2 is chosen, its pattern drawn and the skill cast. */
    private static void castSkill2() throws InterruptedException {
        openTheFieldMagic();
        game.keys("FIRE");
        game.waitState(555);
        draw(0, 1, 2);
        game.waitFor("skill 2 cast", () -> game.player().state == 29);
    }

    @Test
    public void theSkillListRaisesASkillForItsPoints() throws Exception {
        Player2 player = game.player();
        // One point is exactly enough for one raise.
        player.skillPoints = 1;
        game.menu(4);
        game.waitState(22);
        // LEFT moves to the last tab, where skill 8 is.
        game.keys("LEFT");
        assertEquals(0, player.skillLevels[8]);
        // The two FIRE presses raise skill 8 from 0 to 1 and spend the point.
        game.keys("FIRE", "FIRE");
        assertEquals(1, player.skillLevels[8]);
        assertEquals(0, player.skillPoints);
        player.skillLevels[8] = 98; // above the cap of 97 confirming raises nothing
        player.skillPoints = 1;
        game.keys("FIRE", "FIRE");
        assertEquals(98, player.skillLevels[8]);
        game.keys("SOFT2", "SOFT2", "SOFT2");
        game.waitState(8);
    }

    @Test
    public void aPatternDrawnInTheFieldCastsTheSkill() throws Exception {
        Player2 player = game.player();
        // Level 0 is learnt, since -1 is unlearnt.
        player.skillLevels[2] = 0;
        player.energy = 5;
        int mp = player.mp;
        castSkill2();
        game.frames(5);
        // Casting costs 16 mp, within 1, and it is still missing five frames later.
        assertEquals("the mp spent stays spent", mp - 16, player.mp, 1);
        player.energy = 4;
        // The wait ends once energy rises above 4 with the cast over, so the second cast starts
        // from regained energy.
        game.waitFor("energy regained in the same area", () -> player.energy > 4 && player.state != 29);
        castSkill2();
    }

    @Test
    public void tooFewPointsEnergyOrAWrongPatternCastNothing() throws Exception {
        Player2 player = game.player();
        player.skillPoints = 0;
        game.menu(4);
        game.waitState(22);
        int level = player.skillLevels[8];
        game.keys("LEFT", "FIRE", "FIRE");
        assertEquals(level, player.skillLevels[8]);
        game.keys("SOFT2", "SOFT2", "SOFT2");
        game.waitState(8);

        // Two refusals: level -1 with plenty of energy (30), then level 0 with only 1 energy.
        for (int unlearnt = -1; unlearnt <= 0; unlearnt++) {
            player.skillLevels[2] = unlearnt;
            player.energy = unlearnt == 0 ? 1 : 30;
            openTheFieldMagic();
            game.keys("FIRE");
            game.frames(5);
            assertEquals("an unlearnt skill or too little energy is refused", 40, GameScreen.screenState);
            // Key "0" closes the refused skill choice back to the field.
            game.keys("0");
            game.waitState(8);
        }

        player.energy = 30;
        openTheFieldMagic();
        game.keys("FIRE");
        game.waitState(555);
        // One wrong stroke (0 then 3) counts one miss; two more wrong strokes end the drawing and
        // return to the field.
        draw(0, 3);
        assertEquals(1, game.screen().missCount);
        draw(0, 3, 0, 3);
        game.waitState(8);
        // For twenty frames the player never enters the casting state 29.
        for (int i = 0; i < 20; i++) {
            assertNotEquals(29, player.state);
            game.frames(1);
        }
    }

    /**
     * Skill 17 by its key combo 3 6 5 6, typed within a frame as a quick player does (slower, a key
     * the game pushes again by itself may fall among them): unlearnt (-1, as kind 0 starts), it
     * casts nothing; learnt, it casts.
     */
    @Test
    public void aKeyComboCastsOnlyALearntSkill() throws Exception {
        Player2 player = game.player();
        for (int learnt = -1; learnt <= 0; learnt++) {
            // Each round starts with the player standing (state 1 or 2), so the cast is not
            // blocked by another action.
            game.waitFor("the player standing", () -> player.state == 1 || player.state == 2);
            player.skillLevels[17] = learnt;
            player.energy = 30;
            player.mp = player.maxMp;
            char[] combo = {'3', '6', '5', '6'};
            // All four keys are pressed inside one step, and only the last 6 is held, through two
            // frames, before its release.
            for (int i = 0; i < combo.length; i++) {
                game.launcher.keyPressed(combo[i]);
                if (i < combo.length - 1) {
                    game.launcher.keyReleased(combo[i]);
                }
            }
            game.frames(2);
            game.launcher.keyReleased('6');
            game.frames(2);
            assertEquals(learnt, player.skillLevels[17]);
            // Mp drops below maxMp only in the learnt round, which shows skill 17 was cast.
            assertEquals("skill 17 cast (its 10 mp spent) at level " + learnt, learnt == 0, player.mp < player.maxMp);
        }
    }
}
