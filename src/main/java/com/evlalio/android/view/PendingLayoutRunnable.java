/*
 * Runs the adapter view's pending layout once its data is no longer marked as changed.
 */
package com.evlalio.android.view;

class PendingLayoutRunnable implements Runnable {
    final FriendAdapterView adapterView;
    
    PendingLayoutRunnable(FriendAdapterView adapterView) {
    	this.adapterView = adapterView;
    }

    public void run() {
        // While data is still changing, it re-posts itself only if an adapter is set.
        if (adapterView.dataChanged) {
            if (adapterView.getAdapter() != null)
                adapterView.post(this);
        }
        else
            adapterView.handlePendingLayout();
    }
}
