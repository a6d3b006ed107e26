/*
 * Runs a card review screen: a pager of card fragments fed by CardPagerAdapter and driven by
 * ReviewNavigator, a sliding options tray whose buttons get listeners bound to this activity, and
 * ads for ad-supported modules. Review state (start, size, position, front-view flag, shown face,
 * auto-review) is read from AppPreferences in onCreate and written back in finish and
 * onSaveInstanceState. A card flip chains two animations that report to this activity, which locks
 * pager interaction while they run. After onStart, run polls until the pager has pages, then jumps
 * to the saved position and face.
 */
package com.dranenix.pocketcards.review;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;

import com.dranenix.pocketcards.compat.ViewAlphaCompat;
import com.dranenix.pocketcards.AppPreferences;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardManager;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evlalio.android.ContextHolder;
import com.evlalio.android.view.SlidingTray;
import com.evlalio.layout.Placement;
import com.renlalix.autofit.ConnectionChecker;
import com.renlalix.view.TextImageButton;
import com.renlalix.view.TextSwitchButton;

public class ReviewActivity extends FragmentActivity implements Runnable, Animation.AnimationListener {
	/**
	 * Posts this activity's run method; onStop removes pending posts so polling stops while the
	 * activity is stopped.
	 */
	private final Handler handler = new Handler();
	CardPagerAdapter pagerAdapter;
	ReviewNavigator cardController;
	CardManager moduleStore;
	ExtViewPager pager;
	GestureDetectorCompat gestureDetector;
	Animation flipToMiddleAnim;
	private Animation flipFromMiddleAnim;
	/**
	 * Face of the current card being displayed; it is toggled at the midpoint of each flip and
	 * saved with the progress.
	 */
	boolean showingFront = true;
	SlidingTray optionsTray;
	/**
	 * Cleared while a flip runs or the activity is paused, and set again when the flip ends or the
	 * activity resumes.
	 */
	boolean interactionReady = true;
	String module;
	String category;
	String moduleId;
	String categoryId;
	/**
	 * Front-view preference restored from saved state and passed to the adapter; it is kept apart
	 * from showingFront, which tracks the face currently on screen.
	 */
	boolean sideFlag = true;
	/**
	 * Saved pager position, applied by run once the pager has pages and again for request code 2
	 * in onActivityResult.
	 */
	int startPosition = 0;
	LicenseType moduleType;
	/**
	 * Created only in setupAds for LicenseType.ADS modules and null otherwise.
	 */
	InterstitialAd interstitialAd;
	ValueAnimator handleFadeOut, handleFadeIn, arrowFadeIn, arrowFadeOut;
	Context context;

	private final ReviewMode studyMode = ReviewMode.STEP_OVER_DEFERRED;

	private final FlurryAdListener adListener = new ReviewAdListener(this);


	private void saveProgress() {
		// A mode count of 0 saves a size of 10 whatever getSize() returns: with getModeCount()==0
		// and getSize()==25 the saved size is 10, but with a mode count of 3 and size 25 it is 25.
		int cardCount = (cardController.getModeCount() == 0 ? 10 : cardController.getSize());
		ReviewSettings reviewSettings = new ReviewSettings(cardController.getStart(), cardCount, pager.getCurrentItem(), sideFlag, showingFront, cardController.isAutoReview());
		// State is keyed by categoryId and moduleId, the same keys onCreate reads it back with.
		AppPreferences.getInstance(context).saveReviewState(categoryId, moduleId, reviewSettings);
	}

	private void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Needs interstitialAd, which setupAds creates only for ad-supported modules.
	 */
	final void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void setupAds() {
		if (moduleType == LicenseType.ADS) {
			loadBannerAd();
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.admob_publisher_id_interstitial));
			interstitialAd.setAdListener(new AdLoadedListener(this));
		} else {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the tray's controls to listeners, then syncs the two switches and the set buttons with
	 * the navigator's state, so cardController and pagerAdapter must exist before this runs.
	 */
	private void setupOptionsTray() {
		optionsTray = (SlidingTray) findViewById(R.id.review_options);
		optionsTray.setOrientation(SlidingTray.ORIENTATION_TOP);
		optionsTray.setHandlePosition(Placement.TOP);
		// The tray starts closed with its handle fully transparent; onCreate makes the handle
		// opaque again when it restores an open tray.
		optionsTray.closeTray();
		ViewAlphaCompat.setViewAlpha(optionsTray.findViewById(R.id.handle), 0.0f);
		optionsTray.setAllowSingleTap(false);
		optionsTray.setOnDrawerOpenListener(new PanelOpenListener(this));
		optionsTray.setOnHandleClosedListener(new PanelShownListener(this));
		optionsTray.setOnHandleDraggedListener(new PanelHiddenListener(this));
		// Buttons
		optionsTray.findViewById(R.id.optionsDeferredBut).setOnClickListener(new DeferredListClickListener(this));
		optionsTray.findViewById(R.id.optionsExamBut).setOnClickListener(new ExamClickListener(this));
		optionsTray.findViewById(R.id.optionsMenuBut).setOnClickListener(new ReviewCloseListener(this));
		((EditText) optionsTray.findViewById(R.id.optionsSearchView)).setOnEditorActionListener(new SearchActionListener(this));
		(optionsTray.findViewById(R.id.optionsChSetBut)).setOnClickListener(new AddToReviewListener(this));
		(optionsTray.findViewById(R.id.optionsChSetBut)).setOnLongClickListener(new RemoveFromReviewListener(this));
		(optionsTray.findViewById(R.id.optionsChSetBut)).setOnTouchListener(new ChangeSetTouchListener(this));
		optionsTray.findViewById(R.id.optionsNextSetBut).setOnClickListener(new NextSetClickListener(this));
		optionsTray.findViewById(R.id.optionsPrevSetBut).setOnClickListener(new PrevSetClickListener(this));

		final TextSwitchButton sortBut = (TextSwitchButton) optionsTray.findViewById(R.id.optionsSortBut);
		sortBut.selectSide(cardController.isAutoReview());
		SettingsChangeListener autoReviewListener = new SettingsChangeListener(this);
		sortBut.setOnPressStateChangeListener(autoReviewListener);

		final TextSwitchButton sideBut = (TextSwitchButton) optionsTray.findViewById(R.id.optionsSideBut);
		sideBut.selectSide(sideFlag);
		sideBut.setOnPressStateChangeListener(new FrontViewChangeListener(this));
		// When the module reports no exam, the exam button keeps its listener but is made
		// unclickable and restyled with the disabled drawable and text color used for the set
		// buttons.
		if (!CardsDatabase.getInstance(context).getModule(categoryId, moduleId).examAvailable) {
			TextImageButton examBut = (TextImageButton) optionsTray.findViewById(R.id.optionsExamBut);
			examBut.setClickable(false);
			examBut.setFocusableInTouchMode(false);
			examBut.setImageResource(R.drawable.menu_button_disabled);
			examBut.setTextColor(Color.parseColor("#92A1A8"));
		}

		updateSetButtons();
	}

	/**
	 * The adapter's module-start flag follows isAtStart and its module-end flag follows isAtEnd. Both
	 * flags and both buttons are set again on every call.
	 */
	final void updateSetButtons() {
		if (cardController.isAtStart()) {
			pagerAdapter.setModuleStart(true);
			TextImageButton prevSetButton = (TextImageButton) optionsTray.findViewById(R.id.optionsPrevSetBut);
			prevSetButton.setClickable(false);
			prevSetButton.setFocusableInTouchMode(false);
			prevSetButton.setImageResource(R.drawable.menu_button_disabled);
			prevSetButton.setTextColor(Color.parseColor("#92A1A8"));
		} else {
			pagerAdapter.setModuleStart(false);
			TextImageButton prevSetButton = (TextImageButton) optionsTray.findViewById(R.id.optionsPrevSetBut);
			prevSetButton.setClickable(true);
			prevSetButton.setFocusableInTouchMode(true);
			prevSetButton.setReleasedState();
		}
		if (cardController.isAtEnd()) {
			pagerAdapter.setModuleEnd(true);
			TextImageButton nextSetButton = (TextImageButton) optionsTray.findViewById(R.id.optionsNextSetBut);
			nextSetButton.setClickable(false);
			nextSetButton.setFocusableInTouchMode(false);
			nextSetButton.setImageResource(R.drawable.menu_button_disabled);
			nextSetButton.setTextColor(Color.parseColor("#92A1A8"));
		} else {
			pagerAdapter.setModuleEnd(false);
			TextImageButton nextSetButton = (TextImageButton) optionsTray.findViewById(R.id.optionsNextSetBut);
			nextSetButton.setClickable(true);
			nextSetButton.setFocusableInTouchMode(true);
			nextSetButton.setReleasedState();
		}
	}

	private void setupAnimations() {
		// The handle and arrow fades are built once here; the handle fades get no explicit
		// duration, while the arrow fades take 250 ms.
		handleFadeOut = ObjectAnimator.ofFloat(optionsTray.findViewById(R.id.handle), "alpha", new float[]{1.0f, 0.0f});
		handleFadeIn = ObjectAnimator.ofFloat(optionsTray.findViewById(R.id.handle), "alpha", new float[]{0.0f, 1.0f});
		arrowFadeOut = ObjectAnimator.ofFloat(findViewById(R.id.arrow_down), "alpha", new float[]{1.0f, 0.0f});
		arrowFadeOut.setDuration(250L);

		arrowFadeIn = ObjectAnimator.ofFloat(findViewById(R.id.arrow_down), "alpha", new float[]{0.0f, 1.0f});
		arrowFadeIn.setDuration(250L);

		// Both flip halves report to this activity, and its onAnimationStart and onAnimationEnd
		// chain them and lock the pager.
		flipToMiddleAnim = AnimationUtils.loadAnimation(this, R.anim.flip_to_middle);
		flipToMiddleAnim.setAnimationListener(this);
		flipFromMiddleAnim = AnimationUtils.loadAnimation(this, R.anim.flip_from_middle);
		flipFromMiddleAnim.setAnimationListener(this);
	}

	@Override
	public void finish() {
		// Progress is saved on every finish, including the one onResume triggers for ad modules
		// without a connection.
		saveProgress();

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 reloads the navigator and returns to the first page, 2 returns to the
		// saved start position, and 3 only reopens the tray; other codes change nothing here. Each
		// handled case opens the tray first.
		switch (requestCode) {

			case 0:
				if (!optionsTray.isTrayOpen())
					optionsTray.openTray();

				cardController.reload();
				pager.setCurrentItem(0, false);
				break;

			case 2:
				if (!optionsTray.isTrayOpen())
					optionsTray.openTray();

				pager.setCurrentItem(startPosition, false);
				break;

			case 3:
				if (!optionsTray.isTrayOpen())
					optionsTray.openTray();
				break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flip runs in two halves: when flipToMiddleAnim ends, the face is toggled on the
		// current fragment and flipFromMiddleAnim starts on its card layout, and when that half
		// ends, interaction and paging are turned back on. On the adapter's extra page neither
		// step runs.
		if (animation == flipToMiddleAnim || animation == flipFromMiddleAnim) {
			int position = pager.getCurrentItem();
			if (position != pagerAdapter.getExtraPageIndex()) {
				System.out.println(pager.getCurrentItem());
				View view = ((ReviewCardFragment) pagerAdapter.getFragment(position)).getCardView();
				// A fragment with no card view at this point is treated as fatal, since the second
				// half of the flip has nowhere to run.
				if (view == null)
					throw new RuntimeException("Can't get current fragment");
				if (animation == flipToMiddleAnim) {
					showingFront = !showingFront;
					((ReviewCardFragment) pagerAdapter.getFragment(position)).setSide(showingFront);
					view.findViewById(R.id.cardLayout).startAnimation(flipFromMiddleAnim);
				} else if (animation == flipFromMiddleAnim) {
					interactionReady = true;
					pager.setInteractionEnabled(true);
					// Paging does not come back at once: ExtViewPager waits for the next
					// touch-down before it allows swiping.
					pager.setPagingEnabled(true);
				}
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Either half of the flip locks interaction and paging as it starts.
		interactionReady = false;
		pager.setInteractionEnabled(false);
		pager.setPagingEnabled(false);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tray; with the tray closed and the pager on the extra page,
		// the press is ignored.
		if (optionsTray.isTrayOpen()) {
			optionsTray.animateClose();
		} else {
			if (pager.getCurrentItem() != pagerAdapter.getExtraPageIndex())
				super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ContextHolder.init(getApplicationContext());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_review);

		// The launching intent must carry these extras; module_type is an int code that
		// LicenseType.fromCode converts.
		module = getIntent().getExtras().getString("module");
		category = getIntent().getExtras().getString("category");
		moduleId = getIntent().getExtras().getString("moduleId");
		categoryId = getIntent().getExtras().getString("categoryId");
		moduleType = LicenseType.fromCode(getIntent().getExtras().getInt("module_type"));
		context = this;

		// Change Title
		TextView title = (TextView) findViewById(R.id.titleBarText);
		title.setText(module);

		moduleStore = CardManager.getInstance(this, this);
		// The adapter is built first because ReviewNavigator takes it, and both must exist before
		// setupOptionsTray, which calls updateSetButtons.
		pagerAdapter = new CardPagerAdapter(getSupportFragmentManager(), context, categoryId, moduleId, true, true);
		cardController = new ReviewNavigator(context, pagerAdapter, moduleStore, categoryId, moduleId, studyMode);
		cardController.setTracking(true);

		// Saved state restores the navigator's card range and auto-review mode, the adapter's
		// front-view flag and the shown face; the saved position is only applied later by run.
		ReviewSettings reviewSettings = AppPreferences.getInstance(context).getReviewState(categoryId, moduleId);
		startPosition = reviewSettings.getPosition();
		cardController.setAutoReview(reviewSettings.isAutoReview());
		sideFlag = reviewSettings.isFrontView();
		pagerAdapter.setFrontView(sideFlag);
		cardController.selectFrom(reviewSettings.getStart(), reviewSettings.getSize());
		showingFront = reviewSettings.isShowingFront();

		// Setup Tray
		setupOptionsTray();

		// Setup ads
		setupAds();

		// A single listener handles touches on the surrounding layout and on the pager, and the
		// GestureDetectorCompat is built on it.
		ReviewGestureListener gestureListener =  new ReviewGestureListener(this);
		gestureDetector = new GestureDetectorCompat(this, gestureListener);
        RelativeLayout pagerLayout = (RelativeLayout) findViewById(R.id.card_menu);
		pagerLayout.setOnTouchListener(gestureListener);
		pager = (ExtViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		// Up to four pages on each side of the current one stay attached.
		pager.setOffscreenPageLimit(4);
		pager.setOnTouchListener(gestureListener);
		pager.setOnPageChangeListener(new ReviewPageChangeListener(this));

		// Starting on the extra page cancels the tray, blocks swiping left and hides the down
		// arrow.
		if ((startPosition == pagerAdapter.getExtraPageIndex())) {
			optionsTray.cancelTray();
			pager.setSwipeableLeft(false);
			ViewAlphaCompat.setViewAlpha(findViewById(R.id.arrow_down), 0.0f);
		}

		// setupAnimations reads the tray handle and the arrow view, so it follows
		// setupOptionsTray.
		setupAnimations();

		// Reopen the tray if it was open when the state was saved
		if (savedInstanceState != null)
			if (savedInstanceState.getBoolean("tray_opened")) {
				// tray_opened comes from onSaveInstanceState, and the handle is made opaque to
				// match the open tray because setupOptionsTray left it transparent.
				optionsTray.openTray();
				ViewAlphaCompat.setViewAlpha(optionsTray.getHandle(), 1.0f);
			}

		interactionReady = true;
		pager.setInteractionEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// The navigator is reset, and this activity's hold on the CardManager instance taken in
		// onCreate is released.
		cardController.reset();
		moduleStore.release(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Paging, interaction and the ready flag all go off while paused; onResume turns them back
		// on.
		pager.setPagingEnabled(false);
		interactionReady = false;
		pager.setInteractionEnabled(false);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Ad-supported modules need a connection; without one, a toast is shown and finish is
		// called, which saves progress.
		if (moduleType == LicenseType.ADS && !ConnectionChecker.isConnected(context)) {
			Toast.makeText(context, R.string.review_ads_connection, Toast.LENGTH_LONG).show();
			this.finish();
		}

		// The set-size label is refreshed from the navigator on every resume.
		TextView setSizeText = (TextView) optionsTray.findViewById(R.id.optionsChSetLayout).findViewById(R.id.optionsChSetNum);
		setSizeText.setText(String.valueOf(cardController.getSize()));
		pager.setPagingEnabled(true);
		interactionReady = true;
		pager.setInteractionEnabled(true);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		saveProgress();
		savedInstanceState.putBoolean("tray_opened", optionsTray.isTrayOpen());
		// Call superclass to save any view hierarchy
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// A zero delay still defers the first run until the handler's queue reaches it, and onStop
		// cancels it.
		handler.postDelayed(this, 0L);

		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		// The timed event name is built from module and license type, and onStop must build the
		// identical string to end it.
		FlurryAgent.logEvent(String.format("Usage %s_%s", module, moduleType.toString()), true);

		super.onStart();
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(this);
		FlurryAgent.endTimedEvent(String.format("Usage %s_%s", module, moduleType.toString()));
		// stop the session
		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	@Override
	public void run() {
		// Wait until the pager has laid out its pages before jumping to the saved position
		if (pager.getChildCount() == 0) {
			// Retries every 50 ms until the pager has children, and each onStart starts this
			// polling again.
			handler.postDelayed(this, 50L);
		} else {
			pager.setCurrentItem(startPosition, false);
			// The saved face is shown on the current card.
			if (pager.getCurrentItem() != pagerAdapter.getExtraPageIndex())
				((ReviewCardFragment) pagerAdapter.getFragment(pager.getCurrentItem())).setSide(showingFront);
		}
	}
}
