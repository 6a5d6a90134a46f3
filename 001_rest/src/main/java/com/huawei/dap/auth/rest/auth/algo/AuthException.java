/*
 * Checked authentication failure that holds the HTTP status to reply with and an ErrorCode.
 */
package com.huawei.dap.auth.rest.auth.algo;

import com.huawei.dap.auth.rest.ErrorCode;

public class AuthException extends Exception {
    /**
     * Each throw site sets this, for example 400, 401 or 403, separately from the ErrorCode's own
     * status code.
     */
    private int httpStatusCode;
    private ErrorCode errorCode;
    public AuthException(String message, int httpStatusCode, ErrorCode errorCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
