/*
 * Plays MIDI sounds through a deferred command queue: requestPlay and requestStop only append
 * commands, and processCommands later runs them in order. Play requests pass their sound index and
 * loop count through shared static fields, so when two plays are queued before processing, both
 * use the values of the last request. Players are created lazily per index, cached in a static
 * array and reused, and starting one stops all others first.
 */
package game;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    public static boolean enabled;
    public static int requestedSound;
    public static final int CMD_PLAY = 0;
    public static final int CMD_STOP = 1;
    public static final int VOLUME_DEFAULT = 75;
    public static final int VOLUME_MAX = 100;
    public static int command;
    public static Vector commandQueue = new Vector();
    /**
     * Static and replaced by each constructor call, so the last SoundPlayer created owns the cache
     * that stopAll walks.
     */
    public static Player[] players = null;
    public static int playerCount = 0;
    public static int currentSound = 0;
    public static int requestedLoops = 1;
    public VolumeControl volumeControl;
    public int volume = VOLUME_DEFAULT;

    /**
     * count bounds the valid sound indices to 0 through count - 1.
     */
    public SoundPlayer(int count) {
        players = new Player[count];
        playerCount = count;
    }

    /**
     * A negative index does nothing. Index 3 loads resource "/3.mid" once, and later calls reuse
     * the cached, prefetched player. If creation fails the slot stays null, playback is skipped,
     * and the next call tries loading again.
     */
    private void playSound(int index, int loops) {
        if (index >= 0) {
            stopAll();
            if (players[index] == null) {
                InputStream in = null;
                try {
                    in = MIDPHelper.d(this.getClass(), "/" + index + ".mid");
                    GameUtil.log("Sound.myPlaySound(int, int)/" + index + ".mid");
                    players[index] = Manager.createPlayer(in, "audio/midi");
                    players[index].realize();
                    players[index].prefetch();
                } catch (Exception e) {
                    players[index] = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e2) {}
                    }
                }
            }
            if (players[index] != null) {
                try {
                    // Loop count follows MIDP Player rules, where -1 repeats indefinitely.
                    players[index].setLoopCount(loops);
                    volumeControl = (VolumeControl)players[index].getControl("VolumeControl");
                    // Volume is applied on each start, so setVolume only affects sounds started
                    // afterwards.
                    volumeControl.setLevel(volume);
                    players[index].start();
                    currentSound = index;
                } catch (Exception e3) {}
            }
        }
    }

    public static void stopAll() {
        if (players != null) {
            for (int i = 0; i < playerCount; i++) {
                if (players[i] != null) {
                    try {
                        players[i].stop();
                    } catch (Exception e) {}
                }
            }
        }
    }

    public void setVolume(int vol) {
        volume = vol;
    }

    public void requestStop() {
        commandQueue.addElement(new Integer(CMD_STOP));
    }

    public void processCommands() {
        while (!commandQueue.isEmpty()) {
            command = ((Integer)commandQueue.elementAt(0)).intValue();
            commandQueue.removeElementAt(0);
            // Any other value is dropped. The queue is drained in FIFO order.
            switch (command) {
                case CMD_PLAY: {
                    playSound(requestedSound, requestedLoops);
                    break;
                }
                case CMD_STOP: {
                    stopAll();
                    break;
                }
            }
        }
    }

    /**
     * Example: requestPlay(2, 1) then requestPlay(5, -1) before processing queues two CMD_PLAY
     * entries, and both play sound 5 looping.
     */
    public void requestPlay(int soundIndex, int numLoops) {
        requestedSound = soundIndex;
        requestedLoops = numLoops;
        commandQueue.addElement(new Integer(CMD_PLAY));
    }
}
