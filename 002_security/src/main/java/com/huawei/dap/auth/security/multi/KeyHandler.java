package com.huawei.dap.auth.security.multi;

/**
 * 密钥处理
 *
 */
public interface KeyHandler {
    /**
     *
     * 处理密钥
     *
     * @param key   密钥串
     * @param usage 密钥用法
     * @return true 已经处理，false 未被处理
     */
    boolean handle(byte[] key, String usage);
}
