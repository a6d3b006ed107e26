/*
 * A single pager page that shows one card, built according to the review activity that hosts it.
 * Its position, total count and side travel in the arguments Bundle and are read in onCreate.
 * onCreateView then fetches the card from the CardManager, picks a layout, fills the counter text
 * and wires the defer and cross buttons for that activity type. setSide rebinds a live view when
 * the side changes, markDone flags the card for the page change listeners, and onDestroyView
 * evicts the card from the manager.
 */
package com.dranenix.pocketcards.review;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardItem;
import com.dranenix.pocketcards.cards.CardManager;
import com.renlalix.view.TextImageButton;

import java.util.Objects;

public class ReviewCardFragment extends Fragment {
    /**
     * The view returned by onCreateView, exposed through getCardView.
     */
    private View cardView;
    /**
     * Pager index of this card, used both to fetch the card from the CardManager and to tell
     * button listeners which card they act on.
     */
    private int position;
    /**
     * Total shown after the slash in the counter text.
     */
    private int totalCount;
    /**
     * True while the card shows its front side; setSide keeps it in step with the arguments.
     */
    private boolean frontSide;
    /**
     * Set by markDone once the card has been acted on; it is not written to the Bundle, so a
     * fragment that is created again starts out not done.
     */
    private boolean done = false;

    /**
     * Position, count and side go into a Bundle under "pos", "total_cnt" and "side". These are the
     * same keys read in onCreate and written in onSaveInstanceState.
     */
    public static ReviewCardFragment newInstance(int position, int totalCount, boolean frontSide) {
        ReviewCardFragment fragment = new ReviewCardFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        args.putInt("total_cnt", totalCount);
        args.putBoolean("side", frontSide);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read by the page change listeners when the pager settles, to decide whether this card should
     * be reloaded away or removed.
     */
    public boolean isDone() {
        return done;
    }

    /**
     * Called by DeferredToggleListener after it returns the card; done is never cleared again in
     * this fragment.
     */
    public void markDone() {
        done = true;
    }

    public View getCardView() {
        return cardView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();       //Get the activity of the fragment
        // The manager is obtained from the activity, so the same card list is shared by every page
        // of the pager.
        CardManager cardManager = CardManager.getInstance(activity, activity);   //Get the card loader associated with the activity
        CardItem card = cardManager.getCardAt(position);
        // Review and custom activities use the back layout, the search activity uses the front
        // layout, and any other host uses the fields layout; setSide picks its binder with the
        // same mapping.
        if (activity instanceof ReviewActivity ||
                activity instanceof ReviewCustomActivity) {
            this.cardView = ReviewCardBinder.inflateCardBackLayout(
                    card, frontSide, inflater, container, savedInstanceState, cardManager
            );
        } else if (activity instanceof ReviewSearchActivity) {
            this.cardView = ReviewCardBinder.inflateCardFrontLayout(
                    card, frontSide, inflater, container, savedInstanceState, cardManager
            );
        } else {
            this.cardView = ReviewCardBinder.inflateCardFieldsLayout(
                    card, frontSide, inflater, container, savedInstanceState, cardManager
            );
        }
        // The custom activity numbers cards by pager position, while the others use the card's own
        // position. Both are shown one-based, so index 0 of 12 reads 1/12.
        if (activity instanceof ReviewCustomActivity) {
            ((TextView)cardView.findViewById(R.id.reviewNumberText)).setText(
                    new StringBuilder()
                            .append(this.position + 1)
                            .append("/")
                            .append(this.totalCount)
                            .toString()
            );
        } else {
            ((TextView)cardView.findViewById(R.id.reviewNumberText)).setText(
                    new StringBuilder()
                            .append(card.getPosition() + 1)
                            .append("/")
                            .append(this.totalCount)
                            .toString()
            );
        }
        //Sets the texts and click listeners of the buttons depending on the activity
        // associated with this fragment.
        TextImageButton deferButton = (TextImageButton)cardView.findViewById(R.id.delayImgBut);
        ImageButton crossButton = (ImageButton)cardView.findViewById(R.id.crossImgBut);
        // Each host type gets its own labels and click listener. The cross button gets a listener
        // here only for the search and deferred hosts.
        if (activity instanceof ReviewActivity) {
            deferButton.setTextInstant(getString(R.string.deferred_defer));
            deferButton.setTextPressed(getString(R.string.deferred_defer));
            deferButton.setTextUnpressed(getString(R.string.deferred_defer));
            // In the review activity the defer button marks the card at this position as known.
            deferButton.setOnClickListener(
                    new MarkKnownClickListener(
                            Objects.requireNonNull((ReviewActivity)activity),
                            this.position)
            );
        } else if (activity instanceof ReviewCustomActivity) {
            // In the custom activity the defer button becomes a delete button; its label is set
            // with setText instead of separate pressed and unpressed labels.
            deferButton.setTextInstant(getString(R.string.custom_delete));
            deferButton.setText(getString(R.string.custom_delete));
            deferButton.setOnClickListener(
                    new DeleteClickListener(Objects.requireNonNull((ReviewCustomActivity)activity))
            );
        } else if (activity instanceof ReviewSearchActivity) {
            // A deferred card starts in the swapped state, so its labels are mirrored: unpressed
            // reads return and pressed reads defer. SearchToggleListener swaps the state on every
            // click, so the label keeps following the flag.
            if (card.isDeferred()) {
                deferButton.swapStates();
                deferButton.setTextInstant(getString(R.string.deferred_return));
                deferButton.setTextUnpressed(getString(R.string.deferred_return));
                deferButton.setTextPressed(getString(R.string.deferred_defer));
            }
            else {
                deferButton.setTextInstant(getString(R.string.deferred_defer));
                deferButton.setTextUnpressed(getString(R.string.deferred_defer));
                deferButton.setTextPressed(getString(R.string.deferred_return));
            }
            deferButton.setOnClickListener(
                    new SearchToggleListener(
                            Objects.requireNonNull((ReviewSearchActivity)activity),
                            this.position
                    )
            );
            crossButton.setOnClickListener(
                    new SearchCloseListener(
                            Objects.requireNonNull((ReviewSearchActivity)activity)
                    )
            );
        } else if (activity instanceof ReviewDeferredActivity) {
            // Only the instant and pressed labels are set, since DeferredToggleListener swaps the
            // state once and then retires the card.
            deferButton.setTextInstant(getString(R.string.deferred_return));
            deferButton.setTextPressed(getString(R.string.deferred_return));
            deferButton.setOnClickListener(
                    new DeferredToggleListener(
                            Objects.requireNonNull((ReviewDeferredActivity)activity),
                            this.position
                    )
            );
            crossButton.setOnClickListener(
                    new DeferredCloseListener(
                            Objects.requireNonNull((ReviewDeferredActivity)activity)
                    )
            );
        }
        return this.cardView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() is null, position and count fall back to 0 and the side to front.
        this.position = getArguments() != null ? getArguments().getInt("pos") : 0;
        this.totalCount = (getArguments() != null) ? getArguments().getInt("total_cnt") : 0;
        // The side defaults to true, the front, when there are no arguments.
        this.frontSide = getArguments() != null ? getArguments().getBoolean("side") : true;
    }

    /**
     * Does nothing when the side is unchanged. Otherwise it stores the new side in the arguments,
     * so a fragment that is created again starts on it, and rebinds the existing view. Without a
     * view or an attached activity only the stored side changes, and onCreateView reads it later.
     */
    public void setSide(boolean side) {
        if (this.frontSide != side) {
            this.frontSide = side;
            getArguments().putBoolean("side", side);
            View cardView = getView();
            if (cardView != null) {
                FragmentActivity activity = getActivity();       //Get the activity of the fragment
                if (activity != null) {
                    CardManager cardManager = CardManager.getInstance(activity, activity);   //Get the card
                    // loader associated with the activity
                    if (activity instanceof ReviewActivity ||
                            activity instanceof ReviewCustomActivity) {
                        // The binders mirror the layout choice made in onCreateView, so a view is
                        // always rebound by the binder that matches its layout.
                        ReviewCardBinder.bindCardBackAt(this.position, cardView, side, cardManager);
                    } else if (activity instanceof ReviewSearchActivity) {
                        ReviewCardBinder.bindCardFrontAt(this.position, cardView, side, cardManager);
                    } else {
                        ReviewCardBinder.bindCardAt(this.position, cardView, side, cardManager);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current values under the same keys used by newInstance.
        outState.putInt("pos", this.position);
        outState.putInt("total_cnt", this.totalCount);
        outState.putBoolean("side", this.frontSide);
    }

    //Release the resources of the card shown by this fragment.
    @Override
    public void onDestroyView() {
        boolean isImage = false;
        CardManager cardManager = CardManager.getInstance(getActivity(), getActivity());   //Get the card loader associated with the activity
        // The size check skips eviction when the manager no longer holds a card at this position,
        // for example after its list has shrunk.
        if (cardManager.size() > this.position) {
            CardItem card = cardManager.getCardAt(this.position);
            switch (card.getTypeId())
            {
                // For cards whose type id is 2, evictCard receives true only when the field1Img
                // view has no drawable; every other type passes false.
                case 2:
                    ImageView img = (ImageView)getView().findViewById(R.id.field1Img);
                    Drawable imgDrawable = img.getDrawable();
                    if (imgDrawable == null) {
                        isImage = true;
                    }
                    break;
            }
            cardManager.evictCard(card.getId(), isImage);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
