// Stand-in for the phone's MIDP runtime: MIDlet. The launcher drives its life cycle.
package javax.microedition.midlet;

public abstract class MIDlet {
    private volatile boolean destroyed;

    /** pauseApp */
    public abstract void pauseApp();

    /** startApp */
    public abstract void startApp();

    public abstract void destroyApp(boolean unconditional);

    /** notifyDestroyed: the launcher ends the program when it sees this. */
    public final void notifyDestroyed() {
        destroyed = true;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    /** platformRequest: prints the address it is given and opens nothing. */
    public final boolean platformRequest(String url) {
        System.out.println("platformRequest: " + url);
        return false;
    }
}
