package com.renlalix.autofit;

/**
 * Records the time at which {@link #start} was called.
 */
public class Stopwatch {

	private static long startTime;

	/**
	 * Static, so the whole process shares one start time.
	 */
	public static void start() {
		startTime = System.currentTimeMillis();
	}

}
