/*
 * Lets the controller request redraws from its host view and reach the controller.
 */
package ru.yandex.yandexmapkit;

public interface MapHost {

	void requestRedraw();

	MapController getMapController();

}
