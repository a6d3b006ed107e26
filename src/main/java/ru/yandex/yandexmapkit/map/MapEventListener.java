/*
 * Receives MapEvents. ScaleView implements it and also calls it itself with null when it is
 * resized.
 */
package ru.yandex.yandexmapkit.map;

public interface MapEventListener {

    void onMapEvent(MapEvent event);
}
