/*
 * Carries a BLU's identity plus the settings and monitor data attached to it. Only id and version
 * take part in equality and hashing, so instances with different addresses or settings count as
 * the same BLU in sets, maps and list removals. The settings map is held by reference and can be
 * swapped, while the monitor data is created once with the instance.
 */
package com.huawei.dap.util.bean;

import java.util.Map;
import java.util.Objects;

/**
 * A BLU deployed in a container: its id, version, address ("ip:port"), settings and monitor data.
 * Two BLUs are equal when their id and version are.
 */
public class BluInfo {
    private final String id;
    private final String version;
    private final String addr;
    /**
     * Null until setBluProps is called.
     */
    private Map<String, String> bluProps;
    private final BluMonitorData bluMonitorData = new BluMonitorData();

    public BluInfo(String id, String version, String addr) {
        this.id = id;
        this.version = version;
        this.addr = addr;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getAddr() {
        return addr;
    }

    public Map<String, String> getBluProps() {
        return bluProps;
    }

    public void setBluProps(Map<String, String> bluProps) {
        this.bluProps = bluProps;
    }

    public BluMonitorData getBluMonitorData() {
        return bluMonitorData;
    }

    @Override
    public int hashCode() {
        // Matches equals; Objects.hash accepts a null id or version.
        return Objects.hash(id, version);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BluInfo)) {
            return false;
        }
        BluInfo other = (BluInfo) obj;
        return Objects.equals(id, other.id) && Objects.equals(version, other.version);
    }
}
