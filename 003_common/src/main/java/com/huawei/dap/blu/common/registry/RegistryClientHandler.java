/*
 * UDP client that sends one datagram to a registry server and waits for a reply of "SUCCESS". Each
 * attempt builds a fresh event loop group and a channel bound with this same handler, writes the
 * packet, and waits up to three seconds for the channel to close. channelRead0 closes it when any
 * reply arrives and sets sendSuccess from the reply text. The group is shut down after every
 * attempt, so the next attempt must build and bind again.
 */
package com.huawei.dap.blu.common.registry;

import com.huawei.dap.blu.common.exception.AuthException;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sharable because the same handler instance is added to the new channel of each attempt.
 */
@ChannelHandler.Sharable
public class RegistryClientHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryClientHandler.class);
    /**
     * Milliseconds to wait for the reply-triggered close.
     */
    private static final int SOCKET_TIMEOUT = 3000;

    private Channel channel;
    private InetSocketAddress serverAddress;

    private static final String SUCCESS = "SUCCESS";
    /**
     * Set by channelRead0 from the reply and reset at the start of each send, so a value left by
     * an earlier attempt is not reused.
     */
    private boolean sendSuccess = false;

    private EventLoopGroup group = null;
    private Bootstrap bootstrap = null;

    public RegistryClientHandler(InetSocketAddress serverAddress) {
        this.serverAddress = serverAddress;
    }

    private void initBootstrap() throws Exception {
        group = new NioEventLoopGroup();
        this.bootstrap = new Bootstrap();
        this.bootstrap.group(group).channel(NioDatagramChannel.class).handler(this);
        try {
            // Binding port 0 lets the system choose a free local port.
            channel = this.bootstrap.bind(0).sync().channel();
        } catch (Exception e) {
            group.shutdownGracefully();
            throw new AuthException("initBootStrap interrupted exception ", e);
        }
    }

    public boolean sendMsg(ByteBuf msg, int retryCount) {
        LOGGER.debug("begin to send msg to {}.", serverAddress);
        if (null == msg || 0 > retryCount) {
            LOGGER.error("illegal argument, msg must not be null and retry count must be larger than zero.");
            return false;
        }

        // The loop runs once plus retryCount more times, so 3 allows four attempts; a failed bind
        // goes straight to the retry check.
        do {
            try {
                initBootstrap();
            } catch (Exception e) {
                LOGGER.error("sendMsg interrupted exception ", e);
                continue;
            }

            if (send(msg)) {
                return true;
            }
        } while (retryCount-- > 0);

        LOGGER.debug("finish to send msg to {}.", serverAddress);
        return false;
    }

    public boolean sendMsg(ByteBuf msg) {
        return sendMsg(msg, 0);
    }

    private boolean send(ByteBuf msg) {
        sendSuccess = false;
        try {
            ChannelFuture future = channel.writeAndFlush(new DatagramPacket(msg, serverAddress));
            future.sync();

            // The close future completes when channelRead0 or exceptionCaught closes the channel;
            // with no reply the wait ends after SOCKET_TIMEOUT and returns false.
            if (!channel.closeFuture().await(SOCKET_TIMEOUT)) {
                LOGGER.error("receive responese timeout.");
                return false;
            }

            if (!sendSuccess) {
                LOGGER.error("send msg success, but receive unexpected response flag.");
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("sendMsg interrupted exception ", e);
            return false;
        } finally {
            if (null != group) {
                group.shutdownGracefully();
            }
        }

        LOGGER.debug("send msg success.");
        return true;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
        String response = (msg.content()).toString(CharsetUtil.UTF_8);
        LOGGER.debug("receive response " + response);
        // The reply is compared without case, so "success" also counts.
        if (response.equalsIgnoreCase(SUCCESS)) {
            LOGGER.debug("receive success flag and close the channel");
            sendSuccess = true;
        } else {
            LOGGER.error("receive unexcepted response flag: " + response);
            sendSuccess = false;
        }

        ctx.close(); // Once receive msg,closing the channel.
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        LOGGER.error("receive exception because of {}", cause);
        ctx.close();
    }

    @Override
    public String toString() {
        if (null == serverAddress) {
            return super.toString();
        }
        return serverAddress.toString();
    }
}
