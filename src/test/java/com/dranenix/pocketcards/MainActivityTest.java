/*
 * Tests the home screen under Robolectric on the device prepared by UserDevice. It covers the
 * category pager and its arrows, the module grid and its context menu, the toolbar buttons, and
 * refreshes and their failures. The static helpers page, grid, title, click and storedModule are
 * shared with the shop tests. Tests that store a module with a fresh refresh time start without a
 * refresh and see only that module's category. The others get the two categories of a refresh.
 */
package com.dranenix.pocketcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dranenix.pocketcards.category.CategoryPagerAdapter;
import com.dranenix.pocketcards.category.ModuleGridFragment;
import com.dranenix.pocketcards.create.CreateCardActivity;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.network.PocketCardsApi;
import com.renlalix.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        UserDevice.setUp();
    }

    static ModuleGridFragment page(MainActivity home) {
        // The pager adapter keeps a fragment per item; this is the one for the current item.
        return home.pagerAdapter.getFragment(home.pager.getCurrentItem());
    }

    static GridView grid(MainActivity home) {
        GridView grid = (GridView) page(home).getView().findViewById(R.id.ModuleGrid);
        // Waits until every adapter item has a child view, so callers can index cells by position.
        UserDevice.waitUntil(() -> grid.getChildCount() == grid.getAdapter().getCount());
        return grid;
    }

    static String title(MainActivity home) {
        return ((TextView) page(home).getView().findViewById(R.id.titleBarText)).getText().toString();
    }

    static void click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        // One second of main looper time runs the click's posted work. The pager's scroll is then
        // stepped twice by hand, and 100 ms more are idled for what the page change posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.pager.computeScroll();
        home.pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A module stored as downloaded and up to date, without a refresh due. */
    static void storedModule(String category, String categoryId, String moduleId, LicenseType type) {
        CardsDatabase db = CardsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The module id also serves as the module's name and other text fields.
        db.insertModuleDefault(category, moduleId, categoryId, moduleId, type, moduleId, 3, 1, "A module.");
        db.setUpToDate(categoryId, moduleId, true);
        // A refresh time of now keeps the next start from refreshing.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLastRefreshTime(System.currentTimeMillis());
    }

    @Test
    public void showsTheCategoriesAndModulesOfARefresh() {
        MainActivity home = UserDevice.startHome();

        // Two categories across six pager items means the adapter holds three copies of them. The
        // start lands on item 2, the first item of the middle copy.
        assertEquals(2, home.categories.size());
        assertEquals(6, home.pagerAdapter.getCount());
        assertEquals("Languages", title(home));
        GridView grid = grid(home);
        assertEquals("French words", ((TextView) grid.getChildAt(0).findViewById(R.id.textpart)).getText());
        assertEquals("Colours", ((TextView) grid.getChildAt(1).findViewById(R.id.textpart)).getText());
        // Not downloaded yet: highlighted, no spinner.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.highlightpart).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.download_spinner).getVisibility());
        // The refresh reports its success with a toast.
        assertEquals(home.getString(R.string.modules_load_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrowsPageEndlesslyThroughTheMiddleCopy() {
        MainActivity home = UserDevice.startHome();
        // From item 2, right goes to item 3, Science.
        click(home, R.id.mainRightBut);
        assertEquals("Science", title(home));
        assertEquals(3, home.pager.getCurrentItem());

        // Right from the last category of the middle copy comes back to item 2, not on to item 4
        // of the next copy.
        click(home, R.id.mainRightBut);
        assertEquals("Languages", title(home));
        assertEquals(2, home.pager.getCurrentItem());

        // Two lefts from Languages, through Science, end again at item 2.
        click(home, R.id.mainLeftBut);
        click(home, R.id.mainLeftBut);
        assertEquals("Languages", title(home));
        assertEquals(2, home.pager.getCurrentItem());
    }

    @Test
    public void leftArrowGoesToTheLastCategoryAfterAStartAndARefresh() {
        MainActivity home = UserDevice.startHome();
        // The same arrow checks run once after the start and once after a refresh made through
        // dialog 4.
        for (int refresh = 0; refresh < 2; refresh++) {
            click(home, R.id.mainLeftBut);
            assertEquals("Science", title(home));
            click(home, R.id.mainRightBut);
            assertEquals("Languages", title(home));

            CategoryPagerAdapter before = home.pagerAdapter;
            home.showDialog(4);
            ModuleShopTest.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            // The refresh counts as done when the pager gets a new adapter.
            UserDevice.waitUntil(() -> home.pagerAdapter != before);
        }
    }

    @Test
    public void oneCategoryLocksSwipingAndHidesTheArrows() {
        // Only the stored category exists, since the fresh refresh time keeps the others from
        // loading.
        storedModule("Languages", "1", "words", LicenseType.FULL);
        MainActivity home = UserDevice.startHome();
        ViewPager pager = home.pager;
        int item = pager.getCurrentItem();

        assertEquals(View.INVISIBLE, home.findViewById(R.id.mainLeftBut).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.mainRightBut).getVisibility());
        // Swipes right to left, then left to right. Each swipe goes from down through a midpoint
        // move to up, 150 ms in all.
        for (int[] xs : new int[][]{{250, 20}, {20, 250}}) {
            long t = SystemClock.uptimeMillis();
            float y = pager.getHeight() / 2f;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (xs[0] + xs[1]) / 2f, y, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, xs[1], y, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, xs[1], y, 0));
            UserDevice.waitUntil(() -> true);
            // Neither swipe may change the page.
            assertEquals(item, pager.getCurrentItem());
        }
    }

    @Test
    public void keepsThePageForTheNextStart() {
        // launchHome hands back the controller, so this first activity can be destroyed by hand.
        ActivityController<MainActivity> first = UserDevice.launchHome();
        click(first.get(), R.id.mainRightBut);
        assertEquals(3, first.get().pager.getCurrentItem());
        first.pause().stop().destroy();

        // The page outlives the destroyed activity: the next start opens item 3 again.
        MainActivity again = UserDevice.startHome();
        assertEquals(3, again.pager.getCurrentItem());
        assertEquals("Science", title(again));
    }

    @Test
    public void eachToolbarButtonOpensItsScreenOrDialog() {
        storedModule("Languages", "1", "words", LicenseType.FULL);
        MainActivity home = UserDevice.startHome();

        home.findViewById(R.id.mainAddBut).performClick();
        ShadowActivity.IntentForResult create = shadowOf(home).getNextStartedActivityForResult();
        // The add button starts CreateCardActivity for result with request code 4, carrying the
        // current category's name and id.
        assertEquals(4, create.requestCode);
        assertEquals(CreateCardActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals("Languages", create.intent.getStringExtra("category"));
        assertEquals("1", create.intent.getStringExtra("categoryId"));
        // The row the create screen would store is inserted here before its result is delivered.
        CardsDatabase.getInstance(home).insertModuleDefault("Languages", "Custom", "1", "Custom", LicenseType.FULL, "Custom", -1, -1, null);
        // Result code 1 makes home reload the grid, where the new module shows the custom module
        // name in the second cell.
        shadowOf(home).receiveResult(create.intent, 1, null);
        assertEquals(home.getString(R.string.custom_module_name), ((TextView) grid(home).getChildAt(1).findViewById(R.id.textpart)).getText());

        home.findViewById(R.id.mainSearchBut).performClick();
        assertEquals(home.getString(R.string.search_dialog_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.mainHelpBut).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.helpTextView));

        home.findViewById(R.id.mainShareBut).performClick();
        // The share button starts a chooser; the ACTION_SEND intent inside it carries text
        // containing the package name.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
    }

    /** Long-presses the module's cell and picks the item of its context menu, then says yes. */
    static void contextMenu(MainActivity home, int position, int item) {
        GridView grid = grid(home);
        // The long-press opens the menu as an AlertDialog whose list items are MenuItems.
        assertTrue(grid.getChildAt(position).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(menu);
        // Every list item whose id matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (((MenuItem) menu.getListView().getItemAtPosition(i)).getItemId() == item) {
                shadow.clickOnItem(i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserDevice.waitUntil(() -> true);
    }

    @Test
    public void contextMenuClearsAndRemovesModules() {
        storedModule("Languages", "1", "words", LicenseType.DEMO);
        storedModule("Languages", "1", "colours", LicenseType.DEMO);
        CardsDatabase db = CardsDatabase.getInstance(RuntimeEnvironment.getApplication());
        MainActivity home = UserDevice.startHome();
        // A downloaded module shows no highlight.
        assertEquals(View.INVISIBLE, grid(home).getChildAt(0).findViewById(R.id.highlightpart).getVisibility());

        // Clear keeps the module row but marks it not up to date and INACTIVE, and the highlight
        // comes back.
        contextMenu(home, 0, R.id.clear);
        Module words = db.getModule("1", "words");
        assertFalse(words.upToDate);
        assertEquals(LicenseType.INACTIVE, words.type);
        assertEquals(View.VISIBLE, grid(home).getChildAt(0).findViewById(R.id.highlightpart).getVisibility());

        // Remove deletes both the row and its cell.
        contextMenu(home, 1, R.id.remove);
        assertFalse(db.moduleExists("1", "colours"));
        assertEquals(1, grid(home).getAdapter().getCount());
    }

    @Test
    public void aLanguageChangeForcesARefresh() {
        storedModule("Languages", "1", "words", LicenseType.FULL);
        // A locale that differs from the current one forces a refresh despite the fresh refresh
        // time, so both categories appear.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLocale("xx");
        MainActivity home = UserDevice.startHome();

        assertEquals(2, home.categories.size());
    }

    @Test
    public void downloadModulesDialogReloadsOrResetsTheTitle() {
        storedModule("Languages", "1", "words", LicenseType.FULL);
        MainActivity home = UserDevice.startHome();
        home.showDialog(4);
        // Declining the download dialog leaves the title at Default.
        ModuleShopTest.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Default", title(home));

        home.showDialog(4);
        // Accepting refreshes: two categories, the right arrow visible again, and the title
        // Languages.
        ModuleShopTest.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        UserDevice.waitUntil(() -> home.categories.size() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainRightBut).getVisibility());
        assertEquals("Languages", title(home));
    }

    @Test
    public void refreshOfflineShowsTheNetworkNotice() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the start shows the notice and loads no categories.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = UserDevice.startHome();

        assertEquals(home.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, home.categories.size());
    }

    @Test
    public void thePagePollEndsWithoutCategoriesAndAtAStop() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserDevice.startHome();
        // After a second of idling, no task is pending on the main looper, so the page poll did
        // not schedule itself again with no categories.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        storedModule("Languages", "1", "words", LicenseType.FULL);
        // With a category present, an activity taken through create, start and stop also leaves
        // nothing scheduled.
        Robolectric.buildActivity(MainActivity.class).create().start().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aRefreshThatCannotReachTheServerIsAFailure() {
        // A server URL with a space in its host makes the refresh fail.
        PocketCardsApi.serverUrl = "http://bad host";
        MainActivity home = UserDevice.startHome();

        assertEquals(home.getString(R.string.mod_load_fail), ShadowToast.getTextOfLatestToast());
        // A failed refresh leaves the last refresh time at 0.
        assertEquals(0, AppPreferences.getInstance(home).getLastRefreshTime());
    }
}
