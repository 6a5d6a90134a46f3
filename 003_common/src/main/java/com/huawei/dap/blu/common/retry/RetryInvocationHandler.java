/*
 * Base for failover handlers holding a proxy provider, a retry policy and the current target,
 * which the constructor fetches from the provider before any call.
 */
package com.huawei.dap.blu.common.retry;

import java.lang.reflect.Method;

public abstract class RetryInvocationHandler {

    protected FailoverProxyProvider proxyProvider;
    protected RetryPolicy retryPolicy;
    protected Object currentProxy;

    public RetryInvocationHandler(FailoverProxyProvider proxyProvider, RetryPolicy retryPolicy) {
        this.proxyProvider = proxyProvider;
        this.retryPolicy = retryPolicy;
        currentProxy = proxyProvider.getProxy();
    }

    public abstract Object invoke(Object proxy, Method method, Object[] args);
}
