/*
 * Holds the display state the location layer keeps for each marker: accuracy radius, heading,
 * scale, time, a follow flag, and a numeric type. The layer reads the type to decide centering,
 * tap handling and circle scaling.
 */
package ru.yandex.yandexmapkit.model;

import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class LocationMarker extends OverlayItem {	
	private long time;
	private int radius = 0;
	private float heading = 0.0f;
	private float scale = 0.0f;
	private boolean following = false;
	private int type;
	

	
	public void setTime(long time) {
		this.time = time;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Package-private; the layer sets it from each updateLocation call.
	 */
	void setRadius(int radius) {
		this.radius = radius;
	}
	
	/**
	 * setFollowMode sets this on both layer markers together.
	 */
	protected void setFollowing(boolean following) {
		this.following = following;
	}
	
	public LocationMarker(GeoPoint point, Drawable defaultMarker) {
		super(point, defaultMarker);
	}
	
	protected void setType(int type) {
		this.type = type;
	}
	
	public int getRadius() {
		return radius;
	}

	public float getHeading() {
		return heading;
	}

	public float getScale() {
		return scale;
	}

	public int getType() {
		return type;
	}

	public boolean isFollowing() {
		return following;
	}
}
