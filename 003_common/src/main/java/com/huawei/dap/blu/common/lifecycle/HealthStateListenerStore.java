/*
 * Keeps, per blu key, the set of health state listeners loaded through a ServiceLoader, as one
 * process-wide instance created on first use by the holder class. The public addListeners first
 * hands the lifecycle to every loaded listener so each can set its enabled flag, then the private
 * overload walks the loader again and stores only those that report enabled. LifeCycleStore calls
 * removeListeners with an "id-version" key, so listeners must be added under that same key to be
 * dropped with their lifecycle.
 */
package com.huawei.dap.blu.common.lifecycle;

import com.huawei.dap.blu.common.BluLifeCycle;

import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthStateListenerStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(HealthStateListenerStore.class);

    /**
     * A missing key means nothing was added for that blu or it was removed, and getListeners then
     * returns null rather than an empty set.
     */
    private ConcurrentHashMap<String, Set<HealthStateListener>> store = new ConcurrentHashMap<String, Set<HealthStateListener>>();

    public static HealthStateListenerStore getInstance() {
        return InstanceGenerator.instance;
    }

    public void addListeners(BluLifeCycle bluLifeCycle, String blu,
            ServiceLoader<HealthStateListener> healthStateListenerLoader) {
        if (bluLifeCycle == null) {
            throw new IllegalArgumentException("BluLifeCycle can no be null!");
        }
        for (HealthStateListener listener : healthStateListenerLoader) {
            listener.setListenerEnabled(bluLifeCycle);
        }
        // The second pass sees the same listener objects, because ServiceLoader caches the
        // providers its earlier iteration created.
        addListeners(blu, healthStateListenerLoader);
    }

    public Set<HealthStateListener> getListeners(String blu) {
        return store.get(blu);
    }

    public void removeListeners(String bluId) {
        LOGGER.info("try to remove HealthStateListeners of " + bluId);
        store.remove(bluId);
    }

    private HealthStateListenerStore() {
    }

    private void addListeners(String bluId, ServiceLoader<HealthStateListener> healthStateListenerLoader) {
        Set<HealthStateListener> oldListeners = store.get(bluId);
        // Calling add again for a known key merges the enabled listeners into the existing set.
        if (null == oldListeners) {
            oldListeners = new HashSet<HealthStateListener>();
            store.put(bluId, oldListeners);
        }
        for (HealthStateListener listener : healthStateListenerLoader) {
            if (listener.isListenerEnabled()) {
                LOGGER.info("blu name:" + bluId + "  HealthStateListener:" + listener.getClass());
                oldListeners.add(listener);
            }
        }
    }

    private static class InstanceGenerator {
        static HealthStateListenerStore instance = new HealthStateListenerStore();
    }

}
