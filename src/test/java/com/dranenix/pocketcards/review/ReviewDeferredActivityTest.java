/*
 * Tests ReviewDeferredActivity, the screen that lists deferred cards, and the ad behaviour it
 * shares with ReviewSearchActivity. Each test builds a module with ReviewFixture, marks cards as
 * deferred in the database and opens the screen. ReviewFixture's frames and tap let pager moves
 * and card flips finish before the loader ids, database counts and views are checked. The first
 * test also hands a canceled result back to the ReviewActivity that opened the list.
 */
package com.dranenix.pocketcards.review;

import static com.dranenix.pocketcards.review.ReviewFixture.CATEGORY_ID;
import static com.dranenix.pocketcards.review.ReviewFixture.frames;
import static com.dranenix.pocketcards.review.ReviewFixture.settle;
import static com.dranenix.pocketcards.review.ReviewFixture.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.LicenseType;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReviewDeferredActivityTest {

    private static void returnCard(ReviewDeferredActivity deferred) {
        // Clicking the delay button on a deferred card takes it out of the deferred set, and
        // frames lets the list drop that card.
        deferred.pagerAdapter.getFragment(deferred.pager.getCurrentItem()).getView().findViewById(R.id.delayImgBut).performClick();
        frames(deferred);
    }

    @Test
    public void deferredListShowsDeferredCardsAndReturnsThemToReview() {
        ReviewFixture module = new ReviewFixture(6, LicenseType.FULL, true);
        // Cards 5 and 2 are deferred in that order, yet the list shows them by id, 2 then 5.
        module.db.setDeferred(CATEGORY_ID, module.moduleId, 5, true);
        module.db.setDeferred(CATEGORY_ID, module.moduleId, 2, true);
        ReviewActivity review = module.start(ReviewActivity.class);
        // The deferred screen is opened for a result; Robolectric only records the intent, so the
        // test takes it from the review screen and starts the screen itself.
        review.optionsTray.findViewById(R.id.optionsDeferredBut).performClick();
        Intent intent = shadowOf(review).getNextStartedActivityForResult().intent;
        ReviewDeferredActivity deferred = ReviewFixture.start(ReviewDeferredActivity.class, intent);
        assertArrayEquals(new int[]{2, 5}, deferred.cardLoader.getIds());

        tap(deferred, deferred.pager);
        assertFalse(deferred.frontFaced);
        // Page 0 is the first deferred card, 2, whose back is now visible.
        View card = deferred.pagerAdapter.getFragment(0).getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardBackFieldsLayout).getVisibility());

        // Each return lowers the database count and the loader's list together: after the first
        // only 5 is left, and after the second the empty layout shows.
        returnCard(deferred);
        assertEquals(1, module.deferredCount());
        assertArrayEquals(new int[]{5}, deferred.cardLoader.getIds());
        returnCard(deferred);
        assertEquals(0, module.deferredCount());
        assertEquals(View.VISIBLE, deferred.findViewById(R.id.deferredEmptyLayout).getVisibility());
        deferred.findViewById(R.id.deferredMenuBut).performClick();
        assertTrue(deferred.isFinishing());

        // Handing the canceled result back to the review screen leaves all six cards in its store
        // and its tray still open.
        shadowOf(review).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, review.moduleStore.getIds());
        assertTrue(review.optionsTray.isTrayOpen());
    }

    @Test
    public void recreationKeepsThePageTheCardsAndTheFaceShown() {
        ReviewFixture module = new ReviewFixture(4, LicenseType.FULL, true);
        // All four cards are deferred, so the list has pages 0 to 3, and page 2 is flipped before
        // recreation.
        for (int id = 1; id <= 4; id++) module.db.setDeferred(CATEGORY_ID, module.moduleId, id, true);
        ActivityController<ReviewDeferredActivity> controller = Robolectric.buildActivity(ReviewDeferredActivity.class,
                module.intent(ReviewDeferredActivity.class)).setup();
        ReviewDeferredActivity deferred = controller.get();
        deferred.pager.setCurrentItem(2);
        frames(deferred);
        tap(deferred, deferred.pager);

        // After recreate, the page, the ids and the back face must all come back, and a second tap
        // then shows the front again.
        deferred = controller.recreate().get();
        frames(deferred);
        assertEquals(2, deferred.pager.getCurrentItem());
        assertArrayEquals(new int[]{1, 2, 3, 4}, deferred.cardLoader.getIds());
        View card = deferred.pagerAdapter.getFragment(2).getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardBackFieldsLayout).getVisibility());
        tap(deferred, deferred.pager);
        assertEquals(View.VISIBLE, card.findViewById(R.id.field1Text).getVisibility());
    }

    @Test
    public void adsModulesShowTheBannerAndAnInterstitialEverySeventhPageAndCloseWhenOffline() {
        ReviewFixture module = new ReviewFixture(3, LicenseType.ADS, true);
        for (int id = 1; id <= 3; id++) module.db.setDeferred(CATEGORY_ID, module.moduleId, id, true);
        // The search screen gets "front", which matches all three cards of this ADS module.
        Intent search = module.intent(ReviewSearchActivity.class).putExtra("search", "front");
        ReviewDeferredActivity deferred = module.start(ReviewDeferredActivity.class);
        ReviewSearchActivity results = ReviewFixture.start(ReviewSearchActivity.class, search);
        assertEquals(1, ((AdView) deferred.findViewById(R.id.adView)).getLoadCount());
        assertEquals(1, ((AdView) results.findViewById(R.id.adView)).getLoadCount());
        // settle moves each pager six times between pages 0 and 1 with no interstitial; the
        // seventh move shows one on each screen, so the count is kept per screen.
        settle(deferred, deferred.pager, 6);
        settle(results, results.pager, 6);
        assertEquals(0, deferred.interstitialAd.getShowCount() + results.interstitialAd.getShowCount());
        settle(deferred, deferred.pager, 1);
        settle(results, results.pager, 1);
        assertEquals(1, deferred.interstitialAd.getShowCount());
        assertEquals(1, results.interstitialAd.getShowCount());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both screens finish as soon as they start and show the
        // connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(module.start(ReviewDeferredActivity.class).isFinishing());
        assertTrue(ReviewFixture.start(ReviewSearchActivity.class, search).isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.review_ads_connection), ReviewFixture.toast());
    }
}
