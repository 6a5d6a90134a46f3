// Stand-in for the platform's CrypterUtil: AES-GCM encryption of text under a key taken from the
// system property "crypter.key" (the AES-256 key is the SHA-256 of that property's value).
package com.huawei.hadoop.security.crypter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher text is Base64 of a 12-byte IV followed by the sealed text. Every failure, including a
 * missing key setting or tampered input, is an IOException.
 */
public final class CrypterUtil {
    /** The system property holding the key. */
    private static final String KEY_PROPERTY = "crypter.key";

    private static final int IV_LEN = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CrypterUtil() {
    }

    public static String encrypt(String plainText) throws IOException {
        byte[] iv = new byte[IV_LEN];
        RANDOM.nextBytes(iv);
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LEN + sealed.length)
                    .put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new IOException("encrypt failed", e);
        }
    }

    public static String decrypt(String cipherText) throws IOException {
        try {
            byte[] data = Base64.getDecoder().decode(cipherText);
            if (data.length <= IV_LEN) {
                throw new IOException("cipher text too short");
            }
            byte[] iv = new byte[IV_LEN];
            System.arraycopy(data, 0, iv, 0, IV_LEN);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LEN, data.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("decrypt failed", e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws IOException, GeneralSecurityException {
        String secret = System.getProperty(KEY_PROPERTY);
        if (null == secret || secret.isEmpty()) {
            throw new IOException("system property " + KEY_PROPERTY + " is not set");
        }
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
