package com.inmobi.a.e;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for InMobi's internal utilities (the SDK is not served by any registry): a() the SDK's
 * context (none: the SDK is never initialised here), b() merges two config maps.
 */
public final class p {

    public static Context a() {
        return null;
    }

    public static Map b(Map first, Map second, boolean firstWins) {
        Map merged = new HashMap();
        if (firstWins) {
            if (second != null) merged.putAll(second);
            if (first != null) merged.putAll(first);
        } else {
            if (first != null) merged.putAll(first);
            if (second != null) merged.putAll(second);
        }
        return merged;
    }
}
