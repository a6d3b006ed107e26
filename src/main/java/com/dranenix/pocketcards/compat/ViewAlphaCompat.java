/*
 * Reads or sets a view's alpha through the nineoldandroids AnimatorProxy wrapper when
 * AnimatorProxy.NEEDS_PROXY is true, and through NativeAlpha otherwise.
 */
package com.dranenix.pocketcards.compat;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

public final class ViewAlphaCompat {

	public static float getViewAlpha(View view) {
		return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getAlpha() : NativeAlpha.getAlpha(view);
	}

	public static void setViewAlpha(View view, float alpha) {
		if (AnimatorProxy.NEEDS_PROXY) AnimatorProxy.wrap(view).setAlpha(alpha);
		else NativeAlpha.setAlpha(view, alpha);
	}

}
