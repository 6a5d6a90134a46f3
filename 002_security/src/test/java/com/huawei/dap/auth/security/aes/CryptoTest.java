/*
 * Checks the AES and HMAC objects built from a WorkKeyMgr, and the masking helpers of
 * SecurityPrintUtil. setUp makes key k with a primary and, after one rotation, a different
 * standby, so the tests can tell which version did the work. HMAC results are compared with the
 * JDK Mac given the same key text.
 */
package com.huawei.dap.auth.security.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.huawei.dap.auth.security.exception.WorkKeyException;
import com.huawei.dap.auth.security.hmac.HmacFactory;
import com.huawei.dap.auth.security.util.HmacAlg;
import com.huawei.dap.auth.security.util.SecurityPrintUtil;
import com.huawei.dap.auth.security.workkey.KeyGenerator;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;
import com.huawei.dap.auth.security.workkey.WorkKeyTestFiles;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WorkKeyMgr mgr;

    @Before
    public void setUp() throws Exception {
        mgr = WorkKeyTestFiles.haKeyMgr(tmp.newFolder(), "k");
        // Rotation puts a new primary in place and keeps the old key as standby.
        mgr.updateKey("k", KeyGenerator.generate());
    }

    @Test
    public void aesRoundTripsInEachForm() throws Exception {
        // With no version the primary key is used, as the primary-versioned decrypt below
        // confirms.
        AES aes = new AESFactory(mgr).newAES("k");
        AES standby = new AESFactory(mgr).newAES("k", "standby");
        String text = "some plain text to hide";
        assertEquals(text, aes.decrypt(aes.encrypt(text)));
        assertEquals(text, aes.decryptBase64(aes.encryptBase64(text)));
        // Two encryptions of the same text differ, so each call is randomized and ciphertexts
        // can't be compared directly.
        assertNotEquals(aes.encryptBase64(text), aes.encryptBase64(text));
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(bytes, standby.decrypt(standby.encrypt(bytes)));
        assertEquals(text, new AESFactory(mgr).newAES("k", "primary").decrypt(aes.encrypt(text)));

        // Text encrypted with the primary key must not come back intact through the standby key.
        assertFails(() -> standby.decrypt(aes.encrypt(text)), text);
        assertFails(() -> standby.decryptBase64(aes.encryptBase64(text)), text);
        // Sixteen zero bytes fail to decrypt, and the string form needs a separator, so text
        // without one fails as well.
        assertThrows(GeneralSecurityException.class, () -> aes.decrypt(new byte[16]));
        assertThrows(GeneralSecurityException.class, () -> aes.decrypt("no separator"));
        // Unknown key ids and versions fail when the AES is built, not when it is used.
        assertThrows(WorkKeyException.class, () -> new AESFactory(mgr).newAES("unknown"));
        assertThrows(WorkKeyException.class, () -> new AESFactory(mgr).newAES("k", "other"));
    }

    /** A wrong key either fails to unpad or gives other text. */
    private static void assertFails(Decryption decryption, String plain) {
        try {
            assertNotEquals(plain, decryption.run());
        } catch (GeneralSecurityException expected) {
            // refused
        }
    }

    /**
     * Lets the lambdas throw GeneralSecurityException, which a Supplier would not allow.
     */
    private interface Decryption {
        String run() throws GeneralSecurityException;
    }

    @Test
    public void hmacEqualsTheJdkMac() throws Exception {
        // Work keys are text; the JDK check uses the key's UTF-8 bytes as the HMAC key.
        String key = mgr.getKey("k", "primary");
        HmacFactory factory = new HmacFactory(mgr);
        assertEquals(Hex.encodeHexString(jdkMac("HmacSHA256", key, "data")),
                factory.newHmac("k").digest2HexStr("data").toLowerCase());
        // HmacSHA256 is the default; other algorithms and versions are chosen by the extra
        // arguments.
        assertEquals(Base64.getEncoder().encodeToString(jdkMac("HmacSHA1", key, "data")),
                factory.newHmac("k", HmacAlg.HMAC_SHA1).digest2Base64("data"));
        assertEquals(Base64.getEncoder().encodeToString(jdkMac("HmacSHA256", mgr.getKey("k", "standby"), "data")),
                factory.newHmac("k", "standby").digest2Base64("data"));
        assertThrows(WorkKeyException.class, () -> factory.newHmac("unknown"));
        assertThrows(WorkKeyException.class, () -> factory.newHmac("k", "other", HmacAlg.HMAC_SHA1));
    }

    private static byte[] jdkMac(String alg, String key, String data) throws Exception {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), alg));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void securityPrintMasksValues() {
        // allStarPrint gives one star per character and an empty string for null; sixStarPrint
        // takes no input and gives six stars.
        assertEquals("*****", SecurityPrintUtil.allStarPrint("hello"));
        assertEquals("", SecurityPrintUtil.allStarPrint(null));
        assertEquals("******", SecurityPrintUtil.sixStarPrint());
        // Ten characters keep three at each end with four stars between them; a two-character
        // value is fully starred, and an empty one stays empty.
        assertEquals("abc****hij", SecurityPrintUtil.middleStarPrint("abcdefghij"));
        assertEquals("**", SecurityPrintUtil.middleStarPrint("ab"));
        assertEquals("", SecurityPrintUtil.middleStarPrint(""));
    }
}
