/*
 * Selects which cards ReviewNavigator counts and loads, by deferred flag.
 */
package com.dranenix.pocketcards.review;

public enum ReviewMode {
    NORMAL, DEFERRED, NOT_DEFERRED, STEP_OVER_DEFERRED
}
