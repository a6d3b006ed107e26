/*
 * Thin package-private pass-throughs to View.getAlpha and View.setAlpha, with no clamping or
 * conversion of the value.
 */
package com.dranenix.pocketcards.compat;

import android.view.View;

/**
 * Alpha straight on the View, where no animator proxy is needed.
 */
final class NativeAlpha {

	static float getAlpha(View view) {
		return view.getAlpha();
	}

	static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}
}
