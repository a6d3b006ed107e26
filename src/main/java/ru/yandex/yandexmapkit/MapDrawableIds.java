/*
 * Copies three drawable resource ids from the application's generated R class into constants, so
 * map code reaches them through one class.
 */
package ru.yandex.yandexmapkit;

import com.dranenix.pocketcards.R;

/**
 * Drawable identifiers of the map library.
 */
public final class MapDrawableIds {

	public static final int ymk_balloon_tail_black = R.drawable.ymk_balloon_tail_black;
	public static final int ymk_user_location_gps = R.drawable.ymk_user_location_gps;
	public static final int ymk_user_location_lbs = R.drawable.ymk_user_location_lbs;
}
