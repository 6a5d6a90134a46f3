/*
 * Authenticates a servlet request with HMAC-SHA256. authRequest installs a fresh RestContext,
 * parses the Authorization header into key/value parameters, wraps the request as an AuthRequest
 * and passes it to the algorithm, which throws AuthException to reject it. On rejection the error
 * status and message are sent and the thread's context is removed. On success it returns true and
 * the context stays installed.
 */
package com.huawei.dap.auth.rest.handler;

import com.huawei.dap.auth.rest.auth.algo.AuthAlgo;
import com.huawei.dap.auth.rest.auth.algo.AuthException;
import com.huawei.dap.auth.rest.auth.algo.AuthRequest;
import com.huawei.dap.auth.rest.auth.impl.AppAuthKeysFactory;
import com.huawei.dap.auth.rest.auth.impl.HmacSha256AuthAlgo;
import com.huawei.dap.auth.rest.context.RestContext;
import com.huawei.dap.auth.rest.response.CommonErrorCode;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmacAuthHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(HmacAuthHandler.class);
    private static final int INITIAL_CAPACITY = 8;
    private AuthAlgo algo;


    /**
     * The key manager reaches the algorithm through an AppAuthKeysFactory, and
     * maxTimeDiffInMinutes is passed on unchanged.
     */
    public HmacAuthHandler(WorkKeyMgr keyMgr, long maxTimeDiffInMinutes) {
        algo = new HmacSha256AuthAlgo(new AppAuthKeysFactory(keyMgr), maxTimeDiffInMinutes, LOGGER);
    }

    public boolean authRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The context is created before parsing, so a failure while reading the header still has a
        // context to log and clear.
        RestContext context = initRestContext();
        try {
            algo.handleServer(getAuthRequest(request, getAuthParams(request)));
            return true;
        } catch (AuthException e) {
            handleAuthException(response, context, e);
            return false;
        }
    }

    private Map<String, String> getAuthParams(HttpServletRequest request) throws AuthException {
        String authInfo = request.getHeader("Authorization");
        if (StringUtils.isEmpty(authInfo)) {
            throw new AuthException("AuthorizationHeaderNotExists", HttpServletResponse.SC_UNAUTHORIZED,
                    CommonErrorCode.INVALID_SIGNATURE);
        }
        Map<String, String> authParams = new HashMap<>(INITIAL_CAPACITY);
        // Only the second space-separated token is parsed. For "HMAC appid=a1,timestamp=99" it
        // yields {appid=a1, timestamp=99}, and a space inside the parameter list drops everything
        // after it.
        String[] authInfoList = authInfo.split(" ");
        // A header without a space carries no parameters, so the appid check refuses it.
        String param = authInfoList.length > 1 ? authInfoList[1] : "";
        Arrays.stream(param.split(",")).filter(kv -> kv.contains("="))
                .map(kv -> kv.split("=", 2)).forEach(array -> authParams.put(array[0], array[1]));
        return authParams;
    }

    private RestContext initRestContext() {
        RestContext context = new RestContext();
        RestContext.setCurrent(context);
        return context;
    }

    private static AuthRequest getAuthRequest(HttpServletRequest request, Map<String, String> authParams) {
        return new AuthRequest() {
            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public String getUrl() {
                // A non-null x-orig-uri header takes precedence over the servlet's own request
                // URI.
                if (request.getHeader("x-orig-uri") != null) { // get origin url from header
                    return request.getHeader("x-orig-uri");
                }
                return request.getRequestURI();
            }

            @Override
            public String getQuery() {
                return request.getQueryString();
            }

            @Override
            public String getPayload() {
                // Reads and closes the whole body; an IOException or a null reader yields an empty
                // string instead of a failure.
                BufferedReader reader = null;
                try {
                    reader = request.getReader();
                    if (reader != null) {
                        return IOUtils.toString(reader);
                    }
                } catch (IOException e) {
                    // ignore
                } finally {
                    IOUtils.closeQuietly(reader);
                }
                return "";
            }

            @Override
            public String getHeader(String header) {
                return request.getHeader(header);
            }

            @Override
            public Map<String, String> getAuthParams() {
                return authParams;
            }
        };
    }

    private void handleAuthException(HttpServletResponse response, RestContext context, AuthException e)
            throws IOException {
        // appId is whatever was stored on this request's fresh context during handling, or null if
        // nothing set it.
        LOGGER.info("Auth request failed, appId={} send response with status code={} with message={}",
                context.getAppId(), e.getHttpStatusCode(), e.getMessage());
        response.sendError(e.getHttpStatusCode(), e.getMessage());
        RestContext.clearCurrent();
    }
}
