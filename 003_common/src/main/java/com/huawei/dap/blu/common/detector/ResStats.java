/*
 * Holds four thread and connection counts in one shared instance, which other code writes and
 * reads through plain setters and getters.
 */
package com.huawei.dap.blu.common.detector;

public class ResStats {
	private static ResStats _instance = new ResStats();
	
	private ResStats(){
		
	}
	
	public static ResStats getInstance() {
		return _instance;
	}
	
	/**
	 * These fields are volatile, so a value set on one thread is seen by readers on other threads.
	 * Each field stays 0 until it is set.
	 */
	private volatile int maxThreads;
	private volatile int maxConnections;
	private volatile int activeThreads;
	private volatile int activeConnections;
	
	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}
	
	public int getMaxThreads() {
		return maxThreads;
	}
	
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}
	
	public int getMaxConnections() {
		return maxConnections;
	}
	
	public void setActiveThreads(int activeThreads) {
		this.activeThreads = activeThreads;
	}
	
	public int getActiveThreads() {
		return activeThreads;
	}
	
	public void setActiveConnections(int activeConnections) {
		this.activeConnections = activeConnections;
	}
	
	public int getActiveConnections() {
		return activeConnections;
	}
}
