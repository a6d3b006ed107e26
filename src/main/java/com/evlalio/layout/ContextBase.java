/*
 * Holds one static ContextBase: setInstance replaces it, getInstance returns it, null before any
 * set.
 */
package com.evlalio.layout;

/**
 * The toolkit's shared platform context, installed once by ContextHolder.init.
 */
public abstract class ContextBase {
	private static ContextBase instance;

	public static void setInstance(ContextBase base) {
		instance = base;
	}

	public static ContextBase getInstance() {
		return instance;
	}
}
