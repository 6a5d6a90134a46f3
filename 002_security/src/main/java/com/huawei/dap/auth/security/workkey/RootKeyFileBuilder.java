/*
 * Picks the layout of a root key directory by trying fixed RootKeyFileFormat path sets in turn and
 * returning the first DefaultRootKeyFile that loads.
 */
package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;

/**
 * RootKeyFile Builder
 */
public class RootKeyFileBuilder {
    /**
     * Older layout, tried first; it is private, so only newRootKeyFile uses it.
     */
    private static final RootKeyFileFormat DEPRECATED_FORMAT = new RootKeyFileFormat() {
        @Override
        public String getC1() {
            return "/rskk1/k1.txt";
        }

        @Override
        public String getC2() {
            return "/rskk2/k2.txt";
        }

        @Override
        public String getSalt() {
            return "/rsksalt/salt.txt";
        }

        @Override
        public String getMacSalt() {
            return "/rskmac/mac.txt";
        }
    };

    /**
     * Current layout; it is public, so other code can refer to its suffixes.
     */
    public static final RootKeyFileFormat SECURE_FORMAT = new RootKeyFileFormat() {
        @Override
        public String getC1() {
            return "/v1/apple/a.txt";
        }

        @Override
        public String getC2() {
            return "/v1/boy/b.txt";
        }

        @Override
        public String getSalt() {
            return "/v1/cat/c.txt";
        }

        @Override
        public String getMacSalt() {
            return "/v1/dog/d.txt";
        }
    };

    /**
     * newRootKeyFile
     *
     * @param path path
     * @return New RootKeyFile
     * @throws WorkKeyException WorkKeyException
     */
    public static RootKeyFile newRootKeyFile(String path) throws WorkKeyException {
        // 先尝试旧格式的密钥，再尝试secure格式
        DefaultRootKeyFile rootKeyFile = new DefaultRootKeyFile(DEPRECATED_FORMAT);
        if (rootKeyFile.load(path)) {
            return rootKeyFile;
        }
        // A fresh instance is needed because the format is fixed at construction; this also
        // discards any fields the failed attempt set.
        rootKeyFile = new DefaultRootKeyFile(SECURE_FORMAT);
        if (rootKeyFile.load(path)) {
            return rootKeyFile;
        }
        // Reached only when both layouts fail to load.
        throw new WorkKeyException("Fail to load root key");
    }
}
