package com.huawei.dap.util.security;

import com.huawei.hadoop.security.crypter.CrypterUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wcc.framework.AppContext;
import org.wcc.framework.util.encrypt.KeyManager;

/**
 * Wraps CrypterUtil encryption and decryption so that null input, or any exception, gives null,
 * with each exception logged. The other methods delegate to the AppContext singleton and to
 * KeyManager.
 */
public class WCCcryptTool {

	private static final Logger LOGGER = LoggerFactory.getLogger(WCCcryptTool.class);
	
	/**
	 * Decrypts the content; returns null for null input or on failure.
	 */
	public static String decrypt(String content) {
		String result = null;
		if(null == content) {
			return result;
		}
		try {
			// Exceptions are caught here, so callers can tell neither a failure nor null input
			// from a null result.
			result = CrypterUtil.decrypt(content);
		}catch(Exception e) {
        	LOGGER.error("Decrypt content exception!", e);
        }
		return result;
	}
	
	/**
	 * Encrypts the content; returns null for null input or on failure.
	 */
	public static String encrypt(String content) {
		String result = null;
		if(null == content) {
			return result;
		}
        try {
			result = CrypterUtil.encrypt(content);
		} catch (Exception e) {
			LOGGER.error("Encrypt content exception!", e);
		}
        return result;
	}
	
	/**
	 * Each call fetches the AppContext singleton again instead of keeping a reference in this
	 * class.
	 */
	public static String getAppHome() {
		return AppContext.getInstance().getAppHome();
	}
	
	
	public static void setAppHomePath(String appHomePath) {
		AppContext.getInstance().setAppHomePath(appHomePath);
	}
	
	public static AppContext getAppContext() {
		return AppContext.getInstance();
	}

	/**
	 * KeyManager receives the arguments unchanged, and its exceptions are not caught here, unlike
	 * in encrypt and decrypt.
	 */
	public static void importKey(String inFile, String passwd, boolean isAppend) {
		KeyManager.importKey(inFile, passwd, isAppend);
	}
	
	public static void exportKey(String outFile, String passwd, List<String> domainNameList) {
		KeyManager.exportKey(outFile, passwd, domainNameList);
	}

	
}
