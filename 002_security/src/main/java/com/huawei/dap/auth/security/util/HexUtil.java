package com.huawei.dap.auth.security.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex编码转换
 *
 */
public final class HexUtil {
    /**
     * 构造函数，禁止构造
     */
    private HexUtil() {
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param array 字节数组
     * @return 16进制字符串
     */
    public static String byte2HexStr(byte[] array) {
        if (null == array) {
            return null;
        }

        // false selects uppercase digits; each byte becomes two characters.
        return new String(Hex.encodeHex(array, false));
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hexStr 16进制字符串
     * @return 字节数组
     * @throws DecoderException 如果解码失败
     */
    public static byte[] hexStr2Byte(String hexStr) throws DecoderException {
        if (null == hexStr) {
            return new byte[0];
        }

        // Odd length or non-hex characters raise DecoderException; null already returned an empty
        // array above.
        return Hex.decodeHex(hexStr.toCharArray());
    }
}
