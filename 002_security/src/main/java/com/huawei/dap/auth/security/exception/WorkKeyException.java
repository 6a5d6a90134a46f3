package com.huawei.dap.auth.security.exception;

/**
 * workkey相关异常
 *
 */
public class WorkKeyException extends Exception {
    /**
     * 构造函数
     *
     * @param s 异常信息
     */
    public WorkKeyException(final String s) {
        // Checked, so callers must handle it; there is no constructor taking a cause.
        super(s);
    }
}
