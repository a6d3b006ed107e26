/*
 * Keeps tiles in a bounded least-recently-used order, using LongHashBuckets for lookup and a
 * doubly linked list of tiles. head is the most recent tile and tail the oldest; each tile's
 * nextTile points to its newer neighbour and prevTile to its older one. put and get move tiles to
 * the head and evict from the tail once count exceeds maxSize, releasing the evicted tile's data.
 * A static pin counter shared by all instances triggers trim when too many tiles are pinned.
 */
package unnamed;

import ru.yandex.yandexmapkit.map.Tile;

/**
 * An LRU cache.
 */
public final class TileCache {
    public static volatile int pinnedCount;
    private final LongHashBuckets table;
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
        // A pin capacity of 30 releases 5 tiles per trim, and any capacity below 6 releases 1.
        trimTarget = Math.max(pinCapacity / 6, 1);
        pinnedCount = 0;
        count = 0;
    }

    /**
     * Negative limits count as 0, and a limit of 0 also empties the table and the list ends.
     */
    private synchronized void trimTo(int limit) {
        if (limit < 0) {
            limit = 0;
        }
        while (count > limit) {
            evictOldest();
        }
        if (limit == 0) {
            table.clear();
            tail = null;
            head = null;
        }
    }

    private synchronized void evictOldest() {
        var tile = removeTail();
        if (tile.getData() != null) {
            tile.release();
        }
        table.remove(tile.getKey());
    }

    private synchronized Tile removeTail() {
        var tile = tail;
        if (tile != null) {
            count--;
            tile.prevTile = null;
            var next = tile.nextTile;
            tile.nextTile = null;
            // The removed tile's newer neighbour becomes the new tail.
            if (next == null) {
                tail = head;
            } else {
                tail = next;
            }
        }
        return tile;
    }

    private synchronized void pushFront(Tile tile) {
        count++;
        if (head == null) {
            head = tile;
            tail = tile;
            tile.nextTile = null;
            tile.prevTile = null;
            return;
        }
        head.nextTile = tile;
        tile.nextTile = null;
        tile.prevTile = head;
        head = tile;
    }

    /**
     * A tail tile is unlinked by promoting its newer neighbour. Any other non-head tile is spliced
     * out by joining its two neighbours, then linked in as head.
     */
    private synchronized void moveToFront(Tile tile) {
        if (tile != head) {
            if (tile == tail) {
                tail = tile.nextTile;
                tail.prevTile = null;
                tile.nextTile = null;
                tile.prevTile = head;
                head.nextTile = tile;
                head = tile;
                return;
            }
            tile.nextTile.prevTile = tile.prevTile;
            tile.prevTile.nextTile = tile.nextTile;
            tile.nextTile = null;
            tile.prevTile = null;
            if (head == null) {
                head = tile;
                tail = tile;
                tile.nextTile = null;
                tile.prevTile = null;
                return;
            }
            head.nextTile = tile;
            tile.nextTile = null;
            tile.prevTile = head;
            head = tile;
        }
    }

    public synchronized Tile get(long key) {
        var tile = table.get(key);
        // With maxSize 0 the cache is disabled, and tiles are returned without being reordered.
        if (tile != null && maxSize > 0) {
            if (table.contains(key)) {
                moveToFront(tile);
            } else {
                pushFront(tile);
                table.put(key, tile);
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
        int left = trimTarget;
        var tile = tail;
        while (left > 0 && tile != null) {
            if ((tile.getData() != null) && !tile.pinned) {
                tile.release();
                left--;
            }
            // Released tiles stay in the list and the table; only their data is dropped.
            tile = tile.nextTile;
        }
    }

    public synchronized void put(long key, Tile tile) {
        if (maxSize > 0) {
            // A key that is already present is ignored, so the existing tile keeps its place.
            if (!table.contains(key)) {
                pushFront(tile);
                table.put(key, tile);
                if (count > maxSize) {
                    evictOldest();
                }
            }
        }
    }

    public synchronized void touch(Tile tile) {
        if (maxSize > 0 && table.contains(tile.getKey())) {
            moveToFront(tile);
        }
    }

    void reset() {
        // Evicts everything, so trimTo(maxSize) then finds nothing left to remove.
        trimTo(0);
        trimTo(maxSize);
    }

    public synchronized void pin(Tile tile) {
        // Only tiles in this cache are counted. The post-increment compares the old value, so trim
        // runs once the count was already above pinCapacity.
        if (table.contains(tile.getKey()) && pinnedCount++ > pinCapacity) {
            trim();
        }
    }

    public synchronized void unpin(Tile tile) {
        if (table.contains(tile.getKey())) {
            pinnedCount--;
        }
    }
}
