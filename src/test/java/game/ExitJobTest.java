/*
 * Checks the title menu's two ways out, using standard output, where the launcher prints each
 * platformRequest. The "more games" entry requests its address and leaves the program running.
 * Backing out of the exit prompt returns to the title. Confirming the prompt requests the exit
 * address and destroys the program, with the screen still at state 200.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ExitJobTest {
    @Test
    public void exitAsksThenOpensTheExitAddressAndEndsTheProgram() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured with auto-flush, so each platformRequest line can be
        // searched for as soon as it is printed.
        System.setOut(new PrintStream(out, true));
        // The switch that shows the title's "more games" entry; nothing in the program sets it.
        MainMidlet.showMoreGames = true;
        GameDriver game = GameDriver.start();
        game.keys("DOWN", "FIRE");
        game.frames(2);
        assertTrue(out.toString().contains("platformRequest: http://example.invalid/more"));

        game.keys("UP", "UP", "FIRE");
        game.waitState(200);
        // SOFT1 on the first prompt (200) returns to the title (7) without ending the program.
        game.keys("SOFT1");
        game.waitState(7);
        assertFalse(game.launcher.isDestroyed());

        game.keys("FIRE");
        game.waitState(200);
        // On the second prompt the keys go SOFT2 and then SOFT1, and this order ends the program.
        game.keys("SOFT2", "SOFT1");
        game.waitFor("the program's end", game.launcher::isDestroyed);
        assertTrue(out.toString().contains("platformRequest: http://example.invalid/exit"));
        assertEquals(200, GameScreen.screenState);
    }
}
