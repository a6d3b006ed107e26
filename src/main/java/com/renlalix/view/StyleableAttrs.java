/*
 * Styleable tables: each int array lists attribute resource ids to pass to obtainStyledAttributes.
 * Each Name_attr constant is the index of that attribute in the array with the same prefix, so it
 * can be read from the resulting TypedArray. An index is valid only while it matches the
 * attribute's position in its array, so adding, removing or reordering an entry means updating
 * every constant after it. Typeface, AutofitTypefaceTextView, TextImageButton and TextSwitchButton
 * all place customTypeface at 0 and resize at 1.
 */
package com.renlalix.view;

public final class StyleableAttrs {

	public static final int Typeface_customTypeface = 0x00000000;
	public static final int Typeface_resize = 0x00000001;

	public static final int[] Typeface = { R.attr.customTypeface, R.attr.resize };
	
	// Text view layout attributes.
	public static final int TextView_resizeText = 0x00000002;
	/**
	 * These constants are declared out of array order, but each matches TextView below, for
	 * example typeface at 1 and textSizeMax at 4.
	 */
	public static final int TextView_typeface = 1;
	public static final int TextView_disableWordWrap = 0x00000000;
	public static final int TextView_textSizeMin = 0x00000003;
	public static final int TextView_textSizeMax = 0x00000004;
	public static final int TextView_trimEndingNewlines = 0x00000005;
	
	/**
	 * Same first two indexes as Typeface, followed by disableWordWrap at 2 and adjustMaxLines at 3
	 * of AutofitTypefaceTextView.
	 */
	public static final int AutofitTypefaceTextView_customTypeface = 0;
	public static final int AutofitTypefaceTextView_resize = 1;
	public static final int AutofitTypefaceTextView_disableWordWrap = 2;
	public static final int AutofitTypefaceTextView_adjustMaxLines = 3;
	
	public static final int[] TextView = { R.attr.disableWordWrap, R.attr.typeface,
			R.attr.resizeText, R.attr.textSizeMin, R.attr.textSizeMax,
			R.attr.trimEndingNewlines };
	
	// Autofit typeface text view layout attributes.
	public static final int[] AutofitTypefaceTextView = {
			R.attr.customTypeface, R.attr.resize, R.attr.disableWordWrap,
			R.attr.adjustMaxLines };
	
	// Ads.
	public static final int AdsAttrs_adSize = 0;
	public static final int AdsAttrs_adSizes = 1;
	public static final int AdsAttrs_adUnitId = 2;

	/**
	 * Read with AdsAttrs_adSize, AdsAttrs_adSizes and AdsAttrs_adUnitId above, at indexes 0 to 2.
	 */
	public static final int[] AdsAttrs = { R.attr.adSize, R.attr.adSizes,
			R.attr.adUnitId };

	/**
	 * Single-entry table; MapView_mapVendor is its only index.
	 */
	public static final int[] MapView = { R.attr.mapVendor };
	public static final int MapView_mapVendor = 0;
	
	/**
	 * Fourteen entries, indexed 0 to 13 in the same order by the MapAttrs_ constants below.
	 */
	public static final int[] MapAttrs = { R.attr.mapType, R.attr.cameraBearing,
            R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt,
            R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures,
            R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls,
            R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop
    };
    public static final int MapAttrs_mapType = 0;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraTargetLat = 2;
    public static final int MapAttrs_cameraTargetLng = 3;
    public static final int MapAttrs_cameraTilt = 4;
    public static final int MapAttrs_cameraZoom = 5;
    public static final int MapAttrs_uiCompass = 6;
    public static final int MapAttrs_uiRotateGestures = 7;
    public static final int MapAttrs_uiScrollGestures = 8;
    public static final int MapAttrs_uiTiltGestures = 9;
    public static final int MapAttrs_uiZoomControls = 10;
    public static final int MapAttrs_uiZoomGestures = 11;
    public static final int MapAttrs_useViewLifecycle = 12;
    public static final int MapAttrs_zOrderOnTop = 13;

    /**
     * Indexed by the SwitchButton_ constants declared after TextSwitchButton: leftPressed 0,
     * leftPressedDrawable 1, rightPressedDrawable 2.
     */
    public static final int[] SwitchButton = { R.attr.leftPressed,
    										   R.attr.leftPressedDrawable,
    										   R.attr.rightPressedDrawable };

	public static final int[] TextImageButton = { R.attr.customTypeface,
    											  R.attr.resize,
												  R.attr.textColorP,
												  R.attr.textColorU,
												  R.attr.srcP,
												  R.attr.srcU,
												  R.attr.TextP,
												  R.attr.TextU };

	/**
	 * The first five entries repeat customTypeface, resize and the three SwitchButton attributes.
	 * From index 5 on, left and right attributes alternate, so each left attribute sits at an odd
	 * index and its right partner at the next even one.
	 */
	public static final int[] TextSwitchButton =
		{ R.attr.customTypeface,
		  R.attr.resize,
		  R.attr.leftPressed,
		  R.attr.leftPressedDrawable,
		  R.attr.rightPressedDrawable,
		  R.attr.leftText,
		  R.attr.rightText,
		  R.attr.leftTextColorP,
		  R.attr.rightTextColorP,
		  R.attr.leftTextColorU,
		  R.attr.rightTextColorU,
		  R.attr.leftTextResize,
		  R.attr.rightTextResize,
		  R.attr.leftFontSize,
		  R.attr.rightFontSize,
		  R.attr.leftCustomTypeface,
		  R.attr.rightCustomTypeface,
		  R.attr.leftMaxLines,
		  R.attr.rightMaxLines,
		  R.attr.leftGravity,
		  R.attr.rightGravity,
		};
	
	public static final int SwitchButton_leftPressed = 0;
	public static final int SwitchButton_leftPressedDrawable = 1;
	public static final int SwitchButton_rightPressedDrawable = 2;
	
	public static final int TextImageButton_customTypeface = 0;
	public static final int TextImageButton_resize = 1;
	/**
	 * Declared out of order: srcP and srcU are entries 4 and 5 of TextImageButton, after the two
	 * text colours at 2 and 3.
	 */
	public static final int TextImageButton_srcP = 4;
	public static final int TextImageButton_srcU = 5;
	public static final int TextImageButton_textColorP = 2;
	public static final int TextImageButton_textColorU = 3;
	public static final int TextImageButton_TextP = 6;
	public static final int TextImageButton_TextU = 7;
	
	public static final int TextSwitchButton_customTypeface = 0;
	public static final int TextSwitchButton_resize = 1;
	public static final int TextSwitchButton_leftPressed = 2;
	public static final int TextSwitchButton_leftPressedDrawable = 3;
	public static final int TextSwitchButton_rightPressedDrawable = 4;
	
	/**
	 * Left indexes follow 5 + 2k: leftText is 5, leftTextColorP is 7, and so on up to leftGravity
	 * at 19 for k = 7.
	 */
	public static final int TextSwitchButton_leftText = 5;
	public static final int TextSwitchButton_leftTextColorP = 7;
	public static final int TextSwitchButton_leftTextColorU = 9;
	public static final int TextSwitchButton_leftTextResize = 11;
	public static final int TextSwitchButton_leftFontSize = 13;
	public static final int TextSwitchButton_leftCustomTypeface = 15;
	public static final int TextSwitchButton_leftMaxLines = 17;
	public static final int TextSwitchButton_leftGravity = 19;
	
	/**
	 * Each right index is its left partner's index plus one; for example, leftGravity at 19 pairs
	 * with rightGravity at 20.
	 */
	public static final int TextSwitchButton_rightText = 6;
	public static final int TextSwitchButton_rightTextColorP = 8;
	public static final int TextSwitchButton_rightTextColorU = 10;
	public static final int TextSwitchButton_rightTextResize = 12;
	public static final int TextSwitchButton_rightFontSize = 14;
	public static final int TextSwitchButton_rightCustomTypeface = 16;
	public static final int TextSwitchButton_rightMaxLines = 18;
	public static final int TextSwitchButton_rightGravity = 20;

}
