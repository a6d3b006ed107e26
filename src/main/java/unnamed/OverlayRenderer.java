/*
 * Renders overlay items by casting each one to LocationMarker and drawing its drawable into its
 * getBounds rectangle. Types with no case are skipped. The two paints are built once and copied
 * into the circle drawable's own paint on every circle draw, so that shared drawable always holds
 * whichever paint was applied last.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import ru.yandex.yandexmapkit.model.LocationMarker;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.PlaceRenderer;

/**
 * Draws map items by their type: 1 rotated drawable, 2 selectable with tint, 3 filled and
 * outlined circle.
 */
public class OverlayRenderer implements PlaceRenderer
{
	Paint fillPaint;
	Paint strokePaint;

	public OverlayRenderer()
	{
		fillPaint = new Paint();
		// In ARGB the alpha byte 0x33 is about 20 % opacity, so the map shows through the fill.
		fillPaint.setColor(0x33bb9f82);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setColor(0xff968373);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
	}

	public void drawItem(Canvas canvas, LocationMarker item)
	{

		switch (item.getType())
		{
		case 1:
			Drawable drawable = item.getDrawable();
			// Following items are drawn without rotation.
			if (!item.isFollowing())
			{
				// Rotates by the heading around the screen point. save/restore keeps the rotation from
				// affecting later items.
				canvas.save();
				canvas.rotate(item.getHeading(), item.getOffset().getX(), item.getOffset().getY());
				drawable.setBounds(item.getBounds());
				drawable.draw(canvas);
				canvas.restore();
			} else
			{
				drawable.setBounds(item.getBounds());
				drawable.draw(canvas);
			}
			break;
		case 2:
			// The cast relies on type 2 being set only by the SelectableItem constructor.
			SelectableItem selectableItem = (SelectableItem) item;
			Drawable itemDrawable = item.getDrawable();
			itemDrawable.setBounds(item.getBounds());
			if (selectableItem.isSelected())
			{
				// Multiplying by opaque blue zeroes the red and green channels. The filter stays
				// on the drawable, which is why the unselected branch clears it.
				itemDrawable.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
			} else
			{
				itemDrawable.clearColorFilter();
			}
			itemDrawable.draw(canvas);
			break;
		case 3:
			ShapeDrawable circleDrawable = (ShapeDrawable) item.getDrawable();
			Paint paint = circleDrawable.getPaint();
			// Fill and outline are drawn with the same drawable and bounds, with the outline
			// second so it sits on top of the fill.
			paint.set(fillPaint);
			circleDrawable.setBounds(item.getBounds());
			circleDrawable.draw(canvas);
			paint = circleDrawable.getPaint();
			paint.set(strokePaint);
			circleDrawable.setBounds(item.getBounds());
			circleDrawable.draw(canvas);
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, OverlayItem item)
	{
		// An item that is not a LocationMarker makes this cast throw ClassCastException.
		drawItem(canvas, (LocationMarker) item);

	}
}
