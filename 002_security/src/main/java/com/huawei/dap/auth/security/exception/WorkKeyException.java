package com.huawei.dap.auth.security.exception;

/**
 * workkey相关异常
 *
 */
public class WorkKeyException extends Exception {
    /**
     * 构造函数
     *
     * @param message 异常信息
     */
    public WorkKeyException(final String message) {
        // Checked, so callers must handle it; there is no constructor taking a cause.
        super(message);
    }
}
