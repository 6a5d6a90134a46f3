/*
 * Process-wide registry of blu lifecycles keyed by "id-version" and created eagerly. Adds and
 * removes run under one lock, which getLock exposes so callers can join their own steps to it.
 * Removing a lifecycle also drops the health state listeners stored under the same key.
 */
package com.huawei.dap.blu.common.lifecycle;

import com.huawei.dap.blu.common.BluLifeCycle;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifeCycleStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(LifeCycleStore.class);

    private final Object lock = new Object();

    private HashMap<String, BluLifeCycle> lifeCycleMap = new HashMap<String, BluLifeCycle>();

    /**
     * Whether the BluLifeCycleServlet exists.
     */
    private boolean lifeCycleServletExists = false;
    private static LifeCycleStore store = new LifeCycleStore();

    private LifeCycleStore() {

    }

    public static LifeCycleStore getCycleStoreInstance() {
        return store;
    }

    public void addLifeCycle(BluLifeCycle blu, String bluId, String bluVersion) {
        synchronized (lock) {
            // For id "order" and version "1.0" the key is "order-1.0"; containsBlu must be given
            // this combined form.
            String key = bluId + "-" + bluVersion;
            lifeCycleMap.put(key, blu);
            LOGGER.info("lifecycle map store:{}", lifeCycleMap);
        }
    }

    public void removeLifeCycle(String id, String version) {
        synchronized (lock) {
            lifeCycleMap.remove(id + "-" + version);
            HealthStateListenerStore.getInstance().removeListeners(id + "-" + version);
        }
    }

    /**
     * Returns null rather than an empty map when nothing is stored; the clone is shallow, so it
     * shares the lifecycle objects.
     */
    public HashMap<String, BluLifeCycle> getLifeCycleMapClone() {
        if (!lifeCycleMap.isEmpty()) {
            return (HashMap<String, BluLifeCycle>) lifeCycleMap.clone();
        }
        return null;
    }

    public Object getLock() {
        return lock;
    }

    public boolean containsBlu(String bluName) {
        return lifeCycleMap.containsKey(bluName);
    }

    public boolean isLifeCycleServletExists() {
        return lifeCycleServletExists;
    }

    public void setLifeCycleServletExists(boolean lifeCycleServletExists) {
        this.lifeCycleServletExists = lifeCycleServletExists;
    }

}
