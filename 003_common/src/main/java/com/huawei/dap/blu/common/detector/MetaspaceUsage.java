package com.huawei.dap.blu.common.detector;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

public class MetaspaceUsage {
	private MemoryPoolMXBean pgBean;
	private static MetaspaceUsage _instance = new MetaspaceUsage();
	private long usedSize = -1;
	private long maxSize = -1;
	
	
	private MetaspaceUsage() {
		
        List<MemoryPoolMXBean> beanList = ManagementFactory.getMemoryPoolMXBeans();
        for (MemoryPoolMXBean bean : beanList) {
            if (bean.getName().endsWith("Metaspace")) {
            	pgBean = bean;
                break;
            }
        }
	}
	
	public static MetaspaceUsage getInstance() {
		return _instance;
	}
	
	/**
	 * Also refreshes the byte counts that getUsedSize and getMaxSize report, so those reflect the
	 * latest call here.
	 */
	public double getPermGenUsage () {
        MemoryUsage usage = pgBean.getUsage();
        usedSize = usage.getUsed();
        maxSize = usage.getMax();
        
        // Without a maximum (-1, the default) the committed size is the base.
        return ((double)usedSize) / (maxSize < 0 ? usage.getCommitted() : maxSize);
    }
	
	public long getUsedSize() {
        // Shift by 20 turns bytes into whole MiB, e.g. 52,428,800 bytes gives 50; -1 stays -1.
        return usedSize >> 20;
    }
	
	public long getMaxSize() {
		// -1 when there is no maximum or no refresh yet.
		return maxSize >> 20;
	}
}
