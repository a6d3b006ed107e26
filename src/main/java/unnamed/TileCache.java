package unnamed;

import ru.yandex.yandexmapkit.map.Tile;

/**
 * An LRU cache.
 */
public final class TileCache {
    /**
     * Static, so shared by every cache, and reset to 0 by each constructor.
     */
    public static volatile int pinnedCount;
    private final LongHashBuckets table;
    /**
     * Head is the most recently used tile and tail the least. nextTile links point from the tail
     * toward the head.
     */
    private Tile head;
    private Tile tail;
    private int count;
    private int maxSize;
    private final int pinCapacity;
    private final int trimTarget;

    public TileCache(int pinCapacity, int maxSize) {
        table = new LongHashBuckets(maxSize);
        this.maxSize = maxSize;
        this.pinCapacity = pinCapacity;
        // One sixth of pinCapacity, at least 1, for example 30 gives 5.
        trimTarget = Math.max(pinCapacity / 6, 1);
        pinnedCount = 0;
        count = 0;
    }

    /**
     * Evicts from the tail until count fits. Trimming to 0 also clears the table and both list
     * ends.
     */
    private synchronized void trimTo(int i) {
        if (i < 0) {
            i = 0;
        }
        while (count > i) {
            evictOldest();
        }
        if (i == 0) {
            table.clear();
            tail = null;
            head = null;
        }
    }

    /**
     * Requires a non-empty list, because removeTail returns null when empty. The data of the tile
     * is released before the tile is dropped from the table.
     */
    private synchronized void evictOldest() {
        var cropMapView = removeTail();
        if (cropMapView.getData() != null) {
            cropMapView.release();
        }
        table.remove(cropMapView.getKey());
    }

    private synchronized Tile removeTail() {
        var mapSettings = tail;
        if (mapSettings != null) {
            count--;
            mapSettings.prevTile = null;
            var next = mapSettings.nextTile;
            mapSettings.nextTile = null;
            if (next == null) {
                tail = head;
            } else {
                tail = next;
            }
        }
        return mapSettings;
    }

    private synchronized void pushFront(Tile cropMapView) {
        count++;
        if (head == null) {
            head = cropMapView;
            tail = cropMapView;
            cropMapView.nextTile = null;
            cropMapView.prevTile = null;
            return;
        }
        head.nextTile = cropMapView;
        cropMapView.nextTile = null;
        cropMapView.prevTile = head;
        head = cropMapView;
    }

    private synchronized void moveToFront(Tile cropMapView) {
        if (cropMapView != head) {
            if (cropMapView == tail) {
                tail = cropMapView.nextTile;
                tail.prevTile = null;
                cropMapView.nextTile = null;
                cropMapView.prevTile = head;
                head.nextTile = cropMapView;
                head = cropMapView;
                return;
            }
            cropMapView.nextTile.prevTile = cropMapView.prevTile;
            cropMapView.prevTile.nextTile = cropMapView.nextTile;
            cropMapView.nextTile = null;
            cropMapView.prevTile = null;
            if (head == null) {
                head = cropMapView;
                tail = cropMapView;
                cropMapView.nextTile = null;
                cropMapView.prevTile = null;
                return;
            }
            head.nextTile = cropMapView;
            cropMapView.nextTile = null;
            cropMapView.prevTile = head;
            head = cropMapView;
        }
    }

    public synchronized Tile get(long j) {
        var tile = table.get(j);
        if (tile != null && maxSize > 0) {
            if (table.contains(j)) {
                moveToFront(tile);
            } else {
                pushFront(tile);
                table.put(j, tile);
                if (count > maxSize) {
                    evictOldest();
                }
            }
        }
        return tile;
    }

    /**
     * Releases the data of up to trimTarget unpinned tiles, starting from the tail
     */
    public synchronized void trim() {
        int t = trimTarget;
        var tile = tail;
        while (t > 0 && tile != null) {
            if ((tile.getData() != null) && !tile.pinned) {
                tile.release();
                t--;
            }
            tile = tile.nextTile;
        }
    }

    /**
     * A key already present is ignored and its tile is not replaced. At most one tile is evicted
     * per insert.
     */
    public synchronized void put(long key, Tile tile) {
        if (maxSize > 0) {
            if (!table.contains(key)) {
                pushFront(tile);
                table.put(key, tile);
                if (count > maxSize) {
                    evictOldest();
                }
            }
        }
    }

    public synchronized void touch(Tile cropMapView) {
        if (maxSize > 0 && table.contains(cropMapView.getKey())) {
            moveToFront(cropMapView);
        }
    }

    /**
     * Empties the cache, releasing the data of each evicted tile.
     */
    void reset() {
        var i = maxSize;
        trimTo(0);
        trimTo(i);
    }

    public synchronized void pin(Tile tile) {
        // Only tiles present in the table are counted. The trim compares the count from before the
        // increment, so with pinCapacity 10 the first trim happens on the 12th pin.
        if (table.contains(tile.getKey()) && pinnedCount++ > pinCapacity) {
            trim();
        }
    }

    public synchronized void unpin(Tile tile) {
        if (table.contains(tile.getKey())) {
            // A tile evicted while pinned is not uncounted, because it is no longer in the table.
            pinnedCount--;
        }
    }
}
