/*
 * Checks that a game saved from the in-game menu is listed and loads after the program restarts.
 * main is the first run, started by the test in a child JVM on a fresh temporary folder: it plays
 * a new game, sets progress fields, saves and exits. The test waits for that process to finish and
 * succeed, then starts a second driver on the same folder and reads the slot list and the loaded
 * game. The child's output goes to a log, which becomes the failure message if its exit code is
 * not 0.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class SaveJobTest {
    /** The first run of the program, in a JVM of its own: a game played an hour and saved from the in-game menu. */
    public static void main(String[] args) {
        try {
            GameDriver game = GameDriver.start(new File(args[0]));
            game.newGame();
            game.player().level = 4;
            game.player().gold = 345;
            game.player().bag.addItem(7, 2);
            GameScreen.tasks[1].state = Task.STATE_IN_PROGRESS;
            StageScene.stageUnlocked[1] = StageScene.boss1Beaten = true;
            game.player().bonusMag = 1; // a Lucky Charm's magic
            // 72000 frames at 20 a second is 3600 seconds, the 60 minutes the slot list must show
            // for slot 0.
            GameScreen.animFrame = 72000; // 20 frames a second
            game.keys("SOFT1");
            // State 13 is the in-game menu; DOWN and FIRE choose the save, and five frames let it
            // run before the MIDlet is destroyed.
            game.waitState(13);
            game.keys("DOWN", "FIRE");
            game.frames(5);
            game.launcher.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void aSavedGameIsListedAndLoadedAfterARestart() throws Exception {
        File rms = Files.createTempDirectory("rms").toFile();
        File log = new File(rms, "first-run.log");
        // The same java binary and classpath as this test, headless, with the temporary folder as
        // args[0]; output and errors share the one log.
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), SaveJobTest.class.getName(), rms.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        // The child gets at most 120 seconds before the test fails.
        assertTrue(first.waitFor(120, TimeUnit.SECONDS));
        assertEquals(Files.readString(log.toPath()), 0, first.exitValue());

        GameDriver game = GameDriver.start(rms);
        game.keys("FIRE");
        game.waitState(100);
        // Only slot 0 of the five holds the save.
        assertArrayEquals(new boolean[] {true, false, false, false, false}, (boolean[]) slots(game, "saveUsed"));
        // The listed score of slot 0 is the level of 4 set in main.
        assertEquals(4, ((int[]) slots(game, "saveScore"))[0]);
        assertEquals(60, ((int[]) slots(game, "saveMinutes"))[0]);

        // An empty slot is not loaded: it gets a fresh record and the list stays.
        game.keys("DOWN", "FIRE");
        game.frames(2);
        assertEquals(100, GameScreen.screenState);
        assertNull(game.player());
        assertTrue(((boolean[]) slots(game, "saveUsed"))[1]);
        // Deleting it empties it again.
        game.keys("FIRE");
        game.waitState(109);
        game.keys("DOWN", "FIRE");
        game.waitState(100);
        assertFalse(((boolean[]) slots(game, "saveUsed"))[1]);

        // FIRE on slot 0 opens its choices at state 109, and FIRE again loads it into the field at
        // state 8.
        game.keys("FIRE");
        game.waitState(109);
        game.keys("FIRE");
        game.waitState(8);
        assertEquals(1, GameScreen.gameStage);
        assertEquals(1, GameScreen.gameScene);
        assertEquals(4, game.player().level);
        assertEquals(345, game.player().gold);
        assertEquals(2, game.player().bag.getCountOf(7));
        assertEquals(Task.STATE_IN_PROGRESS, GameScreen.tasks[1].state);
        // At least, not equal, because the frame counter keeps running after the load.
        assertTrue(GameScreen.animFrame >= 72000);
        assertTrue(StageScene.stageUnlocked[1] && StageScene.boss1Beaten);
        assertEquals(1, game.player().bonusMag);
    }

    /**
     * Reads a private field of GameScreen by reflection from the driver's screen instance; the
     * caller casts it to the array type it expects.
     */
    private static Object slots(GameDriver game, String name) throws ReflectiveOperationException {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game.screen());
    }
}
