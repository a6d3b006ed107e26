/*
 * Always answers false; nothing is checked at run time.
 */
package unnamed;

/**
 * Whether the native map core's own storage is there: it never is, the disk cache is plain Java.
 */
public final class Capabilities {

    public static boolean isSupported() {
        return false;
    }
}
