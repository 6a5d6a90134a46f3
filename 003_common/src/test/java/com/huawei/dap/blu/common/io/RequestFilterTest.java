/*
 * Runs RequestFilter in an embedded Tomcat against an in-process Kerberos KDC and checks which
 * requests get through. Setup starts the KDC on a free TCP port and points the JVM at its
 * krb5.conf. It then builds a web app with a pre-authentication filter ahead of RequestFilter and
 * one servlet that echoes the path. Each request goes over a raw socket bound to a chosen loopback
 * address, so the filter can tell the container's own address from another. The one test covers
 * password logins, the container-address rules, the SDK header, an earlier filter's mark and the
 * login cache once the KDC stops.
 */
package com.huawei.dap.blu.common.io;

import static org.junit.Assert.assertTrue;

import com.huawei.dap.blu.common.auth.Krb5AuthHandler;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RequestFilter in a web application of an embedded Tomcat, logging users in against an
 * in-process KDC.
 */
public class RequestFilterTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static SimpleKdcServer kdc;

    private static Tomcat tomcat;

    /**
     * Chosen by the system at start, so it is known only after tomcat.start.
     */
    private static int port;

    @BeforeClass
    public static void setUp() throws Exception {
        File kdcDir = tmp.newFolder();
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(kdcDir);
        kdc.setKdcHost("127.0.0.1");
        kdc.setKdcRealm("EXAMPLE.COM");
        // TCP only, matching the one free port reserved below.
        kdc.setAllowUdp(false);
        // Opening and closing a socket on port 0 yields a free port number, which the KDC then
        // binds itself.
        try (ServerSocket free = new ServerSocket(0)) {
            kdc.setKdcTcpPort(free.getLocalPort());
        }
        kdc.init();
        kdc.start();
        // The test principal logs in with this password in the requests below.
        kdc.createPrincipal("alice@EXAMPLE.COM", "alice-secret");
        // alice's keys are in the default keytab too, which a login with a password must not use
        File keytab = new File(kdcDir, "default.keytab");
        // Written as an ordinary keytab file, so login code can find it through krb5.conf.
        kdc.exportPrincipal("alice@EXAMPLE.COM", keytab);
        Path krb5Conf = new File(kdcDir, "krb5.conf").toPath();
        // Inserts default_keytab_name right under the [libdefaults] header of the generated
        // krb5.conf, pointing at the exported keytab.
        Files.writeString(krb5Conf, Files.readString(krb5Conf).replace("[libdefaults]",
                "[libdefaults]\n    default_keytab_name = FILE:" + keytab.getPath()));
        // Set before Tomcat starts, so Kerberos code in this JVM uses the test realm and KDC.
        System.setProperty("java.security.krb5.conf", krb5Conf.toString());

        tomcat = new Tomcat();
        tomcat.setBaseDir(tmp.newFolder().getPath());
        tomcat.setPort(0);
        Context context = tomcat.addContext("", null);
        // Stands for an earlier filter that has already authenticated the request.
        FilterDef preAuth = new FilterDef();
        preAuth.setFilterName("preAuth");
        preAuth.setFilter((request, response, chain) -> {
            // Any value of the pre-authenticated header sets the blu-authenticated attribute,
            // which lets the request through RequestFilter without a login.
            if (((HttpServletRequest) request).getHeader("pre-authenticated") != null) {
                request.setAttribute("blu-authenticated", Boolean.TRUE);
            }
            chain.doFilter(request, response);
        });
        context.addFilterDef(preAuth);
        FilterMap preAuthMap = new FilterMap();
        preAuthMap.setFilterName("preAuth");
        preAuthMap.addURLPattern("/*");
        context.addFilterMap(preAuthMap);
        // RequestFilter is mapped after preAuth, and filters run in mapping order, so it sees the
        // attribute already set.
        FilterDef filterDef = new FilterDef();
        filterDef.setFilterName("auth");
        filterDef.setFilterClass(RequestFilter.class.getName());
        context.addFilterDef(filterDef);
        FilterMap filterMap = new FilterMap();
        filterMap.setFilterName("auth");
        filterMap.addURLPattern("/*");
        context.addFilterMap(filterMap);
        Tomcat.addServlet(context, "hello", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                resp.getWriter().write("served " + req.getServletPath());
            }
        });
        // Both mappings lead to the same servlet; /sgp is mapped on its own so that path, which
        // the filter treats apart, reaches it with that servlet path.
        context.addServletMappingDecoded("/*", "hello");
        context.addServletMappingDecoded("/sgp", "hello");
        tomcat.start();
        port = tomcat.getConnector().getLocalPort();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    /** Sends a GET from the given local address and answers the whole response. */
    private static String get(String fromIp, String path, String... headers) throws Exception {
        // Binding the client end to fromIp on any free local port makes the server see that
        // address as the remote one.
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(fromIp), 0)) {
            StringBuilder request = new StringBuilder("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n");
            for (String header : headers) {
                request.append(header).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            // Connection: close makes the server end the connection after replying, so
            // readAllBytes returns the whole response.
            out.write(request.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void assertPassed(String response) {
        assertTrue(response, response.startsWith("HTTP/1.1 200") && response.contains("served"));
    }

    private static void assertRefused(String response) {
        // A refusal must carry the Negotiate challenge, not only the 401 status.
        assertTrue(response, response.startsWith("HTTP/1.1 401") && response.contains("WWW-Authenticate: Negotiate"));
    }

    @Test
    public void kerberosUsersPassAndOthersAreRefused() throws Exception {
        String user = Krb5AuthHandler.AUTH_USERNAME_KEY + ": alice";
        // From another address a correct name and password pass; a wrong password, a missing
        // password or no headers at all are refused.
        assertPassed(get("127.0.0.2", "/data", user, Krb5AuthHandler.AUTH_PASSWORD_KEY + ": alice-secret"));
        assertRefused(get("127.0.0.2", "/data", user, Krb5AuthHandler.AUTH_PASSWORD_KEY + ": wrong"));
        assertRefused(get("127.0.0.2", "/data", user));
        assertRefused(get("127.0.0.2", "/data"));

        // From container.ip no login is asked for, except on the service check path /sgp.
        assertPassed(get("127.0.0.1", "/data"));
        assertRefused(get("127.0.0.1", "/sgp"));
        // the SDK header counts only from container.ip
        assertRefused(get("127.0.0.2", "/data", "sdk_client: true"));
        assertPassed(get("127.0.0.1", "/sgp", "sdk_client: true"));
        // An earlier filter's mark lets a request through from any address without a login.
        assertPassed(get("127.0.0.2", "/data", "pre-authenticated: yes"));

        // The login is cached: with the KDC gone the same user and password still pass, until the
        // validity ends.
        kdc.stop();
        // With the KDC stopped, the cached login for this name and password still passes.
        try {
            assertPassed(get("127.0.0.2", "/data", user, Krb5AuthHandler.AUTH_PASSWORD_KEY + ": alice-secret"));
            // A different password for the cached user does not match the cache and cannot be
            // checked with the KDC gone.
            assertRefused(get("127.0.0.2", "/data", user, Krb5AuthHandler.AUTH_PASSWORD_KEY + ": other"));
            // init(0) sets the validity to zero, so after a short sleep the cached login has run
            // out and is refused; finally restores 600 so the shared handler keeps working for
            // later code.
            new Krb5AuthHandler().init(0);
            Thread.sleep(5);
            assertRefused(get("127.0.0.2", "/data", user, Krb5AuthHandler.AUTH_PASSWORD_KEY + ": alice-secret"));
        } finally {
            new Krb5AuthHandler().init(600);
        }
    }
}
