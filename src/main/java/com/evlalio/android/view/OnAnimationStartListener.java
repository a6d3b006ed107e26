/*
 * Single-method callback for the start of an animation.
 */
package com.evlalio.android.view;

public interface OnAnimationStartListener {
    void onAnimationStart();
}
