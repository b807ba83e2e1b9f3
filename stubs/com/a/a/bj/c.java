// Stand-in for the phone's MIDP runtime: Canvas (com.a.a.bj.c), drawn into a 480x320 back buffer.
// Key and pointer events from the launcher are queued and handed to the canvas on the game thread,
// at its next repaint(), as the phone hands them over between frames.
package com.a.a.bj;

import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class c extends k {
    static final int WIDTH = 480;
    static final int HEIGHT = 320;

    final BufferedImage screen = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    Runnable onFrame;
    volatile long frames;
    /** The last exception paint threw, kept for the tests' driver to fail on. */
    public static volatile RuntimeException paintFault;

    protected c() {
    }

    protected abstract void paint(o g);

    public void setFullScreenMode(boolean mode) {
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public boolean hasRepeatEvents() {
        return false;
    }

    /** Hands on the queued events, then paints a frame into the back buffer. */
    public final void repaint() {
        synchronized (screen) {
            for (Runnable event; (event = events.poll()) != null; ) {
                event.run();
            }
            try {
                paint(new o(screen));
            } catch (RuntimeException e) {
                e.printStackTrace();
                paintFault = e;
            }
            frames++;
        }
        if (onFrame != null) {
            onFrame.run();
        }
    }

    public int getGameAction(int keyCode) {
        return 0;
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void showNotify() {
    }

    public void hideNotify() {
    }
}
