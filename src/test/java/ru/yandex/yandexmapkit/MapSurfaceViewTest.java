/*
 * Checks that MapSurfaceView's render thread draws a tile taken from the disk cache. The
 * BitmapSurfaceView shadow gives every SurfaceView a holder whose lockCanvas draws into the static
 * frame bitmap. The test removes the map host property and the shared config and drops the shared
 * cache, so the only source for the tile is the red PNG it writes into the file cache for the tile
 * under the map's centre. It then calls the surface callbacks by hand and moves the Robolectric
 * clock until the centre pixel turns red.
 */
package ru.yandex.yandexmapkit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import ru.yandex.yandexmapkit.client.UserAgent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MapSurfaceViewTest.BitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSurfaceViewTest {

    /**
     * Static because Robolectric creates the shadow, which must reach the bitmap. It is assigned
     * before surfaceCreated, and the render thread uses it only after that.
     */
    static Bitmap frame;

    /** A surface that draws into the bitmap frame: Robolectric's own gives no canvas. */
    @Implements(SurfaceView.class)
    public static class BitmapSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    public void drawsAFrameOfTheMapOnItsRenderThread() throws Exception {
        // no map server and no config from another test: the tile can only come from the disk cache
        System.clearProperty("mapkit.host");
        UserAgent.config = null;
        MapScreen.freshCache();
        Activity activity = Robolectric.setupActivity(Activity.class);
        MapSurfaceView view = new MapSurfaceView(activity, new MapView(activity, "key"));
        frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // the tile under the map's centre waits in the disk cache
        MapController controller = view.getMapController();
        // The zoom is truncated to an int for the tile address.
        int z = (int) controller.getMapRenderer().getZoom();
        // Dividing the mover's x and y by span gives the column and row of the tile under the
        // centre. At z = 10, for example, span is 128 << 13 = 1048576.
        long span = 128L << (23 - z);
        // 128 x 128 matches the tile size of 128 that applies while the map flag is false.
        Bitmap red = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The tile is written under the column, row, zoom and id of the scrollable layer, which is
        // where the map will look for it.
        MapController.getFileCache().writeTile((int) (controller.getMapMoverInstance().getX() / span),
                (int) (controller.getMapMoverInstance().getY() / span), z, controller.getScrollableLayer().id, png.toByteArray());

        // The callbacks run in order created, changed (200 x 200), then destroyed, as a window
        // would call them.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 200, 200);
        // At most 3000 rounds; the loop stops as soon as the centre pixel is red.
        for (int i = 0; i < 3000 && frame.getPixel(100, 100) != Color.RED; i++) {
            Thread.sleep(10);
            // the render thread draws every 700 ms of the (Robolectric) clock
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        // The surface is destroyed before the check, so the render thread is told to stop whether
        // or not the check passes.
        view.surfaceDestroyed(view.getHolder());

        assertEquals(Color.RED, frame.getPixel(100, 100));
    }
}
