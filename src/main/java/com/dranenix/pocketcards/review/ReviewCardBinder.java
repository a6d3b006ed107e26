/*
 * Inflates and fills review card views by card type id: 1 is a text card, 2 is an image card and 0
 * gets an empty layout. Front content is field 1 (text or bitmap), shown with the delay and cross
 * buttons visible and the back-fields area hidden. Back content fills fields 2 to 6 from the
 * card's values, hides those buttons and, when any field is open for writing, registers
 * CardLayoutFitter to size the text after layout. A view tag of false locks a field against
 * rebinding; a null or true tag lets it be written and sets it to true. The inflate methods bind
 * both sides in an order chosen by isForward, so the side bound last decides what shows; the
 * bind...At methods rebind one side of an existing view.
 */
package com.dranenix.pocketcards.review;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardItem;
import com.dranenix.pocketcards.cards.CardManager;
import com.renlalix.view.TextImageButton;

import java.util.List;

public class ReviewCardBinder
{
    /**
     * Parallel with fieldTextSizes: index i holds the view id and the base size of field i+2, and
     * bindBackContent fills these views in the order of the card's values.
     */
    static final int[] fieldTextIds      = { R.id.field2Text, R.id.field3Text,
            R.id.field4Text, R.id.field5Text, R.id.field6Text };

    /**
     * Base sizes handed to TextMeasurer.fitSizes; field 2 starts larger than the other four.
     */
    static final float[] fieldTextSizes = { 32f, 20f, 20f, 20f, 20f };

    /**
     * Builds an exam card. Exactly four answers are required. The question is cast by type id, so
     * it must be a String for a text card and a Bitmap for an image card. Type 0 is rejected here,
     * unlike in the other inflate methods.
     */
    public static View inflateCardLayout(CardItem cardItem, List textAnswers,
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
            Object question) {

        View view = null;

        if (textAnswers.size() != 4)
        {
            throw new IllegalArgumentException();
        }

        switch (cardItem.getTypeId())
        {
            case 1: // text card
                view = inflater.inflate(R.layout.fragment_exam_text_card, container, false);
                TextView tvQuestion = (TextView) view.findViewById(R.id.examQuestionText);
                tvQuestion.setText((String) question);
                break;
            case 2: // image card
                view = inflater.inflate(R.layout.fragment_exam_image_card, container, false);
                ImageView ivQuestion = (ImageView) view.findViewById(R.id.questionImg);
                ivQuestion.setImageBitmap((Bitmap) question);
                break;
            default:
                throw new IllegalArgumentException("Wrong card type id = " + cardItem.getTypeId());
        }

        TextView tvAnswer1 = (TextView) view.findViewById(R.id.examAnswer1);
        // Answers go to the four answer views in list order, and each must be a CharSequence.
        tvAnswer1.setText((CharSequence) textAnswers.get(0));
        TextView tvAnswer2 = (TextView) view.findViewById(R.id.examAnswer2);
        tvAnswer2.setText((CharSequence) textAnswers.get(1));
        TextView tvAnswer3 = (TextView) view.findViewById(R.id.examAnswer3);
        tvAnswer3.setText((CharSequence) textAnswers.get(2));
        TextView tvAnswer4 = (TextView) view.findViewById(R.id.examAnswer4);
        tvAnswer4.setText((CharSequence) textAnswers.get(3));

        return view;
    }

    /**
     * Both sides are bound, so the view holds both front and back content. With isForward the
     * front is bound last and ends up showing; otherwise the back does.
     */
    public static View inflateCardFieldsLayout(CardItem cardItem, boolean isForward,
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, CardManager cm)
    {
        View view;
        switch (cardItem.getTypeId())
        {
            case 1: // text card
                view = inflater.inflate(R.layout.fragment_text_card, container, false);
                break;
            case 2: // image card
                view = inflater.inflate(R.layout.fragment_image_card, container, false);
                break;
            case 0: // abstract card
                view = inflater.inflate(R.layout.fragment_empty, container, false);
                break;
            default:
                throw new IllegalArgumentException("Wrong card type id = "
                        + cardItem.getTypeId());
        }

        if (isForward)
        {
            bindBackContent(view, cardItem, cm);
            bindFrontContent(view, cardItem, cm);
        } else
        {
            bindFrontContent(view, cardItem, cm);
            bindBackContent(view, cardItem, cm);
        }

        return view;
    }

    /**
     * Rebinds a reused view for the manager's card at cardPosition: forward shows the front,
     * otherwise the back.
     */
    public static void bindCardAt(int cardPosition, View view, boolean forward, CardManager cm)
    {
        CardItem cardItem = cm.getCardAt(cardPosition);
        if (forward)
        {
            bindFrontContent(view, cardItem, cm);
        } else
        {
            bindBackContent(view, cardItem, cm);
        }
    }

    /**
     * Each call adds a new fitter. Because the fitter removes itself after its first layout pass,
     * a fitter added for each bind does its work once.
     */
    public static void watchLayout(final View view)
    {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new CardLayoutFitter(view));
    }

    /**
     * Binds the front and then, for cards whose module id is "Custom", hides the delay button
     * again; the module id must be non-null for equals.
     */
    private static void showCustomFront(View view, CardItem cardItem, CardManager cm)
    {

        ReviewCardBinder.bindFrontContent(view, cardItem, cm);

        if (cardItem.getModuleId().equals("Custom"))
        {
            view.findViewById(R.id.delayImgBut).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Like inflateCardFieldsLayout, except the front side goes through showBackOnly, which also
     * hides the cross button. With isForward that front is bound last and ends up showing.
     */
    public static View inflateCardBackLayout(CardItem cardItem, boolean isForward,
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, CardManager cm)
    {
        View view;
        switch (cardItem.getTypeId())
        {
            case 1: // text card
                view = inflater.inflate(R.layout.fragment_text_card, container, false);
                break;
            case 2: // image card
                view = inflater.inflate(R.layout.fragment_image_card, container, false);
                break;
            case 0: // abstract card
                view = inflater.inflate(R.layout.fragment_empty, container, false);
                break;
            default:
                throw new IllegalArgumentException("Wrong card type id = "
                        + cardItem.getTypeId());
        }

        if (isForward)
        {
            showBackFields(view, cardItem, cm);
            showBackOnly(view, cardItem, cm);
        } else
        {
            showBackOnly(view, cardItem, cm);
            showBackFields(view, cardItem, cm);
        }

        return view;
    }

    /**
     * Forward rebinds the front with the cross button hidden; otherwise it rebinds the back
     * fields.
     */
    public static void bindCardBackAt(int cardPosition, View view, boolean forward,
            CardManager cm)
    {
        CardItem cardItem;
        cardItem = cm.getCardAt(cardPosition);
        if (forward)
        {
            showBackOnly(view, cardItem, cm);
        } else
        {
            showBackFields(view, cardItem, cm);
        }
    }

    /**
     * Binds the front content, then hides the cross button that bindFrontContent has just made
     * visible. This lookup has no null check, so the layout must contain the button.
     */
    private static void showBackOnly(View view, CardItem cardItem, CardManager cm)
    {

        ReviewCardBinder.bindFrontContent(view, cardItem, cm);
        view.findViewById(R.id.crossImgBut).setVisibility(View.INVISIBLE);

    }

    /**
     * Binds front and back in isForward order, with the front going through showCustomFront so
     * that "Custom" cards lose the delay button.
     */
    public static View inflateCardFrontLayout(CardItem cardItem, boolean isForward,
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, CardManager cm)
    {

        View view;
        switch (cardItem.getTypeId())
        {
            case 1: // text card
                view = inflater.inflate(R.layout.fragment_text_card, container, false);
                break;

            case 2: // image card
                view = inflater.inflate(R.layout.fragment_image_card, container, false);
                break;

            case 0: // abstract card
                view = inflater.inflate(R.layout.fragment_empty, container, false);
                break;
            default:
                throw new IllegalArgumentException("Wrong card type id = "
                        + cardItem.getTypeId());
        }

        if (isForward)
        {
            showBack(view, cardItem, cm);
            showCustomFront(view, cardItem, cm);
        } else
        {
            showCustomFront(view, cardItem, cm);
            showBack(view, cardItem, cm);
        }
        return view;
    }

    /**
     * Forward rebinds the front with the "Custom" rule applied; otherwise it rebinds the back.
     */
    public static void bindCardFrontAt(int cardPosition, View view, boolean forward,
            CardManager cm)
    {

        CardItem cardItem;
        cardItem = cm.getCardAt(cardPosition);
        if (forward)
        {
            showCustomFront(view, cardItem, cm);
        } else
        {
            showBack(view, cardItem, cm);
        }

    }

    /**
     * Makes the view show its front side. The delay button is made visible, so the layout must
     * have it as a TextImageButton. The cross button is made visible where the layout has one, and
     * the back-fields area is hidden.
     */
    private static void bindFrontContent(View view, CardItem cardItem, CardManager cm)
    {
        int cardId     = cardItem.getId();
        String moduleId = cardItem.getModuleId();
        String categoryId  = cardItem.getCategoryId();

        TextImageButton delaySetBtn = (TextImageButton) view.findViewById(R.id.delayImgBut);
        delaySetBtn.setVisibility(View.VISIBLE);
        ImageButton crossBtn = (ImageButton) view.findViewById(R.id.crossImgBut);
        if (null != crossBtn)
        {
            crossBtn.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.cardBackFieldsLayout).setVisibility(View.INVISIBLE);

        switch (cardItem.getTypeId())
        {
            case 1: // text card
                TextView tvField1 = (TextView) view.findViewById(R.id.field1Text);

                // An unlocked field is written from the card fetched again from the manager by
                // category, module and id. getImage supplies text for type 1 and a Bitmap for type
                // 2.
                if (tvField1.getTag() == null || (Boolean) tvField1.getTag())
                {
                    tvField1.setTag(true);
                    CharSequence text = (CharSequence) cm.getCard(categoryId, moduleId, cardId).getImage();
                    tvField1.setText(text);
                    tvField1.setVisibility(View.VISIBLE);
                }

                break;

            case 2: // image card
                ImageView ivField1 = (ImageView) view.findViewById(R.id.field1Img);

                if (ivField1.getTag() == null || (Boolean) ivField1.getTag())
                {
                    ivField1.setTag(true);
                    Bitmap bmp = (Bitmap) cm.getCard(categoryId, moduleId, cardId).getImage();
                    ivField1.setImageBitmap(bmp);
                    ivField1.setVisibility(View.VISIBLE);
                }

                break;

            case 0: // abstract card
                // Abstract cards have no front field, so only the button and area visibility
                // changes apply.
                break;

            default:
                throw new IllegalArgumentException("Wrong card type id = "
                        + cardItem.getTypeId());
        }
    }

    /**
     * Binds the back side; showBackFields does exactly the same.
     */
    private static void showBack(View view, CardItem cardItem, CardManager cm)
    {

        ReviewCardBinder.bindBackContent(view, cardItem, cm);

    }

    private static void showBackFields(View view, CardItem cardItem, CardManager cm)
    {
        ReviewCardBinder.bindBackContent(view, cardItem, cm);
    }

    /**
     * Makes the view show its back side. The delay and cross buttons are hidden, the field 1 view
     * is hidden, and the back-fields area is shown filled with the card's values.
     */
    private static void bindBackContent(View view, CardItem cardItem, CardManager cm)
    {
        int cardId     = cardItem.getId();
        String moduleId = cardItem.getModuleId();
        String categoryId  = cardItem.getCategoryId();

        view.findViewById(R.id.delayImgBut).setVisibility(View.INVISIBLE);
        ImageButton crossBtn = (ImageButton) view.findViewById(R.id.crossImgBut);
        if (null != crossBtn)
        {
            crossBtn.setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.cardBackFieldsLayout).setVisibility(View.VISIBLE);

        // the text sizes are fitted once some field is present and not locked by its tag
        boolean showTextFieldsAlgorithm = false;

        // The check runs before this bind sets any tags, so a view that has never been bound (null
        // tag) counts as open.
        for (int fieldId : fieldTextIds)
        {
            TextView tvField = (TextView) view.findViewById(fieldId);
            if (tvField != null && (tvField.getTag() == null || (Boolean) tvField.getTag()))
            {
                showTextFieldsAlgorithm = true;
                break;
            }
        }

        switch (cardItem.getTypeId())
        {
            case 1: // text card
                /* FALL THROUGH */
            case 2: // image card

                // Hides the field 1 view of the card's own type, which carries the front content.
                if (cardItem.getTypeId() == 2)
                {
                    view.findViewById(R.id.field1Img).setVisibility(View.INVISIBLE);
                } else
                {
                    view.findViewById(R.id.field1Text).setVisibility(View.INVISIBLE);
                }

                // One value per back field, in fieldTextIds order; at most five values fit, one
                // for each entry of that array.
                Object[] cardFields = cm.getCard(categoryId, moduleId, cardId)
                        .toValuesWithoutType();

                for (int i = 0; i < cardFields.length; i++)
                {
                    TextView tvField = (TextView) view.findViewById(fieldTextIds[i]);

                    // Locked fields keep their content. Each field that is written is marked true,
                    // so it stays open for later binds.
                    if (tvField.getTag() != null && !(Boolean) tvField.getTag())
                    {
                        continue;
                    }
                    tvField.setTag(true);

                    // A null value sets the field GONE so it takes no space. A non-null value sets
                    // only the text and leaves the visibility as it was.
                    if (cardFields[i] == null)
                    {
                        if (tvField != null && tvField.getVisibility() != View.GONE)
                        {
                            tvField.setVisibility(View.GONE);
                        }
                    } else
                    {
                        tvField.setText((CharSequence) cardFields[i]);
                    }
                }

                break;

            case 0: // abstract card
                break;

            default:
                throw new IllegalArgumentException("Wrong card type id = "
                        + cardItem.getTypeId());
        }

        // Fitting waits for the next layout pass, when the area's height and the new texts are
        // both known.
        if (showTextFieldsAlgorithm)
        {
            watchLayout(view);
        }
    }

}
