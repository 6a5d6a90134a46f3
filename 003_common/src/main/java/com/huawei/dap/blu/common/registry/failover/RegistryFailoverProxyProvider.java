/*
 * Builds one RegistryClient per comma-separated registry host, all sharing the configured port and
 * client retry count, and hands them out in round-robin order. getProxy returns the client at the
 * current index and performFailover moves that index to the next client, wrapping to the first;
 * the failover handler calls performFailover and then getProxy after each failed attempt.
 */
package com.huawei.dap.blu.common.registry.failover;

import com.huawei.dap.blu.common.config.ContainerConfig;
import com.huawei.dap.blu.common.registry.RegistryClient;
import com.huawei.dap.blu.common.retry.FailoverProxyProvider;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryFailoverProxyProvider implements FailoverProxyProvider<RegistryClient> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryFailoverProxyProvider.class);
    private static final String MULTI_IP_SPLIT_FLAG = ",";

    private List<RegistryClient> proxies = new ArrayList<RegistryClient>();
    private int currentProxyIndex = 0;

    public RegistryFailoverProxyProvider(ContainerConfig conf) {
        String multiIp = conf.getStrProp("registration.authority.ip", "127.0.0.1");
        int port = conf.getIntProp("registration.authority.port", 21506);
        int retry = conf.getIntProp("registration.authority.max.retry.times", 1);

        // Adjacent commas count as one separator, so "a,,b" yields two hosts, a and b, both on the
        // same port.
        List<String> ipList = Arrays.asList(StringUtils.splitByWholeSeparator(multiIp, MULTI_IP_SPLIT_FLAG));
        for (String ip : ipList) {
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);

            RegistryClient client = new RegistryClient(socketAddress, retry);
            proxies.add(client);
        }
    }
    
    @Override
    public RegistryClient getProxy() {
        RegistryClient current = this.proxies.get(currentProxyIndex);
        if (null == current) {
            LOGGER.error("current proxy is null.");
            return null;
        }
        return current;
    }

    @Override
    public void performFailover(RegistryClient currentProxy) {
        if (proxies.size() == 0) {
            return;
        }
        // With three clients, index 2 wraps to 0; the empty-list check above avoids a modulo by
        // zero.
        currentProxyIndex = (currentProxyIndex + 1) % proxies.size();

    }
}
