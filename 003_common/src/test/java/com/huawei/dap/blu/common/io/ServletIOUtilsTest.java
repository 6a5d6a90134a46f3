/*
 * Checks ServletIOUtils.readReq and writeRes against requests and responses built with
 * java.lang.reflect.Proxy. Reading sets UTF-8 and returns the body text; writing sets a UTF-8
 * plain text type and writes the body. Null or broken arguments give null or false. The fake
 * answers from a map keyed by method name and stores the last argument of each call back into that
 * map, so afterwards the test can read what was passed to setters such as setCharacterEncoding.
 */
package com.huawei.dap.blu.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

public class ServletIOUtilsTest {
    /**
     * A request or response answering each method named in the map with its value (an exception
     * value is thrown), recording the last argument of every call in the map.
     */
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // A method missing from the map answers null, which suits void setters.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // Looked up before the call's argument is recorded, so a method with arguments still
            // returns its preset answer on the call that overwrites it.
            Object answer = answers.get(m.getName());
            if (args != null) {
                answers.put(m.getName(), args[args.length - 1]);
            }
            if (answer instanceof Exception) {
                // A checked IOException comes through as itself because getReader and getWriter
                // declare it; an undeclared checked exception would arrive wrapped by the proxy.
                throw (Exception) answer;
            }
            return answer;
        }));
    }

    @Test
    public void readsRequestBodyAndWritesResponseBody() {
        Map<String, Object> req = new HashMap<>();
        // The reader is preset, so what is checked here is the returned text and the
        // setCharacterEncoding call, not any decoding.
        req.put("getReader", new BufferedReader(new StringReader("{\"name\":\"é\"}")));
        assertEquals("{\"name\":\"é\"}", ServletIOUtils.readReq(fake(ServletRequest.class, req)));
        assertEquals("UTF-8", req.get("setCharacterEncoding"));

        StringWriter body = new StringWriter();
        Map<String, Object> res = new HashMap<>();
        res.put("getWriter", new PrintWriter(body));
        assertTrue(ServletIOUtils.writeRes(fake(ServletResponse.class, res), "ok"));
        assertEquals("ok", body.toString());
        // The map now holds the argument of the last setContentType call.
        assertEquals("text/plain;charset=UTF-8", res.get("setContentType"));
    }

    @Test
    public void failsOnNullOrBrokenStreams() {
        Map<String, Object> broken = new HashMap<>();
        broken.put("getReader", new IOException("closed"));
        broken.put("getWriter", new IOException("closed"));
        assertNull(ServletIOUtils.readReq(null));
        assertNull(ServletIOUtils.readReq(fake(ServletRequest.class, broken)));
        assertFalse(ServletIOUtils.writeRes(null, "ok"));
        // With a null body writeRes returns false; this fake has no writer preset either.
        assertFalse(ServletIOUtils.writeRes(fake(ServletResponse.class, new HashMap<>()), null));
        assertFalse(ServletIOUtils.writeRes(fake(ServletResponse.class, broken), "ok"));
    }
}
