/*
 * Contract for sending string data to a URI and getting text back; the constants give the HTTP
 * success code and the charset.
 */
package com.huawei.dap.util.dispatch;

import java.nio.charset.Charset;

public interface Dispatchable {
    int SUCCESS_STATUS_CODE = 200;
    Charset CHARSET = Charset.forName("UTF-8");

    String dispatch(String queUri, String data);
}
