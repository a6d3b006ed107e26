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

  public JamTrack(int paramInt1, float paramFloat, int paramInt2, int paramInt3)
  {
    // At least two slots, so one point fits before any growth.
    this.coords = new int[paramInt3 < 2 ? 2 : paramInt3];
    this.coordCount = 0;
    this.minX = Integer.MAX_VALUE;
    this.minY = Integer.MAX_VALUE;
    // Max bounds start at 0, so the box is only correct for non-negative projected coordinates.
    this.maxX = 0;
    this.maxY = 0;
    this.projection = new MutablePoint();

    this.styleId = paramInt1;
    this.avgSpeed = paramFloat;
    this.streetCategory = paramInt2;
  }

  public void addPoint(GeoPoint paramGeoPoint)
  {
    // Grow when fewer than two slots remain, since each point writes two ints; the array doubles.
    if (this.coordCount >= this.coords.length - 1) {
      int[] arrayOfInt = new int[this.coords.length << 1];
      System.arraycopy(this.coords, 0, arrayOfInt, 0, this.coords.length);
      this.coords = arrayOfInt;
    }
    // The same projection object is passed for every point, so x and y are read out at once.
    MutablePoint localObject = ru.yandex.yandexmapkit.utils.Projection.toPixels(paramGeoPoint, this.projection);
    int x = (int)localObject.x;
    int y = (int)localObject.y;
    if (x < this.minX) this.minX = x;
    if (y < this.minY) this.minY = y;
    if (x > this.maxX) this.maxX = x;
    if (y > this.maxY) this.maxY = y;
    this.coords[(this.coordCount++)] = x;
    this.coords[(this.coordCount++)] = y;
  }
}
