/*
 * Callback the layer calls with its current marker on each refresh.
 */
package ru.yandex.yandexmapkit.model;

public interface MarkerListener {
	public void onMarkerChanged(LocationMarker marker);
}
