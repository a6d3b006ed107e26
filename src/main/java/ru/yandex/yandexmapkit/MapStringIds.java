/*
 * Holds literal integer ids for the map's string resources; because they are not read from R, each
 * must match the generated resource table, or lookups return another string or fail.
 */
package ru.yandex.yandexmapkit;

/**
 * String identifiers. The declaration order does not follow the numeric order of the values.
 */
public final class MapStringIds {

    /**
     * Идентификатор строкового ресурса языка.
     */
    public static final int ymk_lang = 2131230747;

    public static final int ymk_meters_short = 2131230750;

    public static final int ymk_kilometers_short = 2131230751;

    public static final int ymk_my_place = 2131230749;

    public static final int ymk_findme_not_found = 2131230748;

}
