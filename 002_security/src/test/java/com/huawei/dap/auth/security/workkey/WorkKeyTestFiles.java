package com.huawei.dap.auth.security.workkey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class WorkKeyTestFiles {
    /** The older layout that RootKeyFileBuilder tries first. */
    public static final RootKeyFileFormat DEPRECATED_FORMAT = new RootKeyFileFormat() {
        public String getC1() {
            return "/rskk1/k1.txt";
        }

        public String getC2() {
            return "/rskk2/k2.txt";
        }

        public String getSalt() {
            return "/rsksalt/salt.txt";
        }

        public String getMacSalt() {
            return "/rskmac/mac.txt";
        }
    };

    private WorkKeyTestFiles() {
    }

    /** Writes the four root key files of a layout, each 128 random hex digits. */
    public static File writeRootKeyFiles(File dir, RootKeyFileFormat format) throws Exception {
        for (String name : new String[] {format.getC1(), format.getC2(), format.getSalt(), format.getMacSalt()}) {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (KeyGenerator.generate() + KeyGenerator.generate() + KeyGenerator.generate()
                    + KeyGenerator.generate() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /** A WorkKeyMgr over fresh root key files in dir, holding one HA key with a primary. */
    public static WorkKeyMgr haKeyMgr(File dir, String keyId) throws Exception {
        RootKeyMgr rootKeyMgr = new RootKeyMgr();
        rootKeyMgr.load(writeRootKeyFiles(dir, RootKeyFileBuilder.SECURE_FORMAT).getPath());
        WorkKeyMgr mgr = new WorkKeyMgr(rootKeyMgr);
        mgr.createWorkKey(WorkKeyType.HA, keyId, "");
        mgr.updateKey(keyId, KeyGenerator.generate());
        return mgr;
    }
}
