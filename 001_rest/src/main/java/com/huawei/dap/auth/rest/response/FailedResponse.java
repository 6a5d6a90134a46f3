/*
 * Response for a failed call that adds an error code and a message to the status held by
 * StatusResponse; only this package can build one, and the ordinals put errorCode, then message,
 * after status in JSON.
 */
package com.huawei.dap.auth.rest.response;

import com.alibaba.fastjson.annotation.JSONField;

public final class FailedResponse<T> extends StatusResponse<T> {
    @JSONField(ordinal = 1)
    private String errorCode;

    @JSONField(ordinal = 2)
    private String message;

    FailedResponse(long status, String errorCode, String message) {
        super(status);
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
