package ru.yandex.yandexmapkit;

/**
 * Fixed layout identifiers that must stay in step with their resources.
 */
public final class MapLayoutIds {
	
	/** Идентификатор ресурса разметки по умолчанию для баллона */
	public static final int ymk_balloon_default_layout = 2130903084;
	/** Идентификатор ресурса разметки по умолчанию для блока кнопок */
	public static final int ymk_screen_buttons_layout = 2130903085;

}
