package com.huawei.dap.auth.security.util;

/**
 * 算法
 *
 */
public enum HmacAlg {
    /** HMAC_SHA256 摘要算法 */
    HMAC_SHA256("HmacSHA256"),
    /** 默认摘要算法 */
    DEFAULT_ALG("HmacSHA256"),
    /** HMAC_SHA1 摘要算法 */
    HMAC_SHA1("HmacSHA1");

    /** name类型的声明 */
    private String name;

    /**
     * 构造函数
     *
     * @param name 算法名称
     */
    HmacAlg(String name) {
        // DEFAULT_ALG and HMAC_SHA256 share a name but are distinct constants, so == tells them
        // apart.
        this.name = name;
    }

    /**
     * 获取名称
     *
     * @return 算法名称
     */
    public String getName() {
        return name;
    }
}
