/*
 * Keeps the app's Resources, package name and context in static fields set by init, and looks up
 * resource ids by name and type.
 */
package com.evlalio.android;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("unchecked")
public final class ResourceHelper {
	private static Context appContext;

	private static String packageName;

	private static Resources resources;

	private static Locale locale;

	private static HashMap cache;

	/**
	 * Throws NullPointerException if init has not yet run, because resources is still null.
	 */
	public static int getResourceId(String resName, String type) {
		return resources.getIdentifier(resName, type, packageName);
	}
	
	public static void clearCache() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}
	}

	static void init(Context context) {
		appContext = context;
		resources = context.getResources();
		packageName = context.getPackageName();
		if (locale != null)
			locale = Locale.getDefault();
		clearCache();
	}
}
