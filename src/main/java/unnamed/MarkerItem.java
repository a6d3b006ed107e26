package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Item of draw type 1, drawn rotated by its heading unless it is following. declinationKnown is set
 * once LocationTracker has built a geomagnetic field for it.
 */
public class MarkerItem extends ru.yandex.yandexmapkit.model.LocationMarker
{
	private MutablePoint previousPoint = null;
	private boolean declinationKnown = false;

	public MarkerItem(GeoPoint geopoint, Drawable drawable) 
	{
		super(geopoint, drawable);
		setType(1);
		setFollowing(false);
		setZIndex((byte) 126);
	}

	public void setPreviousPoint(MutablePoint point)
	{
		previousPoint = point;
	}

	public void setDeclinationKnown(boolean known)
	{
		declinationKnown = known;
	}

	public boolean isDeclinationKnown()
	{
		return declinationKnown;
	}

	public MutablePoint getPreviousPoint()
	{
		return previousPoint;
	}
}
