/*
 * A helper that puts a MapView on a new Robolectric activity. All MapScreens in the process share
 * one MapServer. The constructor's order matters: server() sets the host property and clears
 * UserAgent.config, freshCache() drops the shared disk cache, and only then is the map built and
 * shown. The constructor then waits until a config has been loaded and the controller has a width.
 * waitUntil drives the main looper and draws the map into the 320 x 400 frame each round, and
 * tests use it to wait for other conditions too.
 */
package ru.yandex.yandexmapkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mapserver.MapServer;

import org.robolectric.Robolectric;

import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.map.FileCache;

/** Test helper: a MapView on an activity's screen, its map server on this machine. */
public class MapScreen {

    /**
     * Created on first use and then kept for the whole process; server() is synchronized so only
     * one is made.
     */
    private static MapServer server;
    public final Activity activity = Robolectric.setupActivity(Activity.class);
    public final MapView map;
    public final MapController controller;
    public final Bitmap frame = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);

    /** The map server all tests share. */
    public static synchronized MapServer server() throws Exception {
        if (server == null) {
            server = new MapServer(0);
        }
        // the first host, and no config loaded by another map in this process
        System.setProperty("mapkit.host", server.getUrl());
        // The property and the cleared config are set again on every call, not only when the
        // server is first made.
        UserAgent.config = null;
        return server;
    }

    public MapScreen() throws Exception {
        server();
        freshCache();
        map = new MapView(activity, "test-api-key");
        controller = map.getMapController();
        activity.setContentView(map);
        waitUntil(() -> UserAgent.config != null && controller.getWidth() > 0);
    }

    /** The disk cache the maps of a process share starts again with this test's files. */
    public static void freshCache() throws Exception {
        // sharedCache is a private static field of MapController, reached by reflection. If a
        // cache exists, its thread is stopped with stopThread(true) and the field is set to null.
        // Nothing happens when there is no cache yet.
        Field shared = MapController.class.getDeclaredField("sharedCache");
        shared.setAccessible(true);
        if (shared.get(null) != null) {
            ((FileCache) shared.get(null)).stopThread(true);
            shared.set(null, null);
        }
    }

    /** Runs the screen (20 ms at a time) and draws the map until the condition holds, for at most 30 s (a bound for a loaded machine, not a wait). */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The map is drawn before the condition is checked, so a condition that reads the
            // frame sees the latest drawing.
            map.draw(new Canvas(frame));
            if (condition.getAsBoolean()) {
                return;
            }
            // An interrupt only cuts the sleep short; the loop keeps running until the deadline.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        // The message includes the current zoom.
        throw new AssertionError("timed out at zoom " + controller.getZoom());
    }

    /** Takes the map off the screen: it stops, as when its window goes. */
    public void close() {
        activity.setContentView(new android.view.View(activity));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the map at (x, y), told once the double-tap time has passed. */
    public void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The events go to the map's first child, not to the MapView itself. The down and the up
        // share a down time, and the up comes 50 ms later.
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms of looper time passes after the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
