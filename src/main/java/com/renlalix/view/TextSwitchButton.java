/*
 * A RelativeLayout that places a SwitchButton between two autofitting labels, with one side
 * selected at a time. init reads sorted platform attributes and custom styleable ones; for resize,
 * typeface, maxLines, gravity and textSize a whole-widget value wins over the per-side left and
 * right values. After that, selectSide applies the starting side and the private touch listener is
 * installed. selectSide stores leftSelected, passes it to the switch and colours both labels from
 * the four active and inactive colours. Setters either forward to one inner view or call the left
 * and right variants in turn.
 */
package com.renlalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Arrays;

/**
 * Two text labels on either side of a SwitchButton. All touches are handled by
 * TextSwitchButtonTouchListener.
 */
public class TextSwitchButton extends RelativeLayout {
	/**
	 * Entry i is used for scaleType attribute value i; a missing attribute reads 0 and gives
	 * MATRIX.
	 */
	private static final ImageView.ScaleType[] scaleTypes = {ImageView.ScaleType.MATRIX,
        ImageView.ScaleType.FIT_XY,
        ImageView.ScaleType.FIT_START,
        ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END,
        ImageView.ScaleType.CENTER,
        ImageView.ScaleType.CENTER_CROP,
        ImageView.ScaleType.CENTER_INSIDE};
	
	private AutofitTypefaceTextView leftText;
	private AutofitTypefaceTextView rightText;
	private SwitchButton switchButton;
	/**
	 * True means the left side is selected; package-visible, and also true when the leftPressed
	 * attribute is absent.
	 */
	boolean leftSelected = true;
	/**
	 * Set by setOnPressStateChangeListener; this class itself only stores it.
	 */
	OnSwitchChangeListener pressStateListener;
	
	/**
	 * leftActiveColor and rightInactiveColor are shown together while the left side is selected,
	 * leftInactiveColor and rightActiveColor while the right is.
	 */
	private int leftActiveColor, rightInactiveColor, leftInactiveColor, rightActiveColor;
	
	/**
	 * Sorted in place by init so Arrays.binarySearch can find each attribute's index in the
	 * TypedArray.
	 */
	final int[] attrs = new int[] {
			android.R.attr.layout_width,
			android.R.attr.layout_height,
			android.R.attr.textSize,
			android.R.attr.maxLines,
			android.R.attr.scaleType,
			android.R.attr.gravity,
			android.R.attr.singleLine
		};
	
	private void init(Context context, AttributeSet attrs,
			int defStyle)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.text_switch_button , this, true);
		
		leftText = (AutofitTypefaceTextView)findViewById(ResourceIds.textSwitchButton_TextL);
		rightText = (AutofitTypefaceTextView)findViewById(ResourceIds.textSwitchButton_TextR);
		switchButton = (SwitchButton)findViewById(ResourceIds.textSwitchButton_But);
		
		// Must precede obtainStyledAttributes, whose result indices follow this sorted order.
		Arrays.sort(this.attrs);
		// The one-argument constructor passes null attrs, which is still read here, so every
		// default below applies.
		final TypedArray widgetAttrs = context.obtainStyledAttributes(attrs, this.attrs);
		final TypedArray customAttrs = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.TextSwitchButton, 0, 0);
		
		String typefaceString;
		
		try
		{
			// A true resize applies to both labels; false lets leftTextResize and rightTextResize
			// decide each side.
			boolean resize = customAttrs.getBoolean(StyleableAttrs.TextSwitchButton_resize, false);
			if(!resize) {
				setResizeableLeft(customAttrs.getBoolean(StyleableAttrs.TextSwitchButton_leftTextResize, false));
				setResizeableRight(customAttrs.getBoolean(StyleableAttrs.TextSwitchButton_rightTextResize, false));
			} else {
				setResizeable(resize);
			}
			
			// A shared customTypeface wins; otherwise each side loads its own asset if one is
			// named.
			typefaceString = customAttrs.getString(StyleableAttrs.TextSwitchButton_customTypeface);
			if(typefaceString != null) {
				setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceString));
			} else {
				typefaceString = customAttrs.getString(StyleableAttrs.TextSwitchButton_leftCustomTypeface);
				if(typefaceString != null) {
					setTypefaceLeft(Typeface.createFromAsset(context.getAssets(), typefaceString));
				}
				
				typefaceString = customAttrs.getString(StyleableAttrs.TextSwitchButton_rightCustomTypeface);
				if(typefaceString != null) {
					setTypefaceRight(Typeface.createFromAsset(context.getAssets(), typefaceString));
				}
			}
			
			// setMaxLines runs after this on both paths, so the final line limit comes from
			// maxLines.
			setSingleLine(widgetAttrs.getBoolean(Arrays.binarySearch(this.attrs, android.R.attr.singleLine), false));
			int maxLines = widgetAttrs.getInt(Arrays.binarySearch(this.attrs, android.R.attr.maxLines), 0);
			// A maxLines of 0 means unset; each side then uses its own value, defaulting to 1
			// line.
			if(maxLines == 0) {
				setMaxLinesLeft(customAttrs.getInt(StyleableAttrs.TextSwitchButton_leftMaxLines, 1));
				setMaxLinesRight(customAttrs.getInt(StyleableAttrs.TextSwitchButton_rightMaxLines, 1));	
			} else {
				setMaxLines(maxLines);
			}
			
			// A gravity of 0 means unset. Each side then uses its own value, defaulting to
			// Gravity.CENTER.
			int gravity = widgetAttrs.getInt(Arrays.binarySearch(this.attrs, android.R.attr.gravity), 0);
			if(gravity != 0)
				setTextGravity(gravity);
			else {
				setTextGravityLeft(customAttrs.getInt(StyleableAttrs.TextSwitchButton_leftGravity, Gravity.CENTER));
				setTextGravityRight(customAttrs.getInt(StyleableAttrs.TextSwitchButton_rightGravity, Gravity.CENTER));
			}
			
			// A text size of 0 means unset, so the per-side sizes apply, each defaulting to the
			// label's own size. Sizes are in pixels.
			int textSize = widgetAttrs.getDimensionPixelSize(Arrays.binarySearch(this.attrs, android.R.attr.textSize), 0);
			if(textSize == 0) {
				setTextSizeLeft(customAttrs.getDimensionPixelSize(StyleableAttrs.TextSwitchButton_leftFontSize, (int) leftText.getTextSize()));
				setTextSizeRight(customAttrs.getDimensionPixelSize(StyleableAttrs.TextSwitchButton_rightFontSize, (int) rightText.getTextSize()));
			} else {
				setTextSize(textSize);
			}
			
			// Applied through selectSide at the end of init, once the colours are known.
			leftSelected = customAttrs.getBoolean(StyleableAttrs.TextSwitchButton_leftPressed, true);
			int imageRes;
			imageRes = customAttrs.getResourceId(StyleableAttrs.TextSwitchButton_leftPressedDrawable, 0);
			// 0 means no drawable was given, so the switch keeps its own.
			if(imageRes != 0) {
				switchButton.setLeftPressedResId(imageRes);
			}
			
			imageRes = customAttrs.getResourceId(StyleableAttrs.TextSwitchButton_rightPressedDrawable, 0);
			if(imageRes != 0) {
				switchButton.setRightPressedResId(imageRes);
			}
			
			setScaleType(scaleTypes[widgetAttrs.getInt(Arrays.binarySearch(this.attrs, android.R.attr.scaleType), 0)]);
			
			// Every colour falls back to the left label's current colour.
			leftActiveColor = customAttrs.getColor(StyleableAttrs.TextSwitchButton_leftTextColorP, leftText.getCurrentTextColor());
			leftInactiveColor = customAttrs.getColor(StyleableAttrs.TextSwitchButton_leftTextColorU, leftText.getCurrentTextColor());
			// The P attributes give the colours shown while the left side is selected and the U
			// attributes those shown while the right is, so rightTextColorP becomes the right
			// label's inactive colour.
			rightInactiveColor = customAttrs.getColor(StyleableAttrs.TextSwitchButton_rightTextColorP, leftText.getCurrentTextColor());
			rightActiveColor = customAttrs.getColor(StyleableAttrs.TextSwitchButton_rightTextColorU, leftText.getCurrentTextColor());
			
			// Only string resource references are read; a missing one leaves the label's text as
			// it is.
			int id = customAttrs.getResourceId(StyleableAttrs.TextSwitchButton_leftText, 0);
			if(id != 0) {
				setTextLeft(context.getString(id));
			}
			
			id = customAttrs.getResourceId(StyleableAttrs.TextSwitchButton_rightText, 0);
			if(id != 0) {
				setTextRight(context.getString(id));
			}
			
			// The layout_width and layout_height given to this widget are copied onto the inner
			// switch, with a resolved 0 replaced by MATCH_PARENT.
			ViewGroup.LayoutParams lp = switchButton.getLayoutParams();
			lp.width = widgetAttrs.getLayoutDimension(Arrays.binarySearch(this.attrs, android.R.attr.layout_width), lp.width);
			lp.height = widgetAttrs.getLayoutDimension(Arrays.binarySearch(this.attrs, android.R.attr.layout_height), lp.height);
			if(lp.width == 0) {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			if(lp.height == 0) {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			switchButton.setLayoutParams(lp);
		}finally
		{
			// Both arrays are recycled even if reading an attribute throws.
			customAttrs.recycle();
			widgetAttrs.recycle();
		}
		
		// Must follow the colour reads, since selectSide colours the labels from them.
		selectSide(leftSelected);
		
		// Goes through super because this class's own setOnTouchListener discards every listener.
		super.setOnTouchListener(touchListener);
	}
	
	public TextSwitchButton(Context context)
	{
		super(context);

		init(context, null, 0);
	}
	
	public TextSwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public TextSwitchButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	public void selectSide(boolean left) {
		leftSelected = left;
		switchButton.setLeftSelected(leftSelected);
		if(leftSelected) {
			setTextColorLeft(leftActiveColor);
			setTextColorRight(rightInactiveColor);
		} else {
			setTextColorLeft(leftInactiveColor);
			setTextColorRight(rightActiveColor);
		}
	}
	
	public TextSwitchSide getSidePressed() {
		// Maps the flag to the enum: true gives LEFT, false gives RIGHT.
		return leftSelected ? TextSwitchSide.LEFT : TextSwitchSide.RIGHT;
	}
	
	public CharSequence getTextLeft() {
		return leftText.getText();
	}
	
	public CharSequence getTextRight() {
		return rightText.getText();
	}
	
	public float getTextSizeLeft() {
		return leftText.getTextSize();
	}
	
	public float getTextSizeRight() {
		return rightText.getTextSize();
	}
	
	@Override   
    public boolean onInterceptTouchEvent (MotionEvent event) { 
		// Returning true keeps touches away from the labels and the switch, so the touch listener
		// sees every event.
		return true; 
    }
	
	/**
	 * Instance initialisers run right after the super constructor returns, so this is set before
	 * init installs it.
	 */
	private View.OnTouchListener touchListener = new TextSwitchButtonTouchListener(this);
	
	@Override
    public void setOnTouchListener(View.OnTouchListener listener) {
		// Outside listeners are dropped so the internal touch listener stays the only one.
		return;
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		switchButton.setImageBitmap(bitmap);
	}
	
	public void setImageBitmapLeft(Bitmap bitmap) {
		switchButton.setLeftPressedBitmap(bitmap);
		// Re-applies the current side to the switch after its bitmap changes.
		switchButton.setLeftSelected(leftSelected);
	}
	
	public void setImageBitmapRight(Bitmap bitmap) {
		switchButton.setRightPressedBitmap(bitmap);
		// Re-applies the current side to the switch after its bitmap changes.
		switchButton.setLeftSelected(leftSelected);
	}
	
	public void setLeftPressedImageRes(int imageResource) {
		switchButton.setLeftPressedResId(imageResource);
	}
	
	public void setMaxLines(int lines) {
		setMaxLinesLeft(lines);
		setMaxLinesRight(lines);
	}
	
	public void setMaxLinesLeft(int lines) {
		leftText.setMaxLines(lines);
	}
	
	public void setMaxLinesRight(int lines) {
		rightText.setMaxLines(lines);
	}
	
	/**
	 * Register a listener for monitoring state of pushed button
	 * 
	 */
	public void setOnPressStateChangeListener(OnSwitchChangeListener listener)
	{
		pressStateListener = listener;
	}
	
	public void setResizeable(boolean enabled) {
		setResizeableLeft(enabled);
		setResizeableRight(enabled);
	}
	
	public void setResizeableLeft(boolean enabled) {
		leftText.setResizeable(enabled);
	}
	
	public void setResizeableRight(boolean enabled) {
		rightText.setResizeable(enabled);
	}
	
	public void setRightPressedImageRes(int imageResource) {
		switchButton.setRightPressedResId(imageResource);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		switchButton.setScaleType(scaleType);
	} 
	
	public void setSingleLine(boolean singleLine) {
		setSingleLineLeft(singleLine);
		setSingleLineRight(singleLine);
	}
	
	public void setSingleLineLeft(boolean singleLine) {
		leftText.setSingleLine(singleLine);
	}
	
	public void setSingleLineRight(boolean singleLine) {
		rightText.setSingleLine(singleLine);
	}
	
	public void setTextColor(int color) {
		setTextColorLeft(color);
		setTextColorRight(color);
	}
	
	public void setTextColorLeft(int color) {
		leftText.setTextColor(color);
	}
	
	public void setTextColorRight(int color) {
		rightText.setTextColor(color);
	}
	
	public void setTextGravity(int gravity) {
		setTextGravityLeft(gravity);
		setTextGravityRight(gravity);
	} 
	
	public void setTextGravityLeft(int gravity) {
		leftText.setGravity(gravity);
	}
	
	public void setTextGravityRight(int gravity) {
		rightText.setGravity(gravity);
	}
	
	public void setTextLeft(CharSequence text) {
		leftText.setText(text);
	}
	
	public void setTextRight(CharSequence text) {
		rightText.setText(text);
	}
	
	public void setTextSize(int size) {
		setTextSizeLeft(size);
		setTextSizeRight(size);
	}
	
	public void setTextSizeLeft(int size) {
		// The size is taken as pixels, matching the pixel sizes init reads.
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTextSizeRight(int size) {
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTypeface(Typeface typeface) {
		leftText.setTypeface(typeface);
		rightText.setTypeface(typeface);
	}
	
	public void setTypefaceLeft(Typeface typeface) {
		leftText.setTypeface(typeface);
	}
	
	public void setTypefaceRight(Typeface typeface) {
		rightText.setTypeface(typeface);
	}
}
