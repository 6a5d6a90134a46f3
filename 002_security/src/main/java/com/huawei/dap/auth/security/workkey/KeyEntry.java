/*
 * One stored key: fastjson serializes the ciphertext and its MAC, while the plain key stays only
 * in memory. The plain key is filled in by calPlainKey after MAC verification, or directly by the
 * owning work key on update.
 */
package com.huawei.dap.auth.security.workkey;

import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.dap.auth.security.exception.WorkKeyException;

import org.apache.commons.lang3.StringUtils;

/**
 * Encrypted key with its mac and the decrypted plain key
 */
public class KeyEntry {
    @JSONField(ordinal = 1)
    private String key;

    @JSONField(ordinal = 2)
    private String mac;

    @JSONField(serialize = false, deserialize = false)
    private String plainKey;

    public KeyEntry(String key, String mac, String plainKey) {
        this.key = key;
        this.mac = mac;
        this.plainKey = plainKey;
    }
    public KeyEntry() {
    }

    /**
     * Field-by-field copy, so a rebuilt map does not share entry objects with the map it replaces.
     */
    public static KeyEntry newKeyEntry(KeyEntry keyEntry) {
        KeyEntry newKeyEntry = new KeyEntry();
        newKeyEntry.setKey(keyEntry.getKey());
        newKeyEntry.setMac(keyEntry.getMac());
        newKeyEntry.setPlainKey(keyEntry.getPlainKey());
        return newKeyEntry;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * cal plain key
     *
     * @param rootKey rootKey
     * @param type type
     * @param keyID key ID
     * @param usage usage
     * @throws WorkKeyException WorkKeyException
     */
    public void calPlainKey(RootKey rootKey, String type, String keyID, String usage) throws WorkKeyException {
        // An empty ciphertext is skipped silently and leaves plainKey unchanged; a ciphertext
        // without a MAC is an error.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (StringUtils.isEmpty(mac)) {
            throw new WorkKeyException("MAC cannot be null");
        }
        // Uses the same input string as KeyMacBuilder.build, so an entry verifies only with the
        // type, key ID and usage it was written with.
        String expectedMac = rootKey.digest2HexStr(type + keyID + usage + key);
        if (!mac.equals(expectedMac)) {
            throw new WorkKeyException("invalid mac(" + mac + ")");
        }
        plainKey = rootKey.decrypt(key);
    }

    public String getPlainKey() {
        return plainKey;
    }

    public void setPlainKey(String plainKey) {
        this.plainKey = plainKey;
    }
}
