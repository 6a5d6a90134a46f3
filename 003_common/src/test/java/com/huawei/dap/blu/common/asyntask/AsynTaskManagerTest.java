/*
 * Exercises the singleton AsynTaskManager through its lifecycle: submit is refused before init and
 * after shutdown, submitted tasks run, and a periodic scan cancels tasks past their timeout while
 * calling keep-alive on the rest. Task counts each hook call so the tests can see what the manager
 * did. Both tests share the singleton, so the second test measures the task count against its
 * starting value.
 */
package com.huawei.dap.blu.common.asyntask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.blu.common.config.ContainerConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class AsynTaskManagerTest {
    /** Counts its hooks; doCall waits up to runMillis or until released. */
    static class Task extends AsynTask<String> {
        /**
         * Counting down release lets doCall return early instead of waiting out runMillis.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger calls = new AtomicInteger();
        final AtomicInteger cancels = new AtomicInteger();
        final AtomicInteger alives = new AtomicInteger();
        final long runMillis;
        boolean failPreSubmit;
        boolean declinePreSubmit;

        /**
         * In these tests a zero timeout leaves a task uncancelled, while 100 ms gets it cancelled
         * at the next scan.
         */
        Task(long runMillis, long timeoutMillis) {
            super(timeoutMillis, TimeUnit.MILLISECONDS);
            this.runMillis = runMillis;
        }

        protected String taskType() {
            return "test";
        }

        /**
         * Throwing and returning false are both ways to refuse submission.
         */
        protected boolean doPreSubmit() throws Exception {
            if (failPreSubmit) {
                throw new Exception("refused");
            }
            return !declinePreSubmit;
        }

        protected String doCall() throws Exception {
            calls.incrementAndGet();
            release.await(runMillis, TimeUnit.MILLISECONDS);
            return "done";
        }

        protected void doPostCancel() {
            cancels.incrementAndGet();
        }

        protected void doKeepAlive() {
            alives.incrementAndGet();
        }
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a timeout
     * fails the test.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void runsTasksCancelsTimedOutOnesAndKeepsOthersAlive() throws Exception {
        AsynTaskManager manager = AsynTaskManager.getInstance();
        ContainerConfig config = ContainerConfig.getInstance();
        // Before init, submit is refused.
        assertFalse(manager.submit(new Task(0, 0)));
        manager.init();
        Task stuck = new Task(10000, 100);
        Task busy = new Task(10000, 0);
        try {
            // Pool capacity and scan period come from ContainerConfig.
            assertEquals(config.getIntProp("asyntask.pool.size.max"), (Integer) manager.lookup().getTasksCapacity());
            assertEquals(config.getIntProp("asyntask.scan.period").longValue(), manager.getScanPeriod());
            Task quick = new Task(200, 0);
            assertTrue(manager.submit(quick));
            // The task is counted while it runs and drops out of the count once done.
            assertEquals(1, manager.lookup().getTasksRealCount());
            waitUntil(() -> manager.lookup().getTasksRealCount() == 0);
            assertEquals(1, quick.calls.get());

            assertTrue(manager.submit(stuck));
            assertTrue(manager.submit(busy));
            // Long enough for stuck to pass its 100 ms timeout while both tasks still run.
            Thread.sleep(300);
            // the scan period is a minute; a restart starts a new scanner, which scans at once
            manager.shutdown();
            assertFalse(manager.submit(new Task(0, 0)));
            manager.init();
            // After the rescan, stuck is cancelled once, and busy, with its zero timeout, gets one
            // keep-alive and stays counted.
            waitUntil(() -> stuck.cancels.get() == 1 && busy.alives.get() == 1);
            assertEquals(0, busy.cancels.get());
            assertEquals(1, manager.lookup().getTasksRealCount());
        } finally {
            // Releasing busy lets its doCall return so it doesn't wait out its ten seconds.
            busy.release.countDown();
            manager.shutdownNow();
        }
        assertFalse(manager.submit(new Task(0, 0)));
    }

    @Test
    public void refusesNullAndTasksFailingPreSubmit() throws Exception {
        AsynTaskManager manager = AsynTaskManager.getInstance();
        manager.init();
        try {
            // Other tests may leave tasks in the shared manager, so the check compares against
            // this starting count.
            int before = manager.lookup().getTasksRealCount();
            assertFalse(manager.submit(null));
            Task refused = new Task(0, 0);
            refused.failPreSubmit = true;
            assertFalse(manager.submit(refused));
            Task declined = new Task(0, 0);
            declined.declinePreSubmit = true;
            assertFalse(manager.submit(declined));
            // Gives any wrongly queued task time to run before checking that no doCall happened.
            Thread.sleep(100);
            assertEquals(0, refused.calls.get() + declined.calls.get());
            assertEquals(before, manager.lookup().getTasksRealCount());
        } finally {
            manager.shutdown();
        }
    }
}
