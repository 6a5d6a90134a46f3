/*
 * Checks that a DimTable's watcher callback passes the address, table and version on to
 * freeDimTable and reports the outcome: true when freeing succeeds, false when it throws.
 */
package com.huawei.dap.blu.common.dimtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DimTableTest {
    @Test
    public void watcherFreesTableAndAnswersWhetherItWorked() {
        List<String> freed = new ArrayList<>();
        // freeDimTable fails only for the table named locked; readDimTableInfo only returns null.
        DimTable table = new DimTable() {
            @Override
            public Map<String, String> readDimTableInfo(String zkAddr, List<String> tableList) {
                return null;
            }

            @Override
            public void freeDimTable(String zkAddr, String tableName, String version) throws Exception {
                if ("locked".equals(tableName)) {
                    throw new Exception("table in use");
                }
                freed.add(zkAddr + " " + tableName + " " + version);
            }
        };
        assertTrue(table.watcher.callback("localhost:2181", "users", "v2"));
        assertFalse(table.watcher.callback("localhost:2181", "locked", "v2"));
        // Only the first call is recorded, because the throwing one never reaches add.
        assertEquals(Collections.singletonList("localhost:2181 users v2"), freed);
    }
}
