/*
 * Measures the JVM's own CPU use as the summed CPU time of its threads between two calls, divided
 * by the wall-clock nanoseconds between those calls. One shared instance keeps each thread's last
 * CPU time and the last measure time, so each getCpuUsage call reports on the interval since the
 * previous call, or since construction.
 */
package com.huawei.dap.blu.common.detector;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

public class CpuUsage {
	private ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
	private OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
	private HashMap<Long, Long> threadTimeMap = new HashMap<Long, Long>();
	private long lastMeasureTimeInNS;
	private static CpuUsage _instance = new CpuUsage();
	
	private CpuUsage() {
		if (threadBean.isThreadCpuTimeSupported()) {
			threadBean.setThreadCpuTimeEnabled(true);
		}
		lastMeasureTimeInNS = System.nanoTime();
	}
	
	public static CpuUsage getInstance() {
		return _instance;
	}
	
	public int getProcessorCount() {
		return osBean.getAvailableProcessors();
	}
	
	public double getCpuUsage() {
		long totalizedTime = 0;
		long currentMeasureTimeInNS = System.nanoTime();
		long[] threadIds = threadBean.getAllThreadIds();
		// Threads that have ended are forgotten.
		threadTimeMap.keySet().retainAll(Arrays.stream(threadIds).boxed().collect(Collectors.toSet()));
		// A thread first seen here only records its baseline, so the first call after start
		// returns 0.0.
		for (long tid : threadIds) {
			long threadCpuTime = threadBean.getThreadCpuTime(tid);
			if (threadTimeMap.containsKey(tid)) {
				// new created time will not be counted
				totalizedTime += threadCpuTime - threadTimeMap.get(tid);
				threadTimeMap.put(tid, threadCpuTime);
			} else {
				// new created thread
				threadTimeMap.put(tid, threadCpuTime);
			}
		}
		
		// The sum is not divided by the processor count, so 150,000,000 ns of thread time over
		// 100,000,000 ns of wall time gives 1.5.
		double result = (double)totalizedTime / (currentMeasureTimeInNS - lastMeasureTimeInNS);
		lastMeasureTimeInNS = currentMeasureTimeInNS;
		return result;
	}
}
