// Stand-in for the application framework's KeyManager key store: keeps one random AES key per
// domain in memory and moves them to and from a file sealed under a password.
package org.wcc.framework.util.encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.wcc.framework.AppRuntimeException;

/**
 * The file holds salt (16 bytes), IV (12 bytes) and the AES-GCM sealed "domain=base64 key" lines;
 * the file key is derived from the password with PBKDF2, so a wrong password fails the GCM check.
 */
public final class KeyManager {
    private static final int SALT_LEN = 16;
    private static final int IV_LEN = 12;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, byte[]> KEYS = new HashMap<>();

    private KeyManager() {
    }

    /**
     * Writes the keys of the named domains, making a new key for a domain that has none yet.
     */
    public static void exportKey(String outFile, String passwd, List<String> domainNameList) {
        Properties props = new Properties();
        synchronized (KEYS) {
            for (String domain : domainNameList) {
                byte[] key = KEYS.computeIfAbsent(domain, d -> randomBytes(32));
                props.setProperty(domain, Base64.getEncoder().encodeToString(key));
            }
        }
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            props.store(plain, null);
            byte[] salt = randomBytes(SALT_LEN);
            byte[] iv = randomBytes(IV_LEN);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, passwd, salt, iv).doFinal(plain.toByteArray());
            Files.write(Paths.get(outFile), ByteBuffer.allocate(SALT_LEN + IV_LEN + sealed.length)
                    .put(salt).put(iv).put(sealed).array());
        } catch (Exception e) {
            throw new AppRuntimeException(e);
        }
    }

    /**
     * Reads keys written by exportKey; isAppend keeps the present keys (a domain in the file
     * replaces its key), otherwise the file's keys replace them all.
     */
    public static void importKey(String inFile, String passwd, boolean isAppend) {
        Properties props = new Properties();
        try {
            byte[] data = Files.readAllBytes(Paths.get(inFile));
            if (data.length < SALT_LEN + IV_LEN) {
                throw new IllegalArgumentException("not a key file: " + inFile);
            }
            byte[] salt = Arrays.copyOfRange(data, 0, SALT_LEN);
            byte[] iv = Arrays.copyOfRange(data, SALT_LEN, SALT_LEN + IV_LEN);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, passwd, salt, iv)
                    .doFinal(data, SALT_LEN + IV_LEN, data.length - SALT_LEN - IV_LEN);
            props.load(new ByteArrayInputStream(plain));
        } catch (Exception e) {
            throw new AppRuntimeException(e);
        }
        synchronized (KEYS) {
            if (!isAppend) {
                KEYS.clear();
            }
            for (String domain : props.stringPropertyNames()) {
                KEYS.put(domain, Base64.getDecoder().decode(props.getProperty(domain)));
            }
        }
    }

    private static Cipher cipher(int mode, String passwd, byte[] salt, byte[] iv) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(passwd.toCharArray(), salt, 65536, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static byte[] randomBytes(int len) {
        byte[] bytes = new byte[len];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
