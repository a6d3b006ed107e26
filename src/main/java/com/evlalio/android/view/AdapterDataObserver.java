package com.evlalio.android.view;

import android.database.DataSetObserver;
import android.os.Parcelable;

/**
 * Keeps the adapter view's item counts, selection and sync state in step with its adapter.
 */
public class AdapterDataObserver extends DataSetObserver {
	final FriendAdapterView adapterView;

	private Parcelable savedState = null;

	protected AdapterDataObserver(FriendAdapterView adapterView) {
		this.adapterView = adapterView;
	}

	@Override
	public void onChanged() {
		adapterView.dataChanged = true;
		adapterView.oldItemCount = adapterView.itemCount;
		adapterView.itemCount = adapterView.adapter.getCount();

		// Detect the case where a cursor that was previously invalidated has
		// been repopulated with new data.
		if (adapterView.adapter.hasStableIds() && savedState != null && adapterView.oldItemCount == 0 && adapterView.itemCount > 0) {
			// State saved in onInvalidated is restored once, when a stable-id adapter goes from
			// zero items back to some.
			adapterView.onRestoreInstanceState(savedState);
			savedState = null;
		}
		else
			adapterView.rememberSyncState();

		adapterView.checkFocus();
		adapterView.requestLayout();
	}

	@Override
	public void onInvalidated() {
		adapterView.dataChanged = true;

		// State is saved only with stable ids, matching the restore check in onChanged.
		if (adapterView.adapter.hasStableIds())
			// Remember the current state for the case where our hosting activity is being
			// stopped and later restarted
			savedState = adapterView.onSaveInstanceState();

		// Data is invalid so we should reset our state
		adapterView.oldItemCount = adapterView.itemCount;
		adapterView.itemCount = 0;

		// -1 and Long.MIN_VALUE mean no selection; needSync is cleared since there is nothing to
		// sync to.
		adapterView.nextSelectedPosition = -1;
		adapterView.nextSelectedRowId = Long.MIN_VALUE;
		adapterView.selectedPosition = -1;
		adapterView.selectedRowId = Long.MIN_VALUE;
		adapterView.needSync = false;

		adapterView.checkFocus();
		adapterView.requestLayout();
	}
}
