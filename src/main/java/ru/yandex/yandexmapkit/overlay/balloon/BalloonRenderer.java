/*
 * Draws a balloon as its tail bitmap at the anchor plus the balloon's current bitmap, scaled
 * around the tail position. It also supplies the tail size and density used by the overlay's
 * layout code.
 */
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import ru.yandex.yandexmapkit.MapDrawableIds;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.PlaceRenderer;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class BalloonRenderer implements PlaceRenderer {

    private Bitmap tailBitmap;
    final int tailWidth;
    public final int tailHeight;
    public int balloonOffset = 50;
    private float density;

    public BalloonRenderer(Context context) {
        Resources resources = context.getResources();
        try {
            density = resources.getDisplayMetrics().density;
        } catch (Exception e) {
            density = 1;
        }

        tailBitmap = BitmapFactory.decodeResource(resources, MapDrawableIds.ymk_balloon_tail_black);

        tailWidth = tailBitmap.getWidth();
        tailHeight = tailBitmap.getHeight();

        // balloonOffset is 50 dp converted to pixels once: density 1.5 gives 75 pixels.
        balloonOffset = (int) (balloonOffset * density);
    }

    public float getDensity() {
        return density;
    }

    /**
     * Draws the tail at the anchor point and the balloon bitmap scaled by the item's scale percentage.
     */
    public void drawBalloon(Canvas canvas, BalloonItem balloonItem) {
        Bitmap bitmap = balloonItem.getCurrentBitmap();

        // Nothing is drawn before measureAndLayout has produced a bitmap, or after the bitmap has
        // been recycled.
        if (bitmap == null || bitmap.isRecycled())
            return;

        ScreenPoint offset = balloonItem.getOffset();

        final int dx = balloonItem.getOffsetX() - balloonItem.getHalfWidth();
        final int dy = balloonItem.getOffsetY() - balloonItem.getHalfHeight();

        // The scaled rectangle keeps the tail point fixed. Anchor (300, 400), zero shifts, tailX
        // 60, a 200x100 bitmap, scale 50 and tailHeight 20 give (270, 330, 370, 380).
        float top = offset.getX() + dx - balloonItem.getTailX() * balloonItem.scale / 100;
        float bottom = offset.getY() - tailHeight + dy - bitmap.getHeight() * balloonItem.scale / 100;
        float width = offset.getX() + dx + (bitmap.getWidth() - balloonItem.getTailX()) * balloonItem.scale / 100;
        float height = Math.round(offset.getY()) - tailHeight + dy;

        ScreenPoint tailDistance = offset;

        // The tail is centered on the anchor x with its bottom at the anchor y. It is drawn first,
        // so the balloon bitmap lies over it.
        float l = dx + tailDistance.getX() - (tailBitmap.getWidth() >> 1);
        float t = tailDistance.getY() + dy - tailBitmap.getHeight();
        canvas.drawBitmap(tailBitmap, l, t, null);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(top, bottom, width, height);

        canvas.drawBitmap(bitmap, src, dst, null);
    }

    @Override
    public void draw(Canvas canvas, OverlayItem place) {
        drawBalloon(canvas, (BalloonItem) place);
    }
}
