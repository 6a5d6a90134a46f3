/*
 * Signs a client request for an app id, or verifies a server-side request.
 */
package com.huawei.dap.auth.rest.auth.algo;

public interface AuthAlgo {
    void handleClient(AuthRequest req, String appId) throws AuthException;

    void handleServer(AuthRequest req) throws AuthException;
}
