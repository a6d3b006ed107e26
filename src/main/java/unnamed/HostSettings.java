/*
 * Answers fixed host questions; only the default host can change, through a system property read
 * on every call.
 */
package unnamed;

/**
 * Where the map services are until the config names their hosts: the system property
 * "mapkit.host" (for example http://localhost:8686), which points at the map server of this
 * machine.
 */
public final class HostSettings {

    public static boolean useMapkitPath() {
        return false;
    }

    public static String getDefaultHost() {
        return System.getProperty("mapkit.host", "http://localhost:8686");
    }
}
