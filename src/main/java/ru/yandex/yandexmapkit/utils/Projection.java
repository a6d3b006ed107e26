/*
 * Static conversions. toPixels maps degrees onto the integer world plane, and toGeoPoint inverts
 * that mapping by iteration. distance gives the haversine distance in metres on a sphere of radius
 * EARTH_RADIUS.
 */
package ru.yandex.yandexmapkit.utils;

import unnamed.MutablePoint;

/**
 * Ellipsoidal (WGS84) Mercator between degrees and the world plane of 2^31 units a side.
 */
public final class Projection {

    private static final double WORLD = 2147483648.0;
    private static final double E = 0.0818191908426;
    private static final double EARTH_RADIUS = 6378137.0;

    public static MutablePoint toPixels(GeoPoint point, MutablePoint reuse) {
        // A non-null reuse point is overwritten and returned, so callers can avoid allocating a
        // new one.
        MutablePoint result = reuse != null ? reuse : new MutablePoint();
        double phi = Math.toRadians(point.getLat());
        double esin = E * Math.sin(phi);
        double merc = Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - esin) / (1 + esin), E / 2));
        // Longitude -180 maps to x = 0 and 180 to 2^31. Latitude 0 gives y = 2^30, the middle of
        // the plane, and y decreases northward.
        result.x = Math.round((point.getLon() + 180.0) / 360.0 * WORLD);
        result.y = Math.round((0.5 - merc / (2 * Math.PI)) * WORLD);
        return result;
    }

    public static GeoPoint toGeoPoint(MutablePoint point) {
        double lon = point.x / WORLD * 360.0 - 180.0;
        double t = Math.exp(-(0.5 - point.y / WORLD) * 2 * Math.PI);
        // the latitude is found by fixed-point iteration of the ellipsoid's conformal latitude
        double phi = Math.PI / 2 - 2 * Math.atan(t);
        // The loop always runs ten passes, with no early exit.
        for (int i = 0; i < 10; i++) {
            double esin = E * Math.sin(phi);
            phi = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - esin) / (1 + esin), E / 2));
        }
        return new GeoPoint(Math.toDegrees(phi), lon);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1, ...) keeps asin's argument in range when rounding pushes sqrt(a) slightly above
        // 1.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
