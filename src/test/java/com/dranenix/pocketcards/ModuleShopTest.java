/*
 * Tests the module shop reached from the home grid. It covers the dialogs each license type opens,
 * demo and ads downloads with their progress wheel, and purchases and refunds reported by the
 * billing notification. It also covers the services started with home: rating, push registration,
 * account choice and crash logging. tap, press and downloaded are also used by AppStart. Downloads
 * are awaited through MainActivity.runningTasks becoming empty, and some tests park AsyncTask work
 * in a list so they can look at the screen in between.
 */
package com.dranenix.pocketcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.dranenix.pocketcards.category.ModuleGridFragment;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.review.ReviewActivity;

import net.robotmedia.billing.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Getting modules through the home screen: shop dialogs, downloads, purchases and its services. */
@RunWith(RobolectricTestRunner.class)
public class ModuleShopTest {

    /**
     * The Robolectric application, shared by all tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private CardsDatabase db;

    @Before
    public void setUp() throws Exception {
        UserDevice.setUp();
        db = CardsDatabase.getInstance(app);
    }

    /** Taps the module's cell and returns the dialog it opens. */
    public static AlertDialog tap(MainActivity home, int position) {
        GridView grid = MainActivityTest.grid(home);
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        UserDevice.waitUntil(() -> true);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Each press is followed by a wait, so the dialog's follow-up work has run.
        UserDevice.waitUntil(() -> true);
    }

    public static void downloaded(MainActivity home) {
        // Waits until MainActivity.runningTasks is empty, however many downloads were started.
        UserDevice.waitUntil(MainActivity.runningTasks::isEmpty);
    }

    /** The store's signed notification of the words module, as a test's own billing call. */
    static void storeNotifies(int purchaseState, long time, boolean accepted) throws Exception {
        // With accepted, a check that accepts every signature is installed through a_2.a. Without
        // it nothing is installed here, and the refusal test expects the purchase to stay refused.
        if (accepted) {
            a_2.a((signedData, signature) -> true);
        }
        // Example: purchaseState 0 with time 1 sends
        // {"orders":[{"productId":"words","purchaseState":0,"purchaseTime":1}]}. The tests use 0
        // for a completed purchase and 2 for a refund.
        a_2.onPurchaseStateChanged(RuntimeEnvironment.getApplication(), "{\"orders\":[{\"productId\":\"words\",\"purchaseState\":"
                + purchaseState + ",\"purchaseTime\":" + time + "}]}", "signature");
        UserDevice.waitUntil(MainActivity.runningTasks::isEmpty);
    }

    @Test
    public void inactiveShopOffersBuyAndTheFreeChoice() {
        MainActivity home = UserDevice.startHome();
        AlertDialog shop = tap(home, 0);
        assertEquals(home.getString(R.string.shop_inactive_title), shadowOf(shop).getTitle());

        // Buy only starts the purchase: the module stays INACTIVE until the store confirms it.
        press(shop, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LicenseType.INACTIVE, db.getModule("1", "words").type);

        // The negative button leads to the free choice, whose demo button is labelled with 4, the
        // number of cards the demo download stores in the next test.
        press(shop, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog free = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.shop_free_title), shadowOf(free).getTitle());
        assertEquals(String.format(home.getString(R.string.shop_demo), 4), free.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void demoAndAdsDownloadsFillTheCardsAndEndTheProgress() {
        MainActivity home = UserDevice.startHome();
        // Negative on the shop and then negative on the free choice downloads the demo.
        press(tap(home, 0), DialogInterface.BUTTON_NEGATIVE);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        downloaded(home);

        Module words = db.getModule("1", "words");
        assertEquals(LicenseType.DEMO, words.type);
        assertTrue(words.upToDate);
        assertEquals(4, db.countDeferred("1", "words", null));

        press(tap(home, 1), DialogInterface.BUTTON_NEGATIVE);
        // Positive on the free choice downloads the ads version, with 6 cards.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        downloaded(home);
        assertEquals(LicenseType.ADS, db.getModule("1", "colours").type);
        assertEquals(6, db.countDeferred("1", "colours", null));
        // An image module also writes its card files under files/1/colours.
        assertTrue(new File(app.getFilesDir(), "1/colours/12").length() > 0);

        View cell = MainActivityTest.grid(home).getChildAt(1);
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.download_spinner).getVisibility());
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.highlightpart).getVisibility());
    }

    @Test
    public void aDownloadShowsItsProgressInTheRecreatedHomeAndIgnoresTaps() {
        List<Runnable> background = new ArrayList<>();
        ActivityController<MainActivity> controller = UserDevice.launchHome();
        // AsyncTask work is kept in background instead of running, so the download stays in
        // progress across the recreate.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        press(tap(controller.get(), 0), DialogInterface.BUTTON_NEGATIVE);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The recreated activity must find the download still running and show its wheel.
        MainActivity home = controller.recreate().get();
        View spinner = MainActivityTest.grid(home).getChildAt(0).findViewById(R.id.download_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // A tap on a downloading cell opens no dialog: the latest dialog is still the same one.
        assertSame(shown, tap(home, 0));

        background.forEach(Runnable::run);
        // Runs main looper tasks one by one, at most 50, until the wheel's private progress field
        // moves off 0.
        for (int i = 0; i < 50 && ReflectionHelpers.<Integer>getField(spinner, "progress") == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The wheel shows 90 while the task is still registered as running.
        assertEquals(90, (int) ReflectionHelpers.<Integer>getField(spinner, "progress"));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertFalse(MainActivity.runningTasks.isEmpty());

        downloaded(home);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(LicenseType.DEMO, db.getModule("1", "words").type);
    }

    @Test
    public void cellsScrolledAwayDuringAPurchaseDownloadShowTheirOwnState() throws Exception {
        // A first start and stop fetches the categories. The three modules stored next then join
        // the Languages grid, so it can be scrolled by its height.
        UserDevice.launchHome().pause().stop().destroy();
        for (String extra : new String[]{"a", "b", "c"}) {
            MainActivityTest.storedModule("Languages", "1", extra, LicenseType.FULL);
        }
        MainActivity home = UserDevice.startHome();
        ModuleGridFragment page = MainActivityTest.page(home);
        GridView grid = (GridView) page.getView().findViewById(R.id.ModuleGrid);
        UserDevice.waitUntil(() -> grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        UserDevice.waitUntil(() -> true);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        List<Runnable> background = new ArrayList<>();
        // Work started after the purchase is parked in background.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        // The store confirms the purchase while the colours cell is scrolled away.
        grid.scrollListBy(grid.getHeight());
        a_2.a((signedData, signature) -> true);
        a_2.onPurchaseStateChanged(app, "{\"orders\":[{\"productId\":\"colours\",\"purchaseState\":0,\"purchaseTime\":1}]}", "signature");
        // The confirmed purchase marks the page as downloading at once, before any parked work
        // runs.
        assertTrue(page.isDownloading());
        // Its cell, shown and scrolled away again, lends no wheel to the cell that reuses it.
        grid.scrollListBy(-grid.getHeight());
        UserDevice.waitUntil(() -> true);
        grid.scrollListBy(grid.getHeight());
        UserDevice.waitUntil(() -> true);
        // The cell tagged c, which may reuse the colours cell's view, must show no wheel.
        assertEquals(View.INVISIBLE, grid.findViewWithTag("c").findViewById(R.id.download_spinner).getVisibility());

        background.forEach(Runnable::run);
        downloaded(home);
        // Once the parked work has run and the tasks have ended, the page is no longer downloading
        // and colours is no longer highlighted.
        assertFalse(page.isDownloading());
        grid.scrollListBy(-grid.getHeight());
        UserDevice.waitUntil(() -> true);
        assertEquals(View.INVISIBLE, grid.findViewWithTag("colours").findViewById(R.id.highlightpart).getVisibility());
    }

    private MainActivity homeWith(LicenseType wordsType) {
        MainActivityTest.storedModule("Languages", "1", "words", wordsType);
        // One card row gives the review screen something to show.
        db.insertModuleRow("1", "words", 1, new com.dranenix.pocketcards.cards.CardData(1, "la maison", "the house", null, null, null, null));
        return UserDevice.startHome();
    }

    private static Intent startedReview(MainActivity home) {
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        return review;
    }

    @Test
    public void demoShopReviewsTheDemoOrDownloadsWithAds() {
        MainActivity home = homeWith(LicenseType.DEMO);
        AlertDialog shop = tap(home, 0);
        assertEquals(home.getString(R.string.shop_demo_title), shadowOf(shop).getTitle());

        press(shop, DialogInterface.BUTTON_NEGATIVE);
        // Negative on the demo shop opens the review with the DEMO code as module_type.
        assertEquals(LicenseType.DEMO.code, startedReview(home).getIntExtra("module_type", -1));

        // Neutral on the demo shop downloads the ads version.
        press(tap(home, 0), DialogInterface.BUTTON_NEUTRAL);
        downloaded(home);
        assertEquals(LicenseType.ADS, db.getModule("1", "words").type);
    }

    @Test
    public void adsShopReviewsWithAds() {
        MainActivity home = homeWith(LicenseType.ADS);
        AlertDialog shop = tap(home, 0);
        assertEquals(home.getString(R.string.shop_ads_title), shadowOf(shop).getTitle());

        press(shop, DialogInterface.BUTTON_NEGATIVE);
        Intent review = startedReview(home);
        // The ads review carries the ADS code and the module id.
        assertEquals(LicenseType.ADS.code, review.getIntExtra("module_type", -1));
        assertEquals("words", review.getStringExtra("moduleId"));
    }

    @Test
    public void purchaseStopsAtTheReceiptRefusal() throws Exception {
        MainActivity home = UserDevice.startHome();
        press(tap(home, 0), DialogInterface.BUTTON_POSITIVE);
        // The notification arrives without an accepting check, so the module stays INACTIVE with
        // no cards.
        storeNotifies(0, 1, false);

        assertEquals(LicenseType.INACTIVE, db.getModule("1", "words").type);
        assertEquals(0, db.countDeferred("1", "words", null));
    }

    @Test
    public void purchaseCompletedByTheBillingCallMakesTheModuleFull() throws Exception {
        MainActivity home = UserDevice.startHome();
        press(tap(home, 0), DialogInterface.BUTTON_POSITIVE);
        // An accepted, completed purchase downloads the full module: 6 cards, up to date.
        storeNotifies(0, 1, true);

        Module words = db.getModule("1", "words");
        assertEquals(LicenseType.FULL, words.type);
        assertTrue(words.upToDate);
        assertEquals(6, db.countDeferred("1", "words", null));
    }

    @Test
    public void restoreAppliesAKnownPurchase() throws Exception {
        // The purchase is reported before home starts, and the start applies it.
        storeNotifies(0, 1, true);
        UserDevice.startHome();

        assertEquals(LicenseType.FULL, db.getModule("1", "words").type);
    }

    @Test
    public void refundRevokesTheModule() throws Exception {
        homeWith(LicenseType.FULL);
        // State 2 after a full download takes the module back to INACTIVE and drops its cards.
        storeNotifies(2, 2, true);

        assertEquals(LicenseType.INACTIVE, db.getModule("1", "words").type);
        assertEquals(0, db.countDeferred("1", "words", null));
    }

    @Test
    public void rateCountdownShowsTheRateDialog() {
        // With a countdown of 1, the first start lowers it to 0 without a dialog, and the second
        // start shows the rate dialog.
        AppPreferences.getInstance(app).setAskToRateCountdown(1);
        MainActivityTest.storedModule("Languages", "1", "words", LicenseType.FULL);
        UserDevice.startHome();
        assertEquals(0, AppPreferences.getInstance(app).getAskToRateCountdown());
        assertEquals(null, ShadowDialog.getLatestDialog());

        MainActivity home = UserDevice.startHome();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ask_rate_dialog_title), shadowOf(rate).getTitle());
        press(rate, DialogInterface.BUTTON_POSITIVE);
        // Agreeing sets the countdown to -1 and opens the store details page of this package.
        assertEquals(-1, AppPreferences.getInstance(app).getAskToRateCountdown());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void gcmRegistrationIsSentAndStored() {
        UserDevice.startHome();
        // Registration finishes after the start; the wait ends when an id is stored, and that id
        // must then be among the server's push tokens.
        UserDevice.waitUntil(() -> AppPreferences.getInstance(app).getGcmRegistrationId() != null);

        assertTrue(UserDevice.server.getPushTokens().contains(AppPreferences.getInstance(app).getGcmRegistrationId()));
    }

    @Test
    public void noGoogleAccountClosesTheApp() {
        // With no accounts on the device, the home activity finishes and shows the accounts
        // notice.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        MainActivity home = UserDevice.startHome();

        assertTrue(home.isFinishing());
        assertTrue(ShadowToast.showedToast(home.getString(R.string.accounts_none)));
    }

    @Test
    public void missingPlayServicesShowTheirDialogAndSkipGcm() {
        // Removing the services package makes home show a dialog and store no push id.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        MainActivity home = UserDevice.startHome();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, AppPreferences.getInstance(app).getGcmRegistrationId());
    }

    @Test
    public void oneAccountIsStoredAndSeveralOpenTheChooser() {
        UserDevice.startHome();
        // A single account is stored without asking.
        assertEquals("user@example.com", AppPreferences.getInstance(app).getEmail());

        // With the stored email cleared and a second account added, the next start opens a chooser
        // for result with request code 6.
        AppPreferences.getInstance(app).setEmail(null);
        shadowOf(AccountManager.get(app)).addAccount(new Account("other@example.com", "com.google"));
        MainActivity home = UserDevice.startHome();
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6, chooser.requestCode);
        // The account name from the chooser's result replaces the stored email.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "other@example.com"));
        assertEquals("other@example.com", AppPreferences.getInstance(app).getEmail());
    }

    @Test
    public void crashesAreLoggedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // Installed before home starts, so the handler home sets up has this one as the handler to
        // pass failures on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> handedOn[0] = failure);
        // Mounted external storage lets the log file be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserDevice.startHome();

        RuntimeException crash = new RuntimeException("broken card");
        // The crash goes to whatever default handler home installed.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The original handler is put back before the asserts, so a failing assert cannot leave
        // the capture in place.
        Thread.setDefaultUncaughtExceptionHandler(original);

        assertSame(crash, handedOn[0]);
        String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "log.txt").toPath()), "UTF-8");
        // The log in the external files directory must hold the crash message.
        assertTrue(log.contains("broken card"));
    }
}
