/*
 * Holds a work key of type multi: any number of entries named by free-form usage strings,
 * persisted by fastjson as description and keys. calPlainKey verifies and decrypts each entry. An
 * update encrypts and MACs the new value and puts it into a ConcurrentHashMap, so single-entry
 * changes need no extra lock. Only the four-argument updateKey is supported.
 */
package com.huawei.dap.auth.security.workkey;

import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.dap.auth.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 类型为multi的workkey，包括description 和 key Map
 */
public class MultiWorkKey implements WorkKey {
    private static final String TYPE = "multi";

    @JSONField(ordinal = 1)
    private String description;

    @JSONField(ordinal = 2)
    private volatile ConcurrentMap<String, KeyEntry> keys = new ConcurrentHashMap<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, KeyEntry> getKeys() {
        return keys;
    }

    /**
     * set Keys
     *
     * @param keys keys
     */
    public void setKeys(Map<String, KeyEntry> keys) {
        // Copies into a ConcurrentHashMap so the field keeps its concurrent type whatever map
        // fastjson passes; a null key or value in the source throws NullPointerException.
        this.keys = new ConcurrentHashMap<>(keys);
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        for (Map.Entry<String, KeyEntry> entry : keys.entrySet()) {
            entry.getValue().calPlainKey(rootKey, TYPE, keyID, entry.getKey());
        }
    }

    @Override
    @JSONField(serialize = false)
    public String getType() {
        return TYPE;
    }

    /**
     * getPlainKey
     *
     * @return plain key List
     */
    @Override
    @JSONField(serialize = false)
    public List<String> getPlainKey() {
        List<String> result = new ArrayList<>();
        // Unlike the HA and single types, entries not yet decrypted add null, and the order
        // follows the map's iteration order, not insertion order.
        for (Map.Entry<String, KeyEntry> entry : keys.entrySet()) {
            result.add(entry.getValue().getPlainKey());
        }
        return result;
    }

    @Override
    @JSONField(serialize = false)
    public String getPlainKey(String usage) {
        KeyEntry keyEntry = this.keys.get(usage);
        if (keyEntry == null) {
            return null;
        }
        return keyEntry.getPlainKey();
    }

    /**
     * updateKey
     *
     * @param rootKey   rootKey
     * @param keyID     key ID
     * @param usage     usage
     * @param plainKey  plain key
     * @throws WorkKeyException WorkKeyException
     *
     */
    @Override
    public void updateKey(RootKey rootKey, String keyID, String usage, String plainKey) throws WorkKeyException {
        // Any usage name is accepted and creates or overwrites that entry. The MAC binds the
        // ciphertext to this usage, so the same entry stored under another name would fail
        // verification.
        String cipherKey = rootKey.encrypt(plainKey);
        String mac = new KeyMacBuilder()
                .withType(TYPE)
                .withKeyID(keyID)
                .withUsage(usage)
                .withKey(cipherKey)
                .build(rootKey);
        KeyEntry keyEntry = new KeyEntry();
        keyEntry.setMac(mac);
        keyEntry.setKey(cipherKey);
        keyEntry.setPlainKey(plainKey);
        keys.put(usage, keyEntry);
    }

    /**
     * updateKey
     *
     * @param rootKey   rootKey
     * @param keyID     key ID
     * @param plainKey  plain key
     * @throws WorkKeyException WorkKeyException
     */
    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        // Multi entries have no default name, so a usage is required.
        throw new WorkKeyException("usage must be provided when updateKey Multi workKey");
    }
}
