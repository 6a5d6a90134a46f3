/*
 * Checked exception with a message and an optional cause; the fixed serialVersionUID keeps its
 * serialized form stable.
 */
package com.huawei.dap.blu.common.exception;

/**
 * Authentication or registry connection failure.
 */
public class AuthException extends Exception {
    private static final long serialVersionUID = 6254372148716293841L;

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
