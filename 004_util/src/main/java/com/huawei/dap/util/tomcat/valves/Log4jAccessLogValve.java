package com.huawei.dap.util.tomcat.valves;

import java.io.CharArrayWriter;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.valves.AccessLogValve;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ensures that access log is logged by the slf4j logger instead of being written to a file.
 */
public class Log4jAccessLogValve extends AccessLogValve {
  private static final Logger LOGGER = LoggerFactory.getLogger(Log4jAccessLogValve.class);

  protected static final String info = "com.huawei.dap.util.tomcat.valves.Log4jAccessLogValve/1.0";

  /**
   * Set the implementation as non-rotatable.
   */
  public Log4jAccessLogValve() {
    rotatable = false;
  }

  public String getInfo() {
    return (info);
  }

  /**
   * As we never write directly to file, so the lifecycle action is not needed.
   */
  @Override
  protected synchronized void startInternal() throws LifecycleException {
    setState(LifecycleState.STARTING);
  }

  /**
   * As we never write directly to file, so the lifecycle action is not needed.
   */
  @Override
  protected synchronized void stopInternal() throws LifecycleException {
    setState(LifecycleState.STOPPING);
  }

  /**
   * This function instead of writing the message to log file, logs through slf4j.
   * 
   * @param message Log message for Apache access like output.
   */
  @Override
  public void log(CharArrayWriter message) {
    LOGGER.info(message.toString());
  }

}
