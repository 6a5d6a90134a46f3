package com.huawei.dap.util;

/**
 * Facts about the runtime the code runs in.
 */
public final class CommonTools {
    private CommonTools() {
    }

    /**
     * True when os.name names Windows.
     */
    public static boolean isWindows() {
        String osName = System.getProperty("os.name");
        return null != osName && osName.toLowerCase().startsWith("windows");
    }

    /**
     * True inside Tomcat, which sets catalina.base when it starts, standalone or embedded.
     */
    public static boolean isInWebContainer() {
        return null != System.getProperty("catalina.base");
    }
}
