/*
 * Keeps the loaded root key file and derives a new RootKey from it on each request; load must run
 * first.
 */
package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;

/**
 * RootKeyMgr
 */
public final class RootKeyMgr {
    private volatile RootKeyFile rootKeyFile;

    /**
     * manager Root Key
     *
     * @param rootKeyPath path
     * @throws WorkKeyException WorkKeyException
     */
    public void load(String rootKeyPath) throws WorkKeyException {
        // Assigned only when loading succeeds, so a failed reload keeps the previous file.
        this.rootKeyFile = RootKeyFileBuilder.newRootKeyFile(rootKeyPath);
    }

    /**
     * Each call repeats both PBKDF2 runs.
     */
    public RootKey newRootKey() throws WorkKeyException {
        if (rootKeyFile == null) {
            throw new WorkKeyException("root key is not initialized");
        }
        return rootKeyFile.derive();
    }
}
