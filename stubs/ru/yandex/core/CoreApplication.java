/*
 * Because init does nothing, registering or unregistering a thread needs no earlier init and may
 * happen in any order or any number of times.
 */
package ru.yandex.core;

import android.content.Context;

/**
 * Stand-in for the map library's native-core bootstrap (the native core is not served by any
 * registry): there is no native core to start, so every call is a no-op.
 */
public final class CoreApplication {

    public static void init(Context context, AppConfig config) {
    }

    public static void init(int[] features) {
    }

    public static void registerCurrentThread() {
    }

    public static void unregisterCurrentThread() {
    }
}
