/*
 * Reviews the deferred cards of one module, with banner and interstitial ads only for ADS-licensed
 * modules. A ReviewNavigator in DEFERRED mode is built over the paging adapter and the card
 * manager. Its card range is saved in the bundle and reapplied on recreation, while a fresh start
 * calls advanceBy with the table's row count. A flip is two chained animations that rebind the
 * current page through ReviewCardBinder, and the page without a card is skipped. After onStart,
 * run() waits for the pager's layout and then restores the page and face.
 */
package com.dranenix.pocketcards.review;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.cards.CardManager;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renlalix.autofit.ConnectionChecker;

public class ReviewDeferredActivity extends FragmentActivity implements Animation.AnimationListener,
        Runnable {
    private Context context;
    private String categoryName;
    private String moduleName;
    private String categoryId;
    private String moduleId;
    LicenseType moduleType;
    CardPagerAdapter pagerAdapter;
    CardManager cardLoader;
    ExtViewPager pager;
    GestureDetectorCompat gestureDetector;
    boolean frontFaced = true;
    /**
     * Set false when either flip half starts and true when flipFromMiddle ends. Only this flag
     * changes; the pager's own paging is never switched here.
     */
    boolean pagingAllowed = true;
    /**
     * Page restored by run(). It is 0 unless a saved bundle supplies one.
     */
    int savedIndex = 0;
    /**
     * Built in onCreate in DEFERRED mode. Its range is saved in onSaveInstanceState, and onDestroy
     * resets it.
     */
    ReviewNavigator reviewSession;
    Animation flipToMiddle;
    private Animation flipFromMiddle;
    /**
     * Created only for ADS modules, so loadInterstitial is usable only for them.
     */
    InterstitialAd interstitialAd;
    private final Handler handler = new Handler();
    private final FlurryAdListener adListener = new DeferredFlurryListener(this);

    /**
     * Needs setContentView first, because it looks up adView. Non-ADS modules hide the banner and
     * get no interstitial.
     */
    private void setupAds() {
        if (moduleType == LicenseType.ADS) {
            loadBannerAd();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_publisher_id_interstitial));
            interstitialAd.setAdListener(new DeferredAdListener(this));
        } else {
            ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        ((AdView) findViewById(R.id.adView)).loadAd(adRequest);
    }

    /**
     * Builds a new request on each call, and interstitialAd must already exist from setupAds.
     */
    final void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == flipToMiddle || animation == flipFromMiddle) {
            final int currItem = pager.getCurrentItem();
            // The page without a card is not flipped
            if (currItem == pagerAdapter.getExtraPageIndex())
                return;
            System.out.println(pager.getCurrentItem());
            // The fragment's root view is rebound with the toggled face by ReviewCardBinder, then
            // flipFromMiddle turns it back into view.
            final View cardView = pagerAdapter.getFragment(currItem).getView();
            if (cardView != null) {
                if (animation == flipToMiddle) {
                    frontFaced = !frontFaced;
                    ReviewCardBinder.bindCardAt(currItem, cardView, frontFaced, cardLoader);
                    cardView.findViewById(R.id.cardLayout).startAnimation(flipFromMiddle);
                } else if (animation == flipFromMiddle)
                    pagingAllowed = true;
            } else
                throw new RuntimeException("Can't get current fragment");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        pagingAllowed = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        com.evlalio.android.ContextHolder.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_deferred);
        categoryName = getIntent().getExtras().getString("category");
        moduleName = getIntent().getExtras().getString("module");
        moduleId = getIntent().getExtras().getString("moduleId");
        categoryId = getIntent().getExtras().getString("categoryId");
        // module_type is mapped to a LicenseType, which decides ads in setupAds and the connection
        // check in onResume.
        moduleType = LicenseType.fromCode(getIntent().getExtras().getInt("module_type"));
        context = this;
        ((TextView) findViewById(R.id.titleBarText)).setText(new StringBuilder(getResources().getString(R.string.deferred))
                .append(": ").append(moduleName).toString());
        setupAds();
        cardLoader = CardManager.getInstance(this, this);
        pagerAdapter = new CardPagerAdapter(this.getSupportFragmentManager(), this, categoryId,
                moduleId, false, true);
        pagerAdapter.setFrontView(true);
        reviewSession = new ReviewNavigator(context, pagerAdapter, cardLoader, categoryId,
                moduleId, ReviewMode.DEFERRED);
        reviewSession.setAutoReview(false);
        // When getTypeId returns 2 for this module, the navigator sorts by Field2; otherwise it
        // keeps its own sort column.
        if (CardsDatabase.getInstance(context).getTypeId(categoryId, moduleId, 0) == 2) {
            reviewSession.setSortColumn("Field2");
        }
        // After recreation, the saved page, face and card range are restored and the range is
        // reapplied to the navigator. On a fresh start the navigator advances by the table's row
        // count instead.
        if (savedInstanceState != null) {
            savedIndex = savedInstanceState.getInt("currItem");
            int[] range = savedInstanceState.getIntArray("card_range");
            frontFaced = savedInstanceState.getBoolean("front_faced");
            reviewSession.applyRange(range);
        } else {
            int maxItems = CardsDatabase.getInstance(context).getRowCount(categoryId, moduleId);
            reviewSession.advanceBy(maxItems);
        }
        // The same gesture listener is the detector's callback and the pager's touch listener.
        final DeferredGestureListener gestureListener = new DeferredGestureListener(this);
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        // Get and prepare the pager
        pager = (ExtViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(4);
        pager.setOnTouchListener(gestureListener);
        pager.setOnPageChangeListener(new DeferredPageChangeListener(this));
        // Both flip halves report to this activity, which chains them in onAnimationEnd.
        flipToMiddle = AnimationUtils.loadAnimation(this, R.anim.flip_to_middle);
        flipToMiddle.setAnimationListener(this);
        flipFromMiddle = AnimationUtils.loadAnimation(this, R.anim.flip_from_middle);
        flipFromMiddle.setAnimationListener(this);
    }

    @Override
    protected void onDestroy() {
        if (cardLoader.size() == 0) {
            finish();
        }
        // The navigator is reset and the card manager released before super.onDestroy.
        reviewSession.reset();
        cardLoader.release(context);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // An ADS module with no connection shows a toast and finishes. super.onResume is still
        // called, as Android requires.
        if ((moduleType == LicenseType.ADS) && (!ConnectionChecker.isConnected(context))) {
            Toast.makeText(context, R.string.review_ads_connection, Toast.LENGTH_LONG).show();
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currItem", pager.getCurrentItem());
        // The navigator's range is saved so that onCreate can reapply it instead of advancing
        // again.
        outState.putIntArray("card_range", reviewSession.getRange());
        outState.putBoolean("front_faced", frontFaced);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Posted with zero delay so run() executes after the current message; onStop removes it.
        handler.postDelayed(this, 0);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
        FlurryAgent.logEvent(String.format("Usage %s_%s", moduleName, moduleType.toString()), true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(this);
        FlurryAgent.endTimedEvent(String.format("Usage %s_%s", moduleName, moduleType.toString()));
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * Waits in 50 ms steps until the pager has child views, then jumps to savedIndex without
     * scrolling and shows the current card with the face restored in frontFaced.
     */
    @Override
    public void run() {
        // There is no adapter-count check here, so polling goes on until children appear or onStop
        // removes the callback.
        if (pager.getChildCount() == 0) {
            handler.postDelayed(this, 50);
        } else {
            pager.setCurrentItem(savedIndex, false);
            Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
            // The fragment or its view may not exist yet; in that case the page is shown without
            // rebinding.
            if (fragment != null && fragment.getView() != null)
                ReviewCardBinder.bindCardAt(pager.getCurrentItem(), fragment.getView(), frontFaced, cardLoader);
        }
    }
}
