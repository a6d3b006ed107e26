/*
 * Tests of the MapAnimator that the controller returns from getMapMoverInstance. computeNight must
 * say night when it is local midnight at the user marker and day at local noon. setMapFlag must
 * switch the static tile size and empty the tile cache. @Before builds a new MapView for each
 * test. @After puts back the JVM's default time zone and a map flag of false, because both outlast
 * a single test: the time zone is process-wide and Tile.getTileSize is static.
 */
package ru.yandex.yandexmapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.yandex.yandexmapkit.map.Tile;
import ru.yandex.yandexmapkit.model.UserLocationLayer;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import unnamed.TileCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapAnimatorTest {

    /**
     * JUnit makes a new instance for each test, so this holds the default zone from before the
     * test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MapController controller;

    @Before
    public void createMap() {
        controller = new MapView(RuntimeEnvironment.getApplication(), "key").getMapController();
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // A flag of false puts Tile.getTileSize back at 128 for later tests, as the second test
        // checks.
        controller.getMapMoverInstance().setMapFlag(false);
    }

    @Test
    public void nightAtLocalMidnightDayAtLocalNoonAtTheMarker() {
        MapAnimator animator = controller.getMapMoverInstance();
        // no marker: the previous state (day)
        assertFalse(animator.computeNight());

        UserLocationLayer location = controller.getOverlayManager().getUserLocationLayer();
        // GPS mode is turned on before nightAt moves the layer's current marker.
        location.setGpsMode(true);
        assertTrue(nightAt(location, animator, 0));
        assertFalse(nightAt(location, animator, 12 * 60));
    }

    /** computeNight on the equator, where it is now the given local time (minutes after 0:00). */
    private static boolean nightAt(UserLocationLayer location, MapAnimator animator, int localMinutes) {
        // Minutes since midnight UTC, from 0 to 1439.
        int utcMinutes = (int) (System.currentTimeMillis() / 60000 % 1440);
        // The offset from UTC that makes the local time equal localMinutes, brought into
        // -720..719. For localMinutes 0 at 16:40 UTC (1000): -1000 % 1440 = -1000, + 1440 + 720 =
        // 1160, 1160 % 1440 = 1160, - 720 = 440, which is +7:20. The + 1440 is needed because
        // Java's % keeps the sign of a negative dividend.
        int offset = ((localMinutes - utcMinutes) % 1440 + 1440 + 720) % 1440 - 720;
        // An offset of 440 becomes "GMT+07:20".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:%02d", offset / 60, Math.abs(offset) % 60)));
        // The marker goes on the equator at the longitude where that offset is the local solar
        // time, at 4 minutes per degree: 440 / 4 = 110 degrees east.
        location.getCurrentMarker().setGeoPoint(new GeoPoint(0, offset / 4.0));
        return animator.computeNight();
    }

    @Test
    public void setMapFlagSwitchesTheTileSizeAndClearsTheCaches() {
        TileCache tiles = controller.getTileCache().getCache();
        // The key uses the same four numbers as the Tile, so get(key) finds the entry put here.
        long key = Tile.getKey(1, 1, 2, 1);
        tiles.put(key, new Tile(null, key, 1, 1, 2, 1, "map", false, false));

        controller.getMapMoverInstance().setMapFlag(true);
        assertEquals(256, Tile.getTileSize());
        // Switching the flag on must both set 256 px tiles and empty the cache that held the tile.
        assertNull(tiles.get(key));

        controller.getMapMoverInstance().setMapFlag(false);
        assertEquals(128, Tile.getTileSize());
    }
}
