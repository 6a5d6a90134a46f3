package com.huawei.dap.util.server;

/**
 * 定义一个服务器模型的公共callback接口.
 */
public interface IServer {

  /**
   * Start the server.
   *
   * @throws Exception ex
   */
  void start() throws Exception;

  /**
   * Stop the server.
   *
   * @throws Exception ex
   */
  void stop() throws Exception;

  /**
   * Restart the server.
   *
   * @throws Exception ex
   */
  void restart() throws Exception;
}
