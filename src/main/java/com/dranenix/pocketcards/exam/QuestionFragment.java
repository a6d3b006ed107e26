/*
 * Shows one exam question for the card at its pager position, with answer options drawn from the
 * database. The option texts, the right answer and the selected index are saved and restored, so a
 * recreated page shows the same options and replays the earlier choice. The click listeners share
 * this fragment's lists of answer views, radio buttons and indicators by index, and report results
 * to the activity through an AnswerCallback. When the view is destroyed, the fragment asks the
 * card manager to evict its card.
 */
package com.dranenix.pocketcards.exam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranenix.pocketcards.compat.ViewAlphaCompat;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardItem;
import com.dranenix.pocketcards.cards.CardData;
import com.dranenix.pocketcards.cards.CardManager;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.review.ReviewCardBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class QuestionFragment extends Fragment {
    /**
     * Index into the card manager's list, and also into ExamActivity.answers.
     */
    int position;
    List answerViews;
    private boolean frontView;
    String rightAnswer;
    /**
     * RadioClickListener finds the correct indicator by this list's index, so these options are
     * taken to appear in this order.
     */
    ArrayList answerOptions;
    /**
     * Stays -1 until a radio is clicked; it is saved so a restored page can replay the choice.
     */
    int selectedIndex = -1;
    List radioButtons;
    List indicatorViews;
    AnswerCallback answerCallback;

    /**
     * Position and face are passed as arguments so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static QuestionFragment newInstance(int position, boolean frontView) {
        QuestionFragment frag = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        args.putBoolean("front_view", frontView);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState) {

        // A new listener is made on each view creation and holds the activity directly.
        this.answerCallback = new AnswerListener(Objects.requireNonNull((ExamActivity) getActivity()));
        final CardManager cardLoader = CardManager.getInstance(getActivity(), getActivity());
        CardItem item = cardLoader.getCardAt(this.position);
        CardData cardData = cardLoader.getCard(item.getCategoryId(), item.getModuleId(), item.getId());

        // The front view shows the card image and draws options from Field2; the other view shows
        // the title and draws them from Field1.
        Object firstVal = this.frontView ? cardData.getImage() : cardData.getTitle();

        if (savedInstanceState == null) {
            if (this.frontView) {
                // Requests 3 values using the card's id; the code treats element 0 as this card's
                // own value and takes it as the right answer.
                this.answerOptions = (ArrayList) CardsDatabase
                        .getInstance(getActivity())
                        .getRandomColumnValues(item.getCategoryId(), item.getModuleId(), "Field2", 3, item.getId());
            } else {
                this.answerOptions = (ArrayList) CardsDatabase
                        .getInstance(getActivity())
                        .getRandomColumnValues(item.getCategoryId(), item.getModuleId(), "Field1", 3, item.getId());
            }

            // Each option keeps only the text before its first comma, since limit is at most 1:
            // "cat, feline" becomes "cat". Because limit is 1, the ", " join never runs.
            for (int i = 0; i < this.answerOptions.size(); i++) {
                String[] spl = ((String) this.answerOptions.get(i)).split(",");

                String buff = "";

                int limit = Math.min(spl.length, 1);

                for (int s = 0; s < limit; s++) {
                    buff += spl[s];

                    if (s != limit - 1) buff += ", ";
                }

                this.answerOptions.set(i, buff);
            }
            // The right answer is captured before the shuffle moves it.
            this.rightAnswer = (String) this.answerOptions.get(0); //Будет единственный.
            Collections.shuffle(this.answerOptions);
        } else {
            // Restored options keep their shuffled order, so the saved selected index still points
            // at the same text.
            this.answerOptions = savedInstanceState.getStringArrayList("exam_answers");

            for (String s : (ArrayList<String>) this.answerOptions) System.out.print(s + ", ");
            System.out.println();

            this.rightAnswer = savedInstanceState.getString("exam_right_answer");
        }

        View view = ReviewCardBinder.inflateCardLayout(
                item,
                this.answerOptions,
                inflater,
                container,
                savedInstanceState,
                firstVal
        );

        //Номер
        ((TextView) view.findViewById(R.id.examNumberText))
                .setText((this.position + 1) + "/" + cardLoader.size());

        //Согласование размера шрифтов.
        view
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new TextSizeSyncListener(this, view));
        // These three lists must be built in the same order; the listeners translate between them
        // with indexOf.
        this.answerViews = new ArrayList();

        this.answerViews.add((TextView) view.findViewById(R.id.examAnswer1));
        this.answerViews.add((TextView) view.findViewById(R.id.examAnswer2));
        this.answerViews.add((TextView) view.findViewById(R.id.examAnswer3));
        this.answerViews.add((TextView) view.findViewById(R.id.examAnswer4));

        this.indicatorViews = new ArrayList();

        this.indicatorViews.add((ImageView) view.findViewById(R.id.answerIndicator1));
        this.indicatorViews.add((ImageView) view.findViewById(R.id.answerIndicator2));
        this.indicatorViews.add((ImageView) view.findViewById(R.id.answerIndicator3));
        this.indicatorViews.add((ImageView) view.findViewById(R.id.answerIndicator4));

        // Indicators start fully transparent; RadioClickListener fades them in.
        for (Object indicator : this.indicatorViews) {
            ViewAlphaCompat.setViewAlpha((ImageView) indicator, 0.f);
        }

        this.radioButtons = new ArrayList();

        this.radioButtons.add((ImageView) view.findViewById(R.id.radioAnswer1));
        this.radioButtons.add((ImageView) view.findViewById(R.id.radioAnswer2));
        this.radioButtons.add((ImageView) view.findViewById(R.id.radioAnswer3));
        this.radioButtons.add((ImageView) view.findViewById(R.id.radioAnswer4));

        for (Object answerView : this.answerViews) {
            ((TextView) answerView).setOnClickListener(new AnswerTextClickListener(this));
        }
        for (Object radio : this.radioButtons) {
            ((ImageView) radio).setOnClickListener(new RadioClickListener(this));
        }
        //Обработчик закрытия
        ((ImageButton) view
                .findViewById(R.id.crossImgBut))
                .setOnClickListener(new CloseClickListener(
                        Objects.requireNonNull((ExamActivity) getActivity())));
        if (savedInstanceState != null) {

            // A saved index of 0 or more clicks the same answer text again. Through
            // AnswerTextClickListener this clicks its radio, redraws the marks and reports to the
            // activity again, so it must run after the listeners are attached.
            if (savedInstanceState.getInt("exam_answered") >= 0) {
                ((TextView) this.answerViews.get(savedInstanceState.getInt("exam_answered"))).performClick();
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the page defaults to position 0 and the front view.
        this.position = this.getArguments() != null ? this.getArguments().getInt("pos") : 0;
        this.frontView = this.getArguments() != null ? this.getArguments().getBoolean("front_view") : true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("exam_answers", this.answerOptions);
        outState.putString("exam_right_answer", this.rightAnswer);
        outState.putInt("exam_answered", this.selectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        final CardManager cardLoader = CardManager.getInstance(this.getActivity(), this.getActivity());
        CardItem item = cardLoader.getCardAt(this.position);

        // isBig is true only for type 2 cards whose field1Img view is missing or has no drawable;
        // a type 2 card with a loaded image, and every other type, gives false.
        boolean isBig;
        switch (item.getTypeId()) {
            case 0:
            case 1:
            case 4:
            default:
                isBig = false;
                break;
            case 2:
                ImageView imgView = (ImageView) this.getView().findViewById(R.id.field1Img);
                if (imgView == null || imgView.getDrawable() == null) {
                    isBig = true;
                } else {
                    isBig = false;
                }
                break;
        }
        cardLoader.evictCard(item.getId(), isBig);
        // Eviction comes before super because it still reads the view through getView.
        super.onDestroyView();
    }

}
