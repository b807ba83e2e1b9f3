/*
 * Plays a new game by touch: taps reach the first title entry, open slot 1, start the game and
 * pass the opening until the field (state 8). Then the on-screen pad is held to walk left and to
 * attack, as the keys do, and the menu corner opens the status screen and back. Presses and
 * releases go straight to launcher.pointer where a hold is needed, and waitFor polls the player's
 * state.
 */
package game;

import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchJobTest {
    @Test
    public void aNewGameIsPlayedByTouchAndTheFieldButtonsMoveAndAttackAsTheKeysDo() throws Exception {
        GameDriver game = GameDriver.start();
        game.keys("DOWN");
        game.tap(240, 50); // the upper half: back up to the first entry, with no DOWN replayed
        game.tap(470, 170); // the title's chosen entry
        game.waitState(100);
        game.tap(240, 110); // slot 1: chosen, then opened
        game.tap(240, 110);
        game.waitState(109);
        game.tap(240, 120); // start
        // Up to 30 taps, ten frames apart, carry the opening along until the field shows.
        for (int i = 0; i < 30 && GameScreen.screenState != 8; i++) {
            game.tap(240, 250);
            game.frames(10);
        }
        game.waitState(8);
        Player2 player = game.player();

        int x = player.posX;
        game.launcher.pointer(MOUSE_PRESSED, 29, 270); // the pad's left arrow, held
        // State 2 with moveDir 2 is the walk to the left; five more frames add distance before the
        // release, and state 1 is standing.
        game.waitFor("a walk to the left", () -> player.state == 2 && player.moveDir == 2);
        game.frames(5);
        game.launcher.pointer(MOUSE_RELEASED, 29, 270);
        game.waitFor("a stop", () -> player.state == 1);
        assertTrue(player.posX < x);

        game.launcher.pointer(MOUSE_PRESSED, 380, 205); // the attack of key 6 and FIRE
        game.waitFor("the attack", () -> player.state == 10);
        game.launcher.pointer(MOUSE_RELEASED, 380, 205);
        game.waitFor("the attack's end", () -> player.state == 1);

        GameScreen screen = game.screen();
        game.tap(50, 50); // the menu corner
        game.waitState(13);
        // The third row of the menu list: its top is listY plus two rows of itemHeight and rowGap,
        // with 20 and 10 px inward to land inside it.
        game.tap(screen.listX + 20, screen.listY + (screen.itemHeight + screen.rowGap) * 2 + 10); // status
        game.waitState(21);
        game.tap(470, 310); // back, and back again
        game.waitState(13);
        game.tap(470, 310);
        game.waitState(8);
    }
}
