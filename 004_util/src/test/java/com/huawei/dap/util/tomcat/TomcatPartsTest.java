/*
 * Runs two checks on the Tomcat add-ons. The first starts an embedded Tomcat with the access log
 * valve on its host pipeline and serves one request. It expects the access line on standard error,
 * tagged with the valve's logger name, and expects no logs folder. The second builds a connector
 * on the Http11Protocol class, gives it an encrypted keystore password and expects the plain text
 * back.
 */
package com.huawei.dap.util.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.util.tomcat.http11.Http11Protocol;
import com.huawei.dap.util.tomcat.valves.Log4jAccessLogValve;
import com.huawei.hadoop.security.crypter.CrypterUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TomcatPartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void accessLinesGoToSlf4jAndNoFile() throws Exception {
        File base = tmp.newFolder();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        // Port 0 lets the connector take any free port, which is read back with getLocalPort after
        // start.
        tomcat.setPort(0);
        Log4jAccessLogValve valve = new Log4jAccessLogValve();
        // Method, URL path and status, so the request below logs as "GET /greeting 200".
        valve.setPattern("%m %U %s");
        tomcat.getHost().getPipeline().addValve(valve);
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "hello", new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                resp.getWriter().write("hello");
            }
        });
        context.addServletMappingDecoded("/*", "hello");
        tomcat.start();
        // Standard error is swapped only around the request and is restored in finally, so a
        // failing send still leaves later output going to the console.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/greeting")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals("hello", response.body());
            // The access line can be written after the response arrives, so this polls up to 50
            // times at 100 ms, about five seconds.
            for (int i = 0; i < 50 && !captured.toString().contains("GET /greeting 200"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setErr(err);
            tomcat.stop();
            tomcat.destroy();
        }
        // The captured text is the failure message, so a miss shows what was printed instead.
        assertTrue(captured.toString(), captured.toString().contains("Log4jAccessLogValve - GET /greeting 200"));
        // A missing logs folder under the base dir shows that the valve wrote no access log file.
        assertFalse(new File(base, "logs").exists());
    }

    @Test
    public void protocolHoldsTheDecryptedKeystorePassword() throws Exception {
        // The same key must serve both the encryption below and the protocol's decryption of the
        // property.
        System.setProperty("crypter.key", "tomcat-test-key");
        Connector connector = new Connector(Http11Protocol.class.getName());
        // setProperty returns true only when the protocol handler accepts the property. The getter
        // must then give the decrypted value, not the cipher text.
        assertTrue(connector.setProperty("keystorePass", CrypterUtil.encrypt("changeit")));
        assertEquals("changeit", ((Http11Protocol) connector.getProtocolHandler()).getKeystorePass());
    }
}
