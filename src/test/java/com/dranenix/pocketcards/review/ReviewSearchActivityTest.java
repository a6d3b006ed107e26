/*
 * Tests ReviewSearchActivity through the review screen's tray search field. search fills the
 * field, submits it with IME_ACTION_DONE and returns the latest toast, so a rejected query can be
 * checked by its message, while an accepted one starts the results screen for a result. The
 * results screen is then opened by hand from that intent and checked for the matching ids, the
 * title and the highlight on a card's back.
 */
package com.dranenix.pocketcards.review;

import static com.dranenix.pocketcards.review.ReviewFixture.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.LicenseType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewSearchActivityTest {

    private static String search(ReviewActivity review, String text) {
        EditText field = (EditText) review.optionsTray.findViewById(R.id.optionsSearchView);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return toast();
    }

    @Test
    public void traySearchOpensResultsWithMatchesHighlighted() {
        ReviewFixture module = new ReviewFixture(12, LicenseType.FULL, true);
        ReviewActivity review = module.start(ReviewActivity.class);
        // A single space counts as no text and "zz" matches no card, so both stop at a toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_enter_text), search(review, " "));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_no_results), search(review, "zz"));
        // "(1" is matched as plain text: only the backs "back (1)", "back (10)", "back (11)" and
        // "back (12)" contain it, giving ids 1, 10, 11 and 12.
        search(review, "(1");
        ReviewSearchActivity results = ReviewFixture.start(ReviewSearchActivity.class,
                shadowOf(review).getNextStartedActivityForResult().intent);

        assertArrayEquals(new int[]{1, 10, 11, 12}, results.cardLoader.getIds());
        assertEquals("Search for '(1' in Basics", ((TextView) results.findViewById(R.id.titleBarText)).getText().toString());
        // Page 1 is card 10, whose back "back (10)" carries one highlight span, over the "(1".
        Spanned back = (Spanned) ((TextView) results.pagerAdapter.getFragment(1).getView().findViewById(R.id.field2Text)).getText();
        BackgroundColorSpan[] spans = back.getSpans(0, back.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("(1", back.subSequence(back.getSpanStart(spans[0]), back.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void deferButtonOnAResultTogglesTheCardInTheDatabase() {
        ReviewFixture module = new ReviewFixture(3, LicenseType.FULL, true);
        ReviewSearchActivity results = ReviewFixture.start(ReviewSearchActivity.class,
                module.intent(ReviewSearchActivity.class).putExtra("search", "front"));
        View defer = results.pagerAdapter.getFragment(0).getView().findViewById(R.id.delayImgBut);
        // Each click toggles the card: the first defers it and the second returns it.
        defer.performClick();
        assertEquals(1, module.deferredCount());
        defer.performClick();
        assertEquals(0, module.deferredCount());
    }
}
