package com.huawei.dap.auth.rest.auth.hmac;

import com.huawei.dap.auth.security.multi.KeyHandler;
import com.huawei.dap.auth.security.util.HmacAlg;
import com.huawei.dap.auth.security.util.HmacUtil;

import java.security.GeneralSecurityException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Computes a Base64 HMAC with the first key it is handed that passes the usage check. An empty
 * usage accepts any key version.
 */
public class SignMaker extends AbstractSigner<String> implements KeyHandler {
	final String data;
	final String usage;
	final HmacAlg algo;

	/**
	 * Constructor of SignMaker.
	 * @param data signature source string.
	 * @param usage to match. If left empty, no check carried out.
	 * @param algo support algorithm
	 */
	public SignMaker(final String data, final String usage, final HmacAlg algo) {
		super("");
		this.data = data;
		this.usage = usage;
		this.algo = algo;
	}

	/**
	 * Use provided working key and version, it check the version and then execute hmac with provided workKey.
	 * @param workKey working key to hmac
	 * @param workKeyVersion the version to compare with pre-defined
	 * @return whether the hmac process is successfully done
	 */
	@Override
	public boolean handle(final byte[] workKey, final String workKeyVersion) {
		// With a non-empty usage, keys of any other version are refused and no value is set.
		if (!ArrayUtils.isEmpty(workKey) && (usage.isEmpty() || usage.equals(workKeyVersion))) {
			try {
				setValue(HmacUtil.digest2Base64(data, workKey, algo));
				return true;
			} catch (GeneralSecurityException e) {
				return false;
			}
		} else {
			return false;
		}
	}
}
