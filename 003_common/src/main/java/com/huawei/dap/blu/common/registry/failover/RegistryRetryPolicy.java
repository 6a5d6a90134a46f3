/*
 * Stops retrying once the attempt number passes the configured maximum, ignoring the exception.
 * With the default of 2, attempt 2 is retried and attempt 3 is refused.
 */
package com.huawei.dap.blu.common.registry.failover;

import com.huawei.dap.blu.common.config.ContainerConfig;
import com.huawei.dap.blu.common.retry.RetryPolicy;

public class RegistryRetryPolicy implements RetryPolicy {

    private int maxFailovers;

    public RegistryRetryPolicy(ContainerConfig conf) {
        this.maxFailovers = conf.getIntProp("registration.authority.max.failover.times", 2);
    }

    public RegistryRetryPolicy(int maxFailovers) {
        this.maxFailovers = maxFailovers;
    }

    @Override
    public RetryAction shouldRetry(Exception e, int retries) {
        if (retries > this.maxFailovers) {
            return new RetryAction(false);
        }
        return new RetryAction(true);
    }
}
