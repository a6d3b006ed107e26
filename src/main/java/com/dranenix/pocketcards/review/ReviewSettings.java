/*
 * Immutable value: all six fields are final and set only by the constructor, and every getter
 * returns one field unchanged. Several getters share a field. getStart equals getFirst,
 * getPosition and getSavedIndex equal getCurr, and each boolean group mirrors one field.
 */
package com.dranenix.pocketcards.review;

/**
 * The six per-module review values AppPreferences stores: window start, window size, current
 * page, the face cards open with, the face shown, and the order switch. The review screens read
 * them under their own names.
 */
public class ReviewSettings {
    private final int first;
    private final int size;
    private final int curr;
    private final boolean review;
    private final boolean face;
    private final boolean sort;

    /**
     * Argument order is first, size, curr, then review, face, sort; the three booleans share one
     * type, so swapping two of them is not caught by the compiler.
     */
    public ReviewSettings(int first, int size, int curr, boolean review, boolean face, boolean sort) {
        this.first = first;
        this.size = size;
        this.curr = curr;
        this.review = review;
        this.face = face;
        this.sort = sort;
    }

    public int getFirst() {
        return first;
    }

    public int getStart() {
        return first;
    }

    public int getSize() {
        return size;
    }

    public int getCurr() {
        return curr;
    }

    public int getPosition() {
        return curr;
    }

    public int getSavedIndex() {
        return curr;
    }

    public boolean isReview() {
        return review;
    }

    public boolean isFrontView() {
        return review;
    }

    public boolean isSideEnabled() {
        return review;
    }

    public boolean isFace() {
        return face;
    }

    public boolean isShowingFront() {
        return face;
    }

    public boolean isFrontFaced() {
        return face;
    }

    public boolean isSort() {
        return sort;
    }

    public boolean isAutoReview() {
        return sort;
    }

    public boolean isSortEnabled() {
        return sort;
    }
}
