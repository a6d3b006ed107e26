/*
 * Lets the user type a card's front text and up to three back texts on a card template that flips,
 * and saves the card into a 'Custom' module of the category given in the intent. A tap starts
 * flipToMiddleAnim. onAnimationStart reads the visible fields, and onAnimationEnd swaps the
 * visible side and starts flipFromMiddleAnim, whose end allows new flips. Field texts are kept in
 * string fields between flips and across recreation through the saved-instance bundle. Confirming
 * opens dialog 3, whose yes button calls createCard, and finish reports whether any card was
 * created.
 */
package com.dranenix.pocketcards.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.cards.CardData;
import com.flurry.android.FlurryAgent;

public class CreateCardActivity extends FragmentActivity implements
		Animation.AnimationListener {
	/**
	 * True while the front side is shown; it is toggled in onAnimationEnd once the first half of a
	 * flip ends.
	 */
	private boolean frontFaced = true;

	/**
	 * False from the start of any flip animation until flipFromMiddleAnim ends; CardFlipListener
	 * drops taps while it is false.
	 */
	boolean flipFinished = true;

	/**
	 * Last values read from the fields, with empty text stored as null; a side's values are
	 * refreshed only while that side is visible.
	 */
	String frontText = null, backText1 = null, backText2 = null,
			backText3 = null;
	
	/**
	 * Set once a card is saved and kept across recreation; finish turns it into result 1.
	 */
	private boolean cardCreated = false;

	private String category, categoryId;

	private CardsDatabase cardDatabase;
	
	private Animation flipFromMiddleAnim;
	Animation flipToMiddleAnim;
	GestureDetectorCompat gestureDetector;
	
	/** switches layout to display back side, restores contents of the back fields */
	private void showBackSide() {
		findViewById(R.id.createFrontLayout).findViewById(R.id.createField1)
				.setVisibility(View.INVISIBLE);
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.createBackLayout);
		backLayout.setVisibility(View.VISIBLE);

		((EditText) backLayout.findViewById(R.id.createField2))
				.setText(backText1);
		((EditText) backLayout.findViewById(R.id.createField4))
				.setText(backText2);
		((EditText) backLayout.findViewById(R.id.createField5))
				.setText(backText3);
	}

	/** switches layout to display front side, restores contents of 'Text View 1' */
	private void showFrontSide() {
		findViewById(R.id.createFrontLayout).findViewById(R.id.createField1)
				.setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.createFrontLayout).findViewById(
				R.id.createField1)).setText(frontText);
		findViewById(R.id.createBackLayout).setVisibility(View.INVISIBLE);
	}

	/** reads contents of editText views, into attributes frontText, backText1
	 * etc. */
	final void readFields() {
		if (frontFaced)
			frontText = ((EditText) ((LinearLayout) findViewById(
					R.id.createFrontLayout)).findViewById(R.id.createField1))
					.getText().toString();
		else {
			LinearLayout backLayout = (LinearLayout) findViewById(R.id.createBackLayout);
			backText1 = ((EditText) backLayout.findViewById(R.id.createField2))
					.getText().toString();
			backText2 = ((EditText) backLayout.findViewById(R.id.createField4))
					.getText().toString();
			backText3 = ((EditText) backLayout.findViewById(R.id.createField5))
					.getText().toString();
		}
		// Empty strings become null, so callers test required fields with a null check: an
		// untouched front field gives a null frontText and blocks saving.
		if (frontText != null && frontText.equals(""))
			frontText = null;
		if (backText1 != null && backText1.equals(""))
			backText1 = null;
		if (backText2 != null && backText2.equals(""))
			backText2 = null;
		if (backText3 != null && backText3.equals(""))
			backText3 = null;
	}

	/** empties contents of editText views */
	private void clearFields() {
		EditText cf;
		cf = ((EditText) ((LinearLayout) findViewById(R.id.createFrontLayout))
				.findViewById(R.id.createField1));
		cf.setText(null);
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.createBackLayout);
		cf = ((EditText) backLayout.findViewById(R.id.createField2));
		cf.setText(null);
		cf = ((EditText) backLayout.findViewById(R.id.createField4));
		cf.setText(null);
		cf = ((EditText) backLayout.findViewById(R.id.createField5));
		cf.setText(null);

		// The stored values are cleared as well, because showFrontSide and showBackSide write them
		// back into the EditTexts, where old text would reappear.
		backText3 = backText2 = backText1 = frontText = null;
	}

	/** inserts card into the 'Custom' module of the current category.
	 * frontText and backText1 (required fields) are not null */
	public void createCard() {
		// 'Custom' is the key passed with categoryId both to check for the module and to insert
		// into it; the displayed name comes from a string resource.
		String custom = "Custom";
		// check if 'Custom' module exists in category
		if (!cardDatabase.moduleExists(categoryId, custom)) {
			// create 'Custom' module
			cardDatabase.insertModuleDefault(category,
					getString(R.string.custom_module_name), categoryId, custom,
					LicenseType.FULL, custom, -1, -1, null);
			cardDatabase.setUpToDate(categoryId, custom, true);
		}
		// insert into 'Custom' module
		cardDatabase.insertModuleValues(categoryId, custom, new CardData(1,
				frontText, backText1, null, backText2, backText3, null));

		// clear fields
		clearFields();
		// flip card back to the front side if the back side is shown
		if (frontFaced == false) {
			// The flip runs onAnimationStart, which reads the now empty back fields, and then
			// onAnimationEnd, which shows the cleared front.
			findViewById(R.id.CardTemplate).startAnimation(flipToMiddleAnim);
		}

		Toast.makeText(this,
				getResources().getString(R.string.card_created), Toast.LENGTH_SHORT).show();
		
		// Stays true for the rest of the activity, so finish returns 1 even if later cards are not
		// saved.
		cardCreated = true;
	}
	
	/** sets parent activity result, to 1 if card was created, else to 2  */
	@Override
	public void finish() {
		// Result 1 means at least one card was saved and 2 means none; inside a parent activity,
		// the result is set on the parent.
		int result = cardCreated ? 1 : 2;
		Activity parent = getParent();
		if(parent == null)
			setResult(result);
		else parent.setResult(result);
		super.finish();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A full flip takes two animations: the end of the first half swaps the shown side and
		// frontFaced, and the second half turns the card back into view.
		if (animation == flipToMiddleAnim || animation == flipFromMiddleAnim) {
			if (animation == flipToMiddleAnim) {
				if (frontFaced)
					showBackSide();
				else
					showFrontSide();
				frontFaced = !frontFaced;
				findViewById(R.id.CardTemplate)
						.startAnimation(flipFromMiddleAnim);
			} else if (animation == flipFromMiddleAnim) {
				// Only the end of the second half allows tapping again.
				flipFinished = true;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Runs at the start of each half. The first half captures the text typed on the side about
		// to be hidden; the second half reads the newly shown side, which holds the values just
		// restored.
		readFields();
		flipFinished = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_create);
		// The starting intent must carry extras with both keys.
		category = getIntent().getExtras().getString("category");
		categoryId = getIntent().getExtras().getString("categoryId");
		// Restores the side and field values after recreation; the category values come from the
		// intent, not from this bundle.
		if (savedInstanceState != null) {
			frontFaced = savedInstanceState.getBoolean("front_faced");
			cardCreated = savedInstanceState.getBoolean("created");
			frontText = savedInstanceState.getString("front_text");
			backText1 = savedInstanceState.getString("back_text1");
			backText2 = savedInstanceState.getString("back_text2");
			backText3 = savedInstanceState.getString("back_text3");
		}

		cardDatabase = CardsDatabase.getInstance(this);

		// cards flip animations
		flipToMiddleAnim = AnimationUtils.loadAnimation(this,
				R.anim.flip_to_middle);
		// The activity listens to both animations, so onAnimationEnd and onAnimationStart drive
		// the two-half flip.
		flipToMiddleAnim.setAnimationListener(this);
		flipFromMiddleAnim = AnimationUtils.loadAnimation(this,
				R.anim.flip_from_middle);
		flipFromMiddleAnim.setAnimationListener(this);

		DoneEditorListener doneListener = new DoneEditorListener(this);
		((EditText) findViewById(R.id.createFrontLayout).findViewById(
				R.id.createField1)).setOnEditorActionListener(doneListener);
		((EditText) findViewById(R.id.createBackLayout).findViewById(
				R.id.createField2)).setOnEditorActionListener(doneListener);
		((EditText) findViewById(R.id.createBackLayout).findViewById(
				R.id.createField4)).setOnEditorActionListener(doneListener);
		((EditText) findViewById(R.id.createBackLayout).findViewById(
				R.id.createField5)).setOnEditorActionListener(doneListener);

		((ImageButton) findViewById(R.id.createConfirmBut))
				.setOnClickListener(new ConfirmClickListener(this));
		((ImageButton) findViewById(R.id.createCrossBut))
				.setOnClickListener(new CancelClickListener(this));

		// flip the in-create card when single-tapping
		View cardTemplate = findViewById(R.id.CardTemplate);
		CardFlipListener flipListener = new CardFlipListener(this);
		// The same listener feeds touches to the detector and receives its callbacks, so
		// onSingleTapConfirmed runs only after a confirmed single tap.
		gestureDetector = new GestureDetectorCompat(CreateCardActivity.this,
				flipListener);
		cardTemplate.setOnTouchListener(flipListener);

		// Showing a side also writes the restored values into its EditTexts.
		if (frontFaced) {
			showFrontSide();
		} else {
			showBackSide();
		}
	}

	@Override
	@Deprecated
	/** creates and shows the save card dialog for id 3 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Resources res = this.getApplicationContext().getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Id 3 is the save dialog opened by ConfirmClickListener: yes calls createCard, and no
		// only closes the dialog.
		switch (id) {
		case 3:
			builder.setTitle(getResources().getString(
					R.string.create_dialog_title));
			builder.setMessage(getResources().getString(
					R.string.create_dialog_msg));
			builder.setCancelable(true);

			// user chose ok:
			builder.setPositiveButton(res.getString(R.string.yes),
					new SaveDialogListener(this));

			// user chose cancel
			builder.setNegativeButton(res.getString(R.string.no),
					new DismissDialogListener(this));
			break;

		default:
			break;
		}
		builder.create().show();

		return super.onCreateDialog(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current card creation state
		savedInstanceState.putString("category", category);
		savedInstanceState.putString("categoryId", categoryId);
        // These keys must match the ones read back in onCreate.
        savedInstanceState.putBoolean("front_faced", frontFaced);
        savedInstanceState.putBoolean("created", cardCreated);
        savedInstanceState.putString("front_text", frontText);
        savedInstanceState.putString("back_text1", backText1);
        savedInstanceState.putString("back_text2", backText2);
        savedInstanceState.putString("back_text3", backText3);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Opens an analytics session on each onStart; onStop ends it.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_api_key));
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch outside the fields moves focus to the root view, taking it away from any
		// EditText.
		getWindow().getDecorView().getRootView().requestFocus();
		return super.onTouchEvent(ev);
	}
}
