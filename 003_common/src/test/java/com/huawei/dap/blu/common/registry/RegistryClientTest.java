/*
 * Checks RegistryClient against the RegistrationAuthority stub, which listens on a UDP port and
 * keeps a live map from "id-version" to address. The first test registers, unregisters and feeds
 * invalid input. The second points the client at a port where nothing answers and checks that it
 * gives up only after waiting.
 */
package com.huawei.dap.blu.common.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.stubs.RegistrationAuthority;
import com.huawei.dap.util.bean.BluInfo;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class RegistryClientTest {

    @Test
    public void registersAndUnregistersWithTheAuthority() throws Exception {
        try (RegistrationAuthority authority = new RegistrationAuthority(0).start()) {
            RegistryClient client = new RegistryClient(new InetSocketAddress("127.0.0.1", authority.getPort()), 0);
            BluInfo a = new BluInfo("a", "1.0", "127.0.0.1:8080");
            // the BLU without an address is left out of the packet
            assertTrue(client.registerBlu(Arrays.asList(a, new BluInfo("b", "2.0", "127.0.0.1:8081"),
                new BluInfo("c", "1.0", ""))));
            // The same map is read again after the unregister, so it reflects the authority's
            // current state rather than a copy.
            Map<String, String> registered = authority.getRegistered();
            assertEquals(2, registered.size());
            assertEquals("127.0.0.1:8080", registered.get("a-1.0"));
            assertTrue(client.unRegisterBlu(Collections.singletonList(a)));
            assertEquals(Collections.singleton("b-2.0"), registered.keySet());

            // An empty id, an empty list and a null list each give false.
            assertFalse(client.registerBlu(Collections.singletonList(new BluInfo("", "1.0", "h:1"))));
            assertFalse(client.registerBlu(Collections.emptyList()));
            assertFalse(client.unRegisterBlu(null));
        }
    }

    @Test
    public void failsAfterItsRetriesWhenNothingAnswers() throws Exception {
        int port;
        // Binds a free UDP port and closes it at once, leaving a port where nothing answers.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        RegistryClient client = new RegistryClient(new InetSocketAddress("127.0.0.1", port), 1);
        // The check below asks for at least 5 s against two 3 s attempts, which leaves a second of
        // slack.
        long start = System.nanoTime();
        assertFalse(client.registerBlu(Collections.singletonList(new BluInfo("a", "1.0", "127.0.0.1:8080"))));
        // two attempts of 3 seconds each
        assertTrue(System.nanoTime() - start >= 5_000_000_000L);
    }
}
