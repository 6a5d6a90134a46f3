/*
 * Reads two key components, a salt and a MAC salt as hex text files under a base path, XORs the
 * components with a built-in third component and stretches the result with PBKDF2-HMAC-SHA256 into
 * the 16-byte keys of a RootKey. The file suffixes come from the RootKeyFileFormat given to the
 * constructor. load should succeed before derive is called: until then every array is empty, so
 * the XOR yields an empty password.
 */
package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.util.FileUtils;
import com.huawei.dap.auth.security.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Root key file made of component files, salt and mac salt
 */
public class DefaultRootKeyFile implements RootKeyFile {
    /**
     * Minimum length, in characters of trimmed hex text, that readKeyBytes accepts for each file.
     */
    private static final int COMPONENT_SIZE = 128;
    private static final int ITERATION_COUNT = 10000;
    /**
     * Length in bytes of each derived key; it is multiplied by 8 to give the bit count PBKDF2 is
     * asked for.
     */
    private static final int AES128_KEY_SIZE = 16;
    private final RootKeyFileFormat fileFormat;
    private static final String COMPONENT3 = "0B6AA66FADD74F59F019109582E1AAED1EEEEA14CEDFAFCA6DB384D8C3360D5E3"
            + "4087FD513B16929A2567E5E184AE2B49A71B9E25E6371C91227D8CE114957D3D383EBC4899DBA7C43F6D80273E57F60B8FC9"
            + "18C2474CA687F1C5DBD7A71B1DC0A1EA455C7F2304A4846FD05FFD9FDD96B606546C51241A190EF8B70382ABE55";

    private byte[] component1 = new byte[0];
    private byte[] component2 = new byte[0];
    private byte[] component3 = new byte[0];
    private byte[] salt = new byte[0];
    private byte[] macSalt = new byte[0];

    public DefaultRootKeyFile(RootKeyFileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    /**
     * Returns false rather than throwing when any file is missing, empty, too short or not
     * decodable. Fields read before the failing one stay assigned, so a failed instance should be
     * discarded, as RootKeyFileBuilder does.
     */
    public boolean load(String path) {
        try {
            this.component1 = readKeyBytes(path + fileFormat.getC1());
            this.component2 = readKeyBytes(path + fileFormat.getC2());
            this.component3 = HexUtil.hexStr2Byte(COMPONENT3);
            this.salt = readKeyBytes(path + fileFormat.getSalt());
            this.macSalt = readKeyBytes(path + fileFormat.getMacSalt());
        } catch (IOException | DecoderException e) {
            return false;
        }
        return true;
    }

    @Override
    public RootKey derive() {
        // Only positions present in all three components are combined; for example, a 64-byte and
        // an 80-byte component give a password of at most 64 chars, and the tail of the longer one
        // is ignored.
        int minLen = Math.min(component1.length, Math.min(component2.length, component3.length));
        char[] combined = new char[minLen];
        for (int i = 0; i < minLen; i++) {
            combined[i] = (char) (component1[i] ^ component2[i] ^ component3[i]);
        }

        byte[] rootKeyByte = encryptPBKDF2WithSHA256(combined, this.salt, ITERATION_COUNT, AES128_KEY_SIZE);
        ByteBuffer bb = ByteBuffer.allocate(rootKeyByte.length);
        byte[] macSecretKeyByte
                = encryptPBKDF2WithSHA256(StandardCharsets.UTF_8.decode(bb).array(), macSalt, ITERATION_COUNT,
                AES128_KEY_SIZE);

        // RootKey copies both arrays, so the local arrays can be zeroed right after.
        RootKey rootKey = new RootKey(rootKeyByte, macSecretKeyByte);
        // clean memory byte
        ByteUtil.reset(rootKeyByte);
        ByteUtil.reset(macSecretKeyByte);
        return rootKey;
    }

    /**
     * Encodes the char password as UTF-8 and runs PKCS#5 v2 (PBKDF2) with HMAC-SHA256, returning
     * cipherLen bytes; with cipherLen 16 the generator is asked for 128 bits.
     */
    private static byte[] encryptPBKDF2WithSHA256(char[] plainKey, byte[] salt, int iterationCount, int cipherLen) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(plainKey), salt, iterationCount);
        KeyParameter key = (KeyParameter) generator.generateDerivedMacParameters(cipherLen * 8);
        return key.getKey();
    }

    /**
     * Reads the whole resource at the URL from FileUtils.getUrl, closing the stream even if
     * reading fails. It rejects empty content and trimmed text under 128 characters before
     * decoding; for example, a file of 100 hex characters throws IOException, which load turns
     * into false.
     */
    private static byte[] readKeyBytes(String keyPath) throws IOException, DecoderException {
        String key = null;
        InputStream istream = null;
        try {
            URL path = FileUtils.getUrl(keyPath);
            istream = path.openStream();
            key = IOUtils.toString(istream);
        } finally {
            IOUtils.closeQuietly(istream);
        }
        if (StringUtils.isEmpty(key)) {
            throw new IOException("Root key is null");
        }
        key = key.trim();
        if (key.length() < COMPONENT_SIZE) {
            throw new IOException("Root key is small than " + COMPONENT_SIZE);
        }
        return HexUtil.hexStr2Byte(key);
    }

}
