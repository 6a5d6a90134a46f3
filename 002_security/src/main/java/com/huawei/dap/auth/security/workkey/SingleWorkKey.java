/*
 * Holds a work key of type single with exactly one entry, which fastjson persists under the name
 * "keys". calPlainKey verifies and decrypts that entry with an empty usage. updateKey replaces the
 * volatile entry with a newly encrypted one, and per-usage updates are rejected.
 */
package com.huawei.dap.auth.security.workkey;

import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.dap.auth.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型为single的work key，包括description 和一个key
 */
public class SingleWorkKey implements WorkKey {
    private static final String TYPE = "single";

    @JSONField(ordinal = 1)
    private String description;

    /**
     * Starts as an empty entry, so calPlainKey returns without error and getPlainKey returns an
     * empty list until a key is loaded or set.
     */
    @JSONField(ordinal = 2, name = "keys")
    private volatile KeyEntry keyEntry = new KeyEntry();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public KeyEntry getKeyEntry() {
        return keyEntry;
    }

    public void setKeyEntry(KeyEntry keyEntry) {
        this.keyEntry = keyEntry;
    }

    @Override
    @JSONField(serialize = false)
    public String getType() {
        return TYPE;
    }

    /**
     * getPlainKey
     *
     * @return plain key list
     */
    @Override
    @JSONField(serialize = false)
    public List<String> getPlainKey() {
        List<String> result = new ArrayList<>();
        String key = this.keyEntry.getPlainKey();
        if (key != null) {
            result.add(key);
        }
        return result;
    }

    @Override
    @JSONField(serialize = false)
    public String getPlainKey(String usage) {
        // The usage is ignored; every name returns the one plain key, which may be null.
        return this.keyEntry.getPlainKey();
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        this.keyEntry.calPlainKey(rootKey, TYPE, keyID, "");
    }

    /**
     * 用新的密钥替换当前的key entry
     */
    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        String cipherKey = rootKey.encrypt(plainKey);
        // No usage is set, so the MAC uses the builder's empty default and matches the "" passed
        // in calPlainKey.
        String mac = new KeyMacBuilder()
                .withType(TYPE)
                .withKeyID(keyID)
                .withKey(cipherKey)
                .build(rootKey);
        this.keyEntry = new KeyEntry(cipherKey, mac, plainKey);
    }

    @Override
    public void updateKey(RootKey rootKey, String keyID, String usage, String plainKey) throws WorkKeyException {
        throw new WorkKeyException("Single work key has no usage");
    }

}
