/*
 * A TextView whose background and text follow a state number set through show. The constructor
 * builds one solid background per state and a two-level drawable for state 5. It keeps the text
 * from the layout as the label shown in state 0, then shows state 0. Entering state 5 from another
 * state resets the blink level and posts a JamsButtonBlinker on blinkView after 750 ms. Other
 * states show the value text given to show.
 */
package ru.yandex.yandexmapkit.map.jams;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import unnamed.JamsButtonBlinker;

/**
 * The traffic button: grey with its label when traffic is off, red, yellow or green with the
 * informer's value, light grey with no data, blinking while the traffic is loading.
 */
public class JamsButton extends TextView {

    /** backgrounds by state: 0 off, 1 red, 2 yellow, 3 green, 4 no data, 5 loading (two levels) */
    public Drawable[] backgrounds = new Drawable[6];
    /** state */
    public int state;
    /** blink level */
    public int blinkLevel;
    /** the view the blinking is posted on */
    public View blinkView = this;
    /** released: blinking stops */
    public boolean released;
    private final CharSequence label;

    public JamsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index i of colors is the background of state i. Colors 0 and 4 are reused as the two
        // blink levels.
        int[] colors = { 0xff9e9e9e, 0xffe53935, 0xfffdd835, 0xff43a047, 0xffe0e0e0 };
        for (int i = 0; i < colors.length; i++) {
            backgrounds[i] = new ColorDrawable(colors[i]);
        }
        LevelListDrawable blink = new LevelListDrawable();
        blink.addLevel(0, 0, new ColorDrawable(colors[0]));
        blink.addLevel(1, 1, new ColorDrawable(colors[4]));
        backgrounds[5] = blink;
        setGravity(Gravity.CENTER);
        // This is read after super(), so the text set from attrs is kept as the state-0 label.
        label = getText();
        show(0, "");
    }

    public void show(int state, CharSequence value) {
        // Captured before the state changes, so calling show(5, ...) again while already in state
        // 5 does not post a second blinker.
        boolean blinking = this.state == 5;
        this.state = state;
        // state must be 0 to 5, or the backgrounds index throws.
        setBackground(backgrounds[state]);
        setText(state == 0 ? label : value);
        if (state == 5 && !blinking) {
            blinkLevel = 0;
            // Blinking always starts at level 0, which is the state-0 color.
            backgrounds[5].setLevel(0);
            blinkView.postDelayed(new JamsButtonBlinker(this), 750L);
        }
    }

    public void release() {
        released = true;
    }
}
