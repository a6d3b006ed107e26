/*
 * Manages the current balloon. It keeps the balloon item in its list, decides when it is on
 * screen, hit-tests its rectangle, and turns taps and long presses into touch events and pressed
 * states on the balloon's view. showBalloon notifies the listener and posts an animation task, and
 * getItemsInView posts a placement task. positionBalloon sets the tail position and recenters the
 * map when the balloon does not fit. The balloonShown and touchHeld flags carry state between
 * these calls.
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.ItemOverlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.BalloonAnimation;
import unnamed.BalloonPlacer;

public class BalloonOverlay extends ItemOverlay {
    private BalloonRenderer balloonRenderer;
    public static int animationDuration = 400;
    private BalloonItem defaultBalloon;
    /**
     * Set by setCurrentBalloon. While it is true, getItemsInView adds no balloon to the visible
     * list.
     */
    private boolean balloonShown = false;
    /**
     * Set by a long press on a balloon and cleared on release. onScroll tracks the pressed state
     * only while it is set.
     */
    private boolean touchHeld = false;

    private ViewGroup balloonContainer;

    public BalloonOverlay(MapController mapView) {
        super(mapView);
        setZIndex((byte) 126);
        balloonContainer = new FrameLayout(mapView.getContext());
        mapView.getMapViewGroup().addView(balloonContainer);
        balloonContainer.setVisibility(View.INVISIBLE);
        Context context = mapView.getRootView().getContext();
        balloonRenderer = new BalloonRenderer(context);
        setRenderer(balloonRenderer);
        // This default balloon at (0, 0) gives the list an element 0 for getCurrentBalloon before
        // any balloon is set.
        defaultBalloon = new BalloonItem(context, new GeoPoint(0.0, 0.0));
        addItem(defaultBalloon);
    }


    public boolean onLongTap(float x, float y) {
        final int size = getDisplayedItems().size();
        for (int i = 0; i < size; i++) {

            BalloonItem balloonItem = (BalloonItem) ((List) getDisplayedItems()).get(i);
            if (balloonItem != null && isPointInBalloon(balloonItem, (int) x, (int) y)) {
                balloonItem.setPressed(true);
                touchHeld = true;
                mapView.redraw();
                return true;
            }
        }
        return false;
    }


    public boolean onTap(float x, float y) {
        return dispatchTapToBalloon(x, y);
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return dispatchTapToBalloon(x, y);
    }

    /**
     * Updates the pressed state of a held balloon while the touch moves in or out of it.
     */
    public boolean onScroll(float x, float y, float e1, float e2) {
        // The parameters are used as named: (e1, e2) is tested as the first point and (x + e1, y +
        // e2) as the second.
        float x2 = x + e1;
        float y2 = y + e2;
        final int size = getDisplayedItems().size();
        for (int i = 0; i < size; i++) {
            BalloonItem balloonItem = (BalloonItem) ((List) getDisplayedItems()).get(i);
            if (balloonItem != null && touchHeld) {
                boolean in1 = isPointInBalloon(balloonItem, (int) e1, (int) e2);
                boolean in2 = isPointInBalloon(balloonItem, (int) x2, (int) y2);
                // Leaving the balloon clears pressed, entering it sets pressed, and staying inside
                // consumes the event without a redraw.
                if (in1 && !in2) {
                    balloonItem.setPressed(false);
                    mapView.redraw();
                    return true;
                }
                if (!in1 && in2) {
                    balloonItem.setPressed(true);
                    mapView.redraw();
                    return true;
                }
                if (in1)
                    return true;
                // When both points are outside, any pressed state left over is cleared and the
                // loop continues, ending with false.
                if (!in1 && balloonItem.isPressed()) {
                    balloonItem.setPressed(false);
                    mapView.redraw();
                }
            }
        }
        return false;
    }

    public boolean hasItemAt(float x, float y) {
        // Hit testing here sends the same synthetic down/up pair as a tap, so a hit also clicks
        // the balloon's view.
        return dispatchTapToBalloon(x, y);
    }

    @Override
    public boolean onTouchRelease(float x, float y) {
        boolean handled = false;
        for (OverlayItem item : (List<OverlayItem>) getDisplayedItems()) {
            BalloonItem balloonItem = (BalloonItem) item;
            if (balloonItem != null) {
                // Each balloon overwrites handled, so the result reflects only the last displayed
                // balloon.
                handled = isPointInBalloon(balloonItem, (int) x, (int) y);
                if (touchHeld)
                    balloonItem.setPressed(false);
                mapView.redraw();
            }
        }
        touchHeld = false;
        return handled;
    }


    public List getItemsInView() {
        visibleItems.clear();
        if (!isVisible())
            return visibleItems;

        final BalloonItem item = getCurrentBalloon();
        // Placement runs later, from the container's message queue on the UI thread, not during
        // this call.
        if (item != null && (balloonShown || item.isBalloonVisible())) {
            BalloonPlacer runnable = new BalloonPlacer(this, item);
            balloonContainer.post(runnable);
        }
        for (final OverlayItem i : (List<OverlayItem>) clickableItems) {
            final BalloonItem balloon = (BalloonItem) i;
            // The loop computes visibility only while no balloon is marked shown. Otherwise the
            // returned list is empty.
            if (!balloonShown && balloon.isVisible()) {
                balloon.setOffset(mapView.toScreenPoint(balloon.getProjectedPoint()));

                final int dx = -balloon.getOffsetX() - balloon.getHalfWidth();
                final int dy = -balloon.getOffsetY() - balloon.getHalfHeight();

                ScreenPoint offset = balloon.getOffset();
                // Example: anchor (300, 400), zero shifts and halves, tailX 60, width 200, height
                // 120 and tailHeight 20 give top 240, bottom 260, width 200 and height 140. That
                // is a box above the anchor that includes the tail.
                int top = (int) offset.getX() + dx - balloon.getTailX();
                int bottom = (int) offset.getY() + dy - balloon.getHeight() - balloonRenderer.tailHeight;
                int width = dx + (int) offset.getX() + balloon.getWidth() - balloon.getTailX() - top;
                int height = dy + (int) offset.getY() - bottom;

                if (Utils.intersects(top, bottom, width, height, 0, 0, mapView.getRootView().getWidth(), mapView.getRootView().getHeight()))
                    visibleItems.add(balloon);
            }
        }
        return getDisplayedItems();
    }

    public BalloonItem getCurrentBalloon() {
        // Element 0 is the current balloon. setCurrentBalloon leaves exactly one item in the list.
        return (BalloonItem) getClickableItems().get(0);
    }

    public void setCurrentBalloon(BalloonItem balloon) {
        if (isVisible() && balloon != null && balloon.isVisible()) {
            clickableItems.clear();
            addItem(balloon);
            balloonShown = true;
        }
    }

    /**
     * Sends a synthetic down/up pair to the balloon under the given point.
     */
    private boolean dispatchTapToBalloon(float x, float y) {
        final int size = getDisplayedItems().size();
        for (int i = 0; i < size; i++) {
            BalloonItem balloonItem = (BalloonItem) ((List) getDisplayedItems()).get(i);
            if (balloonItem != null && isPointInBalloon(balloonItem, (int) x, (int) y)) {
                long downTime = SystemClock.uptimeMillis();
                // Both events share downTime, so the view sees them as one gesture. Pressed is
                // cleared afterwards because the tap ends it.
                MotionEvent downEvent =
                        MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
                balloonItem.dispatchTouch(downEvent);
                long upTime = SystemClock.uptimeMillis();
                MotionEvent upEvent =
                        MotionEvent.obtain(downTime, upTime, MotionEvent.ACTION_UP, x, y, 0);
                balloonItem.dispatchTouch(upEvent);
                balloonItem.setPressed(false);
                mapView.redraw();
                return true;
            }
        }
        return false;
    }

    private boolean isPointInBalloon(BalloonItem item, int x, int y) {
        ScreenPoint offset = item.getOffset();
        final int dy = -item.getOffsetY() - item.getHalfHeight();
        final int dx = -item.getOffsetX() - item.getHalfWidth();

        int top = (int) offset.getX() + dx - item.getTailX();
        int bottom = (int) offset.getY() + dy - item.getHeight() - balloonRenderer.tailHeight;
        int width = dx + (int) offset.getX() + item.getWidth() - item.getTailX() - top;
        // Here the height leaves out tailHeight, unlike getItemsInView. With the example numbers
        // it is 120, so a point over the tail is a miss.
        int height = dy + (int) offset.getY() - balloonRenderer.tailHeight - bottom;
        return Utils.containsPoint(top, bottom, width, height, x, y);
    }

    /**
     * Places the balloon tail and, if the balloon does not fit on screen, recenters the map.
     */
    public static void positionBalloon(BalloonOverlay overlay, BalloonItem balloon) {
        // recenter means the map must be recentred. It stays true when the tail had to be clamped,
        // and otherwise follows shiftedVertically.
        boolean recenter = true;

        ScreenPoint offsetInScreen = overlay.mapView.toScreenPoint(balloon.getProjectedPoint());

        // dx and dy are the balloon anchor on screen after the item's shifts and halves are
        // applied.
        int dx = (int) (offsetInScreen.getX()) - balloon.getOffsetX() - balloon.getHalfWidth();
        int dy = (int) (offsetInScreen.getY()) - balloon.getOffsetY() - balloon.getHalfHeight();

        // Both margins are in dp: density 2 gives a margin of 20 pixels and a bigMargin of 40.
        int margin = (int) (10 * overlay.balloonRenderer.getDensity());
        int bigMargin = (int) (20 * overlay.balloonRenderer.getDensity());
        int centerY = overlay.mapView.getRootView().getHeight() >> 1;
        int yt = centerY;
        int centerX = overlay.mapView.getRootView().getWidth() >> 1;
        int xt = centerX;

        int tailHeight = overlay.balloonRenderer.tailHeight;
        int tailWidth = overlay.balloonRenderer.tailWidth;

        int tail;
        boolean shiftedVertically;

        // If the balloon's top is above the screen, yt moves up by the overflow plus the margin.
        // dy 100, height 150 and tailHeight 20 give an overflow of -70, so yt = centerY - 70 -
        // margin.
        if (dy - balloon.getHeight() - tailHeight < 0) {
            yt += dy - balloon.getHeight() - tailHeight;
            yt -= margin;
            shiftedVertically = true;
        } else if (dy > overlay.mapView.getRootView().getHeight() - tailWidth) {
            yt += dy - overlay.mapView.getRootView().getHeight() + tailWidth;
            // Near the bottom, half the parent drawable's height is also added. This needs the
            // parent item that setBalloon sets.
            yt += (balloon.getParentItem().getDrawable() != null) ? balloon.getParentItem().getDrawable().getIntrinsicHeight() >> 1 : 0;
            yt += margin;
            shiftedVertically = true;
        } else {
            yt = centerY;
            shiftedVertically = false;
        }


        int width = overlay.mapView.getRootView().getWidth();
        tail = width - overlay.balloonRenderer.balloonOffset;
        // The tail is kept within bigMargin of either balloon edge. Any overflow the tail cannot
        // absorb is moved into xt.
        if ((balloon.getWidth() >> 1) + dx > tail - margin) {
            balloon.setTailX(balloon.getWidth() - tail + dx + margin);
            if (balloon.getTailX() > balloon.getWidth() - bigMargin) {
                balloon.setTailX(balloon.getWidth() - bigMargin);
                xt = balloon.getWidth() - tail + dx + margin - (balloon.getWidth() - bigMargin) + xt;
            } else
                recenter = shiftedVertically;
        } else if (dx - (balloon.getWidth() >> 1) < margin) {
            // At the left edge, dx 30 with margin 20 gives tailX 10. That is below bigMargin 40,
            // so tailX becomes 40 and xt drops by 30.
            balloon.setTailX(dx - margin);
            if (balloon.getTailX() < bigMargin) {
                balloon.setTailX(bigMargin);
                xt -= bigMargin - (dx - margin);
            } else
                recenter = shiftedVertically;
        } else {
            // When the balloon fits, the tail goes in the middle and only a vertical shift can ask
            // for recentering.
            balloon.setTailX(balloon.getWidth() >> 1);
            recenter = shiftedVertically;
        }

        // Recentering happens only after a balloon has been marked shown. The map is centered on
        // the map point under (xt, yt).
        if (recenter && BalloonOverlay.isBalloonShown(overlay)) {
            overlay.getMapView().centerOnPoint(overlay.mapView.toMapPoint(new ScreenPoint(xt, yt)));
        }
    }

    public static boolean isBalloonShown(BalloonOverlay overlay) {
        return overlay.balloonShown;
    }

    public static boolean setBalloonShown(BalloonOverlay overlay, boolean value) {
        overlay.balloonShown = value;
        return value;
    }

    public static BalloonRenderer getBalloonRenderer(BalloonOverlay balloonOverlay) {
        return balloonOverlay.balloonRenderer;
    }

    public static void showBalloon(BalloonOverlay overlay, BalloonItem balloon) {


        // The scale starts at 10 dp used as a percentage: density 2 gives scale 20, which
        // BalloonRenderer draws at 20% of full size.
        balloon.scale = 10f * overlay.balloonRenderer.getDensity();
        final BalloonListener listener = balloon.getBalloonListener();
        if (listener != null) {
            // The listener receives onBalloonShow before the animation task is posted to the root
            // view.
            listener.onBalloonShow(balloon);
        }

        BalloonAnimation task = new BalloonAnimation(overlay, balloon, listener);
        overlay.mapView.getRootView().post(task);
    }

    public static ViewGroup getBalloonContainer(BalloonOverlay overlay) {
        return overlay.balloonContainer;
    }

    public static MapController getMapViewOf(BalloonOverlay overlay) {
        return overlay.mapView;
    }

    public static MapController getMapViewFrom(BalloonOverlay overlay) {
        return overlay.mapView;
    }

    public static MapController getMapViewFor(BalloonOverlay overlay) {
        return overlay.mapView;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }
}
