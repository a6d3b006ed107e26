/*
 * Robolectric tests of TextImageButton, TextSwitchButton and AutofitTypefaceTextView. They borrow
 * the activity, the attrs builder and the touch and idle helpers from an instance of
 * ViewLibraryExampleTest. show() puts one view in a 100 x 50 px slot and idles the main looper, so
 * the view is laid out and placed on screen before any touch. Touch coordinates are local to that
 * slot: (50, 25) is the centre, and x values below and above 50 fall in the left and right halves.
 */
package com.renlalix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewButtonsTest {
	/**
	 * JUnit makes a new instance of this class for each test, so each test also gets a new example
	 * instance with its own activity.
	 */
	final ViewLibraryExampleTest screen = new ViewLibraryExampleTest();

	void show(android.view.View view) {
		final LinearLayout layout = new LinearLayout(screen.activity);
		// The fixed 100 x 50 size is what the coordinates in every test assume.
		layout.addView(view, new LinearLayout.LayoutParams(100, 50));
		screen.activity.setContentView(layout);
		// Without this idle no layout pass runs, and touch() could not find the view's place on
		// screen.
		ViewLibraryExampleTest.idle();
	}

	@Test
	public void imageButtonShowsPressAndClicksOnReleaseInside() {
		// While the button is down the test expects TextP's string and textColorP's red, and at
		// all other times TextU's string and textColorU's blue.
		final TextImageButton button = new TextImageButton(screen.activity, screen.attrs(
				"android:textSize", "12px", "TextP", "@android:string/ok", "TextU", "@android:string/cancel",
				"textColorP", "#ff0000", "textColorU", "#0000ff"));
		show(button);
		// A one-element array lets the lambda count clicks, because a captured local must be
		// effectively final.
		final int[] clicks = { 0 };
		button.setOnClickListener(v -> clicks[0]++);
		assertEquals("Cancel", button.getText().toString());

		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 50, 25);
		assertEquals("OK", button.getText().toString());
		assertEquals(Color.RED, button.textView.getCurrentTextColor());
		// Leaving the button cancels the press; the release then does not click.
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_MOVE, 50, 200);
		// y = 200 is outside the 50 px height, so the button is back to TextU's text.
		assertEquals("Cancel", button.getText().toString());
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_UP, 50, 25);
		assertEquals(0, clicks[0]);

		// A new down and up, both inside, gives exactly one click and leaves textColorU's blue.
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 50, 25);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_UP, 50, 25);
		assertEquals(1, clicks[0]);
		assertEquals(Color.BLUE, button.textView.getCurrentTextColor());
	}

	@Test
	public void layoutButtonWithTwoMaxLinesKeepsTwoLines() {
		final TextImageButton button = new TextImageButton(screen.activity, screen.attrs(
				"android:textSize", "12px", "android:maxLines", "2"));
		// The text is set before show, and its "\n" makes two lines that maxLines 2 must keep.
		button.setTextInstant("Next\nset");
		show(button);
		assertEquals(2, button.textView.getLineCount());
	}

	@Test
	public void buttonMadeInCodeClicksOnTap() {
		final TextImageButton button = new TextImageButton(screen.activity);
		show(button);
		final int[] clicks = { 0 };
		button.setOnClickListener(v -> clicks[0]++);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 50, 25);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_UP, 50, 25);
		assertEquals(1, clicks[0]);
		// A button built with no attributes still has its text child under
		// ResourceIds.textImageButton_Text, and that child's colour must not be 0, which is fully
		// transparent.
		assertNotEquals(0, ((TextView) button.findViewById(ResourceIds.textImageButton_Text)).getCurrentTextColor());
	}

	@Test
	public void switchChangesSideOnTheOtherHalfOnly() {
		final TextSwitchButton button = new TextSwitchButton(screen.activity, screen.attrs(
				"android:textSize", "12px", "leftTextColorP", "#ff0000", "leftTextColorU", "#000000",
				"rightTextColorP", "#000000", "rightTextColorU", "#00ff00"));
		show(button);
		final List<Boolean> heard = new ArrayList<Boolean>();
		button.setOnPressStateChangeListener(heard::add);

		// Only a change of side is reported. The down at 20 on the left half reports nothing, 80
		// on the right reports false, and 90 on the same half reports nothing again.
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 20, 25);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 80, 25);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 90, 25);
		assertEquals("[false]", heard.toString());
		assertEquals(TextSwitchSide.RIGHT, button.getSidePressed());
		// After the move to the right side, the right text shows rightTextColorU's green.
		assertEquals(Color.GREEN, ((android.widget.TextView) button.findViewById(ResourceIds.textSwitchButton_TextR))
				.getCurrentTextColor());

		// Going back to the left half reports true.
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 10, 25);
		assertEquals("[false, true]", heard.toString());
		assertEquals(TextSwitchSide.LEFT, button.getSidePressed());
	}

	@Test
	public void buttonsWithoutTextSizeShowTheirText() {
		final TextImageButton button = new TextImageButton(screen.activity, screen.attrs(
				"android:text", "@android:string/ok"));
		// With no android:textSize and before any layout, the button's text size is expected to be
		// 40 px.
		assertEquals(40f, button.textView.getTextSize(), 0f);
		final TextSwitchButton switchButton = new TextSwitchButton(screen.activity, screen.attrs(
				"android:layout_width", "100px"));
		// A switch given only a width must still give both sides a positive text size.
		assertTrue(switchButton.getTextSizeLeft() > 0 && switchButton.getTextSizeRight() > 0);
	}

	@Test
	public void switchShowsTheImageOfTheSelectedSide() {
		final TextSwitchButton button = new TextSwitchButton(screen.activity, screen.attrs(
				"android:textSize", "12px"));
		show(button);
		// Two distinct bitmaps let assertSame tell which one the image's drawable holds.
		final Bitmap left = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		final Bitmap right = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		button.setImageBitmapLeft(left);
		button.setImageBitmapRight(right);
		final SwitchButton image = (SwitchButton) button.findViewById(ResourceIds.textSwitchButton_But);
		// The left bitmap shows before any touch, and a down at x = 80 on the right half swaps in
		// the right one.
		assertSame(left, ((BitmapDrawable) image.getDrawable()).getBitmap());
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 80, 25);
		assertSame(right, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	/** A resizeable label of two words, fitted in the 100 x 50 px slot. */
	AutofitTypefaceTextView fittedLabel(String text) {
		final AutofitTypefaceTextView label = new AutofitTypefaceTextView(screen.activity);
		label.setText(text);
		show(label);
		// Resizing is turned on only after show, so the label is already laid out in its slot when
		// fitting starts.
		label.setResizeable(true);
		return label;
	}

	@Test
	public void fittingKeepsTheLabelsLineSpacing() {
		final AutofitTypefaceTextView label = fittedLabel("a b");
		// The spacing is set before the size change that starts a fit, and the fit must keep the
		// extra of 4 and the multiplier of 1.5.
		label.setLineSpacing(4, 1.5f);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		assertEquals(4f, label.getLineSpacingExtra(), 0f);
		assertEquals(1.5f, label.getLineSpacingMultiplier(), 0f);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sizeInScaledPixelsLimitsTheFitOnADenseScreen() {
		final AutofitTypefaceTextView label = fittedLabel("a");
		// setTextSize(float) takes scaled pixels. At xhdpi's density of 2 and a font scale of 1,
		// 20 sp is 40 px, so a size above 30 px shows that the fit is bounded by the scaled size
		// and not by the raw 20.
		label.setTextSize(20);
		assertTrue(String.valueOf(label.getTextSize()), label.getTextSize() > 30);
	}
}
