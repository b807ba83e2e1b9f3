// Stand-in for the phone's sound device: VolumeControl (javax.microedition.media.control).
package javax.microedition.media.control;

public interface VolumeControl {
    /** setLevel(0..100); returns the level set. */
    int setLevel(int level);
}
