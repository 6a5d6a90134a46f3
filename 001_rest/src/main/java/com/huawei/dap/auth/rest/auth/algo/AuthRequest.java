/*
 * Request view that HMAC signing reads: method, URL, query, payload, headers and an auth-parameter
 * map.
 */
package com.huawei.dap.auth.rest.auth.algo;

import java.util.Map;

public interface AuthRequest {
    String getMethod();

    String getUrl();

    String getQuery();

    String getPayload();

    String getHeader(String key);

    Map<String, String> getAuthParams();
}
