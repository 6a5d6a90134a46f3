/*
 * Holds the single ContainerInfo for this container: its address, a monitoring snapshot, and lists
 * of running and ready BluInfo entries. The instance is built once when the class initializes,
 * reading the address from ContainerConfig. The add, update, remove and lookup methods all
 * synchronize on the containerInfo object, so they serialize with each other. updateContainerStore
 * refreshes the monitoring snapshot in place from the CPU, memory, metaspace, resource and
 * async-task detector singletons.
 */
package com.huawei.dap.blu.common.store;

import com.huawei.dap.blu.common.asyntask.AsynTaskInfo;
import com.huawei.dap.blu.common.asyntask.AsynTaskManager;
import com.huawei.dap.blu.common.config.ContainerConfig;
import com.huawei.dap.blu.common.detector.CpuUsageV2;
import com.huawei.dap.blu.common.detector.CpuUsageV3;
import com.huawei.dap.blu.common.detector.MemUsage;
import com.huawei.dap.blu.common.detector.MetaspaceUsage;
import com.huawei.dap.blu.common.detector.ResStats;
import com.huawei.dap.util.bean.BluInfo;
import com.huawei.dap.util.bean.ContainerInfo;
import com.huawei.dap.util.bean.ContainerMonInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainerStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerStore.class);

    private ContainerInfo containerInfo;
    private ContainerConfig containerConfig;
    /**
     * A separate monitor handed out by getLock; the list methods here synchronize on containerInfo
     * instead, not on this object.
     */
    private Object lock = new Object();

    /**
     * Created eagerly, so the constructor runs during class initialization; an
     * IllegalArgumentException from a misconfigured container surfaces there, wrapped by the JVM,
     * on first use of the class.
     */
    private static ContainerStore store = new ContainerStore();

    private ContainerStore() {
        initContainerInfo();
    }

    /**
     * When the config loads, both container.ip and container.port must be set, or construction
     * fails; when it does not load, the defaults are used. For example, container.ip host with
     * container.port 9000 gives a ContainerInfo built from "host:9000".
     */
    private void initContainerInfo() {
        this.containerConfig = ContainerConfig.getInstance();
        String containerIp = "127.0.0.1";
        int containerPort = 8080;
        if (containerConfig.load()) {
            containerIp = this.containerConfig.getStrProp("container.ip");
            Integer port = this.containerConfig.getIntProp("container.port");
            if (null == containerIp || null == port) {
                throw new IllegalArgumentException("[ContainerStore] container ip and container port "
                                                       + "is not configured in " + "container.properties.");
            }
            containerPort = port;
        } else {
            LOGGER.warn("[ContainerStore] load container config error, use the default containerIp {} and "
                            + "containerPort {}.", containerIp, containerPort);
        }
        // Both lists start empty, so the methods below never find a null list.
        this.containerInfo = new ContainerInfo(containerIp + ":" + containerPort);
        this.containerInfo.setMonInfo(new ContainerMonInfo());
        this.containerInfo.setRunningBluList(new LinkedList<BluInfo>());
        this.containerInfo.setReadyBluList(new LinkedList<BluInfo>());
    }

    public static ContainerStore getInstance() {
        return store;
    }

    /**
     * Removing before adding drops the first entry equal to bluInfo under BluInfo.equals, so a
     * re-added BLU is not duplicated and the new object moves to the end of the list.
     */
    public  void addRunningBlu(BluInfo bluInfo) {
        if (null == bluInfo) {
            LOGGER.warn("[ContainerStore] illegal argument, bluInfo is null.");
            return;
        }
        synchronized (containerInfo) {
            List<BluInfo> bluList = containerInfo.getRunningBluList();
            bluList.remove(bluInfo);
            bluList.add(bluInfo);
            LOGGER.info("[ContainerStore] add {} to the RunningList{}.",
                bluInfo.getId() + "-" + bluInfo.getVersion(), bluList);
        }
    }

    /**
     * Same remove-then-add replacement as addRunningBlu; only the log message differs.
     */
    public void updateRunningBlu(BluInfo bluInfo) {
        if (null == bluInfo) {
            LOGGER.warn("[ContainerStore] illegal argument, bluInfo is null.");
            return;
        }
        synchronized (containerInfo) {
            List<BluInfo> bluList = containerInfo.getRunningBluList();
            bluList.remove(bluInfo);
            bluList.add(bluInfo);
            LOGGER.info("[ContainerStore] update runningBluInfo to {}.",
                bluInfo.getId() + "-" + bluInfo.getVersion() + ":" + bluInfo.getBluProps());
        }
    }

    /**
     * Replaces any equal entry in the ready list the same way, without logging.
     */
    public void addReadyBlu(BluInfo bluInfo) {
        if (null == bluInfo) {
            LOGGER.warn("[ContainerStore] illegal argument, bluInfo is null.");
            return;
        }
        synchronized (containerInfo) {
            List<BluInfo> bluList = containerInfo.getReadyBluList();
            bluList.remove(bluInfo);
            bluList.add(bluInfo);
        }
    }

    /**
     * Returns true only when an equal entry was present and removed; null input returns false.
     */
    public  boolean removeRunningBlu(BluInfo bluInfo) {
        if (null == bluInfo) {
            LOGGER.warn("[ContainerStore] illegal argument, bluInfo is null.");
            return false;
        }
        synchronized (containerInfo) {
            return containerInfo.getRunningBluList().remove(bluInfo);
        }
    }

    public boolean removeReadyBlu(BluInfo bluInfo) {
        if (null == bluInfo) {
            LOGGER.warn("[ContainerStore] illegal argument, bluInfo is null.");
            return false;
        }
        synchronized (containerInfo) {
            return containerInfo.getReadyBluList().remove(bluInfo);
        }
    }

    /**
     * Scans the running list in order and returns the first entry whose id and version both match;
     * empty or null arguments return null without locking.
     */
    public  BluInfo getRunningBluInfo(String bluID, String bluVersion) {
        if (StringUtils.isEmpty(bluID) || StringUtils.isEmpty(bluVersion)) {
            LOGGER.warn("[ContainerStore] illegal argument, bluID {} and bluVersion {}.", bluID, bluVersion);
            return null;
        }
        synchronized (containerInfo) {
            for (BluInfo bluInfo : containerInfo.getRunningBluList()) {
                if (StringUtils.equals(bluID, bluInfo.getId()) && StringUtils.equals(bluVersion, bluInfo.getVersion())) {
                    return bluInfo;
                }
            }
        }
        return null;
    }

    public BluInfo getRunningBluInfo(String bluName) {
        if (StringUtils.isEmpty(bluName)) {
            LOGGER.warn("[ContainerStore] illegal argument, bluName {}.", bluName);
            return null;
        }
        // Expects "id-version". StringUtils.split drops empty tokens, so "a--1" gives ["a","1"],
        // while "a-1-2" gives three parts and is rejected, as is any version containing a hyphen.
        String[] nameParts = StringUtils.split(bluName, "-");
        if (nameParts.length != 2) {
            LOGGER.warn("[ContainerStore] illegal argument, bluName {}.", bluName);
            return null;
        }
        synchronized (containerInfo) {
            for (BluInfo bluInfo : containerInfo.getRunningBluList()) {
                if (StringUtils.equals(nameParts[0], bluInfo.getId()) && StringUtils.equals(nameParts[1], bluInfo.getVersion())) {
                    return bluInfo;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as the running-list version, over the ready list.
     */
    public BluInfo getReadyBluInfo(String bluID, String bluVersion) {
        if (StringUtils.isEmpty(bluID) || StringUtils.isEmpty(bluVersion)) {
            LOGGER.warn("[ContainerStore] illegal argument, bluID {} and bluVersion {}.", bluID, bluVersion);
            return null;
        }
        synchronized (containerInfo) {
            for (BluInfo bluInfo : containerInfo.getReadyBluList()) {
                if (StringUtils.equals(bluID, bluInfo.getId()) && StringUtils.equals(bluVersion, bluInfo.getVersion())) {
                    return bluInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live object; callers that touch its lists should hold the containerInfo monitor
     * as the methods here do.
     */
    public ContainerInfo getContainerInfo() {
        return this.containerInfo;
    }
    
    public void updateContainerStore() {
        updateContainerMonInfo();
    }

    /**
     * Copies current detector readings into the ContainerMonInfo created at initialization, so
     * anyone already holding that object sees the new values; this runs without the containerInfo
     * monitor.
     */
    private void updateContainerMonInfo() {
        CpuUsageV2 cpuUsage = CpuUsageV2.getInstance();
        CpuUsageV3 extCpuUsage = CpuUsageV3.getInstance();
        MemUsage memUsage = MemUsage.getIntance();
        MetaspaceUsage metaspaceUsage = MetaspaceUsage.getInstance();
        ResStats resStats = ResStats.getInstance();
        // Supplies both the task capacity and the current task count written below.
        AsynTaskInfo asynTaskInfo = AsynTaskManager.getInstance().lookup();
        ContainerMonInfo containerMonInfo = this.containerInfo.getMonInfo();
        containerMonInfo.setCpuUsage(cpuUsage.getCpuUsage());
        containerMonInfo.setExtCpuUsage(extCpuUsage.getCpuUsage());
        containerMonInfo.setHeapMemoryUsage(memUsage.getHeapMemoryUsage());
        containerMonInfo.setNonHeapMemoryUsage(memUsage.getNonHeapMemoryUsage());
        containerMonInfo.setMetaspaceUsage(metaspaceUsage.getPermGenUsage());
        containerMonInfo.setMaxAsynTasks(asynTaskInfo.getTasksCapacity());
        containerMonInfo.setActiveAsynTasks(asynTaskInfo.getTasksRealCount());
        containerMonInfo.setActiveConnections(resStats.getActiveConnections());
        containerMonInfo.setActiveThreads(resStats.getActiveThreads());
        containerMonInfo.setMaxConnections(resStats.getMaxConnections());
        containerMonInfo.setMaxThreads(resStats.getMaxThreads());
    }

    public ContainerConfig getContainerConfig() {
        return this.containerConfig;
    }

    public Object getLock() {
        return lock;
    }
}
