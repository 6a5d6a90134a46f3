package com.huawei.dap.util.notify;

/**
 * Receives change notifications for a sync key.
 */
public interface SyncWatcher {
    /**
     * Description: called when the value of a sync key changes.<br>
     */
    boolean callback(String syncKey, String oldValue, String newValue);
}
