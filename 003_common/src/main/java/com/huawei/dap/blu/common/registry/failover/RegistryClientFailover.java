/*
 * Calls a registry client method by reflection and fails over between clients until a call returns
 * true or the retry policy gives up. The current client lives in the inherited currentProxy field;
 * after each failed attempt the handler asks the RegistryRetryPolicy, then has the
 * RegistryFailoverProxyProvider advance and reads the new client back. A false result, a
 * non-boolean result and any exception all count as failures.
 */
package com.huawei.dap.blu.common.registry.failover;

import com.huawei.dap.blu.common.config.ContainerConfig;
import com.huawei.dap.blu.common.retry.RetryInvocationHandler;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryClientFailover extends RetryInvocationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryClientFailover.class);

    public RegistryClientFailover(ContainerConfig conf) {
        super(new RegistryFailoverProxyProvider(conf), new RegistryRetryPolicy(conf));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Attempts are counted from 1, so the first policy check passes 2; with the default limit
        // of 2 that allows one failover, two calls in all.
        int retries = 1;
        while (true) {
            try {
                LOGGER.info("try to connect the {} and invoke the method {} with args {}.", this.currentProxy,
                    method, args);
                boolean success = (boolean) method.invoke(this.currentProxy, args);
                if (success == true) {
                    return success;
                }
                LOGGER.error("invoke method {}, get the return result {}, try to failover.", method, success);
            } catch (Exception e) {
                LOGGER.warn("invoke method {} failed.", method);
                LOGGER.warn("exception:", e);
            }
            
            if (!this.retryPolicy.shouldRetry(null, ++retries).shouldRetry) {
                LOGGER.error("invoke the method {}, has retried {} times, exit the retry.", method, retries - 1);
                break;
            }
            this.proxyProvider.performFailover(this.currentProxy);
            this.currentProxy = this.proxyProvider.getProxy();
            LOGGER.warn("invoke the method {} failed, try to failover {}, has retried {} times .", method,
                this.currentProxy, retries - 1);
        }
        
        // Reached only when the policy refuses, so callers get null rather than false.
        return null;
    }
}
