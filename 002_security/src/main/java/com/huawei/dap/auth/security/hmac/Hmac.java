package com.huawei.dap.auth.security.hmac;

import com.huawei.dap.auth.security.util.HmacAlg;
import com.huawei.dap.auth.security.util.HmacUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Hmac算法，封装了预制的Hmac工作key，使用{@link HmacUtil}提供的能力
 *
 */
public class Hmac {
    /**
     * hmac key，初始化为字节表示
     */
    private byte[] key;

    /**
     * 算法类型
     */
    private HmacAlg hmacAlg;

    /**
     * 构造方法，使用默认算法
     *
     * @param key 密钥
     */
    public Hmac(byte[] key) {
        // Copies the key so changes to the caller's array do not affect digests.
        this.key = ArrayUtils.clone(key);
        this.hmacAlg = HmacAlg.DEFAULT_ALG;
    }

    /**
     * 构造方法，自定义算法
     *
     * @param key    密钥
     * @param hmacAlg 自定义算法
     */
    public Hmac(byte[] key, HmacAlg hmacAlg) {
        this.key = ArrayUtils.clone(key);
        this.hmacAlg = hmacAlg;
    }

    /**
     * 构造方法，使用默认算法
     *
     * @param key 密钥
     */
    public Hmac(String key) {
        this(key, HmacAlg.DEFAULT_ALG);
    }

    /**
     * 构造方法，自定义算法
     *
     * @param key    密钥
     * @param hmacAlg 自定义算法
     */
    public Hmac(String key, HmacAlg hmacAlg) {
        // A string key is used as its UTF-8 bytes, not hex-decoded, so "0a" gives two key bytes,
        // not one.
        this.key = key.getBytes(StandardCharsets.UTF_8);
        this.hmacAlg = hmacAlg;
    }

    /**
     * 摘要数据成16进制字符串
     *
     * @param data 待摘要数据
     * @return 摘要的16进制字符串
     * @throws GeneralSecurityException 摘要失败时抛出异常
     */
    public String digest2HexStr(String data) throws GeneralSecurityException {
        // Delegates with the stored algorithm; DEFAULT_ALG means HmacSHA256.
        return HmacUtil.digest2HexStr(data, this.key, this.hmacAlg);
    }

    /**
     * 摘要数据成Base64编码
     *
     * @param data 待摘要数据
     * @return 摘要的Base64编码
     * @throws GeneralSecurityException 摘要失败时抛出异常
     */
    public String digest2Base64(String data) throws GeneralSecurityException {
        return HmacUtil.digest2Base64(data, this.key, this.hmacAlg);
    }
}
