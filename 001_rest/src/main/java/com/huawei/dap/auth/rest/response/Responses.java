/*
 * Builds REST response objects and records each one's status and error code on the thread's
 * RestContext, so code that runs after the handler can see what was returned.
 */
package com.huawei.dap.auth.rest.response;

import com.huawei.dap.auth.rest.ErrorCode;
import com.huawei.dap.auth.rest.Response;
import com.huawei.dap.auth.rest.RestException;
import com.huawei.dap.auth.rest.StatusCode;
import com.huawei.dap.auth.rest.context.RestContext;

public class Responses {
    private static void save2Context(Long status, String errorCode) {
        RestContext restContext = RestContext.getCurrent();
        // With no context on this thread, the response is still returned but not recorded.
        if (restContext == null) {
            return;
        }
        restContext.setResponseStatus(status);
        // The context map rejects null values, so a missing error code is stored as an empty
        // string.
        restContext.setErrorCode(errorCode != null ? errorCode : "");
    }

    public static <T> Response<T> onResponse(Response<T> response) {
        save2Context(response.getStatus(), response.getErrorCode());
        return response;
    }

    public static <T> Response<T> newResponse(StatusCode status) {
        return onResponse(new StatusResponse<>(status.getCode()));
    }

    public static <T> Response<T> newBadResponse(RestException e) {
        // The cast passes the args as the varargs array itself rather than as a single element.
        return newBadResponse(e.getErrorCode(), (Object[]) e.getArgs());
    }


    public static <T> Response<T> newBadResponse(ErrorCode errorCode, Object... args) {
        String errorMessage = (args == null || args.length == 0) ?
                errorCode.getMessage() : String.format(errorCode.getMessage(), args);
        return onResponse(new FailedResponse<>(errorCode.getStatusCode(), errorCode.getErrorCode(),
                errorMessage));
    }

    public static <T> Response<T> newOKResponse(T result) {
        return onResponse(new SuccessedResponse<>(StatusCode.SUCCESS_STATUS_CODE.getCode(), result));
    }
}
