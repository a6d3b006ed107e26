package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Item of draw type 1, drawn rotated by its heading unless it is following. selected is set once
 * LocationTracker has built a geomagnetic field for it.
 */
public class MarkerItem extends ru.yandex.yandexmapkit.model.LocationMarker
{
	private MutablePoint balloon2 = null;
	private boolean selected = false;

	public MarkerItem(GeoPoint geopoint, Drawable drawable) 
	{
		super(geopoint, drawable);
		setType(1);
		setFollowing(false);
		setZIndex((byte) 126);
	}

	public void setBalloon(MutablePoint balloon)
	{
		balloon2 = balloon;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public MutablePoint getBalloon2()
	{
		return balloon2;
	}
}
