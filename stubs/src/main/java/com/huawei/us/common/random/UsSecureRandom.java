/*
 * Stand-in for the outside secure-random library that AESUtil calls; it hands on to the JDK's
 * SecureRandom.
 */
package com.huawei.us.common.random;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class UsSecureRandom {
    private UsSecureRandom() {
    }

    public static SecureRandom getInstance() throws NoSuchAlgorithmException {
        return new SecureRandom();
    }
}
