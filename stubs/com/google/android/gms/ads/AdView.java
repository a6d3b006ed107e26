package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner (Play services are not served by any registry): an
 * empty view, inflatable from a layout; loading an ad shows nothing, it is only counted.
 */
public class AdView extends View {

    private int loads;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loads++;
    }

    public int getLoadCount() {
        return loads;
    }
}
