/*
 * Receives each gesture as its own call; MultiTouchDispatcher sends onScaleStep with the product
 * of pinch factors so far and sends onTwoFingerTap only after the last finger lifts.
 */
package unnamed;

/**
 * The gestures a TouchDispatcher reports, in the meaning MapController gives them: onDrag
 * is a drag step (dx, dy, from x, y), onFling a fling velocity, onDoubleTap a double tap,
 * onTwoFingerTap a two-finger tap, onScaleStep a pinch (focus and scale since it began).
 */
public interface MapGestureListener {

    void stopAnimation();

    void onDown(float x, float y);

    void onDrag(float dx, float dy, float x, float y);

    void onFling(float vx, float vy);

    void onScrollEnd(float x, float y);

    void onUp(float x, float y);

    void onSingleTap(float x, float y);

    void onDoubleTap(float x, float y);

    void onTwoFingerTap(float x, float y);

    void onLongPress(float x, float y);

    void onScaleStep(float x, float y, float scale);
}
