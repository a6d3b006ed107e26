package unnamed;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class SelectableItem extends ru.yandex.yandexmapkit.b.b.b 
{
	private boolean selected = false;
	private Drawable selectedDrawable;
	private Drawable defaultDrawable;

	public SelectableItem(GeoPoint geopoint, Drawable drawable)
	{
		super(geopoint, drawable);
		defaultDrawable = drawable;
		d(2);
		a((byte) 126);
		b(false);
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
	 * OverlayRenderer reads this flag, not r(), to decide the tint.
	 */
	boolean isSelected()
	{
		return selected;
	}
	
	@Override
	public Drawable c()
	{
		Drawable drawable;
		if (r() && selectedDrawable != null)
		{
			drawable = selectedDrawable;
			b(drawable);
		} else
		{
			b(defaultDrawable);
			drawable = super.c();
		}
		return drawable;
	}
}
