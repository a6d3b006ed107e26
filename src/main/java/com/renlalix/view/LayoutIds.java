/*
 * Re-exports generated layout resource ids as public constants, each copied from the R.layout
 * field of the same name, so other code can refer to these layouts through this class.
 */
package com.renlalix.view;

public final class LayoutIds {
	public static final int map_view_yandex = R.layout.map_view_yandex;
	public static final int map_view_google = R.layout.map_view_google;
	public static final int text_image_button = R.layout.text_image_button;
	public static final int text_switch_button = R.layout.text_switch_button;
	public static final int default_notification = R.layout.default_notification;
	public static final int default_notification_progress =
			R.layout.default_notification_progress;
	public static final int ymk_balloon_default_layout =
			R.layout.ymk_balloon_default_layout;
	public static final int ymk_screen_buttons_layout =
			R.layout.ymk_screen_buttons_layout;
}
