/*
 * Checked exception for failed blu operations, with constructors for a cause, a message, or both,
 * each handed straight to Exception.
 */
package com.huawei.dap.blu.common.exception;

/**
 * blu operate exception.
 */
public class BluOperaterException extends Exception  {
    public BluOperaterException(Throwable throwable) {
        super(throwable);
    }

    public BluOperaterException(String message) {
        super(message);
    }

    public BluOperaterException(String message, Throwable throwable) {
        super(message, throwable);
    }

    private static final long serialVersionUID = -7744777662937956699L;
}
