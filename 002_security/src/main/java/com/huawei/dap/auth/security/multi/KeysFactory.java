package com.huawei.dap.auth.security.multi;

/**
 * 多密钥接口
 *
 */
public interface KeysFactory {
    /**
     * 获取密钥组
     *
     * @param workKeyID 密钥组id
     * @return 密钥组
     */
    Keys getKey(String workKeyID);
}
