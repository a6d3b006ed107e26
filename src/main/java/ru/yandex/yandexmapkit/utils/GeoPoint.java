/*
 * A mutable pair of degrees with no range checks or normalization. The no-argument constructor
 * gives 0, 0. Projection and Utils create and read these points.
 */
package ru.yandex.yandexmapkit.utils;

/**
 * A point on the earth: latitude and longitude in degrees.
 */
public class GeoPoint {

    private double lat;
    private double lon;

    public GeoPoint() {
    }

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
