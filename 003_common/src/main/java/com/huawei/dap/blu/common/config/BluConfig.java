/*
 * Loads one blu's blu.properties from that blu's WEB-INF/classes/config directory under the
 * container's running.blu.location and exposes its seven string settings. The constructor fills
 * the string key set and then calls load() from AbstractConfig. getAllStrProps reads each key
 * through getStrProp with its BluConfigConstants default, while getDefaultStrProps returns the
 * defaults alone, so both maps hold the same seven keys.
 */
package com.huawei.dap.blu.common.config;

import com.huawei.dap.util.config.AbstractConfig;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BluConfig extends AbstractConfig
{
    /**
     * Stays empty: this config declares no integer properties, so getIntPropKeys returns an empty
     * set.
     */
    private final Set<String> INTPROPKEY_SET = new HashSet<String>();

    private final Set<String> STRPROPKEY_SET = new HashSet<String>();

    private static final String BLU_CONFIG_FILE = "blu.properties";

    /**
     * Shared container settings, used only to find the deploy root in getPropFile.
     */
    private static final ContainerConfig containerConfig = ContainerConfig.getInstance();

    private String bluName;

    public BluConfig(String bluName)
    {
        this.bluName = bluName;

        // The keys are added before load() runs below, so any call to getStrPropKeys during
        // loading already sees all seven.
        STRPROPKEY_SET.add("blu.monitor.sampling.rate");
        STRPROPKEY_SET.add("blu.monitor.latency.percentile1");
        STRPROPKEY_SET.add("blu.monitor.latency.percentile2");
        STRPROPKEY_SET.add("blu.monitor.latency.threshold1");
        STRPROPKEY_SET.add("blu.monitor.latency.threshold2");
        STRPROPKEY_SET.add("blu.initial.operation.state");
        STRPROPKEY_SET.add("blu.manual.operation.mode");

        this.load();
    }

    public Map<String, String> getAllStrProps()
    {
        Map<String, String> allStrProps = new HashMap<String, String>();
        // Each entry is given its BluConfigConstants default as the fallback, so the map always
        // has all seven keys. For example, a file without blu.initial.operation.state should yield
        // stopped.
        allStrProps.put("blu.initial.operation.state", this
                .getStrProp("blu.initial.operation.state", BluConfigConstants.STATE_STOPPED));
        allStrProps.put("blu.manual.operation.mode", this.getStrProp("blu.manual.operation.mode",
                BluConfigConstants.MODE_DEFAULT));

        allStrProps.put("blu.monitor.latency.threshold1", this.getStrProp(
                "blu.monitor.latency.threshold1", BluConfigConstants.OVER_THRESHOLDX_LATENCY_NUM_DEFAULT));
        allStrProps.put("blu.monitor.latency.threshold2", this.getStrProp(
                "blu.monitor.latency.threshold2", BluConfigConstants.OVER_THRESHOLDY_LATENCY_NUM_DEFAULT));
        allStrProps.put("blu.monitor.latency.percentile1", this.getStrProp(
                "blu.monitor.latency.percentile1", BluConfigConstants.XTH_PERCENTILE_LATENCY_DEFAULT));
        allStrProps.put("blu.monitor.latency.percentile2", this.getStrProp(
                "blu.monitor.latency.percentile2", BluConfigConstants.YTH_PERCENTILE_LATENCY_DEFAULT)); 
        allStrProps.put("blu.monitor.sampling.rate", this.getStrProp("blu.monitor.sampling.rate",
                BluConfigConstants.SAMPLING_RATE_DEFAULT));
        return allStrProps;
    }

    public Map<String, String> getDefaultStrProps()
    {
        Map<String, String> allStrProps = new HashMap<String, String>();

        // Same keys as getAllStrProps, but with defaults only and no file lookup.
        allStrProps.put("blu.initial.operation.state", BluConfigConstants.STATE_STOPPED);
        allStrProps.put("blu.manual.operation.mode", BluConfigConstants.MODE_DEFAULT);

        allStrProps.put("blu.monitor.latency.threshold1",
                BluConfigConstants.OVER_THRESHOLDX_LATENCY_NUM_DEFAULT);
        allStrProps.put("blu.monitor.latency.threshold2",
                BluConfigConstants.OVER_THRESHOLDY_LATENCY_NUM_DEFAULT);
        allStrProps.put("blu.monitor.latency.percentile1",
                BluConfigConstants.XTH_PERCENTILE_LATENCY_DEFAULT);
        allStrProps.put("blu.monitor.latency.percentile2",
                BluConfigConstants.YTH_PERCENTILE_LATENCY_DEFAULT);
        allStrProps.put("blu.monitor.sampling.rate",
                BluConfigConstants.SAMPLING_RATE_DEFAULT);
        return allStrProps;
    }

    @Override
    protected String getPropFile()
    {
        StringBuilder sb = new StringBuilder();
        // For example, a running.blu.location of /opt/blus and a blu named orders give
        // /opt/blus/orders/WEB-INF/classes/config/blu.properties on a system whose separator is /.
        sb.append(containerConfig.getStrProp("running.blu.location")).append(File.separator)
                .append(bluName).append(File.separator).append("WEB-INF").append(File.separator)
                .append("classes").append(File.separator).append("config").append(File.separator)
                .append(BLU_CONFIG_FILE);

        return sb.toString();
    }

    @Override
    protected Set<String> getIntPropKeys()
    {
        return INTPROPKEY_SET;
    }

    @Override
    protected Set<String> getStrPropKeys()
    {
        return STRPROPKEY_SET;
    }
}
