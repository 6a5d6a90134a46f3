/*
 * Reports the whole machine's busy CPU share on Linux from the aggregate "cpu " line of
 * /proc/stat, counting idle and iowait ticks as not busy. calcOsCpuTimeSlice fills the current
 * idle, iowait and total counters. getCpuUsage then compares them with the previous call's values
 * and copies current into last. The first call only sets the baseline and returns 0.0, and
 * non-Linux systems always get 0.0.
 */
package com.huawei.dap.blu.common.detector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CpuUsageV3 {
	private static final Logger LOGGER = LoggerFactory.getLogger(CpuUsageV3.class);

	/**
	 * All six counters start at -1, and the last values stay -1 until a read has succeeded.
	 */
	private long lastOsIdleCpuTimeSlice = ILLEGAL_NUM;
	private long currOsIdleCpuTimeSlice = ILLEGAL_NUM;

	private long lastOsIowaitCpuTimeSlice = ILLEGAL_NUM;
	private long currOsIowaitCpuTimeSlice = ILLEGAL_NUM;
	
	private long lastOsCpuTimeSlice = ILLEGAL_NUM;
	private long currOsCpuTimeSlice = ILLEGAL_NUM;

	private boolean isLinuxOs;

	// 操作系统的配置项名称
	private static final String OS_NAME_KEY = "os.name";
	// Linux的操作系统名称
	private static final String LINUX_OS_NAME = "linux";
	// linux系统下的proc目录名称
	private static final String PROC = "proc";
	// linux系统下proc子目录中存放信息的文件的名称
	private static final String STAT = "stat";
	// 错误的数值
	private static final long ILLEGAL_NUM = -1;
	// linux系统下proc子目录中存放信息的文件的路径
	private static String statFile = File.separator + PROC + File.separator + STAT;

	private static CpuUsageV3 instance = new CpuUsageV3();

	private CpuUsageV3() {
		init();
	}

	public static CpuUsageV3 getInstance() {
		return instance;
	}

	/**
	 * <p>
	 * 初始化信息
	 * </p>
	 */
	private void init() {
		String osName = System.getProperty(OS_NAME_KEY).toLowerCase(Locale.getDefault());
		if (osName.contains(LINUX_OS_NAME)) {
			this.isLinuxOs = true;
		}

		LOGGER.info("init CpuUsageV3 success, is linux os {}.", this.isLinuxOs);
	}

	public double getCpuUsage() {
		double cpuUsage = 0.0;

		if (!this.isLinuxOs) {
			return cpuUsage;
		}

		// A failed read leaves the current fields unchanged, which equal the last ones after the
		// previous copy. The deltas are then 0, so usage is 0.0.
		calcOsCpuTimeSlice();

		if (ILLEGAL_NUM != this.lastOsIdleCpuTimeSlice && ILLEGAL_NUM != this.lastOsCpuTimeSlice
				&& ILLEGAL_NUM != this.lastOsIowaitCpuTimeSlice) {
			long diffOsIdleCpuTimeSlice = this.currOsIdleCpuTimeSlice - this.lastOsIdleCpuTimeSlice;
			long diffOsIowaitCpuTimeSlice = this.currOsIowaitCpuTimeSlice - this.lastOsIowaitCpuTimeSlice;
			long diffOsCpuTimeSlice = this.currOsCpuTimeSlice - this.lastOsCpuTimeSlice;

			// Example: 1000 total ticks with 600 idle and 100 iowait gives (1000 - 600 - 100) /
			// 1000 = 0.3.
			// No tick between the two reads leaves the usage at 0.0.
			if (diffOsCpuTimeSlice > 0) {
				cpuUsage = (double) (diffOsCpuTimeSlice - diffOsIdleCpuTimeSlice - diffOsIowaitCpuTimeSlice)
						/ diffOsCpuTimeSlice;
			}

			LOGGER.debug(
					"cpuUsage = {}, lastOsIdleCpuTimeSlice = {}, lastOsIowaitCpuTimeSlice = {}, lastOsCpuTimeSlice = {}, currOsIdleCpuTimeSlice = {}, currOsIowaitCpuTimeSlice = {}, currOsCpuTimeSlice = {}.",
					cpuUsage, this.lastOsIdleCpuTimeSlice, this.lastOsIowaitCpuTimeSlice, this.lastOsCpuTimeSlice,
					this.currOsIdleCpuTimeSlice, this.currOsIowaitCpuTimeSlice, this.currOsCpuTimeSlice);
		}

		// This copy runs on every Linux call, even after a failed read, so the next delta starts
		// from the values held now.
		this.lastOsIdleCpuTimeSlice = this.currOsIdleCpuTimeSlice;
		this.lastOsIowaitCpuTimeSlice = this.currOsIowaitCpuTimeSlice;
		this.lastOsCpuTimeSlice = this.currOsCpuTimeSlice;

		return cpuUsage;
	}

	/**
	 * 计算当前系统的cpu时间片
	 */
	private void calcOsCpuTimeSlice() {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(new File(statFile)));
			String oneLine = null;

			// The whole file is read, but only the single aggregate line matches "cpu ". The
			// per-core lines have a digit after "cpu".
			while ((oneLine = reader.readLine()) != null) {
				if (oneLine.startsWith("cpu ")) { // startsWith("cpu
													// ")表示获取整个cpu的时间片，startsWith("cpu")表示获取多个核的情况
					String[] vals = oneLine.substring(4).split(" ");

					// vals[0] is empty because of the second space after "cpu". A short line is
					// only logged and leaves the current values as they were.
					if (vals.length < 10) {
						LOGGER.error("the length of values {} is illegal.", Arrays.toString(vals));
					} else {
						// idle
						this.currOsIdleCpuTimeSlice = Long.parseLong(vals[4]);

						// iowait
						this.currOsIowaitCpuTimeSlice = Long.parseLong(vals[5]);

						// The total includes idle and iowait, so busy ticks are the total minus
						// those two.
						this.currOsCpuTimeSlice = Long.parseLong(vals[1]) + // user
								Long.parseLong(vals[2]) + // nice
								Long.parseLong(vals[3]) + // system
								Long.parseLong(vals[4]) + // idle
								Long.parseLong(vals[5]) + // iowait
								Long.parseLong(vals[6]) + // IRQ
								Long.parseLong(vals[7]) + // SoftIRQ
								Long.parseLong(vals[8]) + // Steal
								Long.parseLong(vals[9]); // Guest

					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged, and getCpuUsage goes on with the current values held
			// before this call.
			LOGGER.error("read the file " + statFile + " failed.", e);
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception e) {
					LOGGER.error("close the reader failed.", e);
				}
			}

		}
	}

}
