/*
 * Holds the blu.properties keys and their string default values. BluConfig takes its defaults from
 * here, and BluConfigUtil looks values up by these keys.
 */
package com.huawei.dap.blu.common.config;

/**
 * Keys and default values of blu.properties
 */
public class BluConfigConstants
{
    // configKey and defaultValue in ConfigFile: blu.properties
    public static final String INITIAL_OP_STATE = "blu.initial.operation.state";

    /**
     * STATE_STARTED and STATE_STOPPED are the two values BluConfigUtil accepts for
     * INITIAL_OP_STATE; stopped is the default.
     */
    public static final String STATE_STARTED = "started";

    public static final String STATE_STOPPED = "stopped";

    public static final String OPERATION_MODE = "blu.manual.operation.mode";

    public static final String MODE_DEFAULT = "default";

    public static final String MODE_ADVANCED = "advanced";

    public static final String OVER_THRESHOLDX_LATENCY_NUM = "blu.monitor.latency.threshold1";

    /**
     * Kept as a string because BluConfig returns every property as a String; BluConfigUtil parses
     * the thresholds with Long.parseLong and requires them to be at least 0.
     */
    public static final String OVER_THRESHOLDX_LATENCY_NUM_DEFAULT = "500";

    public static final String OVER_THRESHOLDY_LATENCY_NUM = "blu.monitor.latency.threshold2";

    public static final String OVER_THRESHOLDY_LATENCY_NUM_DEFAULT = "1000";

    public static final String XTH_PERCENTILE_LATENCY = "blu.monitor.latency.percentile1";

    /**
     * The percentile defaults parse as floats within the 0 to 1 range that BluConfigUtil enforces.
     */
    public static final String XTH_PERCENTILE_LATENCY_DEFAULT = "0.5";

    public static final String YTH_PERCENTILE_LATENCY = "blu.monitor.latency.percentile2";

    public static final String YTH_PERCENTILE_LATENCY_DEFAULT = "0.9";

    public static final String SAMPLING_RATE = "blu.monitor.sampling.rate";

    /**
     * Passes validation, since only negative sampling rates are rejected.
     */
    public static final String SAMPLING_RATE_DEFAULT = "0.0";
}
