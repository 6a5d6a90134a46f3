/*
 * Checked exception for a failed operation, built either from a message or by wrapping another
 * exception as its cause.
 */
package com.huawei.dap.util.exception;

/**
 * operate failed Exception.
 */
public class OperateFailedException extends Exception {
    /**
     * serial UID
     */
    private static final long serialVersionUID = 6136938293204600743L;

    public OperateFailedException(String msg) {
        super(msg);
    }

    public OperateFailedException(Exception e) {
        super(e);
    }
}
