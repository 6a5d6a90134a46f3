/*
 * Runs HmacAuthHandler inside an embedded Tomcat on a free port and drives it with real HTTP
 * posts. A request is signed with HmacSha256AuthAlgo outside the server and its signature is put
 * into the authorization header. The servlet writes passed only when authRequest returns true, so
 * the refusal codes the test sees come from the handler itself.
 */
package com.huawei.dap.auth.rest.handler;

import static org.junit.Assert.assertEquals;

import com.huawei.dap.auth.rest.auth.AuthConst;
import com.huawei.dap.auth.rest.auth.impl.AppAuthKeysFactory;
import com.huawei.dap.auth.rest.auth.impl.HmacSha256AuthAlgo;
import com.huawei.dap.auth.rest.request.AuthRequestImpl;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;
import com.huawei.dap.auth.security.workkey.WorkKeyTestFiles;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

public class HmacAuthHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Tomcat tomcat;

    @After
    public void tearDown() throws Exception {
        // Stops and destroys the server that the test started, so its port and threads are
        // released.
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    public void servletRequestsAreCheckedAgainstTheirSignature() throws Exception {
        WorkKeyMgr mgr = WorkKeyTestFiles.haKeyMgr(tmp.newFolder(), "app1");
        HmacAuthHandler handler = new HmacAuthHandler(mgr, 5);

        tomcat = new Tomcat();
        tomcat.setBaseDir(tmp.newFolder().getPath());
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        tomcat.setPort(0);
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "checked", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                // On false the servlet writes nothing and leaves the status that the handler set.
                if (handler.authRequest(req, resp)) {
                    resp.getWriter().write("passed");
                }
            }
        });
        context.addServletMappingDecoded("/*", "checked");
        tomcat.start();
        String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();

        Map<String, String> authParams = new HashMap<>();
        authParams.put(AuthConst.AUTH_PARAM_APPID, "app1");
        authParams.put(AuthConst.AUTH_PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // The signed query lists b before a while the posted URL has a=1&b=2; acceptance shows
        // that both sides sign the sorted, canonical query.
        AuthRequestImpl signed = new AuthRequestImpl("POST", "/orders/7", "app1", "{\"n\":1}", null, authParams) {
            @Override
            public String getQuery() {
                return "b=2&a=1";
            }
        };
        new HmacSha256AuthAlgo(new AppAuthKeysFactory(mgr), LoggerFactory.getLogger(getClass()))
                .handleClient(signed, "app1");
        // Header form: the algorithm name, a space, then comma-separated appid, timestamp and
        // signature, with the signature added per call.
        String header = AuthConst.HMAC_SHA256_AUTH_ALGO + " appid=app1,timestamp="
                + authParams.get(AuthConst.AUTH_PARAM_TIMESTAMP) + ",signature=";

        HttpResponse<String> passed = post(base + "/orders/7?a=1&b=2", "{\"n\":1}",
                header + authParams.get(AuthConst.AUTH_PARAM_SIGNATURE));
        assertEquals(200, passed.statusCode());
        assertEquals("passed", passed.body());
        // No header, or a header that names only the algorithm with no parameters, is refused with
        // 401.
        assertEquals(401, post(base + "/orders/7", "{\"n\":1}", null).statusCode());
        assertEquals(401, post(base + "/orders/7", "{\"n\":1}", AuthConst.HMAC_SHA256_AUTH_ALGO).statusCode());
        // The same signature over a changed body gives 403, so the body is part of what is signed.
        assertEquals(403, post(base + "/orders/7?a=1&b=2", "{\"n\":2}",
                header + authParams.get(AuthConst.AUTH_PARAM_SIGNATURE)).statusCode());
    }

    /**
     * Adds the authorization header only when one is given, so a call can test the missing-header
     * case.
     */
    private static HttpResponse<String> post(String uri, String body, String authorization) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (authorization != null) {
            request.header(AuthConst.AUTH_HEADER, authorization);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
