// The phone's launcher, on MicroEmulator (org.microemu), which stands for the phone's MIDP runtime:
// starts the MIDlet on the game's device (device/device.xml, a 480x320 touch screen). In a window
// it is MicroEmulator's own. With -Djava.awt.headless=true it plays a key script instead and writes
// a PNG of the screen after each step; its saves are kept in the folder rms (system property rms.dir).
//
// java phone.Launcher [--midlet game.MainMidlet] [--script "STEP ..."] [--out DIR]
// Steps: UP DOWN LEFT RIGHT FIRE SOFT1 SOFT2 0..9 * # (press and release), wait=MS,
// tap=X,Y (pointer press and release), pause, resume.
package phone;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Main;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

public final class Launcher {
    static final String DEVICE = "device/device.xml";

    /** The MIDP key codes: arrows, fire, the two soft keys, digits, * and #. */
    static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("UP", -1), Map.entry("DOWN", -2), Map.entry("LEFT", -3), Map.entry("RIGHT", -4),
            Map.entry("FIRE", -5), Map.entry("SOFT1", -6), Map.entry("SOFT2", -7),
            Map.entry("*", 42), Map.entry("#", 35));

    private final NoUiDisplayComponent display = new NoUiDisplayComponent();
    private final BufferedImage screen = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
    private volatile long frames;
    private MIDlet midlet;

    private Launcher() {
    }

    /** Starts MicroEmulator without a window, then the MIDlet of that class on it. */
    public static Launcher start(String midletClass) {
        Launcher launcher = new Launcher();
        Common emulator = new Common(launcher.context());
        emulator.setRecordStoreManager(new FileRecordStoreManager() {
            @Override
            protected File getSuiteFolder() {
                return new File(System.getProperty("rms.dir", "rms"));
            }
        });
        launcher.display.addDisplayRepaintListener(image -> {
            synchronized (launcher.screen) {
                launcher.screen.createGraphics().drawImage(((J2SEMutableImage) image).getImage(), 0, 0, null);
            }
            launcher.frames++;
        });
        emulator.initParams(new ArrayList<>(List.of("--device", DEVICE, "--appclassloader", "system", midletClass)),
                null, J2SEDevice.class);
        emulator.initMIDlet(true);
        launcher.midlet = MIDletBridge.getCurrentMIDlet();
        return launcher;
    }

    private EmulatorContext context() {
        return new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            /** Prints the address it is given and opens nothing. */
            public boolean platformRequest(String url) {
                System.out.println("platformRequest: " + url);
                // Under MIDP, false tells the MIDlet it need not exit before the request is
                // served; a real device would pass the address to its platform, which this stub
                // never does.
                return false;
            }
        };
    }

    /** The MIDlet has ended (notifyDestroyed, or destroyApp from the launcher). */
    public boolean isDestroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    static int keyCode(String name) {
        Integer code = KEYS.get(name);
        if (code != null) {
            return code;
        }
        if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
            return name.charAt(0);
        }
        throw new IllegalArgumentException("unknown key " + name);
    }

    /** Hands an event to the MIDlet's display; once the MIDlet has ended, it goes nowhere. */
    private void send(Consumer<DisplayAccess> event) {
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        DisplayAccess display = context == null ? null : context.getMIDletAccess().getDisplayAccess();
        if (display != null) {
            event.accept(display);
        }
    }

    public void keyPressed(int code) {
        send(display -> display.keyPressed(code));
    }

    public void keyReleased(int code) {
        send(display -> display.keyReleased(code));
    }

    public void pointer(int kind, int x, int y) {
        if (kind == MouseEvent.MOUSE_PRESSED) {
            send(display -> display.pointerPressed(x, y));
        } else if (kind == MouseEvent.MOUSE_RELEASED) {
            send(display -> display.pointerReleased(x, y));
        } else {
            send(display -> display.pointerDragged(x, y));
        }
    }

    public void pause() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    public void resume() {
        try {
            MIDletBridge.getMIDletAccess(midlet).startApp();
        } catch (MIDletStateChangeException e) {
            throw new IllegalStateException(e);
        }
    }

    public void destroy() {
        try {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (MIDletStateChangeException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the screen has been painted count more times, or ms milliseconds have passed. */
    public void waitFrames(int count, long ms) throws InterruptedException {
        long until = frames + count;
        long end = System.currentTimeMillis() + ms;
        while (frames < until && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** Plays one script step. */
    public void step(String step) throws InterruptedException {
        if (step.startsWith("wait=")) {
            Thread.sleep(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("tap=")) {
            String[] xy = step.substring(4).split(",");
            pointer(MouseEvent.MOUSE_PRESSED, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            waitFrames(2, 1000);
            pointer(MouseEvent.MOUSE_RELEASED, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        } else if (step.equals("pause")) {
            pause();
        } else if (step.equals("resume")) {
            resume();
        } else {
            int code = keyCode(step);
            keyPressed(code);
            waitFrames(2, 1000);
            keyReleased(code);
        }
        waitFrames(2, 1000);
    }

    public void screenshot(File file) throws IOException {
        synchronized (screen) {
            ImageIO.write(screen, "png", file);
        }
    }

    public static void main(String[] args) throws Exception {
        String midletClass = "game.MainMidlet";
        String script = "";
        File out = new File("screenshots");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--midlet": midletClass = args[i + 1]; break;
                case "--script": script = args[i + 1]; break;
                case "--out": out = new File(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            Main.main(new String[] {"--device", DEVICE, "--appclassloader", "system", "--quit", midletClass});
            return;
        }
        Launcher launcher = start(midletClass);
        out.mkdirs();
        int n = 0;
        for (String step : script.trim().split("\\s+")) {
            if (!step.isEmpty()) {
                launcher.step(step);
                launcher.screenshot(new File(out, String.format("step-%03d.png", ++n)));
                System.out.println("step " + n + ": " + step);
            }
        }
        launcher.destroy();
        System.exit(0);
    }
}
