package com.flurry.android;

/**
 * Stand-in for Flurry's ad type (not served by any registry).
 */
public enum FlurryAdType {
    WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER
}
