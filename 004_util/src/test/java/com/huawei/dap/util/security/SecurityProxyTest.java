/*
 * Uses the JDK keytool to build four one-key PKCS12 stores in a temporary folder: trusted,
 * untrusted, expired and a CA. The certificates of all but untrusted become the JVM trust store,
 * whose password is given in CrypterUtil-encrypted form. Dispatchers from SecurityProxy then post
 * to local JDK HTTP and HTTPS servers, and CommonX509TrustManager is checked against chains it
 * must accept and refuse. makeStores runs before every test, and issuedByCa can only sign for a
 * store that keytool has already created.
 */
package com.huawei.dap.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.huawei.dap.util.dispatch.Dispatchable;
import com.huawei.hadoop.security.crypter.CrypterUtil;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityProxyTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One password serves every store and key, the trust store included.
     */
    private static final char[] PASS = "changeit".toCharArray();
    private static KeyStore trusted;
    private static KeyStore untrusted;
    private static KeyStore expired;
    private static KeyStore ca;

    @BeforeClass
    public static void makeStores() throws Exception {
        trusted = keytool("trusted", "-validity", "30");
        untrusted = keytool("untrusted", "-validity", "30");
        // Starts 20 days back and lasts 10, so it ran out 10 days ago.
        expired = keytool("expired", "-startdate", "-20d", "-validity", "10");
        // bc:c marks this key a CA, so certificates it signs can chain to it.
        ca = keytool("ca", "-validity", "30", "-ext", "bc:c");
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        // Loading from null gives an empty store to fill.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("trusted", cert(trusted));
        trustStore.setCertificateEntry("expired", cert(expired));
        trustStore.setCertificateEntry("ca", cert(ca));
        File file = new File(tmp.getRoot(), "trust.p12");
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, PASS);
        }
        // The password property holds CrypterUtil's encrypted form rather than the plain text.
        System.setProperty("crypter.key", "test-secret");
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", CrypterUtil.encrypt("changeit"));
    }

    @AfterClass
    public static void clearProps() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /** Runs keytool with the arguments on the named store of tmp, then the options. */
    private static void runKeytool(String store, String[] options, String... args) throws Exception {
        // keytool comes from the running JDK; the command is the given arguments, then the store
        // file and password, then the extra options.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool");
        pb.command().addAll(Arrays.asList(args));
        pb.command().addAll(Arrays.asList("-keystore", new File(tmp.getRoot(), store + ".p12").getPath(),
                "-storepass", "changeit"));
        pb.command().addAll(Arrays.asList(options));
        // inheritIO shows keytool's output, and a nonzero exit fails the test.
        assertEquals(0, pb.inheritIO().start().waitFor());
    }

    private static KeyStore keytool(String name, String... validity) throws Exception {
        File file = new File(tmp.getRoot(), name + ".p12");
        runKeytool(name, validity, "-genkeypair", "-alias", name, "-keyalg", "EC", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, PASS);
        }
        return ks;
    }

    /** The certificate of the key in the named store, issued by the CA. */
    private static X509Certificate issuedByCa(String name, String... validity) throws Exception {
        File csr = new File(tmp.getRoot(), name + ".csr");
        File cer = new File(tmp.getRoot(), name + ".cer");
        // Makes a signing request for the named store's key and has the CA store sign it, with the
        // validity options applied to the issued certificate.
        runKeytool(name, new String[0], "-certreq", "-alias", name, "-file", csr.getPath());
        runKeytool("ca", validity, "-gencert", "-alias", "ca", "-infile", csr.getPath(), "-outfile", cer.getPath());
        try (FileInputStream in = new FileInputStream(cer)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static X509Certificate cert(KeyStore ks) throws Exception {
        // Each store holds one entry, so the first alias is its key.
        return (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
    }

    /**
     * Serves one handler that answers "got " plus the request body, with 200 for /ok and 500
     * otherwise; it posts "hello" to the path and stops the server in finally.
     */
    private static String post(HttpServer server, String scheme, boolean ssl, String path) {
        server.createContext("/", exchange -> {
            byte[] body = ("got " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Dispatchable dispatcher = SecurityProxy.newInstance(2000, 2000, ssl);
            return dispatcher.dispatch(scheme + "://127.0.0.1:" + server.getAddress().getPort() + path, "hello");
        } finally {
            server.stop(0);
        }
    }

    private static HttpsServer https(KeyStore ks) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // The server presents its key but checks no client certificate.
        ctx.init(kmf.getKeyManagers(), new TrustManager[0], null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        return server;
    }

    @Test
    public void dispatchesOverHttpAndHttps() throws Exception {
        assertEquals("got hello", post(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http", false, "/ok"));
        // A 500 reply, a null URL and a null body each give null from dispatch.
        assertNull(post(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http", false, "/fail"));
        assertNull(SecurityProxy.newInstance(2000, 2000, false).dispatch(null, "hello"));
        assertNull(SecurityProxy.newInstance(2000, 2000, false).dispatch("http://127.0.0.1:1/ok", null));

        assertEquals("got hello", post(https(trusted), "https", true, "/ok"));
        // The untrusted certificate is not in the trust store, so the HTTPS call gives null.
        assertNull(post(https(untrusted), "https", true, "/ok"));
    }

    @Test
    public void trustManagerChecksChain() throws Exception {
        CommonX509TrustManager tm = new CommonX509TrustManager();
        // A self-signed certificate from the trust store passes alone, and a leaf signed by the CA
        // passes with the CA's certificate after it, even though the leaf's own key was never
        // trusted.
        tm.checkServerTrusted(new X509Certificate[] {cert(trusted)}, "EC");
        tm.checkServerTrusted(new X509Certificate[] {issuedByCa("untrusted", "-validity", "30"), cert(ca)}, "ECDHE_ECDSA");
        // a chain that ends in a trusted certificate must also be signed along the way, and valid
        Object[][] refused = {{new X509Certificate[0], "EC"}, {new X509Certificate[] {cert(trusted)}, ""},
            {new X509Certificate[] {cert(untrusted)}, "EC"}, {new X509Certificate[] {cert(expired)}, "EC"},
            {new X509Certificate[] {cert(untrusted), cert(trusted)}, "ECDHE_ECDSA"},
            {new X509Certificate[] {issuedByCa("untrusted", "-startdate", "-20d", "-validity", "10"), cert(ca)},
                "ECDHE_ECDSA"}};
        // Refused in turn: an empty chain, an empty auth type, the untrusted self-signed
        // certificate, the expired one, the untrusted certificate followed by a trusted one that
        // did not sign it, and a CA-issued leaf whose validity has ended.
        for (Object[] args : refused) {
            try {
                tm.checkServerTrusted((X509Certificate[]) args[0], (String) args[1]);
                fail("accepted " + args[1]);
            } catch (java.security.cert.CertificateException e) {
                // Only the expired self-signed case, fourth in the list, must fail as
                // CertificateExpiredException; every other case, the expired CA-issued leaf
                // included, must fail with some other CertificateException.
                assertEquals(args == refused[3], e instanceof CertificateExpiredException);
            }
        }
    }
}
