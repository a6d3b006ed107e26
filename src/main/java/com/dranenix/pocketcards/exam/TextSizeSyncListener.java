/*
 * After the first layout, sets all four answer texts to the smallest text size among them so the
 * options look uniform. It then unregisters itself, so it runs only once per view.
 */
package com.dranenix.pocketcards.exam;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

class TextSizeSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final QuestionFragment fragment;
    private final View view;

    TextSizeSyncListener(QuestionFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @SuppressLint("NewApi")
    public void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before Jelly Bean only removeGlobalOnLayoutListener exists; the lint suppression covers
        // the newer call on later versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Example: sizes 40, 32 and 36 px give 32 px for all four; setting the size in px matches
        // the pixel value that getTextSize returns.
        float minSize = ((TextView) this.fragment.answerViews.get(0)).getTextSize();
        for (Object answerView : this.fragment.answerViews) {
            if (((TextView) answerView).getTextSize() < minSize) {
                minSize = ((TextView) answerView).getTextSize();
            }
        }
        for (Object answerView : this.fragment.answerViews) {
            ((TextView) answerView).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, minSize
            );
        }
        // Removal keeps the later size change from triggering this sync again on following
        // layouts.
        this.removeLayoutListener(this.view, this);
    }
}
