/*
 * Builds the registry UDP packet described on encodePacket from a list of blus. checkBluInfos
 * first copies the list and drops each entry whose id, version or address is empty or too long for
 * a 1-byte length. This lets encode write every remaining entry without further checks.
 */
package com.huawei.dap.blu.common.registry;

import com.huawei.dap.util.bean.BluInfo;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.CharsetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryPacketEncoder {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryPacketEncoder.class);

    /**
     * Written as the first 8 bytes of every packet.
     */
    private static final long PACKET_HEADER_IDENTIFIER = -4923896009869964555L;
    private static final byte UNREGISTRY_TYPE = 0;
    private static final byte REGISTRY_TYPE = 1;

    /**
     * +---------------------------------------------------------+
     * | PACKET_HEADER_IDENTIFIER | 8 Byte |
     * +---------------------------------------------------------+
     * | Register or Unregister flag | 1 Byte: 0- Unregister; 1-Register |
     * +---------------------------------------------------------+
     * | number of blu | 2 Byte : short |
     * +---------------------------------------------------------+
     * | BluID length | 1 Byte |
     * +---------------------------------------------------------+
     * | BluVersion length | 1 Byte |
     * +---------------------------------------------------------+
     * | ipAddr Port length | 1 Byte |
     * +---------------------------------------------------------+
     * | BluID1, Version1, ipAddrPort1 | variable length |
     * +---------------------------------------------------------+
     * | BluID length | 1 Byte |
     * +---------------------------------------------------------+
     * ... ...
     *
     * @param bluList blu infos to encode
     * @param register true to register, false to unregister
     * @return encoded packet, or null if no valid blu info
     */
    public static ByteBuf encodePacket(List<BluInfo> bluList, boolean register) {
        List<BluInfo> actualBluInfos = checkBluInfos(bluList);
        if (null == actualBluInfos) {
            return null;
        }

        // An unpooled heap buffer that grows as bytes are written, so no size is computed in
        // advance.
        ByteBuf dataBuf = Unpooled.buffer();

        // encode header identifier
        dataBuf.writeLong(PACKET_HEADER_IDENTIFIER);

        // encode register or unregister flag
        if (register) {
            dataBuf.writeByte(REGISTRY_TYPE);
        } else {
            dataBuf.writeByte(UNREGISTRY_TYPE);
        }

        // encode BLU Info
        if (!encode(actualBluInfos, dataBuf)) {
            LOGGER.error("encode register={} blu list {} error.", register, actualBluInfos);
            return null;
        }

        return dataBuf;
    }

    /**
     * Returns null both for a null or empty input and when every entry was dropped, so a null
     * result always means nothing to send.
     */
    private static List<BluInfo> checkBluInfos(List<BluInfo> bluList) {
        if (null == bluList || bluList.isEmpty()) {
            LOGGER.warn("illeagal argument, bluList must not be null and at least have one element .");
            return null;
        }

        // Entries are removed from this copy while the loop walks the original, which avoids a
        // ConcurrentModificationException; remove takes out the first equal element.
        List<BluInfo> actuBluInfos = new ArrayList<BluInfo>(bluList);
        for (BluInfo bluInfo : bluList) {
            String bluID = bluInfo.getId();
            String bluVersion = bluInfo.getVersion();
            String bluAddr = bluInfo.getAddr();
            if (StringUtils.isEmpty(bluID) || StringUtils.isEmpty(bluVersion) || StringUtils.isEmpty(bluAddr)) {
                LOGGER.warn("blu {} id, version and addr must not be null.", bluInfo);
                actuBluInfos.remove(bluInfo);
            } else {
                int iIdLen = bluID.getBytes(CharsetUtil.UTF_8).length;
                byte bIdLen = (byte) iIdLen;
                // The length must survive a cast to a signed byte: UTF-8 lengths 1 to 127 pass,
                // while 200 becomes -56 and the entry is dropped. Empty strings were already
                // removed above.
                if (bIdLen != iIdLen) {
                    LOGGER.warn("blu {} id is illegal.", bluInfo);
                    actuBluInfos.remove(bluInfo);
                    continue;
                }

                int iVersionLen = bluVersion.getBytes(CharsetUtil.UTF_8).length;
                byte bVersionLen = (byte) iVersionLen;
                if (bVersionLen != iVersionLen) {
                    LOGGER.warn("blu {} version is illegal.", bluInfo);
                    actuBluInfos.remove(bluInfo);
                    continue;
                }

                int iAddrLen = bluAddr.getBytes(CharsetUtil.UTF_8).length;
                byte bAddrLen = (byte) iAddrLen;
                if (bAddrLen != iAddrLen) {
                    LOGGER.warn("blu {} addr is illegal.", bluInfo);
                    actuBluInfos.remove(bluInfo);
                }
            }
        }
        return (0 == actuBluInfos.size()) ? null : actuBluInfos;
    }

    private static boolean encode(List<BluInfo> bluList, ByteBuf dataBuf) {
        // encode number of blu
        int bluCount = bluList.size();
        // The count goes out as a 2-byte short; writeShort keeps only the low 16 bits of the int.
        dataBuf.writeShort(bluCount);

        for (int i = 0; i < bluCount; i++) {
            BluInfo bluInfo = bluList.get(i);

            byte[] idBytes = bluInfo.getId().getBytes(CharsetUtil.UTF_8);
            // Lengths come before the data so a reader knows where the id, version and address of
            // each entry end; each is 1 to 127 by the earlier check.
            dataBuf.writeByte(idBytes.length);
            byte[] versionBytes = bluInfo.getVersion().getBytes(CharsetUtil.UTF_8);
            dataBuf.writeByte(versionBytes.length);
            byte[] addrBytes = bluInfo.getAddr().getBytes(CharsetUtil.UTF_8);
            dataBuf.writeByte(addrBytes.length);

            // For id "shop", version "1.0" and address "host:80" the entry is the bytes 4, 3, 7
            // followed by those 14 characters.
            dataBuf.writeBytes(idBytes);
            dataBuf.writeBytes(versionBytes);
            dataBuf.writeBytes(addrBytes);
        }

        return true;
    }
}
