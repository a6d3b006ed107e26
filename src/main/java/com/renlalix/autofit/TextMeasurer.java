package com.renlalix.autofit;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Measures how tall one text wraps at a given size and width. Each call changes the text size of
 * the paint it was given.
 */
public class TextMeasurer {
	private final TextPaint paint;
	private final String text;
	private final int width;
	
	public TextMeasurer(TextPaint paint, int width, String text) {
		this.paint = paint;
		this.text = text;
		this.width = width;
	}
	
	/**
	 * Returns the wrapped height in pixels. Only the layout height reaches the result.
	 */
	public float measureHeight(float textSize) {
		paint.setTextSize(textSize);
		StaticLayout layout = new StaticLayout(text, paint, this.width, Layout.Alignment.ALIGN_NORMAL, 
			1.0f, 0.0f, true);
		RectF bounds = new RectF();
		bounds.bottom = layout.getHeight();
		int maxWidth = -1;
		for (int i = 0; i < layout.getLineCount(); i++) {
			if (maxWidth < layout.getLineWidth(i)) {				
				maxWidth = (int) layout.getLineWidth(i);
			}
		}
		
		bounds.right = maxWidth;
		bounds.offsetTo(0, 0);
		
		return bounds.height();
	}
	
	/**
	 * Finds a common base text size so that the texts of all views together fill the given height.
	 * 
	 * @param weights relative text sizes in ascending order; normalized in place
	 * @param views views whose paint, width and text are measured
	 * @param maxHeight total height to fit views in
	 * @param maxTextSize upper bound for the largest text size; ignored if not positive
	 */
	public static FittedSize[] fitSizes(float[] weights, TextView[] views, float maxHeight, float maxTextSize) {
		float totalHeight;
		// The first probe is 512, the middle of the 0..1024 search range. It decides which half
		// the search starts in.
		int size = 512;
		
		if (weights.length != views.length) {
			throw new IllegalArgumentException();
		}
		
		// Each later weight becomes a multiple of the first; e.g. {2, 3, 6} becomes {1, 1.5, 3}.
		// It is compared as such with the previous one, already a multiple (1 for the first).
		// weights[0] must be nonzero and present, since an empty array fails below.
		for	(int i = 1; i < weights.length; i++) {
			if (weights[i] / weights[0] < (i == 1 ? 1 : weights[i - 1])) {
				throw new IllegalArgumentException();
			} else {
				weights[i] = weights[i] / weights[0];
			}
		}
		// Set last because weights[0] is the divisor in the loop above.
		weights[0] = 1.0f;
		
		TextMeasurer[] measurers = new TextMeasurer[views.length];
		for (int i = 0; i < views.length; i++) {
			// Copies each view's paint, so measuring never changes the text size the view draws
			// with.
			measurers[i] = new TextMeasurer(new TextPaint(views[i].getPaint()), views[i].getWidth(), views[i].getText().toString());
		}
		
		totalHeight = 0;
		for (int i = 0; i < views.length; i++) {
			totalHeight += measurers[i].measureHeight(size * weights[i]);
		}
		
		if (totalHeight != maxHeight) {
			// binary search for the base size between lowerSize and upperSize
			int side = totalHeight > maxHeight ? 0 : 1;
			
			int lowerSize = 0;
			int upperSize = 1024;
			int probeSize = (side != 0) ? 768 : 256;
			do {
				totalHeight = 0;
				for (int i = 0; i < views.length; i++) {
					totalHeight += measurers[i].measureHeight(probeSize * weights[i]);
				}
				
				// Accept a total that is at most 1 px below maxHeight.
				if (totalHeight == maxHeight || (-1 <= totalHeight - maxHeight && totalHeight - maxHeight <= 0)) {
					break; // from while loop!
				}
				// Too tall moves halfway down toward lowerSize; too short moves halfway up toward
				// upperSize. The loop stops when halving no longer changes probeSize.
				if (totalHeight > maxHeight && side != 0) {
					int newProbeSize = (probeSize - lowerSize) / 2 + lowerSize;
					side = (side != 0) ? 0 : 1;
					if (newProbeSize == probeSize) {
						break; // from while loop
					} else {
						upperSize = probeSize;
						probeSize = newProbeSize;
					}
				} else if (totalHeight < maxHeight && side == 0) {
					int newProbeSize = (upperSize - probeSize) / 2 + probeSize;
					side = (side != 0) ? 0 : 1;
					if (newProbeSize == probeSize) {
						break; // from while loop
					} else {
						lowerSize = probeSize;
						probeSize = newProbeSize;
					}
				} else if (side != 0) {
					int newProbeSize = (upperSize - probeSize) / 2 + probeSize;
					if (newProbeSize == probeSize) {
						break; // from while loop
					} else {
						lowerSize = probeSize;
						probeSize = newProbeSize;
					}
				} else {
					int newProbeSize = (probeSize - lowerSize) / 2 + lowerSize;
					if (newProbeSize == probeSize) {
						break; // from while loop
					} else {
						upperSize = probeSize;
						probeSize = newProbeSize;
					}
				}
			} while (true);
			size = probeSize;
		}
		
		// cap the largest text size
		if (maxTextSize > 0 && size * weights[weights.length - 1] > maxTextSize) {
			// Example: weights {1, 1.5, 3} with maxTextSize 60 give size 20, so the largest text
			// is 60.
			size = (int) (weights[0] * maxTextSize / weights[weights.length - 1]); 
		}
		
		FittedSize[] result = new FittedSize[weights.length];
		totalHeight = 0;
		for (int i = 0; i < result.length; i++) {
			result[i] = new FittedSize();
			// weights[0] is 1 here, so this keeps the normalized ratios.
			result[i].textSize = size * weights[i] / weights[0];
			result[i].height = measurers[i].measureHeight(result[i].textSize);
			totalHeight += result[i].height;
			// The running sum is truncated each step, so fractions of a pixel are dropped before
			// the leftover is computed.
			totalHeight = (int)totalHeight;
		}
				
		if (totalHeight < maxHeight) {
			// The leftover is split evenly. Example: maxHeight 100, total 91, 3 views gives 3 px
			// more each.
			float allowance = (maxHeight - totalHeight) / result.length;
			for (int i = 0; i < result.length; i++) {
				result[i].height += allowance;
			}
		}
		
		return result;
	}
}
