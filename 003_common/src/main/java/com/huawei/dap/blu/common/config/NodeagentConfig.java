/*
 * Exposes the node agent's properties file in one eagerly built instance and registers a single
 * string key, the controller IP, for AbstractConfig. The file path comes from the
 * BIGDATA_OM_AGENT_HOME environment variable or a fixed default. On Windows the constructor
 * returns before setting a path or a key.
 */
package com.huawei.dap.blu.common.config;

import com.huawei.dap.util.config.AbstractConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class NodeagentConfig extends AbstractConfig {

    private static final String NODEAGENT_CONFIG = "/nodeagent/etc/agent/nodeagent.properties";
    private String nodeagentConfigPath = null;

    public static final String OM_NODEAGENT_CONTROLLER_IP = "om.nodeagent.controller.ip";

    private final Set<String> INTPROPKEY_SET = new HashSet<>();
    private final Set<String> STRPROPKEY_SET = new HashSet<>();

    private static NodeagentConfig config = new NodeagentConfig();

    private NodeagentConfig(){
        if (System.getProperty("os.name").toLowerCase(Locale.getDefault()).indexOf("windows") >= 0) {
            return;
        }
        String agentHome = System.getenv("BIGDATA_OM_AGENT_HOME");

        // StringUtils.isBlank is true for null, empty or whitespace-only values. Otherwise the
        // path is agentHome plus NODEAGENT_CONFIG; e.g. "/opt/agent" gives
        // "/opt/agent/nodeagent/etc/agent/nodeagent.properties".
        if (StringUtils.isBlank(agentHome)) {
            nodeagentConfigPath = "/opt/huawei/Bigdata/om-agent/nodeagent/etc/agent/nodeagent.properties";
        } else {
            nodeagentConfigPath = agentHome + NODEAGENT_CONFIG;
        }
        clear();
        init();
        // Both branches above set a path, so on this route load() always runs.
        if (nodeagentConfigPath != null) {
            load();
        }
    }

    public static NodeagentConfig getInstance() {
        return config;
    }

    private void init(){
        STRPROPKEY_SET.add(OM_NODEAGENT_CONTROLLER_IP);
    }

    @Override
    protected String getPropFile() {
        return nodeagentConfigPath;
    }

    @Override
    protected Set<String> getIntPropKeys() {
        return INTPROPKEY_SET;
    }

    @Override
    protected Set<String> getStrPropKeys() {
        return STRPROPKEY_SET;
    }
}
