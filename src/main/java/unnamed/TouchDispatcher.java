/*
 * Turns the map's raw touch stream into MapGestureListener calls through an Android
 * GestureDetector. dispatch wraps the detector. On down it stops animation and reports the down
 * before the detector sees the event. On up it runs after the detector, reading the scrolled and
 * doubleTapped flags that the detector's callbacks set while handling that same up. Scroll steps
 * are summed in dragX and dragY until one of them passes a pixel.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns one finger's touch events into MapGestureListener calls: down, drag steps, fling, tap,
 * double tap, long press, and on release the end of a scroll and the release; a double tap
 * zooms once its second release is done with.
 */
public class TouchDispatcher extends GestureDetector.SimpleOnGestureListener {

    protected final MapGestureListener listener;
    private final GestureDetector detector;
    /**
     * Set by onDoubleTapEvent; read and cleared by dispatch on the up event.
     */
    private boolean doubleTapped;
    private boolean scrolled;
    /**
     * Scroll distance not yet reported. Nothing resets it on down, so a remainder carries into the
     * next gesture.
     */
    private float dragX, dragY;

    public TouchDispatcher(Context context, MapGestureListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, this);
    }

    public void dispatch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.stopAnimation();
            listener.onDown(event.getX(), event.getY());
        }
        // The detector runs before the up checks, so flags set while it handles this up are
        // already visible.
        detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (scrolled) {
                scrolled = false;
                listener.onScrollEnd(event.getX(), event.getY());
            }
            // onScrollEnd comes before onUp, and onDoubleTap after it.
            listener.onUp(event.getX(), event.getY());
            if (doubleTapped) {
                doubleTapped = false;
                listener.onDoubleTap(event.getX(), event.getY());
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolled = true;
        // Multi-pointer moves still mark the gesture as scrolled but are not reported as drags.
        if (e2.getPointerCount() == 1) {
            // steps of a pixel, which the controller ignores, are gathered until they pass its rule
            dragX += distanceX;
            dragY += distanceY;
            // Example: steps of 0.6 and 0.7 pixels sum to 1.3 on x, which passes the test and goes
            // out as one drag of 1.3 before both sums return to 0.
            if (Math.abs(dragX) > 1 || Math.abs(dragY) > 1) {
                listener.onDrag(dragX, dragY, e2.getX(), e2.getY());
                dragX = dragY = 0;
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        listener.onFling(velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The detector confirms a single tap only when no second tap followed, so a double tap
        // never also reports one.
        listener.onSingleTap(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Called for each event of the second tap. The flag is overwritten every time, so it ends
        // true only when the last event seen is that tap's up.
        doubleTapped = e.getActionMasked() == MotionEvent.ACTION_UP;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongPress(e.getX(), e.getY());
    }
}
