/*
 * Builds the map widget by putting a MapCanvasView at child index 0 and the inflated button block
 * above it, then passes the buttons to the canvas's controller to wire up. Both constructors set
 * apiKey before calling init, so the key is already stored when the canvas receives this view.
 */
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The map widget: the map itself (a MapCanvasView) under its buttons (zoom in, zoom out, find
 * me, traffic, the scale). In a layout its API key is the plain attribute apiKey.
 */
public class MapView extends FrameLayout {

    private final String apiKey;
    private final MapCanvasView mapCanvas;

    public MapView(Context context, String apiKey) {
        super(context);
        this.apiKey = apiKey;
        mapCanvas = init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null namespace reads the unprefixed apiKey attribute; if the attribute is absent the
        // key stays null.
        apiKey = attrs.getAttributeValue(null, "apiKey");
        mapCanvas = init(context);
    }

    private MapCanvasView init(Context context) {
        MapCanvasView canvas = new MapCanvasView(context, this);
        addView(canvas, 0);
        // With attachToRoot false, inflate returns the block itself, and the explicit addView then
        // puts it after the canvas, on top of it.
        View buttons = LayoutInflater.from(context).inflate(MapLayoutIds.ymk_screen_buttons_layout, this, false);
        addView(buttons);
        canvas.getMapController().attachControls(buttons);
        return canvas;
    }

    /** Whether all maps share one memory cache of tiles: each map keeps its own. */
    public static boolean isTileCacheShared() {
        return false;
    }

    public String getApiKey() {
        return apiKey;
    }

    public MapController getMapController() {
        return mapCanvas.getMapController();
    }
}
