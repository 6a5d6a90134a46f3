/*
 * Fixed-value AuthRequest built from constructor arguments, with no servlet behind it. The no-arg
 * constructor leaves every field null except an empty parameter map.
 */
package com.huawei.dap.auth.rest.request;

import java.util.HashMap;
import java.util.Map;

public class AuthRequestImpl extends AbstractAuthRequest {
    private String method = null;
    private String url = null;
    private String appid = null;
    private String payload = null;
    private String timestamp = null;
    private Map<String, String> authParams = new HashMap<>();


    public AuthRequestImpl() {

    }

    public AuthRequestImpl(String method, String url, String appid, String payload, String timestamp,
            Map<String, String> authParams) {
        this.method = method;
        this.url = url;
        this.appid = appid;
        this.payload = payload;
        this.timestamp = timestamp;
        // The map is stored as given, not copied, and may be null.
        this.authParams = authParams;
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getQuery() {
        // Always null here, as is every header from getHeader, so only the method, url, payload
        // and auth parameters carry data.
        return null;
    }

    @Override
    public String getPayload() {
        return this.payload;
    }

    public String getAppid() {
        return this.appid;
    }


    public String getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String getHeader(String header) {
        return null;
    }

    @Override
    public Map<String, String> getAuthParams() {
        return this.authParams;
    }

}
