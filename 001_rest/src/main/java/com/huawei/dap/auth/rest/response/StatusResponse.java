/*
 * Response carrying only a status code, which fastjson serializes as the first field (ordinal 0).
 */
package com.huawei.dap.auth.rest.response;

import com.alibaba.fastjson.annotation.JSONField;

public class StatusResponse<T> extends AbstractResponse<T> {

    @JSONField(ordinal = 0)
    private long status = 0;

    public StatusResponse(long status) {
        this.status = status;
    }

    @Override
    public Long getStatus() {
        return status;
    }
}
