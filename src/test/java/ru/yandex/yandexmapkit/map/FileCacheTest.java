/*
 * Checks that tiles written to disk by one FileCache are served by a second FileCache on the same
 * path, without a download. A MapView supplies the controller that TileManager needs. The manager
 * listens to the second cache and requests two tiles set to state 1, then the worker is woken once
 * so it reads them. The test polls for up to 30 s (3000 steps of 10 ms) until both tiles leave
 * state 1.
 */
package ru.yandex.yandexmapkit.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import unnamed.CacheLocation;
import unnamed.TileManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileCacheTest {

    @Test
    public void tilesWrittenAreReadBackByANewCacheWithoutARequestUpToTheDeepestZoom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapController controller = new MapView(context, "key").getMapController();
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5, 6 };
        FileCache writer = new FileCache(context, CacheLocation.getPath(context));
        writer.writeTile(300, 17, 9, 1, png);
        // The zoom 23 tile shows that the deepest level is stored and found as well.
        writer.writeTile(5000000, 3000000, 23, 1, png);

        FileCache cache = new FileCache(context, CacheLocation.getPath(context));
        TileManager tiles = new TileManager(cache, controller);
        cache.addListener(tiles);
        Tile tile = new Tile(context, Tile.getKey(300, 17, 9, 1), 300, 17, 9, 1, "map", false, false);
        Tile deepest = new Tile(context, Tile.getKey(5000000, 3000000, 23, 1), 5000000, 3000000, 23, 1, "map", false, false);
        tile.state = 1;
        deepest.state = 1;
        cache.requestTile(tile, tiles);
        cache.requestTile(deepest, tiles);
        cache.signalWorker(); // as the map does once it has queued a frame's tiles
        for (int i = 0; i < 3000 && (tile.state == 1 || deepest.state == 1); i++) {
            Thread.sleep(10);
        }

        // 3: ready from the disk, where a download would have left it waiting (2 or 5)
        assertEquals(3, tile.state);
        assertEquals(3, deepest.state);
        byte[] data = tile.getData();
        // The stored data carries 38 bytes before the payload, so only the rest is compared with
        // the bytes written.
        assertArrayEquals(png, Arrays.copyOfRange(data, 38, data.length));
        // The worker thread is stopped so it does not outlive the test.
        cache.stopThread(true);
    }
}
