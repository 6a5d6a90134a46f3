/*
 * Base for servers that keep a list of socket addresses and leave start, stop and restart to
 * subclasses. Subclasses fill the list directly or through the setter, and toString renders it.
 */
package com.huawei.dap.util.server;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * 封装一个具体Service服务,采用AbstractServer模型
 */
public abstract class AbstractSocketServer implements IServer {
  /**
   * May stay null until a subclass or the setter fills it, in which case toString falls back to
   * the default Object text.
   */
  protected List<InetSocketAddress> multiInetAddress;

  /**
   * @return Returns the multiInetAddress.
   */
  public List<InetSocketAddress> getMultiInetAddress() {
    return multiInetAddress;
  }

  public void setMultiInetAddress(List<InetSocketAddress> multiInetAddress) {
    this.multiInetAddress = multiInetAddress;
  }

  @Override
  public String toString() {
    if (null == multiInetAddress) {
      return super.toString();
    } else {
      // Each address is wrapped in brackets inside one pair of braces, so an empty list gives {}
      // and two addresses give {[a][b]}.
      StringBuilder sBuilder = new StringBuilder();
      sBuilder.append("{");

      for (InetSocketAddress inetAddress : multiInetAddress) {
        sBuilder.append("[").append(inetAddress).append("]");
      }

      sBuilder.append("}");
      return sBuilder.toString();
    }
  }

  @Override
  public abstract void start() throws Exception; // NO SONAR

  @Override
  public abstract void stop() throws Exception; // NO SONAR

  @Override
  public abstract void restart() throws Exception; // NOSONAR
}
