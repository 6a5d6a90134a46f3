/*
 * Fixed set of API errors, each pairing a StatusCode with a numeric code string and a message
 * template. Responses.newBadResponse fills %s templates only when arguments are given; for
 * example, RESOURCE_NOT_EXIST with "user" gives "Resource 'user' not exist".
 */
package com.huawei.dap.auth.rest.response;

import com.huawei.dap.auth.rest.ErrorCode;
import com.huawei.dap.auth.rest.StatusCode;

public enum CommonErrorCode implements ErrorCode {

    INVALID_PARAMTER(StatusCode.CLIENT_ERROR_STATUS_CODE, "1",
            "Invalid parameter '%s', with constraint violation: '%s'"),

    PARAMTER_NOT_EXIST(StatusCode.CLIENT_ERROR_STATUS_CODE, "2", "Parameter '%s' not exist"),

    OPERATION_FORBIDDEN(StatusCode.CLIENT_ERROR_STATUS_CODE, "3", "Operation forbidden"),

    RESOURCE_NOT_EXIST(StatusCode.CLIENT_ERROR_STATUS_CODE, "4", "Resource '%s' not exist"),

    ACCESS_DB_FAILED(StatusCode.SERVER_ERROR_STATUS_CODE, "5", "Access db failed: %s"),

    INVALID_APPID(StatusCode.CLIENT_ERROR_STATUS_CODE, "6", "Invalid appid"),
    INVALID_SIGNATURE(StatusCode.CLIENT_ERROR_STATUS_CODE, "7", "Invalid signature"),
    INVALID_TIMESTAMP(StatusCode.CLIENT_ERROR_STATUS_CODE, "8", "Invalid timestamp"),

    /**
     * Called without an argument, this returns its message with the %s left in.
     */
    SYSTEM_INNER_ERROR(StatusCode.SERVER_ERROR_STATUS_CODE, "99", "System inner error: %s");

    private final StatusCode status;
    private final String errorCode;
    private final String message;

    CommonErrorCode(StatusCode status, String code, String message) {
        this.status = status;
        this.errorCode = code;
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

    @Override
    public long getStatusCode() {
        // Resolved through the StatusCode each constant holds, so changing a constant's status
        // changes what the response reports.
        return status.getCode();
    }
}
