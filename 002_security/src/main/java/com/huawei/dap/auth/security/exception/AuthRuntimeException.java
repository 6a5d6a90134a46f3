package com.huawei.dap.auth.security.exception;

/**
 * runtime异常
 *
 */
public class AuthRuntimeException extends RuntimeException {
    /**
     * 构造函数
     * @param message 异常信息
     */
    public AuthRuntimeException(String message) {
        super(message);
    }

    /**
     * 构造函数
     * @param e    异常
     */
    public AuthRuntimeException(Exception e) {
        // Wraps a checked exception as the cause so it can pass methods without throws clauses.
        super(e);
    }
}
