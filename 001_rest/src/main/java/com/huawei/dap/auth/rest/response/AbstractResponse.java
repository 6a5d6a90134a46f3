package com.huawei.dap.auth.rest.response;

import com.huawei.dap.auth.rest.Response;

/**
 * Base of the responses made by Responses. A response is made once, so its setters refuse to
 * change it.
 */
public abstract class AbstractResponse<T> implements Response<T> {
    @Override
    public void setStatus(Long status) {
        throw new UnsupportedOperationException("A response can't be changed");
    }

    @Override
    public void setResult(T result) {
        throw new UnsupportedOperationException("A response can't be changed");
    }

    @Override
    public void setErrorCode(String errorCode) {
        throw new UnsupportedOperationException("A response can't be changed");
    }

    @Override
    public void setMessage(String message) {
        throw new UnsupportedOperationException("A response can't be changed");
    }
}
