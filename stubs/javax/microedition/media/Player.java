// Stand-in for the phone's sound device: Player (javax.microedition.media.Player).
package javax.microedition.media;

public interface Player {
    /** realize */
    void lR();

    /** prefetch */
    void lS();

    /** setLoopCount */
    void cq(int count);

    /** getControl */
    Object cQ(String name);

    void start();

    void stop();
}
