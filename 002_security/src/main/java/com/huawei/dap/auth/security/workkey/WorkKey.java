package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;

import java.util.List;

/**
 * WorkKey
 */
public interface WorkKey {
    /**
     * getType
     *
     * @return type
     */
    String getType();

    /**
     * getPlainKey
     *
     * @return plainKey
     */
    List<String> getPlainKey();

    /**
     * getPlainKey
     *
     * @param usage usage
     * @return plainKey
     */
    String getPlainKey(String usage);

    /**
     * cal actual key
     *
     * @param rootKey rootKey
     * @param keyID   keyID
     * @throws WorkKeyException WorkKeyException
     */
    void calPlainKey(RootKey rootKey, String keyID) throws WorkKeyException;

    /**
     * update key
     *
     * @param rootKey   rootKey
     * @param keyID     keyID
     * @param plainKey  plainKey
     * @throws WorkKeyException WorkKeyException
     */
    void updateKey(RootKey rootKey, String keyID, String plainKey) throws WorkKeyException;

    /**
     * update key
     *
     * @param rootKey   rootKey
     * @param keyID     keyID
     * @param usage     usage
     * @param plainKey  plainKey
     * @throws WorkKeyException WorkKeyException
     */
    void updateKey(RootKey rootKey, String keyID, String usage, String plainKey) throws WorkKeyException;
}
