/*
 * Contract for configuration holders that can be emptied, loaded and reloaded.
 */
package com.huawei.dap.util.config;

public interface IConfig {
    
    void clear();
    
    boolean load();

    boolean reload();
}
