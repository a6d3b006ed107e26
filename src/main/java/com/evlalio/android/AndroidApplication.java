/*
 * Application subclass that wires up the shared context holders and clears or releases them with
 * the app lifecycle.
 */
package com.evlalio.android;

import android.app.Application;

public class AndroidApplication extends Application {

	@Override
	public void onCreate() {
		// The holders are filled before super.onCreate runs.
		ContextHolder.init(getApplicationContext());
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		ResourceHelper.clearCache();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ContextHolder.release();
	}
}
