/*
 * Keeps a map from class loader to SyncListener behind one lazily created, shared instance.
 * Registering or unregistering for a loader happens under the write lock of a shared read-write
 * lock, which getLock also hands out. A listener that is replaced or removed is closed. Its close
 * call is told whether any listener still in the map uses the same key. The no-argument variants
 * use the current thread's context class loader as the map key.
 */
package com.huawei.dap.util.notify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps one sync listener per class loader.
 */
public class NotifyManager {
    static NotifyManager notifyManager = null;

    Map<ClassLoader, SyncListener> mapSyncLsnrs = new ConcurrentHashMap<ClassLoader, SyncListener>();

    /**
     * Only register and unRegister take this lock here, and they take its write side; other code
     * can reach it through getLock.
     */
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private NotifyManager() {}

    /**
     * The method is synchronized, so threads that race on the first call still get the same
     * instance.
     */
    public synchronized static NotifyManager getInstance() {
        if (null == notifyManager) {
            notifyManager = new NotifyManager();
        }
        return notifyManager;
    }

    /**
     * Description: returns the listener of the current thread's context class loader. <br>
     */
    public SyncListener getLsnrInstance() {
        return mapSyncLsnrs.get(Thread.currentThread()
                .getContextClassLoader());
    }

    public SyncListener getLsnrInstance(ClassLoader classLoader) {
        return mapSyncLsnrs.get(classLoader);
    }

    public ReentrantReadWriteLock getLock() {
        return lock;
    }

    public SyncListener register(SyncListener syncLsnr) {
        return register(Thread.currentThread().getContextClassLoader(),
                syncLsnr);
    }

    /**
     * Description: registers the listener for the class loader and closes the one it replaces. <br>
     */
    public SyncListener register(ClassLoader classLoader, SyncListener syncLsnr) {
        lock.writeLock().lock();
        try {
            SyncListener last_syncLsnr = null;
            // A null listener is never stored, and the method then returns null without changing
            // the map.
            if (null != syncLsnr) {
                last_syncLsnr = mapSyncLsnrs.put(classLoader, syncLsnr);
            }
            if (null != last_syncLsnr) {
                // This runs after the put, so the check also sees the new listener. If the new
                // listener has the same key as the old one, close receives true.
                last_syncLsnr.close(keyIsValid(last_syncLsnr));
            }
        } finally {
            lock.writeLock().unlock();
        }
        return syncLsnr;
    }

    /**
     * Linear scan over all mapped listeners that compares their keys with equals. It calls getkey
     * on each entry, so a listener whose key is null makes it throw.
     */
    private boolean keyIsValid(SyncListener syncLsnr) {
        String key = syncLsnr.getkey();

        for (Map.Entry<ClassLoader, SyncListener> entry : this.mapSyncLsnrs
                .entrySet()) {
            if (key.equals(entry.getValue().getkey())) {
                return true;
            }
        }
        return false;
    }

    public boolean unRegister() {
        return unRegister(Thread.currentThread().getContextClassLoader());
    }

    /**
     * Description: removes and closes the listener of the class loader. <br>
     */
    public boolean unRegister(ClassLoader classLoader) {
        lock.writeLock().lock();
        try {
            SyncListener last_syncLsnr = null;
            last_syncLsnr = mapSyncLsnrs.remove(classLoader);
            if (null != last_syncLsnr) {
                last_syncLsnr.close(keyIsValid(last_syncLsnr));
            }
        } finally {
            lock.writeLock().unlock();
        }
        // It returns true even when no listener was registered for the loader.
        return true;
    }
}
