/*
 * Holds one server time value, which can be overwritten after construction.
 */
package unnamed;

/**
 * The meta block of a traffic answer: its server time.
 */
public class MetaInfo {

    public long time;

    public MetaInfo(long time) {
        this.time = time;
    }
}
