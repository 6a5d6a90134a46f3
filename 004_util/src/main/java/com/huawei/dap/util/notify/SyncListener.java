/*
 * Abstract listener that keeps string-keyed maps of instances and watchers and registers or
 * unregisters SyncWatchers by key. It reports its own key and is closed with a flag saying whether
 * that key is still in use.
 */
package com.huawei.dap.util.notify;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SyncListener {
    protected Map<String, Object> mapZkInstans = new ConcurrentHashMap<String, Object>();

    /**
     * Unlike the map above, this one is a plain HashMap, so subclasses that share it between
     * threads must synchronize access themselves.
     */
    protected Map<String, Object> mapWatchers = new HashMap<String, Object>();

    public abstract SyncWatcher registerWatcher(String key,
                                                SyncWatcher syncWatcher) throws Exception;

    public abstract boolean unRegisterWatcher(String key);

    public abstract String getkey();

    public abstract void close(boolean keyValid);
}
