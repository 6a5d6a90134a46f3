/*
 * Gives JVM heap and non-heap use as fractions of their limits, from one shared MemoryMXBean that
 * is read fresh on each call.
 */
package com.huawei.dap.blu.common.detector;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

public class MemUsage {
	private MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
	private static MemUsage _instance = new MemUsage();
	
	private MemUsage() {
		
	}
	
	public static MemUsage getIntance() {
		return _instance;
	}
	
	public double getHeapMemoryUsage() {
		MemoryUsage usage = bean.getHeapMemoryUsage();
		// Used heap over maximum heap, so 256 MiB used of a 1024 MiB maximum gives 0.25.
		return ((double)usage.getUsed()) / usage.getMax();
	}
	
	public double getNonHeapMemoryUsage() {
		MemoryUsage usage = bean.getNonHeapMemoryUsage();
		// Without a maximum (-1, as when Metaspace is unlimited) the committed size is the base.
		return ((double)usage.getUsed()) / (usage.getMax() < 0 ? usage.getCommitted() : usage.getMax());
	}
}
