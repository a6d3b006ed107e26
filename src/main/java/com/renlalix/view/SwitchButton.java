/*
 * An image button with a left and a right state that shows a separate image for whichever side is
 * selected. Each side's image comes from a bitmap or a resource id, and setLeftSelected picks
 * between them. Every constructor installs a SwitchButtonTouchListener built on this button.
 * setOnTouchListener is overridden, so that listener cannot be replaced.
 */
package com.renlalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class SwitchButton extends ImageButton {
	private View.OnTouchListener touchListener;
	boolean leftSelected;
	private Integer leftPressedResId;
	private Integer rightPressedResId;
	private Bitmap leftPressedBitmap;
	private Bitmap rightPressedBitmap;
	OnStateChangeListener pressStateListener;
	
	public SwitchButton(Context context) {
		super(context);
		leftSelected = true;
		touchListener = new SwitchButtonTouchListener(this);

		initialize();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftSelected = true;
		leftPressedResId = null;
		rightPressedResId = null;
		touchListener = new SwitchButtonTouchListener(this);

		// Only this two-argument constructor reads the starting side and the two drawables from
		// attributes.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
				StyleableAttrs.SwitchButton, 0, 0);

		try {
			leftSelected = attributes.getBoolean(StyleableAttrs.SwitchButton_leftPressed, true);
			// getResourceId returns 0 when the attribute is absent, so 0 is never stored as an id
			// and that side's id stays null.
			Integer resId = attributes.getResourceId(StyleableAttrs.SwitchButton_leftPressedDrawable, 0);
			if (resId != 0)
				this.leftPressedResId = resId;
			resId = attributes.getResourceId(StyleableAttrs.SwitchButton_rightPressedDrawable, 0);
			if (resId != 0)
				this.rightPressedResId = resId;
		} finally {
			attributes.recycle();
		}

		initialize();

	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		leftSelected = true;
		touchListener = new SwitchButtonTouchListener(this);
		initialize();
	}

	private void initialize() {
		// Goes through super because this class's setOnTouchListener discards its argument.
		this.setLeftSelected(leftSelected); // set image resource
		super.setOnTouchListener(touchListener);
	}

	public void setLeftSelected(boolean leftSelected) {
		this.leftSelected = leftSelected;
		// A side's bitmap goes before its id; with neither, the current image stays unchanged.
		if (this.leftSelected) {
			if (this.leftPressedBitmap != null) {
				this.setImageBitmap(this.leftPressedBitmap);
			} else if (this.leftPressedResId != null) {
				this.setImageResource(this.leftPressedResId);
			}
		} else { // Right Selected
			if (this.rightPressedBitmap != null) {
				this.setImageBitmap(this.rightPressedBitmap);
			} else if (this.rightPressedResId != null) {
				this.setImageResource(this.rightPressedResId);
			}
		}
		
	}

	public ButtonSide getSidePressed() {
		return (this.leftSelected) ? ButtonSide.LEFT : ButtonSide.RIGHT;
	}

	/**
	 * Setting an id or a bitmap does not redraw; the new image shows on the next setLeftSelected
	 * call.
	 */
	public void setLeftPressedResId(Integer leftPressedResId) {
		this.leftPressedResId = leftPressedResId;
	}

	public void setOnPressStateChangeListener(OnStateChangeListener pressStateListener) {
		this.pressStateListener = pressStateListener;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		// ignored: the button keeps its own touch listener
	}

	public void setRightPressedResId(Integer rightPressedResId) {
		this.rightPressedResId = rightPressedResId;
	}

	/**
	 * A bitmap set here takes priority over the left id whenever the left side is shown.
	 */
	public void setLeftPressedBitmap(Bitmap leftPressedBitmap) {
		this.leftPressedBitmap = leftPressedBitmap;
	}

	public void setRightPressedBitmap(Bitmap rightPressedBitmap) {
		this.rightPressedBitmap = rightPressedBitmap;
	}
	
}
