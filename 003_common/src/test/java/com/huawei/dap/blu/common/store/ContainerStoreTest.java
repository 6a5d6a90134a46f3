/*
 * Tests the process-wide ContainerStore. Running and ready BLUs are kept apart, looked up by id
 * and version or by an "id-version" key, and matched through BluInfo equality, which ignores the
 * address. The second test runs updateContainerStore twice around a busy loop. It checks that the
 * monitor info this fills holds usage fractions and copies the thread, connection and task limits
 * from the detectors.
 */
package com.huawei.dap.blu.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.blu.common.asyntask.AsynTaskManager;
import com.huawei.dap.blu.common.detector.MetaspaceUsage;
import com.huawei.dap.blu.common.detector.ResStats;
import com.huawei.dap.util.bean.BluInfo;
import com.huawei.dap.util.bean.ContainerMonInfo;

import org.junit.Test;

public class ContainerStoreTest {

    @Test
    public void keepsOneBluPerIdAndVersion() {
        ContainerStore store = ContainerStore.getInstance();
        assertEquals("127.0.0.1:8080", store.getContainerInfo().getAddrress());
        BluInfo first = new BluInfo("storeBlu", "1.0", "127.0.0.1:8080");
        BluInfo second = new BluInfo("storeBlu", "1.0", "127.0.0.1:8081");
        store.addRunningBlu(first);
        // Same id and version as first, so by BluInfo equality it replaces first instead of being
        // added beside it.
        store.addRunningBlu(second);
        assertSame(second, store.getRunningBluInfo("storeBlu", "1.0"));
        assertSame(second, store.getRunningBluInfo("storeBlu-1.0"));
        assertEquals(1, store.getContainerInfo().getRunningBluList().stream().filter(second::equals).count());
        // A key with an extra segment or an empty version finds nothing, and a running BLU is not
        // also ready.
        assertNull(store.getRunningBluInfo("storeBlu-1.0-x"));
        assertNull(store.getRunningBluInfo("storeBlu", ""));
        assertNull(store.getReadyBluInfo("storeBlu", "1.0"));

        store.addReadyBlu(first);
        assertSame(first, store.getReadyBluInfo("storeBlu", "1.0"));
        // Removes second from the running list, since first equals it; removeReadyBlu(second)
        // likewise removes first, and a repeat call finds nothing left.
        assertTrue(store.removeRunningBlu(first));
        assertNull(store.getRunningBluInfo("storeBlu-1.0"));
        assertTrue(store.removeReadyBlu(second));
        assertFalse(store.removeReadyBlu(second));
        assertFalse(store.removeRunningBlu(null));
    }

    @Test
    public void updateFillsMonInfoFromTheDetectors() {
        ContainerStore store = ContainerStore.getInstance();
        // Set on the ResStats singleton so the update has known values to copy.
        ResStats.getInstance().setMaxThreads(200);
        ResStats.getInstance().setActiveConnections(3);
        // The first update sets a baseline, and the loop burns about 300 ms of CPU so the second
        // sees process time above zero; sum goes into the failure message, so the loop's work is
        // used.
        store.updateContainerStore();
        long sum = 0;
        for (long end = System.nanoTime() + 300_000_000L; System.nanoTime() < end;) {
            sum += end % 7;
        }
        store.updateContainerStore();
        ContainerMonInfo info = store.getContainerInfo().getMonInfo();
        // a fraction, not a percentage; the process and host counters are read one after the
        // other, so the process can run a few ticks ahead of the host and pass 1 slightly
        assertTrue(sum + " " + info.getCpuUsage(), info.getCpuUsage() > 0 && info.getCpuUsage() < 1.1);
        assertTrue(info.getExtCpuUsage() > 0 && info.getExtCpuUsage() <= 1);
        assertTrue(info.getHeapMemoryUsage() > 0 && info.getHeapMemoryUsage() < 1);
        // fractions also where the JVM sets no metaspace maximum, as in these tests
        assertTrue(String.valueOf(info.getMetaspaceUsage()), info.getMetaspaceUsage() > 0 && info.getMetaspaceUsage() <= 1);
        assertTrue(String.valueOf(info.getNonHeapMemoryUsage()),
                info.getNonHeapMemoryUsage() > 0 && info.getNonHeapMemoryUsage() <= 1);
        // -1 stands for no metaspace maximum here, the case the usage checks above cover.
        assertEquals(-1, MetaspaceUsage.getInstance().getMaxSize());
        assertEquals(AsynTaskManager.getInstance().lookup().getTasksCapacity(), info.getMaxAsynTasks());
        assertEquals(200, info.getMaxThreads());
        assertEquals(3, info.getActiveConnections());
    }
}
