/*
 * Receives platform location callbacks and copies accepted fixes into the user location layer's
 * GPS marker, then signals the layer through its Handler with message codes. attach registers for
 * GPS updates every 500 ms with no distance filter. detach unregisters, cancels pending message 2
 * and drops the layer and marker, after which fixes are ignored. fixObtained records whether a
 * usable fix exists and is cleared by a disabled provider or any status other than AVAILABLE. Each
 * accepted fix pushes message 2 20 s ahead, so that message fires only after fixes stop arriving.
 */
package unnamed;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class LocationTracker implements LocationListener 
{
	ru.yandex.yandexmapkit.model.UserLocationLayer layer = null;
	MarkerItem marker;
	private boolean fixObtained;
	private LocationManager locationManager;
	
	public LocationTracker(ru.yandex.yandexmapkit.model.UserLocationLayer userLocation)
	{
		layer = userLocation;
		Context context = layer.getContext();
		marker = layer.getGpsMarker();
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void fireStatusUpdate()
	{
		// Reporting TEMPORARILY_UNAVAILABLE clears fixObtained and, with a layer attached, sends
		// message 1.
		onStatusChanged(null, LocationProvider.TEMPORARILY_UNAVAILABLE, Bundle.EMPTY);	
	}

	public void attach(ru.yandex.yandexmapkit.model.UserLocationLayer userLocation)
	{
		layer = userLocation;
		marker = layer.getGpsMarker();
		if (locationManager != null)
		{
			try 
			{
				// requestLocationUpdates throws IllegalArgumentException when the provider does
				// not exist. The exception is swallowed, so no updates arrive.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
			} catch (IllegalArgumentException e) 
			{
			}
		}
	}
	
	public boolean hasFix()
	{
		return fixObtained;
	}
	
	public void detach()
	{
		if (layer!=null)
		{
			Handler handler = layer.getHandler();
			if (handler != null) 
			{
				handler.removeMessages(2);
			}
		}
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
			fixObtained = false;
		}
		layer = null;
		marker = null;
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		if (layer == null) 
		{
			return;
		}
		// GPS fixes are always accepted. Fixes from other providers need an accuracy under 100 m,
		// so a network fix with accuracy 150 is dropped and one with 40 is kept.
		if (location == null || (!LocationManager.GPS_PROVIDER.equals(location.getProvider())
				&& (!location.hasAccuracy() || location.getAccuracy() >= 100)))
		{
			return;
		}
		
		Handler handler = layer.getHandler();
		// On the first fix, pending message 1 is cancelled and the compass is switched on if
		// it is off.
		if (!fixObtained && handler != null) 
		{
			handler.removeMessages(1);
			CompassListener compass = layer.getCompass();
			if (compass != null && !compass.isActive()) 
			{
				compass.activate();
			}
		}
		
		if (fixObtained)
		{
			// The previous point is saved only when an earlier fix exists, so the first fix leaves
			// it as it was.
			marker.setPreviousPoint(marker.getProjectedPoint());
		}
		
		fixObtained = true;
		
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		marker.setGeoPoint(new GeoPoint(lat, lon));
		if (!marker.isDeclinationKnown()) 
		{
			try 
			{
				// Built only while the declination is not known. On success it becomes known, so
				// later fixes skip this. An exception leaves it unknown to retry on the next fix.
				GeomagneticField geomagnetic = new GeomagneticField((float) lat, (float) lon,
						(float) location.getAltitude(), System.currentTimeMillis());
				geomagnetic.getDeclination();
				marker.setDeclinationKnown(true);
			} catch (Exception ex) 
			{
				
			}
		}
		// speed in km/h
		marker.setScale(location.hasSpeed() ? (location.getSpeed() * 3.6f) : 0);
		if (location.hasBearing()) 
		{
			CompassListener compass = layer.getCompass();
			// Bearing is applied only when the speed is at least 5. Applying it switches off the
			// compass.
			if (marker.getScale() >= 5.0f) 
			{
				if (compass != null && compass.isActive()) 
				{
					compass.deactivate();
				}
				// Example: a speed of 1.5 m/s becomes 5.4 km/h, so the bearing is applied. At 1
				// m/s (3.6 km/h) the earlier heading is kept.
				marker.setHeading(location.getBearing());
			}
		}
		marker.setTime(location.getTime());
		if (handler != null) 
		{
			// Sent after every accepted fix. MapHandler handles 6 by switching GPS mode on and
			// refreshing the layer.
			handler.sendEmptyMessage(6);
		}
		if (handler != null) 
		{
			handler.removeMessages(2);
			// Removing before re-sending keeps one pending message 2, with its deadline 20 s after
			// the latest fix.
			handler.sendEmptyMessageDelayed(2, 20000);
		}
		return;
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		fixObtained = false;
		if (layer != null) 
		{
			layer.getHandler().sendEmptyMessage(1);
		}
		return;
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		return;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		// Only AVAILABLE counts as a fix. Otherwise message 1 is sent, and when AVAILABLE any
		// pending message 1 is cancelled.
		fixObtained = status == LocationProvider.AVAILABLE;
		Handler handler = layer != null ? layer.getHandler() : null;
		if (handler != null) 
		{
			if (!fixObtained)
			{
				handler.sendEmptyMessage(1);
			} else 
			{
				handler.removeMessages(1);
			}
		}
		return;
	}
}
