/*
 * NotifyManager keeps one SyncListener per class loader. Registering a new one closes the one it
 * replaces, passing true only when both share a key. unRegister closes the last one with false and
 * forgets the loader.
 */
package com.huawei.dap.util.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotifyManagerTest {
    /**
     * Records each close as name:keyValid, in call order.
     */
    private final List<String> closed = new ArrayList<>();

    private SyncListener listener(String name, String key) {
        return new SyncListener() {
            @Override
            public SyncWatcher registerWatcher(String k, SyncWatcher syncWatcher) {
                return syncWatcher;
            }

            @Override
            public boolean unRegisterWatcher(String k) {
                return true;
            }

            @Override
            public String getkey() {
                return key;
            }

            @Override
            public void close(boolean keyValid) {
                closed.add(name + ":" + keyValid);
            }
        };
    }

    @Test
    public void keepsOneListenerPerLoader() {
        NotifyManager manager = NotifyManager.getInstance();
        // A fresh loader keeps this test clear of listeners that other tests registered on the
        // singleton.
        ClassLoader loader = new URLClassLoader(new URL[0]);
        manager.register(loader, listener("first", "zk1"));
        SyncListener second = manager.register(loader, listener("second", "zk1"));
        assertSame(second, manager.getLsnrInstance(loader));
        // A different key, so second is closed with false; unRegister then closes third with
        // false.
        manager.register(loader, listener("third", "zk2"));
        manager.unRegister(loader);
        assertEquals("[first:true, second:false, third:false]", closed.toString());
        assertNull(manager.getLsnrInstance(loader));
    }
}
