/*
 * Implemented by callers of UserAgent.requestPlacemark, which hands the listener to a
 * GeocodeLoader.
 */
package ru.yandex.yandexmapkit.map;

/**
 * Told the place found for a point, or null when the lookup failed.
 */
public interface GeocodeListener {

    boolean onGeocodeResult(GeocodeResult result);
}
