/*
 * Keeps the application context in a lazily created singleton. On init, it also prepares
 * ResourceHelper and installs an AppContextBase as the ContextBase instance.
 */
package com.evlalio.android;

import android.content.Context;
import android.os.Build;

import com.evlalio.layout.ContextBase;

public final class ContextHolder {
	private static final boolean IS_EMULATOR = Build.MODEL.endsWith("sdk");

	private Context context;

	private static ContextHolder instance;

	private ContextHolder(Context context) {
		this.context = context;
	}

	public static void release() {
		if (instance != null) {
			instance.context = null;
			instance = null;
		}
	}

	/**
	 * A second init keeps the existing holder and only swaps its context.
	 */
	public static void init(Context context) {
		ResourceHelper.init(context);
		ContextBase.setInstance(new AppContextBase());
		if (instance == null)
			instance = new ContextHolder(context);
		else
			instance.context = context;
	}
	
	public static String appName = "Aniqroid";

}
