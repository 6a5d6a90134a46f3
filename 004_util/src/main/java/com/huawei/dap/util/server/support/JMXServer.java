/*
 * Runs a JMX connector over RMI for one host and port. The three-argument constructor records
 * host, port and service name and creates a dedicated MBeanServer. start creates an RMI registry
 * on that port once, then binds a new connector at a JNDI URL built from the same values. stop
 * only stops the connector. MBeans added through registerMBean go into that MBeanServer and are
 * exposed by whichever connector is running.
 */
package com.huawei.dap.util.server.support;

import com.huawei.dap.util.server.AbstractSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.wcc.framework.log.AppLogger;

/**
 * JMX service.
 */
public class JMXServer extends AbstractSocketServer {
  private static final AppLogger LOGGER = AppLogger.getInstance(JMXServer.class);
  // jmx中的jndi文件配置
  private static final String JMX_URL_FORMAT = "service:jmx:rmi:///jndi/rmi://%s:%d/%s";

  private String jmxIp;
  private int jmxPort;
  private String jmxService = null;
  private MBeanServer mBeanServer = null;
  private JMXConnectorServer jmxConnectorServer = null;
  private Registry registry = null;

  public JMXServer() {
  }

  public JMXServer(String jmxIp, int jmxPort, String jmxService) {
    List<InetSocketAddress> socketAddressList = new ArrayList<InetSocketAddress>();
    socketAddressList.add(new InetSocketAddress(jmxIp, jmxPort));
    multiInetAddress = socketAddressList;
    this.jmxIp = jmxIp;
    this.jmxPort = jmxPort;
    this.jmxService = jmxService;
    mBeanServer = MBeanServerFactory.createMBeanServer();
  }

  @Override
  public void start() throws IOException {
    // The registry outlives a restart: a second one can't be made in the same JVM.
    if (null == registry) {
      // The registry listens on jmxPort, and the connector's JNDI URL below names that same host
      // and port, so both must agree for clients to find it.
      registry = LocateRegistry.createRegistry(jmxPort);
    }
    JMXServiceURL url = getJmxUrl();
    // A fresh connector is built on every start, so restart never restarts the stopped instance; a
    // null environment means default connector settings.
    jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, mBeanServer);
    jmxConnectorServer.start();
    LOGGER.info("[util] JMX service started successfully URL : " + url);
  }

  @Override
  public void stop() {
    // Null before the first start. IOException is only logged, so restart still goes on to start.
    if (null != jmxConnectorServer) {
      try {
        jmxConnectorServer.stop();
        LOGGER.info("[util] JMX Server stopped successfully");
      } catch (IOException e) {
        LOGGER.warn("[util] Exception while stopping JMXServer", e);
      }
    }
  }

  private JMXServiceURL getJmxUrl() throws MalformedURLException {
    String url = String.format(JMX_URL_FORMAT, jmxIp, jmxPort, jmxService);

    return new JMXServiceURL(url);
  }

  /**
   * Register mbean.
   *
   * @param mbean mbean
   * @param mbeanName mbeanName
   * @return true if it is
   */
  @SuppressWarnings("PMD.AvoidCatchingGenericException")
  public boolean registerMBean(Object mbean, ObjectName mbeanName) {
    // Any failure, such as a name already registered or an object that is not a valid MBean, is
    // logged and reported as false instead of thrown.
    try {
      mBeanServer.registerMBean(mbean, mbeanName);
      return true;
    } catch (Exception e) {
      LOGGER.error("[util] JMX Server register MBean exception.", e);
      return false;
    }
  }

  @Override
  public void restart() throws Exception {
    // Only the connector is replaced; the registry from the first start is reused.
    stop();
    start();
  }
}
