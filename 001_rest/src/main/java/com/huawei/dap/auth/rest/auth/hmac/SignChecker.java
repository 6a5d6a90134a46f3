package com.huawei.dap.auth.rest.auth.hmac;

import com.huawei.dap.auth.security.multi.KeyHandler;
import com.huawei.dap.auth.security.util.HmacAlg;
import com.huawei.dap.auth.security.util.HmacUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Verifies a MAC against one key at a time. Its value starts empty and is set to the key version
 * only on a match.
 */
public class SignChecker extends AbstractSigner<String> implements KeyHandler {
	final String data;
	final String mac;
	final HmacAlg algo;

	/**
	 * Constructor of SignChecker.
	 * @param data hmac source.
	 * @param mac the mac to check with.
	 * @param algo hmac algorithm.
	 */
	public SignChecker(final String data, final String mac, final HmacAlg algo) {
		super("");
		this.data = data;
		this.mac = mac;
		this.algo = algo;
	}

	/**
	 * use provided workKey to generate signature and then compare with provide sign.
	 * @param workKey workKey
	 * @param workKeyVersion version, stored as value when the signature matches
	 * @return if the generated signature equals given signature
	 */
	@Override
	public boolean handle(final byte[] workKey, final String workKeyVersion) {
		// An empty or null key can never match.
		if (ArrayUtils.isEmpty(workKey)) {
			return false;
		}

		try {
			// A digest failure counts as no match, not as an error.
			// Compared in constant time, so the time taken tells nothing of how much matched.
			if (!MessageDigest.isEqual(StringUtils.getBytes(HmacUtil.digest2Base64(data, workKey, algo),
					StandardCharsets.UTF_8), StringUtils.getBytes(mac, StandardCharsets.UTF_8))) {
				return false;
			}
			setValue(workKeyVersion);
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
