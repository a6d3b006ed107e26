/*
 * Exercises the user location layer on a live map screen. GPS fixes go through the Robolectric
 * LocationManager shadow, cell data through the TelephonyManager shadow, and reverse geocoding
 * through the screen's local server. Locations arrive asynchronously, so each test waits for the
 * layer's current marker or the map centre to change. centredOn compares the mover with a
 * projected point, so it works for any place the map has been moved to.
 */
package ru.yandex.yandexmapkit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.yandex.yandexmapkit.MapScreen;
import ru.yandex.yandexmapkit.MapViewIds;
import ru.yandex.yandexmapkit.map.GeocodeListener;
import ru.yandex.yandexmapkit.map.GeocodeResult;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.Projection;

import unnamed.MutablePoint;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserLocationTest {

    MapScreen screen;
    UserLocationLayer layer;

    @Before
    public void showMap() throws Exception {
        screen = new MapScreen();
        layer = screen.controller.getOverlayManager().getUserLocationLayer();
    }

    @After
    public void close() {
        screen.close();
    }

    /**
     * Each fix has speed 10 and the given bearing, and is stamped with both the wall clock and
     * elapsed realtime.
     */
    void fix(double lat, double lon, float bearing) {
        LocationManager manager = (LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(10);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    boolean centredOn(double lat, double lon) {
        MutablePoint point = Projection.toPixels(new GeoPoint(lat, lon), null);
        // Allows 4096 map units of slack on each axis, about 2 px at zoom 12, where one pixel
        // spans 2048 units.
        return Math.abs(screen.controller.getMapMoverInstance().getX() - point.x) < 4096
                && Math.abs(screen.controller.getMapMoverInstance().getY() - point.y) < 4096;
    }

    void inCell(String operator, int lac, int cid) {
        TelephonyManager phone = (TelephonyManager) screen.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator(operator);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        shadowOf(phone).setCellLocation(cell);
        // the map's location updates start again: the scanner reads the operator when it starts
        screen.controller.pauseOverlays();
        screen.controller.resumeOverlays();
    }

    @Test
    public void gpsFixPlacesTheMarkerAndFindMeRecentres() {
        fix(55.7539, 37.6208, 0);
        screen.waitUntil(() -> layer.getCurrentMarker() == layer.getGpsMarker() && centredOn(55.7539, 37.6208));
        assertEquals(55.7539, layer.getCurrentMarker().getGeoPoint().getLat(), 1e-9);

        // Moving away first is what makes the find-me click's recentring observable.
        screen.controller.centerOn(new GeoPoint(55.70, 37.50));
        screen.waitUntil(() -> centredOn(55.70, 37.50));
        screen.map.findViewById(MapViewIds.ymk_find_me).performClick();
        screen.waitUntil(() -> centredOn(55.7539, 37.6208));
    }

    @Test
    public void followModeTurnsTheMapByTheBearing() {
        fix(55.7539, 37.6208, 90);
        screen.waitUntil(() -> layer.getCurrentMarker() != null);
        // Follow mode is switched on after the first fix. A second fix with bearing 90 is then
        // needed before the map turns.
        layer.setFollowMode(true);
        SystemClock.sleep(600); // the tracker takes a fix every 500 ms at most
        fix(55.7540, 37.6208, 90);
        screen.waitUntil(() -> screen.controller.getMapRotator().getAngle() == 90);
    }

    @Test
    public void aCellLookupPlacesTheCellMarkerAndAnUnknownCellIsReported() {
        // A known cell gives a type 2 marker at the latitude the server holds for it. An unknown
        // cid instead brings up the not-found toast.
        inCell("25001", 7701, 10502);
        layer.recenter();
        screen.waitUntil(() -> layer.getCurrentMarker() != null && layer.getCurrentMarker().getType() == 2);
        assertEquals(55.7520, layer.getCurrentMarker().getGeoPoint().getLat(), 1e-4);

        inCell("25001", 7701, 99999);
        layer.recenter();
        screen.waitUntil(() -> "Your location was not found".equals(ShadowToast.getTextOfLatestToast()));

        // the address asked for the dropped marker comes after it
        assertNull(layer.getCurrentMarker());
        // With the marker gone, a geocode answer that arrives late must still be accepted by the
        // loader, which returns true.
        GeocodeResult place = new GeocodeResult();
        place.setTitle("Teatralny Proezd");
        assertTrue(layer.getLoader().onGeocodeResult(place));
    }

    @Test
    public void reverseGeocodingGivesTheNearestPlaceOrNullOnAServerError() throws Exception {
        final List<GeocodeResult> results = new ArrayList<GeocodeResult>();
        GeocodeListener listener = new GeocodeListener() {
            public boolean onGeocodeResult(GeocodeResult result) {
                results.add(result);
                return true;
            }
        };
        // A point near the server's place yields its title. Latitude 95 is out of range, and the
        // resulting server error reaches the listener as null.
        screen.controller.getUserAgent().requestPlacemark(listener, new GeoPoint(55.7600, 37.6180));
        screen.waitUntil(() -> results.size() == 1);
        assertEquals("Teatralny Proezd", results.get(0).getTitle());

        screen.controller.getUserAgent().requestPlacemark(listener, new GeoPoint(95, 37.6180));
        screen.waitUntil(() -> results.size() == 2);
        assertNull(results.get(1));
    }
}
