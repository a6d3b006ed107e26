/*
 * Pairs a field's TextView with its base font size so that CardLayoutFitter can sort them
 * together.
 */
package com.dranenix.pocketcards.review;

import android.widget.TextView;

final class FieldSizeEntry {
    public TextView textView;
    public float   fontSize;
    final CardLayoutFitter owner;
    

    FieldSizeEntry(CardLayoutFitter owner) {
        this.owner = owner;
    };
}
