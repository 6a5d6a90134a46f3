/*
 * Sends a string body by HTTP POST with fixed connect and socket timeouts and returns the response
 * body as text when the status is 200. Each dispatch gets its own client from createClient, which
 * a subclass can override, and closes both the response and the client before it returns. Bad
 * arguments, a non-200 status and any exception are all logged and turned into a null result, so
 * callers check for null rather than catch exceptions.
 */
package com.huawei.dap.util.dispatch.support;

import com.huawei.dap.util.dispatch.Dispatchable;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.wcc.framework.log.AppLogger;

public class HttpPostDispatcher implements Dispatchable {
    protected AppLogger logger = null;
    private final RequestConfig requestConfig;

    public HttpPostDispatcher(int connectTimeout, int socketTimeout) {
        this(connectTimeout, socketTimeout, HttpPostDispatcher.class);
    }

    /**
     * Negative timeouts are rejected; zero is allowed and HttpClient treats it as no timeout.
     * Values are in milliseconds.
     */
    public HttpPostDispatcher(int connectTimeout, int socketTimeout, Class<?> caller) {
        if (connectTimeout < 0 || socketTimeout < 0 || null == caller) {
            StringBuilder sb = new StringBuilder();
            sb.append("connectTimeout:").append(connectTimeout)
                    .append(",socketTimeout:").append(socketTimeout)
                    .append(",caller:").append(caller);
            throw new IllegalArgumentException(sb.toString());
        }
        // Starts from a copy of the default config so other settings keep their defaults; it is
        // built once and reused for every request.
        this.requestConfig = RequestConfig.copy(RequestConfig.DEFAULT)
                .setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout).build();
        logger = AppLogger.getInstance(caller);
    }

    /**
     * Each call makes a new default client, which dispatch closes after its one request.
     */
    public CloseableHttpClient createClient() {
        return HttpClients.createDefault();
    }

    public String dispatch(String uri, String reqBody) {
        // A blank uri or a null body returns null; an empty body is sent as is.
        if (null == uri || uri.trim().isEmpty() || null == reqBody) {
            logger.error("[util] http post dispatch param are illegal. uri:{}, reqBody:{}", new Object[]{uri, reqBody});
            return null;
        }
        CloseableHttpClient httpclient = createClient();
        // Covers an override of createClient that returns null.
        if (null == httpclient) {
            logger.error("[util] create http client failed for uri:{} , reqBody:{}.", new Object[]{uri, reqBody});
            return null;
        }
        try {
            HttpPost httpPost = new HttpPost(uri);
            // The body is encoded with the UTF-8 CHARSET from Dispatchable.
            httpPost.setEntity(new StringEntity(reqBody, CHARSET));
            httpPost.setConfig(this.requestConfig);
            CloseableHttpResponse response = httpclient.execute(httpPost);
            try {
                StatusLine statusLine = response.getStatusLine();
                // Only exactly 200 counts as success; a 201 or 204 takes the error path and
                // returns null.
                if (Dispatchable.SUCCESS_STATUS_CODE == statusLine.getStatusCode()) {
                    HttpEntity entity = response.getEntity();
                    // A 200 with no entity returns the text "empty entity" instead of null.
                    return EntityUtils.toString(entity == null ? new StringEntity("empty entity") : entity, CHARSET);
                }
                // responseToString also reads the body; if that throws, the outer catch logs it
                // and returns null.
                logger.error("[util] http post dispatch failed. uri:{}, response:{}",
                        new Object[]{uri, responseToString(response)});
                return null;
            } finally {
                // Runs on every path out of the inner try, including the return of the body.
                response.close();
            }
        } catch (Exception e) {
            logger.error("[util] http post dispatch execute exception. uri:" + uri, e);
            return null;
        } finally {
            // The client is closed even after a failure; an error while closing is only logged and
            // does not change the result.
            try {
                httpclient.close();
            } catch (IOException e) {
                logger.error("[util] http post dispatch close exception. uri:" + uri, e);
            }
        }
    }

    /**
     * Builds the status code and reason, then the header block, then the body, one part per line,
     * for error logs.
     */
    private String responseToString(HttpResponse response) throws ParseException, IOException {
        if (response == null) {
            return "response is null!";
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("code: " + response.getStatusLine().getStatusCode() + " "
                + response.getStatusLine().getReasonPhrase() + "\n");
        sb.append(headersToString(response.getAllHeaders()) + "\n");
        sb.append("data: " + EntityUtils
                .toString(response.getEntity() == null ? new StringEntity("empty entity") : response.getEntity(), CHARSET));
        return sb.toString();
    }

    /**
     * Writes one "  name:value" line per header inside brackets, for example "[\n
     * Content-Type:text/plain\n]".
     */
    private String headersToString(Header[] headers) {
        if (headers == null) {
            return "[headers is null!]";
        }
        StringBuilder sb = new StringBuilder("[\n");
        for (Header header : headers) {
            sb.append("  " + header.getName() + ":" + header.getValue() + "\n");
        }
        sb.append("]");
        return sb.toString();
    }

}
