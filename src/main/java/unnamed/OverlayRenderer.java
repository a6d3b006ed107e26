package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import ru.yandex.yandexmapkit.overlay.a_2;

/**
 * Draws map items by their q() type: 1 rotated drawable, 2 selectable with tint, 3 filled and
 * outlined circle.
 */
public class OverlayRenderer implements a_2
{
	Paint fillPaint;
	Paint strokePaint;

	public OverlayRenderer()
	{
		Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		fillPaint = new Paint();
		fillPaint.setColor(0x33bb9f82);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setColor(0xff968373);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
	}

	public void drawItem(Canvas canvas, ru.yandex.yandexmapkit.b.b.b item)
	{
		item.l();
		item.j();
		item.m();
		item.i();

		// Types other than 1 to 3 draw nothing.
		switch (item.q())
		{
		case 1:
			Drawable drawable = item.c();
			if (!item.r())
			{
				// Rotates by p() around the point h(). save/restore keeps the rotation from
				// affecting later items.
				canvas.save();
				canvas.rotate(item.p(), item.h().a(), item.h().b());
				drawable.setBounds(item.c_());
				drawable.draw(canvas);
				canvas.restore();
			} else
			{
				drawable.setBounds(item.c_());
				drawable.draw(canvas);
			}
			break;
		case 2:
			// Type 2 items must be SelectableItem, or the cast throws.
			SelectableItem selectableItem = (SelectableItem) item;
			Drawable d = item.c();
			d.setBounds(item.c_());
			if (selectableItem.isSelected())
			{
				// The tint is cleared for unselected items so an earlier tint on the drawable does
				// not remain.
				d.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
			} else
			{
				d.clearColorFilter();
			}
			d.draw(canvas);
			break;
		case 3:
			// The drawable is drawn twice, fill then outline, with each paint copied in first. The
			// fill alpha 0x33 is 51/255, about 20% opaque.
			ShapeDrawable circleDrawable = (ShapeDrawable) item.c();
			Paint pp = circleDrawable.getPaint();
			pp.set(fillPaint);
			circleDrawable.setBounds(item.c_());
			circleDrawable.draw(canvas);
			pp = circleDrawable.getPaint();
			pp.set(strokePaint);
			circleDrawable.setBounds(item.c_());
			circleDrawable.draw(canvas);
			break;
		}
	}

	@Override
	public void a(Canvas canvas, ru.yandex.yandexmapkit.b.d mapBase)
	{
		drawItem(canvas, (ru.yandex.yandexmapkit.b.b.b) mapBase);

	}
}
