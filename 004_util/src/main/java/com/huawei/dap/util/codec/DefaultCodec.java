/*
 * Gives the ICodec contract for DefaultMsg a fixed UTF-8 charset, while its other methods return
 * null for any input.
 */
package com.huawei.dap.util.codec;

import com.huawei.dap.util.bean.DefaultMsg;

import java.nio.charset.Charset;

public class DefaultCodec implements ICodec<DefaultMsg> {
    /**
     * Resolved once and shared by all instances, so getCharset returns this same object on every
     * call.
     */
    private static final Charset CHARSET = Charset.forName("UTF-8");

    @Override
    public Charset getCharset() {
        return CHARSET;
    }

    public String generateRespErrMsg(String requestMsg, String errInfo) {
        return null;
    }

    public DefaultMsg decode(String msg) {
        return null;
    }

    public String extractMsgVer(String msg) {
        return null;
    }

    public String extractMsgId(String msg) {
        return null;
    }

    public String encode(DefaultMsg bean) {
        return null;
    }
}
