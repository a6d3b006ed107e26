/*
 * Gives the button's text view the image view's width and height once layout has sized the image,
 * then unregisters itself so it runs once per registration.
 */
package com.renlalix.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class TextImageButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final TextImageButton button;
	
	TextImageButtonLayoutListener(final TextImageButton button) {
		this.button = button;
	}
	
    @SuppressLint("NewApi")
	public void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists; the
        // SuppressLint covers the newer call, which this check guards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        else
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public void onGlobalLayout() {
        final ViewGroup.LayoutParams lp = button.textView.getLayoutParams();
        lp.width = button.imageView.getWidth();
        lp.height = button.imageView.getHeight();
        button.textView.setLayoutParams(lp);
        removeLayoutListener(button, this);
    }

}
