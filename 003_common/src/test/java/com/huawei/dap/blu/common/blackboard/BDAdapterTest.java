/*
 * Drives BDAdapter against a recording blackboard client and checks three things: the calls it
 * forwards, the change notices it sends to watchers found by ServiceLoader, and what it clears on
 * destroy. One Client is handed to BDAdapter once for the whole class and reset before every test,
 * so both tests share it and each destroys its own BLU at the end. The first test follows one BLU
 * through init, glance, repeated writes, recover, two content updates and destroy. The second
 * shows how an unavailable or failing client makes writes throw, and how a pending glance is sent
 * later by notifyToGlance.
 */
package com.huawei.dap.blu.common.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.dap.blu.common.blackboard.helper.BluBDCache;
import com.huawei.dap.blu.common.blackboard.helper.InstBDCache;
import com.huawei.dap.blu.common.blackboard.itf.BlackboardWatcher;
import com.huawei.dap.blu.common.blackboard.itf.InstBDClientItf;
import com.huawei.dap.util.exception.OperateFailedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BDAdapterTest {
    /** The blackboard client a caller hands in; it logs each call and can be made unavailable or failing. */
    static class Client implements InstBDClientItf {
        /**
         * Each call that got through, in order, as one string; a call made while failing throws
         * before it is recorded, so a failed call leaves no trace here.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * What isAvailable returns; failing instead makes write, addBD, removeBD and glance all
         * throw OperateFailedException, since each goes through call.
         */
        volatile boolean available = true;
        volatile boolean failing;

        public void write(String blu, Map<String, String> contents, boolean isChanged) throws OperateFailedException {
            call("write " + blu + " " + contents + " " + isChanged);
        }

        public void addBD(String blu) throws OperateFailedException {
            call("add " + blu);
        }

        public void removeBD(String blu) throws OperateFailedException {
            call("remove " + blu);
        }

        public boolean isAvailable() {
            return available;
        }

        public void glance(String blu) throws OperateFailedException {
            call("glance " + blu);
        }

        private void call(String call) throws OperateFailedException {
            if (failing) {
                throw new OperateFailedException("blackboard down: " + call);
            }
            calls.add(call);
        }
    }

    /** Registered in META-INF/services. */
    public static class Watcher implements BlackboardWatcher {
        /**
         * Static because ServiceLoader builds its own instance, so the test cannot hold it; each
         * notice is stored as sorted copies of the three maps so the string does not depend on map
         * order.
         */
        static final List<String> SEEN = new ArrayList<>();

        public void onChange(Map<String, String> all, Map<String, String> news, Map<String, String> deleted) {
            SEEN.add(new TreeMap<>(all) + " " + new TreeMap<>(news) + " " + new TreeMap<>(deleted));
        }
    }

    /** Registered in META-INF/services; its failure must not keep the others from being told. */
    public static class BrokenWatcher implements BlackboardWatcher {
        public void onChange(Map<String, String> all, Map<String, String> news, Map<String, String> deleted) {
            throw new IllegalStateException("watcher bug");
        }
    }

    /**
     * One client for the whole class: setBlackboardClient runs only once, in handInClient, so
     * every test talks to this same object.
     */
    private static final Client CLIENT = new Client();

    @BeforeClass
    public static void handInClient() {
        BDAdapter.setBlackboardClient(CLIENT);
    }

    @Before
    public void resetClient() {
        // Clears the log and both flags before each test, so a failing or unavailable state left
        // by one test does not leak into the next.
        CLIENT.calls.clear();
        CLIENT.available = true;
        CLIENT.failing = false;
    }

    /**
     * Takes keys and values in alternating order into a sorted map, so map("k", "v") prints as
     * {k=v}, the form the client log is compared against.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void writesToClientAndNotifiesWatchersOfChanges() throws Exception {
        BDAdapter.initBluBDAdpter("order");
        BDAdapter.glanceBD("order");
        BDAdapter.write("order", map("k", "v"));
        // The same contents a second time reach the client with isChanged false.
        BDAdapter.write("order", map("k", "v"));
        // recover sends the contents again with isChanged true, the last entry in the expected
        // log.
        BDAdapter.recover();
        assertEquals(Arrays.asList("add order", "glance order", "write order {k=v} true",
            "write order {k=v} false", "write order {k=v} true"), CLIENT.calls);

        // Loads Watcher and BrokenWatcher; BrokenWatcher throws on every notice, yet Watcher still
        // records both notices and notifyContentsChange still returns true.
        BDWatcherStore.getInstance().addWatchers("order", ServiceLoader.load(BlackboardWatcher.class));
        BluBDCache.getInstance().updateBluBDContents("order", map("a", "1", "b", "2"));
        assertTrue(BDAdapter.notifyContentsChange("order"));
        // Second update: b changes to 3, c is added and a disappears, so the notice carries all
        // {b=3, c=4}, news {b=3, c=4} and deleted {a=1}; the changed b counts as new along with
        // the added c.
        BluBDCache.getInstance().updateBluBDContents("order", map("b", "3", "c", "4"));
        assertTrue(BDAdapter.notifyContentsChange("order"));
        assertEquals(Arrays.asList("{a=1, b=2} {a=1, b=2} {}", "{b=3, c=4} {b=3, c=4} {a=1}"), Watcher.SEEN);

        // Destroy sends remove to the client and drops the BLU's watchers and its entries in both
        // caches.
        BDAdapter.destroyBluBDAdpter("order");
        assertEquals("remove order", CLIENT.calls.get(CLIENT.calls.size() - 1));
        assertNull(BDWatcherStore.getInstance().getWatchers("order"));
        assertTrue(InstBDCache.getInstance().getAllWrittenContents("order").isEmpty());
        assertTrue(BluBDCache.getInstance().getAllReadContents("order").isEmpty());
    }

    @Test
    public void unavailableClientFailsWriteAndGlanceIsRetried() throws Exception {
        // While the client is unavailable, init and glance send nothing to it (neither add nor
        // glance shows in the final log), and the write throws instead of reaching it.
        CLIENT.available = false;
        BDAdapter.initBluBDAdpter("pay");
        BDAdapter.glanceBD("pay");
        try {
            BDAdapter.write("pay", map("k", "v"));
            fail("write reached an unavailable blackboard");
        } catch (OperateFailedException expected) {
        }
        CLIENT.available = true;
        // Available but failing: the glance that notifyToGlance sends throws inside the client and
        // is not logged, and the write's OperateFailedException reaches the caller.
        CLIENT.failing = true;
        BDAdapter.notifyToGlance();
        try {
            BDAdapter.write("pay", map("k", "v"));
            fail("failed write was not passed on");
        } catch (OperateFailedException expected) {
        }
        CLIENT.failing = false;
        // The first healthy notifyToGlance logs the one pending glance; the second adds nothing,
        // so a glance that went through is not sent again.
        BDAdapter.notifyToGlance();
        BDAdapter.notifyToGlance();
        // a failed write is not remembered, so the same contents still count as changed
        BDAdapter.write("pay", map("k", "v"));
        assertEquals(Arrays.asList("glance pay", "write pay {k=v} true"), CLIENT.calls);
        // Destroyed so the shared caches and client hold nothing for pay in later tests.
        BDAdapter.destroyBluBDAdpter("pay");
    }
}
