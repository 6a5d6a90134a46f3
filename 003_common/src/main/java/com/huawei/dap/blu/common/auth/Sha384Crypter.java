/*
 * Hashes passwords with a fresh random 16-byte salt on each call, and checks a password against a
 * stored hash by recomputing the digest with the stored salt. encrypt and validate need the same
 * iteration count, or no password matches.
 */
package com.huawei.dap.blu.common.auth;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Salted password hash: SHA-384 over salt and password, repeated the given number of times. The
 * hash is written as "base64(salt):base64(digest)".
 */
public class Sha384Crypter {
    private static final int SALT_LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final int iterations;

    public Sha384Crypter(int iterations) {
        this.iterations = iterations;
    }

    public String encrypt(String password) throws GeneralSecurityException {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        // Sixteen salt bytes give 24 Base64 characters and the 48-byte digest gives 64, so a hash
        // is 89 characters long.
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(digest(salt, password));
    }

    /**
     * False for a null password or a hash not in the form encrypt gives.
     */
    public boolean validate(String password, String hash) {
        if (password == null || hash == null) {
            return false;
        }
        // Base64 has no colon, so a well-formed hash splits into exactly two parts.
        String[] parts = hash.split(":");
        try {
            return parts.length == 2 && MessageDigest.isEqual(Base64.getDecoder().decode(parts[1]),
                digest(Base64.getDecoder().decode(parts[0]), password));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }

    private byte[] digest(byte[] salt, String password) throws GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance("SHA-384");
        // Only the first round sees the salt, because digest resets md and later rounds hash the
        // previous result alone. With 3 iterations there is one hash of salt and password, then
        // two more of the result; any count below 2 gives a single round.
        md.update(salt);
        byte[] result = md.digest(password.getBytes(StandardCharsets.UTF_8));
        for (int i = 1; i < iterations; i++) {
            result = md.digest(result);
        }
        return result;
    }
}
