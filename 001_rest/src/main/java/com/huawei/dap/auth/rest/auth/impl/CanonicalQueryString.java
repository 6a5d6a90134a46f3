package com.huawei.dap.auth.rest.auth.impl;

import com.huawei.dap.auth.rest.auth.AuthConst;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * A query string with its parameters sorted by name, then by value, so that client and server
 * sign the same text.
 */
public class CanonicalQueryString {
	private final String query;

	public CanonicalQueryString(final String query) {
		this.query = query;
	}

	@Override
	public String toString() {
		if (StringUtils.isEmpty(query)) {
			return "";
		}
		final String[] params = query.split(AuthConst.PARAMETER_SEP);
		// Sorting "name=value" pairs by name, then by value.
		Arrays.sort(params, (left, right) -> {
			final int byName = StringUtils.substringBefore(left, AuthConst.PARAMETER_VALUE_SEP)
					.compareTo(StringUtils.substringBefore(right, AuthConst.PARAMETER_VALUE_SEP));
			return byName != 0 ? byName : left.compareTo(right);
		});
		return String.join(AuthConst.PARAMETER_SEP, params);
	}
}
