/*
 * Fetches map tiles over the network and feeds them back into the map. load registers a tile under
 * a fresh id and asks the controller's user agent to send it. The agent then calls getRequest for
 * the URL and retryRequest with each answer, and cancelRequest forgets the id. A loaded tile gets
 * its bytes, its layer's version and a place in the tile cache. Metadata tiles are also written
 * into a 64-slot ring under lock, where a worker thread started on first use is woken to handle
 * them. The two static listeners route tile changes either to a redraw or into that ring.
 */
package unnamed;

import java.util.HashMap;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.net.RequestQueue;
import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;

/**
 * Downloads tiles from the tiles host: GET {host}/tiles?l={layer request}&amp;x=&amp;y=&amp;z=
 * [&amp;scale=2 for high-dpi tiles][&amp;night=1], through the map's UserAgent (which retries), and
 * hands each answer to the TileManager. Downloaded metadata tiles are parsed by a TileWorker.
 */
public class TileLoader implements RequestQueue {

    /** redraws the map when a tile changes */
    public static final Tile.Listener primaryListener = new Tile.Listener() {
        @Override
        public void onTileChanged(Tile tile) {
            // Tile changes are ignored whenever getInstance returns null.
            if (TileManager.getInstance() != null) {
                TileManager.getInstance().getMapHolder().redraw();
            }
        }
    };

    /** hands changed metadata tiles to the TileWorker */
    public static final Tile.Listener secondaryListener = new Tile.Listener() {
        @Override
        public void onTileChanged(Tile tile) {
            // Only MetaDataTile changes are forwarded, and they reach the ring through the map
            // holder's own loader rather than through this instance.
            if (tile instanceof MetaDataTile && TileManager.getInstance() != null) {
                TileManager.getInstance().getMapHolder().getTileLoader().queueMeta((MetaDataTile) tile);
            }
        }
    };

    /**
     * Monitor for the metadata ring: queueMeta writes and notifies under it. Only writeIndex is
     * moved in this class; readIndex, stopped and metaParser are not touched here, and the
     * TileWorker is handed this loader.
     */
    final Object lock = new Object();
    int readIndex;
    int writeIndex;
    final MetaDataTile[] metaTiles = new MetaDataTile[64];
    volatile boolean stopped;
    final MetaDataParser metaParser = new MetaDataParser();
    private Thread worker;

    private final MapController controller;
    /**
     * Tiles in flight by request id. Every access holds the map's own monitor, and an id leaves
     * the map once its request is settled or cancelled.
     */
    private final HashMap pending = new HashMap();
    /**
     * Ids start at 1 and only grow, so a later callback for a finished id finds no tile.
     */
    private int nextId = 1;

    public TileLoader(MapController controller) {
        this.controller = controller;
    }

    public void load(Tile tile) {
        int id;
        synchronized (pending) {
            id = nextId++;
            pending.put(Integer.valueOf(id), tile);
        }
        // Sent outside the synchronized block; the tile is already in pending, so getRequest can
        // find it as soon as the agent asks.
        controller.getUserAgent().sendRequest(this, id);
    }

    private Tile pendingTile(int id) {
        synchronized (pending) {
            return (Tile) pending.get(Integer.valueOf(id));
        }
    }

    @Override
    public Request getRequest(int id) {
        Tile tile = pendingTile(id);
        // A cancelled or settled id yields no request.
        if (tile == null) {
            return null;
        }
        // Example: for a request value L, x 3, y 5, zoom 4 on a high-dpi screen in day mode, the
        // host is followed by /tiles?l=L&x=3&y=5&z=4&scale=2.
        String url = UserAgent.getHostByIndex(1) + "/tiles?l=" + tile.request + "&x=" + tile.x + "&y=" + tile.y
                + "&z=" + tile.zoom + (Tile.isHighDpi() ? "&scale=2" : "") + (tile.night ? "&night=1" : "");
        return new Request(id, url, this);
    }

    @Override
    public boolean retryRequest(Request r, boolean last) {
        Tile tile = pendingTile(r.getId());
        // A callback for an id already removed counts as done.
        if (tile == null) {
            return true;
        }
        if (r.getUrl() == null) {
            // refused before the config opened the network: asked for again at a later frame
            cancelRequest(r.getId());
            tile.state = 0;
            return true;
        }
        // A tile counts as loaded only with status 200 and a non-empty body; an empty 200 answer
        // is handled like a failure.
        boolean loaded = r.getResponseCode() == 200 && r.getBody() != null && r.getBody().length > 0;
        // Returning false while attempts remain leaves the request with the user agent; only the
        // last failed attempt falls through.
        if (!loaded && !last) {
            return false;
        }
        // The id is removed before the tile is changed, so any later callback for it stops at the
        // null check.
        cancelRequest(r.getId());
        if (loaded) {
            MapLayer layer = controller.getLayerById(tile.layer);
            tile.setData(r.getBody());
            // A layer the controller no longer knows gives version 0.
            tile.setVersion(layer != null ? layer.version : 0);
            tile.fromNetwork = true;
            controller.getTileCache().loadTile(tile, false);
            if (tile instanceof MetaDataTile) {
                queueMeta((MetaDataTile) tile);
            }
        } else {
            // Reached only after the last attempt has failed.
            tile.state = 4;
        }
        // Redraws on both outcomes, so the map shows either the new data or the failed state.
        controller.redraw();
        return true;
    }

    @Override
    public void cancelRequest(int id) {
        synchronized (pending) {
            pending.remove(Integer.valueOf(id));
        }
    }

    void queueMeta(MetaDataTile tile) {
        synchronized (lock) {
            // The ring wraps at its length: the 65th queued tile lands in slot 0 again.
            if (writeIndex >= metaTiles.length) {
                writeIndex = 0;
            }
            metaTiles[writeIndex++] = tile;
            // The worker thread is made once, on the first queued tile, and this class never
            // clears the field.
            if (worker == null) {
                worker = new Thread(new TileWorker(this), "ymm-tile-meta");
                worker.start();
            }
            // Wakes every thread waiting on lock after each write.
            lock.notifyAll();
        }
    }
}
