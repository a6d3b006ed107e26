/*
 * Given a canvas and a single item, draws that item onto the canvas.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;

/**
 * Draws the items of an overlay.
 */
public interface PlaceRenderer {

    void draw(Canvas canvas, OverlayItem item);
}
