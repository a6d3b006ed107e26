package unnamed;

/**
 * A point of the map's world plane: 2^31 units on each axis, x eastward, y southward.
 */
public class MutablePoint {

    public long x;
    public long y;

    public MutablePoint() {
    }

    public MutablePoint(long x, long y) {
        this.x = x;
        this.y = y;
    }
}
