/*
 * Contract for turning a message type T into text and back, with the charset to use and helpers
 * that read fields from raw message text or build an error reply for a request.
 */
package com.huawei.dap.util.codec;

import java.nio.charset.Charset;

public interface ICodec<T> {

    Charset getCharset();

    String generateRespErrMsg(String requestMsg, String errInfo);

    T decode(String msg);

    String extractMsgVer(String msg);

    String extractMsgId(String msg);

    String encode(T bean);
}
