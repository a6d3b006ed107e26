/*
 * Shows traffic jams on the map. It first downloads a style document (request 1), then vector
 * tiles (request 2) covering about three screen spans around the camera, parsed into JamTile
 * objects. Tiles are cached one per zoom level and dropped when older than a newer download or
 * when expired. Map events, visibility changes and finished downloads call updateJams or
 * selectInformer, which pick the cached tile nearest in zoom and post the informer closest to the
 * camera. pendingRequests, locked on this, holds the point of the tile request in flight.
 */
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

public final class JamsLayer extends ItemOverlay
  implements RequestQueue, MapEventListener, ru.yandex.yandexmapkit.JamsLayerMarker
{
  private boolean loading;
  private boolean enabled;
  private final MapController controller;
  /**
   * Below this zoom no tile is requested, found or used for informers.
   */
  public static int minZoom = 4;
  private final JamsPainter painter;
  /**
   * Indexed by zoomLevel, so zooms 0 to 22 each hold at most one tile; the nearest-zoom searches
   * look only up to 17.
   */
  public final JamTile[] tiles;
  private JamsDocument jamsDocument;
  private JamInformer currentInformer;
  private final Paint paint;
  /**
   * Holds at most one TilePoint, because requestTile clears it before adding; an entry blocks
   * nearby requests in hasPendingRequest.
   */
  private final ArrayList pendingRequests;
  private boolean loadFailed;

  public JamsLayer(MapController controller)
  {
    super(controller);
    this.controller = controller;
    this.tiles = new JamTile[23];
    this.pendingRequests = new ArrayList();
    this.painter = new JamsPainter(this);
    this.paint = new Paint();
    this.paint.setAntiAlias(false);
    controller.getMapRenderer().addPainter(this.painter);
    controller.addEventListener(this);
  }

  private void onTileDownloaded(JamTile tile) {
    synchronized (this) {
      // A tile is taken only when its error code is -1 and its meta block was read; it replaces
      // whatever tile held its zoom.
      if ((tile != null) && (tile.errorCode == -1) && (tile.meta != null)) {
        this.tiles[tile.zoomLevel] = tile;
        synchronized (this) {
	Iterator iterator = this.pendingRequests.iterator();
	while (iterator.hasNext()) {
		TilePoint pending = (TilePoint)iterator.next();
		// Bounds are strict, so a pending point lying on the tile's edge stays in the list.
		if ((pending.z == tile.zoomLevel) && (pending.x > tile.originX) && (pending.x < tile.originX + tile.sizeX) && (pending.y > tile.originY) && (pending.y < tile.originY + tile.sizeY)) {
			this.pendingRequests.remove(pending);
			// Breaking right after remove keeps the iterator from being used on the changed list,
			// which would throw ConcurrentModificationException.
			break;
		}
	}
        }

        long time = tile.meta.time;
        for (int i = 0; i < this.tiles.length; i++) {
	JamTile cached = this.tiles[i];
	// Each stored tile passed the meta check above, so meta is not null here; only tiles older
	// than the new one are removed, which leaves the new tile in place.
	if ((cached == null) || (cached.meta.time >= time)) {
		continue;
	}
	this.tiles[i] = null;
        }

        selectInformer(true);
        this.controller.redraw();
      }
    }
  }

  /**
   * True if a pending request at the same zoom lies within one width by height span on each side of the
   * point. Spans are scaled by 2^(23-z), e.g. a width of 256 at z=15 gives 256<<8 = 65536.
   */
  private boolean hasPendingRequest(TilePoint point) {
    int width = this.controller.getWidth();
    int height = this.controller.getHeight();
    int shift = 23 - point.z;
    int spanX = width << shift;
    int spanY = height << shift;
    int left = point.x - spanX;
    int top = point.y - spanY;
    int right = point.x + spanX;
    int bottom = point.y + spanY;
    boolean found;
    synchronized (this) {
	Iterator iterator = this.pendingRequests.iterator();
	TilePoint pending;
	do {
		if (!iterator.hasNext()) {
			return false;
		}
		pending = (TilePoint)iterator.next();
	} while ((pending.z != point.z) || (pending.x <= left) || (pending.x >= right) || (pending.y <= top) || (pending.y >= bottom));
	found = true;
    }
    return found;
  }

  private void requestTile(TilePoint tile)
  {
    // Returns without a request when styles are not loaded, the zoom is below minZoom, a pending
    // point lies nearby, no config is loaded, or the config does not allow the semaphores range at
    // this zoom.
    if ((this.jamsDocument == null) || (tile.z < minZoom) || (hasPendingRequest(tile)) || (UserAgent.config == null) || (!UserAgent.config.isAllowed("semaphores", tile.z))) {
      return;
    }
    UserAgent.config.ranges.get("semaphores");
    // A view without size yet would give zero spans, so no request is made.
    if ((getMapView().getWidth() == 0) || (getMapView().getHeight() == 0)) {
      return;
    }
    synchronized (this) {
	// Clearing first means only the newest point counts as pending.
	this.pendingRequests.clear();
	this.pendingRequests.add(tile);
    }
    // The URL is built later in getRequest(int) from the position at that moment, not from tile.
    this.controller.getUserAgent().sendRequest(this, 2);
  }

  /**
   * Same nearest-zoom search as selectInformer: up to 17 upward, down to minZoom. The result is
   * returned only if Utils.intersects accepts its area against the square built below.
   */
  public synchronized JamTile findTile(Tile tile)
  {
    int zoom;
    if (tile.zoom < minZoom) {
	return null;
    }
    zoom = tile.zoom;
    JamTile found = this.tiles[tile.zoom];
    if (found == null) {
	// no tile at this zoom: take the nearest loaded zoom level, preferring the lower one on a tie
	JamTile nearest = null;
	// The downward loop leaves the closest loaded lower zoom; the upward loop looks only at the
	// first loaded higher zoom and stops there.
	for (int z = zoom - 1; z >= minZoom; z--) {
		nearest = this.tiles[z];
		if (nearest != null) {
		   break;
		}
	}
	for (int z = zoom + 1; z <= 17; z++) {
		JamTile higher = this.tiles[z];
		if (higher != null) {
		   if ((nearest == null) || (zoom - nearest.zoomLevel > higher.zoomLevel - zoom)) {
		      nearest = higher;
		   }
		   break;
		}
	}
	found = nearest;
    }
    if (found != null) {
	// scale = 2^(23-zoom). At zoom=15, scale=256, so x=3 gives 3*128*256 = 98304.
	float scale = (float)Math.pow(2.0D, 23 - tile.zoom);
	float scaleFactor = Tile.getScaleFactor();
	int left = (int)(scale * (tile.x << 7));
	int top = (int)(scale * (tile.y << 7));
	// The square is extent wide both ways; with a tile size of 256, scale factor 1 and zoom 15 it
	// is 256*256 = 65536.
	int extent = (int)(scale * Tile.getTileSize() * scaleFactor);
	if (Utils.intersects(left, top, extent, extent, found.originX, found.originY, found.sizeX, found.sizeY))  {
	   return found;
	} else {
	   return null;
	}
    } else {
	return null;
    }
  }

  @Override
  public Request getRequest(int id) {
    Request request = null;
    if (id == 1) {
	String url = UserAgent.getHostByIndex(7) + "/tjamstyles.gz";
	request = new Request(id, url, this);
    } else if (id == 2) {
	TilePoint camera = this.controller.getMapMoverInstance().getCameraPosition();
	int slot = 0;
	// area carries zoom, left, top, width and height of the requested box; retryRequest builds the
	// JamTile from these, and the sixth slot stays 0.
	int[] area = new int[6];
	area[(slot++)] = camera.z;
	int width = this.controller.getWidth();
	int height = this.controller.getHeight();
	int shift = 23 - camera.z;
	int spanX = width << shift;
	int spanY = height << shift;
	// The box starts half a span before the point, then one more span back. It ends two spans
	// after that start, making it three spans wide and centred. With spanX=65536, left = x-98304 and
	// width = 196608.
	int left = camera.x - (spanX >> 1);
	int top = camera.y - (spanY >> 1);
	MutablePoint corner = new MutablePoint();
	corner.x = (left - spanX);
	corner.y = (top - spanY);
	area[(slot++)] = ((int)corner.x);
	area[(slot++)] = ((int)corner.y);
	// The corners become latitude and longitude for the URL, while the pixel box goes into area.
	GeoPoint topLeft = Projection.toGeoPoint(corner);
	corner.x = (left + (spanX << 1));
	corner.y = (top + (spanY << 1));
	// Width and height are the far corner minus the stored near corner, so each equals three
	// spans.
	area[(slot++)] = ((int)corner.x - area[1]);
	area[(slot++)] = ((int)corner.y - area[2]);
	GeoPoint bottomRight = Projection.toGeoPoint(corner);
	String host = UserAgent.getHostByIndex(7);
	String topLat = Utils.formatCoordinate(topLeft.getLat());
	String topLon = Utils.formatCoordinate(topLeft.getLon());
	String bottomLat = Utils.formatCoordinate(bottomRight.getLat());
	String bottomLon = Utils.formatCoordinate(bottomRight.getLon());
	// packetid is UserAgent.xorChecksum over the four formatted coordinates followed by the zoom,
	// keyed with the API key bytes.
	String url = host + "/jamsvec?" + "zoom=" + camera.z + "&" + "tl_lat=" + topLat + "&" + "tl_lon=" + topLon + "&" + "br_lat=" + bottomLat + "&" + "br_lon=" + bottomLon + "&" + "packetid=" + UserAgent.xorChecksum(new StringBuilder(50).append(topLat).append(topLon).append(bottomLat).append(bottomLon).append(camera.z).toString().getBytes(), UserAgent.getApiKeyBytes()) + "&" + "gzip" + "&" + "betajams";

	request = new Request(id, url, this);
	// The tag carries the box to retryRequest, since the camera may move before the answer
	// arrives.
	request.setTag(area);
    }
    return request;
  }

  @Override
  public void onMapEvent(MapEvent event) {
    // Only messages 3, 6 and 9 fall through to updateJams; any other returns.
    switch (event.getMsg()) {
    default:
	return;
    case 3:
    case 6:
    case 9:
    }
    updateJams(false);
  }

  @Override
  public synchronized void setVisible(boolean visible) {
    // Setting the flag before updateJams lets it send the style or tile request for the new state.
    this.enabled = visible;
    updateJams(false);
    this.controller.redraw();
  }

  @Override
  public boolean isVisible()
  {
    return this.enabled;
  }

  @Override
  public void cancelRequest(int id) {
  }

  @Override
  public boolean retryRequest(Request request, boolean lastAttempt) {
    boolean parsed = false;
    InputStream stream = null;
    // Only status 200 with a body is parsed. Anything else, and any tile answer, clears the pending
    // request so the next update can ask again.
    if ((request.getResponseCode() == 200) && (request.getBody() != null)) {
	ByteArrayInputStream bodyStream = new ByteArrayInputStream(request.getBody());
	// Any 200 answer with a body clears the failure flag before parsing.
	this.loadFailed = false;
	switch (request.getId()) {
	case 1:
		try {
			if (request.getBody() != null) {
			   // The body goes through GZIPInputStream when Utils.isGzip accepts the bytes; otherwise
			   // it is read as is.
			   if (Utils.isGzip(request.getBody())) {
			      stream = new GZIPInputStream(bodyStream);
			   } else {
			      stream = bodyStream;
			   }
			   // The document is assigned before parsing and reset to null on any error, so
			   // updateJams asks for styles again.
			   this.jamsDocument = new JamsDocument();
			   XmlParser.parseStyles(this.jamsDocument, new XmlSource(stream));
			   if (this.enabled) {
				// With styles in place, the camera's tile is requested right away when the layer
				// is shown.
				requestTile(this.controller.getMapMoverInstance().getCameraPosition());
			   }
			   parsed = true;
			}
		} catch (Throwable e) {
			this.jamsDocument = null;
		}
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		// A failed parse sets loadFailed only on the last attempt, so earlier attempts can still
		// succeed.
		if ((!parsed) && (lastAttempt)) {
			this.loadFailed = true;
		}
		break;
	case 2:
		try {
			if (request.getBody() != null) {
			   if (Utils.isGzip(request.getBody())) {
			      stream = new GZIPInputStream(bodyStream);
			   } else {
			      stream = bodyStream;
			   }
			   int[] area = (int[])request.getTag();
			   // The tile gets the zoom and box that getRequest stored, not the current camera.
			   JamTile tile = new JamTile(area[0], area[1], area[2], area[3], area[4]);
			   XmlParser.parseTracks(tile, new InputStreamReader(stream));
			   // onTileDownloaded decides whether the parsed tile is kept; one with an error code
			   // or no meta is dropped there.
			   onTileDownloaded(tile);
			   parsed = true;
			}
		} catch (Throwable e) {
		}
		if (stream != null) {
		   try {
			stream.close();
		   } catch (IOException e) {
		   }
		}
		if ((!parsed) && (lastAttempt)) {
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
	this.loadFailed = ((isVisible()) && ((this.loadFailed) || ((request.getAttempts() >= 4))));
	synchronized (this) {
		this.pendingRequests.clear();
	}
	// With keepPrevious true, the shown informer survives a failed load when no tile covers the
	// position.
	selectInformer(true);
    }
    // The last attempt ends the request, parsed or not.
    return parsed || lastAttempt;
  }

  protected JamsDocument getJamsDocument() {
    return this.jamsDocument;
  }

  public void updateJams(boolean force) {
    // Without styles and while shown, only the style request goes out; the tile request waits
    // until retryRequest has loaded them.
    if ((this.jamsDocument == null) && (this.enabled)) {
      this.controller.getUserAgent().sendRequest(this, 1);
      return;
    }
    MapAnimator mover = this.controller.getMapMoverInstance();
    int x;
    int y;
    int zoom;
    // Position and zoom are read together under the mover's lock so they belong to the same
    // moment.
    synchronized (mover) {
      x = mover.getX();
      y = mover.getY();
      zoom = mover.getZoom();
    }
    JamTile tile = this.tiles[zoom];
    boolean expired = false;
    // Only an expired tile at the current zoom starts the sweep, which then drops every expired
    // tile at any zoom.
    if ((tile != null) && (tile.isExpired())) {
      expired = true;
      int count = this.tiles.length;
      for (int z = 0; z < count; z++) {
        if ((this.tiles[z] == null) || (!this.tiles[z].isExpired())) continue;
        this.tiles[z] = null;
      }
    }
    // After an expiry the informer is cleared when no tile covers the position any more.
    selectInformer(!expired);
    if (expired) this.controller.redraw();
    // force skips the visibility and freshness checks, though requestTile still applies its own.
    if (!force) {
      if (!this.enabled) return;
      if ((tile != null) && (!tile.isRetryDue())) {
        // a fresh tile is only refetched once the view leaves its area
        boolean outside = false;
        if (zoom >= minZoom) {
          int width = this.controller.getWidth();
          int height = this.controller.getHeight();
          int shift = 23 - zoom;
          int spanX = width << shift;
          int spanY = height << shift;
          // The view box is one span wide and centred on the camera, e.g. x - 32768 to x + 32768
          // for spanX 65536.
          int left = x - (spanX >> 1);
          int top = y - (spanY >> 1);
          if (!Utils.intersects((long)left, (long)top, (long)spanX, (long)spanY, (long)tile.originX, (long)tile.originY, (long)tile.sizeX, (long)tile.sizeY)) {
            outside = true;
          }
        }
        if (!outside) return;
      }
    }
    requestTile(new TilePoint(x, y, zoom));
  }

  /**
   * With keepPrevious true, the previous informer is kept when no tile covers the position; with
   * false it is cleared.
   */
  public void selectInformer(boolean keepPrevious) {
      JamTile tile = null;
      if (this.enabled) {
      try {
        int x = this.controller.getMapMoverInstance().getX();
        int y = this.controller.getMapMoverInstance().getY();
        int zoom = this.controller.getMapMoverInstance().getZoom();
        // Below minZoom tile stays null, so keepPrevious alone decides whether the old informer
        // stays.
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
          // Here the tile edge counts as inside, unlike the strict check in onTileDownloaded.
          if (tile != null && (x < tile.originX || x > tile.originX + tile.sizeX || y < tile.originY || y > tile.originY + tile.sizeY)) {
            tile = null;
          }
        }
      } catch (Throwable e) {
        // a failed lookup keeps whatever tile was found so far
      }

        if (tile != null) {
          if (tile.informerCount > 0) {
            this.currentInformer = tile.informers[0];
            GeoPoint pos = this.controller.getMapMoverInstance().getCameraPosition().toGeoPoint();
            int nearest = -1;
            double lastDist = Double.MAX_VALUE;
            // Null entries are skipped and the strict comparison keeps the first of equally near
            // informers.
            for (int i = 0; i < tile.informerCount; ++i) {
              JamInformer inf = tile.informers[i];
              if (inf == null) continue;
              double dist = Projection.distance(pos.getLat(), pos.getLon(), inf.lat, inf.lon);
              if (dist >= lastDist) continue;
              nearest = i;
              lastDist = dist;
            }
            // If nearest stays -1, for example when every entry is null, no informer is shown.
            this.currentInformer = nearest >= 0 ? tile.informers[nearest] : null;
          } else {
            this.currentInformer = null;
          }
        } else if (!keepPrevious) {
          this.currentInformer = null;
        }
    }
      // loading is set only while enabled, with no tile and no informer, and while a tile request
      // or the style load is outstanding.
      if (tile == null && this.currentInformer == null && (!this.pendingRequests.isEmpty() || this.jamsDocument == null) && this.enabled) {
        this.loading = true;
      } else {
        this.loading = false;
      }
      // The current informer, possibly null, is posted to the controller before the redraw.
      this.controller.postAction(this.currentInformer);
      this.controller.redraw();
  }

  public boolean isLoading() {
    return this.loading;
  }

  public boolean isLoadFailed() {
    return this.loadFailed;
  }
}
