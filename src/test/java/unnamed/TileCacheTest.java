/*
 * Checks TileCache's least-recently-used eviction and its trim, and checks lookup in
 * LongHashBuckets. Each tile holds one byte of data, so a released tile shows as getData()
 * returning null.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import ru.yandex.yandexmapkit.map.Tile;

public class TileCacheTest {

    private static Tile tile(long key) {
        Tile tile = new Tile(null, key, (int) key, 0, 1, 1, "map", false, false);
        tile.setData(new byte[] { 1 });
        return tile;
    }

    @Test
    public void evictsTheLeastRecentlyUsedTile() {
        TileCache cache = new TileCache(10, 3);
        Tile[] tiles = new Tile[5];
        for (int i = 0; i < 3; i++) {
            cache.put(i, tiles[i] = tile(i));
        }
        cache.get(0); // 0 becomes the newest, 1 the oldest
        // The cache holds three entries, so putting 3 and then 4 pushes out 1 and then 2, the
        // oldest once get(0) has refreshed 0.
        cache.put(3, tiles[3] = tile(3));
        cache.put(4, tiles[4] = tile(4));

        assertNull(cache.get(1));
        assertNull(cache.get(2));
        // Eviction also releases the tile's data, not just its entry in the cache.
        assertNull(tiles[1].getData());
        assertSame(tiles[0], cache.get(0));
        assertSame(tiles[4], cache.get(4));
    }

    @Test
    public void trimReleasesOnlyUnpinnedTilesFromTheOldest() {
        TileCache cache = new TileCache(12, 100);
        Tile[] tiles = new Tile[4];
        for (int i = 0; i < 4; i++) {
            cache.put(i, tiles[i] = tile(i));
        }
        tiles[0].pinned = true;
        cache.trim(); // 12 / 6 = 2 tiles released

        // Release goes from the oldest tile and skips pinned tile 0, so 1 and 2 go and 3 stays.
        assertNotNull(tiles[0].getData());
        assertNull(tiles[1].getData());
        assertNull(tiles[2].getData());
        assertNotNull(tiles[3].getData());
    }

    @Test
    public void bucketsGrowAndFindCollidingKeys() {
        // Three keys are put into buckets created with 1; removing 6 must not lose 7, which was
        // stored after it.
        LongHashBuckets buckets = new LongHashBuckets(1);
        Tile a = tile(5);
        Tile b = tile(6);
        Tile c = tile(7);
        buckets.put(5, a);
        buckets.put(6, b);
        buckets.put(7, c);
        buckets.remove(6);

        assertSame(a, buckets.get(5));
        assertNull(buckets.get(6));
        assertSame(c, buckets.get(7));
    }
}
