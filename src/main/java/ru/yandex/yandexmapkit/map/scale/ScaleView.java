/*
 * Finds the nearest MapView ancestor when attached and registers for its events. Each event or
 * size change recomputes the scale. The recomputation measures the distance from the map mover's
 * position to a point the view's width further right. It rounds that distance down to 1, 2 or 5
 * times a power of ten, sets barLength, and writes the label into nextText. It then posts
 * ScaleTextUpdater and invalidates. onDraw draws the bar under the text.
 */
package ru.yandex.yandexmapkit.map.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.TextView;

import ru.yandex.yandexmapkit.MapAnimator;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.MapStringIds;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;

import unnamed.MutablePoint;
import unnamed.ScaleTextUpdater;

/**
 * The scale ruler: a bar as long as the largest round distance (1, 2 or 5 times a power of ten)
 * that the view's width covers at the map's zoom and latitude, over the distance in
 * ymk_meters_short or ymk_kilometers_short. It follows the events of the MapView it sits in; they
 * come on the map's dispatch thread, so the text is built in nextText there and set by ScaleTextUpdater.
 */
public class ScaleView extends TextView implements MapEventListener {

    /** the text to show next */
    public StringBuilder nextText = new StringBuilder();
    private MapController controller;
    private volatile float barLength;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop stops at the first MapView found. If a controller is already set, the loop is
        // skipped, so the listener is added only once per view.
        for (ViewParent parent = getParent(); parent != null && controller == null; parent = parent.getParent()) {
            if (parent instanceof MapView) {
                controller = ((MapView) parent).getMapController();
                controller.addEventListener(this);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onMapEvent ignores its argument, so a resize recomputes the scale just as a map event
        // would.
        onMapEvent(null);
    }

    public void onMapEvent(MapEvent event) {
        int width = getWidth();
        // Before attach or layout there is no controller or width to measure with.
        if (controller == null || width == 0) {
            return;
        }
        MapAnimator mover = controller.getMapMoverInstance();
        MutablePoint left = new MutablePoint(mover.getX(), mover.getY());
        // Converts the view width from screen pixels to a map-plane delta, then offsets it by
        // left, so right lies width pixels to the right of left.
        MutablePoint right = controller.getMapRenderer().screenDeltaToMap(width, 0, null);
        right.x += left.x;
        right.y += left.y;
        GeoPoint a = Projection.toGeoPoint(left);
        GeoPoint b = Projection.toGeoPoint(right);
        double metres = Projection.distance(a.getLat(), a.getLon(), b.getLat(), b.getLon());
        // For example, 3700 m gives log10 ≈ 3.57, floor 3, so round is 1000. 3700 is below 5000
        // but at least 2000, so round becomes 2000. The bar is then width*2000/3700, about 54% of
        // the width, and the label reads "2" in kilometres.
        double round = Math.pow(10, Math.floor(Math.log10(metres)));
        round *= metres >= 5 * round ? 5 : metres >= 2 * round ? 2 : 1;
        // round never exceeds metres, so the bar is never longer than the view.
        barLength = (float) (width * round / metres);
        nextText.setLength(0);
        if (round < 1000) {
            nextText.append((long) round).append(' ').append(getContext().getString(MapStringIds.ymk_meters_short));
        } else {
            // round is 1, 2 or 5 times a power of ten that is at least 1000 here, so dividing by
            // 1000 loses nothing.
            nextText.append((long) round / 1000).append(' ').append(getContext().getString(MapStringIds.ymk_kilometers_short));
        }
        // The text is set later, on the UI thread, by ScaleTextUpdater. barLength is volatile, so
        // onDraw sees the new length.
        post(new ScaleTextUpdater(this));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getPaint().setColor(getCurrentTextColor());
        // The bar is 2 dp high, drawn along the bottom edge in the current text color.
        canvas.drawRect(0, getHeight() - 2 * getResources().getDisplayMetrics().density, barLength, getHeight(), getPaint());
    }
}
