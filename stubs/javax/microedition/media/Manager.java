// Stand-in for the phone's sound device (javax.microedition.media.Manager): makes players that
// keep their state and play nothing.
package javax.microedition.media;

import java.io.InputStream;

public class Manager {
    /** createPlayer(stream, type) */
    public static Player a(InputStream in, String type) {
        return new SilentPlayer();
    }

    private static final class SilentPlayer implements Player, javax.microedition.media.control.VolumeControl {
        private int level = 100;

        public void lR() {
        }

        public void lS() {
        }

        public void cq(int count) {
        }

        public Object cQ(String name) {
            return "VolumeControl".equals(name) ? this : null;
        }

        public void start() {
        }

        public void stop() {
        }

        public int cB(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }
    }
}
