/*
 * Holds one informer reading: a position, an integer value and a colour code taken from the colour
 * string, with red as 1, yellow as 2, green as 3 and any other string as 6.
 */
package unnamed;

public final class JamInformer
{
  public final double lat;
  public final double lon;
  public final int value;
  public final int colorCode;
  JamInformer(double lat, double lon, int value, String color)
  {
    this.lat = lat;
    this.lon = lon;
    this.value = value;
    // Comparing on the literal side means a null color falls through to the last branch and gets
    // 6.
    if ("red".equals(color))
      this.colorCode = 1;
    else if ("yellow".equals(color))
      this.colorCode = 2;
    else if ("green".equals(color))
      this.colorCode = 3;
    else if ("false".equals(color))
      this.colorCode = 6;
    else
      this.colorCode = 6;
    StringBuilder text = new StringBuilder(11);
    if ((this.value < 0) || (this.colorCode == 0)) {
      text.append("нет данных");
    } else {
      text.append("балл");
      if ((this.value >= 2) && (this.value <= 4))
        text.append("а");
      else if ((this.value == 0) || (this.value >= 5))
        text.append("ов");
    }
    text.toString();
  }
}
