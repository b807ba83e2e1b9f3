// Stand-in for the phone's MIDP runtime: Display (com.a.a.bj.j). It holds the Displayable that the
// launcher shows.
package com.a.a.bj;

import javax.microedition.midlet.MIDlet;

public class j {
    private static j display;
    k current;

    /** getDisplay */
    public static j getDisplay(MIDlet midlet) {
        if (display == null) {
            display = new j();
        }
        return display;
    }

    /** setCurrent */
    public void setCurrent(k d) {
        current = d;
        if (d instanceof c) {
            ((c) d).showNotify();
        }
    }
}
