/*
 * Holds integer x, y and z; toGeoPoint projects x and y back to a geographic point and does not
 * use z.
 */
package unnamed;

import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;

public final class TilePoint {
    public int x;
    public int y;
    public int z;

    public TilePoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public GeoPoint toGeoPoint() {
        return Projection.toGeoPoint(new MutablePoint(x, y));
    }
}
