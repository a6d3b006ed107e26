/*
 * Single-method callback for the end of an animation.
 */
package com.evlalio.android.view;

public interface OnAnimationEndListener {
    void onAnimationEnd();
}
