/*
 * Gives the change-set control in the options tray a pressed look while a finger is on it. On a
 * press, the number, the label and the button image turn grey-blue and the button shows the
 * pressed drawable. On release, or when the finger slides off, they go back to white and the
 * unpressed drawable. The listener only restyles views and never consumes the touch.
 */
package com.dranenix.pocketcards.review;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranenix.pocketcards.R;

class ChangeSetTouchListener implements View.OnTouchListener {
	ChangeSetTouchListener(ReviewActivity activity)
	{
		this.activity = activity;
		cancelled = false;
	}
	
	final ReviewActivity activity;
	private boolean cancelled;
	
	/**
	 * Compares the raw screen coordinates of the event with the view's on-screen rectangle; edges
	 * count as inside, so a view at x 100 with width 50 accepts x from 100 to 150.
	 */
	private boolean isTouchInside(View v, MotionEvent event)
	{
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		if (x < location[0] || x > location[0] + v.getWidth() || y < location[1] || y > location[1] + v.getHeight())
			return false;
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			((TextView)activity.optionsTray.findViewById(R.id.optionsChSetNum)).setTextColor(Color.parseColor("#92A1A8"));
			((TextView)activity.optionsTray.findViewById(R.id.optionsChSetText)).setTextColor(Color.parseColor("#92A1A8"));
			((ImageButton)activity.optionsTray.findViewById(R.id.optionsChSetBut)).setImageResource(R.drawable.reviewoptions_change_pressed);
			break;
		case MotionEvent.ACTION_UP:
			cancelled = true;
			((TextView)activity.optionsTray.findViewById(R.id.optionsChSetNum)).setTextColor(Color.WHITE);
			((TextView)activity.getWindow().findViewById(R.id.optionsChSetText)).setTextColor(Color.WHITE);
			((ImageButton)activity.optionsTray.findViewById(R.id.optionsChSetBut)).setImageResource(R.drawable.reviewoptions_change_unpressed);
			break;
		// The check runs on every move, so sliding back onto the view restores the pressed look.
		case MotionEvent.ACTION_MOVE:
			if (!isTouchInside(v, event))
			{
				((TextView)activity.getWindow().findViewById(R.id.optionsChSetNum)).setTextColor(Color.WHITE);
				((TextView)activity.getWindow().findViewById(R.id.optionsChSetText)).setTextColor(Color.WHITE);
				((ImageButton)activity.optionsTray.findViewById(R.id.optionsChSetBut)).setImageResource(R.drawable.reviewoptions_change_unpressed);
				cancelled = true;
			}
			else
			{
				((TextView)activity.getWindow().findViewById(R.id.optionsChSetNum)).setTextColor(Color.parseColor("#92A1A8"));
				((TextView)activity.optionsTray.findViewById(R.id.optionsChSetText)).setTextColor(Color.parseColor("#92A1A8"));
				((ImageButton)activity.optionsTray.findViewById(R.id.optionsChSetBut)).setImageResource(R.drawable.reviewoptions_change_pressed);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling, including
		// any click, still runs.
		return false;
	}
}
