/*
 * Gives the review tests a module in the database and the helpers that open and drive its screens.
 * A ReviewFixture instance inserts a module under category 1 with n text cards and builds an
 * intent carrying the extras the screens read. start opens a screen and then calls frames, which
 * must run after every pager move or tap so that scrolls and animations are done before a test
 * asserts. settle and tap are built on frames, to page back and forth and to make a confirmed
 * single tap.
 */
package com.dranenix.pocketcards.review;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.renlalix.view.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A downloaded module in the database, opened with the extras MainActivity.startReview puts. */
final class ReviewFixture {
    static final String CATEGORY_ID = "1";
    /**
     * Counts instances, so each fixture gets a new module id and no two fixtures in a run share
     * cards.
     */
    private static int modules;

    final String moduleId = "review" + (++modules);
    final CardsDatabase db = CardsDatabase.getInstance(RuntimeEnvironment.getApplication());
    final LicenseType type;

    /** n text cards "front i" / "back (i)", ids 1..n; exam as the module's metadata says. */
    ReviewFixture(int cards, LicenseType type, boolean exam) {
        this.type = type;
        db.insertModuleWithIcon("Words", "Basics", CATEGORY_ID, moduleId, 0, type, "p", -1, -1, null, exam, exam, null);
        // The module is marked up to date right after it is inserted, before its cards are added.
        db.setUpToDate(CATEGORY_ID, moduleId, true);
        for (int i = 1; i <= cards; i++)
            db.insertModuleValues(CATEGORY_ID, moduleId, new CardData(1, "front " + i, "back (" + i + ")", null, null, null, null));
    }

    Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("categoryId", CATEGORY_ID).putExtra("moduleId", moduleId)
                .putExtra("category", "Words").putExtra("module", "Basics")
                .putExtra("module_type", type.code);
    }

    <T extends Activity> T start(Class<T> screen) {
        return start(screen, intent(screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        frames(activity);
        return activity;
    }

    /** Lets posted work, pager scrolls and view animations run to their end. */
    static void frames(Activity activity) {
        // idle first runs the work that is already posted.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap is one pixel larger than the decor view each way, so it can still be created
        // when the decor measures 0 × 0; createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth() + 1, decor.getHeight() + 1, Bitmap.Config.ARGB_8888));
        // Ten rounds of 100 ms, each followed by a draw, let scrolls and animations that advance
        // on drawing move on; the final 2 s idle lets timed work end.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lets the pager settle n times, moving between its first two pages. */
    static void settle(Activity activity, ViewPager pager, int times) {
        for (int i = 0; i < times; i++) {
            // 1 minus the current page swaps between pages 0 and 1, so each round starting from
            // either of them is a real page change.
            pager.setCurrentItem(1 - pager.getCurrentItem());
            frames(activity);
        }
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    static void tap(Activity activity, View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // Down and up at (10, 10), 10 ms apart, form a tap; waiting past the double-tap timeout
        // lets it be reported as a single tap instead of waiting for a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        frames(activity);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    int deferredCount() {
        // With true as the last argument, only the module's deferred cards are counted, as the
        // deferred tests read it.
        return db.countDeferred(CATEGORY_ID, moduleId, true);
    }
}
