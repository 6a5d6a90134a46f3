package com.huawei.dap.util.dispatch.support;

import com.huawei.dap.util.security.CommonX509TrustManager;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * An HttpPostDispatcher whose client speaks HTTPS and trusts servers through
 * CommonX509TrustManager.
 */
public class HttpsPostDispatcher extends HttpPostDispatcher {

    public HttpsPostDispatcher(int connectTimeout, int socketTimeout, Class<?> caller) {
        super(connectTimeout, socketTimeout, caller);
    }

    /**
     * Returns null when the SSL context cannot be made, so dispatch returns null.
     */
    @Override
    public CloseableHttpClient createClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {new CommonX509TrustManager()}, null);
            return HttpClients.custom().setSSLContext(sslContext).build();
        } catch (Exception e) {
            logger.error("[util] create https client failed.", e);
            return null;
        }
    }
}
