/*
 * Supplies the four path suffixes that DefaultRootKeyFile appends to its base path.
 */
package com.huawei.dap.auth.security.workkey;

/**
 * getC1,c2,salt,MacSalt
 *
 */
public interface RootKeyFileFormat {
    String getC1();

    String getC2();

    String getSalt();

    String getMacSalt();
}
