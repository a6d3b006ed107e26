/*
 * Shows text in an optional typeface loaded from an asset and, while resizing is on, shrinks the
 * text size to fit the view's inner area. Size changes, text changes and the line and size setters
 * lead to resizeText. resizeText measures the space inside the compound padding and asks
 * findTextSize for a size between minTextSize and originalTextSize. findTextSize runs a binary
 * search over sizeTester's results and caches each result by text length until the bounds or the
 * base size change.
 */
package com.renlalix.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class AutofitTypefaceTextView extends TextView {
	private static final String tag = AutofitTypefaceTextView.class.getSimpleName();

	/**
	 * Shared by every instance and keyed by asset path, so each typeface asset is read once and
	 * then reused by later views.
	 */
	private static Map<String, Typeface> typefaceCache;

	// width available for the text
	int availableWidth;

	private final TextFitCheck sizeTester;
	private RectF textBounds;

	private int maxLines;

	private float originalTextSize, minTextSize;
	// specific flags
	private boolean initialized, resizeable, useCache = true, matchLinesToWords = true;
	/**
	 * Maps text length to a found size; a stored 0 reads the same as no entry.
	 */
	private SparseIntArray sizeCache;

	// line spacing multiplier
	float spacingMultiplier = 1.0f;

	// extra line spacing
	float spacingAdd = 0.0f;

	TextPaint workPaint;
	RectF tempBounds = new RectF();
	boolean fitDisabled = false;

	public AutofitTypefaceTextView(Context context) {
		this(context, null);
	}

	public AutofitTypefaceTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutofitTypefaceTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		sizeTester = new AutofitTextChecker(this);

		if (typefaceCache == null) {
			typefaceCache = new HashMap<String, Typeface>();
		}
		
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.AutofitTypefaceTextView);
		TypedArray maxLinesAttrs = context.obtainStyledAttributes(attrs, new int[] {
			android.R.attr.maxLines
		});
		if (maxLinesAttrs != null) {
			// A missing maxLines attribute reads as 0, which initialize() turns into -1.
			maxLines = maxLinesAttrs.getInteger(0, 0);
			maxLinesAttrs.recycle();
		}

		if (styledAttributes != null){
			String assetName = styledAttributes.getString(StyleableAttrs.AutofitTypefaceTextView_customTypeface);
			if (assetName != null) {
				Typeface typeface;
				if (typefaceCache.containsKey(assetName)) {
					typeface = typefaceCache.get(assetName);
				} else {
					AssetManager assets = context.getAssets();
					typeface = Typeface.createFromAsset(assets, assetName);
					typefaceCache.put(assetName, typeface);
				}
				setTypeface(typeface);
			}

			resizeable = styledAttributes.getBoolean(StyleableAttrs.AutofitTypefaceTextView_resize, false);
			matchLinesToWords = styledAttributes.getBoolean(StyleableAttrs.AutofitTypefaceTextView_adjustMaxLines, true);
			fitDisabled = styledAttributes.getBoolean(StyleableAttrs.AutofitTypefaceTextView_disableWordWrap, false);

			styledAttributes.recycle();
		}

		// Runs last so the copied paint already carries the typeface set above.
		initialize();
	}

	/**
	 * With the cache on, a second text of the same length, e.g. 12 characters, reuses the first
	 * one's size without measuring. A search that settles on 0 is repeated on every call, because
	 * 0 reads as a miss.
	 */
	private int findTextSize(int min, int max, TextFitCheck sizeTester, RectF availableSpace) {
		int bestSize;
		
		if (!useCache) {
			bestSize = binarySearch(min, max, sizeTester, availableSpace);
		} else {
			String text = getText().toString();
			int targetLen = (text == null) ? 0 : text.length();
			
			bestSize = sizeCache.get(targetLen);
			
			if (bestSize == 0) {
				bestSize = binarySearch(min, max, sizeTester, availableSpace);
				sizeCache.put(targetLen, bestSize);
			}
		}
		
		return bestSize;
	}

	/**
	 * initialization shared among all constructors
	 */
	private void initialize() {
		this.workPaint = new TextPaint(this.getPaint());
		// Captured before any fit shrinks the size, since it caps every later search.
		this.originalTextSize = this.getTextSize();
		this.textBounds = new RectF();
		this.sizeCache = new SparseIntArray();

		if (this.maxLines == 0) {
			// no value was assigned during construction
			this.maxLines = -1;
		}

		this.initialized = true;
	}

	/*
	 * re size the font so the text fits within the bounds of the View.
	 */
	private void resizeText(String text) {
		// Field initializers and initialize() run only after the TextView constructor returns, so
		// an overridden setter called from that constructor finds initialized false and stops here
		// before touching the still-null sizeCache.
		if (!this.initialized || !resizeable) {
			return;
		}
		
		int startSize = (int) minTextSize;
		this.getLayoutParams();
		// Before the first measure pass both measured sizes are 0.
		int targetHeight = this.getMeasuredHeight() - (this.getCompoundPaddingBottom() + 
			this.getCompoundPaddingTop());
		availableWidth = this.getMeasuredWidth() - (this.getCompoundPaddingLeft() + 
			this.getCompoundPaddingRight());

		this.textBounds.right = this.availableWidth;
		this.textBounds.bottom = targetHeight;

		int textSize = this.findTextSize(startSize, (int) originalTextSize, this.sizeTester, this.textBounds);

		// Calling TextView's setter skips this class's override, which would otherwise replace
		// originalTextSize and start another resize.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * binary search to find the best size for the text
	 */
	private static int binarySearch(int start, int end, final TextFitCheck sizeTester, final RectF availableSpace) {
		// Probes sizes from start to end - 1, so end itself is never tried. A negative fitsWithin
		// result moves to larger sizes, a positive one to smaller sizes, and 0 returns mid at
		// once. Example: start 10, end 20 probes 14 first; a result of -1 sets lo to 15, and the
		// next probe is 17.
		int lastBest = start;
		int lo = start;
		int hi = end - 1;
		int mid = 0;
		while (lo <= hi) {
			// The unsigned shift halves the sum correctly even if lo + hi overflows int.
			mid = (lo + hi) >>> 1;
			int midValCmp = sizeTester.fitsWithin(mid, availableSpace);
			if (midValCmp < 0) {
				lastBest = lo;
				lo = mid + 1;
			} else if (midValCmp > 0) {
				hi = mid - 1;
				lastBest = hi;
			} else {
				return mid;
			}
		}
		// return the last best size
		return lastBest;
	}

	private void refit() {
		String text = getText().toString();
		this.resizeText(text);
	}

	/**
	 * Returns the value tracked here, -1 when none was set, not TextView's own limit.
	 */
	@Override
	public int getMaxLines() {
		return maxLines;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (this.resizeable) {
			// Cached sizes were found for the old bounds, so they are dropped before any refit.
			this.sizeCache.clear();

			super.onSizeChanged(w, h, oldw, oldh);

			if (w != oldw || h != oldh) {
				refit();
			}
		} else {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
		final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (this.resizeable) {
			this.refit();
		}
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		super.setLineSpacing(add, mult);

		this.spacingMultiplier = mult;
		this.spacingAdd = add;
	}

	@Override
	public void setLines(final int lines) {
		super.setLines(lines);

		// Unlike setMaxLines, this stores the count whether or not resizing is on.
		this.maxLines = lines;
		this.refit();
	}

	@Override
	public void setMaxLines(final int lines) {
		super.setMaxLines(lines);

		// the stored value is only updated while resizing is enabled
		if (this.resizeable) {
			this.maxLines = lines;
			this.refit();
		}
	}

	/**
	 * Set the lower text size limit and refit the text
	 * 
	 * @param minTextSize
	 *            Lower limit for the text size.
	 */
	public void setMinTextSize(final float minTextSize) {
		this.minTextSize = minTextSize;
		this.refit();
	}

	public void setResizeable(final boolean resizeable) {
		this.resizeable = resizeable;
	}

	@Override
	public void setSingleLine() {
		super.setSingleLine();

		if (this.resizeable) {
			this.maxLines = 1;
			this.refit();
		}
	}

	@Override
	public void setSingleLine(final boolean singleLine) {
		super.setSingleLine(singleLine);

		if (singleLine) {
			this.maxLines = 1;
		} else {
			this.maxLines = -1;
		}
		this.refit();
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Both line limits become the number of whitespace-separated words, e.g. 3 for "big red
		// dog" and 0 for an empty string.
		if (matchLinesToWords) {
			Scanner words = new Scanner(text.toString());
			words.useDelimiter("\\s+");
			int minLines = 0;
			while (words.hasNext()) {
				words.next();
				minLines++;
			}
			setMinLines(minLines);
			setMaxLines(minLines);
			words.close();
		}

		super.setText(text, type);

		if (this.resizeable) {
			// while the string ends with newline char, truncate it
			String newText = text.toString();
			// For example, "Hi\n\n" loses both newlines and becomes "Hi".
			while (newText.endsWith("\n")) {
				newText = newText.substring(0, newText.length() - 1);
			}
			
			this.resizeText(newText);
		}
	}

	/**
	 * Override the set text size to update our internal reference values
	 */
	@Override
	public void setTextSize(final float size) {
		// The new size only replaces the search's upper bound, and resizeText sets the shown size;
		// cached sizes were capped by the old bound, so they are cleared.
		if (this.resizeable) {
			// A size in scaled pixels, as TextView takes it, converted to pixels like the two-argument
			// overload does.
			this.originalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics());
			this.sizeCache.clear();
			this.resizeText(this.getText().toString());
		} else {
			super.setTextSize(size);
		}
	}

	/**
	 * Override the set text size to update our internal reference values
	 */
	@Override
	public void setTextSize(final int unit, final float size) {
		if (this.resizeable) {
			Context context = this.getContext();
			Resources resources;

			// Without a context, the system display metrics convert the unit instead.
			if (context == null) {
				resources = Resources.getSystem();
			} else {
				resources = context.getResources();
			}

			this.originalTextSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
			this.sizeCache.clear();
			this.resizeText(this.getText().toString());
		} else {
			super.setTextSize(unit, size);
		}
	}
}
