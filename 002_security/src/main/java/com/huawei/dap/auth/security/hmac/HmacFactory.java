package com.huawei.dap.auth.security.hmac;

import com.huawei.dap.auth.security.exception.WorkKeyException;
import com.huawei.dap.auth.security.util.HmacAlg;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;

import java.util.List;

import org.apache.commons.codec.DecoderException;

/**
 * Hmac工厂
 * 可根据工作密钥新建Hmac实例
 *
 */

public class HmacFactory {
    /**
     * 工作密钥管理
     */
    private WorkKeyMgr workKeyMgr;

    /**
     * 构造方法
     *
     * @param workKeyMgr 自定义工作密钥管理器
     */
    public HmacFactory(WorkKeyMgr workKeyMgr) {
        this.workKeyMgr = workKeyMgr;
    }

    /**
     * 新建Hmac实例，根据工作密钥id，并自定义算法
     *
     * @param workKeyID 工作密钥id
     * @param hmacAlg    算法
     * @return 工作密钥id对应的Hmac实例
     * @throws WorkKeyException 无法根据工作密钥id找到对应的工作密钥
     */
    public Hmac newHmac(String workKeyID, HmacAlg hmacAlg) throws WorkKeyException {
        // Only the first key listed for the id is used.
        List<String> workKey = workKeyMgr.getKey(workKeyID);
        if (workKey.isEmpty()) {
            throw new WorkKeyException("cannot getPlainKey key with work key id(" + workKeyID + ")");
        }

        // The key string becomes its UTF-8 bytes, unlike AESFactory, which hex-decodes its keys.
        return new Hmac(workKey.get(0), hmacAlg);
    }

    /**
     * 新建Hmac实例，根据工作密钥id，并指定默认算法
     *
     * @param workKeyID 工作密钥id
     * @return 工作密钥id对应的Hmac实例
     * @throws WorkKeyException 无法根据工作密钥id找到对应的工作密钥
     */
    public Hmac newHmac(String workKeyID) throws WorkKeyException {
        // Uses DEFAULT_ALG, which is HmacSHA256.
        return newHmac(workKeyID, HmacAlg.DEFAULT_ALG);
    }

    /**
     * 新建Hmac实例，根据工作密钥id和用法，并自定义算法
     *
     * @param workKeyID 工作密钥id
     * @param usage     用法
     * @param hmacAlg    算法
     * @return 工作密钥id和用法对应的Hmac实例
     * @throws WorkKeyException 无法根据工作密钥id和用法找到对应的工作密钥
     *
     */
    public Hmac newHmac(String workKeyID, String usage, HmacAlg hmacAlg) throws WorkKeyException {
        // A null result means the id and usage pair has no key; it is reported as a
        // WorkKeyException rather than passed on.
        final String workKey = workKeyMgr.getKey(workKeyID, usage);
        if (workKey == null) {
            throw new WorkKeyException("cannot getPlainKey key with work key id(" + workKeyID + ") and usage("
                    + usage + ")");
        }

        return new Hmac(workKey, hmacAlg);
    }

    /**
     * 新建Hmac实例，根据工作密钥id和用法，指定默认算法
     *
     * @param workKeyID 工作密钥id
     * @param usage     用法
     * @return 工作密钥id和用法对应的Hmac实例
     * @throws WorkKeyException 无法根据工作密钥id和用法找到对应的工作密钥
     * @throws DecoderException 编码错误时
     */
    public Hmac newHmac(String workKeyID, String usage) throws WorkKeyException, DecoderException {
        return newHmac(workKeyID, usage, HmacAlg.DEFAULT_ALG);
    }
}
