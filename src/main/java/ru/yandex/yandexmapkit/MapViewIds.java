package ru.yandex.yandexmapkit;

/**
 * Fixed literal view identifiers. Each must stay in step with the resource it is looked up
 * against, or lookups find another view or none.
 */
public final class MapViewIds {
	
	/** Идентификатор текст-вью для баллона **/
	public static final int ymk_balloon_text_view = 2131165348;	
	/** Идентификатор верхнего блока кнопок **/
	public static final int ymk_screen_buttons_top = 2131165349;
	/** Идентификатор нижнего блока кнопок **/
	public static final int ymk_screen_buttons_bottom = 2131165350;
	/** Идентификатор линейки масштаба **/
	public static final int ymk_scale = 2131165351;
	/** Идентификатор светофора **/
	public static final int ymk_semaphore = 2131165352; 
	/** Идентификатор кнопки увеличения приближения **/
	public static final int ymk_zoom_in = 2131165353;
	/** Идентификатор кнопки уменьшения приближения **/
	public static final int ymk_zoom_out = 2131165354;
	/** Идентификатор кнопки указания на мое местоположение **/
	public static final int ymk_find_me = 2131165355;

}
