/*
 * Orders FieldSizeEntry objects by base font size, smallest first, for the sort in
 * CardLayoutFitter; equal sizes compare as 0.
 */
package com.dranenix.pocketcards.review;

import java.util.Comparator;

class FieldSizeComparator implements Comparator
{

    final CardLayoutFitter owner;

    FieldSizeComparator(CardLayoutFitter owner)
    {
        this.owner = owner;
    }

    public int compareFontSize(FieldSizeEntry a, FieldSizeEntry b)
    {
        return (a.fontSize < b.fontSize ? -1 : (a.fontSize > b.fontSize ? 1 : 0));
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // The raw Comparator casts both arguments, so any other type throws ClassCastException.
        return compareFontSize((FieldSizeEntry) o1, (FieldSizeEntry) o2);
    }
}
