/*
 * Tracks one node's request statistics and state: success and failure counts, a latency sum with
 * its average, minimum and maximum, three latency buckets, a concurrent-request gauge with its
 * high-water mark, a health flag and two status strings. updateLatnecy, incFailedOps,
 * incConcurrentReqs, decConcurrentReqs and doUpdate change these under the instance lock. doUpdate
 * opens a new window for the min, max and high-water values while the other counters keep growing.
 * toString writes semicolon-separated key:value text and deserializeBluMonInfo rebuilds an
 * instance from it, so the key literals in the two methods must stay identical.
 */
package com.huawei.dap.util.bean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>mon the basic info of the node</p>
 */
public class BluMonInfo//NOSONAR
{
    /**
     * Defaults to false, so a fresh instance reads as unhealthy and buildIntHealthy returns 1
     * until setHealthy(true) is called.
     */
    private boolean healthy = false;

    /**
     * <p>max latency</p>
     */
    @Deprecated
    private long maxLatency = 0;

    /**
     * <p>min latency</p>
     */
    @Deprecated
    private long minLatency = 0;

    /**
     * <p>whether a latency was recorded since construction or the last doUpdate</p>
     */
    private boolean latencyRecorded = false;

    /**
     * <p>nodes used latency</p>
     *
     */
    @Deprecated
    private long totalLatency = 0;

    /**
     * <p>nodes used latency</p>
     *
     */
    @Deprecated
    private long avgLatency = 0;

    /**
     * <p>current request</p>
     *
     */
    @Deprecated
    private long concurrentReqs = 0;

    /**
     * <p>max concurrent requests</p>
     */
    @Deprecated
    private long maxConcurrentReqs = 0;

    /**
     * <p>success ops</p>
     */
    @Deprecated
    private long numSuccessOps = 0;

    /**
     * <p>failed ops</p>
     */
    @Deprecated
    private long numFailedOps = 0;

    /**
     * <p>over 500ms ops</p>
     */
    @Deprecated
    private long numHigherLatency = 0;

    /**
     * <p>between 100ms and 500ms ops</p>
     */
    @Deprecated
    private long numMiddleLatency = 0;

    /**
     * <p>lower 100ms ops</p>
     */
    @Deprecated
    private long numLowerLatency = 0;

    /**
     * <p>部署状态</p>
     */
    private String deployStatus = "deploying";

    /**
     * <p>运行状态</p>
     */
    private String operationStatus="stopped";
    
    /**
     * Records one successful call: raises the count, adds to the sum, recomputes the average,
     * updates min and max, and puts the value in one bucket. Example from a fresh instance: 80,
     * 250 and 600 give total 930, avg 310, min 80, max 600 and one each of lower, middle and
     * higher.
     */
    public synchronized void updateLatnecy(long latency)
    {
        numSuccessOps++;
        totalLatency += latency;
        // Integer division truncates, so a total of 7 over 2 ops gives 3. The count was
        // incremented just above, so from a non-negative start the divisor is at least 1.
        avgLatency = totalLatency / numSuccessOps;
        // minLatency reads 0 until the first latency after construction or doUpdate, which sets it.
        if (!latencyRecorded || latency < minLatency)
        {
            minLatency = latency;
        }
        // This is set after the comparison so that the first sample of a window always becomes the
        // minimum, even when it is larger than the 0 left by doUpdate.
        latencyRecorded = true;
        if (latency > maxLatency)
        {
            maxLatency = latency;
        }
        // Both bounds are exclusive, so exactly 500 and exactly 100 both count as middle.
        if (latency > 500)
        {
            numHigherLatency++;
        }
        else if (latency < 100)
        {
            numLowerLatency++;
        }
        else
        {
            numMiddleLatency++;
        }
    }

    /**
     * Failures touch only this counter; latency totals, the average and the buckets are unchanged.
     */
    public synchronized void incFailedOps()
    {
        numFailedOps++;
    }

    /**
     * Keeps maxConcurrentReqs at the highest gauge value seen since construction or the last
     * doUpdate.
     */
    public synchronized void incConcurrentReqs()
    {
        concurrentReqs++;
        if (concurrentReqs > maxConcurrentReqs)
        {
            maxConcurrentReqs = concurrentReqs;
        }
    }

    /**
     * There is no lower bound, so each call should pair with an earlier incConcurrentReqs to keep
     * the gauge equal to the in-flight count.
     */
    public synchronized void decConcurrentReqs()
    {
        concurrentReqs--;
    }

    /**
     * Starts a new window: min and max drop to 0 with latencyRecorded cleared, and the high-water
     * mark restarts at the requests still in flight, so 3 in flight gives maxConcurrentReqs 3.
     * Success, failure, total, average and bucket counters carry on.
     */
    public synchronized void doUpdate()
    {
        maxLatency = 0;
        minLatency = 0;
        latencyRecorded = false;
        maxConcurrentReqs = concurrentReqs;
    }

    public void setHealthy(boolean isHealthy)
    {
        this.healthy = isHealthy;
    }

    public boolean getHealthy()
    {
        return this.healthy;
    }

    /**
     * The mapping is inverted: healthy gives 0 and unhealthy gives 1.
     */
    public int buildIntHealthy()
    {
        if (!healthy)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    public long getMaxLatency()
    {
        return maxLatency;
    }

    public void setMaxLatency(long maxLatency)
    {
        this.maxLatency = maxLatency;
    }

    public long getMinLatency()
    {
        return minLatency;
    }

    public void setMinLatency(long minLatency)
    {
        this.minLatency = minLatency;
    }

    public long getTotalLatency()
    {
        return totalLatency;
    }

    public void setTotalLatency(long totalLatency)
    {
        this.totalLatency = totalLatency;
    }

    public long getAvgLatency()
    {
        return avgLatency;
    }

    public void setAvgLatency(long avgLatency)
    {
        this.avgLatency = avgLatency;
    }

    public long getConcurrentReqs()
    {
        return concurrentReqs;
    }

    public synchronized void setConcurrentReqs(long concurrentReqs)
    {
        this.concurrentReqs = concurrentReqs;
    }

    public long getMaxConcurrentReqs()
    {
        return maxConcurrentReqs;
    }

    public void setMaxConcurrentReqs(long maxConcurrentReqs)
    {
        this.maxConcurrentReqs = maxConcurrentReqs;
    }

    public long getNumSuccessOps()
    {
        return numSuccessOps;
    }

    public void setNumSuccessOps(long numSuccessOps)
    {
        this.numSuccessOps = numSuccessOps;
    }

    public long getNumFailedOps()
    {
        return numFailedOps;
    }

    public void setNumFailedOps(long numFailedOps)
    {
        this.numFailedOps = numFailedOps;
    }

    public long getNumHigherLatency()
    {
        return numHigherLatency;
    }

    public void setNumHigherLatency(long numHigherLatency)
    {
        this.numHigherLatency = numHigherLatency;
    }

    public long getNumMiddleLatency()
    {
        return numMiddleLatency;
    }

    public void setNumMiddleLatency(long numMiddleLatency)
    {
        this.numMiddleLatency = numMiddleLatency;
    }

    public long getNumLowerLatency()
    {
        return numLowerLatency;
    }

    public void setNumLowerLatency(long numLowerLatency)
    {
        this.numLowerLatency = numLowerLatency;
    }

    public String getDeployStatus()
    {
        return deployStatus;
    }

    /**
     * Returns 0 only for the exact, case-sensitive "deploying" and 1 for any other value; a null
     * status throws NullPointerException.
     */
    public int buildIntDeployStatus()
    {
        if (this.deployStatus.equals("deploying"))
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    public void setDeployStatus(String deployStatus)
    {
        this.deployStatus = deployStatus;
    }

    /**
     * Works like buildIntDeployStatus, but here 0 marks the exact value "stopped".
     */
    public int buildIntOperationStatus()
    {
        if (this.operationStatus.equals("stopped"))
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    public String getOperationStatus()
    {
        return operationStatus;
    }

    public void setOperationStatus(String operationStatus)
    {
        this.operationStatus = operationStatus;
    }

    @Override
    public String toString()
    {
        StringBuilder sBuilder = new StringBuilder();
        // The keys must match those read in deserializeBluMonInfo, including concurrentRequests
        // and maxCouncurrentReqs, which differ from the field names. The last pair has no trailing
        // separator.
        sBuilder.append("numSuccessOps:").append(numSuccessOps).append(";")
                .append("numFailedOps:").append(numFailedOps).append(";")
                .append("totalLatency:").append(totalLatency).append(";")
                .append("maxLatency:").append(maxLatency).append(";")
                .append("minLatency:").append(minLatency).append(";")
                .append("avgLatency:").append(avgLatency).append(";")
                .append("concurrentRequests:").append(concurrentReqs).append(";")
                .append("maxCouncurrentReqs:").append(maxConcurrentReqs).append(";")
                .append("healthy:").append(healthy).append(";")
                .append("numHigherLatency:").append(numHigherLatency).append(";")
                .append("numMiddleLatency:").append(numMiddleLatency).append(";")
                .append("numLowerLatency:").append(numLowerLatency).append(";")
                .append("deployStatus:").append(getDeployStatus()).append(";")
                .append("operationStatus:").append(operationStatus);

        return sBuilder.toString();
    }

    /**
     * Returns null for null, empty or "null" in any case. A missing or non-numeric numeric key
     * makes Long.parseLong throw NumberFormatException, a missing healthy reads as false, and
     * missing status keys leave null statuses.
     */
    public static BluMonInfo deserializeBluMonInfo(String serialize)
    {
        // "null".equalsIgnoreCase(null) is false, so a null argument reaches StringUtils.isEmpty,
        // which treats it as empty.
        if ("null".equalsIgnoreCase(serialize) || StringUtils.isEmpty(serialize))
        {
            return null;
        }

        Map<String, String> map = deserialize(serialize);
        if (null == map)
        {
            return null;
        }

        BluMonInfo bluMonInfo = new BluMonInfo();
        bluMonInfo.setAvgLatency(Long.parseLong(map.get("avgLatency")));
        bluMonInfo.setConcurrentReqs(Long.parseLong(map.get("concurrentRequests")));
        bluMonInfo.setHealthy(Boolean.parseBoolean(map.get("healthy")));
        bluMonInfo.setMaxConcurrentReqs(Long.parseLong(map.get("maxCouncurrentReqs")));
        bluMonInfo.setMaxLatency(Long.parseLong(map.get("maxLatency")));
        // latencyRecorded stays false, so the first updateLatnecy on the rebuilt object replaces
        // this restored minimum.
        bluMonInfo.setMinLatency(Long.parseLong(map.get("minLatency")));
        bluMonInfo.setNumFailedOps(Long.parseLong(map.get("numFailedOps")));
        bluMonInfo.setNumSuccessOps(Long.parseLong(map.get("numSuccessOps")));
        bluMonInfo.setTotalLatency(Long.parseLong(map.get("totalLatency")));
        bluMonInfo.setNumHigherLatency(Long.parseLong(map.get("numHigherLatency")));
        bluMonInfo.setNumMiddleLatency(Long.parseLong(map.get("numMiddleLatency")));
        bluMonInfo.setNumLowerLatency(Long.parseLong(map.get("numLowerLatency")));
        bluMonInfo.setDeployStatus(map.get("deployStatus"));
        bluMonInfo.setOperationStatus(map.get("operationStatus"));
        return bluMonInfo;
    }

    /**
     * Splits on ';' and then each piece on ':', keeping only pieces with exactly two parts. Empty
     * parts are preserved, so "a:1;b:;c:2:3" maps a to "1" and b to "" and drops c. A repeated key
     * keeps its last value.
     */
    private static Map<String, String> deserialize(String serialize)
    {
        String[] colonArray = StringUtils.splitPreserveAllTokens(serialize, ";");
        int colonLength = colonArray.length;
        if (colonLength <= 0)
        {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < colonLength; i++)
        {
            String[] equalArray = StringUtils.splitPreserveAllTokens(colonArray[i], ":");
            if (equalArray.length == 2)
            {
                map.put(equalArray[0], equalArray[1]);
            }
        }

        return map;
    }
}
