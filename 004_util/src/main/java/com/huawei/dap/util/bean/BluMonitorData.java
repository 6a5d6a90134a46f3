/*
 * Accumulates latency statistics for concurrent callers. Success and failure counts, total and
 * maximum latency and two over-threshold counts live in AtomicLong fields, raw samples go into a
 * Vector, and two percentile floats are set from outside. recordSuccess updates the count, total
 * and maximum together, while storeLatency and the threshold increments are separate calls.
 * doClear ends the instance's use by nulling the counters. toString writes semicolon-separated
 * key:value text that deserializeBluMonitorData parses back, leaving out the sample list.
 */
package com.huawei.dap.util.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>mon the basic info of the node</p>
 */
public class BluMonitorData implements Cloneable//NOSONAR
{
    /**
     * <p>最大耗时</p>
     */
    private AtomicLong maxLatency = new AtomicLong();

    /**
     * <p>X分位数</p>
     */
    private float XthPercentileLatency = 0;
    
    /**
     * <p>Y分位数</p>
     */
    private float YthPercentileLatency = 0;
    
    /**
    * <p>成功数</p>
    */
    private AtomicLong successOpsNum = new AtomicLong();

   /**
    * <p>失败数</p>
    */
    private AtomicLong failedOpsNum = new AtomicLong();

    /**
     * <p>总耗时</p>
     */
    private AtomicLong totalLatency = new AtomicLong();

    /**
     * <p>超过X阈值的次数</p>
     */
    private AtomicLong overThresholdXLatencyNum = new AtomicLong();

    /**
     * <p>超过Y阈值的次数</p>
     */
    private AtomicLong overThresholdYLatencyNum = new AtomicLong();
    
    /** 存储耗时 */
    private List<Long> lantencyList = new Vector<Long>();
    
    /**
     * Seeds only the success, failure and total counters; the maximum and threshold counters start
     * at 0 and the sample list starts empty.
     */
    public BluMonitorData(long successOpsNum,long failedOpsNum,long totalLatency)
    {
        this.successOpsNum = new AtomicLong(successOpsNum);
        this.failedOpsNum = new AtomicLong(failedOpsNum);
        this.totalLatency = new AtomicLong(totalLatency);
    }

    public BluMonitorData()
    {
    }

    /**
     * Delegates to Object, so equality and hashing follow identity, not the counter values.
     */
    @Override
    public int hashCode()
    {
       return super.hashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }
    
    /**
     * Object.clone copies fields shallowly, so the copy shares the same AtomicLong instances and
     * sample list, and recording through either object changes both.
     */
    @Override
    public BluMonitorData clone() throws CloneNotSupportedException
    {
       return (BluMonitorData)super.clone();
    }
    
    /**
     * <p>清空数据</p>
     *
     */
    public void doClear()
    {
        // Empties the shared sample list and then nulls every counter. Afterwards getters,
        // setters, increments and recordSuccess throw NullPointerException, while toString prints
        // null for those fields.
        lantencyList.clear();
        this.maxLatency = null;
        this.successOpsNum =null;
        this.failedOpsNum = null;
        this.totalLatency = null;
        this.overThresholdXLatencyNum = null;
        this.overThresholdYLatencyNum = null;
    }

    public long getMaxLatency()
    {
        return maxLatency.get();
    }

    public float getXthPercentileLatency() {
        return XthPercentileLatency;
    }

    public void setXthPercentileLatency(float xthPercentileLatency) {
        XthPercentileLatency = xthPercentileLatency;
    }

    public float getYthPercentileLatency() {
        return YthPercentileLatency;
    }

    public void setYthPercentileLatency(float ythPercentileLatency) {
        YthPercentileLatency = ythPercentileLatency;
    }

    public long getSuccessOpsNum()
    {
        return successOpsNum.get();
    }

    public void setSuccessOpsNum(long successOpsNum)
    {
        this.successOpsNum.set(successOpsNum);
    }

    public long getFailedOpsNum()
    {
        return failedOpsNum.get();
    }

    public void setFailedOpsNum(long failedOpsNum)
    {
        this.failedOpsNum.set(failedOpsNum);
    }
    public void increFailedOpsNum()
    {
        this.failedOpsNum.incrementAndGet();
    }

    public long getTotalLatency()
    {
        return totalLatency.get();
    }

    public void setTotalLatency(long totalLatency)
    {
        this.totalLatency.set(totalLatency);
    }

    /**
     * The three updates are separate atomic steps, so a concurrent reader may see the count raised
     * before the total or maximum.
     */
    public void recordSuccess(long latency)
    {
        successOpsNum.incrementAndGet();
        totalLatency.addAndGet(latency);
        this.setMaxLatency(latency);
    }
    
    /**
     * A compare-and-set loop that only raises the maximum: it returns once the stored value is at
     * least the offer, and otherwise retries until its write wins. If the stored value is 40 and
     * offers of 70 and 55 race, the result is 70 in either order.
     */
    private void setMaxLatency( long lantency)
    {
       long curMax;
        do
        {
            curMax = maxLatency.get();            
            if (curMax >= lantency)
            {
                return ;
            }
        } while (!maxLatency.compareAndSet(curMax, lantency));
        
    }

    public long getOverThresholdXLatencyNum()
    {
        return overThresholdXLatencyNum.get();
    }

    public void setOverThresholdXLatencyNum(long overThresholdXLatencyNum)
    {
        this.overThresholdXLatencyNum.set(overThresholdXLatencyNum);
    }

    public void increOverThresholdXLatencyNum()
    {
        this.overThresholdXLatencyNum.incrementAndGet();
    }

    public long getOverThresholdYLatencyNum()
    {
        return overThresholdYLatencyNum.get();
    }

    public void setOverThresholdYLatencyNum(long overThresholdYLatencyNum)
    {
        this.overThresholdYLatencyNum.set(overThresholdYLatencyNum);
    }

    public void increOverThresholdYLatencyNum()
    {
        this.overThresholdYLatencyNum.incrementAndGet();
    }
    
    /**
     * Only appends the sample; counts, total and maximum are left to recordSuccess.
     */
    public void storeLatency(long lantency)
    {
        lantencyList.add(lantency);
    }
    
    /**
     * Returns the live Vector rather than a copy, so iterating it while others add needs
     * synchronization on the list.
     */
    public List<Long> getLantencyList()
    {
        return lantencyList;
    }

    @Override
    public String toString()
    {
        StringBuilder sBuilder = new StringBuilder();
        // AtomicLong.toString yields the plain number. A field nulled by doClear prints as null,
        // and the parser cannot read that back.
        sBuilder.append("maxLatency:").append(maxLatency).append(";")
                .append("totalLatency:").append(totalLatency).append(";")
                .append("XthPercentileLatency:").append(XthPercentileLatency).append(";")
                .append("YthPercentileLatency:").append(YthPercentileLatency).append(";")
                .append("successOpsNum:").append(successOpsNum).append(";")
                .append("failedOpsNum:").append(failedOpsNum).append(";")
                .append("overThresholdXLatencyNum:").append(overThresholdXLatencyNum).append(";")
                .append("overThresholdYLatencyNum:").append(overThresholdYLatencyNum);

        return sBuilder.toString();
    }

    /**
     * Handles null and empty input as BluMonInfo.deserializeBluMonInfo does. A missing numeric key
     * makes Long.parseLong throw NumberFormatException and Float.parseFloat throw
     * NullPointerException.
     */
    public static BluMonitorData deserializeBluMonitorData(String serialize)
    {
        if ("null".equalsIgnoreCase(serialize) || StringUtils.isEmpty(serialize))
        {
            return null;
        }

        Map<String, String> map = deserialize(serialize);
        if (null == map)
        {
            return null;
        }

        BluMonitorData bluMonitorData = new BluMonitorData();
        // This goes through the compare-and-set that only raises from a fresh 0, so a negative
        // stored maximum comes back as 0.
        bluMonitorData.setMaxLatency(Long.parseLong(map.get("maxLatency")));
        bluMonitorData.setTotalLatency(Long.parseLong(map.get("totalLatency")));
        bluMonitorData.setXthPercentileLatency(Float.parseFloat(map.get("XthPercentileLatency")));
        bluMonitorData.setYthPercentileLatency(Float.parseFloat(map.get("YthPercentileLatency")));
        bluMonitorData.setSuccessOpsNum(Long.parseLong(map.get("successOpsNum")));
        bluMonitorData.setFailedOpsNum(Long.parseLong(map.get("failedOpsNum")));
        bluMonitorData.setOverThresholdXLatencyNum(Long.parseLong(map.get("overThresholdXLatencyNum")));
        bluMonitorData.setOverThresholdYLatencyNum(Long.parseLong(map.get("overThresholdYLatencyNum")));

        return bluMonitorData;
    }

    /**
     * Parses like BluMonInfo: pieces split on ';' and then ':' are kept only when they have
     * exactly two parts, and a later duplicate key overwrites an earlier one.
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
