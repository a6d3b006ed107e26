/*
 * Only declares the getters; the CoreApplication stub never reads them.
 */
package ru.yandex.core;

/**
 * Stand-in for the map library's native-core configuration (the native core is not served by any
 * registry): a named config handed to CoreApplication.init.
 */
public abstract class AppConfig {
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getPath();
}
