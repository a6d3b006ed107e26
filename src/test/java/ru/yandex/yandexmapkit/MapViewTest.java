/*
 * Drives a live map screen through Robolectric with native graphics, backed by a local map server,
 * and checks tile requests, drawn pixels, zooming, dragging and screen/map conversion. Each test
 * gets a fresh MapScreen in showMap and closes it in closeMap. The fields copy the screen's map
 * view, controller and rendered frame bitmap, plus the shared server, so the tests read them
 * directly. Touch input is sent as MotionEvents to the map's first child view, and results are
 * awaited with waitUntil because they happen asynchronously. Checks use the server's request log
 * through requested, and controller state such as zoom and the mover's map coordinates.
 */
package ru.yandex.yandexmapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

import unnamed.MutablePoint;
import unnamed.TileManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    MapScreen screen;
    MapView map;
    MapController controller;
    Bitmap frame;
    MapServer server;

    @Before
    public void showMap() throws Exception {
        screen = new MapScreen();
        map = screen.map;
        controller = screen.controller;
        frame = screen.frame;
        server = MapScreen.server();
    }

    @After
    public void closeMap() {
        screen.close();
    }

    void waitUntil(BooleanSupplier condition) {
        screen.waitUntil(condition);
    }

    /**
     * Map coordinates use a fixed scale in which a tile at zoom z spans 128 << (23 - z) units. At
     * zoom 12 that is 128 << 11 = 262144 = 1 << 18, so X / 262144 is the column of the tile under
     * the centre.
     */
    int centreTileX() {
        return (int) (controller.getMapMoverInstance().getX() / (128L << (23 - controller.getMapMoverInstance().getZoom())));
    }

    int centreTileY() {
        return (int) (controller.getMapMoverInstance().getY() / (128L << (23 - controller.getMapMoverInstance().getZoom())));
    }

    /**
     * The log is checked for a whole element, so this is true only when the query string,
     * including parameter order, matches exactly what the loader sends.
     */
    boolean requested(int z, int x, int y) {
        return server.getLog().contains("/tiles?l=map&x=" + x + "&y=" + y + "&z=" + z);
    }

    @Test
    public void requestsTheVisibleTilesAndDrawsThem() throws Exception {
        controller.centerOn(new GeoPoint(48.8566, 2.3522));
        Thread.sleep(800); // the move is animated for 700 ms
        // This is the target's X in map units, with 100000 units of slack. At zoom 12 one screen
        // pixel is 2048 units, so the slack is about 49 px.
        waitUntil(() -> Math.abs(controller.getMapMoverInstance().getX() - 1087767000L) < 100000);
        int x = centreTileX();
        int y = centreTileY();
        // The expected tile is rebuilt with the server's own generator for the tile under the
        // centre, using the same >> 18 shift as centreTileX at zoom 12. Its corner pixel colour is
        // what the frame's centre pixel must match.
        MutablePoint shown = controller.toMapPoint(new ScreenPoint(160, 200));
        byte[] png = MapServer.tile(12, (int) (shown.x >> 18), (int) (shown.y >> 18), false, 128);
        int colour = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
        // 320 x 400 px of 128 px tiles around the centre: at least the nine around it
        waitUntil(() -> frame.getPixel(160, 200) == colour && requested(12, x - 1, y - 1) && requested(12, x + 1, y - 1)
                && requested(12, x - 1, y + 1) && requested(12, x + 1, y + 1));
        // Tile x + 3 starts at least 3 * 128 - 128 = 256 px right of the centre, which is past the
        // 160 px half width. No zoom 13 tile may be fetched either, so only the visible range is
        // asked for.
        assertTrue(!requested(12, x + 3, y) && !requested(13, 2 * x, 2 * y));
    }

    @Test
    public void zoomsByButtonsAndDoubleTap() {
        // Each button changes the zoom by one level. At 13, the tile under the new centre must
        // also have been requested.
        map.findViewById(MapViewIds.ymk_zoom_in).performClick();
        waitUntil(() -> controller.getZoom() == 13 && requested(13, centreTileX(), centreTileY()));
        map.findViewById(MapViewIds.ymk_zoom_out).performClick();
        waitUntil(() -> controller.getZoom() == 12);

        // Two taps at the same point 100 ms apart, each held 30 ms, make a double tap, which must
        // zoom in from 12 to 13.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_DOWN, 160, 200, 0));
            map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100 + 30, MotionEvent.ACTION_UP, 160, 200, 0));
        }
        waitUntil(() -> controller.getZoom() == 13);
    }

    @Test
    public void dragPansTheMapAndTellsListeners() {
        // Listener calls may arrive on another thread, so the list is guarded by its own monitor
        // both here and in the wait below.
        final List<Integer> events = new ArrayList<Integer>();
        controller.addEventListener(new MapEventListener() {
            public void onMapEvent(MapEvent event) {
                synchronized (events) {
                    events.add(event.getMsg());
                }
            }
        });
        MutablePoint before = controller.toMapPoint(new ScreenPoint(160, 200));
        long now = SystemClock.uptimeMillis();
        // The finger starts 60 px left of the centre and moves 20 px every 100 ms until it reaches
        // x 200, a drag of 100 px in all.
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int step = 1; step <= 5; step++) {
            map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + step * 100, MotionEvent.ACTION_MOVE, 100 + step * 20, 200, 0));
        }
        // the finger rests before it lifts, so the drag ends without a fling
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 1990, MotionEvent.ACTION_MOVE, 200, 200, 0));
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 200, 200, 0));
        waitUntil(() -> {
            synchronized (events) {
                return events.contains(9);
            }
        });

        // the point that was 100 px left of the centre is under it now
        MutablePoint moved = controller.toMapPoint(new ScreenPoint(260, 200));
        // 1 << 12 units is 2 px at zoom 12.
        assertEquals(before.x, moved.x, 1 << 12);
        assertEquals(before.y, moved.y, 1 << 12);
        // The event list is the failure message, so a failed check shows which codes did arrive.
        assertTrue(events.toString(), events.contains(7) && events.contains(1) && events.contains(2));
    }

    @Test
    public void dragInOnePixelStepsKeepsUpWithTheFinger() {
        MutablePoint before = controller.toMapPoint(new ScreenPoint(160, 200));
        long now = SystemClock.uptimeMillis();
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Sixty moves of 1 px each. If single-pixel steps were dropped, the map would end short of
        // the 60 px the finger travelled.
        for (int step = 1; step <= 60; step++) {
            map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 100 + step, 200, 0));
        }
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 1990, MotionEvent.ACTION_MOVE, 160, 200, 0));
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 160, 200, 0));

        // the point that was 60 px left of the centre is under it now
        assertEquals(before.x, controller.toMapPoint(new ScreenPoint(220, 200)).x, 1 << 12);
    }

    /** Fingers 0 .. count-1 at (120 + 80 i, 200). */
    static MotionEvent fingers(long down, long time, int action, int count) {
        // Each pointer id equals its index, so pointer 1 is always the second finger. The trailing
        // obtain arguments give unit precision, touchscreen source, and no meta, button or edge
        // flags.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 120 + 80 * i;
            at[i].y = 200;
        }
        return MotionEvent.obtain(down, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void twoFingerTapZoomsOut() {
        float zoom = controller.getZoom();
        long now = SystemClock.uptimeMillis();
        // Pointer index 1 is placed in the action's index bits, so the POINTER_DOWN and POINTER_UP
        // below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Both fingers stay down together for 80 ms without moving, which must read as a
        // two-finger tap and lower the zoom by exactly one level.
        map.getChildAt(0).dispatchTouchEvent(fingers(now, now, MotionEvent.ACTION_DOWN, 1));
        map.getChildAt(0).dispatchTouchEvent(fingers(now, now + 20, MotionEvent.ACTION_POINTER_DOWN | second, 2));
        map.getChildAt(0).dispatchTouchEvent(fingers(now, now + 100, MotionEvent.ACTION_POINTER_UP | second, 2));
        map.getChildAt(0).dispatchTouchEvent(fingers(now, now + 120, MotionEvent.ACTION_UP, 1));
        waitUntil(() -> controller.getZoom() == zoom - 1);
    }

    @Test
    public void convertsBetweenScreenAndMap() {
        // Only X is compared with the mover here. 1 << 11 units is 1 px at zoom 12.
        MutablePoint centre = controller.toMapPoint(new ScreenPoint(160, 207));
        assertEquals(controller.getMapMoverInstance().getX(), centre.x, 1 << 11);
        // An arbitrary offset is taken to the screen and back, and must come back within 1 px on
        // both axes.
        MutablePoint point = new MutablePoint(centre.x + 123456, centre.y - 654321);
        ScreenPoint screen = controller.toScreenPoint(point);
        MutablePoint back = controller.toMapPoint(screen);
        assertEquals(point.x, back.x, 1 << 11);
        assertEquals(point.y, back.y, 1 << 11);
    }

    @Test
    public void loadedConfigOpensTheGateAndSetsTheHosts() {
        // After MapScreen setup, the config is loaded (state 1), hosts 1 and 7 point at the local
        // server, and a UUID has been fetched through a /config request.
        assertEquals(1, UserAgent.getConfigState());
        assertEquals(server.getUrl(), UserAgent.getHostByIndex(1));
        assertEquals(server.getUrl(), UserAgent.getHostByIndex(7));
        assertTrue(UserAgent.getUuid() != null && server.getLog().toString().contains("/config?uuid="));
    }

    @Test
    public void aStaleTileKeptOfALayerTheMapNoLongerHasStaysReady() {
        // The map shows no layer named gone. With data set and keepStale on, loadTile must leave
        // the tile in state 3 rather than fetch it.
        Tile tile = new Tile(null, 1L, 3, 4, 5, 9, "gone", false, false);
        tile.setData(new byte[] { 1 });
        tile.keepStale = true;
        // bypassCache is static, so it is reset in finally; that keeps it from leaking into other
        // tests even if loadTile throws.
        TileManager.bypassCache = true;
        try {
            controller.getTileCache().loadTile(tile, false);
        } finally {
            TileManager.bypassCache = false;
        }
        assertEquals(3, tile.state);
    }

    @Test
    public void retriesAFailedTileThenGivesUp() {
        // The server has no layer named gone, so every request fails, and the loader retries until
        // the tile reaches state 4.
        final Tile tile = new Tile(null, 1L, 3, 4, 5, 1, "gone", false, false);
        controller.getTileLoader().load(tile);
        waitUntil(() -> tile.state == 4);
        // Counting exact matches must give 4 requests, the same attempt limit that RequestTest
        // sees through finishAttempt.
        int tries = 0;
        for (String request : server.getLog()) {
            tries += request.equals("/tiles?l=gone&x=3&y=4&z=5") ? 1 : 0;
        }
        assertEquals(4, tries);
    }
}
