package com.huawei.dap.blu.common.retry;

public interface RetryPolicy {
    
    /**
     * Immutable answer from a policy. RegistryClientFailover reads only shouldRetry, so
     * delayMillis and reason have no effect there.
     */
    static class RetryAction {
        // Indicates whether to retry or not
        public final boolean shouldRetry;

        // Time to wait in milliseconds before the next retry
        public final long delayMillis;

        // Explanation for the action taken
        public final String reason;

        public RetryAction(boolean shouldRetry) {
            // The delay defaults to 0 and the reason to null.
            this(shouldRetry, 0, null);
        }

        public RetryAction(boolean shouldRetry, long delayTime) {
            this(shouldRetry, delayTime, null);
        }

        public RetryAction(boolean shouldRetry, long delayTime, String reason) {
            this.shouldRetry = shouldRetry;
            this.delayMillis = delayTime;
            this.reason = reason;
        }
    }

    /**
     * shouldRetry determines whether to retry and when to retry the failed
     * invocation based on the exception received by the method invocation.
     */
    RetryAction shouldRetry(Exception e, int failover);
}
