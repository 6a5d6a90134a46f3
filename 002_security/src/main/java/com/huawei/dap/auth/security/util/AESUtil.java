/*
 * Encrypts and decrypts with AES-128 in CBC mode with PKCS5 padding. The string methods wrap the
 * byte methods: encrypt draws a random 16-byte salt, uses it as the IV and returns it with the
 * ciphertext as "SALTHEX:CIPHERHEX", and decrypt splits that text back at the colon and reverses
 * the steps. Both byte methods fit key and salt to 16 bytes before building the cipher, so the
 * same secret must be passed to both sides.
 */
package com.huawei.dap.auth.security.util;

import com.huawei.us.common.random.UsSecureRandom;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;

/**
 * AES加解密工具类
 *
 */
public final class AESUtil {
    /**
     * AES-128需要的字节数
     */
    private static final int AES128_BYTE_SIZE = 16;

    /**
     * AES算法名称
     */
    private static final String AES_ALGORITHM_NAME = "AES";

    /**
     * 密钥算法
     */
    private static final String AES_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 静态类AESUtil的构造函数，禁止构造
     */
    private AESUtil() {
    }

    /**
     * 用于解密功能时的解密算法
     *
     * @param composeKey 密文
     * @param secret 解密的密钥
     * @return encryptPlainTxt
     * @throws GeneralSecurityException 如果解密失败
     */
    public static String decrypt(String composeKey, byte[] secret) throws GeneralSecurityException {
        if (null == composeKey) {
            throw new GeneralSecurityException("cipher txt need to be decrypted is null");
        }

        // Splits at the first colon, e.g. "0A1B:FF00" gives salt hex "0A1B" and cipher hex "FF00";
        // the salt is fitted to 16 IV bytes later.
        final int index = composeKey.indexOf(':');
        if (index < 0) {
            throw new GeneralSecurityException("The compose key is not contain split char ':'");
        }

        byte[] salt;
        byte[] cipherKey;
        try {
            salt = HexUtil.hexStr2Byte(composeKey.substring(0, index));
            cipherKey = HexUtil.hexStr2Byte(composeKey.substring(index + 1));
        } catch (DecoderException e) {
            throw new GeneralSecurityException("Fail to decode hex string to byte", e);
        }

        byte[] plainKey = decrypt(cipherKey, secret, salt);
        return new String(plainKey, StandardCharsets.UTF_8);
    }

    /**
     * 解密
     *
     * @param content 内容
     * @param secret  秘钥
     * @param salt    盐值
     * @return 解密后的内容
     * @throws GeneralSecurityException 如果解密失败
     */
    public static byte[] decrypt(byte[] content, byte[] secret, byte[] salt) throws GeneralSecurityException {
        // Arrays.copyOf cuts a longer secret or salt to its first 16 bytes and pads a shorter one
        // with zero bytes, so a 32-byte secret still yields AES-128 with only its first half.
        byte[] keyBytes = Arrays.copyOf(secret, AES128_BYTE_SIZE);
        byte[] ivBytes = Arrays.copyOf(salt, AES128_BYTE_SIZE);

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM_NAME);
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        // A ciphertext whose length is not a multiple of 16, or whose last block does not unpad,
        // makes doFinal throw a GeneralSecurityException subclass.
        return cipher.doFinal(content);
    }

    /**
     * 用于加密功能时的加密算法
     *
     * @param plainKey 明文
     * @param secret 加密的密钥
     * @return encryptPlainTxt
     * @throws GeneralSecurityException 如果加密失败
     */
    public static String encrypt(String plainKey, byte[] secret) throws GeneralSecurityException {
        if (null == plainKey) {
            throw new GeneralSecurityException("plain txt need to be encrypted is null");
        }

        // A fresh salt per call means the same text encrypts differently each time; decrypt
        // recovers it from the prefix.
        byte[] salt = genSecureRandomByte(AES128_BYTE_SIZE);
        byte[] cipherKey = encrypt(plainKey.getBytes(StandardCharsets.UTF_8), secret, salt);

        // byte2HexStr writes uppercase hex, e.g. 16 salt bytes become 32 characters before the
        // colon.
        return HexUtil.byte2HexStr(salt) + ':' + HexUtil.byte2HexStr(cipherKey);
    }

    /**
     * AES加密
     *
     * @param content 内容
     * @param secret  秘钥
     * @param salt    盐值
     * @return 加密后的内容
     * @throws GeneralSecurityException 加密失败时
     */
    public static byte[] encrypt(byte[] content, byte[] secret, byte[] salt) throws GeneralSecurityException {
        byte[] keyBytes = Arrays.copyOf(secret, AES128_BYTE_SIZE);
        byte[] ivBytes = Arrays.copyOf(salt, AES128_BYTE_SIZE);
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM_NAME);
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(content);
    }

    /**
     * 生成随机字节数组
     *
     * @param byteSize 字节数组大小
     * @return 生成的字节数组
     * @throws java.security.NoSuchAlgorithmException 如果获取随机数生成器失败
     */
    public static byte[] genSecureRandomByte(int byteSize) throws NoSuchAlgorithmException {
        // Fills the array from the SecureRandom returned by UsSecureRandom; a failure to obtain it
        // surfaces as NoSuchAlgorithmException.
        SecureRandom sr = UsSecureRandom.getInstance();
        byte[] bytes = new byte[byteSize];
        sr.nextBytes(bytes);
        return bytes;
    }
}
