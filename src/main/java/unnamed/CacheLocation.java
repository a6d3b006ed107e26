/*
 * Returns the ymk_lang string resource of the given context unchanged, with no folder parts added
 * around it.
 */
package unnamed;

import android.content.Context;

import ru.yandex.yandexmapkit.MapStringIds;

/**
 * The language part of the tile cache's folder, from the ymk_lang resource.
 */
public final class CacheLocation {

    public static String getPath(Context context) {
        return context.getString(MapStringIds.ymk_lang);
    }
}
