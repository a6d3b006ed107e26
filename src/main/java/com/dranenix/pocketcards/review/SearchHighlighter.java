/*
 * Card load callback for search results. It marks every case-insensitive occurrence of the
 * activity's search query in a loaded card's text values with a background colour span, then
 * writes the values back into the card.
 */
package com.dranenix.pocketcards.review;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.cards.CardListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchHighlighter implements CardListener
{
    final ReviewSearchActivity activity;

    SearchHighlighter(ReviewSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCardLoaded(CardData card)
    {
        // The query is quoted, so its characters match literally. UNICODE_CASE extends case folding
        // beyond ASCII.
        Pattern pattern = Pattern.compile(Pattern.quote(this.activity.searchQuery), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // Values that are not CharSequence are copied unchanged, so the new array keeps the order
        // and length of toValues.
        Object[] origValues = card.toValues();
        Matcher matcher;
        Object[] values = new Object[origValues.length];
        for (int i = 0; i < origValues.length; i++) {
            if ((origValues[i] instanceof CharSequence)) {
                SpannableString spannable = new SpannableString((CharSequence)origValues[i]);
                matcher = pattern.matcher(spannable);
                // Each find resumes after the previous match, so matches never overlap; for
                // example, the query aa in aaaa highlights characters 0 to 2 and 2 to 4.
                while (matcher.find()) {
                    // Each match gets its own span object; exclusive bounds keep text inserted at
                    // either edge unhighlighted.
                    spannable.setSpan(
                            new BackgroundColorSpan(
                                    this.activity.getResources().getColor(R.color.search_highlight)
                            ),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                values[i] = spannable;
            } else {
                values[i] = origValues[i];
            }
            card.setAll(values);
        }
    }
}
