/*
 * Quintic ease-out curve, (t - 1)^5 + 1: t = 0 gives 0, t = 0.5 gives 0.96875, and t = 1 gives 1.
 */
package com.renlalix.view;

import android.view.animation.Interpolator;

class QuinticEaseOutInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * t + 1.0f;
	}

}
