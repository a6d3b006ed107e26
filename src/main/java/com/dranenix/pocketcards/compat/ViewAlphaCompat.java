package com.dranenix.pocketcards.compat;

import android.view.View;

import com.compat.view.animation.AnimatorAlphaDelegate;

/**
 * Reads and writes take the same branch, so an alpha written through here reads back through the
 * same path.
 */
public final class ViewAlphaCompat {

	public static float getViewAlpha(View view) {
		return AnimatorAlphaDelegate.REQUIRED ? AnimatorAlphaDelegate.of(view).getAlpha() : NativeAlpha.getAlpha(view);
	}

	public static void setViewAlpha(View view, float alpha) {
		if (AnimatorAlphaDelegate.REQUIRED) AnimatorAlphaDelegate.of(view).setAlpha(alpha);
		else NativeAlpha.setAlpha(view, alpha);
	}

}
