/*
 * Represents a map point with an optional drawable whose screen rectangle is centered on the
 * point's projected position. The geo point is projected into pixels whenever it is set. The
 * overlay later supplies the screen offset, and getBounds combines that offset, the half size and
 * the offsetX/offsetY shifts into the rectangle used for drawing and hit tests. An attached
 * balloon receives the item's shifts and a link back to it.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

import unnamed.MutablePoint;

public class OverlayItem implements Comparable {
    protected Drawable drawable;
    protected ScreenPoint offset;
    protected boolean visible = true;
    protected byte zIndex = 0;
    protected GeoPoint geoPoint;
    /**
     * Projected form of geoPoint, recomputed whenever the geo point changes. compareDrawOrder
     * reads its y.
     */
    protected MutablePoint projectedPoint;
    protected int offsetY = 0;
    protected int offsetX = 0;
    protected Rect bounds = new Rect();
    private BalloonItem balloon;
    private int halfHeight = 0;
    private int halfWidth = 0;

    public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
        this.geoPoint = geoPoint;
        this.drawable = drawable;

        projectedPoint = Projection.toPixels(this.geoPoint, null);

        // Drawable reports -1 when it has no intrinsic size, and then both halves stay 0. A
        // 31-pixel width gives 31 >> 1 = 15.
        if (this.drawable != null && this.drawable.getIntrinsicWidth() != -1 && this.drawable.getIntrinsicHeight() != -1) {
            halfWidth = this.drawable.getIntrinsicWidth() >> 1;
            halfHeight = this.drawable.getIntrinsicHeight() >> 1;
        }

    }

    public void setZIndex(byte zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
        projectedPoint = Projection.toPixels(this.geoPoint, null);
        if (getBalloon() != null) {
            // Keeps the balloon at the same geographic point as its parent item.
            getBalloon().setGeoPoint(geoPoint);
        }
    }

    protected void setHalfHeight(int halfHeight) {
        this.halfHeight = halfHeight;
    }

    protected void setHalfWidth(int halfWidth) {
        this.halfWidth = halfWidth;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (this.drawable.getIntrinsicWidth() != -1 && this.drawable.getIntrinsicHeight() != -1) {
            halfWidth = this.drawable.getIntrinsicWidth() >> 1;
            halfHeight = this.drawable.getIntrinsicHeight() >> 1;
        }
    }

    public MutablePoint getProjectedPoint() {
        return projectedPoint;
    }


    public ScreenPoint getOffset() {
        return offset;
    }

    public void setOffset(ScreenPoint offset) {
        this.offset = offset;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public Rect getBounds() {
        Rect result;
        if (drawable != null) {
            // getOffset must already be set, which getItemsInView does. Example: offset (200,
            // 300), a 32x48 drawable and zero shifts give bounds (184, 276, 216, 324), centered on
            // the point. The same Rect is reused, so a later call overwrites a rectangle returned
            // earlier.
            final int x = -getHalfWidth() - getOffsetX();
            final int y = -getHalfHeight() - getOffsetY();
            bounds.left = (int) (x + getOffset().getX());
            bounds.top = (int) (y + getOffset().getY());
            bounds.right = bounds.left + drawable.getIntrinsicWidth();
            bounds.bottom = bounds.top + drawable.getIntrinsicHeight();
            result = bounds;
        } else {
            // Without a drawable, a new empty rectangle at (-1, -1) is returned.
            result = new Rect(-1, -1, -1, -1);
        }
        return result;
    }

    public BalloonItem getBalloon() {
        return balloon;
    }

    public void setBalloon(BalloonItem balloon) {
        this.balloon = balloon;
        if (balloon != null) {
            // The balloon's half width takes only offsetX, while its half height adds this item's
            // half height, which raises the balloon's anchor by half the drawable's height.
            this.balloon.setHalfWidth(offsetX);
            this.balloon.setHalfHeight(halfHeight + offsetY);
            this.balloon.setParentItem(this);
        }
    }

    public byte getZIndex() {
        return zIndex;
    }

    @Override
    public int compareTo(Object another) {
        return compareDrawOrder((OverlayItem) another);
    }

    /**
     * Orders items by z-index first, then by the projected y coordinate.
     */
    public int compareDrawOrder(final OverlayItem item) {

        // The z-index fills the high 32 bits and y the low bits, so the z-index decides first. For
        // example, z 1 with y 100 gives 4294967396, which is above z 0 with y 500, which gives
        // 500.
        final long thisNum = ((long) getZIndex()) << 32 | ((int) getProjectedPoint().y);
        final long anotherNum = ((long) item.getZIndex()) << 32 | ((int) item.getProjectedPoint().y);

        return thisNum < anotherNum ? -1 : (thisNum > anotherNum ? 1 : 0);
    }

    public int getHalfWidth() {
        return halfWidth;
    }

    public int getHalfHeight() {
        return halfHeight;
    }

}
