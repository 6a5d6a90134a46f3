/*
 * Supplies the current target object and switches to another after a failure.
 */
package com.huawei.dap.blu.common.retry;

public interface FailoverProxyProvider<T> {

    T getProxy();

    void performFailover(T currentProxy);
}
