package com.inmobi.a;

/**
 * Stand-in for InMobi's SDK state, under the name the tracker calls (the SDK is not served by any
 * registry): a() the initialised SDK instance, none here.
 */
public final class g_2 {

    public static Object a() {
        return null;
    }
}
