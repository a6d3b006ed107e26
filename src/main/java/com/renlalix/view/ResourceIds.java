/*
 * Re-exports generated view id resources as public constants, each copied from the R.id field of
 * the same name, so other code can look up views through this class.
 */
package com.renlalix.view;

/**
 * Renaming or removing a resource makes the matching R.id reference here fail to compile, so this
 * class has to follow the resource files.
 */
public final class ResourceIds {
	public static final int hybrid = R.id.hybrid;
	public static final int none = R.id.none;
	public static final int normal = R.id.normal;
	public static final int googleMapView = R.id.googleMapView;
	public static final int yandexMapView = R.id.yandexMapView;
	public static final int textImageButton_Image = R.id.textImageButton_Image;
	public static final int textImageButton_Text = R.id.textImageButton_Text;
	public static final int textSwitchButton_But = R.id.textSwitchButton_But;
	public static final int textSwitchButton_TextL = R.id.textSwitchButton_TextL;
	public static final int textSwitchButton_TextR = R.id.textSwitchButton_TextR;
	public static final int textSwitchButton_TextLayout = R.id.textSwitchButton_TextLayout;
	public static final int notif_progress = R.id.notif_progress;
	public static final int notif_small_icon = R.id.notif_small_icon;
	public static final int notif_text = R.id.notif_text;
	public static final int notif_title = R.id.notif_title;
	public static final int satellite = R.id.satellite;
	public static final int terrain = R.id.terrain;
	/**
	 * The ymk_ ids share their prefix with the ymk_ layouts exported by LayoutIds.
	 */
	public static final int ymk_balloon_text_view = R.id.ymk_balloon_text_view;
	public static final int ymk_find_me = R.id.ymk_find_me;
	public static final int ymk_scale = R.id.ymk_scale;
	public static final int ymk_screen_buttons_bottom =
			R.id.ymk_screen_buttons_bottom;
	public static final int ymk_screen_buttons_top = R.id.ymk_screen_buttons_top;
	public static final int ymk_semaphore = R.id.ymk_semaphore;
	public static final int ymk_zoom_in = R.id.ymk_zoom_in;
	public static final int ymk_zoom_out = R.id.ymk_zoom_out;
}
