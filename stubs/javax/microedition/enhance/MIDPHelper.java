// Stand-in for the phone's MIDP runtime: resource access (javax.microedition.enhance.MIDPHelper).
package javax.microedition.enhance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MIDPHelper {
    /** The classpath resource at path as a stream that holds all of it, or null when there is none. */
    public static InputStream d(Class<?> ignored, String path) {
        try (InputStream in = MIDPHelper.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path)) {
            return in == null ? null : new ByteArrayInputStream(in.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }
}
