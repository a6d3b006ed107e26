package com.inmobi.a.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for InMobi's config retriever (the SDK is not served by any registry): no config server
 * is reachable, so the retrieved config is empty and the listener is not called.
 */
public final class a {

    private final Map config = new HashMap();

    public static a a(String product, Context context, Map ids, c listener) {
        return new a();
    }

    public Map f() {
        return config;
    }
}
