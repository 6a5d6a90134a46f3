/*
 * Checks that JMXServer serves a registered MBean over RMI on a chosen port, keeps serving it
 * across a restart and refuses connections after stop. The nested interface and class expose one
 * attribute with a fixed value. Each read opens and closes its own connector, so every check makes
 * a fresh connection.
 */
package com.huawei.dap.util.server.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

public class JMXServerTest {
    public interface CounterMBean {
        int getCount();
    }

    public static class Counter implements CounterMBean {
        @Override
        public int getCount() {
            return 7;
        }
    }

    private static Object read(JMXServiceURL url, ObjectName name) throws Exception {
        try (JMXConnector connector = JMXConnectorFactory.connect(url)) {
            return connector.getMBeanServerConnection().getAttribute(name, "Count");
        }
    }

    @Test
    public void servesRestartsAndStops() throws Exception {
        // Pins the RMI stub host to loopback, so the client reaches the server at the address the
        // test binds.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port;
        // Binding port 0 and closing the socket at once yields a free port number for JMXServer to
        // bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        JMXServer server = new JMXServer("127.0.0.1", port, "jmxrmi");
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        ObjectName name = new ObjectName("test:type=Counter");
        server.start();
        assertTrue(server.registerMBean(new Counter(), name));
        assertEquals(7, read(url, name));
        // The MBean registered before restart is still read after it, so a restart must keep
        // registrations.
        server.restart();
        assertEquals(7, read(url, name));
        server.stop();
        try {
            // After stop, the connect or the attribute read must fail with IOException.
            read(url, name);
            fail("still served after stop");
        } catch (IOException expected) {
            // stopped
        }
    }
}
