/*
 * Checks that DeployMode.getDeployMode matches only the exact lower-case names; a name in another
 * case and null both give null rather than a mode.
 */
package com.huawei.dap.blu.common.deploy;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DeployModeTest {
    @Test
    public void findsModeByExactName() {
        assertSame(DeployMode.AUTODEPLOY, DeployMode.getDeployMode("autodeploy"));
        assertSame(DeployMode.MANUALDEPLOY, DeployMode.getDeployMode("manualdeploy"));
        assertNull(DeployMode.getDeployMode("AutoDeploy"));
        assertNull(DeployMode.getDeployMode(null));
    }
}
