/*
 * Drives the exam screen through Robolectric with modules of numbered text cards written into the
 * shared card database. startExam inserts a module under a fresh id and opens ExamActivity with
 * the extras the review screens send. Code 2 examines the whole module, and code 1 examines only
 * the ids passed in. page and question move the pager and idle the looper before asking the
 * adapter for a fragment, and answer taps inside that fragment. Tests read back loaded ids, marks,
 * the score and repeat button on the summary page after the last question, state across
 * recreation, and ad loads for ad-supported modules.
 */
package com.dranenix.pocketcards.exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranenix.pocketcards.MainActivity;
import com.dranenix.pocketcards.ModuleShopTest;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.UserDevice;
import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.flurry.android.FlurryAds;
import com.google.android.gms.ads.AdView;
import com.renlalix.view.TextImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

    /**
     * Counter behind the module ids exam1, exam2 and so on, so cards from an earlier exam never
     * mix into a new one.
     */
    private static int modules;

    /** A module of n text cards "front i" / "back i" (ids 1..n), opened as the review screens do. */
    private static ActivityController<ExamActivity> startExam(int cards, int examCode, int... ids) {
        // Without a licence type the module is created as FULL.
        return startExam(LicenseType.FULL, cards, examCode, ids);
    }

    private static ActivityController<ExamActivity> startExam(LicenseType type, int cards, int examCode, int... ids) {
        CardsDatabase db = CardsDatabase.getInstance(RuntimeEnvironment.getApplication());
        String moduleId = "exam" + (++modules);
        // Every module goes into category "exam", and that category id is passed to open.
        db.insertModuleDefault("Words", "Animals", "exam", moduleId, type, "p", -1, -1, null);
        for (int i = 1; i <= cards; i++)
            db.insertModuleValues("exam", moduleId, new CardData(1, "front " + i, "back " + i, null, null, null, null));
        // The activity receives the same licence type code that the module was stored with.
        return open("exam", moduleId, type, examCode, ids);
    }

    private static ActivityController<ExamActivity> open(String categoryId, String moduleId, LicenseType type, int examCode, int... ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)
                .putExtra("category", "Words").putExtra("module", "Animals")
                .putExtra("categoryId", categoryId).putExtra("moduleId", moduleId)
                .putExtra("module_type", type.code)
                .putExtra("exam_code", examCode).putExtra("front_view", true);
        // Only a set exam (code 1) carries explicit card ids; a module exam gets its cards from
        // the database.
        if (examCode == 1) intent.putExtra("cards_ids", ids);
        ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, intent).setup();
        // Idling the main looper lets work posted during creation finish before the test looks at
        // pager or loader.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Fragment page(ExamActivity activity, int position) {
        // Fragments exist only for pages the pager has built, so the pager is moved and the looper
        // idled before the adapter is asked.
        activity.pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.pagerAdapter.getFragment(position);
    }

    private static QuestionFragment question(ExamActivity activity, int position) {
        return (QuestionFragment) page(activity, position);
    }

    /** Taps the right answer's text, or the radio of a wrong one; returns the tapped index. */
    private static int answer(ExamActivity activity, int position, boolean right) {
        QuestionFragment q = question(activity, position);
        // The right answer's position among the options is the index used for the answer, radio
        // and indicator lists.
        int rightIndex = q.answerOptions.indexOf(q.rightAnswer);
        if (right) {
            ((TextView) q.answerViews.get(rightIndex)).performClick();
            return rightIndex;
        }
        // The next index wraps around four options, so it is always a wrong one: with the right
        // answer at 3 the wrong tap goes to 0.
        int wrong = (rightIndex + 1) % 4;
        ((ImageView) q.radioButtons.get(wrong)).performClick();
        return wrong;
    }

    private static int[] sorted(int[] ids) {
        // A copy is sorted so the loader's own array keeps its order, and ids compare regardless
        // of the order they were loaded in.
        int[] copy = ids.clone();
        Arrays.sort(copy);
        return copy;
    }

    /** The summary page's score and its repeat button. */
    private static String score(ExamActivity activity) {
        // The summary page sits at position getItemCount(), just past the questions; with 6
        // questions that is page 6 of 7.
        View end = page(activity, activity.pagerAdapter.getItemCount()).getView();
        return ((TextView) end.findViewById(R.id.examEndRightAnswersText)).getText().toString();
    }

    private static TextImageButton repeatButton(ExamActivity activity) {
        View end = page(activity, activity.pagerAdapter.getItemCount()).getView();
        return (TextImageButton) end.findViewById(R.id.examEndRepeatBut);
    }

    @Test
    public void moduleExamLoadsAllCardsUpTo50() {
        // Six cards in a module exam load all six ids, and the pager shows seven pages: six
        // questions and the summary.
        ExamActivity activity = startExam(6, 2).get();
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, sorted(activity.cardLoader.getIds()));
        assertEquals(7, activity.pagerAdapter.getCount());
        QuestionFragment q = question(activity, 0);
        // Each question offers four options, one of which is the card's right answer.
        assertEquals(4, q.answerOptions.size());
        assertTrue(q.answerOptions.contains(q.rightAnswer));
    }

    @Test
    public void demoModuleDownloadedFromTheCardServerTakesAnExam() throws Exception {
        UserDevice.setUp();
        MainActivity home = UserDevice.startHome();
        // The first shop entry is tapped and both dialogs are answered with the negative button,
        // which leaves the module downloaded as a demo.
        ModuleShopTest.press(ModuleShopTest.tap(home, 0), DialogInterface.BUTTON_NEGATIVE);
        ModuleShopTest.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        ModuleShopTest.downloaded(home);
        assertEquals(LicenseType.DEMO, CardsDatabase.getInstance(home).getModule("1", "words").type);
        ExamActivity activity = open("1", "words", LicenseType.DEMO, 2).get();
        // The demo exam loads cards 1 to 4, and the fourth question still gets four options.
        assertArrayEquals(new int[]{1, 2, 3, 4}, sorted(activity.cardLoader.getIds()));
        assertEquals(4, question(activity, 3).answerOptions.size());
    }

    @Test
    public void setExamLoadsTheSetsCards() {
        // The set 2, 4, 5 out of six cards gives three questions plus the summary, four pages.
        ExamActivity activity = startExam(6, 1, 2, 4, 5).get();
        assertArrayEquals(new int[]{2, 4, 5}, sorted(activity.cardLoader.getIds()));
        assertEquals(4, activity.pagerAdapter.getCount());
    }

    @Test
    public void rightAndWrongAnswersAreMarkedAndScored() {
        ExamActivity activity = startExam(6, 1, 1, 2).get();
        // A right answer shows check_right on the tapped option and makes its radio no longer
        // clickable.
        int chosen = answer(activity, 0, true);
        QuestionFragment q = question(activity, 0);
        assertEquals(R.drawable.check_right,
                shadowOf(((ImageView) q.indicatorViews.get(chosen)).getDrawable()).getCreatedFromResId());
        assertFalse(((ImageView) q.radioButtons.get(chosen)).isClickable());

        // After a wrong tap the chosen option shows check_wrong and the right one check_right, so
        // both are marked.
        chosen = answer(activity, 1, false);
        q = question(activity, 1);
        int right = q.answerOptions.indexOf(q.rightAnswer);
        assertEquals(R.drawable.check_wrong,
                shadowOf(((ImageView) q.indicatorViews.get(chosen)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.check_right,
                shadowOf(((ImageView) q.indicatorViews.get(right)).getDrawable()).getCreatedFromResId());
        // answers holds one result per question in order, so the summary reads 1 of 2.
        assertEquals(Arrays.asList(true, false), activity.answers);
        assertTrue(score(activity).endsWith(" 1/2"));
    }

    @Test
    public void repeatAsksTheWrongAnswersAgain() {
        // Three questions with only the middle one wrong give a repeat count of one.
        ExamActivity activity = startExam(6, 1, 1, 2, 3).get();
        answer(activity, 0, true);
        answer(activity, 1, false);
        answer(activity, 2, true);
        // The id is read before repeating, while position 1 still holds the wrongly answered card.
        int wrongId = activity.cardLoader.getCardAt(1).getId();
        assertTrue(repeatButton(activity).getText().toString().endsWith("(1)"));
        // Repeating reloads just that card, leaving one question plus the summary, and returns the
        // pager to the first page.
        repeatButton(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{wrongId}, activity.cardLoader.getIds());
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(0, activity.pager.getCurrentItem());
    }

    @Test
    public void everythingRightShowsToastOnRepeat() {
        ExamActivity activity = startExam(6, 1, 3, 4).get();
        // With both answers right the repeat button has nothing to ask again and shows the
        // exam_everything_right toast.
        answer(activity, 0, true);
        answer(activity, 1, true);
        repeatButton(activity).performClick();
        assertEquals(activity.getString(R.string.exam_everything_right), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersSurviveRecreation() {
        // 12 questions: after moving to the last one the first page is beyond the offscreen limit,
        // so its answer can only come back from the saved state.
        ActivityController<ExamActivity> controller = startExam(12, 2);
        ExamActivity activity = controller.get();
        // Even positions are answered right: 0, 2, 4, 6, 8 and 10 give six of the first eleven,
        // and the twelfth answered after recreation makes 7/12.
        for (int i = 0; i < 11; i++) answer(activity, i, i % 2 == 0);
        question(activity, 11);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        answer(activity, 11, true);
        assertTrue(score(activity).endsWith(" 7/12"));
    }

    @Test
    public void adsModuleShowsTheBannerAndAFullscreenAdEverySeventhPage() {
        // An ADS module loads the banner exactly once on start.
        ExamActivity activity = startExam(LicenseType.ADS, 6, 2).get();
        assertEquals(1, ((AdView) activity.findViewById(R.id.adView)).getLoadCount());
        View decor = activity.getWindow().getDecorView();
        // One pixel is added so the bitmap size stays positive even if the decor measured zero,
        // since createBitmap rejects zero sizes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth() + 1, decor.getHeight() + 1, Bitmap.Config.ARGB_8888));
        int fetches = FlurryAds.getFetchCount();
        // Seven page changes alternate between pages 1 and 0; i / 7 is 0 for the first six and 1
        // on the seventh, so exactly one fullscreen fetch is expected.
        for (int i = 1; i <= 7; i++) {
            activity.pager.setCurrentItem(i % 2);
            // Each change advances the clock by a second in ten steps, drawing the window each
            // step, before the fetch count is read.
            for (int frame = 0; frame < 10; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                decor.draw(canvas);
            }
            assertEquals(i / 7, FlurryAds.getFetchCount() - fetches);
        }
    }
}
