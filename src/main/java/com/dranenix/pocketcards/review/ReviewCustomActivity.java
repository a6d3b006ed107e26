/*
 * Runs a review of one module's custom cards: cards load sorted by _id or by Field1, fill a paging
 * adapter, and show in an ExtViewPager whose touches and page changes go to listener objects that
 * call back into this activity. A sliding options tray at the top holds the delete, sort, side,
 * search and close controls. A card flip is two chained animations, and paging stays locked from
 * the start of the first until the end of the second. Deleting marks the card's page done and
 * moves to a neighbour, or, for the last card, fades in an empty view and deletes the row at once.
 * The current page and the toggles are stored per category and module through AppPreferences, and
 * run() restores the page once the pager has laid out.
 */
package com.dranenix.pocketcards.review;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.compat.ViewAlphaCompat;
import com.dranenix.pocketcards.AppPreferences;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardItem;
import com.dranenix.pocketcards.cards.CardManager;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.flurry.android.FlurryAgent;
import com.evlalio.android.ContextHolder;
import com.evlalio.android.view.SlidingTray;
import com.evlalio.layout.Placement;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.renlalix.view.TextImageButton;
import com.renlalix.view.TextSwitchButton;

public class ReviewCustomActivity extends FragmentActivity implements Animation.AnimationListener,
        Runnable {
    Context context;
    CardManager cardLoader;
    CardPagerAdapter pagerAdapter;
    String module;
    String category;
    String moduleId;
    String categoryId;
    private LicenseType moduleType;
    ExtViewPager pager;
    GestureDetectorCompat gestureDetector;
    /**
     * Which face of the current card is showing. It is toggled halfway through each flip and saved
     * with the review state.
     */
    boolean frontFaced = true;
    /**
     * Passed to the adapter as its front-view setting and to the side switch, and saved with the
     * review state.
     */
    boolean sideEnabled = true;
    /**
     * Kept in step with pager.setPagingEnabled. It is false while a flip runs, after a delete
     * starts and while the activity is paused.
     */
    boolean pagingAllowed = true;
    /**
     * True sorts cards by _id and false by Field1. onCreate reads it before the tray is built, so
     * the sort switch shows the saved choice.
     */
    boolean sortEnabled;
    /**
     * Pager page that run() jumps to. onCreate folds it into range and onStop refreshes it.
     */
    int savedIndex;
    Animation flipToMiddle;
    private Animation flipFromMiddle;
    SlidingTray optionsTray;
    /**
     * Alpha animators for the tray handle, built in loadAnimations. They target the handle view
     * found through optionsTray, so the tray must be set up first.
     */
    ValueAnimator fadeOutHandle;
    ValueAnimator fadeInHandle;

    /**
     * Posts this activity as a Runnable from onStart. onStop removes any pending post, so no
     * queued run() is left after the activity stops.
     */
    private final Handler handler = new Handler();
    /**
     * The last dialog shown by onCreateDialog, kept so that onDestroy can dismiss it.
     */
    private Dialog deleteDialog;

    /**
     * Builds a ReviewSettings from the current page and the three toggles and stores it under
     * categoryId and moduleId. onCreate reads the same key with getReviewState. The stored page is
     * a raw pager index, which onCreate folds back by the card count.
     */
    private void saveReviewState() {
        final ReviewSettings state = new ReviewSettings(0, 0, pager.getCurrentItem(), sideEnabled,
                frontFaced, sortEnabled);
        AppPreferences.getInstance(context).saveReviewState(categoryId, moduleId, state);
    }

    /**
     * Must run after setContentView. The tray starts closed with an invisible handle and single
     * taps on it turned off, and each control gets a listener that holds this activity. The sort
     * and side switches are set from sortEnabled and sideEnabled, so those fields must be loaded
     * first.
     */
    private void setupOptionsTray() {
        // Find the sliding tray
        optionsTray = (SlidingTray) findViewById(R.id.review_options);
        optionsTray.setOrientation(SlidingTray.ORIENTATION_TOP);
        optionsTray.setHandlePosition(Placement.TOP);
        optionsTray.closeTray();
        // Find the tray handle
        final View handle = optionsTray.findViewById(R.id.handle);
        // Make the handle transparent
        ViewAlphaCompat.setViewAlpha(handle, 0f);
        optionsTray.setAllowSingleTap(false);
        optionsTray.setOnDrawerOpenListener(new PanelUpIconListener(this));
        optionsTray.setOnHandleClosedListener(new PanelOpenedListener(this));
        optionsTray.setOnHandleDraggedListener(new PanelClosedListener(this));
        optionsTray.findViewById(R.id.deleteCustomMenuBut).setOnClickListener(
                new DeleteFromMenuClickListener(this));
        optionsTray.findViewById(R.id.customMenuBut).setOnClickListener(new CloseClickListener(this));
        EditText searchOptions = (EditText) optionsTray.findViewById(R.id.optionsSearchView);
        searchOptions.setOnEditorActionListener(new SearchEditorActionListener(this));
        TextSwitchButton sortBut = (TextSwitchButton) optionsTray.findViewById(R.id.optionsSortBut);
        sortBut.selectSide(sortEnabled);
        sortBut.setOnPressStateChangeListener(new CustomCardsToggleListener(this));

        TextSwitchButton sideBtn = (TextSwitchButton) optionsTray.findViewById(R.id.optionsSideBut);
        sideBtn.selectSide(sideEnabled);
        sideBtn.setOnPressStateChangeListener(new CustomModeListener(this));
        // OptionsLayoutListener runs on every global layout pass of the tray's view tree.
        optionsTray.getViewTreeObserver().addOnGlobalLayoutListener(new OptionsLayoutListener(this));
    }

    /**
     * Must run after setupOptionsTray, because both handle animators look up the handle through
     * optionsTray. Both flip animations report to this activity, whose onAnimationStart and
     * onAnimationEnd chain them.
     */
    private void loadAnimations() {
        fadeOutHandle = ObjectAnimator.ofFloat(optionsTray.findViewById(R.id.handle),
                "alpha",
                new float[]{1f, 0f});
        fadeInHandle = ObjectAnimator
                .ofFloat(optionsTray.findViewById(R.id.handle),
                        "alpha",
                        new float[]{0f, 1f});

        // Load the animations
        flipToMiddle = AnimationUtils.loadAnimation(this, R.anim.flip_to_middle);
        flipToMiddle.setAnimationListener(this);

        flipFromMiddle = AnimationUtils.loadAnimation(this, R.anim.flip_from_middle);
        flipFromMiddle.setAnimationListener(this);
    }

    /**
     * Deletes the card on the current page. First the delay button on the current fragment swaps
     * state and paging is locked. With one card left, the empty layout fades in over the pager,
     * the tray is closed and cancelled, the row is deleted from the database at once, and the menu
     * button gets MenuClickListener. Otherwise the page one card count further on is marked done
     * and the pager moves to a neighbour.
     */
    public void deleteCurrentCard() {
        // This position comes from the adapter rather than from pager.getCurrentItem(), and it
        // decides which neighbour is chosen below.
        final int currItem = pagerAdapter.currentPosition(pager);
        ((TextImageButton) pagerAdapter.getFragment(pager.getCurrentItem()).getView().findViewById(
                R.id.delayImgBut)).swapStates();
        pagingAllowed = false;
        pager.setPagingEnabled(false);
        if (pagerAdapter.getCardCount() == 1) {
            // Get views
            final View emptyText = findViewById(R.id.customEmptyLayout);
            // Alpha is set to 0 before the layout becomes VISIBLE, so fadeInText can raise it from
            // nothing. bringToFront puts the layout above the pager.
            ViewAlphaCompat.setViewAlpha(emptyText, 0.0f);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.bringToFront();
            final View pagerView = findViewById(R.id.pager);
            ViewAlphaCompat.setViewAlpha(pagerView, 1.0f);
            // Prepare animation
            final ValueAnimator fadeInText = ObjectAnimator.ofFloat(
                    emptyText, "alpha", new float[]{0f, 1f});
            final ValueAnimator fadeOutCards = ObjectAnimator.ofFloat(
                    pagerView, "alpha", new float[]{1f, 0f});
            // Swap stuff
            fadeInText.start();
            fadeOutCards.start();
            if (optionsTray.isTrayOpen())
                optionsTray.closeTray();
            optionsTray.cancelTray();
            // Delete no matter what
            final CardItem item = cardLoader.getCardAt(pagerAdapter.currentPosition(pager));
            CardsDatabase.getInstance(context).deleteCard(item.getId(), categoryId, moduleId);
            // Replace the menu button listener
            findViewById(R.id.customMenuBut).setOnClickListener(new MenuClickListener(this));
        } else {
            // Example: with 5 cards and currItem 2, nextPos is 7, and since 2 is not the last
            // index 4 the pager moves to page 8. With currItem 4, nextPos is 9 and the pager moves
            // back to page 8.
            int nextPos = currItem + pagerAdapter.getCardCount();
            ((ReviewCardFragment) pagerAdapter.getFragment(nextPos)).markDone();
            if (currItem == pagerAdapter.getCardCount() - 1) {
                pager.setCurrentItem(nextPos - 1, true);
            } else
                pager.setCurrentItem(nextPos + 1, true);
        }
    }

    /**
     * Delete path used by the tray's delete button. With no cards it only shows a toast. With one
     * card, the tray is cancelled, the delete button is greyed out and made unclickable, and the
     * row is deleted from the database straight away. With more cards, the current page is marked
     * done and the pager moves to a neighbour.
     */
    public void deleteCardFromMenu() {
        if (pagerAdapter.getCardCount() == 0) {
            Toast.makeText(context, getString(R.string.custom_empty), Toast.LENGTH_LONG).show();
        } else if (pagerAdapter.getCardCount() == 1) {
            optionsTray.cancelTray();
            Toast.makeText(context, getString(R.string.custom_empty_now), Toast.LENGTH_LONG)
                    .show();
            final TextImageButton deleteButton = (TextImageButton) optionsTray
                    .findViewById(R.id.deleteCustomMenuBut);
            deleteButton.applyState(R.drawable.menu_button_disabled, Color.parseColor("#92A1A8"),
                    deleteButton.getText());
            deleteButton.setClickable(false);
            deleteButton.setFocusableInTouchMode(false);
            final int id = cardLoader.getCardAt(pagerAdapter.currentPosition(pager)).getId();
            CardsDatabase.getInstance(context).deleteCard(id, categoryId, moduleId);
        } else {
            final int pos = pager.getCurrentItem();
            ((ReviewCardFragment) pagerAdapter.getFragment(pos)).markDone();
            // Here the raw page is compared with the adapter's total page count, so the pager
            // steps back only from the adapter's last page. For example, with getCount 15 it goes
            // from page 14 to 13, and from page 7 to 8.
            if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                pager.setCurrentItem(pos - 1, true);
            } else
                pager.setCurrentItem(pos + 1, true);
        }
    }

    /**
     * Only id 1 is handled, and args must be non-null for it. The delete_from_menu flag tells the
     * confirm listener which delete path to take. The dialog is shown here and dismissed in
     * onDestroy; the returned dialog comes from super.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        final Resources res = getApplicationContext().getResources();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case 1: // delete an individual card;
            {
                boolean deleteFromMenu = args.getBoolean("delete_from_menu");
                builder.setTitle(getResources().getString(R.string.card_delete_dialog_title));
                builder.setMessage(getResources().getString(R.string.card_delete_dialog_msg));
                builder.setCancelable(true);
                builder.setPositiveButton(res.getString(R.string.yes),
                        new ConfirmDialogClickListener(this, deleteFromMenu));
                builder.setNegativeButton(res.getString(R.string.no), new NoOpDialogClickListener(
                        this));
                break;
            }
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        deleteDialog = dialog;
        return super.onCreateDialog(id);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the two flip animations are handled. When flipToMiddle ends the card is turned
        // halfway, so the face toggles, the fragment redraws that side and flipFromMiddle starts
        // on the card layout. When flipFromMiddle ends, paging is unlocked.
        if (animation == flipToMiddle || animation == flipFromMiddle) {
            final int currItem = pager.getCurrentItem();
            System.out.println(pager.getCurrentItem());
            final View cardView = ((ReviewCardFragment) pagerAdapter.getFragment(currItem))
                    .getCardView();
            // A missing card view throws, so the current page's fragment must already have its
            // view when a flip ends.
            if (cardView != null) {
                if (animation == flipToMiddle) {
                    frontFaced = !frontFaced;
                    ((ReviewCardFragment) pagerAdapter.getFragment(currItem)).setSide(frontFaced);
                    cardView.findViewById(R.id.cardLayout).startAnimation(flipFromMiddle);
                } else if (animation == flipFromMiddle) {
                    pagingAllowed = true;
                    pager.setPagingEnabled(true);
                }
            } else
                throw new RuntimeException("Can't get current fragment");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Both flip halves lock paging when they start; only the end of flipFromMiddle unlocks it.
        pagingAllowed = false;
        pager.setPagingEnabled(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ContextHolder.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_custom);
        // Get extras
        module = getIntent().getExtras().getString("module");
        category = getIntent().getExtras().getString("category");
        moduleId = getIntent().getExtras().getString("moduleId");
        categoryId = getIntent().getExtras().getString("categoryId");
        moduleType = LicenseType.fromCode(getIntent().getExtras().getInt("module_type"));
        context = this;
        // Make title
        ((TextView) findViewById(R.id.titleBarText)).setText(module);
        // Load settings
        ReviewSettings settings = AppPreferences.getInstance(context).getReviewState(categoryId,
                moduleId);
        savedIndex = settings.getSavedIndex();
        sortEnabled = settings.isSortEnabled();
        frontFaced = settings.isFrontFaced();
        sideEnabled = settings.isSideEnabled();
        // Load the cards
        cardLoader = CardManager.getInstance(this, this);
        // The two calls differ only in the sort column: _id when sorting is on, Field1 otherwise.
        if (sortEnabled)
            cardLoader.loadCardsByDeferred(categoryId, moduleId, null, "_id", true, true);
        else
            cardLoader.loadCardsByDeferred(categoryId, moduleId, null, "Field1", true, true);
        // Set Pager adapter
        pagerAdapter = new CardPagerAdapter(this.getSupportFragmentManager(), this, categoryId,
                moduleId, cardLoader.getCards(), false, true);
        // The adapter gets the loaded card count, its face setting from sideEnabled, and is marked
        // shuffled.
        pagerAdapter.setPosition(cardLoader.size());
        pagerAdapter.setFrontView(sideEnabled);
        pagerAdapter.setShuffled(true);
        // Set Gesture Listener
        final CustomGestureListener gestureListener = new CustomGestureListener(this);
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        // Get and prepare the pager
        pager = (ExtViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // ViewPager keeps four pages on each side of the current one alive.
        pager.setOffscreenPageLimit(4);
        // The same gesture listener is the detector's callback and the pager's touch listener.
        pager.setOnTouchListener(gestureListener);
        pager.setOnPageChangeListener(new CustomPageChangeListener(this));
        // Create the Sliding Panel
        setupOptionsTray();
        // Load the animations
        loadAnimations();
        // If there is a saved instance state; else the page saved in preferences, folded into the
        // middle copy
        if (savedInstanceState != null) {
            // After recreation, the raw page saved in the bundle is used as it is.
            savedIndex = savedInstanceState.getInt("currItem");
        } else
            savedIndex = pagerAdapter.getCount() / 3
                    + savedIndex % Math.max(pagerAdapter.getCardCount(), 1);
    }

    @Override
    protected void onDestroy() {
        if (deleteDialog != null)
            deleteDialog.dismiss();
        // The adapter and loader cards are cleared and the loader is released before
        // super.onDestroy.
        pagerAdapter.clearCards();
        cardLoader.clearAll();
        cardLoader.release(context);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paging stays locked while paused. onResume unlocks it without any check, even if a flip
        // or delete had locked it.
        pager.setPagingEnabled(false);
        pagingAllowed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        pagingAllowed = true;
        pager.setPagingEnabled(true);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Preferences also receive the page, so a fresh start resumes there; the bundle copy
        // covers recreation.
        saveReviewState();
        outState.putInt("currItem", pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // A zero delay still defers run() until after the current message.
        handler.postDelayed(this, 0);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
        // Starts a timed usage event keyed by module name and license type; onStop ends the event
        // with the same key.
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

    /**
     * Polls every 50 ms until the pager has child views, then jumps to savedIndex without smooth
     * scrolling. It polls only while the adapter has pages, and onStop cancels it.
     */
    @Override
    public void run() {
        // When the adapter has no pages the pager gets no child views, so polling stops at once
        // and setCurrentItem runs on the empty pager.
        if (pager.getChildCount() == 0 && pagerAdapter.getCount() > 0) {
            handler.postDelayed(this, 50);
        } else {
            pager.setCurrentItem(savedIndex, false);
        }
    }
}
