/*
 * A balloon is an overlay item with no drawable that shows an inflated view as a cached bitmap
 * above its parent item. measureAndLayout must run before drawing or touch dispatch. It sizes the
 * view, captures a normal and a pressed bitmap, and sets width, height and tailX, which the
 * overlay and the renderer read. Touches reach the real view through dispatchTouch, shifted from
 * screen coordinates. Clicks on the container and the text view go to one shared click dispatcher,
 * and the listener is recorded per view.
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.yandex.yandexmapkit.MapViewIds;
import ru.yandex.yandexmapkit.MapLayoutIds;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import unnamed.ClickDispatcher;

public class BalloonItem extends OverlayItem {

    /**
     * Maps each view that gets the click listener to the balloon listener. setBalloonListener
     * fills it.
     */
    public Map listenersByView;
    protected int width;
    protected int height;
    protected int tailX;
    protected float density;
    protected Bitmap normalBitmap;
    protected Bitmap pressedBitmap;
    protected ViewGroup container;
    protected TextView textView;
    private CharSequence text;
    private OverlayItem parentItem;
    private BalloonListener balloonListener;
    private View.OnClickListener clickListener;
    private boolean balloonVisible;
    private boolean pressed;
    /**
     * Drawing size in percent. The renderer divides by 100, so 100 is full size.
     */
    public float scale;

    public BalloonItem(Context context, GeoPoint geoPoint) {
        super(geoPoint, null);

        this.clickListener = new ClickDispatcher(this);
        this.balloonVisible = false;
        this.pressed = false;
        this.scale = 100;
        // 127 is the largest byte value, so a balloon sorts after any item with a lower z-index in
        // compareDrawOrder.
        setZIndex((byte) 127);

        listenersByView = new HashMap();
        Resources res = context.getResources();
        try {
            // If the display metrics cannot be read, density falls back to 1 so the dp-based sizes
            // stay defined.
            density = res.getDisplayMetrics().density;
        } catch (Exception e) {
            density = 1;
        }

        inflateView(context);
    }


    /**
     * Measures the balloon view, trims the text to its widest line and
     * caches the normal and pressed bitmaps.
     */
    public View measureAndLayout(int maxWidth, int maxHeight) {

        View view = container;

        if (textView != null) {
            textView.setMaxWidth(maxWidth);
            if (text != null) textView.setText(text);
        }

        // The first pass measures at up to maxWidth with unbounded height, so long text wraps at
        // that width.
        view.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, (view.getMeasuredWidth() > maxWidth) ? maxWidth : view.getMeasuredWidth(), view.getMeasuredHeight());

        float maxLineWidth = 0;
        if (textView != null) {

            int lineCount = textView.getLayout().getLineCount();
            for (int i = 0; i < lineCount; i++) {
                float x = textView.getLayout().getLineWidth(i);
                if (!(maxLineWidth < x))
                    continue;
                maxLineWidth = x;
            }
            textView.setMaxWidth((int) maxLineWidth);
        }

        view.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, (view.getMeasuredWidth() > maxWidth) ? maxWidth : view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);

        // The unpressed and pressed states are captured separately. Copying each cache bitmap
        // keeps it after destroyDrawingCache releases the cache.
        view.setPressed(false);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null)
            this.normalBitmap = Bitmap.createBitmap(bitmap);

        view.destroyDrawingCache();
        view.setPressed(true);
        bitmap = view.getDrawingCache();
        if (bitmap != null)
            this.pressedBitmap = Bitmap.createBitmap(bitmap);

        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        view.setPressed(false);

        height = normalBitmap.getHeight() + maxHeight;
        width = normalBitmap.getWidth();
        // tailX starts twice 15 dp in from the right edge. With density 2 and width 200 it is 200
        // - (30 << 1) = 140.
        tailX = width - ((int) (15 * density) << 1);


        return container;
    }


    /**
     Inflate view from resources
     */
    public void inflateView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated root becomes the container. textView is replaced only if the layout has
        // that view.
        View insideView = inflater.inflate(MapLayoutIds.ymk_balloon_default_layout, null);

        TextView textView = (TextView) insideView.findViewById(MapViewIds.ymk_balloon_text_view);

        container = (ViewGroup) insideView;

        if (textView != null)
            this.textView = textView;
    }

    public void setText(CharSequence text) {
        // The text is only stored here. It reaches the view in measureAndLayout.
        this.text = text;
        setBalloonVisible(true);
    }

    public void setBalloonListener(BalloonListener balloonListener) {
        this.balloonListener = balloonListener;
        listenersByView.put(container, balloonListener);
        container.setOnClickListener(clickListener);

        if (textView != null) {
            listenersByView.put(textView, balloonListener);
            textView.setOnClickListener(clickListener);
        }
    }

    public void setBalloonVisible(boolean balloonVisible) {
        this.balloonVisible = balloonVisible;
    }

    public boolean isBalloonVisible() {
        return balloonVisible;
    }

    /**
     * Forwards a copy of the event to the balloon view, translated into its coordinates.
     */
    public boolean dispatchTouch(MotionEvent event) {
        MotionEvent copyEvent = MotionEvent.obtain(event);
        // A copy is shifted so the caller's event keeps its coordinates. The shift subtracts the
        // screen offset and adds tailX, height and the halves.
        copyEvent.offsetLocation(-getOffset().getX() + getTailX() + getHalfWidth(),
                -getOffset().getY() + getHeight() + getHalfHeight());
        return container.dispatchTouchEvent(copyEvent);
    }

    public OverlayItem getParentItem() {
        return parentItem;
    }

    public void setParentItem(OverlayItem parentItem) {
        this.parentItem = parentItem;
    }

    public BalloonListener getBalloonListener() {
        return balloonListener;
    }

    boolean isPressed() {
        return pressed;
    }

    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTailX() {
        return tailX;
    }


    public void setTailX(int tailX) {
        this.tailX = tailX;
    }

    public Bitmap getCurrentBitmap() {
        // The pressed bitmap is shown while the overlay marks the balloon pressed during a touch.
        return pressed ? pressedBitmap : normalBitmap;
    }
}
