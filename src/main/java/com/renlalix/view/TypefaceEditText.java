/*
 * An EditText that applies the typeface named by its customTypeface attribute. Typefaces are
 * loaded from the app's assets by path and kept in a static map shared by every instance of this
 * class, so each path is loaded once. The shorter constructors chain to the three-argument one
 * with null attrs and style 0.
 */
package com.renlalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class TypefaceEditText  extends EditText
{
	/**
	 * Keyed by asset path; created on first construction and kept for the life of the class.
	 */
	private static Map<String, Typeface> typefaceCache = null;
	
	public TypefaceEditText(Context context)
	{
		this(context, null);
	}
	
	public TypefaceEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public TypefaceEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		if(typefaceCache == null)
		{
			typefaceCache = new HashMap<String, Typeface>();
		}
		
		TypedArray customAttrs = context.obtainStyledAttributes(attrs, StyleableAttrs.Typeface);
		
		if(customAttrs != null) 
		{
			String typefaceString = customAttrs.getString(StyleableAttrs.Typeface_customTypeface);
			if(typefaceString != null) {
				Typeface typeface;
				// A repeated path reuses the stored Typeface instead of loading the asset again.
				if(typefaceCache.containsKey(typefaceString)) {
					typeface = typefaceCache.get(typefaceString);
				} else {
					typeface = Typeface.createFromAsset(context.getAssets(), typefaceString);
					typefaceCache.put(typefaceString, typeface);
				}
				setTypeface(typeface);
			}
			// Recycled only after the attribute has been read.
			customAttrs.recycle();
		}
	}
}
