package com.huawei.dap.auth.rest.auth.impl;

import com.huawei.dap.auth.rest.auth.AuthConst;
import com.huawei.dap.auth.rest.auth.algo.AuthAlgo;
import com.huawei.dap.auth.rest.auth.algo.AuthException;
import com.huawei.dap.auth.rest.auth.algo.AuthRequest;
import com.huawei.dap.auth.rest.auth.hmac.SignChecker;
import com.huawei.dap.auth.rest.auth.hmac.SignMaker;
import com.huawei.dap.auth.rest.context.RestContext;
import com.huawei.dap.auth.rest.response.CommonErrorCode;
import com.huawei.dap.auth.security.multi.Keys;
import com.huawei.dap.auth.security.multi.KeysFactory;
import com.huawei.dap.auth.security.util.HmacAlg;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Signs requests and checks signed ones with HMAC-SHA256, using the appid and a millisecond
 * timestamp.
 */
public class HmacSha256AuthAlgo implements AuthAlgo {
	private static final long DEFAULT_MAX_TIME_DIFF_IN_MINUTES = 5;
	/**
	 * A max diff of -1 minutes turns the timestamp window check off.
	 */
	private static final long ALWAYS_ALLOWED_TIME_DIFF = -1;
	private static final int SC_BAD_REQUEST = 400;
	private static final int SC_UNAUTHORIZED = 401;
	private static final int SC_FORBIDDEN = 403;

	private final Logger logger;
	private final KeysFactory keyFactory;
	private final long maxTimeDiff;

	/**
	 * Constructor of HmacSha256AuthAlgo.
	 * @param keyFac keyFactory to provide get key
	 * @param log logger
	 */
	public HmacSha256AuthAlgo(final KeysFactory keyFac, final Logger log) {
		this(keyFac, DEFAULT_MAX_TIME_DIFF_IN_MINUTES, log);
	}

	/**
	 * Constructor of HmacSha256AuthAlgo.
	 * @param keyFac keyFactory to provide get key
	 * @param maxTimeDiffInMinutes max time diff allowed for timestamp.
	 * @param log logger
	 */
	public HmacSha256AuthAlgo(final KeysFactory keyFac, final long maxTimeDiffInMinutes, final Logger log) {
		this.logger = log;
		keyFactory = keyFac;
		// Stored in milliseconds, e.g. 5 minutes becomes 300000; -1 is kept as is.
		this.maxTimeDiff = maxTimeDiffInMinutes == ALWAYS_ALLOWED_TIME_DIFF
				? ALWAYS_ALLOWED_TIME_DIFF
				: TimeUnit.MINUTES.toMillis(maxTimeDiffInMinutes);
	}

	/**
	 * Prevent replay-attack by checking timestamp.
	 * @param timeStamp timestamp to check.
	 * @throws AuthException if timestamp is empty or not a number, or diff from current
	 *         time is greater than maxTimeDiff when maxTimeDiff is not ALWAYS_ALLOWED_TIME_DIFF
	 */
	private void checkReplayAttack(final String timeStamp) throws AuthException {
		// The timestamp is in epoch milliseconds. The window covers both past and future.
		try {
			if (StringUtils.isEmpty(timeStamp)) {
				throw new AuthException("TimestampMissed", SC_BAD_REQUEST, CommonErrorCode.INVALID_TIMESTAMP);
			}

			final long time = Long.parseLong(timeStamp);
			// Math.abs lets a clock ahead or behind by up to maxTimeDiff pass, e.g. plus or minus
			// 300000 ms.
			final long diffInMillis = Math.abs(new Date().getTime() - time);
			// check replay-attack
			if (maxTimeDiff != ALWAYS_ALLOWED_TIME_DIFF
					&& diffInMillis > maxTimeDiff) {
				throw new AuthException("TimestampMoreEarlierOrLater", SC_FORBIDDEN, CommonErrorCode.INVALID_TIMESTAMP);
			}
		} catch (NumberFormatException e) {
			throw new AuthException("TimestampInvalidFormat", SC_BAD_REQUEST, CommonErrorCode.INVALID_TIMESTAMP);
		}
	}

	/**
	 * check if the client signature matches the server calculated one.
	 * @param req client sent request
	 * @param appId application id
	 * @param authParams authParameter part of the req.
	 * @throws AuthException if no signature or keys found or check signature result is false.
	 */
	private void checkSignature(final AuthRequest req, final String appId, final Map<String, String> authParams)
			throws AuthException {
		final String cloudSoaSignature = authParams.get(AuthConst.AUTH_PARAM_SIGNATURE);
		if (StringUtils.isEmpty(cloudSoaSignature)) {
			throw new AuthException("SignatureMissed", SC_FORBIDDEN, CommonErrorCode.INVALID_SIGNATURE);
		}

		// An unknown appid gets 400, not 403, so it can be told apart from a bad signature.
		final Keys keys = keyFactory.getKey(appId);
		if (keys == null) {
			logger.error("Can't get keys for {}", appId);
			throw new AuthException("AppIDInvalid", SC_BAD_REQUEST, CommonErrorCode.INVALID_APPID);
		}

		// The server rebuilds the signed string from the same request fields the client used.
		final SignChecker checker = new SignChecker(
				new HmacStrBuilder(req).toString(),
				cloudSoaSignature,
				HmacAlg.HMAC_SHA256);
		// Fails only if no key matches; getValue then holds the version of the key that did.
		if (!keys.handle(checker)) {
			throw new AuthException("SignatureInvalid", SC_FORBIDDEN, CommonErrorCode.INVALID_SIGNATURE);
		}
		// store the version of the key that matched
		RestContext.getOrSetCurrent().setAuthKeyVersion(checker.getValue());
	}

	@Override
	public void handleServer(final AuthRequest req) throws AuthException {
		final Map<String, String> authParams = req.getAuthParams();
		if (authParams == null) {
			logger.error("Invalid authentication request without appid.");
			throw new AuthException("AppIDMissed", SC_UNAUTHORIZED, CommonErrorCode.INVALID_APPID);
		}

		final String appId = authParams.get(AuthConst.AUTH_PARAM_APPID);
		if (StringUtils.isEmpty(appId)) {
			logger.error("Invalid authentication request without appid.");
			throw new AuthException("AppIDMissed", SC_UNAUTHORIZED, CommonErrorCode.INVALID_APPID);
		}

		// The appid is stored before the checks, so it is in the context even when they fail.
		final RestContext context = RestContext.getOrSetCurrent();
		context.setAppId(appId);

		// The timestamp is checked first, so stale requests are refused before any HMAC work.
		checkReplayAttack(authParams.get(AuthConst.AUTH_PARAM_TIMESTAMP));
		checkSignature(req, appId, authParams);
	}

	@Override
	public void handleClient(final AuthRequest req, final String appId) throws AuthException {
		final Keys keys = keyFactory.getKey(appId);
		if (keys == null) {
			logger.error("Can't get keys for {}", appId);
			throw new AuthException("AppIDInvalid", SC_BAD_REQUEST, CommonErrorCode.INVALID_APPID);
		}

		final SignMaker signMaker = new SignMaker(
				new HmacStrBuilder(req).toString(),
				"",
				HmacAlg.HMAC_SHA256);
		// If no key can sign, no signature is added and no exception is thrown.
		if (keys.handle(signMaker)) {
			// The signature param is not part of the signed string, so adding it here leaves that
			// string unchanged.
			req.getAuthParams().put(AuthConst.AUTH_PARAM_SIGNATURE, signMaker.getValue());
		}
	}
}
