/*
 * Tests WCCcryptTool on two paths: string encryption under the crypter.key system property, where
 * null, malformed or altered input gives null, and key export and import through a password-sealed
 * file, plus an app-home path that the app context must report back.
 */
package com.huawei.dap.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wcc.framework.AppRuntimeException;

public class WCCcryptToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptDecryptRoundTrip() {
        // Sets the key used by the encrypt and decrypt calls below; the non-ASCII plain text
        // checks that such characters survive the round trip.
        System.setProperty("crypter.key", "test-secret");
        String secret = WCCcryptTool.encrypt("pässword");
        assertNotEquals("pässword", secret);
        assertEquals("pässword", WCCcryptTool.decrypt(secret));
        assertNull(WCCcryptTool.encrypt(null));
        assertNull(WCCcryptTool.decrypt(null));
        assertNull(WCCcryptTool.decrypt("not-cipher-text"));
        // Replacing the last four Base64 characters alters the sealed bytes, so decryption must
        // fail and give null rather than wrong text or an exception.
        assertNull(WCCcryptTool.decrypt(secret.substring(0, secret.length() - 4) + "AAAA"));
    }

    @Test
    public void keysAndAppContextPassThrough() {
        String file = new File(tmp.getRoot(), "keys.bin").getPath();
        WCCcryptTool.exportKey(file, "pw", Arrays.asList("domainA", "domainB"));
        WCCcryptTool.importKey(file, "pw", true);
        try {
            // The wrong password must come back as AppRuntimeException, not as a silent import.
            WCCcryptTool.importKey(file, "wrong", false);
            fail("wrong password accepted");
        } catch (AppRuntimeException expected) {
            // the file stays sealed
        }
        WCCcryptTool.setAppHomePath(tmp.getRoot().getPath());
        assertEquals(tmp.getRoot().getPath(), WCCcryptTool.getAppHome());
        assertEquals(tmp.getRoot().getPath(), WCCcryptTool.getAppContext().getAppHome());
    }
}
