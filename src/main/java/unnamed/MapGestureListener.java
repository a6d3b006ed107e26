package unnamed;

/**
 * The gestures a TouchDispatcher reports, in the meaning MapController gives them: onPinchZoom
 * is a drag step (dx, dy, from x, y), onScroll a fling velocity, onFling a double tap,
 * onDoubleTapMove a two-finger tap, onScaleStep a pinch (focus and scale since it began).
 */
public interface MapGestureListener {

    void stopAnimation();

    void onDown(float x, float y);

    void onPinchZoom(float dx, float dy, float x, float y);

    void onScroll(float vx, float vy);

    void onScrollEnd(float x, float y);

    void onUp(float x, float y);

    void onSingleTap(float x, float y);

    void onFling(float x, float y);

    void onDoubleTapMove(float x, float y);

    void onLongPress(float x, float y);

    void onScaleStep(float x, float y, float scale);
}
