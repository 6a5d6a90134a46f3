package com.huawei.dap.auth.security.workkey;

/**
 * RootKeyFile
 */
public interface RootKeyFile {

    /**
     * derive rootKey
     *
     * @return rootKey
     */
    RootKey derive();
}
