package unnamed;

import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

/**
 * One server response, filled by parser callbacks. section holds the open block (1 meta, 2 tracks,
 * 8 informers) and parseState tells onText how to read the next text.
 */
public final class JamTile extends ParserHandler
{
  private int section;
  private int parseState;
  private int retryTimeoutMs;
  public int jamsExpireMs;
  private long serverTime;
  public long loadTime;
  private int styleId;
  private float avgSpeed;
  private int streetCategory;
  public MetaInfo meta;
  /**
   * -1 means no error; only such tiles are stored by JamsLayer.
   */
  public int errorCode = -1;

  public final int tileId;
  public final int originX;
  public final int originY;
  public final int sizeX;
  public final int sizeY;
  public JamTrack[] tracks;
  public int trackCount;
  public JamInformer[] informers;
  public int informerCount;
  public byte zoomLevel;
  private static int tileCount = 0;

  public JamTile(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    this.zoomLevel = (byte)paramInt1;
    this.originX = paramInt2;
    this.originY = paramInt3;
    this.sizeX = paramInt4;
    this.sizeY = paramInt5;
    // Ids rise by one per instance in creation order.
    this.tileId = (tileCount++);
    this.tracks = new JamTrack[50];
    this.informers = new JamInformer[20];
    // Expiry and retry are counted from loadTime, set at construction.
    this.serverTime = (this.loadTime = System.currentTimeMillis());
  }

  @Override
  public void onStartElement(String paramString) {
    if (paramString.equals("meta")) {
      this.section = 0;
      this.meta = new MetaInfo(this.serverTime);
    } else if (paramString.equals("jam_informers")) {
      this.section = 1;
    }
  }

  @Override
  public void onAttributes(String paramString, Attributes paramAttributes) {
    this.parseState = 0;
    if (this.section == 2) {
      if (paramString.equals("track")) {
        this.parseState = 9;
        try {
          // A missing or bad style_id keeps the previous track's style.
          this.styleId = Integer.parseInt(paramAttributes.getValue("style_id"));
        } catch (Exception e) {
        }
        String str = paramAttributes.getValue("avg_speed");
        // A missing or unparsable avg_speed becomes -1; street_category defaults to 1.
        if ((str == null) || (str.equals("")))
          this.avgSpeed = -1.0F;
        else
          try {
            this.avgSpeed = Float.parseFloat(str);
          } catch (NumberFormatException e1) {
            this.avgSpeed = -1.0F;
          }
        str = paramAttributes.getValue("street_category");
        if ((str == null) || (str.equals("")))
          this.streetCategory = 1;
        else
          try {
            this.streetCategory = Integer.parseInt(str);
          } catch (NumberFormatException e1) {
            this.streetCategory = 1;
          }
      }
    }
    else if (paramString.equals("tracks")) {
      this.section = 2;
      this.parseState = 2;
    } else if (paramString.equals("tjam_tracks")) {
      try {
        String str = paramAttributes.getValue("error");
        if ((str != null) && (str.trim().length() > 0))
          this.errorCode = Integer.parseInt(str);
        else
          this.errorCode = -1;
      } catch (Exception e) {
      }
    } else if (paramString.equals("meta")) {
      this.section = 1;
      this.parseState = 1;
    } else if (this.section == 1) {
      if (paramString.equals("time"))
        this.parseState = 3;
      else if (paramString.equals("next_update"))
        this.parseState = 4;
      else if (paramString.equals("informer_expire_in"))
        this.parseState = 5;
      else if (paramString.equals("jams_expire_in"))
        this.parseState = 6;
      else if (paramString.equals("retry_timeout"))
        this.parseState = 7;
      else if (paramString.equals("jam_informers")) {
        this.section = 8;
        this.parseState = 8;
      }
    } else if ((this.section == 8) && (paramString.equals("informer")))
      try {
        double d1 = Double.parseDouble(paramAttributes.getValue("lat"));
        double d2 = Double.parseDouble(paramAttributes.getValue("lon"));
        int i = Integer.parseInt(paramAttributes.getValue("value"));
        String str = paramAttributes.getValue("color");
        JamInformer localJamInformer = new JamInformer(d1, d2, i, str);
        if (this.informerCount >= this.informers.length) {
          // The informers array starts at 20 and doubles when full.
          JamInformer[] arrayOfJamInformer = new JamInformer[this.informers.length << 1];
          System.arraycopy(this.informers, 0, arrayOfJamInformer, 0, this.informers.length);
          this.informers = arrayOfJamInformer;
        }
        this.informers[this.informerCount] = localJamInformer;
        this.informerCount += 1;
      }
      catch (Exception e) {
      }
  }

  @Override
  public void onText(char[] paramArrayOfChar, int paramInt) {
    String str = null;
    if (this.parseState != 9) {
	str = new String(paramArrayOfChar, 0, paramInt);
    }
    switch (this.parseState) {
    case 9:
	// space-separated coordinates, alternating latitude and longitude
	try {
		Thread.yield();
		// Capacity is only an estimate; addPoint grows the array as needed.
		JamTrack localJamTrack = new JamTrack(this.styleId, this.avgSpeed, this.streetCategory, paramInt / 7);
		GeoPoint localGeoPoint = new GeoPoint();
		int i = 0;
		boolean bool = true;
		// A value is parsed only when a space follows it, and a latitude without a following
		// longitude adds no point.
		for (int j = 0; j < paramInt; j++)
			if (paramArrayOfChar[j] == ' ')
			{
				double d = Utils.parseNumber(paramArrayOfChar, i, j);
				if (bool)
				{
					localGeoPoint.setLat(d);
					bool = false;
				} else {
					localGeoPoint.setLon(d);
					localJamTrack.addPoint(localGeoPoint);
					bool = true;
				}
				i = j + 1;
			}
		if (this.trackCount >= this.tracks.length)
		{
			JamTrack[] arrayOfJamTrack = new JamTrack[this.tracks.length << 1];
			System.arraycopy(this.tracks, 0, arrayOfJamTrack, 0, this.tracks.length);
			this.tracks = arrayOfJamTrack;
		}
		// No more points are added to the track after this.
		localJamTrack.projection = null;
		this.tracks[this.trackCount] = localJamTrack;
		this.trackCount += 1;
	} catch (Throwable localThrowable) {
	}
	break;
    case 3:
	this.serverTime = Long.parseLong(str);
	break;
    case 4:
	try {
		// Seconds become milliseconds; unparsable text falls back to 120000 (2 min). A missing
		// element leaves 0, so isRetryDue is true at once.
		this.retryTimeoutMs = (Integer.parseInt(str) * 1000);
	} catch (Exception localException1) {
		this.retryTimeoutMs = 120000;
	}
	break;
    case 5:
	try {
		int k = Integer.parseInt(str);
	} catch (Exception localException2) {
	}
	break;
    case 6:
	try {
		// Unparsable text falls back to 600000 (10 min). A missing element leaves 0, so the tile
		// expires as soon as the clock moves.
		this.jamsExpireMs = (Integer.parseInt(str) * 1000);
	} catch (Exception localException3) {
		this.jamsExpireMs = 600000;
	}
	break;
    case 7:
	try {
		int m = Integer.parseInt(str);
	} catch (Exception localException4) {
	}
    case 1:
    case 2:
    case 8:
    }
    // Reset so only text directly after a recognised element is read.
    this.parseState = 0;
  }

  boolean isRetryDue() {
    return System.currentTimeMillis() > this.loadTime + this.retryTimeoutMs;
  }

  boolean isExpired() {
    return System.currentTimeMillis() > this.loadTime + this.jamsExpireMs;
  }
}
