/*
 * Listener contract: receives boolean health states and decides from a lifecycle whether it is
 * enabled.
 */
package com.huawei.dap.blu.common.lifecycle;

import com.huawei.dap.blu.common.BluLifeCycle;

public interface HealthStateListener {
    public void handleHealthState(boolean healthState);

    public void setListenerEnabled(BluLifeCycle bluLifeCycle);

    public boolean isListenerEnabled();
}
