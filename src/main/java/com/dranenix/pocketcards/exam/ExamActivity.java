/*
 * Runs one exam session. It reads the module, category and mode from the launching intent, loads
 * cards through the card manager, and shows them in a pager: one question page per card, then a
 * final summary page. Answer state lives in two structures, a per-position list of Booleans and a
 * set of correctly answered card ids. The listener classes write these, and this activity saves,
 * restores and summarises them. Swiping starts locked, a polling Runnable restores the pager
 * position after start, and ads load only when the module's licence type is ADS.
 */
package com.dranenix.pocketcards.exam;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardManager;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renlalix.view.TextImageButton;
import com.renlalix.view.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements Runnable only for the delayed page restore in run(), which onStart schedules on the
 * handler.
 */
public class ExamActivity extends android.support.v4.app.FragmentActivity implements Runnable {
    private final Handler handler = new Handler();
    private String moduleName;
    private String categoryName;
    int examCode;
    boolean frontView;
    String moduleId;
    String categoryId;
    LicenseType moduleType;
    /**
     * Page to return to after a restart; ExamPageListener.onPageSelected and onStop keep it
     * current.
     */
    int currentItem = 0;
    CardManager cardLoader;
    ExamPagerAdapter pagerAdapter;
    /**
     * One Boolean per card in load order, true when that card was answered correctly; resetAnswers
     * sizes it to the card count.
     */
    final List answers = new ArrayList();
    /**
     * Integer ids of correctly answered cards, gathered across repeats so that mode 2 can exclude
     * them when loading the next set.
     */
    final Set answeredIds = new HashSet();
    Context context;
    ViewPager pager;

    /**
     * Must run after cards are loaded, because the list length follows cardLoader.size(); with 5
     * cards it becomes five false entries.
     */
    final void resetAnswers() {
        this.answers.clear();
        for (int i = 0, isize = this.cardLoader.size(); i < isize; i++) this.answers.add(false);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) this.findViewById(R.id.adView)).loadAd(adRequest);
    }

    /**
     * ExamPageListener calls this on every seventh settled scroll in ad-supported modules.
     */
    final void showFullscreenAd() {
        FlurryAds.fetchAd(this, this.getString(R.string.flurry_ad_space),
                (ViewGroup) this.getWindow().getDecorView().getRootView(),
                FlurryAdSize.FULLSCREEN
        );
    }

    private void setupAdView() {
        if (this.moduleType == LicenseType.ADS) {
            loadBannerAd();
        } else {
            ((AdView) this.findViewById(R.id.adView)).setVisibility(View.GONE);
        }
    }

    /**
     * The summary page sits at index getItemCount(), one past the last card. The method returns
     * silently when that fragment is not currently instantiated, so the tally only appears if the
     * pager holds the summary page.
     */
    public void updateEndPage() {
        ExamEndFragment frag = (ExamEndFragment) this.pagerAdapter.getFragment(this.pagerAdapter.getItemCount());

        if (frag == null) {
            return;
        }
        int rightAnswers = 0;
        // Example: answers [true, false, true] give rightAnswers 2 and a label ending in "2/3".
        for (Object answer : this.answers) if ((Boolean) answer) rightAnswers++;
        (
                (TextView) frag
                        .getView()
                        .findViewById(R.id.examEndRightAnswersText)
        ).setText(
                this.context.getResources().getString(R.string.exam_right_answers) +
                        " " + rightAnswers + "/" + this.answers.size()
        );
        //Установим правильный код повторения экзамена.
        int availableCards = 50; //По умолчанию - весь набор.

        // availableCards is the count shown on the repeat button; exam codes other than 1 and 2
        // keep the default of 50.
        switch (this.examCode) {
            case 1: //Только неверно отвеченные.
                // Mode 1 repeats only the wrong answers: 10 answers with 7 right leave 3.
                availableCards = this.answers.size() - rightAnswers;
                break;
            case 2: //Весь набор, кроме отвеченных.
                // Mode 2 counts the module's cards not yet answered correctly, then caps the
                // result at 50 minus the ids already collected; with 20 ids and 100 remaining
                // cards, the result is 30.
                availableCards = CardsDatabase
                        .getInstance(this.context)
                        .countExcluding(categoryId, this.moduleId, this.answeredIds);

                if (availableCards > 50 - this.answeredIds.size()) {
                    availableCards = 50 - this.answeredIds.size();
                }
                break;
        }
        // At zero or below, the repeat button switches to its disabled look and loses touch focus;
        // otherwise its label gets the count, for example "(3)".
        if (availableCards <= 0) {
            TextImageButton repeatBut = ((TextImageButton) frag.getView().findViewById(R.id.examEndRepeatBut));

            repeatBut.applyState(R.drawable.exam_end_repeat_disabled, Color.parseColor("#92A1A8"), this.context.getString(R.string.exam_repeat));
            repeatBut.setFocusableInTouchMode(false);
        } else {
            ((TextImageButton) frag
                    .getView()
                    .findViewById(R.id.examEndRepeatBut)
            ).setText(
                    this.context.getString(R.string.exam_repeat) +
                            " (" + availableCards + ")"
            );
            ((TextImageButton) frag
                    .getView()
                    .findViewById(R.id.examEndRepeatBut)
            ).setTextInstant(
                    this.context.getString(R.string.exam_repeat) +
                            " (" + availableCards + ")"
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.evlalio.android.ContextHolder.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_exam);
        //------Извлекаем опции из интента---------------------------------------------//
        this.moduleName = this.getIntent().getExtras().getString("module");
        this.categoryName = this.getIntent().getExtras().getString("category");
        this.moduleId = this.getIntent().getExtras().getString("moduleId");
        this.categoryId = this.getIntent().getExtras().getString("categoryId");
        this.examCode = this.getIntent().getExtras().getInt("exam_code");
        this.moduleType = LicenseType.fromCode(this.getIntent().getExtras().getInt("module_type"));
        this.frontView = this.getIntent().getExtras().getBoolean("front_view");
        //--------------------------------------------------------------------------------------------//

        this.setupAdView();
        //------------------------------Настраиваем контекст----------------------------------------//
        this.context = this;
        //------------------------------Настраиваем заголовок----------------------------------------//
        ((TextView) this
                .findViewById(R.id.titleBarText))
                .setText(this.getResources().getString(R.string.exam_title) + ": " + moduleName);
        //--------------------------------------------------------------------------------------------//

        cardLoader = CardManager.getInstance(this, this);
        //Если состояние восстанавливается.
        if (savedInstanceState != null) {
            // On restore, the saved face and position override the intent's values, and answers
            // come back as saved instead of being reset.
            this.frontView = savedInstanceState.getBoolean("front_view");
            this.currentItem = savedInstanceState.getInt("currItem");
            this.answers.clear();
            for (boolean answer : savedInstanceState.getBooleanArray("answers")) this.answers.add(answer);

            int[] savedIds = savedInstanceState.getIntArray("answered");
            // "answered" is written only when the set was non-empty, so it may be absent.
            if (savedIds != null) for (int id : savedIds) this.answeredIds.add(id);

            // Cards are reloaded from the saved id list so their order matches the restored
            // answers.
            this.cardLoader.loadCardsShuffledDefault(categoryId, moduleId, true, null,
                    savedInstanceState.getIntArray("cards_ids")
            );
        } else {
            // When the database reports no exam B data for this module, the front view is forced
            // on whatever the intent asked for.
            if (!CardsDatabase
                    .getInstance(this.context)
                    .hasExamB(categoryId, this.moduleId) &&
                    !this.frontView) {
                this.frontView = true;
            }
            switch (this.examCode) {
                // Mode 1 loads the specific card ids passed in the intent, shuffled.
                case 1://Отвеченный из предыдущего повторения набор.
                    this.cardLoader.loadCardsShuffled(categoryId, this.moduleId, true, null, true,
                            this.getIntent().getExtras().getIntArray("cards_ids"));
                    break;
                case 2://Набор из всего цикла, не отвеченный.
                    // Mode 2 loads up to 50 cards from the module with null in the slot where
                    // RepeatClickListener passes answered ids; other exam codes load nothing here.
                    this.cardLoader.loadCardsInSet(categoryId, this.moduleId, 50, null, true);
                    break;
            }
        }
        // The adapter takes the loaded card list, so cards must be loaded first; it adds one
        // summary page after them.
        this.pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager(),
                this.cardLoader.getCards(),
                this.frontView
        );
        // Answers restored from the bundle are kept; a fresh start sizes them to the cards.
        if (savedInstanceState == null) this.resetAnswers();
        this.pager = (ViewPager) this.findViewById(R.id.pager);
        // Keeps up to 10 pages on each side alive; updateEndPage only finds the summary fragment
        // while the pager holds it.
        this.pager.setOffscreenPageLimit(10);
        this.pager.setOnPageChangeListener(new ExamPageListener(this));
        // Both directions start locked; AnswerListener unlocks rightward swiping after each
        // answer.
        this.pager.setSwipeableRight(false);
        this.pager.setSwipeableLeft(false);
        this.pager.setAdapter(this.pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currItem", this.pager.getCurrentItem());
        outState.putBoolean("front_view", this.frontView);
        // The boxed answers are copied into a primitive array because Bundle stores boolean[].
        boolean[] boolAnswers = new boolean[this.answers.size()];
        for (int i = 0; i < this.answers.size(); i++) {
            boolAnswers[i] = (Boolean) this.answers.get(i);
        }
        outState.putBooleanArray("answers", boolAnswers);
        // Card ids are saved in their current order so onCreate can rebuild the same sequence for
        // the saved answers.
        outState.putIntArray("cards_ids", this.cardLoader.getIds());

        //------------------Сохраняем отвеченные карты---------------------//
        if (this.answeredIds.size() != 0) {
            // Iteration order of the set does not matter, since only membership is used after
            // restore.
            int[] savedIds = new int[this.answeredIds.size()];

            Iterator it = this.answeredIds.iterator();

            for (int i = 0; i < savedIds.length; i++) savedIds[i] = (int) it.next();

            outState.putIntArray("answered", savedIds);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The first restore attempt runs 50 ms after start; run() re-posts itself until the pager
        // has children.
        this.handler.postDelayed(this, 50);
        FlurryAgent.onStartSession(this, this.getString(R.string.flurry_api_key));
        // This timed event is keyed by module name and licence type; onStop ends it with the same
        // string, so both must be built identically.
        FlurryAgent.logEvent(String.format("Usage %s_%s", this.moduleName, this.moduleType.toString()),
                true
        );
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Captured before stopping so that the next onStart's run() returns to the same page.
        this.currentItem = this.pager.getCurrentItem();
        // Drops any pending restore so it cannot fire while the activity is stopped.
        this.handler.removeCallbacks(this);
        FlurryAgent.endTimedEvent(String.format("Usage %s_%s", this.moduleName, this.moduleType.toString()));
        FlurryAgent.onEndSession(this);
        super.onStop();
    }


    @Override
    public void run() {
        // Polls every 50 ms until the pager has laid out at least one child, then jumps to
        // currentItem without animation.
        if (pager.getChildCount() == 0) {
            this.handler.postDelayed(this, 50);
        } else {
            pager.setCurrentItem(currentItem, false);
        }
    }
}
