/*
 * Produces a new random key as hex text by drawing COMPONENT_SIZE secure random bytes through
 * AESUtil and keeping the first 32 hex characters.
 */
package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;
import com.huawei.dap.auth.security.util.AESUtil;
import com.huawei.dap.auth.security.util.HexUtil;

import java.security.NoSuchAlgorithmException;

/**
 * KeyGenerator
 */
public class KeyGenerator {
    private static final int COMPONENT_SIZE = 128;

    /**
     * generate a key(16 byte)
     *
     * @return a hex string
     * @throws WorkKeyException WorkKeyException
     */
    public static String generate() throws WorkKeyException {
        String key;
        // Only NoSuchAlgorithmException is wrapped; substring would throw
        // StringIndexOutOfBoundsException if the hex text were under 32 characters.
        try {
            key = HexUtil.byte2HexStr(AESUtil.genSecureRandomByte(COMPONENT_SIZE));
            // 取前32个十六进制字符，即16字节
            return key.substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new WorkKeyException("Fail to generate key: " + e.getMessage());
        }
    }
}
