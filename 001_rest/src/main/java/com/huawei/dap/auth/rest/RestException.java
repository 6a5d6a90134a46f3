/*
 * Checked exception for REST failures that pairs a message, and optionally a cause, with an
 * ErrorCode and string arguments for callers to read back.
 */
package com.huawei.dap.auth.rest;

import java.util.Arrays;

/**
 * define the exception thrown by rest
 */
public class RestException extends Exception {
    private ErrorCode errorCode;
    private String[] args;

    public RestException(String message, ErrorCode errorCode, String... args) {
        super(message);
        this.errorCode = errorCode;
        this.args = args;
    }

    public RestException(String message, ErrorCode errorCode, Throwable e, String... args) {
        super(message, e);
        this.errorCode = errorCode;
        this.args = args;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Returns a copy, so changing the returned array leaves the stored arguments unchanged.
     */
    public String[] getArgs() {
        return Arrays.copyOf(this.args, this.args.length);
    }
}
