/*
 * Resolves map tiles by x, y, zoom and layer through an in-memory TileCache, creating a plain Tile
 * or a MetaDataTile on a miss. For each tile it then decides whether the tile's bytes can be used,
 * must be fetched again through the controller's TileLoader, or should be written to the
 * FileCache. The constructor registers the new manager as the static instance, sizes the cache
 * from the display and creates one placeholder tile shared by all managers. The static paused and
 * bypassCache flags steer loadTile for every manager.
 */
package unnamed;

import android.util.DisplayMetrics;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.Utils;

public final class TileManager
{
    private final MapController mapHolder;
    private final FileCache fileCache;
    /**
     * Returned for invalid coordinates; built once under the class lock by the first constructor,
     * with state 4, weight 1 and one ref.
     */
    public static Tile emptyTile = null;
    public TileCache cache;
    /**
     * Set only when MapView.isTileCacheShared() is true, and then used by every manager.
     */
    public static TileCache sharedCache;
    private static TileManager instance;
    public static boolean paused = false;
    public static boolean bypassCache = false;

    /** Last dpi */
    private boolean lastHighDpi = !Tile.isHighDpi();


    public static void setInstance(TileManager manager)
    {
        instance = manager;
    }


    public static TileManager getInstance()
    {
        return instance;
    }


    public TileManager(FileCache cache, MapController controller)
    {
        mapHolder = controller;
        fileCache = cache;
        // Each construction overwrites the static instance, so getInstance returns the newest
        // manager unless setInstance replaces it.
        instance = this;
        // This must run before getTile or touchTile, because cache stays null until
        // updateCacheSize assigns it.
        updateCacheSize();
        synchronized (TileManager.class) {
            if(emptyTile==null) {
                // Key and coordinates are all -1, with an empty request string.
                emptyTile = new Tile(controller.getContext(), -1L, -1, -1, -1, -1, "", false, true);
                emptyTile.state = 4;
                emptyTile.addListener(TileLoader.primaryListener);
                emptyTile.addListener(TileLoader.secondaryListener);
                emptyTile.weight = 1;
                emptyTile.refs = 1;
            }
        }
    }

    Tile getTile(int x, int y, int zoom, int layer)
    {
        Tile tile = emptyTile;
        // Coordinates rejected by Utils.isValidTile get the shared emptyTile without touching the cache.
        if (Utils.isValidTile(x, y, zoom)) {
            final long key = Tile.getKey(x, y, zoom, layer);
            tile = cache.get(key);
        } else {
            return tile;
        }
        if (tile == null) {
            final MapLayer mapLayer =
                mapHolder.getLayerById(layer);
            // For an unknown layer id, null is returned and nothing is cached, so the next call
            // tries again.
            if (mapLayer != null) {
                if (mapLayer.meta) {
                    tile =
                        new MetaDataTile(mapHolder.getContext(), Tile.getKey(x, y, zoom, layer),
                            x, y, zoom, layer, mapLayer.request, true);
                } else {
                    tile =
                        new Tile(mapHolder.getContext(), Tile.getKey(x, y, zoom, layer),
                            x, y, zoom, layer, mapLayer.request, false, mapLayer.allowsNightMode ? mapHolder.isNightMode() : false);
                }
                // Tiles of service layers are marked never to download.
                tile.neverDownload = mapLayer.service;
                // Later calls with the same coordinates get this same instance until the cache
                // drops it.
                cache.put(Tile.getKey(x, y, zoom, layer), tile);
            }
        }
        return tile;
    }
    
    public void updateCacheSize()
    {
        // lastHighDpi starts as the negation of Tile.isHighDpi(), so the constructor's call always
        // builds a cache; later calls rebuild it only when that flag flips.
        if (lastHighDpi != Tile.isHighDpi()) {
            lastHighDpi = Tile.isHighDpi();
            int cacheCount = 0;
            final DisplayMetrics dm = mapHolder.getContext().getResources().getDisplayMetrics();
            if (dm != null) {
                final int tileSize = Tile.getTileSize();
                // Adds three tiles of margin per axis. For example, 1080x1920 pixels with tileSize
                // 256 gives ceil(7.22) * ceil(10.5) = 8 * 11 = 88.
                cacheCount = (int) (Math.ceil((double) dm.widthPixels / (double) tileSize + 3) * (Math.ceil((double) dm.heightPixels / (double) tileSize + 3)));
            }

            // Floor on the computed count: 37 for high-dpi tiles, otherwise 150.
            int min = (Tile.isHighDpi() ? 37 : 150);
            if (min >= cacheCount)
                cacheCount = min;
            int maxRefs = Tile.isHighDpi() ? 100 : 400;
            // When MapView.isTileCacheShared() is true, all managers share one cache. It is sized by whichever
            // call creates it first and is never resized afterwards.
            if( MapView.isTileCacheShared() ) {
                if ( sharedCache == null ) {
                    sharedCache = new TileCache(cacheCount, maxRefs);
                }
                cache = sharedCache;
            } else {
                cache = new TileCache(cacheCount, maxRefs);
            }
        }
    }
    
    void touchTile(Tile tile)
    {
        cache.touch(tile);
    }
    
    public void loadTile(Tile tile, boolean immediate)
    {
    	// There are three paths: data present; no data and immediate, which may start a download;
    	// and no data and not immediate, which sets state 4.
    	if(tile.getData()!=null && tile.getData().length > 0){
	    	boolean needsMeta = false;
	    	if(tile.meta){
	    		tile.weight = 16;
	    	} else {
	    		tile.weight = 1;
	    	}
	    	final MapLayer layer = mapHolder.getLayerById(tile.layer);
	    	// The bytes are kept when bypassCache is off, the layer is unknown or the tile's
	    	// version is at least the layer's, and the tile is not a non-meta tile of 8 or more
	    	// bytes with an unexpected scale. The expected scale is (2*100)-100 = 100 on high dpi
	    	// and 0 otherwise.
	    	if(!bypassCache && (layer == null || tile.getVersion() >= layer.version)
                    && !(!(tile instanceof MetaDataTile)
                            && tile.getData().length >= 8
                            && (((Tile.isHighDpi() ? 2 : 1) * 100 - 100) != tile.getScale()))) {
                // A tile that was in state 5 notifies its listeners before moving to state 3.
                if (tile.state == 5)
                    tile.notifyListeners();
                tile.state = 3;
                needsMeta = false;
            } else {
                // With keepStale, outdated data is accepted, and the tile takes the layer's
                // version so it is not judged stale again.
                if (tile.keepStale) {
                    tile.state = 3;
                    if (layer != null)
                        tile.setVersion(layer.version);
                    needsMeta = false;
                } else {
                    // A refetch starts only when not paused and immediate; otherwise needsMeta is
                    // set and the state is left unchanged.
                    if(!paused && immediate){
                        needsMeta = true;
                        mapHolder.getTileLoader().load(tile);
                        tile.state = 5;
                    } else {
                        needsMeta = true;
                    }
                }
            }
            tile.loaded = true;
            // Off the immediate path, the renderer is invalidated and the tile is written to disk
            // unless a refetch is pending; any exception here is swallowed.
            if (immediate == false) {
                try {
                    mapHolder.getMapRenderer().invalidate();
                    if (tile.state != 5
                            && !needsMeta)
                        fileCache.cacheTile(tile, this);
                } catch (Exception ignored) {
                }
                return;
            } else if (tile.fromNetwork && tile.state != 5
                    && !needsMeta) {
                // On the immediate path, only tiles that came from the network are written to the
                // file cache.
                fileCache.cacheTile(tile, this);
            }
            
        } else if ((immediate == true)) {
            try {
                // onMapEvent is consulted only for visible tiles that were not requested, because
                // of short-circuiting.
                if (!paused && !tile.neverDownload && (tile.requested || (tile.visible && mapHolder.onMapEvent(tile)))) {
                    tile.state = 2;
                    mapHolder.getTileLoader().load(tile);
                } else {
                    tile.state = 3;
                }
            } catch (Exception e) {
                // Any exception from the event check or the loader leaves the tile in state 4.
                tile.state = 4;
            }
        } else
            tile.state = 4;
    }
    
    public TileCache getCache()
    {
        return cache;
    }
    
    /**
     * Enqueue a tile load.
     */
    void queueTileLoad(Tile tile)
    {
        // Setting the state to 1 stops repeat queuing, unless weight is 0.
        if (tile.state == 0 || tile.weight == 0) {
            tile.state = 1;
            fileCache.requestTile(tile, this);
        }
    }

    void flushFileCache()
    {
        // This only wakes the file cache's worker and queues nothing itself.
        fileCache.signalWorker();
    }

    void refreshCaches()
    {
        cache.reset();
        // This rebuilds only if the dpi changed, so usually the reset cache is kept.
        updateCacheSize();
    }


    public MapController getMapHolder()
    {
        return mapHolder;
    }


}
