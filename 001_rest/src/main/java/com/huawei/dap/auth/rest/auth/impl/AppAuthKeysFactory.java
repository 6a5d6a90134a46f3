/*
 * Builds a Keys set for a category from the WorkKeyMgr's "primary" and "standby" entries, turned
 * into UTF-8 bytes.
 */
package com.huawei.dap.auth.rest.auth.impl;

import com.huawei.dap.auth.security.multi.Keys;
import com.huawei.dap.auth.security.multi.KeysFactory;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppAuthKeysFactory implements KeysFactory {
	private static final String PRIMARY_KEY_ID = "primary";
	private static final String STANDBY_KEY_ID = "standby";

	private final WorkKeyMgr workKeyMgr;
	public AppAuthKeysFactory(final WorkKeyMgr workKeyMgr) {
		this.workKeyMgr = workKeyMgr;
	}
	@Override
	public Keys getKey(final String category) {
		String pk = workKeyMgr.getKey(category, PRIMARY_KEY_ID);
		String sk = workKeyMgr.getKey(category, STANDBY_KEY_ID);
		// When neither key exists there is nothing to try, so null is returned, and
		// HmacSha256AuthAlgo then fails with AppIDInvalid.
		if (pk == null && sk == null) {
			return null;
		}
		final Map<String, byte[]> keys = new HashMap<>();
		// A missing key stays in the map as a null entry and is not dropped.
		keys.put(PRIMARY_KEY_ID, pk == null ? null : pk.getBytes(StandardCharsets.UTF_8));
		keys.put(STANDBY_KEY_ID, sk == null ? null : sk.getBytes(StandardCharsets.UTF_8));

		// The name array lists primary before standby.
		return new Keys(keys, new String[] {PRIMARY_KEY_ID, STANDBY_KEY_ID});
	}
}
