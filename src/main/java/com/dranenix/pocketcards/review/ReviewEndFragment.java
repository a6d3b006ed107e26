/*
 * End-of-set screen in the review activity, with next set, previous set, review again and exam
 * buttons. onCreate copies the category, module and module-boundary flags from the arguments, and
 * onCreateView uses them to disable the next button at the module's last set, the previous button
 * at its first set, and the exam button for the custom module or for a module without an exam.
 * Every enabled button gets a listener bound to the host, so the host must be a ReviewActivity or
 * the cast throws.
 */
package com.dranenix.pocketcards.review;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.Module;
import com.renlalix.view.TextImageButton;

import java.util.Objects;

public class ReviewEndFragment extends Fragment {
    private String categoryId;
    private String moduleId;
    /**
     * True when this set is the module's last, which disables the next button.
     */
    private boolean moduleEnd;
    /**
     * True when this set is the module's first, which disables the previous button.
     */
    private boolean moduleStart;
	/**
	 * Root view inflated in onCreateView and returned to the fragment manager.
	 */
	private View view;

	/**
	 * The keys written here are read back in onCreate.
	 */
	public static Fragment newInstance(String categoryId, String moduleId, boolean moduleStart, boolean moduleEnd) {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("moduleId", moduleId);
        args.putBoolean("module_start", moduleStart);
        args.putBoolean("module_end", moduleEnd);
        ReviewEndFragment fragment = new ReviewEndFragment();
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the view is not attached here; the fragment manager adds
		// the returned view to the container.
		view = inflater.inflate(R.layout.fragment_review_end, null);

        //Setting up buttons
        TextImageButton nextSetBut = (TextImageButton)view.findViewById(R.id.reviewEndNextBut);
        // A disabled button is made non-clickable, restyled with the disabled drawable and the
        // fixed disabled text colour, and gets no listener.
        if (moduleEnd) {
            nextSetBut.setClickable(false);
            nextSetBut.setFocusableInTouchMode(false);
            nextSetBut.setImageResource(R.drawable.endmodule_short_disabled);
            nextSetBut.setTextColor(Color.parseColor("#92A1A8"));
        } else {
            nextSetBut.setOnClickListener(
                    new EndNextSetClickListener(
                            Objects.requireNonNull(
                                    (ReviewActivity)getActivity()
                            )
                    )
            );
        }

        TextImageButton prevSetBut = (TextImageButton)view.findViewById(R.id.reviewEndPrevBut);
        if (moduleStart) {
            prevSetBut.setClickable(false);
            prevSetBut.setFocusableInTouchMode(false);
            prevSetBut.setImageResource(R.drawable.endmodule_short_disabled);
            prevSetBut.setTextColor(Color.parseColor("#92A1A8"));
        } else {
            prevSetBut.setOnClickListener(
                    new EndPrevSetClickListener(
                            Objects.requireNonNull(
                                    (ReviewActivity)getActivity()
                            )
                    )
            );
        }
		
		// Review again has no boundary condition, so it is always enabled.
		TextImageButton againSetBut = (TextImageButton)view.findViewById(R.id.reviewEndAgainBut);
		againSetBut.setOnClickListener(
                new StartReviewClickListener(
                        Objects.requireNonNull(
                                (ReviewActivity)getActivity()
                        )
                )
        );
		
		TextImageButton examReviewBut = (TextImageButton)view.findViewById(R.id.reviewEndExamBut);
		// getModule runs for every module id, but module.examAvailable is read only when the id
		// differs from the custom module name, because the or stops at the first true test.
		Module module = CardsDatabase.getInstance(getActivity()).getModule(categoryId, moduleId);
		if (moduleId.equals(getResources().getString(R.string.custom_module_name)) ||
                !module.examAvailable) {
            examReviewBut.setClickable(false);
            examReviewBut.setFocusableInTouchMode(false);
            examReviewBut.setImageResource(R.drawable.endmodule_long_disabled);
            examReviewBut.setTextColor(Color.parseColor("#92A1A8"));
        } else {
            examReviewBut.setOnClickListener(
                    new StartExamClickListener(
                            Objects.requireNonNull(
                                    (ReviewActivity)getActivity()
                            )
                    )
            );
        }
		
		return view;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fields that onCreateView reads when building the buttons.
        categoryId = getArguments().getString("categoryId");
        moduleId = getArguments().getString("moduleId");
        moduleStart = getArguments().getBoolean("module_start");
        moduleEnd = getArguments().getBoolean("module_end");
    }
}
