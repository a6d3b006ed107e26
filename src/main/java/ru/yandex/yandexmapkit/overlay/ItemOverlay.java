/*
 * Holds a list of map items, works out which of them are on screen, and routes taps on them to
 * their balloons. getItemsInView recomputes each item's screen offset and refills visibleItems.
 * findItemAt, onTap and hasItemAt search only the items kept by the last such call, so it must run
 * before hit tests give current results. Overlays sort by z-index, and the map controller passed
 * in supplies projection, screen size and the balloon overlay.
 */
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonOverlay;
import ru.yandex.yandexmapkit.utils.Utils;

import unnamed.IdGenerator;

public class ItemOverlay implements Comparable {
    private final int uniqueId;
    protected MapController mapView;
    /**
     * Every item added to the overlay. getClickableItems hands out copies, so changing a returned
     * list leaves this one as it is.
     */
    protected List clickableItems;
    /**
     * Rebuilt by each getItemsInView call. It holds only the items whose bounds met the screen at
     * that time.
     */
    protected List visibleItems;
    private byte zIndex;
    private PlaceRenderer renderer;
    private boolean visible;

    public ItemOverlay(MapController mapView) {
        this.uniqueId = IdGenerator.nextId();
        this.visible = true;
        this.clickableItems = new ArrayList();
        this.visibleItems = new ArrayList();
        this.mapView = mapView;
        this.renderer = new DefaultRenderer();
    }

    public boolean onTouchDown(MotionEvent event) {
        return false;
    }

    public boolean onTouchUp(MotionEvent event) {
        return false;
    }

    public boolean onLongTap(float x, float y) {
        return false;
    }

    public boolean onTap(float x, float y) {
        final OverlayItem item = findItemAt(x, y);
        // A hit counts as handled even when the item has no balloon, so the tap is consumed either
        // way.
        boolean handled = item != null;
        if (item != null) {
            if (item.getBalloon() != null) {
                BalloonOverlay overlay = mapView.getOverlayManager().getBalloonOverlay();
                // Tapping the item whose balloon is already the visible current one calls
                // stopAnimation instead of asking the map to show the balloon.
                if (overlay.getCurrentBalloon().equals(item.getBalloon()) && overlay.isVisible()
                        && item.getBalloon().isVisible()) {
                    mapView.stopAnimation();
                } else {
                    mapView.onOverlayItemTapped(item.getBalloon());
                }
            }
        }

        return handled;
    }

    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    public boolean hasItemAt(float x, float y) {
        final OverlayItem item = findItemAt(x, y);
        return item != null;
    }

    public boolean onScroll(float dx, float dy, float x, float y) {
        return false;
    }

    public boolean onTouchRelease(float x, float y) {
        return false;
    }

    public MapController getMapView() {
        return mapView;
    }

    public List getItemsInView() {
        visibleItems.clear();
        if (!isVisible())
            return visibleItems;
        // The offset must be set before getBounds is read, because getBounds adds it to the
        // drawable's half size.
        for (OverlayItem item : (List<OverlayItem>) getClickableItems()) {
            try {
                if (item.isVisible() && item.getDrawable() != null) {
                    item.setOffset(mapView.toScreenPoint(item.getProjectedPoint()));
                    // The screen rectangle spans the root view from (0, 0). An item only partly on
                    // screen still intersects it and is kept.
                    if (Utils.intersects(item.getBounds(), new Rect(0, 0,
                            mapView.getRootView().getWidth(), mapView.getRootView().getHeight())))
                        visibleItems.add(item);
                }
            } catch (Throwable t) {
                // items that cannot be positioned are skipped
            }
        }
        return getDisplayedItems();
    }

    private void hideItemBalloon() {
        if (mapView != null && mapView.getOverlayManager() != null) {
            BalloonOverlay overlay = mapView.getOverlayManager().getBalloonOverlay();
            if (overlay != null && overlay.isVisible()) {
                BalloonItem item = overlay.getCurrentBalloon();
                // Only a balloon whose parent item is in this overlay's list triggers
                // stopAnimation here.
                if (item != null && item.isVisible() && clickableItems.contains(item.getParentItem())) {
                    mapView.stopAnimation();
                }
            }
        }
    }

    public int compareZIndex(ItemOverlay itemOverlay) {
        // Sorts by descending z-index: an overlay with 126 compared with one with 0 gives -1, so
        // the higher value comes first in a sorted list.
        return getZIndex() > itemOverlay.getZIndex() ? -1 : (getZIndex() < itemOverlay.getZIndex() ? 1 : 0);
    }

    public void setZIndex(byte zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideItemBalloon();
    }

    public boolean isVisible() {
        return visible;
    }

    public void addItem(final OverlayItem overlayItem) {
        // No duplicate check is made, so an item added twice appears twice in every list.
        clickableItems.add(overlayItem);
    }

    public void setRenderer(PlaceRenderer renderer) {
        this.renderer = renderer;
    }

    public PlaceRenderer getRenderer() {
        return renderer;
    }

    public List getClickableItems() {
        return new ArrayList(clickableItems);
    }

    protected List getDisplayedItems() {
        return new ArrayList(visibleItems);
    }

    public byte getZIndex() {
        return zIndex;
    }

    @Override
    public int compareTo(Object another) {
        return compareZIndex((ItemOverlay) another);
    }

    protected OverlayItem findItemAt(final float x, final float y) {
        List displayed = getDisplayedItems();
        for (Object entry : displayed) {
            OverlayItem item = (OverlayItem) entry;
            if (item.getProjectedPoint() != null) {
                final Rect bounds = item.getBounds();
                // The first displayed item whose bounds hold the point wins, in list order. x and
                // y are truncated to int.
                if (Utils.containsPoint(bounds, (int) x, (int) y))
                    return item;
            }
        }
        return null;
    }

    public int getUniqueId() {
        return uniqueId;
    }


}
