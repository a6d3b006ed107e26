/*
 * Checks that AdapterDataObserver keeps a FriendAdapterView's item counts and selection in step
 * with its adapter. The view is a subclass whose layout methods do nothing, and its fields are set
 * directly, so only the observer's changes to them are seen. The test changes, invalidates and
 * then repopulates the adapter, reading the fields after each notification.
 */
package com.evlalio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendAdapterViewTest {
	/** An adapter with stable ids 100, 101, ... */
	static class CountAdapter extends BaseAdapter {
		/**
		 * Starts at three items; the test changes count and then notifies observers.
		 */
		int count = 3;
		public int getCount() {return count;}
		public Object getItem(int position) {return position;}
		public long getItemId(int position) {return 100 + position;}
		public boolean hasStableIds() {return true;}
		public View getView(int position, View convertView, ViewGroup parent) {return null;}
	}

	@Test
	public void observerKeepsCountsAndSelectionInStepWithAdapter() {
		FriendAdapterView view = new FriendAdapterView(RuntimeEnvironment.getApplication(), null) {
			protected void onLayout(boolean changed, int l, int t, int r, int b) {}
			protected void handleLayout() {}
			protected void handlePendingLayout() {}
		};
		CountAdapter adapter = new CountAdapter();
		view.adapter = adapter;
		// The fields are set as a laid-out view would hold them: three items, with position 1
		// selected and that row's id being 101.
		view.itemCount = 3;
		view.selectedPosition = 1;
		view.selectedRowId = 101;
		adapter.registerDataSetObserver(new AdapterDataObserver(view));

		// The count goes from 3 to 5: the old count is kept, a sync to row 101 is requested and
		// the view becomes focusable.
		adapter.count = 5;
		adapter.notifyDataSetChanged();
		assertTrue(view.dataChanged);
		assertEquals(3, view.oldItemCount);
		assertEquals(5, view.itemCount);
		assertTrue(view.needSync);
		assertEquals(101, view.nextSelectedRowId);
		assertTrue(view.isFocusable());

		// Invalidation clears the count and the selection and drops the sync, leaving the view
		// unfocusable.
		adapter.notifyDataSetInvalidated();
		assertEquals(0, view.itemCount);
		assertEquals(-1, view.selectedPosition);
		assertEquals(Long.MIN_VALUE, view.nextSelectedRowId);
		assertFalse(view.needSync);
		assertFalse(view.isFocusable());

		// Repopulated: the selection saved at the invalidation comes back as the row to sync to.
		adapter.count = 2;
		adapter.notifyDataSetChanged();
		assertEquals(2, view.itemCount);
		assertTrue(view.needSync);
		assertEquals(1, view.nextSelectedPosition);
		assertEquals(101, view.nextSelectedRowId);
	}
}
