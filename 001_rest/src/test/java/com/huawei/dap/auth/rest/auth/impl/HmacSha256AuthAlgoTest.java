/*
 * Checks the HMAC-SHA256 check from both sides: handleClient signs a request with the app's work
 * key, and handleServer verifies it and records the app id and key version in the thread's
 * RestContext, or refuses with an AuthException that carries an HTTP status. Each test gets a
 * fresh key manager over temporary root key files, and tearDown clears the RestContext so one
 * test's context can't reach the next.
 */
package com.huawei.dap.auth.rest.auth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.huawei.dap.auth.rest.auth.AuthConst;
import com.huawei.dap.auth.rest.auth.algo.AuthException;
import com.huawei.dap.auth.rest.context.RestContext;
import com.huawei.dap.auth.rest.request.AuthRequestImpl;
import com.huawei.dap.auth.security.workkey.KeyGenerator;
import com.huawei.dap.auth.security.workkey.WorkKeyMgr;
import com.huawei.dap.auth.security.workkey.WorkKeyTestFiles;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

public class HmacSha256AuthAlgoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WorkKeyMgr mgr;

    private HmacSha256AuthAlgo algo;

    @Before
    public void setUp() throws Exception {
        // One HA key named app1 that holds only a primary key, so a fresh signature verifies as
        // version primary.
        mgr = WorkKeyTestFiles.haKeyMgr(tmp.newFolder(), "app1");
        algo = new HmacSha256AuthAlgo(new AppAuthKeysFactory(mgr), LoggerFactory.getLogger(getClass()));
    }

    @After
    public void tearDown() {
        RestContext.clearCurrent();
    }

    /**
     * Signs a POST to /v1/items with a JSON body; handleClient writes the signature into the same
     * map it was given, and later steps edit that map in place.
     */
    private AuthRequestImpl signed(String appId, long timestamp) throws AuthException {
        Map<String, String> authParams = new HashMap<>();
        authParams.put(AuthConst.AUTH_PARAM_APPID, appId);
        authParams.put(AuthConst.AUTH_PARAM_TIMESTAMP, String.valueOf(timestamp));
        AuthRequestImpl req = new AuthRequestImpl("POST", "/v1/items", appId, "{\"a\":1}",
                String.valueOf(timestamp), authParams);
        algo.handleClient(req, appId);
        return req;
    }

    /**
     * Runs the server check expecting a refusal and returns the HTTP status that the AuthException
     * carries.
     */
    private int refusal(AuthRequestImpl req) {
        return assertThrows(AuthException.class, () -> algo.handleServer(req)).getHttpStatusCode();
    }

    @Test
    public void signedRequestIsAcceptedWithTheMatchingKeyVersion() throws Exception {
        AuthRequestImpl req = signed("app1", System.currentTimeMillis());
        assertNotNull(req.getAuthParams().get(AuthConst.AUTH_PARAM_SIGNATURE));
        algo.handleServer(req);
        assertEquals("primary", RestContext.getCurrent().getAuthKeyVersion());
        assertEquals("app1", RestContext.getCurrent().getAppId());

        // Rotating makes a new primary and moves the old key to standby, so the same request still
        // passes, now under the standby version.
        mgr.updateKey("app1", KeyGenerator.generate());
        algo.handleServer(req);
        assertEquals("standby", RestContext.getCurrent().getAuthKeyVersion());
    }

    @Test
    public void badRequestsAreRefusedWithTheirStatus() throws Exception {
        // Signing already fails for an app that has no work key.
        assertThrows(AuthException.class, () -> signed("unknown", System.currentTimeMillis()));
        AuthRequestImpl req = signed("app1", System.currentTimeMillis());
        Map<String, String> params = req.getAuthParams();

        // An empty app id is refused with 401 and an unknown one with 400; each case restores the
        // value before the next.
        params.put(AuthConst.AUTH_PARAM_APPID, "");
        assertEquals(401, refusal(req));
        params.put(AuthConst.AUTH_PARAM_APPID, "unknown");
        assertEquals(400, refusal(req));
        params.put(AuthConst.AUTH_PARAM_APPID, "app1");

        // A missing or non-numeric timestamp gives 400; remove and put return the old values so
        // they can be put back.
        String timestamp = params.remove(AuthConst.AUTH_PARAM_TIMESTAMP);
        assertEquals(400, refusal(req));
        params.put(AuthConst.AUTH_PARAM_TIMESTAMP, "soon");
        assertEquals(400, refusal(req));
        params.put(AuthConst.AUTH_PARAM_TIMESTAMP, timestamp);

        // A forged signature gives 403, and once the real one is back the same request passes
        // again.
        String signature = params.put(AuthConst.AUTH_PARAM_SIGNATURE, "AAAA" + timestamp);
        assertEquals(403, refusal(req));
        params.put(AuthConst.AUTH_PARAM_SIGNATURE, signature);
        algo.handleServer(req);

        // Requests signed six minutes in the past or in the future are refused with 403, so the
        // accepted skew is under six minutes either way.
        assertEquals(403, refusal(signed("app1", System.currentTimeMillis() - 6 * 60 * 1000)));
        assertEquals(403, refusal(signed("app1", System.currentTimeMillis() + 6 * 60 * 1000)));
    }

    @Test
    public void queryIsSignedInCanonicalOrder() {
        // Pairs sort by name, then by their whole text: c&b=2&a=1&a=0 has the names c, b, a, a, so
        // a=0 and a=1 come first, ordered by value, then b=2, then c; a null query gives an empty
        // string.
        assertEquals("a=0&a=1&b=2&c", new CanonicalQueryString("c&b=2&a=1&a=0").toString());
        assertEquals("", new CanonicalQueryString(null).toString());
    }
}
