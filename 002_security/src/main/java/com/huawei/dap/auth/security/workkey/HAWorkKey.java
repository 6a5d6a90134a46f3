/*
 * Holds a work key of type HA with at most a "primary" and a "standby" entry, persisted by
 * fastjson as description and keys. After deserialization, calPlainKey checks each entry's MAC and
 * decrypts it with the RootKey. Each updateKey builds a fresh map and swaps it into the volatile
 * keys field under lock, so readers, who take no lock, see either the old map or the new one in
 * full.
 */
package com.huawei.dap.auth.security.workkey;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.huawei.dap.auth.security.exception.WorkKeyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 类型为HA的work key，包括description 和 keys（primary / standby）
 */
public class HAWorkKey implements WorkKey {
    private static final String TYPE = "HA";
    /**
     * Allowed entry names; their order also fixes the order of the list from getPlainKey().
     */
    private static final String[] HA_USAGES = {"primary", "standby"};
    /**
     * Serializes the two updateKey methods so concurrent updates cannot drop each other's entries.
     */
    private final Object lock = new Object();

    @JSONField(ordinal = 1)
    private String description;

    @JSONField(ordinal = 2)
    private volatile Map<String, KeyEntry> keys = new HashMap<>();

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
     * setKey
     *
     * @param keys keys
     */
    public void setKeys(Map<String, KeyEntry> keys) throws JSONException {
        // Rejects any map with a name other than primary or standby, so fastjson fails on bad
        // stored data. An empty map is accepted, a null map throws NullPointerException, and the
        // map is stored as given rather than copied.
        for (String usage : keys.keySet()) {
            if (isValidUsage(usage)) {
                continue;
            }
            throw new JSONException("The name of keys in HA workkey should be primary or standby");
        }
        this.keys = keys;
    }

    @Override
    public void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException {
        // Each entry's MAC is checked with its own map key as usage; the first failing entry
        // throws and leaves later entries undecrypted.
        for (Map.Entry<String, KeyEntry> entry : keys.entrySet()) {
            entry.getValue().calPlainKey(rootKey, TYPE, keyID, entry.getKey());
        }
    }

    @Override
    @JSONField(serialize = false)
    public String getType() {
        return TYPE;
    }

    @Override
    @JSONField(serialize = false)
    public List<String> getPlainKey() {
        // Puts primary before standby and skips usages that are absent or not yet decrypted, so
        // the list holds zero to two keys.
        List<String> result = new ArrayList<>();
        for (String usage : HA_USAGES) {
            String key = getPlainKey(usage);
            if (key != null) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * getPlainKey
     *
     * @param usage usage
     * @return plain key
     */
    @Override
    @JSONField(serialize = false)
    public String getPlainKey(String usage) {
        KeyEntry key = this.keys.get(usage);
        if (key == null) {
            return null;
        }
        return key.getPlainKey();
    }

    /**
     * update key时，将旧的primary密钥改为standby
     */
    @Override
    public void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException {
        // Encryption and MAC are computed outside the lock, since only the swap of entries needs
        // it.
        String cipherKey = rootKey.encrypt(plainKey);
        String mac = new KeyMacBuilder()
                .withType(TYPE)
                .withKeyID(keyID)
                .withUsage("primary")
                .withKey(cipherKey)
                .build(rootKey);

        KeyEntry primaryEntry = new KeyEntry(cipherKey, mac, plainKey);
        Map<String, KeyEntry> newKeys = new HashMap<>();
        newKeys.put("primary", primaryEntry);

        synchronized (lock) {
            // Rotation example: {primary: A, standby: B} becomes {primary: new, standby: A}, and B
            // is dropped. With no current primary, the result holds only the new primary, even if
            // a standby existed.
            KeyEntry oldPrimaryEntry = keys.get("primary");
            if (null != oldPrimaryEntry) {
                // The copy keeps A's ciphertext and plain key, but its MAC must be rebuilt,
                // because usage is part of the MAC input.
                KeyEntry standbyEntry = KeyEntry.newKeyEntry(oldPrimaryEntry);
                mac = new KeyMacBuilder()
                        .withType(TYPE)
                        .withKeyID(keyID)
                        .withUsage("standby")
                        .withKey(oldPrimaryEntry.getKey())
                        .build(rootKey);
                standbyEntry.setMac(mac);
                newKeys.put("standby", standbyEntry);
            }
            keys = newKeys;
        }
    }

    /**
     * updateKey
     *
     * @param rootKey   rootKey
     * @param keyID     key ID
     * @param usage     usage
     * @param plainKey  plain key
     * @throws WorkKeyException WorkKeyException
     */
    @Override
    public void updateKey(RootKey rootKey, String keyID, String usage, String plainKey) throws WorkKeyException {
        // Replaces only the named entry and copies the other one; for example, updating standby in
        // {primary: A, standby: B} gives {primary: A, standby: new}.
        if (!isValidUsage(usage)) {
            throw new WorkKeyException("Invalid Usage(" + usage + ")");
        }
        String cipherKey = rootKey.encrypt(plainKey);
        String mac = new KeyMacBuilder()
                .withType(TYPE)
                .withKeyID(keyID)
                .withUsage(usage)
                .withKey(cipherKey)
                .build(rootKey);
        KeyEntry newKeyEntry = new KeyEntry(cipherKey, mac, plainKey);
        Map<String, KeyEntry> newKeys = new HashMap<>();
        synchronized (lock) {
            for (Map.Entry<String, KeyEntry> entry : keys.entrySet()) {
                if (!StringUtils.equals(usage, entry.getKey())) {
                    newKeys.put(entry.getKey(), KeyEntry.newKeyEntry(entry.getValue()));
                }
            }
            newKeys.put(usage, newKeyEntry);
            keys = newKeys;
        }
    }

    private boolean isValidUsage(String usage) {
        for (String haUsage : HA_USAGES) {
            if (StringUtils.equals(haUsage, usage)) {
                return true;
            }
        }
        return false;
    }

}
