/*
 * Drives the volume, help and about screens from the title (state 7) and then from the in-game
 * menu, with key presses and taps through GameDriver. The volume level runs from -1, where music
 * is off, to 10, and audio volume is ten times a level above 0. Each screen is left with a soft
 * key or a touch corner, and the test waits for the state it returns to before going on.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsJobTest {
    @Test
    public void theVolumeHelpAndAboutScreensWorkFromTheTitleAndTheGame() throws Exception {
        // The switch that shows the settings entries of both menus; nothing in the program sets it.
        MainMidlet.isPaused = true;
        GameDriver game = GameDriver.start();
        GameScreen screen = game.screen();

        game.keys("DOWN", "FIRE");
        game.waitState(9);
        game.keys("RIGHT");
        // One RIGHT gives level 9 and volume 9 × 10 = 90.
        assertEquals(9, screen.volumeLevel);
        assertEquals(90, GameScreen.audio.volume);
        assertTrue("music on", GameScreen.musicOn);
        // From 9, RIGHT gives 10, the next RIGHT stays at 10, and LEFT brings it back to 9.
        game.keys("RIGHT", "RIGHT", "LEFT");
        assertEquals(9, screen.volumeLevel);
        for (int i = 0; i < 12; i++) {
            game.keys("LEFT");
        }
        // Twelve LEFTs from 9 would reach -3, but the level stops at -1, which turns music off.
        assertEquals(-1, screen.volumeLevel);
        assertFalse("music off", GameScreen.musicOn);
        game.keys("RIGHT", "RIGHT");
        assertTrue("music on again", GameScreen.musicOn);
        // Two RIGHTs from -1 reach level 1, so volume 1 × 10 = 10 and music is on.
        assertEquals(10, GameScreen.audio.volume);
        // The touch corners: sound on at the top of the slider, sound off; each leaves the screen.
        game.tap(20, 300);
        assertEquals(10, screen.volumeLevel);
        assertEquals(100, GameScreen.audio.volume);
        game.waitState(7);
        game.keys("FIRE");
        game.waitState(9);
        game.tap(460, 300);
        assertFalse("music off", GameScreen.musicOn);
        game.waitState(7);

        // DOWN and FIRE on the title open help, state 10, whose first page starts "Arrow keys".
        game.keys("DOWN", "FIRE");
        game.waitState(10);
        assertTrue(GameDriver.shownText().startsWith("Arrow keys"));
        game.keys("RIGHT", "RIGHT", "RIGHT");
        assertEquals(2, screen.helpId);
        assertTrue(GameDriver.shownText().startsWith("Learn skills"));
        // SOFT2 returns to the title, and DOWN and FIRE open about at state 11.
        game.keys("SOFT2", "DOWN", "FIRE");
        game.waitState(11);
        assertTrue(GameDriver.shownText().startsWith("A small action game"));
        game.keys("SOFT2");
        game.waitState(7);

        game.keys("DOWN", "DOWN");
        game.newGame();
        // SOFT1 opens the in-game menu, and the seven keys after it reach the settings at state
        // 25.
        game.keys("SOFT1", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "FIRE");
        game.waitState(25);
        game.keys("RIGHT", "SOFT2", "DOWN", "FIRE");
        assertEquals(1, screen.volumeLevel);
        game.waitState(26);
        game.keys("LEFT");
        assertTrue(GameDriver.shownText().startsWith("Stand by a person"));
        game.keys("SOFT2");
        game.waitState(13);
    }
}
