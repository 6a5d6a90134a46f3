/*
 * Checks the BluMonInfo and BluMonitorData counters, their semicolon-separated text form, and the
 * parsing of that text back into an object that prints the same.
 */
package com.huawei.dap.util.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BluMonInfoTest {
    @Test
    public void monInfoCountsAndReadsBack() {
        BluMonInfo info = new BluMonInfo();
        // Four latencies give a total of 50+100+500+601 = 1251, a max of 601, a min of 50 and an
        // average of 1251/4 = 312.75, shown as 312; the three bucket counts split them one, two
        // and one.
        for (long latency : new long[] {50, 100, 500, 601}) {
            info.updateLatnecy(latency);
        }
        info.incFailedOps();
        // Two increments and one decrement leave 1 current request, with a peak of 2.
        info.incConcurrentReqs();
        info.incConcurrentReqs();
        info.decConcurrentReqs();
        info.setHealthy(true);
        assertEquals(
            "numSuccessOps:4;numFailedOps:1;totalLatency:1251;maxLatency:601;minLatency:50;avgLatency:312;"
                + "concurrentRequests:1;maxCouncurrentReqs:2;healthy:true;numHigherLatency:1;numMiddleLatency:2;"
                + "numLowerLatency:1;deployStatus:deploying;operationStatus:stopped", info.toString());
        assertEquals(info.toString(), BluMonInfo.deserializeBluMonInfo(info.toString()).toString());
        // doUpdate resets the per-period figures: max latency drops to 0, the next latency becomes
        // the minimum, and the peak concurrency falls back to the current 1.
        info.doUpdate();
        assertEquals(0, info.getMaxLatency());
        info.updateLatnecy(70);
        assertEquals(70, info.getMinLatency());
        assertEquals(1, info.getMaxConcurrentReqs());
        // The text "null" parses to null, as an empty string does for BluMonitorData below.
        assertNull(BluMonInfo.deserializeBluMonInfo("null"));
    }

    @Test
    public void monitorDataCountsAndReadsBack() {
        BluMonitorData data = new BluMonitorData();
        // Two successes of 30 and 10 give a max of 30 and a total of 40.
        data.recordSuccess(30);
        data.recordSuccess(10);
        data.increFailedOpsNum();
        data.increOverThresholdXLatencyNum();
        data.increOverThresholdYLatencyNum();
        data.setXthPercentileLatency(12.5f);
        String text = "maxLatency:30;totalLatency:40;XthPercentileLatency:12.5;YthPercentileLatency:0.0;"
            + "successOpsNum:2;failedOpsNum:1;overThresholdXLatencyNum:1;overThresholdYLatencyNum:1";
        assertEquals(text, data.toString());
        assertEquals(text, BluMonitorData.deserializeBluMonitorData(text).toString());
        assertNull(BluMonitorData.deserializeBluMonitorData(""));
    }
}
