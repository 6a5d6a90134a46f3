/*
 * Sleeps the calling thread for a number of milliseconds, and returns at once when the number is
 * negative.
 */
package com.huawei.dap.blu.common.detector;

public final class Utils {
	public static void sleep(long interval) {
		if (interval < 0)
			return;
		
		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			
		}
	}
}
