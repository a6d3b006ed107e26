/*
 * Holds one card's content: an int type and six untyped fields in the fixed order image, title,
 * subtitle, note, detail, extra. setAll and toValues both use that order, so array positions map
 * to fields; for example, values[3] is note.
 */
package com.dranenix.pocketcards.cards;

public class CardData {
    private int type;
    /**
     * For type 2, CardManager stores a Bitmap here; for type 1 it stores a String or null.
     */
    private Object image;
    private Object title;
    private Object subtitle;
    private Object note;
    private Object detail;
    private Object extra;

    public CardData(int type, Object image, Object title, Object subtitle, Object note, Object detail, Object extra) {
        this.type = type;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
        this.detail = detail;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public void setAll(Object... values) {
        // Exactly six values are required, matching toValues. Passing five or seven throws
        // IllegalArgumentException before any field changes.
        if (values.length != 6)
            throw new IllegalArgumentException();
        setImage(values[0]);
        setTitle(values[1]);
        setSubtitle(values[2]);
        setNote(values[3]);
        setDetail(values[4]);
        setExtra(values[5]);
    }

    public Object getImage() {
        return image;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public Object getTitle() {
        return title;
    }

    public void setSubtitle(Object subtitle) {
        this.subtitle = subtitle;
    }

    public Object getSubtitle() {
        return subtitle;
    }

    public void setNote(Object note) {
        this.note = note;
    }

    public Object getNote() {
        return note;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    public Object getDetail() {
        return detail;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    public Object[] toValues() {
        return new Object[]{image, title, subtitle, note, detail, extra};
    }

    /**
     * Omits image as well as type and returns five values from title to extra, so index 0 here is
     * title rather than image.
     */
    public Object[] toValuesWithoutType() {
        return new Object[]{title, subtitle, note, detail, extra};
    }
}
