package com.huawei.dap.auth.security.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Hmac算法
 *
 */
public final class HmacUtil {
    /**
     * 构造涵数
     */
    private HmacUtil() {
    }

    /**
     * 摘要数据成字符串
     *
     * @param data    待摘要数据
     * @param secretKey 密钥字节数组
     * @param hmacAlg   摘要算法
     * @return 摘要的16进制字符串，如果结果为空，则返回null
     * @throws GeneralSecurityException 摘要失败时抛出异常
     */
    public static String digest2HexStr(String data, byte[] secretKey, HmacAlg hmacAlg) throws GeneralSecurityException {
        // HmacSHA256 yields 32 bytes, so 64 uppercase hex characters; HmacSHA1 yields 20 bytes, so
        // 40 characters.
        byte[] macData = digest2Byte(data, secretKey, hmacAlg);
        return HexUtil.byte2HexStr(macData);
    }

    /**
     * 摘要数据成字符串
     *
     * @param data    待摘要数据
     * @param secretKey 密钥字节数组，默认的算法
     * @return 摘要的16进制字符串，如果结果为空，则返回null
     * @throws GeneralSecurityException 摘要失败时抛出异常
     */
    public static String digest2HexStr(String data, byte[] secretKey) throws GeneralSecurityException {
        return digest2HexStr(data, secretKey, HmacAlg.DEFAULT_ALG);
    }

    /**
     * 摘要数据成字符串
     *
     * @param data    待摘要数据
     * @param secretKey 密钥字节数组
     * @param hmacAlg   摘要算法
     * @return 摘要的Base64编码，如果结果为空，则返回null
     * @throws GeneralSecurityException 摘要失败时抛出异常
     */
    public static String digest2Base64(String data, byte[] secretKey, HmacAlg hmacAlg) throws GeneralSecurityException {
        byte[] macData = digest2Byte(data, secretKey, hmacAlg);
        // false disables line chunking, so the result is a single line; 32 bytes encode to 44
        // characters.
        byte[] base64Byte = Base64.encodeBase64(macData, false);

        return null == base64Byte ? null : new String(base64Byte, StandardCharsets.UTF_8);
    }

    /**
     * 摘要数据成字符串
     *
     * @param data    待摘要数据
     * @param secretKey 密钥字节数组,采用默认算法
     * @return 摘要的Base64编码，如果结果为空，则返回null
     * @throws GeneralSecurityException 摘要失败时抛出异常
     */
    public static String digest2Base64(String data, byte[] secretKey) throws GeneralSecurityException {
        return digest2Base64(data, secretKey, HmacAlg.DEFAULT_ALG);
    }

    /**
     * 摘要数据成字节数组
     *
     * @param data    待摘要数据
     * @param secretKey 密钥字节数组
     * @param hmacAlg   用户自定义算法
     * @return 摘要的字节数组
     * @throws GeneralSecurityException 摘要失败时抛出异常
     */
    public static byte[] digest2Byte(String data, byte[] secretKey, HmacAlg hmacAlg) throws GeneralSecurityException {
        // A null data string throws NullPointerException here.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // An empty or null key makes SecretKeySpec throw IllegalArgumentException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, hmacAlg.getName());
        // A new Mac per call because Mac instances are not thread-safe.
        Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
        mac.init(secretKeySpec);
        return mac.doFinal(bytes);
    }
}
