package ru.yandex.yandexmapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.model.UserLocationLayer;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/** The map's scale ruler, night mode, high-dpi tiles and its surface view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDisplayTest {

    MapScreen screen;

    @Before
    public void showMap() throws Exception {
        screen = new MapScreen();
    }

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void theScaleFollowsTheZoom() {
        TextView scale = (TextView) screen.map.findViewById(j.ymk_scale);
        screen.waitUntil(() -> scale.getText().toString().equals("2.2 km"));
        screen.controller.zoomIn();
        screen.waitUntil(() -> screen.controller.getZoom() == 13 && scale.getText().toString().equals("1.1 km"));
        screen.controller.zoomIn();
        screen.waitUntil(() -> scale.getText().toString().equals("538 m"));
    }

    @Test
    public void nightIsComputedAtTheMarkersPoint() {
        MapAnimator mover = screen.controller.getMapMoverInstance();
        assertFalse(mover.computeNight()); // no marker: the state stays day
        UserLocationLayer layer = screen.controller.getGestureState().getUserLocationLayer();
        layer.setGpsMode(true);
        TimeZone saved = TimeZone.getDefault();
        try {
            assertTrue(atLocalTime(layer, 0, mover));
            assertFalse(atLocalTime(layer, 12 * 60, mover));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** computeNight in a zone whose clock now shows the given minute of the day, at its own longitude. */
    static boolean atLocalTime(UserLocationLayer layer, int minute, MapAnimator mover) {
        long utc = System.currentTimeMillis() / 60000 % 1440;
        long offset = ((minute - utc) % 1440 + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "test"));
        layer.getGpsMarker().setGeoPoint(new GeoPoint(10, offset / 4.0));
        return mover.computeNight();
    }

    @Test
    public void highDpiTilesAreTwiceAsLarge() throws Exception {
        mapserver.MapServer server = MapScreen.server();
        try {
            screen.controller.getMapMoverInstance().setMapFlag(true);
            assertEquals(256, Tile.getTileSize());
            screen.waitUntil(() -> server.getLog().toString().contains("&z=12&scale=2"));
        } finally {
            screen.controller.getMapMoverInstance().setMapFlag(false);
        }
        assertEquals(128, Tile.getTileSize());
        assertFalse(Tile.isHighDpi());
    }

    @Test
    public void theSurfaceViewDrawsTheMap() throws Exception {
        MapSurfaceView surface = new MapSurfaceView(screen.activity, screen.map);
        Bitmap frame = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
        Field field = MapSurfaceView.class.getDeclaredField("holder");
        field.setAccessible(true);
        field.set(surface, holder);
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, 0, 320, 400);
        screen.waitUntil(() -> frame.getPixel(160, 200) != 0 && frame.getPixel(160, 200) != -1);
        surface.surfaceDestroyed(holder);
    }
}
