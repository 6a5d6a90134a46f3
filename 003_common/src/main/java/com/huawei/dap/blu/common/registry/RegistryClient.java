/*
 * Sends a register or unregister request for a list of blus to a registry server over UDP. The
 * list is encoded into one buffer by RegistryPacketEncoder and sent by the inherited sendMsg,
 * which retries up to retryCount extra times; the default of 3 allows four attempts. A null or
 * empty list, or one with no encodable entry, returns false without sending.
 */
package com.huawei.dap.blu.common.registry;

import com.huawei.dap.util.bean.BluInfo;

import io.netty.buffer.ByteBuf;

import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryClient extends RegistryClientHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryClient.class);

    /**
     * Number of extra send attempts after the first; it must not be negative, since sendMsg
     * rejects that.
     */
    private int retryCount;
    private static final int RETRY_SEND_COUNT = 3;

    public RegistryClient(InetSocketAddress serverAddress) {
        this(serverAddress, RETRY_SEND_COUNT);
    }

    public RegistryClient(InetSocketAddress serverAddress, int retryCount) {
        super(serverAddress);
        this.retryCount = retryCount;
    }

    public boolean registerBlu(List<BluInfo> bluList) {
        if (null == bluList || 0 == bluList.size()) {
            LOGGER.warn("illegal argument, bluList should be significative.");
            return false;
        }
        return process(bluList, true);
    }

    public boolean unRegisterBlu(List<BluInfo> bluList) {
        if (null == bluList || 0 == bluList.size()) {
            LOGGER.warn("illegal argument, bluList should be significative.");
            return false;
        }
        return process(bluList, false);
    }

    private boolean process(List<BluInfo> bluList, boolean register) {
        ByteBuf dataBuf = RegistryPacketEncoder.encodePacket(bluList, register);
        if (null == dataBuf) {
            LOGGER.error("encode registry {} packet {} error.", register, bluList);
            return false;
        }

        // Netty releases a buffer once it is written. The extra references keep it alive for each
        // retry that reuses it; netty refuses retain(0), so none are taken without retries.
        if (retryCount > 0) {
            dataBuf.retain(retryCount);
        }
        boolean sendSuccess = sendMsg(dataBuf, retryCount);
        // clear only resets the buffer's reader and writer indices to zero; the result comes from
        // sendMsg.
        dataBuf.clear();

        return sendSuccess;
    }
}
