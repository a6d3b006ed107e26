/*
 * Circle map item of draw type 3 whose on-screen radius is set from outside, for example by a
 * zoom-dependent caller. All instances share one static oval ShapeDrawable. getBounds returns a
 * square with side 2·radius centred on the item's screen offset, and OverlayRenderer draws the
 * oval into that square.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class CircleOverlayItem extends ru.yandex.yandexmapkit.model.LocationMarker
{
	static Shape circleShape = new OvalShape();
	static ShapeDrawable circleDrawable = new ShapeDrawable(circleShape);
	private float screenRadius = 0;

	public float getScreenRadius()
	{
		return screenRadius;
	}

	public CircleOverlayItem()
	{
		// Center starts at 0,0 and radius at 0 until setScreenRadius is called.
		this(new GeoPoint(0, 0), circleDrawable);
	}

	private CircleOverlayItem(GeoPoint geopoint, Drawable drawable)
	{
		super(geopoint, drawable);
		setType(3);
		setFollowing(false);
		// The lowest value a byte can hold, so the circle sorts below every other z-index that is
		// set.
		setZIndex((byte) -128);
	}

	@Override
	public Rect getBounds()
	{
		float right;
		float bottom;
		float left;
		float top;
		float r = getScreenRadius();
		float point_x = getOffset().getX();
		float point_y = getOffset().getY();
		left = point_x - r;
		top = point_y - r;
		right = point_x + r;
		bottom = point_y + r;
		// Casting truncates toward zero. With offset (100, 50) and radius 20.5 this gives left 79,
		// top 29, right 120, bottom 70. The inherited bounds Rect is reused, so each call
		// overwrites the object returned by the previous call.
		bounds.left = (int) left;
		bounds.top = (int) top;
		bounds.right = (int) right;
		bounds.bottom = (int) bottom;
		return bounds;
	}

	public void setScreenRadius(float radius)
	{
		screenRadius = radius;
	}
}
