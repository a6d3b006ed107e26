/*
 * A plain holder filled through setters and read through a few getters. Nothing checks or copies
 * the values. GeoPoint is mutable, so changing a point after setGeoPoint also changes what
 * getGeoPoint returns. Unset fields stay null or 0.
 */
package ru.yandex.yandexmapkit.map;

import ru.yandex.yandexmapkit.utils.GeoPoint;

import unnamed.MutablePoint;

/**
 * A place the geocoder named for a point.
 */
public class GeocodeResult {

    private String kind;
    private int zoomId;
    private GeoPoint geoPoint;
    private MutablePoint pixelPoint;
    private String title;
    private String subtitle;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setZoomId(int zoomId) {
        this.zoomId = zoomId;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setPixelPoint(MutablePoint pixelPoint) {
        this.pixelPoint = pixelPoint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }
}
