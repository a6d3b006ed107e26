package com.flurry.android;

/**
 * Stand-in for Flurry's ad size (not served by any registry).
 */
public enum FlurryAdSize {
    BANNER_TOP, BANNER_BOTTOM, FULLSCREEN
}
