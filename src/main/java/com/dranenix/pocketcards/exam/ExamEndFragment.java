/*
 * Builds the summary page shown after the last question, with a right-answers line, a repeat
 * button and a close button. It starts with placeholder values, 0/0 and a count of 50, which
 * ExamActivity.updateEndPage overwrites once the answers are tallied.
 */
package com.dranenix.pocketcards.exam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.renlalix.view.TextImageButton;

import java.util.Objects;

public class ExamEndFragment extends Fragment {
    public static ExamEndFragment newInstance() {


        return new ExamEndFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle savedInstanceState) {

        // Inflated with a null parent, so no layout params from the container are applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_exam_end, null);
        ((TextView) view.findViewById(R.id.examEndRightAnswersText))
                .setText(
                        this.getActivity().getResources().getString(R.string.exam_right_answers) +
                                " " + 0 + "/" + 0
                );
        // setTextInstant and setText both receive the same label, in the same way updateEndPage
        // updates this button.
        TextImageButton repeatBut = ((TextImageButton) view.findViewById(R.id.examEndRepeatBut));
        repeatBut.setTextInstant(
                this.getActivity().getResources().getString(R.string.exam_repeat) +
                        " (" + 50 + ")"
        );
        repeatBut.setText(
                this.getActivity().getResources().getString(R.string.exam_repeat) +
                        " (" + 50 + ")"
        );
        // requireNonNull throws if the fragment is not attached to an activity; both listeners
        // keep a direct reference to the activity.
        repeatBut.setOnClickListener(new RepeatClickListener(Objects.requireNonNull((ExamActivity) this.getActivity())));

        //Обработчик закрытия
        ((ImageButton) view
                .findViewById(R.id.crossImgBut))
                .setOnClickListener(new CloseClickListener(Objects.requireNonNull((ExamActivity) this.getActivity())));
        return view;
    }
}
