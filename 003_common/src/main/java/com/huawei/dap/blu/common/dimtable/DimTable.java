/*
 * Base class for dimension-table caches whose contents are held in two static maps shared by every
 * instance; subclasses supply how tables are read and freed. Each instance owns a SyncWatcher
 * whose callback delegates to freeDimTable, and the callback logs and returns false when freeing
 * throws.
 */
package com.huawei.dap.blu.common.dimtable;

import com.huawei.dap.util.notify.SyncWatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DimTable {

    private static Logger log = LoggerFactory.getLogger(DimTable.class);

    class DimTblWatcher implements SyncWatcher {
        public boolean callback(String zkAddr, String tableName, String version) {
            log.info("Table {} need to be clear up.", tableName);
            try {
                freeDimTable(zkAddr, tableName, version);
                return true;
            } catch (Exception e) {
                log.error("Table " + tableName + " clear up failed.", e);
                return false;
            }
        }
    }

    /**
     * Three levels of string keys above a string-to-string map; the subclasses decide what each
     * level means.
     */
    protected static final ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<String, Map<String, String>>>> DIM_TABLES = new ConcurrentHashMap<>();
    /**
     * Per-key control information, kept static like DIM_TABLES so every subclass instance sees the
     * same entries.
     */
    protected static final ConcurrentHashMap<String, ConcurrentHashMap<String, String>> DIM_TABLES_CTL_INFO = new ConcurrentHashMap<>();
    protected DimTblWatcher watcher = new DimTblWatcher();

    public DimTable() {
        log.info("Init DimTable.");
    }

    public abstract Map<String, String> readDimTableInfo(String zkAddr, List<String> tableList) throws Exception;

    public abstract void freeDimTable(String zkAddr, String tableName, String version) throws Exception;

}
