package com.dranenix.pocketcards.review;

import static com.dranenix.pocketcards.review.ReviewFixture.CATEGORY_ID;
import static com.dranenix.pocketcards.review.ReviewFixture.frames;
import static com.dranenix.pocketcards.review.ReviewFixture.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.LicenseType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewDeferredActivityTest {

    private static void returnCard(ReviewDeferredActivity deferred) {
        deferred.pagerAdapter.getFragment(deferred.pager.getCurrentItem()).getView().findViewById(R.id.delayImgBut).performClick();
        frames(deferred);
    }

    @Test
    public void deferredListShowsDeferredCardsAndReturnsThemToReview() {
        ReviewFixture module = new ReviewFixture(6, LicenseType.FULL, true);
        module.db.setDeferred(CATEGORY_ID, module.moduleId, 5, true);
        module.db.setDeferred(CATEGORY_ID, module.moduleId, 2, true);
        ReviewActivity review = module.start(ReviewActivity.class);
        review.optionsTray.findViewById(R.id.optionsDeferredBut).performClick();
        Intent intent = shadowOf(review).getNextStartedActivityForResult().intent;
        ReviewDeferredActivity deferred = ReviewFixture.start(ReviewDeferredActivity.class, intent);
        assertArrayEquals(new int[]{2, 5}, deferred.cardLoader.getIds());

        tap(deferred, deferred.pager);
        assertFalse(deferred.frontFaced);
        View card = deferred.pagerAdapter.getFragment(0).getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardBackFieldsLayout).getVisibility());

        returnCard(deferred);
        assertEquals(1, module.deferredCount());
        assertArrayEquals(new int[]{5}, deferred.cardLoader.getIds());
        returnCard(deferred);
        assertEquals(0, module.deferredCount());
        assertEquals(View.VISIBLE, deferred.findViewById(R.id.deferredEmptyLayout).getVisibility());
        deferred.findViewById(R.id.deferredMenuBut).performClick();
        assertTrue(deferred.isFinishing());

        shadowOf(review).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, review.moduleStore.getIds());
        assertTrue(review.optionsTray.isTrayOpen());
    }
}
