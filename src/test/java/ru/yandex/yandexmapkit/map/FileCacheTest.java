package ru.yandex.yandexmapkit.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mapserver.MapServer;

import ru.yandex.yandexmapkit.MapScreen;

import unnamed.TileManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileCacheTest {

    @Test
    public void aDownloadedTileIsReadBackByANewCacheWithoutARequest() throws Exception {
        MapScreen screen = new MapScreen();
        int x = screen.controller.getMapMoverInstance().getX() >> 18;
        int y = screen.controller.getMapMoverInstance().getY() >> 18;
        long key = Tile.getKey(x, y, 12, 1);
        screen.waitUntil(() -> {
            Tile shown = screen.controller.getTileCache().getCache().get(key);
            return shown != null && shown.state == 3 && shown.getData() != null;
        });
        screen.close(); // the map stops: its cache writes what it downloaded

        String request = "/tiles?l=map&x=" + x + "&y=" + y + "&z=12";
        int requests = count(request);
        FileCache cache = new FileCache(screen.activity, "en-US");
        TileManager manager = screen.controller.getTileCache();
        cache.addListener(manager);
        Tile tile = new Tile(null, key, x, y, 12, 1, "map", false, false);
        for (int i = 0; i < 50 && tile.getData() == null; i++) {
            cache.requestTile(tile, manager);
            Thread.sleep(100);
        }
        cache.stopThread(true);

        assertEquals(requests, count(request));
        byte[] png = MapServer.tile(12, x, y, false, 128);
        assertTrue(tile.getData() != null && tile.getData().length == png.length + 38);
        assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(5, 5), tile.getBitmap().getPixel(5, 5));
    }

    static int count(String request) throws Exception {
        int count = 0;
        for (String r : MapScreen.server().getLog()) {
            count += r.equals(request) ? 1 : 0;
        }
        return count;
    }
}
