/*
 * A synchronized static counter, so concurrent callers never share an id; the first id is 1.
 */
package unnamed;

/**
 * Hands out the ids of overlays, one sequence for all of them.
 */
public final class IdGenerator {

    private static int last;

    public static synchronized int nextId() {
        return ++last;
    }
}
