// Stand-in for the phone's sound device: Player (javax.microedition.media.Player).
package javax.microedition.media;

public interface Player {
    /** realize */
    void realize();

    /** prefetch */
    void prefetch();

    /** setLoopCount */
    void setLoopCount(int count);

    /** getControl */
    Object getControl(String name);

    void start();

    void stop();
}
