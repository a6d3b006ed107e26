/*
 * Drives ReviewCustomActivity, the review screen of a user-made module, through Robolectric. start
 * inserts a module and one text card per front under the given categoryId, opens the screen with
 * the extras the home screen sends and lets the pager come to rest. Each test then swipes, taps,
 * presses tray switches or deletes cards, and checks the pager, the card loader, the database or
 * the views. settle must follow every pager move so that the smooth scroll has finished before
 * anything is asserted. The tests expect the pages to form a carousel of three copies of the
 * cards, starting at the middle copy.
 */
package com.dranenix.pocketcards.review;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReviewCustomActivityTest {

    /** The Custom module of category categoryId with one text card per front, opened as the home screen opens it. */
    private static ActivityController<ReviewCustomActivity> start(String categoryId, String... fronts) {
        // Each test passes its own categoryId, so the rows it inserts stay apart from other tests'
        // modules in the instance getInstance returns.
        CardsDatabase db = CardsDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insertModuleDefault("Words", "Custom", categoryId, "Custom", LicenseType.FULL, "Custom", -1, -1, null);
        for (String front : fronts)
            db.insertModuleValues(categoryId, "Custom", new CardData(1, front, "back of " + front, null, null, null, null));
        // Category and module appear both under their names and under their ids; module_type
        // carries LicenseType.FULL.code, which traySearchOpensTheResults expects the search screen
        // to receive.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewCustomActivity.class)
                .putExtra("category", "Words").putExtra("module", "Custom")
                .putExtra("categoryId", categoryId).putExtra("moduleId", "Custom")
                .putExtra("module_type", LicenseType.FULL.code);
        // setup takes the activity to resumed, and settle then lets the first pager position
        // finish its scroll.
        ActivityController<ReviewCustomActivity> controller = Robolectric.buildActivity(ReviewCustomActivity.class, intent).setup();
        settle(controller.get());
        return controller;
    }

    private static ReviewCustomActivity open(String categoryId, String... fronts) {
        return start(categoryId, fronts).get();
    }

    /** Lets a smooth scroll run out; Robolectric draws nothing, so the pager's scroll is computed here. */
    private static void settle(ReviewCustomActivity activity) {
        // The first idle lets posted work run and the scroll's time pass; computeScroll is then
        // called twice to bring the scroll to its end, and the short idle runs whatever the page
        // change posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.pager.computeScroll();
        activity.pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void swipeTo(ReviewCustomActivity activity, int page) {
        // smoothScroll is true, so the page change is only complete once settle has run.
        activity.pager.setCurrentItem(page, true);
        settle(activity);
    }

    /** Presses a tray switch on its right half, which turns it off. */
    private static void switchOff(ReviewCustomActivity activity, int id) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent; x 10000 puts the press far to the right, and the press
        // alone is expected to flip the switch.
        activity.optionsTray.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10000, 1, 0));
        settle(activity);
    }

    private static View shownCard(ReviewCustomActivity activity) {
        // getFragment returns the fragment at the current pager position, and its view is the card
        // on screen.
        return activity.pagerAdapter.getFragment(activity.pager.getCurrentItem()).getView();
    }

    /** Taps the shown card's delete button and says yes in dialog 1. */
    private static void deleteShownCard(ReviewCustomActivity activity) {
        delete(activity, shownCard(activity).findViewById(R.id.delayImgBut), false);
    }

    /** Taps a delete button and says yes in dialog 1. */
    private static void delete(ReviewCustomActivity activity, View button, boolean fromMenu) {
        // The click only asks for dialog 1, which the assertion checks; the test then builds that
        // dialog itself with the delete_from_menu flag and confirms it.
        button.performClick();
        // Robolectric's showDialog calls onCreateDialog(int) only; Android passes the arguments on.
        assertEquals(1, (int) shadowOf(activity).getLastShownDialogId());
        Bundle args = new Bundle();
        // fromMenu is true for the tray's delete button and false for the card's own button.
        args.putBoolean("delete_from_menu", fromMenu);
        activity.onCreateDialog(1, args);
        // The positive button of the dialog just built carries out the delete; settle then lets
        // the pager move to the card that takes its place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
    }

    private static String shownFront(ReviewCustomActivity activity) {
        return ((TextView) shownCard(activity).findViewById(R.id.field1Text)).getText().toString();
    }

    private static int rows(ReviewCustomActivity activity) {
        // Used here as the number of the module's rows left in the database: it falls from 2 to 1
        // to 0 as cards are deleted.
        return CardsDatabase.getInstance(activity).countDeferred(activity.categoryId, "Custom", null);
    }

    @Test
    public void carouselWrapsAroundTheCards() {
        ReviewCustomActivity activity = open("rca1", "a", "b", "c");
        // Three cards give 3 × 3 = 9 pages, and the pager starts at 3, the first card of the
        // middle copy.
        assertEquals(9, activity.pagerAdapter.getCount());
        assertEquals(3, activity.pager.getCurrentItem());
        swipeTo(activity, 5);
        // Page 6 starts the last copy, so the pager jumps back three pages to 3, which shows the
        // same card.
        swipeTo(activity, 6);
        assertEquals(3, activity.pager.getCurrentItem());
        // Page 2 ends the first copy, so it maps forward three pages to 5.
        swipeTo(activity, 2);
        assertEquals(5, activity.pager.getCurrentItem());
    }

    @Test
    public void deletingCardsUpToTheLastShowsTheEmptyScreen() {
        ReviewCustomActivity activity = open("rca2", "a", "b");
        deleteShownCard(activity);
        assertEquals(1, rows(activity));
        assertEquals(1, activity.cardLoader.size());
        // With one card left, the carousel shrinks to 3 × 1 = 3 pages.
        assertEquals(3, activity.pagerAdapter.getCount());

        deleteShownCard(activity);
        assertEquals(0, rows(activity));
        // Once the last card is gone, the empty layout is shown, and its menu button closes the
        // screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customEmptyLayout).getVisibility());
        activity.findViewById(R.id.customMenuBut).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingACardShowsTheNeighbourTheCarouselMovedTo() {
        ReviewCustomActivity activity = open("rca9", "a", "b", "c", "d");
        // Four cards start the pager at 4, on card a; deleting a leaves b, c and d and shows b.
        deleteShownCard(activity);
        assertEquals("b", shownFront(activity));
        // With three cards left, page 5 lands on the third card, d; deleting it shows c, the card
        // before it.
        swipeTo(activity, 4);
        swipeTo(activity, 5);
        assertEquals("d", shownFront(activity));
        deleteShownCard(activity);
        assertEquals("c", shownFront(activity));
    }

    @Test
    public void shuffledPagesWithAClosingPageRepeatItInEveryCycle() {
        ReviewCustomActivity activity = open("rca10", "a", "b");
        // The adapter is built over the loader's two cards with both boolean flags set; only which
        // pages are the closing ReviewEndFragment is checked.
        CardPagerAdapter adapter = new CardPagerAdapter(activity.getSupportFragmentManager(), activity,
                activity.categoryId, "Custom", activity.cardLoader.getCards(), true, true);
        adapter.setShuffled(true);
        // Two cards plus a closing page make a cycle of 3 pages, so page 5 is the closing page of
        // the second cycle.
        assertTrue(adapter.getItem(5) instanceof ReviewEndFragment);
        adapter.clearCards();
        // With no cards, a cycle is the closing page alone, so page 1 is the closing page too.
        assertTrue(adapter.getItem(1) instanceof ReviewEndFragment);
    }

    @Test
    public void orderSwitchSortsByFrontText() {
        ReviewCustomActivity activity = open("rca3", "b", "c", "a");
        // Ids follow insertion order: b is 1, c is 2 and a is 3.
        assertArrayEquals(new int[]{1, 2, 3}, activity.cardLoader.getIds());
        switchOff(activity, R.id.optionsSortBut);
        // Sorting by front text gives a, b, c, which is ids 3, 1, 2.
        assertArrayEquals(new int[]{3, 1, 2}, activity.cardLoader.getIds());
    }

    @Test
    public void tapFlipsTheCard() {
        ReviewCustomActivity activity = open("rca5", "a", "b");
        View card = shownCard(activity);
        // The tap goes to the pager rather than the card view; the card still flips, and paging
        // stays allowed afterwards.
        ReviewFixture.tap(activity, activity.pager);
        assertFalse(activity.frontFaced);
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardBackFieldsLayout).getVisibility());
        assertEquals("back of a", ((TextView) card.findViewById(R.id.field2Text)).getText().toString());
        assertTrue(activity.pagingAllowed);
    }

    @Test
    public void sideSwitchShowsTheBacksFirst() {
        ReviewCustomActivity activity = open("rca6", "a", "b");
        switchOff(activity, R.id.optionsSideBut);
        assertFalse(activity.sideEnabled);
        // Two cards give pages 0 to 5; after the side switch the pager is at 2, the middle copy's
        // first card, with its back showing.
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, shownCard(activity).findViewById(R.id.cardBackFieldsLayout).getVisibility());
    }

    @Test
    public void trayDeleteRemovesCardsAndKeepsTheLastOnScreen() {
        ReviewCustomActivity activity = open("rca7", "a", "b");
        // The same tray button is used for both deletes, so its clickable state after the second
        // delete can be checked.
        View button = activity.optionsTray.findViewById(R.id.deleteCustomMenuBut);
        delete(activity, button, true);
        assertEquals(1, rows(activity));
        assertEquals(1, activity.cardLoader.size());

        delete(activity, button, true);
        assertEquals(0, rows(activity));
        // Removing the last card from the tray shows a toast and makes that button unclickable.
        assertEquals(activity.getString(R.string.custom_empty_now), ReviewFixture.toast());
        assertFalse(button.isClickable());
    }

    @Test
    public void recreationAndTheNextOpenKeepPageOrderAndSide() {
        ActivityController<ReviewCustomActivity> controller = start("rca8", "b", "c", "a");
        ReviewCustomActivity activity = controller.get();
        // With both switches off, the cards are sorted as a, b, c (ids 3, 1, 2) with backs shown
        // first, so page 4 is the middle copy's second card, b.
        switchOff(activity, R.id.optionsSortBut);
        switchOff(activity, R.id.optionsSideBut);
        swipeTo(activity, 4);

        // recreate goes through saved instance state; the page, the sort order and the side must
        // all survive it.
        activity = controller.recreate().get();
        settle(activity);
        assertEquals(4, activity.pager.getCurrentItem());
        assertArrayEquals(new int[]{3, 1, 2}, activity.cardLoader.getIds());
        assertFalse(activity.sideEnabled);
        assertEquals(View.VISIBLE, shownCard(activity).findViewById(R.id.cardBackFieldsLayout).getVisibility());

        // The old instance is torn down and a new one is built from the same intent with no saved
        // state, so page 4 and card b can only come from state kept outside the instance.
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        activity = Robolectric.buildActivity(ReviewCustomActivity.class, activity.getIntent()).setup().get();
        settle(activity);
        assertEquals(4, activity.pager.getCurrentItem());
        assertEquals("b", shownFront(activity));
    }

    @Test
    public void traySearchOpensTheResults() {
        ReviewCustomActivity activity = open("rca4", "cat", "dog", "cow");
        EditText search = (EditText) activity.optionsTray.findViewById(R.id.optionsSearchView);
        search.setText("co");
        // IME_ACTION_DONE submits the query; the started intent must name ReviewSearchActivity and
        // pass on both the query and the module's licence code.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("co", started.getStringExtra("search"));
        assertEquals(LicenseType.FULL.code, started.getIntExtra("module_type", -1));
    }
}
