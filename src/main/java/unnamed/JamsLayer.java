package unnamed;

import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import ru.yandex.yandexmapkit.MapAnimator;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.net.RequestQueue;
import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.overlay.ItemOverlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;
import ru.yandex.yandexmapkit.utils.Utils;

/**
 * Traffic-jam overlay holding at most one tile per zoom level. Styles must load before any tile is
 * requested, and only the newest tile request is kept pending.
 */
public final class JamsLayer extends ItemOverlay
  implements RequestQueue, MapEventListener, ru.yandex.yandexmapkit.JamsLayerMarker
{
  private boolean noJams;
  private boolean enabled;
  private final MapController mapView2;
  public static int minZoom = 4;
  private final MapListener tileListener;
  public final JamTile[] tiles;
  private JamsDocument jamsDocument;
  private JamInformer currentInformer;
  private final Paint paint;
  private final ArrayList pendingRequests;
  private boolean loadFailed;

  public JamsLayer(MapController paramMapView)
  {
    super(paramMapView);
    new MutablePoint();
    this.mapView2 = paramMapView;
    // Indexed by zoom level, so 23 slots cover levels 0 to 22. This matches the 23 - z shifts used
    // for coordinates elsewhere.
    this.tiles = new JamTile[23];
    this.pendingRequests = new ArrayList();
    this.tileListener = new MapListener(this);
    this.paint = new Paint();
    this.paint.setAntiAlias(false);
    paramMapView.getMapRenderer().addListener(this.tileListener);
    paramMapView.addEventListener(this);
  }

  private void onTileDownloaded(JamTile paramJamTile) {
    synchronized (this) {
      // Only error-free tiles with a meta block are stored, so every non-null entry in tiles has a
      // non-null meta.
      if ((paramJamTile != null) && (paramJamTile.errorCode == -1) && (paramJamTile.meta != null)) {
        String str = "onNewJamsDownloaded: " + paramJamTile.tileId + " " + paramJamTile.zoomLevel;
        this.tiles[paramJamTile.zoomLevel] = paramJamTile;
        synchronized (this) {
	Iterator localIterator = this.pendingRequests.iterator();
	while (localIterator.hasNext()) {
		TilePoint localTilePoint = (TilePoint)localIterator.next();
		// Bounds are strict, so a request lying exactly on the tile edge stays pending. Removal is
		// followed by break, so the iterator is never advanced after the list changes.
		if ((localTilePoint.z == paramJamTile.zoomLevel) && (localTilePoint.x > paramJamTile.originX) && (localTilePoint.x < paramJamTile.originX + paramJamTile.sizeX) && (localTilePoint.y > paramJamTile.originY) && (localTilePoint.y < paramJamTile.originY + paramJamTile.sizeY)) {
			this.pendingRequests.remove(localTilePoint);
			break;
		}
	}
        }

        // Any cached level older than this tile's meta time is dropped, so all levels kept show
        // the same server snapshot.
        long l = paramJamTile.meta.time;
        for (int i = 0; i < this.tiles.length; i++) {
	JamTile localJamTile = this.tiles[i];
	if ((localJamTile == null) || (localJamTile.meta.time >= l)) {
		continue;
	}
	this.tiles[i] = null;
        }

        selectInformer(true);
        this.mapView2.redraw();
      }
    }
  }

  /**
   * True if a pending request at the same zoom lies within one width by height span on each side of the
   * point. Spans are scaled by 2^(23-z), e.g. a width of 256 at z=15 gives 256<<8 = 65536.
   */
  private boolean hasPendingRequest(TilePoint paramTilePoint) {
    int i = this.mapView2.getWidth();
    int j = this.mapView2.getHeight();
    int k = 23 - paramTilePoint.z;
    int m = i << k;
    int n = j << k;
    int i1 = paramTilePoint.x - m;
    int i2 = paramTilePoint.y - n;
    int i3 = paramTilePoint.x + m;
    int i4 = paramTilePoint.y + n;
    boolean bool;
    synchronized (this) {
	Iterator localIterator = this.pendingRequests.iterator();
	TilePoint localTilePoint;
	do {
		if (!localIterator.hasNext()) {
			return false;
		}
		localTilePoint = (TilePoint)localIterator.next();
	} while ((localTilePoint.z != paramTilePoint.z) || (localTilePoint.x <= i1) || (localTilePoint.x >= i3) || (localTilePoint.y <= i2) || (localTilePoint.y >= i4));
	bool = true;
    }
    return bool;
  }

  private void requestTile(TilePoint paramTilePoint)
  {
    // Order matters: no tile before styles exist, none below minZoom, no duplicate of a nearby
    // pending request.
    if ((this.jamsDocument == null) || (paramTilePoint.z < minZoom) || (hasPendingRequest(paramTilePoint)) || (UserAgent.config == null) || (!UserAgent.config.isAllowed("semaphores", paramTilePoint.z))) {
      return;
    }
    UserAgent.config.ranges.get("semaphores");
    if ((getMapView().getWidth() == 0) || (getMapView().getHeight() == 0)) {
      return;
    }
    synchronized (this) {
	// A new request replaces, not joins, any older pending one.
	this.pendingRequests.clear();
	this.pendingRequests.add(paramTilePoint);
    }
    // The URL is built later in getRequest(int) from the position at that moment, not from paramTilePoint.
    this.mapView2.getUserAgent().sendRequest(this, 2);
  }

  /**
   * Same nearest-zoom search as selectInformer: up to 17 upward, down to minZoom. The result is
   * returned only if Utils.intersects accepts its area against the square built below.
   */
  public synchronized JamTile findTile(Tile paramMapSettings)
  {
    int j;
    if (paramMapSettings.zoom < minZoom) {
	return null;
    }
    j = paramMapSettings.zoom;
    JamTile localJamTile1 = this.tiles[paramMapSettings.zoom];
    if (localJamTile1 == null) {
	// no tile at this zoom: take the nearest loaded zoom level, preferring the lower one on a tie
	JamTile localJamTile2 = null;
	for (int k = j - 1; k >= minZoom; k--) {
		localJamTile2 = this.tiles[k];
		if (localJamTile2 != null) {
		   break;
		}
	}
	for (int m = j + 1; m <= 17; m++) {
		JamTile localJamTile3 = this.tiles[m];
		if (localJamTile3 != null) {
		   if ((localJamTile2 == null) || (j - localJamTile2.zoomLevel > localJamTile3.zoomLevel - j)) {
		      localJamTile2 = localJamTile3;
		   }
		   break;
		}
	}
	localJamTile1 = localJamTile2;
    }
    if (localJamTile1 != null) {
	// f1 = 2^(23-zoom). At zoom=15, f1=256, so x=3 gives 3*128*256 = 98304.
	float f1 = (float)Math.pow(2.0D, 23 - paramMapSettings.zoom);
	float f2 = Tile.getScaleFactor();
	int n = (int)(f1 * (paramMapSettings.x << 7));
	int i1 = (int)(f1 * (paramMapSettings.y << 7));
	// The same extent is used for width and height, so the test area is square.
	int i2 = (int)(f1 * Tile.getTileSize() * f2);
	int i3 = i2;
	if (Utils.intersects(n, i1, i2, i3, localJamTile1.originX, localJamTile1.originY, localJamTile1.sizeX, localJamTile1.sizeY))  {
	   return localJamTile1;
	} else {
	   return null;
	}
    } else {
	return null;
    }
  }

  @Override
  public Request getRequest(int paramInt) {
    Request localRequest = null;
    if (paramInt == 1) {
	String str2 = UserAgent.getHostByIndex(7) + "/tjamstyles.gz";
	localRequest = new Request(paramInt, str2.toString(), this);
    } else if (paramInt == 2) {
	TilePoint localTilePoint = this.mapView2.getMapMoverInstance().getCameraPosition();
	int i = 0;
	int[] arrayOfInt = new int[6];
	arrayOfInt[(i++)] = localTilePoint.z;
	int j = this.mapView2.getWidth();
	int k = this.mapView2.getHeight();
	int m = 23 - localTilePoint.z;
	int n = j << m;
	int i1 = k << m;
	// The box starts half a span before the point, then one more span back. It ends two spans
	// after that start, making it three spans wide and centred. With n=65536, left = x-98304 and
	// width = 196608.
	int i2 = localTilePoint.x - (n >> 1);
	int i3 = localTilePoint.y - (i1 >> 1);
	MutablePoint localMutablePoint = new MutablePoint();
	localMutablePoint.x = (i2 - n);
	localMutablePoint.y = (i3 - i1);
	// Slots 0 to 4 hold zoom, left, top, width and height, in the order the JamTile constructor
	// expects.
	arrayOfInt[(i++)] = ((int)localMutablePoint.x);
	arrayOfInt[(i++)] = ((int)localMutablePoint.y);
	GeoPoint localGeoPoint1 = Projection.toGeoPoint(localMutablePoint);
	localMutablePoint.x = (i2 + (n << 1));
	localMutablePoint.y = (i3 + (i1 << 1));
	arrayOfInt[(i++)] = ((int)localMutablePoint.x - arrayOfInt[1]);
	arrayOfInt[(i++)] = ((int)localMutablePoint.y - arrayOfInt[2]);
	GeoPoint localGeoPoint2 = Projection.toGeoPoint(localMutablePoint);
	String str3 = UserAgent.getHostByIndex(7);
	String str4 = Utils.formatCoordinate(localGeoPoint1.getLat());
	String str5 = Utils.formatCoordinate(localGeoPoint1.getLon());
	String str6 = Utils.formatCoordinate(localGeoPoint2.getLat());
	String str7 = Utils.formatCoordinate(localGeoPoint2.getLon());
	// packetid is computed from the same four coordinate strings and zoom that appear in the
	// query, so the two must stay in sync.
	String str1 = str3 + "/jamsvec?" + "zoom=" + localTilePoint.z + "&" + "tl_lat=" + str4 + "&" + "tl_lon=" + str5 + "&" + "br_lat=" + str6 + "&" + "br_lon=" + str7 + "&" + "packetid=" + UserAgent.xorChecksum(new StringBuilder(50).append(str4).append(str5).append(str6).append(str7).append(localTilePoint.z).toString().getBytes(), UserAgent.getApiKeyBytes()) + "&" + "gzip" + "&" + "betajams";

	localRequest = new Request(paramInt, str1, this);
	localRequest.setTag(arrayOfInt);
    }
    return localRequest;
  }

  @Override
  public void onMapEvent(MapEvent paramMapEvent) {
    // Only events 3, 6 and 9 reach updateJams; all others return.
    switch (paramMapEvent.getMsg()) {
    default:
	return;
    case 3:
    case 6:
    case 9:
    }
    updateJams(false);
  }

  @Override
  public synchronized void setVisible(boolean paramBoolean) {
    this.enabled = paramBoolean;
    updateJams(false);
    this.mapView2.redraw();
  }

  @Override
  public boolean isVisible()
  {
    return this.enabled;
  }

  @Override
  public void cancelRequest(int paramInt) {
  }

  @Override
  public boolean retryRequest(Request paramRequest, boolean paramBoolean) {
    boolean bool = false;
    InputStream localInputStream2 = null;
    // Only status 200 with a body is parsed. Anything else, and any tile answer, clears the pending
    // request so the next update can ask again.
    if ((paramRequest.getResponseCode() == 200) && (paramRequest.getBody() != null)) {
	ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramRequest.getBody());
	this.loadFailed = false;
	switch (paramRequest.getId()) {
	case 1:
		try {
			if (paramRequest.getBody() != null) {
			   // The body goes through GZIPInputStream when Utils.isGzip accepts the bytes; otherwise
			   // it is read as is.
			   if (Utils.isGzip(paramRequest.getBody())) {
			      localInputStream2 = new GZIPInputStream(localByteArrayInputStream);
			   } else {
			      localInputStream2 = localByteArrayInputStream;
			   }
			   this.jamsDocument = new JamsDocument();
			   XmlParser.parseStyles(this.jamsDocument, new StreamParser(localInputStream2));
			   if (this.enabled) {
				requestTile(this.mapView2.getMapMoverInstance().getCameraPosition());
			   }
			   bool = true;
			}
		} catch (Throwable localThrowable1) {
			// Leaving jamsDocument null makes the next updateJams request styles again.
			this.jamsDocument = null;
		}
		if (localInputStream2 != null) {
			try {
				localInputStream2.close();
			} catch (IOException localIOException1) {
			}
		}
		// A parse failure sets loadFailed only when the caller passes true.
		if ((!bool) && (paramBoolean)) {
			this.loadFailed = true;
		}
		break;
	case 2:
		try {
			if (paramRequest.getBody() != null) {
			   if (Utils.isGzip(paramRequest.getBody())) {
			      localInputStream2 = new GZIPInputStream(localByteArrayInputStream);
			   } else {
			      localInputStream2 = localByteArrayInputStream;
			   }
			   int[] arrayOfInt1 = (int[])paramRequest.getTag();
			   JamTile localJamTile = new JamTile(arrayOfInt1[0], arrayOfInt1[1], arrayOfInt1[2], arrayOfInt1[3], arrayOfInt1[4]);
			   XmlParser.parseTracks(localJamTile, new InputStreamReader(localInputStream2));
			   onTileDownloaded(localJamTile);
			   bool = true;
			}
		} catch (Throwable localThrowable2) {
		}
		if (localInputStream2 != null) {
		   try {
			localInputStream2.close();
		   } catch (IOException localIOException2) {
		   }
		}
		if ((!bool) && (paramBoolean)) {
			this.loadFailed = true;
		}
		synchronized (this) {
			this.pendingRequests.clear();
		}
		break;
	}
    } else {
	// The failure flag is kept only while enabled. It is set if it was already set or if getAttempts() is at
	// least 4.
	this.loadFailed = ((isVisible()) && ((this.loadFailed) || ((paramRequest.getAttempts() >= 4))));
	synchronized (this) {
		this.pendingRequests.clear();
	}
	selectInformer(true);
    }
    // The last attempt ends the request, parsed or not.
    return bool || paramBoolean;
  }

  protected JamsDocument getJamsDocument() {
    return this.jamsDocument;
  }

  /**
   * Without styles nothing else can run, so an enabled layer only requests styles and returns.
   * Passing true forces a tile request even when the current one is still fresh.
   */
  public void updateJams(boolean paramBoolean) {
    String msg = "update: " + paramBoolean;
    if ((this.jamsDocument == null) && (this.enabled)) {
      this.mapView2.getUserAgent().sendRequest(this, 1);
      return;
    }
    MapAnimator localMapMover = this.mapView2.getMapMoverInstance();
    int i;
    int j;
    int k;
    // Position and zoom are read under the mover's lock so all three belong to the same moment.
    synchronized (localMapMover) {
      i = localMapMover.getX();
      j = localMapMover.getY();
      k = localMapMover.getZoom();
    }
    JamTile tile1 = this.tiles[k];
    boolean bool = false;
    // Expiry of the current level's tile purges every expired level. The informer is then cleared
    // instead of kept, and the map is redrawn.
    if ((tile1 != null) && (tile1.isExpired())) {
      bool = true;
      int m = this.tiles.length;
      for (int i1 = 0; i1 < m; i1++) {
        if ((this.tiles[i1] == null) || (!this.tiles[i1].isExpired())) continue;
        this.tiles[i1] = null;
      }
    }
    selectInformer(!bool);
    if (bool) this.mapView2.redraw();
    if (!paramBoolean) {
      if (!this.enabled) return;
      if ((tile1 != null) && (!tile1.isRetryDue())) {
        // a fresh tile is only refetched once the view leaves its area
        boolean bool1 = false;
        if (k >= minZoom) {
          int n = this.mapView2.getWidth();
          int i2 = this.mapView2.getHeight();
          int i3 = 23 - k;
          int i4 = n << i3;
          int i5 = i2 << i3;
          int i6 = i - (i4 >> 1);
          int i7 = j - (i5 >> 1);
          if (!Utils.intersects((long)i6, (long)i7, (long)i4, (long)i5, (long)tile1.originX, (long)tile1.originY, (long)tile1.sizeX, (long)tile1.sizeY)) {
            bool1 = true;
          }
        }
        if (!bool1) return;
      }
    }
    requestTile(new TilePoint(i, j, k));
  }

  /**
   * With overlapping true, the previous informer is kept when no tile covers the position; with
   * false it is cleared.
   */
  public void selectInformer(boolean overlapping) {
      JamTile tile = null;
      if (this.enabled) {
      try {
        int x = this.mapView2.getMapMoverInstance().getX();
        int y = this.mapView2.getMapMoverInstance().getY();
        int zoom = this.mapView2.getMapMoverInstance().getZoom();
        if (zoom >= JamsLayer.minZoom) {
          tile = this.tiles[zoom];
          if (tile == null) {
            for (int z = zoom - 1; z >= JamsLayer.minZoom; --z) {
              if ((tile = this.tiles[z]) != null) {
                break;
              }
            }
            for (int z = zoom + 1; z <= 17; ++z) {
              JamTile t = this.tiles[z];
              if (t != null) {
                if (tile == null || zoom - tile.zoomLevel > t.zoomLevel - zoom) {
                  tile = t;
                }
                break;
              }
            }
          }
          // Bounds here are inclusive, unlike the strict test for pending requests.
          if (tile != null && (x < tile.originX || x > tile.originX + tile.sizeX || y < tile.originY || y > tile.originY + tile.sizeY)) {
            tile = null;
          }
        }
      } catch (Throwable localThrowable) {
        // a failed lookup keeps whatever tile was found so far
      }

        if (tile != null) {
          if (tile.informerCount > 0) {
            this.currentInformer = tile.informers[0];
            GeoPoint pos = this.mapView2.getMapMoverInstance().getCameraPosition().toGeoPoint();
            int nearest = -1;
            double lastDist = Double.MAX_VALUE;
            // Null entries are skipped; if all are null, no informer is shown.
            for (int i = 0; i < tile.informerCount; ++i) {
              JamInformer inf = tile.informers[i];
              if (inf == null) continue;
              double dist = Projection.distance(pos.getLat(), pos.getLon(), inf.lat, inf.lon);
              if (dist >= lastDist) continue;
              nearest = i;
              lastDist = dist;
            }
            this.currentInformer = nearest >= 0 ? tile.informers[nearest] : null;
          } else {
            this.currentInformer = null;
          }
        } else if (!overlapping) {
          this.currentInformer = null;
        }
    }
      // noJams is set only while enabled, with no tile and no informer, and while a tile request
      // or the style load is outstanding.
      if (tile == null && this.currentInformer == null && (!this.pendingRequests.isEmpty() || this.jamsDocument == null) && this.enabled) {
        this.noJams = true;
      } else {
        this.noJams = false;
      }
      this.mapView2.postAction(this.currentInformer);
      this.mapView2.redraw();
  }

  public boolean hideItemBalloon() {
    return this.noJams;
  }

  public boolean isLoadFailed() {
    return this.loadFailed;
  }
}
