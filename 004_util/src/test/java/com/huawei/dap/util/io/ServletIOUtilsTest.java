/*
 * Drives ServletIOUtils with a request and a response built as java.lang.reflect.Proxy instances
 * around in-memory streams. readReq reads only as many bytes as getContentLength declares, and a
 * negative length gives no bytes. writeRes encodes text in the given charset onto the response's
 * output stream.
 */
package com.huawei.dap.util.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;

import org.junit.Test;

public class ServletIOUtilsTest {
    /**
     * The proxy answers getContentLength with the given length and every other method with the
     * stream, so the declared length and the body can differ.
     */
    private static ServletRequest request(int length, String body) {
        ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes());
        ServletInputStream stream = new ServletInputStream() {
            public int read() {
                return in.read();
            }

            public boolean isFinished() {
                // Finished once the byte array is drained.
                return in.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
            }
        };
        return (ServletRequest) Proxy.newProxyInstance(ServletRequest.class.getClassLoader(),
            new Class<?>[] {ServletRequest.class},
            (proxy, method, args) -> "getContentLength".equals(method.getName()) ? (Object) length : stream);
    }

    @Test
    public void readsDeclaredLengthAndWritesBody() throws Exception {
        // A length of 5 over "hello world" yields only "hello".
        assertEquals("hello", ServletIOUtils.readReq(request(5, "hello world"), "UTF-8"));
        assertEquals(0, ServletIOUtils.readReq(request(-1, "hello")).length);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) {
                out.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        // Every method returns the output stream, which is enough for the call below.
        ServletResponse response = (ServletResponse) Proxy.newProxyInstance(ServletResponse.class.getClassLoader(),
            new Class<?>[] {ServletResponse.class}, (proxy, method, args) -> stream);
        // "größe" has two-byte characters in UTF-8, so a wrong charset would show in the
        // comparison.
        ServletIOUtils.writeRes(response, "größe", "UTF-8");
        assertEquals("größe", out.toString("UTF-8"));
    }
}
