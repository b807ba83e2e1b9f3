// Stand-in for the phone's sound device (javax.microedition.media.Manager): makes players that
// keep their state and play nothing.
package javax.microedition.media;

import java.io.InputStream;

public class Manager {
    /** createPlayer(stream, type) */
    public static Player createPlayer(InputStream in, String type) {
        return new SilentPlayer();
    }

    private static final class SilentPlayer implements Player, javax.microedition.media.control.VolumeControl {
        private int level = 100;

        public void realize() {
        }

        public void prefetch() {
        }

        public void setLoopCount(int count) {
        }

        public Object getControl(String name) {
            return "VolumeControl".equals(name) ? this : null;
        }

        public void start() {
        }

        public void stop() {
        }

        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }
    }
}
