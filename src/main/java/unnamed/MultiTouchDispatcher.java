/*
 * Feeds every event to the scale detector first, then watches the second finger to tell a
 * two-finger tap from a pinch, then passes the event on to TouchDispatcher. A tap is recorded when
 * the second finger lifts and is reported only after the last finger is up.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds two fingers to TouchDispatcher: a pinch scales the map, a short two-finger tap without
 * a pinch zooms out.
 */
public class MultiTouchDispatcher extends TouchDispatcher implements ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1;
    private boolean scaled;
    private long secondDownTime;
    private PointF tap;

    public MultiTouchDispatcher(Context context, MapGestureListener listener) {
        super(context, listener);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void dispatch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Timing and the pinch flag restart whenever a second finger comes down.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            secondDownTime = event.getEventTime();
            scaled = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2
                && !scaled && event.getEventTime() - secondDownTime < 300) {
            // getPointerCount still counts the lifting finger, so 2 means one of two fingers rose.
            // Within 300 ms and with no onScale call, this counts as a tap at their midpoint.
            tap = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        }
        super.dispatch(event);
        // the zoom-out starts once the last finger's release is done with, as a double tap's zoom
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tap != null) {
            listener.onTwoFingerTap(tap.x, tap.y);
            tap = null;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1;
        // Returning true lets the detector go on sending onScale for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply, so onScaleStep gets the scale since the pinch began: 1.1 then 1.1
        // gives 1.21.
        scale *= detector.getScaleFactor();
        scaled = true;
        listener.onScaleStep(detector.getFocusX(), detector.getFocusY(), scale);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
