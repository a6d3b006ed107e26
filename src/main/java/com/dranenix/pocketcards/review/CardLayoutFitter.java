/*
 * After a layout pass, shares the height of the card's back-fields area among its non-empty field
 * text views. Empty fields are collapsed to zero height and zero weight. The other fields are
 * paired with their base sizes from ReviewCardBinder, sorted by ascending size and handed to
 * TextMeasurer.fitSizes, and its results set each view's text size in pixels and its height. The
 * listener then unregisters itself, so each registration fits the views once.
 */
package com.dranenix.pocketcards.review;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.renlalix.autofit.FittedSize;
import com.renlalix.autofit.TextMeasurer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CardLayoutFitter implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;

    CardLayoutFitter(View view)
    {
        this.view = view;
    }

    /**
     * removeOnGlobalLayoutListener exists only from Jelly Bean (API 16) on, so older devices use
     * the deprecated name; the lint suppression covers the guarded newer call.
     */
    @SuppressLint("NewApi")
    public void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else
        {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onGlobalLayout()
    {

        List<FieldSizeEntry> infos = new ArrayList<FieldSizeEntry>();

        for (int i = 0; i < ReviewCardBinder.fieldTextIds.length; i++)
        {
            TextView textView = (TextView) view
                    .findViewById(ReviewCardBinder.fieldTextIds[i]);

            if (textView == null)
                continue;
            // The cast requires each field's parent to be a LinearLayout. Zero height and zero
            // weight take the empty field out of the space being shared.
            if (textView.getText() == null || textView.getText().equals(""))
            {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                lp.height = 0;
                lp.weight = 0;
                textView.setLayoutParams(lp);
                continue;
            }

            FieldSizeEntry info = new FieldSizeEntry(this);
            info.textView = textView;
            info.fontSize = ReviewCardBinder.fieldTextSizes[i];
            infos.add(info);
        }

        // Collections.sort is stable, so equal sizes keep their fieldTextIds order. For example,
        // with field2, field3 and field5 filled, the sizes 32, 20 and 20 sort to field3, field5,
        // field2.
        Collections.sort(infos, new FieldSizeComparator(this));

        TextView[] texts = new TextView[infos.size()];
        float[] sizes = new float[infos.size()];
        for (int i = 0; i < infos.size(); i++)
        {
            texts[i] = infos.get(i).textView;
            sizes[i] = infos.get(i).fontSize;
        }

        float heightLimitSp = view.getContext().getResources()
                .getDimension(R.dimen.font_review_field2);
        // Results are read back by index, so texts, sizes and results all share the sorted order.
        FittedSize[] results = TextMeasurer.fitSizes(sizes, texts, view.findViewById(
                R.id.cardBackFieldsLayout).getHeight(), heightLimitSp);

        for (int i = 0; i < infos.size(); i++)
        {
            FittedSize fitted = results[i];
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fitted.textSize);
            ViewGroup.LayoutParams lp = texts[i].getLayoutParams();
            lp.height = (int) fitted.height;
            texts[i].setLayoutParams(lp);
        }
        removeLayoutListener(view, this);
    }
}
