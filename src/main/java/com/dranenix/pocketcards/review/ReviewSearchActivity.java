/*
 * Reviews the cards of one module that match a search query in any of Field1 to Field6, using the
 * deferred review layout. A SearchHighlighter is set as the card manager's listener before the
 * load. The loaded cards feed a paging adapter shown in a ViewPager whose touches and page changes
 * go to listener objects. A flip is two chained animations that rebind the current card through
 * ReviewCardBinder.bindCardFrontAt, skipping the page without a card. Ads appear only for ADS
 * modules, which also need a connection for the activity to stay open.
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
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.cards.CardManager;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renlalix.autofit.ConnectionChecker;
import com.renlalix.view.ViewPager;

public class ReviewSearchActivity extends FragmentActivity implements Animation.AnimationListener, Runnable {
    private Context context;
    CardPagerAdapter pagerAdapter;
    CardManager cardLoader;
    private String moduleId;
    private String categoryId;
    ViewPager pager;
    GestureDetectorCompat gestureDetector;
    /**
     * Text searched in the six fields and shown in quotes in the title.
     */
    String searchQuery;
    /**
     * Face currently bound. It is toggled halfway through a flip and saved in the bundle.
     */
    boolean frontFaced = true;
    /**
     * Page restored by run(). It is 0 on a fresh start, comes from the bundle after recreation,
     * and holds the current page after onStop.
     */
    int savedIndex;
    /**
     * False from the start of either flip half until flipFromMiddle ends. The pager's own paging
     * is not switched.
     */
    boolean pagingAllowed = true;
    private String category;
    private String module;
    LicenseType moduleType;
    Animation flipToMiddle;
    private Animation flipFromMiddle;
    /**
     * Created only for ADS modules, and loadInterstitial needs it.
     */
    InterstitialAd interstitialAd;
    private final Handler handler = new Handler();
    private final FlurryAdListener adListener = new SearchFlurryListener(this);

    /**
     * Needs setContentView first, because it looks up adView. Non-ADS modules hide the banner and
     * get no interstitial.
     */
    private void setupAds() {
        if (moduleType == LicenseType.ADS) {
            loadBannerAd();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_publisher_id_interstitial));
            interstitialAd.setAdListener(new SearchAdListener(this));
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
            // The root view is rebound with the toggled face by bindCardFrontAt, then
            // flipFromMiddle turns it back into view.
            final View cardView = pagerAdapter.getFragment(currItem).getView();
            if (cardView != null) {
                if (animation == flipToMiddle) {
                    frontFaced = !frontFaced;
                    ReviewCardBinder.bindCardFrontAt(currItem, cardView, frontFaced, cardLoader);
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
        // Uses the deferred review layout, which supplies titleBarText, adView and pager.
        setContentView(R.layout.activity_review_deferred);
        context = this;
        // Get extras and prepare text
        category = getIntent().getExtras().getString("category");
        module = getIntent().getExtras().getString("module");
        searchQuery = getIntent().getExtras().getString("search");
        moduleId = getIntent().getExtras().getString("moduleId");
        categoryId = getIntent().getExtras().getString("categoryId");
        moduleType = LicenseType.fromCode(getIntent().getExtras().getInt("module_type"));
        ((TextView) findViewById(R.id.titleBarText)).setText(new StringBuilder(getResources()
                .getString(R.string.search_for)).append(" '").append(searchQuery)
                .append("' ").append(getResources().getString(R.string.in)).append(" ").append(module).toString());
        setupAds();
        // Set the Card Loader
        cardLoader = CardManager.getInstance(this, this);
        // The listener is set before loadCardsByColumns, so it is already in place for this load.
        cardLoader.setListener(new SearchHighlighter(this));
        // The query is matched against six columns. The adapter is built from getCards() next, so
        // the load must come first.
        cardLoader.loadCardsByColumns(categoryId, moduleId,
                new String[]{"Field1", "Field2", "Field3", "Field4", "Field5", "Field6"}, searchQuery,
                true);
        // Set the adapter
        pagerAdapter = new CardPagerAdapter(this.getSupportFragmentManager(), this, categoryId,
                moduleId, cardLoader.getCards(), false, true);
        // The adapter is given the number of matching cards.
        pagerAdapter.setPosition(cardLoader.size());
        // Set gesture listener
        final SearchGestureListener gestureListener = new SearchGestureListener(this);
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        // Get and prepare the pager
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(4);
        // The same gesture listener is the detector's callback and the pager's touch listener.
        pager.setOnTouchListener(gestureListener);
        pager.setOnPageChangeListener(new SearchPageChangeListener(this));
        flipToMiddle = AnimationUtils.loadAnimation(this, R.anim.flip_to_middle);
        flipToMiddle.setAnimationListener(this);
        flipFromMiddle = AnimationUtils.loadAnimation(this, R.anim.flip_from_middle);
        flipFromMiddle.setAnimationListener(this);
        // If there is a saved instance state
        if (savedInstanceState != null) {
            savedIndex = savedInstanceState.getInt("currItem");
            frontFaced = savedInstanceState.getBoolean("front_faced");
        } else {
            savedIndex = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter's cards are cleared and the loader released before super.onDestroy.
        pagerAdapter.clearCards();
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
        // Saves the face and page, which onCreate reads back on recreation.
        outState.putBoolean("front_faced", frontFaced);
        outState.putInt("currItem", pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // A zero delay still defers run() until after the current message; onStop removes any
        // pending post.
        handler.postDelayed(this, 0);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
        FlurryAgent.logEvent(String.format("Usage %s_%s", module, moduleType.toString()), true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Kept so that the next onStart returns to this page.
        savedIndex = pager.getCurrentItem();
        handler.removeCallbacks(this);
        FlurryAgent.endTimedEvent(String.format("Usage %s_%s", module, moduleType.toString()));
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public void run() {
        // Polls every 50 ms until the pager has child views, then jumps to savedIndex without
        // smooth scrolling and shows the current card with the face restored in frontFaced.
        if (pager.getChildCount() == 0) {
            handler.postDelayed(this, 50);
        } else {
            pager.setCurrentItem(savedIndex, false);
            Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
            // Rebinding is skipped when the fragment or its view does not exist yet.
            if (fragment != null && fragment.getView() != null)
                ReviewCardBinder.bindCardFrontAt(pager.getCurrentItem(), fragment.getView(), frontFaced, cardLoader);
        }
    }
}
