/*
 * Status response that adds a result, which fastjson writes after status. Responses.newOKResponse
 * creates it with the success status code.
 */
package com.huawei.dap.auth.rest.response;

import com.alibaba.fastjson.annotation.JSONField;

public final class SuccessedResponse<T> extends StatusResponse<T> {
    @JSONField(ordinal = 1)
    private T result;

    SuccessedResponse(long status, T result) {
        super(status);
        this.result = result;
    }

    @Override
    public T getResult() {
        return result;
    }
}
