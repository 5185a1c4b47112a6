package com.syvalin.mxhome.task;

public class UtilsSystemTime {
	/**
	 * Returns the current wall-clock time in milliseconds since the epoch.
	 */
	public static long getMilliSecond() {
		return System.currentTimeMillis();
	}
}
