package unnamed;

public final class JamInformer
{
  public final double lat;
  public final double lon;
  public final int value;
  public final int colorCode;
  JamInformer(double paramDouble1, double paramDouble2, int paramInt, String paramString)
  {
    this.lat = paramDouble1;
    this.lon = paramDouble2;
    this.value = paramInt;
    // Any other colour, including a missing one or "false", maps to 6. colorCode is therefore
    // never 0, and the no-data branch depends only on value < 0.
    if ("red".equals(paramString))
      this.colorCode = 1;
    else if ("yellow".equals(paramString))
      this.colorCode = 2;
    else if ("green".equals(paramString))
      this.colorCode = 3;
    else if ("false".equals(paramString))
      this.colorCode = 6;
    else
      this.colorCode = 6;
    StringBuilder localStringBuilder = new StringBuilder(11);
    if ((this.value < 0) || (this.colorCode == 0)) {
      localStringBuilder.append("нет данных");
    } else {
      localStringBuilder.append("балл");
      // The suffix depends on value itself, not its last digit: 2 to 4 get one ending, 0 or 5 and
      // above another, 1 none.
      if ((this.value >= 2) && (this.value <= 4))
        localStringBuilder.append("а");
      else if ((this.value == 0) || (this.value >= 5))
        localStringBuilder.append("ов");
    }
    localStringBuilder.toString();
  }
}
