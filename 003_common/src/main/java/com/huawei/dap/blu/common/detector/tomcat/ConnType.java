/*
 * Enumerates three Tomcat connector endpoint kinds, each tied to an endpoint class name, a
 * thread-name prefix and a default connection cap; every constant shares one default thread
 * maximum.
 */
package com.huawei.dap.blu.common.detector.tomcat;

public enum ConnType {
    BIO("org.apache.tomcat.util.net.JIoEndpoint", "http-bio-", 200),
    NIO("org.apache.tomcat.util.net.NioEndpoint", "http-nio-", 10000),
    APR("org.apache.tomcat.util.net.AprEndpoint", "http-apr-", 8192);

    ConnType(String connClassName, String endpointNamePrefix, int defaultMaxConnections) {
        this.connClassName = connClassName;
        this.endpointNamePrefix = endpointNamePrefix;
        this.defaultMaxConnections = defaultMaxConnections;
    }

    private String connClassName;
    private String endpointNamePrefix;
    /**
     * The constructor does not set this, so all three constants report 200.
     */
    private int defaultMaxThreads = 200;
    private int defaultMaxConnections;

    public String getConnClassName() {
        return connClassName;
    }

    public String getEndpointNamePrefix() {
        return endpointNamePrefix;
    }

    public int getDefaultMaxThreads() {
        return defaultMaxThreads;
    }

    public int getDefaultMaxConnections() {
        return defaultMaxConnections;
    }

}
