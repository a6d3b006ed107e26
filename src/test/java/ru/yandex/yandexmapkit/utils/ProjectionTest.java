/*
 * Checks Projection round trips. A fixed map point must decode to central Moscow within 0.001
 * degrees and encode back within 2 units. A southern latitude must survive the round trip to 1e-6,
 * with toPixels given either null or a point to fill.
 */
package ru.yandex.yandexmapkit.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MutablePoint;

public class ProjectionTest {

    @Test
    public void mapsTheDefaultCentreToMoscowAndBack() {
        GeoPoint moscow = Projection.toGeoPoint(new MutablePoint(1298148171L, 673221848L));
        assertEquals(55.754, moscow.getLat(), 0.001);
        assertEquals(37.619, moscow.getLon(), 0.001);

        MutablePoint back = Projection.toPixels(moscow, null);
        assertEquals(1298148171L, back.x, 2);
        assertEquals(673221848L, back.y, 2);
        MutablePoint south = Projection.toPixels(new GeoPoint(-33.9, 18.4), new MutablePoint());
        assertEquals(-33.9, Projection.toGeoPoint(south).getLat(), 1e-6);
    }
}
