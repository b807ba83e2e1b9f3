// Stand-in for the phone itself: starts the MIDlet, shows its canvas at 480x320 in a window, turns
// keys and mouse into the canvas's callbacks and passes pause and resume on. With
// -Djava.awt.headless=true it plays a key script instead and writes a PNG of the screen after each step.
//
// java com.a.a.bj.Launcher [--midlet game.MainMidlet] [--script "STEP ..."] [--out DIR]
// Steps: UP DOWN LEFT RIGHT FIRE SOFT1 SOFT2 0..9 * # (press and release), wait=MS,
// tap=X,Y (pointer press and release), pause, resume.
package com.a.a.bj;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class Launcher {
    /** The MIDP key codes: arrows, fire, the two soft keys, digits, * and #. */
    static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("UP", -1), Map.entry("DOWN", -2), Map.entry("LEFT", -3), Map.entry("RIGHT", -4),
            Map.entry("FIRE", -5), Map.entry("SOFT1", -6), Map.entry("SOFT2", -7),
            Map.entry("*", 42), Map.entry("#", 35));

    public final MIDlet midlet;

    private Launcher(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Loads the MIDlet class by name, creates it and starts it. */
    public static Launcher start(String midletClass) throws ReflectiveOperationException {
        MIDlet midlet = (MIDlet) Class.forName(midletClass).getDeclaredConstructor().newInstance();
        midlet.startApp();
        return new Launcher(midlet);
    }

    public c canvas() {
        return (c) j.getDisplay(midlet).current;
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

    public void keyPressed(int code) {
        c canvas = canvas();
        canvas.events.add(() -> canvas.keyPressed(code));
    }

    public void keyReleased(int code) {
        c canvas = canvas();
        canvas.events.add(() -> canvas.keyReleased(code));
    }

    public void pointer(int kind, int x, int y) {
        c canvas = canvas();
        canvas.events.add(() -> {
            if (kind == MouseEvent.MOUSE_PRESSED) {
                canvas.pointerPressed(x, y);
            } else if (kind == MouseEvent.MOUSE_RELEASED) {
                canvas.pointerReleased(x, y);
            } else {
                canvas.pointerDragged(x, y);
            }
        });
    }

    public void pause() {
        midlet.pauseApp();
    }

    public void resume() {
        canvas().showNotify();
        midlet.startApp();
    }

    /** Waits until the canvas has painted count more frames, or ms milliseconds have passed. */
    public void waitFrames(int count, long ms) throws InterruptedException {
        c canvas = canvas();
        long until = canvas.frames + count;
        long end = System.currentTimeMillis() + ms;
        while (canvas.frames < until && System.currentTimeMillis() < end) {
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
        c canvas = canvas();
        synchronized (canvas.screen) {
            ImageIO.write(canvas.screen, "png", file);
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
        Launcher launcher = start(midletClass);
        if (GraphicsEnvironment.isHeadless()) {
            out.mkdirs();
            int n = 0;
            for (String step : script.trim().split("\\s+")) {
                if (!step.isEmpty()) {
                    launcher.step(step);
                    launcher.screenshot(new File(out, String.format("step-%03d.png", ++n)));
                    System.out.println("step " + n + ": " + step);
                }
            }
            launcher.midlet.destroyApp(true);
            System.exit(0);
        }
        launcher.show();
    }

    private void show() {
        c canvas = canvas();
        JFrame frame = new JFrame(midlet.getClass().getSimpleName());
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                synchronized (canvas.screen) {
                    g.drawImage(canvas.screen, 0, 0, getWidth(), getHeight(), null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(c.WIDTH, c.HEIGHT));
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int code = keyOf(e);
                if (code != 0) {
                    Launcher.this.keyPressed(code);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int code = keyOf(e);
                if (code != 0) {
                    Launcher.this.keyReleased(code);
                }
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pointer(MouseEvent.MOUSE_PRESSED, e.getX() * c.WIDTH / panel.getWidth(), e.getY() * c.HEIGHT / panel.getHeight());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                pointer(MouseEvent.MOUSE_RELEASED, e.getX() * c.WIDTH / panel.getWidth(), e.getY() * c.HEIGHT / panel.getHeight());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                pointer(MouseEvent.MOUSE_DRAGGED, e.getX() * c.WIDTH / panel.getWidth(), e.getY() * c.HEIGHT / panel.getHeight());
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowIconified(WindowEvent e) {
                pause();
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                resume();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                midlet.destroyApp(true);
                System.exit(0);
            }
        });
        canvas.onFrame = () -> {
            panel.repaint();
            if (midlet.isDestroyed()) {
                System.exit(0);
            }
        };
        frame.add(panel);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setVisible(true);
        panel.requestFocusInWindow();
    }

    /** Arrows, Enter or space (fire), F1 and F2 (soft keys), digits, * and #. */
    private static int keyOf(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP: return -1;
            case KeyEvent.VK_DOWN: return -2;
            case KeyEvent.VK_LEFT: return -3;
            case KeyEvent.VK_RIGHT: return -4;
            case KeyEvent.VK_ENTER: case KeyEvent.VK_SPACE: return -5;
            case KeyEvent.VK_F1: return -6;
            case KeyEvent.VK_F2: return -7;
            default:
                char ch = e.getKeyChar();
                return Character.isDigit(ch) || ch == '*' || ch == '#' ? ch : 0;
        }
    }
}
