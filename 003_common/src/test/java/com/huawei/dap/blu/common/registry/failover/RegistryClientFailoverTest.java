package com.huawei.dap.blu.common.registry.failover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.blu.common.config.ContainerConfig;
import com.huawei.dap.blu.common.registry.RegistryClient;
import com.huawei.dap.stubs.RegistrationAuthority;
import com.huawei.dap.util.bean.BluInfo;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RegistryClientFailoverTest {

    @Test
    public void failsOverToTheNextConfiguredAddress() throws Exception {
        ContainerConfig conf = ContainerConfig.getInstance();
        RegistryFailoverProxyProvider provider = new RegistryFailoverProxyProvider(conf);
        // An InetSocketAddress made from a literal IP prints nothing before the slash, while one
        // made from a host name prints the name, which is what these checks tell apart.
        assertEquals("/127.0.0.1:21506", provider.getProxy().toString());
        provider.performFailover(null);
        assertTrue(provider.getProxy().toString().startsWith("localhost/"));
        provider.performFailover(null);
        assertEquals("/127.0.0.1:21506", provider.getProxy().toString());

        // with the limit of 2 the second attempt is the last
        RegistryRetryPolicy policy = new RegistryRetryPolicy(conf);
        assertTrue(policy.shouldRetry(null, 2).shouldRetry && !policy.shouldRetry(null, 3).shouldRetry);
    }

    @Test
    public void callsTheClientAndGivesNullWhenAllFail() throws Exception {
        // The anonymous subclass exposes the inherited currentProxy field for the check below.
        var failover = new RegistryClientFailover(ContainerConfig.getInstance()) {
            Object current() {
                return currentProxy;
            }
        };
        // The handler is driven through invoke like a dynamic proxy, with the interface method
        // found by reflection.
        Method register = RegistryClient.class.getMethod("registerBlu", List.class);
        // a list with no valid BLU fails on every address
        assertNull(failover.invoke(null, register, new Object[] {Collections.singletonList(new BluInfo("", "", ""))}));
        assertTrue(failover.current().toString().startsWith("localhost/"));

        // A stub on the first configured port lets the call succeed, and invoke hands back the
        // client's own Boolean result.
        try (RegistrationAuthority authority = new RegistrationAuthority(21506).start()) {
            BluInfo blu = new BluInfo("a", "1.0", "127.0.0.1:8080");
            assertEquals(Boolean.TRUE, failover.invoke(null, register, new Object[] {Collections.singletonList(blu)}));
            assertEquals("127.0.0.1:8080", authority.getRegistered().get("a-1.0"));
        }
    }
}
