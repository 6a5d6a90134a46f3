package com.huawei.dap.util.security;

import com.huawei.dap.util.dispatch.Dispatchable;
import com.huawei.dap.util.dispatch.support.HttpPostDispatcher;
import com.huawei.dap.util.dispatch.support.HttpsPostDispatcher;

public final class SecurityProxy {

	/**
	 * create Dispatchable instance
	 * @param connectTimeout
	 * @param socketTimeout
	 * @param caller
	 * @param sslEnabled
	 * @return
	 */
    public static Dispatchable newInstance(int connectTimeout,
                                 int socketTimeout, Class<?> caller, boolean sslEnabled) {
        // sslEnabled chooses HTTPS or HTTP. The timeouts and caller are passed through unchanged.
        if (sslEnabled) {
            return new HttpsPostDispatcher(connectTimeout, socketTimeout, caller);
        }

        return new HttpPostDispatcher(connectTimeout, socketTimeout, caller);
    }
    
    /**
     * create Dispatchable instance
     * @param connectTimeout
     * @param socketTimeout
     * @param sslEnabled
     * @return
     */
    public static Dispatchable newInstance(int connectTimeout, int socketTimeout, boolean sslEnabled) {
        // SecurityProxy.class stands as the caller when none is given.
        return SecurityProxy.newInstance(connectTimeout, socketTimeout, SecurityProxy.class, sslEnabled);
    }

}
