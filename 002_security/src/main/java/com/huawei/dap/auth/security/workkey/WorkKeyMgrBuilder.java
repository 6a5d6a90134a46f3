/*
 * Builds a ready WorkKeyMgr from a root key source and a work key file. The root key manager is
 * loaded first because deserializing the work keys needs it to decrypt them, and a failure in
 * either step propagates as WorkKeyException.
 */
package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;

/**
 * 根据Json文件的配置创建WorkKeyMgr
 */
public class WorkKeyMgrBuilder {
    private String rootKey;
    private String workKey;

    public WorkKeyMgrBuilder(String rootKey, String workKey) {
        this.rootKey = rootKey;
        this.workKey = workKey;
    }

    public WorkKeyMgr build() throws WorkKeyException {
        RootKeyMgr rootKeyMgr = new RootKeyMgr();
        rootKeyMgr.load(rootKey);

        WorkKeyMgr workKeyMgr = new WorkKeyMgr(rootKeyMgr);
        WorkKeyJsonConfig workKeyJsonConfig = new WorkKeyJsonConfig(workKeyMgr, rootKeyMgr);
        workKeyJsonConfig.deserializer(workKey);

        return workKeyMgr;
    }
}
