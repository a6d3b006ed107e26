/*
 * An immutable screen position in float pixels. Nothing here converts it to or from map
 * coordinates.
 */
package ru.yandex.yandexmapkit.utils;

/**
 * A point on the screen, in pixels.
 */
public class ScreenPoint {

    private final float x;
    private final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
