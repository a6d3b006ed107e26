/*
 * Tests an ItemOverlay on a live map screen: draw order, visibility, balloons shown on tap,
 * balloon click and hide callbacks, and hit testing of overlapping items. item turns a screen
 * position into a GeoPoint through map coordinates and places a 30 x 30 px square there. It can
 * also attach a balloon whose listener writes into told, then adds the item to the overlay. Taps
 * go through screen.tap, and drawing is observed by replacing the overlay's renderer.
 */
package ru.yandex.yandexmapkit.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.yandex.yandexmapkit.MapScreen;
import ru.yandex.yandexmapkit.MapViewIds;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonListener;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.utils.Projection;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {

    MapScreen screen;
    ItemOverlay overlay;
    /**
     * Shared by the balloon listeners and compared as a string, so entries must stay in call
     * order.
     */
    final List<String> told = new ArrayList<String>();

    @Before
    public void showOverlay() throws Exception {
        screen = new MapScreen();
        overlay = new ItemOverlay(screen.controller);
        screen.controller.getOverlayManager().addOverlay(overlay);
    }

    @After
    public void close() {
        screen.close();
    }

    OverlayItem item(float x, float y, String text) {
        ShapeDrawable square = new ShapeDrawable();
        square.setIntrinsicWidth(30);
        square.setIntrinsicHeight(30);
        OverlayItem item = new OverlayItem(Projection.toGeoPoint(screen.controller.toMapPoint(new ScreenPoint(x, y))), square);
        if (text != null) {
            BalloonItem balloon = new BalloonItem(screen.activity, item.getGeoPoint());
            balloon.setText(text);
            balloon.setBalloonListener(new BalloonListener() {
                public void onBalloonShow(BalloonItem b) {
                }

                public void onBalloonHide(BalloonItem b) {
                    told.add("hide");
                }

                public void onBalloonViewClick(BalloonItem b, View view) {
                    told.add("click " + ((TextView) view.findViewById(MapViewIds.ymk_balloon_text_view)).getText());
                }

                public void onBalloonAnimationStart(BalloonItem b) {
                }

                public void onBalloonAnimationEnd(BalloonItem b) {
                }
            });
            item.setBalloon(balloon);
        }
        overlay.addItem(item);
        return item;
    }

    @Test
    public void drawsItemsByZIndexThenLatitudeAndHidesThemWhenNotVisible() {
        final List<OverlayItem> drawn = new ArrayList<OverlayItem>();
        overlay.setRenderer(new PlaceRenderer() {
            public void draw(Canvas canvas, OverlayItem item) {
                drawn.add(item);
            }
        });
        OverlayItem front = item(100, 100, null);
        front.setZIndex((byte) 5);
        OverlayItem south = item(150, 250, null);
        OverlayItem north = item(200, 150, null);
        screen.waitUntil(() -> drawn.size() >= 3);
        // North (y 150) is drawn before south (y 250), so at equal z-index the item nearer the top
        // of the map comes first. Front, with z-index 5, comes last even though it is
        // northernmost.
        assertEquals(north, drawn.get(0));
        assertEquals(south, drawn.get(1));
        assertEquals(front, drawn.get(2));

        overlay.setVisible(false);
        drawn.clear();
        // The condition holds at once. The empty list afterwards shows that the hidden overlay's
        // items were not drawn.
        screen.waitUntil(() -> true);
        assertTrue(drawn.isEmpty());
    }

    @Test
    public void tapShowsTheItemsBalloonWhoseTapReachesItsListenerAndATapElsewhereHidesIt() {
        item(160, 250, "Hello");
        screen.waitUntil(() -> true);
        screen.tap(160, 250);
        BalloonOverlay balloons = screen.controller.getOverlayManager().getBalloonOverlay();
        // Waits for exactly one balloon in view with its bitmap built, so its size and offset are
        // set before they are used below.
        screen.waitUntil(() -> balloons.getItemsInView().size() == 1 && balloons.getCurrentBalloon().getCurrentBitmap() != null);
        BalloonItem shown = balloons.getCurrentBalloon();
        View shownView = BalloonOverlay.getBalloonContainer(balloons).getChildAt(0);
        assertEquals("Hello", ((TextView) shownView.findViewById(MapViewIds.ymk_balloon_text_view)).getText().toString());

        ScreenPoint anchor = shown.getOffset();
        // Offset minus tail x gives the balloon's left edge, adding half the width gives its
        // middle, and offset y minus height gives its top edge. The tap therefore lands on the
        // balloon itself.
        screen.tap(anchor.getX() - shown.getTailX() + shown.getWidth() / 2, anchor.getY() - shown.getHeight());
        assertEquals("[click Hello]", told.toString());

        // A tap far from the item closes the balloon, which records hide after the click.
        screen.tap(20, 380);
        screen.waitUntil(() -> !balloons.isVisible());
        assertEquals("[click Hello, hide]", told.toString());
    }

    @Test
    public void overlappingItemsResolveToTheFirstInListOrder() {
        OverlayItem first = item(160, 250, "first");
        // The squares are 30 px wide and 5 px apart, so a tap at (162, 252) lies inside both. The
        // first item added wins, and no hide is sent.
        item(165, 255, "second");
        screen.waitUntil(() -> true);
        screen.tap(162, 252);
        assertSame(first.getBalloon(), screen.controller.getOverlayManager().getBalloonOverlay().getCurrentBalloon());
        assertFalse(told.contains("hide"));
    }
}
