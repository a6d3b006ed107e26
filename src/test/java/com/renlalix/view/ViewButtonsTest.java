package com.renlalix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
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
	final ViewLibraryExampleTest screen = new ViewLibraryExampleTest();

	void show(android.view.View view) {
		final LinearLayout layout = new LinearLayout(screen.activity);
		layout.addView(view, new LinearLayout.LayoutParams(100, 50));
		screen.activity.setContentView(layout);
		ViewLibraryExampleTest.idle();
	}

	@Test
	public void imageButtonShowsPressAndClicksOnReleaseInside() {
		final TextImageButton button = new TextImageButton(screen.activity, screen.attrs(
				"android:textSize", "12px", "TextP", "@android:string/ok", "TextU", "@android:string/cancel",
				"textColorP", "#ff0000", "textColorU", "#0000ff"));
		show(button);
		final int[] clicks = { 0 };
		button.setOnClickListener(v -> clicks[0]++);
		assertEquals("Cancel", button.getText().toString());

		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 50, 25);
		assertEquals("OK", button.getText().toString());
		assertEquals(Color.RED, button.textView.getCurrentTextColor());
		// Leaving the button cancels the press; the release then does not click.
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_MOVE, 50, 200);
		assertEquals("Cancel", button.getText().toString());
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_UP, 50, 25);
		assertEquals(0, clicks[0]);

		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 50, 25);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_UP, 50, 25);
		assertEquals(1, clicks[0]);
		assertEquals(Color.BLUE, button.textView.getCurrentTextColor());
	}

	@Test
	public void layoutButtonWithTwoMaxLinesKeepsTwoLines() {
		final TextImageButton button = new TextImageButton(screen.activity, screen.attrs(
				"android:textSize", "12px", "android:maxLines", "2"));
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

		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 20, 25);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 80, 25);
		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 90, 25);
		assertEquals("[false]", heard.toString());
		assertEquals(TextSwitchSide.RIGHT, button.getSidePressed());
		assertEquals(Color.GREEN, ((android.widget.TextView) button.findViewById(ResourceIds.textSwitchButton_TextR))
				.getCurrentTextColor());

		ViewLibraryExampleTest.touch(button, MotionEvent.ACTION_DOWN, 10, 25);
		assertEquals("[false, true]", heard.toString());
		assertEquals(TextSwitchSide.LEFT, button.getSidePressed());
	}
}
