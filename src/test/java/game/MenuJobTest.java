/*
 * Opens every entry of the field's main menu in turn, waits for each one's screen, and returns to
 * the menu with SOFT2, or with a tap for the store. It then checks the quit prompt opening and
 * closing and the wrap of the selection from 8 back to 0. System.err is captured for the whole
 * walk, and any "Exception" in it fails the test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class MenuJobTest {
    /**
     * The menu opens from the field with the left soft key; down walks its entries (6 is the
     * paused-only one) and each opens its screen, which paints without a fault and goes back.
     */
    @Test
    public void eachEntryOfTheInGameMenuOpensItsScreen() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame();
        // Replacing System.err also replaces the driver's wrapper, so a paint fault here shows up
        // as text in faults instead of as a failure from painted().
        ByteArrayOutputStream faults = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(faults, true));
        try {
            game.keys("SOFT1");
            game.waitState(13);
            // Each entry pairs with the screen state at the same index: entry 0 opens 556, entry 2
            // opens 21, and so on.
            int[] entries = {0, 2, 3, 4, 5, 7};
            int[] screens = {556, 21, 12, 22, 23, 26};
            for (int i = 0; i < entries.length; i++) {
                for (int n = 0; n < 10 && GameScreen.selectedIndex != entries[i]; n++) {
                    game.keys("DOWN");
                }
                game.keys("FIRE");
                game.waitState(screens[i]);
                game.frames(3);
                if (screens[i] == 556) {
                    game.tap(450, 300); // the store has its exit under the finger only
                } else {
                    game.keys("SOFT2");
                }
                game.waitState(13);
            }
            // After entry 7, one DOWN reaches entry 8, the quit entry.
            game.keys("DOWN");
            assertEquals(8, GameScreen.selectedIndex);
            game.keys("FIRE");
            assertTrue("the quit prompt", GameScreen.quitPromptOpen);
            game.keys("SOFT2");
            assertFalse(GameScreen.quitPromptOpen);
            // DOWN from entry 8 wraps to 0.
            game.keys("DOWN");
            assertEquals(0, GameScreen.selectedIndex);
            game.keys("SOFT2");
            game.waitState(8);
        } finally {
            // The finally block puts the saved stream back even when a wait fails.
            System.setErr(err);
        }
        assertFalse(faults.toString(), faults.toString().contains("Exception"));
    }
}
