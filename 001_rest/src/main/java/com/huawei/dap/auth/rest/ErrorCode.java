package com.huawei.dap.auth.rest;

/**
 * An error's HTTP status, code string and message.
 */
public interface ErrorCode {
    /**
     * http status code
     * @return http status code
     */
    long getStatusCode();
    String getErrorCode();
    String getMessage();
}
