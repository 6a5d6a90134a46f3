package com.huawei.dap.util.security;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * CRC-32 checksum helpers.
 * 
 */
public final class CRC32Coder {
    /**
     * Returns the CRC-32 of the bytes as hex text, or null for null input.
     */
    public static String getCrc32(byte[] src) {
    	if(null == src) {
    		return null;
    	}
        CRC32 crcCode = new CRC32();
        crcCode.update(src);
        // The hex has no leading zeros, so its length varies. For example, 0x0a1b2c3d gives
        // "a1b2c3d".
        return Long.toHexString(crcCode.getValue());
    }
    
    /**
     * Returns the CRC-32 of the UTF-8 text as hex text, or null for null or empty input.
     */
    public static String getCrc32(String src) {
    	// Unlike the byte[] version, an empty string yields null rather than the checksum of zero
    	// bytes.
    	if(null == src || src.isEmpty()) {
    		return null;
    	}
        CRC32 crcCode = new CRC32();
        byte[] srcByte = src.getBytes(Charset.forName("UTF-8"));
        crcCode.update(srcByte);
        return Long.toHexString(crcCode.getValue());
    }
}
