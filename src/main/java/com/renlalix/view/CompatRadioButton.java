/*
 * A RadioButton that, in each constructor, also keeps the passed context's application context.
 */
package com.renlalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CompatRadioButton extends RadioButton {
	/**
	 * Holds the application context rather than the view's own context.
	 */
	private Context appContext;
	
	public CompatRadioButton(Context context) {
		super(context);
		this.appContext = context.getApplicationContext();
	}

	public CompatRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.appContext = context.getApplicationContext();
	}

	public CompatRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.appContext = context.getApplicationContext();
	}
	
}
