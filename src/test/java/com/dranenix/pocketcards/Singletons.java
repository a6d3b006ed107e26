/*
 * Resets process-wide state by reflection: three static instance fields are set to null and
 * CardManager's static instances map is emptied. Call it before a test touches the database,
 * preferences, storage or card cache.
 */
package com.dranenix.pocketcards;

import com.dranenix.pocketcards.cards.CardManager;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.renlalix.autofit.StorageManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Drops the app's process-wide singletons, which would otherwise keep the previous test's
 * application (and its database and files) across Robolectric tests.
 */
public final class Singletons {

    public static void reset() throws Exception {
        clear(CardsDatabase.class, "instance");
        clear(AppPreferences.class, "instance");
        clear(StorageManager.class, "instance");
        Field cards = CardManager.class.getDeclaredField("instances");
        cards.setAccessible(true);
        ((Map) cards.get(null)).clear();
    }

    /**
     * Sets a static field to null; getDeclaredField throws NoSuchFieldException if the field is
     * missing, which fails the calling test.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
