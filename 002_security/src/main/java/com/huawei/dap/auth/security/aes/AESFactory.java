/*
 * Builds AES instances from work keys held by a WorkKeyMgr: each newAES looks up a key string,
 * either the first entry for a work key id or the one for an id and usage pair, and hands it to
 * doNewAES, which hex-decodes it into the raw AES key bytes. A missing key and a bad hex string
 * both surface as WorkKeyException.
 */
package com.huawei.dap.auth.security.aes;

import com.huawei.dap.auth.security.exception.WorkKeyException;
import com.huawei.dap.auth.security.util.HexUtil;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;

import java.util.List;

import org.apache.commons.codec.DecoderException;

/**
 * AES Factory 类
 *
 */
public class AESFactory {
    /**
     * 工作密钥管理
     */
    private WorkKeyMgr workKeyMgr;

    /**
     * 构造方法
     *
     * @param workKeyMgr 自定义工作密钥管理器
     */
    public AESFactory(WorkKeyMgr workKeyMgr) {
        this.workKeyMgr = workKeyMgr;
    }

    /**
     * 获取AES实例，根据工作密钥id
     *
     * @param workKeyID 工作密钥id
     * @return AES实例
     * @throws WorkKeyException 如果工作密钥id无法找到对应的工作密钥
     */
    public AES newAES(final String workKeyID) throws WorkKeyException {
        List<String> keys = workKeyMgr.getKey(workKeyID);
        // Only the first key in the list is used; an empty list means the id is unknown.
        if (keys.isEmpty()) {
            throw new WorkKeyException("work key id(" + workKeyID + ") does not exist");
        }
        return doNewAES(keys.get(0));
    }

    /**
     * 获取AES实例，根据工作密钥id和用法
     *
     * @param workKeyID 工作密钥id
     * @param usage     用法
     * @return AES实例
     * @throws WorkKeyException 如果工作密钥id和用法不存在
     */
    public AES newAES(final String workKeyID, final String usage) throws WorkKeyException {
        final String key = workKeyMgr.getKey(workKeyID, usage);
        // For the usage lookup, null rather than an empty list signals that no key exists.
        if (key == null) {
            throw new WorkKeyException("work key id(" + workKeyID + ") and usage(" + usage + ") does not exist");
        }
        return doNewAES(key);
    }

    private AES doNewAES(final String key) throws WorkKeyException {
        try {
            return new AES(HexUtil.hexStr2Byte(key));
        } catch (DecoderException e) {
            throw new WorkKeyException("Fail to decode hex string of the key to byte: " + e.getMessage());
        }
    }
}
