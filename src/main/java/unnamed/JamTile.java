/*
 * Builds one traffic tile from parser callbacks. onStartElement and onAttributes move a section
 * and a parseState through the meta block, the informer list and the track list. onText then acts
 * on the text of the element whose attributes came last. Tracks are built from coordinate text,
 * informers straight from attributes, and both go into arrays that double when full. The meta
 * values set the retry and expiry spans that isRetryDue and isExpired measure from construction
 * time.
 */
package unnamed;

import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Utils;

public final class JamTile extends ParserHandler
{
  private int section;
  /**
   * parseState tells onText what the current element's text means; onAttributes clears it to 0
   * first and onText clears it after use, so text of an unrecognised element is ignored.
   */
  private int parseState;
  /**
   * Both spans stay 0 until meta text sets them, so a tile without them is due for retry and
   * expired at once.
   */
  private int retryTimeoutMs;
  public int jamsExpireMs;
  private long serverTime;
  public long loadTime;
  private int styleId;
  private float avgSpeed;
  private int streetCategory;
  public MetaInfo meta;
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

  public JamTile(int zoom, int originX, int originY, int sizeX, int sizeY)
  {
    this.zoomLevel = (byte)zoom;
    this.originX = originX;
    this.originY = originY;
    this.sizeX = sizeX;
    this.sizeY = sizeY;
    // tileId is a running number from a static counter shared by every JamTile.
    this.tileId = (tileCount++);
    this.tracks = new JamTrack[50];
    this.informers = new JamInformer[20];
    this.serverTime = (this.loadTime = System.currentTimeMillis());
  }

  @Override
  public void onStartElement(String element) {
    if (element.equals("meta")) {
      this.section = 0;
      this.meta = new MetaInfo(this.serverTime);
    } else if (element.equals("jam_informers")) {
      this.section = 1;
    }
  }

  @Override
  public void onAttributes(String element, Attributes atts) {
    this.parseState = 0;
    // Once section is 2, every later element is checked only against track, so tags after the
    // tracks block are not recognised.
    if (this.section == 2) {
      if (element.equals("track")) {
        this.parseState = 9;
        try {
          // A missing or bad style_id keeps the style of the previous track, or 0 for the first.
          this.styleId = Integer.parseInt(atts.getValue("style_id"));
        } catch (Exception e) {
        }
        String value = atts.getValue("avg_speed");
        if ((value == null) || (value.equals("")))
          this.avgSpeed = -1.0F;
        else
          try {
            this.avgSpeed = Float.parseFloat(value);
          } catch (NumberFormatException e1) {
            this.avgSpeed = -1.0F;
          }
        value = atts.getValue("street_category");
        if ((value == null) || (value.equals("")))
          this.streetCategory = 1;
        else
          try {
            this.streetCategory = Integer.parseInt(value);
          } catch (NumberFormatException e1) {
            this.streetCategory = 1;
          }
      }
    }
    else if (element.equals("tracks")) {
      this.section = 2;
      this.parseState = 2;
    } else if (element.equals("tjam_tracks")) {
      try {
        String value = atts.getValue("error");
        // A blank or missing error gives -1, which JamsLayer requires before keeping a tile; an
        // unparsable one leaves the last value.
        if ((value != null) && (value.trim().length() > 0))
          this.errorCode = Integer.parseInt(value);
        else
          this.errorCode = -1;
      } catch (Exception e) {
      }
    } else if (element.equals("meta")) {
      this.section = 1;
      this.parseState = 1;
    } else if (this.section == 1) {
      if (element.equals("time"))
        this.parseState = 3;
      else if (element.equals("next_update"))
        this.parseState = 4;
      else if (element.equals("informer_expire_in"))
        this.parseState = 5;
      else if (element.equals("jams_expire_in"))
        this.parseState = 6;
      else if (element.equals("retry_timeout"))
        this.parseState = 7;
      else if (element.equals("jam_informers")) {
        this.section = 8;
        this.parseState = 8;
      }
    } else if ((this.section == 8) && (element.equals("informer")))
      try {
        // Any missing or unparsable attribute throws here and the informer is skipped.
        double lat = Double.parseDouble(atts.getValue("lat"));
        double lon = Double.parseDouble(atts.getValue("lon"));
        int informerValue = Integer.parseInt(atts.getValue("value"));
        String color = atts.getValue("color");
        JamInformer informer = new JamInformer(lat, lon, informerValue, color);
        // A full array is doubled before the store, e.g. 20 slots become 40 when the twenty-first
        // informer arrives.
        if (this.informerCount >= this.informers.length) {
          JamInformer[] grown = new JamInformer[this.informers.length << 1];
          System.arraycopy(this.informers, 0, grown, 0, this.informers.length);
          this.informers = grown;
        }
        this.informers[this.informerCount] = informer;
        this.informerCount += 1;
      }
      catch (Exception e) {
      }
  }

  @Override
  public void onText(char[] text, int len) {
    String str = null;
    if (this.parseState != 9) {
	str = new String(text, 0, len);
    }
    switch (this.parseState) {
    case 9:
	// space-separated coordinates, alternating latitude and longitude
	try {
		Thread.yield();
		// len / 7 sizes the coordinate array up front, e.g. 70 characters give 10 slots; addPoint
		// grows it when needed.
		JamTrack track = new JamTrack(this.styleId, this.avgSpeed, this.streetCategory, len / 7);
		GeoPoint point = new GeoPoint();
		int start = 0;
		boolean latitudeNext = true;
		// A number is taken only when a space follows it, so the last value counts only if the
		// text ends with a space; every second number completes a point.
		for (int end = 0; end < len; end++)
			if (text[end] == ' ')
			{
				double number = Utils.parseNumber(text, start, end);
				if (latitudeNext)
				{
					point.setLat(number);
					latitudeNext = false;
				} else {
					point.setLon(number);
					// The same GeoPoint is reused for each pair, since addPoint turns it into
					// pixel ints at once.
					track.addPoint(point);
					latitudeNext = true;
				}
				start = end + 1;
			}
		if (this.trackCount >= this.tracks.length)
		{
			JamTrack[] grown = new JamTrack[this.tracks.length << 1];
			System.arraycopy(this.tracks, 0, grown, 0, this.tracks.length);
			this.tracks = grown;
		}
		track.projection = null;
		this.tracks[this.trackCount] = track;
		this.trackCount += 1;
	} catch (Throwable ignored) {
	}
	break;
    case 3:
	// Unlike the other cases this parse has no catch, so a bad time value throws out of onText.
	this.serverTime = Long.parseLong(str);
	break;
    case 4:
	try {
		// next_update is in seconds, e.g. 60 gives 60000 ms; a bad value falls back to 120 s.
		this.retryTimeoutMs = (Integer.parseInt(str) * 1000);
	} catch (Exception e) {
		this.retryTimeoutMs = 120000;
	}
	break;
    case 5:
	try {
		int informerExpireIn = Integer.parseInt(str);
	} catch (Exception e) {
	}
	break;
    case 6:
	try {
		// jams_expire_in is in seconds as well, with a 600 s fallback.
		this.jamsExpireMs = (Integer.parseInt(str) * 1000);
	} catch (Exception e) {
		this.jamsExpireMs = 600000;
	}
	break;
    case 7:
	try {
		int retryTimeout = Integer.parseInt(str);
	} catch (Exception e) {
	}
    case 1:
    case 2:
    case 8:
    }
    this.parseState = 0;
  }

  boolean isRetryDue() {
    return System.currentTimeMillis() > this.loadTime + this.retryTimeoutMs;
  }

  boolean isExpired() {
    return System.currentTimeMillis() > this.loadTime + this.jamsExpireMs;
  }
}
