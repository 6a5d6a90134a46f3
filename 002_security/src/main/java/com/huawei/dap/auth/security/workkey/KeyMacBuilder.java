/*
 * Builds the hex HMAC that ties a stored ciphertext to its type, key ID and usage, keyed by the
 * RootKey's MAC key; KeyEntry.calPlainKey recomputes the same string to verify it.
 */
package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;

public class KeyMacBuilder {
    private String type;
    private String keyID;
    /**
     * Defaults to empty, so callers that never set a usage, such as SingleWorkKey, match a check
     * made with usage "".
     */
    private String usage = "";
    private String key;

    public KeyMacBuilder withType(String type) {
        this.type = type;
        return this;
    }

    public KeyMacBuilder withKeyID(String keyID) {
        this.keyID = keyID;
        return this;
    }

    public KeyMacBuilder withUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public KeyMacBuilder withKey(String key) {
        this.key = key;
        return this;
    }

    public String build(RootKey rootKey) throws WorkKeyException {
        assertNotNull(type, "Type cannot be null");
        assertNotNull(this.keyID, "Key ID cannot be null");
        assertNotNull(this.key, "Key cannot be null");

        // Plain concatenation without separators: type "HA", key ID "k1", usage "primary" and key
        // "ab" give "HAk1primaryab".
        return rootKey.digest2HexStr(this.type + this.keyID + this.usage + this.key);
    }

    private void assertNotNull(String value, String message) throws WorkKeyException {
        if (value == null) {
            throw new WorkKeyException("Fail to cal the mac of key: " + message);
        }
    }

}
