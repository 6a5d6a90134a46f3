/*
 * Mutable snapshot of a container's resource figures. It holds five usage values as doubles (CPU,
 * extended CPU, heap, non-heap and metaspace) and int maximum and active counts for asynchronous
 * tasks, threads and connections. Fields have no locking and no range checks. clear returns all of
 * them to 0 so one instance can be refilled, and toString renders the values as brace-enclosed
 * key:value text.
 */
package com.huawei.dap.util.bean;

/**
 * <p>node mon info</p>
 *
 *
 */
public class ContainerMonInfo
{
    /**
     * <p>node cpu usage</p>
     *
     */
    private double cpuUsage;

    /**
     * <p>node ext cpu usage</p>
     *
     */
    private double extCpuUsage;

    /**
     * <p>node heap memory usage</p>
     *
     */
    private double heapMemoryUsage;

    /**
     * <p>node non-heap memory usage</p>
     *
     */
    private double nonHeapMemoryUsage;

    /**
     * <p>node metaspace memory usage</p>
     *
     */
    private double metaspaceUsage;

    /**
     * 最大异步任务数
     */
    private int maxAsynTasks;

    /**
     * 当前活动异步任务数
     */
    private int activeAsynTasks;
    
    /**
     * 最大线程数
     */
    private int maxThreads;
    
    /**
     * 最大连接数
     */
    private int maxConnections; 

    /**
     * 当前活动线程数
     */
    private int activeThreads;
    
    /**
     * 当前连接数
     */
    private int activeConnections;

    /**
     * All eleven fields start at Java's default of 0, the same state clear produces.
     */
    public ContainerMonInfo()
    {
    }

    public double getCpuUsage()
    {
        return cpuUsage;
    }

    /**
     * Stores the value as given; nothing limits it to a fraction or percentage range.
     */
    public void setCpuUsage(double cpuUsage)
    {
        this.cpuUsage = cpuUsage;
    }

    public double getExtCpuUsage()
    {
        return extCpuUsage;
    }

    public void setExtCpuUsage(double extCpuUsage)
    {
        this.extCpuUsage = extCpuUsage;
    }

    public double getHeapMemoryUsage()
    {
        return heapMemoryUsage;
    }

    public void setHeapMemoryUsage(double heapMemoryUsage)
    {
        this.heapMemoryUsage = heapMemoryUsage;
    }

    public double getNonHeapMemoryUsage()
    {
        return nonHeapMemoryUsage;
    }

    public void setNonHeapMemoryUsage(double nonHeapMemoryUsage)
    {
        this.nonHeapMemoryUsage = nonHeapMemoryUsage;
    }

    public double getMetaspaceUsage()
    {
        return metaspaceUsage;
    }

    public void setMetaspaceUsage(double metaspaceUsage)
    {
        this.metaspaceUsage = metaspaceUsage;
    }

    public int getMaxAsynTasks()
    {
        return maxAsynTasks;
    }

    public void setMaxAsynTasks(int maxAsynTasks)
    {
        this.maxAsynTasks = maxAsynTasks;
    }

    public int getActiveAsynTasks()
    {
        return activeAsynTasks;
    }

    public void setActiveAsynTasks(int activeAsynTasks)
    {
        this.activeAsynTasks = activeAsynTasks;
    }

    public int getMaxThreads()
    {
        return maxThreads;
    }

    public void setMaxThreads(int maxThreads)
    {
        this.maxThreads = maxThreads;
    }

    public int getMaxConnections()
    {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections)
    {
        this.maxConnections = maxConnections;
    }

    public int getActiveThreads()
    {
        return activeThreads;
    }

    /**
     * Nothing keeps active counts at or below their maximum counterparts.
     */
    public void setActiveThreads(int activeThreads)
    {
        this.activeThreads = activeThreads;
    }

    public int getActiveConnections()
    {
        return activeConnections;
    }

    public void setActiveConnections(int activeConnections)
    {
        this.activeConnections = activeConnections;
    }
    
    /**
     * Resets every field, including the maximum limits, so a reused instance shows 0 until each
     * setter runs again.
     */
    public void clear()
    {
        this.cpuUsage = 0;
        this.extCpuUsage = 0;
        this.heapMemoryUsage = 0;
        this.nonHeapMemoryUsage = 0;
        this.metaspaceUsage = 0;
        this.maxAsynTasks = 0;
        this.activeAsynTasks = 0;
        this.maxThreads = 0;
        this.maxConnections = 0;    
        this.activeThreads = 0;
        this.activeConnections = 0;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Keys follow the field names except metaspaceUsage, which is written under permGenUsage,
        // so anything parsing this text must use that key. Doubles print in Java's default form,
        // such as 0.5 or 0.0.
        sb.append("{cpuUsage:").append(cpuUsage).append(",")
        .append("extCpuUsage:").append(extCpuUsage).append(",")
        .append("heapMemoryUsage:").append(heapMemoryUsage).append(",")
        .append("nonHeapMemoryUsage:").append(nonHeapMemoryUsage).append(",")
        .append("permGenUsage:").append(metaspaceUsage).append(",")

        .append("maxAsynTasks:").append(maxAsynTasks).append(",")
        .append("activeAsynTasks:").append(activeAsynTasks).append(",")
        .append("maxThreads:").append(maxThreads).append(",")
        .append("maxConnections:").append(maxConnections).append(",")    
        .append("activeThreads:").append(activeThreads).append(",")        
        .append("activeConnections:").append(activeConnections)
        .append("}");
        
        return sb.toString();
    }
}
