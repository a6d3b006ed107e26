/*
 * Marker of draw type 2 that holds a default drawable and an optional selected one. getDrawable
 * returns the selected drawable only while the item is following and that drawable is set, and it
 * stores the choice through setDrawable. The selected flag is separate and only drives the
 * renderer's tint.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class SelectableItem extends ru.yandex.yandexmapkit.model.LocationMarker
{
	private boolean selected = false;
	private Drawable selectedDrawable;
	private Drawable defaultDrawable;

	public SelectableItem(GeoPoint geopoint, Drawable drawable)
	{
		super(geopoint, drawable);
		// The default drawable is kept so that getDrawable can switch back to it after the
		// selected one has been set.
		defaultDrawable = drawable;
		setType(2);
		setZIndex((byte) 126);
		setFollowing(false);
	}
	
	public void setSelectedDrawable(Drawable drawable)
	{
		selectedDrawable = drawable;
	}
	
	public void setSelected(boolean isSelected)
	{
		selected = isSelected;
	}
	
	/**
	 * OverlayRenderer reads this flag, not isFollowing(), to decide the tint.
	 */
	boolean isSelected()
	{
		return selected;
	}
	
	@Override
	public Drawable getDrawable()
	{
		Drawable drawable;
		if (isFollowing() && selectedDrawable != null)
		{
			drawable = selectedDrawable;
			setDrawable(drawable);
		} else
		{
			// The default drawable is reinstalled before the inherited getter runs, so a selected
			// drawable set earlier does not remain after following ends.
			setDrawable(defaultDrawable);
			drawable = super.getDrawable();
		}
		return drawable;
	}
}
