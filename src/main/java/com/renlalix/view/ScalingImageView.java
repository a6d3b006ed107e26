package com.renlalix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps its own copies of maxWidth, maxHeight and adjustViewBounds, because
 * onMeasure reads these fields. The max fields stay 0 until their setters are called.
 */
public class ScalingImageView extends ImageView {

	private int maxWidth;
	private int maxHeight;
	private boolean adjustViewBounds;
	
	public ScalingImageView(Context context) {
		super(context);
	}

	public ScalingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Resolves a dimension from the wanted size, the maximum size and the measure spec.
	 */
	private int resolveDimension(int drawableDimension, int maxDimension, int measureSpec) {
		int measuredDimension;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			measuredDimension = drawableDimension;
			measuredDimension = Math.min(measuredDimension, maxDimension);
			break;

		case MeasureSpec.AT_MOST:
			measuredDimension = Math.min(drawableDimension, specSize);
			measuredDimension = Math.min(measuredDimension, maxDimension);
			break;

		case MeasureSpec.EXACTLY:
			measuredDimension = specSize;
			break;
			
		default:
			measuredDimension = drawableDimension;
		}
		
		return measuredDimension;
	}
	
	
	/**
	 * Measures the view, optionally adjusting one dimension to keep the drawable's aspect ratio.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		
		int drawableWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
		int drawableHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int resizeWidth = 0;
		int resizeHeight = 0;
		float aspect = 0;
		
		if (drawable == null) {
			
			// If no drawable, its intrinsic size is 0.
			drawableWidth = 0;
			drawableHeight = 0;
			aspect = 0;
			
		} else {
			
			// Non-positive intrinsic sizes, such as the -1 a drawable without a size reports,
			// become 1 so the aspect stays finite.
			if (drawableWidth <= 0) {
				drawableWidth = 1;
			}
			if (drawableHeight <= 0) {
				drawableHeight = 1;
			}

			aspect = (float)drawableWidth / (float)drawableHeight;
			
			// We are supposed to adjust view bounds to match the aspect
			// ratio of our drawable. See if that is possible.
			if (adjustViewBounds) {
				// A view wider than the drawable adjusts width; a view taller than it adjusts
				// height. Equal ratios adjust neither.
				float viewAspectRatio = (float)widthSize / heightSize;
			
				resizeWidth = viewAspectRatio > aspect ? 1 : 0;
				resizeHeight = viewAspectRatio < aspect ? 1 : 0;
			}
		}

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		
		// resizeWidth and resizeHeight are mutually exclusive. They cannot both be true, but they can both be false
		if (resizeWidth != 0 || resizeHeight != 0) {
			/* If we get here, it means we want to resize to match the
	           drawables aspect ratio, and we have the freedom to change at
	           least one dimension.
	        */

	        // Get the max possible width given our constraints
	        widthSize = resolveDimension(paddingLeft + paddingRight + drawableWidth, maxWidth, widthMeasureSpec);
	        // Get the max possible height given our constraints
	        heightSize = resolveDimension(paddingTop + paddingBottom + drawableHeight, maxHeight, heightMeasureSpec);
			
	        if (aspect != 0.0f) {
	        	float actualAspect = (float)(widthSize - paddingLeft - paddingRight) / (heightSize - paddingTop - paddingBottom);
	        	// Tolerance so float rounding alone does not trigger an adjustment.
	        	if (Math.abs(actualAspect - aspect) > 0.0000001) {

	        		boolean done = false;

	        		// Try adjusting width to be proportionate to height
	        		if (resizeWidth != 0) {
	        			// Example: aspect 2 with 100 px of content height and no padding gives
	        			// width 200. It is taken only if it does not exceed the resolved width.
	        			int newWidth = (int)(aspect * (heightSize - paddingTop - paddingBottom)) + paddingLeft + paddingRight;
	        			if (newWidth <= widthSize) {
	        				widthSize = newWidth;
	        				done = true;
	        			}
	        		}
	        		
	        		// Try adjusting height to be proportionate to width
	        		if (!done && resizeHeight != 0) {
	        			// Reached only when the width adjustment was not applied.
	        			int newHeight = (int)((widthSize - paddingLeft - paddingRight) / aspect) + paddingTop + paddingBottom;
	        			if (newHeight <= heightSize) {
	        				heightSize = newHeight;
	        			}
	        		}
	        	}
	        }
		} else {
			/* We are either don't want to preserve the drawables aspect ratio,
		       or we are not allowed to change view dimensions. Just measure in
		       the normal way.
			 */
			int w = drawableWidth;
			int h = drawableHeight;

			w += paddingLeft + paddingRight;
	        h += paddingTop + paddingBottom;

	        // Never smaller than the minimum size or background suggests.
	        w = Math.max(w, getSuggestedMinimumWidth());
	        h = Math.max(h, getSuggestedMinimumHeight());


            widthSize = resolveSize(w, widthMeasureSpec);
            heightSize = resolveSize(h, heightMeasureSpec);
		}

		setMeasuredDimension(widthSize, heightSize);
	}	
	
	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		super.setAdjustViewBounds(adjustViewBounds);
		this.adjustViewBounds = adjustViewBounds;
	}
	
	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		this.maxHeight = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		this.maxWidth = maxWidth;
	}
}
