package ru.yandex.yandexmapkit;

/**
 * The owner of a StartupController.
 */
public interface StartupListener {
}
