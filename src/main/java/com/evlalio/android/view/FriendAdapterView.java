/*
 * Keeps the selection as a position and row id pair, and what the next layout syncs to as a second
 * pair. Saving the state stores the current pair. Restoring puts it into the next pair and sets
 * needSync. Subclasses supply both layouts.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of a view that shows an adapter's items: the item counts, the selection and the sync state
 * that AdapterDataObserver keeps in step with the adapter. Subclasses lay the items out.
 */
public abstract class FriendAdapterView extends ViewGroup {
	Adapter adapter;
	boolean dataChanged;
	boolean needSync;
	int itemCount;
	int oldItemCount;
	/**
	 * -1 and Long.MIN_VALUE stand for no selection in both pairs.
	 */
	int selectedPosition = -1;
	long selectedRowId = Long.MIN_VALUE;
	int nextSelectedPosition = -1;
	long nextSelectedRowId = Long.MIN_VALUE;

	public FriendAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/** Lays the items out for the current data; AdapterLayoutRunnable runs it later. */
	protected abstract void handleLayout();

	/** The layout PendingLayoutRunnable holds back until the data has stopped changing. */
	protected abstract void handlePendingLayout();

	/** The data changed under the selection: the next layout looks for the selected row again. */
	void rememberSyncState() {
		// With no selection (-1) nothing is recorded and needSync keeps its value.
		if (selectedPosition >= 0) {
			needSync = true;
			nextSelectedPosition = selectedPosition;
			nextSelectedRowId = selectedRowId;
		}
	}

	/** The view takes focus only while there are items. */
	void checkFocus() {
		setFocusable(itemCount > 0);
	}

	/** The view's state with its selection. */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("superState", super.onSaveInstanceState());
		state.putInt("selectedPosition", selectedPosition);
		state.putLong("selectedRowId", selectedRowId);
		return state;
	}

	/** Takes the saved selection back as the one the next layout syncs to. */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast requires the Bundle written by onSaveInstanceState above.
		Bundle saved = (Bundle) state;
		super.onRestoreInstanceState(saved.getParcelable("superState"));
		nextSelectedPosition = saved.getInt("selectedPosition");
		nextSelectedRowId = saved.getLong("selectedRowId");
		// A restored position of -1 leaves needSync false, so no resync is attempted.
		needSync = nextSelectedPosition >= 0;
	}
}
