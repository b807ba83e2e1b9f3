/*
 * Drives the game's launcher from JUnit. start sets headless mode and the saves folder, wraps
 * System.err to catch exceptions the runtime's Display prints during a paint, launches MainMidlet
 * and waits for the title menu (state 7). Every step helper (keys, tap, frames, waitFor) ends with
 * painted(), which turns a caught paint exception into a failure. waitFor polls a condition
 * against a 20-second deadline and is the base of waitState, hold and the scripted flows newGame,
 * talkTo and menu. screen() and player() read the running canvas, so they are only valid after
 * start.
 */
package game;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import phone.Launcher;

/** Starts the game as the launcher does, headless, with its saves in a folder of its own, and plays it. */
final class GameDriver {
    /** The last exception a paint threw, kept for painted() to fail on. */
    private static volatile Throwable paintFault;
    /**
     * paintFault is volatile because the paint thread writes it and the test thread reads it. It
     * is never cleared, so after one paint throws, every later step of that run fails.
     */
    final Launcher launcher;

    private GameDriver(Launcher launcher) {
        this.launcher = launcher;
    }

    /** Starts the program with a fresh record store and waits for the title menu. */
    static GameDriver start() throws Exception {
        // A new temporary folder per start means each run begins with no saves.
        return start(Files.createTempDirectory("rms").toFile());
    }

    /** Starts the program with the saves kept in rms and waits for the title menu. */
    static GameDriver start(File rms) throws Exception {
        // Both properties are set before Launcher.start, so the launcher finds them when it
        // starts.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("rms.dir", rms.getPath());
        // System.err is replaced for the rest of the run by a stream that still prints everything
        // but also records a Throwable printed from a paint.
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public void println(Object x) {
                // The runtime's Display prints what a paint throws, and goes on.
                if (x instanceof Throwable && StackWalker.getInstance().walk(frames -> frames
                        .dropWhile(f -> !f.getClassName().startsWith("java.lang.Throwable"))
                        .dropWhile(f -> f.getClassName().startsWith("java.lang.Throwable"))
                        .findFirst().get().getClassName().startsWith("javax.microedition.lcdui.Display"))) {
                    paintFault = (Throwable) x;
                }
                super.println(x);
            }
        });
        GameDriver game = new GameDriver(Launcher.start("game.MainMidlet"));
        // State 7 is the title menu, the point from which every flow of this driver begins.
        game.waitFor("the title menu", () -> GameScreen.screenState == 7);
        return game;
    }

    GameScreen screen() {
        return MainMidlet.instance.canvas;
    }

    /** The text the dialog box or the text screen is drawing (GameUtil keeps it private). */
    static String shownText() throws ReflectiveOperationException {
        // textChars is private to GameUtil, so reflection reads the static char array; the text
        // returned is the whole array, not a trimmed length.
        java.lang.reflect.Field text = GameUtil.class.getDeclaredField("textChars");
        text.setAccessible(true);
        return new String((char[]) text.get(null));
    }

    Player2 player() {
        return screen().players[0];
    }

    /** Presses and releases keys by their launcher names: UP DOWN LEFT RIGHT FIRE SOFT1 SOFT2 0..9 * #. */
    void keys(String... names) throws InterruptedException {
        for (String name : names) {
            // Each key is one launcher step, followed by a fault check, so a failure points at the
            // key that caused it.
            launcher.step(name);
            painted();
        }
    }

    void tap(int x, int y) throws InterruptedException {
        launcher.step("tap=" + x + "," + y);
        painted();
    }

    /** Holds a key down by its MIDP code (-4 is RIGHT) until the condition holds, then lets it go. */
    void hold(int code, String what, BooleanSupplier until) throws InterruptedException {
        // The release sits in finally, so a timed-out wait does not leave the key held for later
        // steps. The two frames after it let the game see the release.
        launcher.keyPressed(code);
        try {
            waitFor(what, until);
        } finally {
            launcher.keyReleased(code);
        }
        frames(2);
    }

    void frames(int count) throws InterruptedException {
        // The timeout grows with the count at 200 ms a frame: frames(10) allows 2000 ms.
        launcher.waitFrames(count, count * 200L);
        painted();
    }

    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 s; the timeout message names the goal and the screenState
        // it was stuck on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screenState " + GameScreen.screenState + ")");
            }
            Thread.sleep(20);
        }
        painted();
    }

    /** Fails on an exception a paint threw. */
    private static void painted() {
        if (paintFault != null) {
            throw new AssertionError("a paint threw", paintFault);
        }
    }

    /** From the title menu: a new game is written into the first slot, started, and its opening script played through to the field. */
    void newGame() throws InterruptedException {
        // The title's FIRE leads to state 100, two more FIRE presses reach 109, and one more
        // starts the opening script (19 or 20).
        keys("FIRE");
        waitState(100);
        keys("FIRE", "FIRE");
        waitState(109);
        keys("FIRE");
        waitFor("the opening script", () -> GameScreen.screenState == 19 || GameScreen.screenState == 20);
        // At most 30 FIRE presses, ten frames apart, page through the script; the waitState after
        // the loop fails if the field (8) is still not reached.
        for (int i = 0; i < 30 && GameScreen.screenState != 8; i++) {
            keys("FIRE");
            frames(10);
        }
        waitState(8);
    }

    /** Walks at an NPC from (dx, dy) off him with the key held until he calls, stands half a second, and talks (14). */
    void talkTo(Monster npc, int key, int dx, int dy) throws InterruptedException {
        // The player is moved next to the NPC and given two frames before the key is held, so the
        // walk starts from the new place.
        player().posX = npc.posX + dx;
        player().posY = npc.posY + dy;
        frames(2);
        // The hold ends only when chargeFlag is set and this NPC is the last sprite triggered, so
        // another NPC's call does not end it.
        hold(key, "the NPC's call", () -> Monster.chargeFlag && StageScene.lastTriggeredSprite == npc);
        frames(10);
        keys("FIRE");
        waitState(14);
    }

    /** From the field: opens the main menu (13) and confirms its entry (with the store entry of the full-screen layout at 0). */
    void menu(int entry) throws InterruptedException {
        keys("SOFT1");
        waitState(13);
        // Up to ten DOWN presses move the selection to the entry; if it is never reached, FIRE
        // confirms whatever is selected.
        for (int i = 0; i < 10 && screen().selectedIndex != entry; i++) {
            keys("DOWN");
        }
        keys("FIRE");
    }

    void waitState(int state) throws InterruptedException {
        waitFor("screen state " + state, () -> GameScreen.screenState == state);
    }
}
