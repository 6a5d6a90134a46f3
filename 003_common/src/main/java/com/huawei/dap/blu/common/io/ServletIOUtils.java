/*
 * Reads a servlet request body as a UTF-8 string and writes a UTF-8 plain-text response body. Each
 * method logs errors and signals failure with a null string or false instead of throwing.
 */
package com.huawei.dap.blu.common.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Servlet request and response IO operation util
 */
public class ServletIOUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServletIOUtils.class);

    public static String readReq(ServletRequest request) {
        if (null == request) {
            LOGGER.warn("illegal argument, servlet request is null.");
            return null;
        }
        BufferedReader br = null;
        String reqBody = null;
        try {
            // getInputStream and getReader can not both be called on one request.
            request.setCharacterEncoding("UTF-8");
            // The encoding must be set before getReader, because it has no effect once the reader
            // exists; the body is then read to the end and held entirely in memory.
            br = request.getReader();
            reqBody = IOUtils.toString(br);

        } catch (IOException ioe) {
            LOGGER.error("read the request body error.", ioe);
            // A read failure returns null, the same as a null request, so callers cannot tell the
            // two cases apart.
            return null;
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
            } catch (IOException ioe) {
                LOGGER.error("close buffer reader error.", ioe);
                IOUtils.closeQuietly(br);
            }
        }
        return reqBody;
    }

    public static boolean writeRes(ServletResponse response, String responseBody) {
        // An empty body passes this check and is written as an empty response.
        if (null == response || null == responseBody) {
            LOGGER.warn("illegal argument, response is null.");
            return false;
        }
        PrintWriter writer = null;
        try {
            response.setContentType("text/plain;charset=UTF-8");
            writer = response.getWriter();
            writer.write(responseBody);
            writer.flush();
        } catch (IOException ioe) {
            LOGGER.error("write response " + responseBody + " failed because of {}.", ioe);
            return false;
        } finally {
            if (null != writer) {
                writer.close();
                // PrintWriter does not throw on write, so write errors show up only through
                // checkError; such a failure is logged, but the method still returns true.
                if (writer.checkError()) {
                    LOGGER.warn("write response failed, maybe the application has already close the connection.");
                    IOUtils.closeQuietly(writer);
                }
            }
        }
        return true;
    }
}
