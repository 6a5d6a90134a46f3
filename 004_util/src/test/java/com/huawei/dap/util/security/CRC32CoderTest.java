/*
 * getCrc32 gives lowercase hex with no leading zeros, and "cbf43926" is the standard CRC-32 check
 * value for "123456789". Empty bytes give "0", while an empty string or null bytes give null.
 */
package com.huawei.dap.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CRC32CoderTest {
    @Test
    public void checksums() {
        assertEquals("cbf43926", CRC32Coder.getCrc32("123456789".getBytes()));
        assertEquals("cbf43926", CRC32Coder.getCrc32("123456789"));
        assertEquals("0", CRC32Coder.getCrc32(new byte[0]));
        assertNull(CRC32Coder.getCrc32(""));
        assertNull(CRC32Coder.getCrc32((byte[]) null));
    }
}
