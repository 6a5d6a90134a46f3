/*
 * Holds per-request state for the current thread. A ThreadLocal points at one RestContext, and its
 * map stores the app id, request id, response status, error code, auth key version and auth state
 * under RestContextParam keys. A handler creates and installs the context, and later code reads or
 * fills it through getCurrent. clearCurrent must run when the thread finishes, or a pooled thread
 * carries the context into its next request.
 */
package com.huawei.dap.auth.rest.context;

import com.huawei.dap.auth.rest.StatusCode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RestContext {
    private static final ThreadLocal<RestContext> CURRENT = new ThreadLocal<>();

    /**
     * The value comes from nanoTime, so it only means something as a difference from another
     * nanoTime reading.
     */
    private final long startTime = System.nanoTime();

    /**
     * ConcurrentHashMap rejects null keys and values, so every setter here throws
     * NullPointerException when it is given null.
     */
    private final Map<String, Object> contextParams = new ConcurrentHashMap<>();

    public RestContext() {
        // default auth state
        contextParams.put(RestContextParam.REQ_AUTH_STATE, RestContextParam.REQ_UNAUTH);
    }

    public static RestContext getCurrent() {
        return CURRENT.get();
    }

    public static void setCurrent(RestContext context) {
        CURRENT.set(context);
    }

    /**
     * Unlike setCurrent, this keeps an existing context and creates one only when the thread has
     * none.
     */
    public static RestContext getOrSetCurrent() {
        RestContext context = CURRENT.get();
        if (context == null) {
            context = new RestContext();
            CURRENT.set(context);
        }
        return context;
    }

    public static void clearCurrent() {
        CURRENT.remove();
    }

    public void setAuthorized() {
        contextParams.put(RestContextParam.REQ_AUTH_STATE, RestContextParam.REQ_AUTHED);
    }

    public boolean isAuthorized() {
        // The state is never null, because the constructor seeds it, and the cast unboxes the
        // stored Integer.
        return (int) contextParams.get(RestContextParam.REQ_AUTH_STATE) == RestContextParam.REQ_AUTHED;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setContextParam(String paramName, Object paramValue) {
        contextParams.put(paramName, paramValue);
    }

    public Object getContextParam(String paramName) {
        return contextParams.get(paramName);
    }

    public String getAppId() {
        return (String) getContextParam(RestContextParam.APP_ID);
    }

    public void setAppId(String appId) {
        setContextParam(RestContextParam.APP_ID, appId);
    }

    public long getResponseStatus() {
        Object status = getContextParam(RestContextParam.RESPONSE_STATUS);
        // With no status stored, this falls back to the server error code, for example for a
        // request that failed before any response was built.
        return (status != null) ? (long) status : StatusCode.SERVER_ERROR_STATUS_CODE.getCode();
    }

    public void setResponseStatus(long responseStatus) {
        setContextParam(RestContextParam.RESPONSE_STATUS, responseStatus);
    }

    public String getErrorCode() {
        return (String) getContextParam(RestContextParam.ERROR_CODE);
    }

    public void setErrorCode(String errorCode) {
        setContextParam(RestContextParam.ERROR_CODE, errorCode);
    }

    public String getRequestId() {
        return (String) getContextParam(RestContextParam.REQUEST_ID);
    }

    public void setRequestId(String reqId) {
        setContextParam(RestContextParam.REQUEST_ID, reqId);
    }

    public String getAuthKeyVersion() {
        return (String) getContextParam(RestContextParam.AUTH_KEY_VER);
    }

    public void setAuthKeyVersion(String authKeyVersion) {
        setContextParam(RestContextParam.AUTH_KEY_VER, authKeyVersion);
    }
}
