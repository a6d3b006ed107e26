package com.inmobi.a.i;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for InMobi's device-id map (the SDK is not served by any registry): only the ids the
 * config asks for, and no device id is read here, so the map is a copy of the request.
 */
public final class f {

    public static Map a(Context context, Map idConfig) {
        return idConfig == null ? new HashMap() : new HashMap(idConfig);
    }
}
