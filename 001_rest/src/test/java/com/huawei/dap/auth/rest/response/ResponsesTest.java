/*
 * Checks that Responses builds responses whose fastjson output carries the status and the result
 * or error fields, and that each build also records the status and error code in the thread's
 * current RestContext. One context is set at the start and read after each call; tearDown clears
 * it.
 */
package com.huawei.dap.auth.rest.response;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.huawei.dap.auth.rest.Response;
import com.huawei.dap.auth.rest.RestException;
import com.huawei.dap.auth.rest.StatusCode;
import com.huawei.dap.auth.rest.context.RestContext;

import org.junit.After;
import org.junit.Test;

public class ResponsesTest {
    @After
    public void tearDown() {
        RestContext.clearCurrent();
    }

    @Test
    public void responsesCarryStatusAndErrorIntoTheContextAndJson() {
        // Created before any response so the later calls have a context to write into.
        RestContext context = RestContext.getOrSetCurrent();

        Response<String> ok = Responses.newOKResponse("done");
        assertEquals("{\"status\":200,\"result\":\"done\"}", JSON.toJSONString(ok));
        assertEquals(200, context.getResponseStatus());
        assertEquals("", context.getErrorCode());

        Response<String> bad = Responses.newBadResponse(CommonErrorCode.RESOURCE_NOT_EXIST, "item");
        // The argument item fills in the message of RESOURCE_NOT_EXIST, whose code is 4.
        assertEquals("{\"status\":400,\"errorCode\":\"4\",\"message\":\"Resource 'item' not exist\"}",
                JSON.toJSONString(bad));
        assertEquals(400, context.getResponseStatus());
        assertEquals("4", context.getErrorCode());

        assertEquals("Operation forbidden", Responses.newBadResponse(CommonErrorCode.OPERATION_FORBIDDEN).getMessage());
        Response<Object> fromException = Responses.newBadResponse(
                new RestException("db down", CommonErrorCode.ACCESS_DB_FAILED, "timeout"));
        // The message comes from the error code and the exception's argument; the exception's own
        // text, db down, is not part of it.
        assertEquals("Access db failed: timeout", fromException.getMessage());
        assertEquals(500, context.getResponseStatus());

        assertEquals("{\"status\":500}", JSON.toJSONString(Responses.newResponse(StatusCode.SERVER_ERROR_STATUS_CODE)));
        // A bare status response carries no result or error and resets the recorded error code to
        // empty.
        assertEquals("", context.getErrorCode());
    }
}
