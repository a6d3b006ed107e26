/*
 * Draws an overlay item's drawable stretched to the item's current screen bounds, and draws
 * nothing when the item has no drawable.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DefaultRenderer implements PlaceRenderer {

    @Override
    public void draw(Canvas canvas, OverlayItem overlayItem) {
        final Drawable drawable = overlayItem.getDrawable();
        if (drawable != null) {
            drawable.setBounds(overlayItem.getBounds());
            drawable.draw(canvas);
        }
    }
}
