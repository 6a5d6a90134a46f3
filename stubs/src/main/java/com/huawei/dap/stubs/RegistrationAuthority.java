// Stand-in for the registration authority that the container's RegistryClient registers BLUs with.
package com.huawei.dap.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UDP server on the loopback address. It reads a register or unregister packet (8-byte header,
 * 1-byte flag, 2-byte count, then for each BLU three length bytes and the id, version and address),
 * keeps the registered BLUs and answers "SUCCESS", or "ERROR" for a packet it cannot read.
 */
public class RegistrationAuthority implements AutoCloseable, Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistrationAuthority.class);

    private static final long HEADER = -4923896009869964555L;

    private final DatagramSocket socket;

    /** "id-version" to address of each registered BLU. */
    private final Map<String, String> registered = new ConcurrentHashMap<>();

    public RegistrationAuthority(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Serves on a daemon thread. */
    public RegistrationAuthority start() {
        Thread thread = new Thread(this, "registration-authority");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public Map<String, String> getRegistered() {
        return registered;
    }

    @Override
    public void run() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                String answer = handle(ByteBuffer.wrap(packet.getData(), 0, packet.getLength())) ? "SUCCESS" : "ERROR";
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    LOGGER.error("registration authority receive failed.", e);
                }
            }
        }
    }

    private boolean handle(ByteBuffer data) {
        try {
            if (data.getLong() != HEADER) {
                return false;
            }
            byte flag = data.get();
            int count = data.getShort();
            if ((flag != 0 && flag != 1) || count < 1) {
                return false;
            }
            Map<String, String> blus = new ConcurrentHashMap<>();
            for (int i = 0; i < count; i++) {
                int idLen = data.get();
                int versionLen = data.get();
                int addrLen = data.get();
                String id = text(data, idLen);
                String version = text(data, versionLen);
                blus.put(id + "-" + version, text(data, addrLen));
            }
            if (data.hasRemaining()) {
                return false;
            }
            if (flag == 1) {
                registered.putAll(blus);
            } else {
                registered.keySet().removeAll(blus.keySet());
            }
            LOGGER.info("{} {}", flag == 1 ? "registered" : "unregistered", blus);
            return true;
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            return false;
        }
    }

    private static String text(ByteBuffer data, int len) {
        byte[] bytes = new byte[len];
        data.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        socket.close();
    }

    /** Serves in the foreground on the port given as the only argument. */
    public static void main(String[] args) throws IOException {
        RegistrationAuthority authority = new RegistrationAuthority(Integer.parseInt(args[0]));
        LOGGER.info("registration authority listening on {}:{}", InetAddress.getLoopbackAddress().getHostAddress(),
            authority.getPort());
        authority.run();
    }
}
