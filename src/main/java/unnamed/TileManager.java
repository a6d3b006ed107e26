package unnamed;

import android.util.DisplayMetrics;

import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.a_2;
import ru.yandex.yandexmapkit.map.FileCache;
import ru.yandex.yandexmapkit.map.d;
import ru.yandex.yandexmapkit.map.f;
import ru.yandex.yandexmapkit.utils.Utils;

public final class TileManager
{
    private final a_2 mapHolder;
    private final FileCache fileCache;
    public static f emptyTile = null;
    public TileCache cache;
    public static TileCache sharedCache;
    private static TileManager instance;
    public static boolean paused = false;
    public static boolean bypassCache = false;

    /** Last dpi */
    private boolean lastHighDpi = !f.q();


    public static void setInstance(TileManager manager)
    {
        instance = manager;
    }


    public static TileManager getInstance()
    {
        return instance;
    }


    public TileManager(FileCache cache, a_2 controller)
    {
        mapHolder = controller;
        fileCache = cache;
        // Each new manager replaces the static instance, so the one constructed last wins.
        instance = this;
        updateCacheSize();
        // emptyTile is static and shared by all managers. It is built once, under the class lock,
        // so concurrent constructors cannot both create it.
        synchronized (TileManager.class) {
            if(emptyTile==null) {
                emptyTile = new f(controller.d(), -1L, -1, -1, -1, -1, "", false, true);
                emptyTile.o = 4;
                emptyTile.a(TileLoader.primaryListener);
                emptyTile.a(TileLoader.secondaryListener);
                emptyTile.n = 1;
                emptyTile.m = 1;
            }
        }
    }

    f getTile(int x, int y, int zoom, int layer)
    {
        f tile = emptyTile;
        // Coordinates rejected by Utils.a get the shared emptyTile without touching the cache.
        if (Utils.a(x, y, zoom)) {
            final long key = f.a(x, y, zoom, layer);
            tile = cache.get(key);
        } else {
            return tile;
        }
        if (tile == null) {
            final d l =
                mapHolder.a(layer);
            // With no layer for this index, null is returned and nothing is cached.
            if (l != null) {
                if (l.d) {
                    tile =
                        new MetaDataTile(mapHolder.d(), f.a(x, y, zoom, layer),
                            x, y, zoom, layer, l.g, true);
                } else {
                    tile =
                        new f(mapHolder.d(), f.a(x, y, zoom, layer),
                            x, y, zoom, layer, l.g, false, l.f ? mapHolder.B() : false);
                }
                tile.k = l.e;
                cache.put(f.a(x, y, zoom, layer), tile);
            }
        }
        return tile;
    }
    
    public void updateCacheSize()
    {
        if (lastHighDpi != f.q()) {
            lastHighDpi = f.q();
            int cacheCount = 0;
            final DisplayMetrics dm = mapHolder.d().getResources().getDisplayMetrics();
            if (dm != null) {
                final int cachedx = f.o();
                // Adds three tiles of margin per axis. For example, 1080x1920 pixels with cachedx
                // 256 gives ceil(7.22) * ceil(10.5) = 8 * 11 = 88.
                cacheCount = (int) (Math.ceil((double) dm.widthPixels / (double) cachedx + 3) * (Math.ceil((double) dm.heightPixels / (double) cachedx + 3)));
            }

            // Floor on the computed count: 37 when f.q() is true, otherwise 150.
            int min = (f.q() ? 37 : 150);
            if (min >= cacheCount)
                cacheCount = min;
            int maxRefs = f.q() ? 100 : 400;
            // When MapView.a() is true, all managers share one cache. It is sized by whichever
            // call creates it first and is never resized afterwards.
            if( MapView.a() ) {
                if ( sharedCache == null ) {
                    sharedCache = new TileCache(cacheCount, maxRefs);
                }
                cache = sharedCache;
            } else {
                cache = new TileCache(cacheCount, maxRefs);
            }
        }
    }
    
    void evictTile(f tile)
    {
        cache.touch(tile);
    }
    
    public void loadTile(f tile, boolean immediate)
    {
    	if(tile.g()!=null && tile.g().length > 0){
	    	boolean needsMeta = false;
	    	if(tile.i){
	    		tile.n = 16;
	    	} else {
	    		tile.n = 1;
	    	}
	    	final d layer = mapHolder.a(tile.g);
	    	if(!bypassCache && (layer == null || tile.h() >= layer.c)
                    && !(!(tile instanceof MetaDataTile)
                            && tile.g().length >= 8
                            && (((f.q() ? 2 : 1) * 100 - 100) != tile.j()))) {
                if (tile.o == 5)
                    tile.b();
                tile.o = 3;
                needsMeta = false;
            } else {
                if (tile.w_2) {
                    tile.o = 3;
                    tile.a(layer.c);
                    needsMeta = false;
                } else {
                    if(!paused && immediate){
                        needsMeta = true;
                        mapHolder.j().a(tile);
                        tile.o = 5;
                    } else {
                        needsMeta = true;
                    }
                }
            }
            tile.y = true;
            // The non-immediate path swallows every exception and returns early.
            if (immediate == false) {
                try {
                    mapHolder.g().f();
                    if (tile.o != 5
                            && !needsMeta)
                        fileCache.a(tile, this);
                } catch (Exception ignored) {
                }
                return;
            } else if (tile.x && tile.o != 5
                    && !needsMeta) {
                fileCache.a(tile, this);
            }
            
        } else if ((immediate == true)) {
            try {
                if (!paused && !tile.k && (tile.A || (tile.z && mapHolder.a(tile)))) {
                    tile.o = 2;
                    mapHolder.j().a(tile);
                } else {
                    tile.o = 3;
                }
            } catch (Exception e) {
                tile.o = 4;
            }
        } else
            tile.o = 4;
    }
    
    public TileCache getCache()
    {
        return cache;
    }
    
    /**
     * Enqueue a tile load.
     */
    void queueTileLoad(f tile)
    {
        // Setting o to 1 stops repeat queuing, unless n is 0.
        if (tile.o == 0 || tile.n == 0) {
            tile.o = 1;
            fileCache.b(tile, this);
        }
    }

    void flushFileCache()
    {
        fileCache.f();
    }

    void refreshCaches()
    {
        cache.reset();
        // This rebuilds only if f.q() changed, so usually the reset cache is kept.
        updateCacheSize();
    }


    public a_2 getMapHolder()
    {
        return mapHolder;
    }


}
