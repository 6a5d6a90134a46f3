/*
 * Zeroes a byte array in place so key bytes can be wiped after use; a null array is left alone.
 */
package com.huawei.dap.auth.security.workkey;

import java.util.Arrays;

/**
 * 字节数组工具类
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    /**
     * 将密钥字节清零
     *
     * @param bytes 密钥字节
     */
    public static void reset(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }
}
