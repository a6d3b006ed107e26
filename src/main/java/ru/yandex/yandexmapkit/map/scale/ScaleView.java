package ru.yandex.yandexmapkit.map.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The scale ruler: the distance the ruler's width covers at the map's zoom.
 */
public class ScaleView extends TextView {

    /** the text to show next */
    public StringBuilder a_3 = new StringBuilder();

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
