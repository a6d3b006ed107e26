/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package ru.yandex.yandexmapkit;

public class Placeholder {

}
