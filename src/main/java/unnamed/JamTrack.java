/*
 * Collects one track as pixel points: each GeoPoint is projected to ints stored as x,y pairs in
 * coords while the bounding box widens to fit them.
 */
package unnamed;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public final class JamTrack
{
  int styleId;
  float avgSpeed;
  int streetCategory;
  int[] coords;
  int coordCount;
  int minX;
  int minY;
  int maxX;
  int maxY;
  MutablePoint projection;
  JamSegment[] segments;

  public JamTrack(int styleId, float avgSpeed, int streetCategory, int capacity)
  {
    this.coords = new int[capacity < 2 ? 2 : capacity];
    this.coordCount = 0;
    this.minX = Integer.MAX_VALUE;
    this.minY = Integer.MAX_VALUE;
    // maxX and maxY start at 0, so they never fall below 0.
    this.maxX = 0;
    this.maxY = 0;
    this.projection = new MutablePoint();

    this.styleId = styleId;
    this.avgSpeed = avgSpeed;
    this.streetCategory = streetCategory;
  }

  public void addPoint(GeoPoint point)
  {
    // Grows when fewer than two slots remain, by doubling; with capacity 7 and coordCount 6 the
    // array becomes 14 before the pair is written.
    if (this.coordCount >= this.coords.length - 1) {
      int[] grown = new int[this.coords.length << 1];
      System.arraycopy(this.coords, 0, grown, 0, this.coords.length);
      this.coords = grown;
    }
    MutablePoint projected = ru.yandex.yandexmapkit.utils.Projection.toPixels(point, this.projection);
    int x = (int)projected.x;
    int y = (int)projected.y;
    if (x < this.minX) this.minX = x;
    if (y < this.minY) this.minY = y;
    if (x > this.maxX) this.maxX = x;
    if (y > this.maxY) this.maxY = y;
    this.coords[(this.coordCount++)] = x;
    this.coords[(this.coordCount++)] = y;
  }
}
