/*
 * Hash table from long keys to tiles, where each bucket is a small array whose null slots are
 * free. The bucket index is the XOR of the key's low and high 32 bits, masked by the bucket count;
 * for example key 0x0000000100000002 gives 1 ^ 2 = 3. Lookups compare the key with each tile's
 * getKey. put never checks for an existing entry, so callers test contains first.
 */
package unnamed;

import ru.yandex.yandexmapkit.map.Tile;

public final class LongHashBuckets {
    int mask;
    Tile[][] buckets;

    public LongHashBuckets(int capacity) {
        // Capacity is rounded up to a power of two so that masking can replace modulo. For
        // example, 100 gives 128 buckets and mask 127, and any capacity of 1 or less gives a single
        // bucket.
        var size = 1;
        while (size < capacity) {
            size <<= 1;
        }
        buckets = new Tile[size][];
        mask = size - 1;
    }

    /**
     * Empties every slot but keeps the bucket arrays at their grown sizes.
     */
    void clear() {
        var i = buckets.length - 1;
        while (i >= 0) {
            var tiles = buckets[i];
            if (tiles != null) {
                var slot = tiles.length - 1;
                while (slot >= 0) {
                    tiles[slot] = null;
                    slot--;
                }
            }
            i--;
        }
    }

    /**
     * Clears only the first matching slot found from the end; the bucket array is not shrunk.
     */
    void remove(long key) {
        var tiles = buckets[mask & (((int) key) ^ ((int) (key >>> 32)))];
        if (tiles != null) {
            for (var i = tiles.length - 1; i >= 0; i--) {
                var tile = tiles[i];
                if (tile != null && tile.getKey() == key) {
                    tiles[i] = null;
                    return;
                }
            }
        }
    }

    /**
     * A new bucket starts with two slots and fills from the last slot downward.
     */
    void put(long key, Tile tile) {
        var index = mask & (((int) key) ^ ((int) (key >>> 32)));
        if (buckets[index] == null) {
            buckets[index] = new Tile[2];
        }
        var tiles = buckets[index];
        var slot = tiles.length - 1;
        while (slot >= 0) {
            if (tiles[slot] == null) {
                tiles[slot] = tile;
                return;
            }
            slot--;
        }
        // No free slot: double the bucket and append
        var length = tiles.length;
        // When the bucket is full it doubles and the tile goes into the first new slot, so the
        // third tile of a bucket lands at index 2 of a four-slot array.
        var grown = new Tile[(length << 1)];
        System.arraycopy(tiles, 0, grown, 0, length);
        buckets[index] = grown;
        grown[length] = tile;
    }

    boolean contains(long key) {
        var tiles = buckets[mask & (((int) key) ^ ((int) (key >>> 32)))];
        if (tiles == null) {
            return false;
        }
        for (var i = tiles.length - 1; i >= 0; i--) {
            var tile = tiles[i];
            if (tile != null && tile.getKey() == key) {
                return true;
            }
        }
        return false;
    }

    Tile get(long key) {
        var tiles = buckets[mask & (((int) key) ^ ((int) (key >>> 32)))];
        if (tiles == null) {
            return null;
        }
        for (var i = tiles.length - 1; i >= 0; i--) {
            var tile = tiles[i];
            if (tile != null && tile.getKey() == key) {
                return tile;
            }
        }
        return null;
    }
}
