/*
 * Checks a map of blu.properties values and returns false at the first invalid one, logging which
 * key broke which rule. An absent key is not checked, so an empty map passes. The state and mode
 * must each be one of two literal words, the two percentiles must parse as floats from 0 to 1
 * inclusive, the two thresholds as longs of 0 or more, and the sampling rate as a float of 0 or
 * more.
 */
package com.huawei.dap.blu.common.config;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluConfigUtil
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BluConfigUtil.class);

    public static boolean isConfigValueValid(Map<String, String> bluProps)
    {
        // The comparison is case-sensitive, so Started is rejected.
        if (bluProps.get(BluConfigConstants.INITIAL_OP_STATE) != null
                && !bluProps.get(BluConfigConstants.INITIAL_OP_STATE).equals("started")
                && !bluProps.get(BluConfigConstants.INITIAL_OP_STATE).equals("stopped"))
        {
            LOGGER.error("Config:" + BluConfigConstants.INITIAL_OP_STATE
                    + " in blu.properties is invalid, only 'started' or 'stopped' is allowed.");
            return false;
        }

        if (bluProps.get(BluConfigConstants.OPERATION_MODE) != null
                && !bluProps.get(BluConfigConstants.OPERATION_MODE).equals("default")
                && !bluProps.get(BluConfigConstants.OPERATION_MODE).equals("advanced"))
        {
            LOGGER.error("Config:" + BluConfigConstants.OPERATION_MODE
                    + " in blu.properties is invalid, only 'default' or 'advanced' is allowed.");
            return false;
        }
        // The bounds are inclusive: 0 and 1 pass, and 1.5 fails. A non-numeric value makes
        // parseFloat throw NumberFormatException, which reaches the caller instead of a false
        // result.
        if (bluProps.get(BluConfigConstants.XTH_PERCENTILE_LATENCY) != null && (Float
                .parseFloat(bluProps.get(BluConfigConstants.XTH_PERCENTILE_LATENCY)) > 1
                || Float.parseFloat(bluProps.get(BluConfigConstants.XTH_PERCENTILE_LATENCY)) < 0))
        {
            LOGGER.error("Config:" + BluConfigConstants.XTH_PERCENTILE_LATENCY
                    + " in blu.properties is invalid, the value should between 0 and 1.");
            return false;
        }
        if (bluProps.get(BluConfigConstants.YTH_PERCENTILE_LATENCY) != null
                && (Float.parseFloat(bluProps.get(BluConfigConstants.YTH_PERCENTILE_LATENCY)) > 1
                || Float.parseFloat(bluProps.get(BluConfigConstants.YTH_PERCENTILE_LATENCY)) < 0))

        {
            LOGGER.error("Config:" + BluConfigConstants.YTH_PERCENTILE_LATENCY
                    + " in blu.properties is invalid, the value should between 0 and 1.");
            return false;
        }
        // Long.parseLong throws NumberFormatException on a decimal such as 500.0; -1 fails this
        // check, while 0 passes.
        if (bluProps.get(BluConfigConstants.OVER_THRESHOLDX_LATENCY_NUM) != null
                && Long.parseLong(bluProps.get(BluConfigConstants.OVER_THRESHOLDX_LATENCY_NUM)) < 0)
        {
            LOGGER.error("Config:" + BluConfigConstants.OVER_THRESHOLDX_LATENCY_NUM
                    + " in blu.properties is invalid, the value should larger than 0.");
            return false;
        }
        if (bluProps.get(BluConfigConstants.OVER_THRESHOLDY_LATENCY_NUM) != null
                && Long.parseLong(bluProps.get(BluConfigConstants.OVER_THRESHOLDY_LATENCY_NUM)) < 0)
        {
            LOGGER.error("Config:" + BluConfigConstants.OVER_THRESHOLDY_LATENCY_NUM
                    + " in blu.properties is invalid, the value should larger than 0.");
            return false;
        }
        // No upper limit is checked, so 2.5 passes.
        if (bluProps.get(BluConfigConstants.SAMPLING_RATE) != null
                && Float.parseFloat(bluProps.get(BluConfigConstants.SAMPLING_RATE)) < 0)
        {
            LOGGER.error("Config:" + BluConfigConstants.SAMPLING_RATE
                    + " in blu.properties is invalid, the value should equal or larger than 0.");
            return false;
        }
        return true;
    }
}
