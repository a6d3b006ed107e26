/*
 * An immutable event made of a message code and a screen position. The one-argument constructor
 * sets x and y to 0, so the coordinates mean something only for codes built with the
 * three-argument form.
 */
package ru.yandex.yandexmapkit.map;

/**
 * A map event: 1 move start, 2 moving, 3 move end, 4 zoom start, 5 zoom step, 6 zoom end,
 * 7 drag start, 8 pinch step, 9 gesture end, 10 tap on the empty map at (x, y).
 */
public class MapEvent {

    private final int msg;
    private final float x;
    private final float y;

    public MapEvent(int msg) {
        this(msg, 0, 0);
    }

    public MapEvent(int msg, float x, float y) {
        this.msg = msg;
        this.x = x;
        this.y = y;
    }

    public int getMsg() {
        return msg;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
