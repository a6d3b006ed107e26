package ru.yandex.yandexmapkit;

/**
 * Holds no members, and being final it cannot be subclassed.
 */
public final class h {
	
}
