/*
 * A RelativeLayout that inflates an image view and an autofitting text view and acts as a button
 * with two looks, pressed and normal, each made of a text colour, an image resource and a text.
 * When attributes are given, init reads platform attributes through a sorted index array plus
 * custom styleable attributes, fills both looks and shows the normal one. All touches are
 * intercepted and handled in onTouchEvent: down shows the pressed look, leaving the bounds or
 * lifting restores the normal look, and performClick runs only for a lift inside a gesture that
 * never left. swapStates exchanges the two looks.
 */
package com.renlalix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class TextImageButton extends RelativeLayout {
	/**
	 * Entry i is used for scaleType attribute value i, so this order must stay MATRIX through
	 * CENTER_INSIDE; a missing attribute reads 0 and gives MATRIX.
	 */
	private static final ImageView.ScaleType[] scaleTypes = {ImageView.ScaleType.MATRIX,
        ImageView.ScaleType.FIT_XY,
        ImageView.ScaleType.FIT_START,
        ImageView.ScaleType.FIT_CENTER,
        ImageView.ScaleType.FIT_END,
        ImageView.ScaleType.CENTER,
        ImageView.ScaleType.CENTER_CROP,
        ImageView.ScaleType.CENTER_INSIDE};
	
	AutofitTypefaceTextView textView;
	ImageView imageView;
	private int pressedTextColor;
	private int normalTextColor;
	
	/**
	 * Set once a gesture leaves the bounds so the later lift does not click; cleared on down and
	 * after up.
	 */
	private boolean cancelled= false;
	/**
	 * An image resource of 0 means none was given.
	 */
	private int pressedImageRes = 0, normalImageRes = 0;
	private String pressedText = "", normalText = "";
	
	/**
	 * Sorted in place by init so Arrays.binarySearch can find each attribute's index; the
	 * styled-attribute array returns values in this sorted order.
	 */
	final int[] attrs = new int[] {
			android.R.attr.layout_width,
			android.R.attr.layout_height,
			android.R.attr.text,
			android.R.attr.textSize,
			android.R.attr.textColor,
			android.R.attr.scaleType,
			android.R.attr.gravity,
			android.R.attr.maxLines,
			android.R.attr.singleLine
		};
	
	private void init(Context context, AttributeSet attrs,
			int defStyle)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.text_image_button , this, true);
	
		imageView = (ImageView)findViewById(ResourceIds.textImageButton_Image);
		textView = (AutofitTypefaceTextView)findViewById(ResourceIds.textImageButton_Text);
		
		// Must run before obtainStyledAttributes, since both the TypedArray indices and
		// binarySearch depend on the sorted order.
		Arrays.sort(this.attrs);
		setFocusableInTouchMode(true);
		setFocusable(true);
		// Without attributes, both states keep the text view's own colour.
		pressedTextColor = normalTextColor = textView.getCurrentTextColor();
		// With null attrs nothing below runs: both texts stay "", both images stay 0 and no layout
		// listener is added.
		if(attrs != null) {
			final TypedArray widgetAttrs = context.obtainStyledAttributes(attrs, this.attrs);
			final TypedArray customAttrs = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.TextImageButton, 0, 0);
			String typefaceString;
			
			try
			{
				setScaleType(scaleTypes[widgetAttrs.getInt(Arrays.binarySearch(this.attrs, android.R.attr.scaleType), 0)]);
				pressedImageRes = customAttrs.getResourceId(StyleableAttrs.TextImageButton_srcP, 0);
				normalImageRes = customAttrs.getResourceId(StyleableAttrs.TextImageButton_srcU, 0);
				
				setResizeable(customAttrs.getBoolean(StyleableAttrs.TextImageButton_resize, false));
				typefaceString = customAttrs.getString(StyleableAttrs.TextImageButton_customTypeface);
				if(typefaceString != null) {
					textView.setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceString));
				}
				
				// A missing maxLines attribute gives -1.
				setMaxLines(widgetAttrs.getInt(Arrays.binarySearch(this.attrs, android.R.attr.maxLines), -1));
				setSingleLine(widgetAttrs.getBoolean(Arrays.binarySearch(this.attrs, android.R.attr.singleLine), false));
				setTextGravity(widgetAttrs.getInt(Arrays.binarySearch(this.attrs, android.R.attr.gravity), Gravity.CENTER));

				// The default is 40 dp in pixels, e.g. 80 px at density 2.0; setTextSize treats
				// the value as pixels.
				setTextSize(widgetAttrs.getDimensionPixelSize(Arrays.binarySearch(this.attrs, android.R.attr.textSize), (int)(40 * context.getResources().getDisplayMetrics().density)));
				
	            getViewTreeObserver().addOnGlobalLayoutListener(new TextImageButtonLayoutListener(this));
				
				// The layout_width and layout_height given to this button are copied onto the
				// inner image view, with a resolved 0 replaced by MATCH_PARENT.
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				lp.width = widgetAttrs.getLayoutDimension(Arrays.binarySearch(this.attrs, android.R.attr.layout_width), lp.width);
				lp.height = widgetAttrs.getLayoutDimension(Arrays.binarySearch(this.attrs, android.R.attr.layout_height), lp.height);
				
				if(lp.width == 0) {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				if(lp.height == 0) {
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				imageView.setLayoutParams(lp);
				
				ColorStateList textColors = widgetAttrs.getColorStateList(Arrays.binarySearch(this.attrs, android.R.attr.textColor));
				// A platform textColor sets both looks to its default colour; otherwise textColorP
				// and textColorU set each look, falling back to the text view's current colour.
				if(textColors == null) {
					pressedTextColor = customAttrs.getColor(StyleableAttrs.TextImageButton_textColorP, textView.getCurrentTextColor());
					normalTextColor = customAttrs.getColor(StyleableAttrs.TextImageButton_textColorU, textView.getCurrentTextColor());
				} else {
					normalTextColor = pressedTextColor = textColors.getDefaultColor();
				}
				
				// Only a string resource reference counts here; a platform text sets both looks,
				// otherwise TextP and TextU set each one and a missing one stays "".
				int id = widgetAttrs.getResourceId(Arrays.binarySearch(this.attrs, android.R.attr.text), 0);
				if(id == 0) {
					id = customAttrs.getResourceId(StyleableAttrs.TextImageButton_TextP, 0);
					if(id != 0) {
						pressedText = context.getString(id);
					}
					
					id = customAttrs.getResourceId(StyleableAttrs.TextImageButton_TextU, 0);
					if(id != 0) {
						normalText = context.getString(id);
					}
				} else {
					pressedText = context.getString(id);
					normalText = context.getString(id);
				}
				setTextInstant(normalText);
			}finally
			{
				// Both arrays are recycled even if reading an attribute throws.
				widgetAttrs.recycle();
				customAttrs.recycle();
			}
			
			setClickable(false);

			setImageResource(normalImageRes);
			setTextColor(normalTextColor);
		}
	}
	
	public TextImageButton(Context context)
	{
		super(context);

		init(context, null, 0);
	}
	
	public TextImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public TextImageButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * Compares raw screen coordinates with the view's on-screen rectangle, edges included; e.g. a
	 * view at x 100 with width 50 accepts raw x 100 through 150.
	 */
	private boolean isTouchInside(MotionEvent event) {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (x < location[0] ||
                x > location[0] + this.getWidth() ||
                y < location[1] ||
                y > location[1] + this.getHeight())
        {
            return false;
        }
        return true;
    }

	private void setPressedState(boolean isPressed) {
		if (isPressed) {
        	setTextColor(pressedTextColor);
        	setImageResource(pressedImageRes);
        	setTextInstant(pressedText);
        }
        else
        {
        	setTextColor(normalTextColor);
        	setImageResource(normalImageRes);
        	setTextInstant(normalText);
        }
    }
	
	/**
	 * After the exchange the new normal look is shown at once, so what was the pressed look is now
	 * displayed at rest.
	 */
	public void swapStates() {
		int color;
		int drawable;
		String text;
		
		color = pressedTextColor;
		pressedTextColor = normalTextColor;
		normalTextColor = color;
		
		drawable = pressedImageRes;
		pressedImageRes = normalImageRes;
		normalImageRes = drawable;
		
		text = pressedText;
		pressedText = normalText;
		normalText = text;
		
		setImageResource(normalImageRes);
		setTextColor(normalTextColor);
    	setTextInstant(normalText);
	}
	
	/**
	 * Shows the given values without changing either stored look; the next touch brings the stored
	 * looks back.
	 */
	public void applyState(int imageRes, int textColor, CharSequence text) {
		setTextColor(textColor);
		setImageResource(imageRes);
		setTextInstant(text);
	}
	
	public void setReleasedState() {
		setPressedState(false);
	}
	
	public CharSequence getText() {
		return textView.getText();
	}
	
	@Override   
    public boolean onInterceptTouchEvent (MotionEvent event) { 
		// Returning true sends every touch to this layout's onTouchEvent, so the child views never
		// receive touches.
		return true; 
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
        // init turns on focusable-in-touch-mode; either way the method returns true and keeps
        // receiving the gesture.
        if(isFocusableInTouchMode()) {
        	switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	cancelled = false;
		        	setTextColor(pressedTextColor);
		        	setImageResource(pressedImageRes);
		        	setTextInstant(pressedText);
		        	System.out.println("Down");
		            return true;
		        case MotionEvent.ACTION_MOVE:
		            // There is no break here, so a move goes on into the default branch, runs the
		            // same test again and returns true there.
		            if (!isTouchInside(event)) {
		                cancelled = true;
		            	setTextColor(normalTextColor);
		            	setImageResource(normalImageRes);
		            	setTextInstant(normalText);
		            }
		        // Its place before ACTION_UP has no effect on dispatch: up still matches its own
		        // case, and any other action, such as a cancel, lands here.
		        default:
		        	if (!isTouchInside(event)) {
		        		cancelled = true;
		            	setTextColor(normalTextColor);
		            	setImageResource(normalImageRes);
		            	setTextInstant(normalText);
		        	}
		            return true;
		        case MotionEvent.ACTION_UP:
		        	// Up always restores the normal look; the click fires only when the lift is
		        	// inside and the gesture never left the bounds.
		        	setTextColor(normalTextColor);
		        	setImageResource(normalImageRes);
		        	setTextInstant(normalText);
		            if (isTouchInside(event) && !cancelled) {
		                performClick();
		            }
		            cancelled = false;
		        	System.out.println("Up");
		            return true;
        	}
        }
        return true;
    }
	
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void setImageResource(int imageResource) {
		imageView.setImageResource(imageResource);
	}
	
	public void setMaxLines(int lines) {
		textView.setMaxLines(lines);
	}
	
	public void setResizeable(boolean enabled) {
		textView.setResizeable(enabled);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	} 
	
	public void setSingleLine(boolean singleLine) {
		textView.setSingleLine(singleLine);
	}

	/**
	 * Stores the text for both looks but does not show it; setTextInstant changes what is
	 * displayed.
	 */
	public void setText(CharSequence text) {
		setTextPressed(text);
		setTextUnpressed(text);
	}
	
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	public void setTextGravity(int gravity) {
		textView.setGravity(gravity);
	} 
	
	public void setTextInstant(CharSequence text) {
		textView.setText(text);
	}
	
	/**
	 * Stored for the pressed look only; it appears on the next press.
	 */
	public void setTextPressed(CharSequence text) {
		pressedText = text.toString();
	}
	
	public void setTextSize(int size) {
		// The size is taken as pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setTextUnpressed(CharSequence text) {
		normalText = text.toString();
	}
}
