package com.huawei.dap.auth.rest.auth.impl;

import com.huawei.dap.auth.rest.auth.AuthConst;
import com.huawei.dap.auth.rest.auth.algo.AuthRequest;

/**
 * Builds the string that gets signed:
 * method&url&query&payload&appid=<appid>&timestamp=<timestamp>.
 */
public class HmacStrBuilder {
	private static final int INIT_BUFFER_SIZE = 512;
	private AuthRequest req;

	public HmacStrBuilder(final AuthRequest req) {
		this.req = req;
	}

	/**
	 * set AuthRequest.
	 * @param req AuthRequest
	 * @return HmacStrBuilder
	 */
	@Deprecated
	public HmacStrBuilder withReq(final AuthRequest req) {
		this.req = req;
		return this;
	}

	@Override
	public String toString() {
		final StringBuilder strBuilder = new StringBuilder(INIT_BUFFER_SIZE);
		// target string composition in sequence: method, url, query string, payload
		strBuilder.append(req.getMethod()).append(AuthConst.PARAMETER_SEP).append(req.getUrl());
		// The query is canonicalized so that both sides sign the same text.
		strBuilder.append(AuthConst.PARAMETER_SEP).append(new CanonicalQueryString(req.getQuery()).toString());
		strBuilder.append(AuthConst.PARAMETER_SEP).append(req.getPayload());
		// auth header's params in alpha sequence: appid, timestamp. others not included
		addAuthParam(strBuilder, AuthConst.AUTH_PARAM_APPID);
		addAuthParam(strBuilder, AuthConst.AUTH_PARAM_TIMESTAMP);

		return strBuilder.toString();
	}

	/**
	 * A missing value is appended as the text null, the same on both sides.
	 */
	private void addAuthParam(final StringBuilder strBuilder, final String param) {
		strBuilder.append(AuthConst.PARAMETER_SEP)
				.append(param).append(AuthConst.PARAMETER_VALUE_SEP)
				.append(req.getAuthParams().get(param));
	}
}
