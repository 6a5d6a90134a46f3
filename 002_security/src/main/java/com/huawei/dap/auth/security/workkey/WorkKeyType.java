/*
 * Names the three supported key types and maps each one, case-sensitively, to its WorkKey
 * implementation. Deserialization uses this map to pick the class for each top-level JSON name.
 */
package com.huawei.dap.auth.security.workkey;

import java.util.HashMap;
import java.util.Map;

/**
 * 密钥类型常量定义
 */
public final class WorkKeyType {
    public static final String SINGLE = "single";
    public static final String HA = "HA";
    public static final String MULTI = "multi";

    // 密钥类型与实现类的对应关系
    static final Map<String, Class<? extends WorkKey>> TYPE2CLASS = new HashMap<>();

    static {
        TYPE2CLASS.put(SINGLE, SingleWorkKey.class);
        TYPE2CLASS.put(HA, HAWorkKey.class);
        TYPE2CLASS.put(MULTI, MultiWorkKey.class);
    }

    private WorkKeyType() {}
}
