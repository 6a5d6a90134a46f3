/*
 * Holds work keys by ID in a concurrent map and supports creating, looking up and updating them.
 * The map reference is volatile, and setWorkKeys replaces it whole, as deserialization does, so
 * readers see either the old set or the new one. Each update gets a fresh root key from the root
 * key manager and resets it afterwards. Reading plain keys needs no root key.
 */
package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 管理工作密钥
 */
public class WorkKeyMgr {
    private final RootKeyMgr rootKeyMgr;            // 根密钥
    private volatile ConcurrentMap<String, WorkKey> workKeys;

    /**
     * 构造函数
     * @param rootKeyMgr 根密钥模块
     */
    public WorkKeyMgr(RootKeyMgr rootKeyMgr) {
        this.rootKeyMgr = rootKeyMgr;
        workKeys = new ConcurrentHashMap<>();
    }

    /**
     * 设置工作密钥
     * @param workKeys 待设置的工作密钥
     */
    public void setWorkKeys(ConcurrentMap<String, WorkKey> workKeys) {
        this.workKeys = workKeys;
    }

    /**
     * 获取工作密钥
     * @return 工作密钥
     */
    public ConcurrentMap<String, WorkKey> getWorkKeys() {
        return workKeys;
    }

    /**
     * 创建工作密钥
     * @param type 密钥类型
     * @param keyID 密钥ID
     * @param description 描述
     */
    public void createWorkKey(String type, String keyID, String description) throws WorkKeyException {
        WorkKey workKey = WorkKeyBuilders.newWorkKey(type, keyID, description);
        // A null from the builder counts as a failure to create the key with this ID.
        if (workKey == null) {
            throw new WorkKeyException("create work key ID(" + keyID + ") failed");
        }

        // putIfAbsent makes the check and the insert one atomic step, so when two creates with the
        // same ID run at once, only one succeeds and the other throws.
        WorkKey existing = workKeys.putIfAbsent(keyID, workKey);
        if (existing != null) {
            throw new WorkKeyException("duplicate work key ID(" + keyID + ")");
        }
    }

    /**
     * Unlike getKey, this method treats an unknown ID as an error. That also makes both updateKey
     * overloads fail before any root key is obtained.
     */
    public WorkKey getWorkKey(String keyID) throws WorkKeyException {
        WorkKey workKey = workKeys.get(keyID);
        if (workKey == null) {
            throw new WorkKeyException("Invalid key ID(" + keyID + ")");
        }

        return workKey;
    }

    /**
     * 更新密钥
     * @param keyID 密钥ID
     * @param plainKey 用户输入的密钥
     */
    public void updateKey(String keyID, String plainKey) throws WorkKeyException {
        WorkKey workKey = getWorkKey(keyID);
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            workKey.updateKey(rootKey, keyID, plainKey);
        } finally {
            rootKey.reset();
        }
    }

    /**
     * 更新密钥
     * @param keyID 密钥ID
     * @param usage 产品用途
     * @param plainKey 用户输入的密钥
     */
    public void updateKey(String keyID, String usage, String plainKey) throws WorkKeyException {
        WorkKey workKey = getWorkKey(keyID);
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            workKey.updateKey(rootKey, keyID, usage, plainKey);
        } finally {
            rootKey.reset();
        }
    }

    /**
     * 获取密钥. 本函数返回所有届的密钥
     * @param keyID 密钥ID
     * @return 本届及历届密钥. 如果不存在，返回空集
     */
    public List<String> getKey(String keyID) {
        WorkKey workKey = workKeys.get(keyID);
        // A missing ID yields a new empty list rather than an exception.
        if (workKey == null) {
            return new ArrayList<>();
        }

        return workKey.getPlainKey();
    }

    /**
     * 获取指定产品用途的密钥
     * @param keyID 密钥ID
     * @param usage 产品用途
     * @return 对应用途的密钥，不存在时返回null
     */
    public String getKey(String keyID, String usage) {
        WorkKey workKey = workKeys.get(keyID);
        if (workKey == null) {
            return null;
        }

        return workKey.getPlainKey(usage);
    }
}
