package ru.yandex.yandexmapkit.map.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.l;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapEventListener;
import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.utils.Projection;

import unnamed.MutablePoint;
import unnamed.ScaleTextUpdater;

/**
 * The scale ruler: a line 100 dp long and the distance it covers on the ground at the map's zoom
 * and latitude, in metres or kilometres; it follows the map's events.
 */
public class ScaleView extends TextView implements MapEventListener {

    /** the text to show next */
    public StringBuilder a_3 = new StringBuilder();
    private final Paint line = new Paint();
    private final float ruler;
    private MapController controller;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ruler = 100 * context.getResources().getDisplayMetrics().density;
        line.setStrokeWidth(3);
    }

    public void setController(MapController controller) {
        this.controller = controller;
        controller.addEventListener(this);
        onMapEvent(null);
    }

    @Override
    public void onMapEvent(MapEvent event) {
        int x = controller.getMapMoverInstance().getX();
        int y = controller.getMapMoverInstance().getY();
        double lat = Projection.toGeoPoint(new MutablePoint(x, y)).getLat();
        double metres = ruler * Math.pow(2, 23 - controller.getZoom()) * Tile.getScaleFactor() / 2147483648.0
                * 40075016.686 * Math.cos(Math.toRadians(lat));
        synchronized (a_3) {
            a_3.setLength(0);
            if (metres >= 1000) {
                a_3.append(String.format(Locale.US, "%.1f ", metres / 1000)).append(getContext().getString(l.ymk_kilometers_short));
            } else {
                a_3.append(Math.round(metres)).append(' ').append(getContext().getString(l.ymk_meters_short));
            }
        }
        post(new ScaleTextUpdater(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, getHeight() - 2, ruler, getHeight() - 2, line);
    }
}
