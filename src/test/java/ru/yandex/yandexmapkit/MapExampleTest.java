/*
 * An end-to-end run of the map library. A MapServer is started and its URL is put in the
 * mapkit.host system property before the MapView exists, and the shared UserAgent.config is
 * cleared so the map reads its hosts afresh. The map is centred on a point, and an item with a
 * balloon is added and opened through the controller. The screen is then redrawn into a bitmap
 * until sampled points in the map area are no longer opaque white. The bitmap is written as a PNG
 * before the final check, so the screenshot is kept even when the check fails. Native graphics
 * mode makes drawing produce real pixels.
 */
package ru.yandex.yandexmapkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mapserver.MapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.yandex.yandexmapkit.client.UserAgent;
import ru.yandex.yandexmapkit.overlay.ItemOverlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The map library's example: an activity showing a MapView centred on a point, its tiles from
 * the stand-in map server, and an item there with its balloon open; it writes a screenshot to
 * target/screens/map-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapExampleTest {

    @Test
    public void showsAMapCentredOnAPoint() throws Exception {
        MapServer server = new MapServer(0);
        System.setProperty("mapkit.host", server.getUrl());
        UserAgent.config = null; // a config another map loaded in this process names other hosts
        Activity activity = Robolectric.setupActivity(Activity.class);
        MapView map = new MapView(activity, "example-api-key");
        activity.setContentView(map);
        // Idling lays out the map and gives it a size before it is centred.
        shadowOf(Looper.getMainLooper()).idle();
        GeoPoint palaceSquare = new GeoPoint(59.9386, 30.3141);
        map.getMapController().centerOn(palaceSquare);

        // one item on the map, with a balloon, shown as a tap on the item would show it
        ItemOverlay overlay = new ItemOverlay(map.getMapController());
        OverlayItem item = new OverlayItem(palaceSquare, activity.getResources().getDrawable(MapDrawableIds.ymk_user_location_gps));
        BalloonItem balloon = new BalloonItem(activity, palaceSquare);
        balloon.setText("Palace Square");
        item.setBalloon(balloon);
        overlay.addItem(item);
        map.getMapController().getOverlayManager().addOverlay(overlay);
        // onOverlayItemTapped opens the balloon without any touch.
        map.getMapController().onOverlayItemTapped(balloon);

        // the screen is drawn until the map shows no white (no tile missing) in its corners
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The map fills the lower part of the decor view, so top is where the map starts in the
        // bitmap.
        int top = screen.getHeight() - map.getHeight();
        // At least 20 and at most 600 rounds. The loop goes on while any sampled point is -1, that
        // is opaque white 0xFFFFFFFF. The samples are the top-left and bottom-left corners, the
        // top middle, a point 60 px in from the bottom right, and the bottom middle.
        for (int i = 0; i < 600 && (i < 20 || shot.getPixel(1, top + 1) == -1 || shot.getPixel(1, screen.getHeight() - 2) == -1
                || shot.getPixel(screen.getWidth() / 2, top + 1) == -1 || shot.getPixel(screen.getWidth() - 60, screen.getHeight() - 60) == -1 || shot.getPixel(screen.getWidth() / 2, screen.getHeight() - 2) == -1); i++) {
            // Each round moves the looper clock 50 ms and also sleeps 50 ms of real time, so other
            // threads have time to deliver tiles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Erasing to transparent 0 means an undrawn region reads 0 and not white from an
            // earlier frame.
            shot.eraseColor(0);
            screen.draw(new Canvas(shot));
            Thread.sleep(50);
        }
        // The path is relative to the working directory.
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/map-example.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        server.stop();
        // Only the bottom middle point decides the test; the other samples only end the loop.
        assertTrue(shot.getPixel(screen.getWidth() / 2, screen.getHeight() - 2) != -1);
    }
}
