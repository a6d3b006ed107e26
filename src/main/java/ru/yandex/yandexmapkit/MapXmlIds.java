package ru.yandex.yandexmapkit;

/**
 * A fixed array identifier that must stay in step with its resource.
 */
public final class MapXmlIds {
	
	/** Идентификатор массива для слоев**/
	public static final int ymk_map_layers = 2131034112;

}
