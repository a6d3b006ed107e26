/*
 * Drives the card review screen with ReviewFixture modules of numbered cards. The helpers read the
 * options tray, jump to the end page after the last card, and send synthetic touch sequences for
 * tray drags and pager swipes, each followed by frames() so animations and posted work finish. The
 * tests open saved sets with deferred cards left out, flip cards and hold paging during vertical
 * scrolls, and defer, grow, shrink and move sets. They also check that order and side switches and
 * progress are saved, that the tray stays shut on the end page, and how the end-page buttons and
 * ads behave.
 */
package com.dranenix.pocketcards.review;

import static com.dranenix.pocketcards.review.ReviewFixture.CATEGORY_ID;
import static com.dranenix.pocketcards.review.ReviewFixture.frames;
import static com.dranenix.pocketcards.review.ReviewFixture.tap;
import static com.dranenix.pocketcards.review.ReviewFixture.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dranenix.pocketcards.AppPreferences;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.exam.ExamActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View option(ReviewActivity activity, int id) {
        return activity.optionsTray.findViewById(id);
    }

    private static String counter(ReviewActivity activity) {
        return ((TextView) option(activity, R.id.optionsChSetNum)).getText().toString();
    }

    private static View endPage(ReviewActivity activity) {
        // The extra page index is the end page, so after settling the current item's fragment is
        // that page.
        activity.pager.setCurrentItem(activity.pagerAdapter.getExtraPageIndex());
        frames(activity);
        return activity.pagerAdapter.getFragment(activity.pager.getCurrentItem()).getView();
    }

    /** Touches a view and moves the finger from y0 to y1 at x, as a drag of the tray handle. */
    private static void drag(ReviewActivity activity, View view, float x, float y0, float y1) {
        // All events share down time t; the moves come every 30 ms in ten equal steps from y0 to
        // y1, and the up comes 30 ms after the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y1, 0));
        frames(activity);
    }

    /** One touch on the pager: a vertical scroll by dy first, then a drag to the left. */
    private static void swipeLeft(ReviewActivity activity, float dy) {
        View pager = activity.pager;
        // The touch starts at 90% of the width and mid height, so the leftward drag has room
        // across the pager.
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        // The down is at y - dy and the first move is already at y, so the finger travels dy
        // vertically before any sideways motion. Later moves go left by 8% of the width each,
        // reaching 80% on the tenth, where the up also lands.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - dy, 0));
        for (int i = 0; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i + 30, MotionEvent.ACTION_MOVE, x - pager.getWidth() * 0.08f * i, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 360, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
        frames(activity);
    }

    private static void dragHandleDown(ReviewActivity activity) {
        View handle = activity.optionsTray.getHandle();
        // The drag starts 2 px below the handle's top at its centre and pulls down 80% of the
        // tray's height.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        drag(activity, activity.optionsTray, x, handle.getTop() + 2, handle.getTop() + 2 + activity.optionsTray.getHeight() * 0.8f);
    }

    @Test
    public void opensTheSavedSetWithoutDeferredCards() {
        ReviewFixture module = new ReviewFixture(30, LicenseType.FULL, true);
        // Card 12 is deferred before the activity opens.
        module.db.setDeferred(CATEGORY_ID, module.moduleId, 12, true);
        // The saved state places the set at cards 11 to 20; card 12 is deferred and left out,
        // leaving nine ids. The pager reopens at page 3, and the counter still shows the set size
        // 10.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveReviewState(CATEGORY_ID, module.moduleId,
                new ReviewSettings(10, 10, 3, false, false, true));
        ReviewActivity activity = module.start(ReviewActivity.class);

        assertEquals("Basics", ((TextView) activity.findViewById(R.id.titleBarText)).getText().toString());
        assertArrayEquals(new int[]{11, 13, 14, 15, 16, 17, 18, 19, 20}, activity.moduleStore.getIds());
        assertEquals(3, activity.pager.getCurrentItem());
        assertFalse(activity.sideFlag);
        assertEquals("10", counter(activity));
    }

    @Test
    public void tapFlipsTheCardAndAVerticalScrollHoldsPagingUntilTheFingerLifts() {
        ReviewActivity activity = new ReviewFixture(5, LicenseType.FULL, true).start(ReviewActivity.class);
        View card = ((ReviewCardFragment) activity.pagerAdapter.getFragment(0)).getCardView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.field1Text).getVisibility());

        // A tap on the pager turns the first card to its back and leaves the screen ready for
        // further touches.
        tap(activity, activity.pager);

        assertFalse(activity.showingFront);
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardBackFieldsLayout).getVisibility());
        assertEquals("back (1)", ((TextView) card.findViewById(R.id.field2Text)).getText().toString());
        assertTrue(activity.interactionReady);

        // A swipe that first scrolls 40 px vertically does not page; the same swipe with no
        // vertical part moves to page 1.
        swipeLeft(activity, 40);
        assertEquals(0, activity.pager.getCurrentItem());
        swipeLeft(activity, 0);
        assertEquals(1, activity.pager.getCurrentItem());
        // Coming back to the flipped card shows its front again, and a new tap turns it over once
        // more.
        activity.pager.setCurrentItem(0);
        frames(activity);
        assertEquals(View.VISIBLE, card.findViewById(R.id.field1Text).getVisibility());
        tap(activity, activity.pager);
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardBackFieldsLayout).getVisibility());
    }

    @Test
    public void deferTakesTheCardOutAndRefusesTheLastOne() {
        ReviewFixture module = new ReviewFixture(2, LicenseType.FULL, true);
        ReviewActivity activity = module.start(ReviewActivity.class);
        // Deferring the first of two cards removes it from the store, leaving only card 2.
        activity.pagerAdapter.getFragment(0).getView().findViewById(R.id.delayImgBut).performClick();
        frames(activity);
        assertEquals(1, module.deferredCount());
        assertArrayEquals(new int[]{2}, activity.moduleStore.getIds());

        // The last remaining card cannot be deferred: the review_last toast appears, the deferred
        // count stays 1, and the card still flips on tap.
        activity.pagerAdapter.getFragment(0).getView().findViewById(R.id.delayImgBut).performClick();
        assertEquals(string(R.string.review_last), toast());
        assertEquals(1, module.deferredCount());
        tap(activity, activity.pager);
        assertFalse(activity.showingFront);

        ReviewFixture small = new ReviewFixture(3, LicenseType.FULL, true);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveReviewState(CATEGORY_ID, small.moduleId,
                new ReviewSettings(0, 1, 0, true, true, true));
        activity = small.start(ReviewActivity.class);
        // With this saved state the refusal comes with review_set_last instead, and nothing is
        // deferred although the module has three cards.
        activity.pagerAdapter.getFragment(0).getView().findViewById(R.id.delayImgBut).performClick();
        assertEquals(string(R.string.review_set_last), toast());
        assertEquals(0, small.deferredCount());
        tap(activity, activity.pager);
        assertFalse(activity.showingFront);
    }

    @Test
    public void changeSetButtonGrowsAndShrinksTheSet() {
        ReviewActivity activity = new ReviewFixture(25, LicenseType.FULL, true).start(ReviewActivity.class);
        View change = option(activity, R.id.optionsChSetBut);
        activity.pager.setCurrentItem(4);
        frames(activity);
        // Growing from page 4 sets the counter to 20 and keeps the pager on the same page.
        change.performClick();
        assertEquals("20", counter(activity));
        assertEquals(4, activity.pager.getCurrentItem());
        endPage(activity);
        // Growing from the end page leaves the pager at index 20, where the end page was; the next
        // grow finds all 25 cards in the set and shows review_set_full.
        change.performClick();
        assertEquals(20, activity.pager.getCurrentItem());
        change.performClick();
        assertEquals(string(R.string.review_set_full), toast());
        assertEquals(25, activity.moduleStore.size());

        activity.pager.setCurrentItem(12);
        frames(activity);
        // Shrinking from page 12 of the 25-card set gives a counter of 15 with the pager at 2.
        change.performLongClick();
        assertEquals("15", counter(activity));
        assertEquals(2, activity.pager.getCurrentItem());
        // Two more shrinks end with review_set_small and a set of 5 cards.
        change.performLongClick();
        change.performLongClick();
        assertEquals(string(R.string.review_set_small), toast());
        assertEquals(5, activity.moduleStore.size());
    }

    @Test
    public void nextAndPreviousSetsStopAtTheModuleEnds() {
        ReviewActivity activity = new ReviewFixture(25, LicenseType.FULL, true).start(ReviewActivity.class);
        View next = option(activity, R.id.optionsNextSetBut);
        View prev = option(activity, R.id.optionsPrevSetBut);
        // Being focusable in touch mode marks an arrow as usable, and prev is not usable on the
        // first set.
        assertFalse(prev.isFocusableInTouchMode());

        next.performClick();
        assertEquals(10, activity.cardController.getStart());
        assertTrue(prev.isFocusableInTouchMode());
        // The second step stops at start 15, not 20, so with a set of 10 the last set ends exactly
        // at card 25; next is then unusable and another press shows review_set_end.
        next.performClick();
        assertEquals(15, activity.cardController.getStart());
        assertFalse(next.isFocusableInTouchMode());
        next.performClick();
        assertEquals(string(R.string.review_set_end), toast());

        prev.performClick();
        // Two steps back reach start 0, where a further press shows review_set_beg and the pager
        // stays on its first page.
        prev.performClick();
        assertEquals(0, activity.cardController.getStart());
        prev.performClick();
        assertEquals(string(R.string.review_set_beg), toast());
        assertEquals(0, activity.pager.getCurrentItem());
    }

    @Test
    public void orderAndSideSwitchesAreSaved() {
        ReviewFixture module = new ReviewFixture(12, LicenseType.FULL, true);
        ReviewActivity activity = module.start(ReviewActivity.class);
        for (int id : new int[]{R.id.optionsSortBut, R.id.optionsSideBut}) {
            View button = option(activity, id);
            long t = SystemClock.uptimeMillis();
            // Only an ACTION_DOWN near each switch's right edge is sent, and that alone toggles
            // both order and side.
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, button.getWidth() - 1, 1, 0));
        }
        frames(activity);
        // The ids come out ordered as strings, so 10 to 12 fall between 1 and 2, and the first ten
        // are shown.
        assertArrayEquals(new int[]{1, 10, 11, 12, 2, 3, 4, 5, 6, 7}, activity.moduleStore.getIds());
        View card = activity.pagerAdapter.getFragment(0).getView();
        // With the side switched the card opens showing its back fields.
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardBackFieldsLayout).getVisibility());

        // Finishing saves the review state, in which both switches now read false.
        activity.finish();
        ReviewSettings saved = AppPreferences.getInstance(activity).getReviewState(CATEGORY_ID, module.moduleId);
        assertFalse(saved.isSort());
        assertFalse(saved.isReview());
    }

    @Test
    public void trayOpensByItsHandleAndLocksOnTheEndPage() {
        ReviewActivity activity = new ReviewFixture(5, LicenseType.FULL, true).start(ReviewActivity.class);
        // Dragging the handle opens the tray; back then closes it instead of finishing the
        // activity.
        dragHandleDown(activity);
        assertTrue(activity.optionsTray.isTrayOpen());
        activity.onBackPressed();
        frames(activity);
        assertFalse(activity.optionsTray.isTrayOpen());
        assertFalse(activity.isFinishing());

        endPage(activity);
        // On the end page the same drag leaves the tray closed, and back still does not finish the
        // activity.
        dragHandleDown(activity);
        assertFalse(activity.optionsTray.isTrayOpen());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void endPageButtonsMoveBetweenSets() {
        // With the fixture's last argument false, both exam buttons, on the end page and in the
        // tray, are unusable.
        ReviewFixture module = new ReviewFixture(25, LicenseType.FULL, false);
        ReviewActivity activity = module.start(ReviewActivity.class);
        View end = endPage(activity);
        assertFalse(end.findViewById(R.id.reviewEndPrevBut).isFocusableInTouchMode());
        assertFalse(end.findViewById(R.id.reviewEndExamBut).isFocusableInTouchMode());
        assertFalse(option(activity, R.id.optionsExamBut).isFocusableInTouchMode());
        // Again returns to the first card of the same set.
        end.findViewById(R.id.reviewEndAgainBut).performClick();
        frames(activity);
        assertEquals(0, activity.pager.getCurrentItem());

        // Next moves the set start to 10 and shows its first card; prev returns the start to 0.
        endPage(activity).findViewById(R.id.reviewEndNextBut).performClick();
        frames(activity);
        assertEquals(10, activity.cardController.getStart());
        assertEquals(0, activity.pager.getCurrentItem());
        endPage(activity).findViewById(R.id.reviewEndPrevBut).performClick();
        frames(activity);
        assertEquals(0, activity.cardController.getStart());

        ReviewFixture withExam = new ReviewFixture(5, LicenseType.FULL, true);
        activity = withExam.start(ReviewActivity.class);
        // The exam button starts ExamActivity with the ids of all five cards of the set.
        endPage(activity).findViewById(R.id.reviewEndExamBut).performClick();
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, exam.getIntArrayExtra("cards_ids"));
    }

    @Test
    public void progressIsRestoredAfterRecreationAndOnTheNextOpen() {
        ReviewFixture module = new ReviewFixture(25, LicenseType.FULL, true);
        // Built through a controller so the same activity can be recreated later.
        ActivityController<ReviewActivity> controller = Robolectric.buildActivity(ReviewActivity.class,
                module.intent(ReviewActivity.class)).setup();
        ReviewActivity activity = controller.get();
        frames(activity);
        // The set is grown to 20, page 3 is turned to its back, and the tray is opened; all of
        // this must survive recreation.
        option(activity, R.id.optionsChSetBut).performClick();
        activity.pager.setCurrentItem(3, false);
        tap(activity, activity.pager);
        activity.optionsTray.openTray();

        activity = controller.recreate().get();
        frames(activity);
        assertEquals(3, activity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.pagerAdapter.getFragment(3).getView().findViewById(R.id.cardBackFieldsLayout).getVisibility());
        assertEquals(20, activity.cardController.getSize());
        assertTrue(activity.optionsTray.isTrayOpen());

        // Finishing saves progress, so a fresh start opens again on page 3 with a set of 20.
        activity.finish();
        activity = module.start(ReviewActivity.class);
        assertEquals(3, activity.pager.getCurrentItem());
        assertEquals("20", counter(activity));
    }

    @Test
    public void adsModuleShowsTheBannerAndAnInterstitialEverySeventhPageAndClosesWhenOffline() {
        ReviewFixture module = new ReviewFixture(5, LicenseType.ADS, true);
        ReviewActivity activity = module.start(ReviewActivity.class);
        AdView banner = (AdView) activity.findViewById(R.id.adView);
        assertEquals(1, banner.getLoadCount());
        // The card page has a height, and the card menu ends exactly where the banner begins.
        assertTrue(activity.pagerAdapter.getFragment(0).getView().getHeight() > 0);
        assertEquals(banner.getTop(), activity.findViewById(R.id.card_menu).getBottom());
        dragHandleDown(activity);
        assertTrue(activity.optionsTray.isTrayOpen());
        // Six page settles show no interstitial even with the tray open; the seventh shows one.
        ReviewFixture.settle(activity, activity.pager, 6);
        assertEquals(0, activity.interstitialAd.getShowCount());
        ReviewFixture.settle(activity, activity.pager, 1);
        assertEquals(1, activity.interstitialAd.getShowCount());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, starting an ADS module shows review_ads_connection and finishes
        // the activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = module.start(ReviewActivity.class);
        assertEquals(string(R.string.review_ads_connection), toast());
        assertTrue(activity.isFinishing());
    }
}
