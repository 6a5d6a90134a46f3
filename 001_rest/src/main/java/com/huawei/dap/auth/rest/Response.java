package com.huawei.dap.auth.rest;

/**
 * Define common REST response.
 */
public interface Response<T> {
    /**
     * Status of the response.
     * @return status
     */
    Long getStatus();

    void setStatus(Long status);

    /**
     * In case of success, API will return result object
     * @return Result object
     */
    default T getResult() {
        return null;
    }

    void setResult(T result);

    /**
     * In case of error, errorCode refers to the detailed error.
     * @return error code
     */
    default String getErrorCode() {
        return null;
    }

    void setErrorCode(String errorCode);

    /**
     * The error message.
     * @return message
     */
    default String getMessage() {
        return null;
    }

    void setMessage(String message);
}
