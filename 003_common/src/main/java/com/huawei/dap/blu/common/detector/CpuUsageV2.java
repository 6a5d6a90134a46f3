/*
 * Reports the share of whole-machine CPU time used by this JVM process on Linux, from the counters
 * in /proc/stat and /proc/<pid>/stat. init finds the pid and builds the per-process path.
 * getCpuUsage reads both counters, compares them with the values kept from the previous call, and
 * stores the new ones. The first successful call only sets the baseline and returns 0.0. Non-Linux
 * systems and failed reads also give 0.0.
 */
package com.huawei.dap.blu.common.detector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CpuUsageV2 {

	private static final Logger logger = LoggerFactory.getLogger(CpuUsageV2.class);

	private String pidStatFile;
	private String pid;
	/**
	 * Both last values are -1 until the first successful pair of reads, and no ratio is computed
	 * while either is -1.
	 */
	private long lastOsCpuTimeSlice = ILLEGAL_NUM;
	private long lastProcessCpuTimeSlice = ILLEGAL_NUM;
	private long processorCount;
	private boolean isLinuxOs;

	// 操作系统的配置项名称
	private static final String OS_NAME_KEY = "os.name";
	// Linux的操作系统名称
	private static final String LINUX_OS_NAME = "linux";
	// linux系统下的proc目录名称
	private static final String PROC = "proc";
	// linux系统下proc子目录中存放信息的文件的名称
	private static final String STAT = "stat";
	// linux系统下proc子目录中存放信息的文件的路径
	private static String statFile = File.separator + PROC + File.separator + STAT;
	// 错误的数值
	private static final long ILLEGAL_NUM = -1;
	// 空格
	private static final String BLANK = " ";

	/**
	 * Created when the class loads, so init has run before any caller can reach getInstance.
	 */
	private static CpuUsageV2 instance = new CpuUsageV2();

	private CpuUsageV2() {
		init();
	}

	/**
	 * <p>
	 * 初始化信息
	 * </p>
	 */
	private void init() {
		OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
		processorCount = osBean.getAvailableProcessors();

		RuntimeMXBean rmxBean = ManagementFactory.getRuntimeMXBean();
		String name = rmxBean.getName();
		// RuntimeMXBean names usually take the form pid@host, so 12345@node1 gives pid 12345. On
		// an early return here or below, isLinuxOs stays false and getCpuUsage always returns 0.0.
		int endInx = name.indexOf("@");
		if (ILLEGAL_NUM == endInx) {
			logger.error("get the pid of container {} failed.", name);
			return;
		}

		this.pid = name.substring(0, endInx);
		try {
			// The parse only checks that the prefix is numeric. The string itself goes into the
			// stat path.
			Integer.parseInt(this.pid);
		} catch (Exception e) {
			logger.error("get the pid of container " + name + " failed.", e);
			return;
		}

		this.pidStatFile = File.separator + PROC + File.separator + this.pid + File.separator + STAT;

		String osName = System.getProperty(OS_NAME_KEY).toLowerCase(Locale.getDefault());
		if (osName.contains(LINUX_OS_NAME)) {
			this.isLinuxOs = true;
		}

		logger.info("init CpuUsageV2 success, os name is {}, pid is {}, pid stat file is {}, processor count is {}.",
				osName, this.pid, this.pidStatFile, this.processorCount);
	}

	public static CpuUsageV2 getInstance() {
		return instance;
	}

	public double getCpuUsage() {
		double cpuRatio = 0.0;

		if (!this.isLinuxOs) {
			return cpuRatio;
		}

		long currOsCpuTimeSlice = getOsCpuTimeSlice();
		if (ILLEGAL_NUM == currOsCpuTimeSlice) {
			logger.error("get the os cpu time slice failed.");
			return cpuRatio;
		}

		long currProcessCpuTimeSlice = getProcessCpuTimeSlice();
		if (ILLEGAL_NUM == currProcessCpuTimeSlice) {
			logger.error("get the process cpu time slice failed.");
			return cpuRatio;
		}

		// Both baselines must exist, so the first successful call only stores the counters.
		if (ILLEGAL_NUM != this.lastOsCpuTimeSlice && ILLEGAL_NUM != this.lastProcessCpuTimeSlice) {
			long diffOsCpuTimeSlice = currOsCpuTimeSlice - this.lastOsCpuTimeSlice;
			long diffProcessCpuTimeSlice = currProcessCpuTimeSlice - this.lastProcessCpuTimeSlice;
			// Example: if the OS total moves from 10,000 to 10,400 and the process moves from 500
			// to 600, the ratio is 100 / 400 = 0.25. If the OS total did not move, the ratio stays
			// 0.0.
			if (0 != diffOsCpuTimeSlice) {
				cpuRatio = (double) diffProcessCpuTimeSlice / diffOsCpuTimeSlice;
			}
			logger.debug(
					"curr os cpu time slice: {}, curr process cpu time slice: {}, last os cpu time slice: {}, last process cpu time slice: {}, cpu usage: {}.",
					currOsCpuTimeSlice, currProcessCpuTimeSlice, this.lastOsCpuTimeSlice, this.lastProcessCpuTimeSlice,
					cpuRatio);
		}

		// This is reached only when both reads succeed. A failed call keeps the older baseline, so
		// the next ratio spans the longer interval.
		this.lastOsCpuTimeSlice = currOsCpuTimeSlice;
		this.lastProcessCpuTimeSlice = currProcessCpuTimeSlice;

		return cpuRatio;
	}

	/**
	 * <p>
	 * 获取当前系统cpu的时间片
	 * </p>
	 * 
	 * @return long 当前系统cpu的时间片
	 */
	private long getOsCpuTimeSlice() {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(new File(statFile)));
			String oneLine = null;

			while ((oneLine = reader.readLine()) != null) {
				if (oneLine.startsWith("cpu ")) { // startsWith("cpu
													// ")表示获取整个cpu的时间片，startsWith("cpu")表示获取多个核的情况
					String[] vals = oneLine.substring(4).split(BLANK);

					// After "cpu " is cut off, the aggregate line still starts with a space,
					// because the kernel writes two spaces after "cpu". So vals[0] is empty, and
					// vals[1] to vals[9] are the nine tick counters summed here.
					if (vals.length < 10) {
						logger.error("the length of values {} is illegal.", Arrays.toString(vals));
						return ILLEGAL_NUM;
					} else {
						return Long.parseLong(vals[1]) + Long.parseLong(vals[2]) + Long.parseLong(vals[3])
								+ Long.parseLong(vals[4]) + Long.parseLong(vals[5]) + Long.parseLong(vals[6])
								+ Long.parseLong(vals[7]) + Long.parseLong(vals[8]) + Long.parseLong(vals[9]);
					}
				}
			}
		} catch (Exception e) {
			logger.error("read the file " + statFile + " failed.", e);
			return ILLEGAL_NUM;
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception e) {
					logger.error("close the reader failed.", e);
				}
			}
		}

		// Reached only when no line starts with "cpu ".
		return ILLEGAL_NUM;
	}

	/**
	 * <p>
	 * 获取当前java进程cpu的时间片
	 * </p>
	 * 
	 * @return long 当前java进程cpu的时间片
	 */
	private long getProcessCpuTimeSlice() {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(new File(pidStatFile)));
			String oneLine = null;

			while ((oneLine = reader.readLine()) != null) {
				// /proc/<pid>/stat is a single line. Zero-based indexes 13 to 16 are utime, stime,
				// cutime and cstime: the clock ticks of the process and of its waited-for
				// children.
				String[] vals = oneLine.split(BLANK);
				if (vals.length < 17) {
					logger.error("the length of values {} is illegal.", Arrays.toString(vals));
					return ILLEGAL_NUM;
				} else {
					return Long.parseLong(vals[13]) + Long.parseLong(vals[14]) + Long.parseLong(vals[15])
							+ Long.parseLong(vals[16]);
				}
			}
		} catch (Exception e) {
			logger.error("read the file " + pidStatFile + " failed.", e);
			return ILLEGAL_NUM;
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception e) {
					logger.error("close the reader failed.", e);
				}
			}
		}

		// Reached only when the file has no lines.
		return ILLEGAL_NUM;
	}
}
