package com.huawei.dap.auth.security.aes;

import com.huawei.dap.auth.security.util.AESUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.security.crypto.util.EncodingUtils;

/**
 * AES算法服务
 *
 */
public class AES {
    /**
     * AES-128需要的字节数
     */
    private static final int AES128_BYTE_SIZE = 16;

    /**
     * key字节数组
     */
    private byte[] key;

    /**
     * 构造方法
     *
     * @param key key字节数组
     */
    public AES(byte[] key) {
        // Copies the key so later changes to the caller's array do not alter this instance.
        this.key = ArrayUtils.clone(key);
    }

    /**
     * 加密算法
     *
     * @param plainKey 待加密的key
     * @return 加密后的结果
     * @throws GeneralSecurityException 加密失败时抛出
     */
    public String encrypt(String plainKey) throws GeneralSecurityException {
        // Output is hex IV, a colon, then hex ciphertext; only decrypt(String) reads this format,
        // not decryptBase64.
        return AESUtil.encrypt(plainKey, this.key);
    }

    /**
     * 加密算法
     *
     * @param plainText 待加密的plainText
     * @return 加密后的结果
     * @throws GeneralSecurityException 加密失败时抛出
     */
    public String encryptBase64(String plainText) throws GeneralSecurityException {
        // A fresh random IV per call, so equal plaintexts give different results.
        byte[] iv = AESUtil.genSecureRandomByte(AES128_BYTE_SIZE);
        byte[] cipherBytes = AESUtil.encrypt(plainText.getBytes(StandardCharsets.UTF_8), this.key, iv);
        // Layout is the 16-byte IV followed by the ciphertext, then Base64; e.g. 5 plaintext bytes
        // pad to 16, so 32 bytes become 44 characters.
        return Base64.encodeBase64String(EncodingUtils.concatenate(iv, cipherBytes));
    }

    /**
     * 加密算法
     *
     * @param plainBytes 待加密的plainText
     * @return 加密后的结果
     * @throws GeneralSecurityException 加密失败时抛出
     */
    public byte[] encrypt(byte[] plainBytes) throws GeneralSecurityException {
        byte[] iv = AESUtil.genSecureRandomByte(AES128_BYTE_SIZE);
        byte[] cipherBytes = AESUtil.encrypt(plainBytes, this.key, iv);
        return EncodingUtils.concatenate(iv, cipherBytes);
    }

    /**
     * 解密算法
     *
     * @param cipherKey 待解密的key
     * @return 解密后的结果
     * @throws GeneralSecurityException 解密失败时抛出
     */
    public String decrypt(String cipherKey) throws GeneralSecurityException {
        return AESUtil.decrypt(cipherKey, this.key);
    }

    /**
     * 解密算法
     *
     * @param cipherText 待解密的cipherText
     * @return 解密后的结果
     * @throws GeneralSecurityException 解密失败时抛出
     */
    public String decryptBase64(String cipherText) throws GeneralSecurityException {
        byte[] allCipherBytes = Base64.decodeBase64(cipherText);
        return new String(decrypt(allCipherBytes), StandardCharsets.UTF_8);
    }

    /**
     * 解密算法
     *
     * @param cipherBytes 待解密的字节数组
     * @return 解密后的结果
     * @throws GeneralSecurityException 解密失败时抛出
     */
    public byte[] decrypt(byte[] cipherBytes) throws GeneralSecurityException {
        // At least one byte past the IV is required; exactly 16 bytes means no ciphertext and is
        // rejected.
        if (cipherBytes == null || cipherBytes.length <= AES128_BYTE_SIZE) {
            throw new GeneralSecurityException("Bad cipher bytes length");
        }

        // copy first 16 bytes to CBC vector
        byte[] iv = new byte[AES128_BYTE_SIZE];
        System.arraycopy(cipherBytes, 0, iv, 0, iv.length);

        // The rest after the IV is the ciphertext, e.g. 48 input bytes leave 32.
        byte[] realCipherBytes = new byte[cipherBytes.length - iv.length];
        System.arraycopy(cipherBytes, iv.length, realCipherBytes, 0, realCipherBytes.length);

        return AESUtil.decrypt(realCipherBytes, this.key, iv);
    }
}
