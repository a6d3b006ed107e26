package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent (not served by any registry): sessions and events are
 * only counted locally, nothing is sent.
 */
public final class FlurryAgent {

    private static int sessions;

    public static void onStartSession(Context context, String apiKey) {
        sessions++;
    }

    public static void onEndSession(Context context) {
        if (sessions > 0) sessions--;
    }

    /**
     * Empty body: the event is dropped, whereas Flurry records it for the session.
     */
    public static void logEvent(String event, boolean timed) {
    }

    public static void endTimedEvent(String event) {
    }
}
