package com.huawei.dap.util.tomcat.http11;

import com.huawei.dap.util.security.WCCcryptTool;

import org.apache.coyote.http11.Http11AprProtocol;

/**
 * This class is specialized Http11AprProtocol that decrypts the configured keystore password.
 */
public class Http11Protocol extends Http11AprProtocol {
  @Override
  public void setKeystorePass(String passwd) {
    String keypass = WCCcryptTool.decrypt(passwd);
    super.setKeystorePass(keypass);
  }
}
