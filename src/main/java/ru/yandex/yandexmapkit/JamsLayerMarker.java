/*
 * Declares an empty interface; implementing it adds a type but no methods.
 */
package ru.yandex.yandexmapkit;

public interface JamsLayerMarker {

}
