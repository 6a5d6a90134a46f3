/*
 * Fixes the HTTP code of each of three response outcomes: 200 for success, 400 for a client error
 * and 500 for a server error.
 */
package com.huawei.dap.auth.rest;

/**
 * HTTP status of a REST response.
 */
public enum StatusCode {
    SUCCESS_STATUS_CODE(200),

    CLIENT_ERROR_STATUS_CODE(400),

    SERVER_ERROR_STATUS_CODE(500);

    private final long code;

    StatusCode(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
