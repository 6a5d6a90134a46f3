package com.huawei.dap.auth.security.workkey;

import com.huawei.dap.auth.security.exception.WorkKeyException;
import com.huawei.dap.auth.security.util.AESUtil;
import com.huawei.dap.auth.security.util.HmacUtil;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * 存放加解密密钥，和计算信封完整性的HMAC
 */
public class RootKey {
    private byte[] rootKey; //存放组件计算得到并用于加解密的密钥
    private byte[] macSecretKey; //存放 rootkey 再次计算 hash 得到的密钥

    /**
     * root key
     *
     * @param rootKey      root key
     * @param macSecretKey mac secret key
     */
    public RootKey(byte[] rootKey, byte[] macSecretKey) {
        // Both arrays are copied, so the caller may reset its own (DefaultRootKeyFile.derive
        // does). A null argument throws NullPointerException.
        this.rootKey = Arrays.copyOf(rootKey, rootKey.length);
        this.macSecretKey = Arrays.copyOf(macSecretKey, macSecretKey.length);
    }

    /**
     * clear data in memory
     */
    public void reset() {
        // Call this only once the instance is no longer needed; later encrypt, decrypt and digest
        // calls use the reset arrays.
        ByteUtil.reset(this.rootKey);
        ByteUtil.reset(this.macSecretKey);
    }

    /**
     * decrypt
     *
     * @param composeKey composeKey
     * @return plain key
     * @throws WorkKeyException WorkKeyException
     */
    public String decrypt(String composeKey) throws WorkKeyException {
        try {
            // The security exception is wrapped, and its message is kept for the caller.
            return AESUtil.decrypt(composeKey, rootKey);
        } catch (GeneralSecurityException e) {
            throw new WorkKeyException("Fail to decrypt with root key: " + e.getMessage());
        }
    }

    /**
     * encrypt
     *
     * @param plainKey plain key
     * @return cipher key
     * @throws WorkKeyException WorkKeyException
     */
    public String encrypt(String plainKey) throws WorkKeyException {
        try {
            return AESUtil.encrypt(plainKey, rootKey);
        } catch (GeneralSecurityException e) {
            throw new WorkKeyException("Fail to encrypt with root key: " + e.getMessage());
        }
    }

    /**
     * digest to hex string
     *
     * @param data data
     * @return hex string
     * @throws WorkKeyException WorkKeyException
     */
    public String digest2HexStr(String data) throws WorkKeyException {
        try {
            // Keyed with macSecretKey, not rootKey, so MACs and encryption use separate keys.
            return HmacUtil.digest2HexStr(data, macSecretKey);
        } catch (GeneralSecurityException e) {
            throw new WorkKeyException("Fail to digest with root key: " + e.getMessage());
        }
    }

}
