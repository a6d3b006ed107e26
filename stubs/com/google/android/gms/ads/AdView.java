package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner (Play services are not served by any registry): a plain
 * grey placeholder of a standard banner's size (50dp high across the width), inflatable from a
 * layout; loading an ad shows nothing, it is only counted.
 */
public class AdView extends View {

    private int loads;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 50dp high (100 px at density 2) unless the parent fixes the height; the library's
        // view takes its size from its AdSize.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize(Math.round(50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
        loads++;
    }

    public int getLoadCount() {
        return loads;
    }
}
