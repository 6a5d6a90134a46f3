/*
 * Checks server certificate chains against a trust store. The store comes from the standard JSSE
 * system properties or, if either is unset, from an agent security properties file and the JDK
 * cacerts file. The last certificate of the chain must already be in that store. The whole chain
 * then goes through the platform PKIX trust manager, and the last certificate's dates are checked
 * against the current time. checkClientTrusted does nothing, and no issuers are advertised.
 */
package com.huawei.dap.util.security;

import com.huawei.hadoop.security.crypter.CrypterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.stream.Collectors;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create a common X509TrustManager.
 */
public class CommonX509TrustManager implements X509TrustManager {
    private static final Logger LOG = LoggerFactory.getLogger(CommonX509TrustManager.class);

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // nothing to do.
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Empty chains and empty auth types are rejected before any file is read, because later
        // steps index chain[length - 1].
        if (chain == null || chain.length == 0) {
            LOG.error("Null or zero-length certificate chain.");
            throw new CertificateException();
        }

        if (authType == null || authType.length() == 0) {
            LOG.error("Null or zero-length authType.");
            throw new CertificateException();
        }

        // The last certificate of the chain is looked up in the trust store and has its dates
        // checked; the whole chain is then validated against the store.
        checkCertificateCacertsCa(chain, authType);
        checkCertificateValidity(chain[chain.length - 1]);
    }

    private void checkCertificateCacertsCa(X509Certificate[] chain, String authType)
            throws CertificateException {

        String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
        String trustStorePath = System.getProperty("javax.net.ssl.trustStore");

        // If either property is missing, both values are replaced. So a trust store path set by
        // property is ignored when only the password is missing.
        if (trustStorePassword == null || trustStorePath == null) {
            String securityPropertiesPath = System.getenv("NODE_AGENT_HOME")
                    + "/etc/agent/security.properties";
            File passwdPath = new File(securityPropertiesPath);

            if (!passwdPath.exists()) {
                LOG.error("Get passwdPath failed.");
                throw new CertificateException();
            }

            try {
                // Only lines that begin with the jreStorePass= prefix are kept. If the file has
                // none, the joined result is empty and is rejected just below.
                String password = FileUtils.readLines(passwdPath, "utf-8")
                        .stream()
                        .filter((line) -> line.startsWith("jreStorePass="))
                        .collect(Collectors.joining("\n"));
                if (password.isEmpty()) {
                    LOG.error("The password is empty.");
                    throw new CertificateException();
                }
                // For the line jreStorePass=abc the split gives an empty string and abc, so abc is
                // taken. A line with nothing after the prefix splits into fewer than two parts and
                // is rejected.
                String[] jrePass = password.split("jreStorePass=");
                if (jrePass.length < 2) {
                    LOG.error("The jrePass is null.");
                    throw new CertificateException();
                }

                trustStorePassword = jrePass[1];
            } catch (IOException e) {
                LOG.error("Get trustStorePassword failed.", e);
                throw new CertificateException("Get trustStorePassword failed.");
            }

            // The fallback store path is built from the JAVA_HOME environment variable.
            String cacertsPath = System.getenv("JAVA_HOME") + "/jre/lib/security/cacerts";
            File cacertsFile = new File(cacertsPath);
            if (!cacertsFile.exists()) {
                LOG.error("Get trustStorePath failed.");
                throw new CertificateException("Get trustStorePath failed.");
            }
            trustStorePath = cacertsPath;
        }

        doCheckCacertsCa(chain, trustStorePassword, trustStorePath, authType);
    }

    private void doCheckCacertsCa(X509Certificate[] chain, String trustStorePassword,
                                  String trustStorePath, String authType) throws CertificateException {
        boolean trusted = false;
        int size = chain.length;
        try (FileInputStream inputStream = new FileInputStream(trustStorePath)) {
            // The password, whichever source it came from, is passed through CrypterUtil.decrypt
            // before the store is loaded with it.
            String trustPwd = CrypterUtil.decrypt(trustStorePassword);
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(inputStream, trustPwd.toCharArray());
            // getCertificateAlias returns null unless some entry in the store matches this
            // certificate, so the chain's last element must itself be stored.
            trusted = trustStore.getCertificateAlias(chain[size - 1]) != null;
            if (!trusted) {
                LOG.error("The ca.crt is not in trustStore.");
                throw new CertificateException();
            }
            // PKIX checks each certificate's signature and dates along the chain to a trusted one.
            TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
            factory.init(trustStore);
            ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
        } catch (KeyStoreException e) {
            LOG.error("Get trustStore or get cert alias name failed.", e);
            throw new CertificateException("Get trustStore or get cert alias name failed");
        } catch (NoSuchAlgorithmException | CertificateException e) {
            LOG.error("Load trustStore failed.", e);
            throw new CertificateException("Load trustStore failed.");
        } catch (IOException e) {
            LOG.error("Get trustStore failed or file not found.", e);
            throw new CertificateException("Get trustStore failed or file not found.");
        }
    }

    /**
     * The exception is logged and rethrown unchanged, so callers still get the specific expired or
     * not-yet-valid subtype.
     */
    private void checkCertificateValidity(X509Certificate x509Certificate) throws CertificateExpiredException,
            CertificateNotYetValidException {
        Date timeNow = new Date();
        try {
            x509Certificate.checkValidity(timeNow);
        } catch (CertificateExpiredException e) {
            LOG.error("Certificate Expired", e);
            throw e;
        } catch (CertificateNotYetValidException e) {
            LOG.error("Certificate is not yet valid.", e);
            throw e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array means the manager names no accepted issuer certificate authorities.
        return new X509Certificate[0];
    }
}
