/*
 * Runnable that calls handleLayout on the adapter view given at construction.
 */
package com.evlalio.android.view;

class AdapterLayoutRunnable implements Runnable {
    final FriendAdapterView adapterView;
    
    AdapterLayoutRunnable(FriendAdapterView adapterView) {
    	this.adapterView = adapterView;
    }

    public void run() { 
    	adapterView.handleLayout();
    }
}
