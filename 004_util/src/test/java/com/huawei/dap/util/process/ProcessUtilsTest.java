/*
 * ProcessUtils.getThread reads a process's error stream line by line into the buffer, adding the
 * line separator after each line, and stops at the --EOF-- line, so later lines are not collected.
 * It needs a Unix sh.
 */
package com.huawei.dap.util.process;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class ProcessUtilsTest {
    @Test
    public void collectsErrorStreamUpToEof() throws Exception {
        Process process = new ProcessBuilder("sh", "-c", "echo one >&2; echo two >&2; echo --EOF-- >&2; echo three >&2")
            .start();
        StringBuffer errMsg = new StringBuffer();
        Thread thread = ProcessUtils.getThread(errMsg,
            new BufferedReader(new InputStreamReader(process.getErrorStream())));
        thread.start();
        thread.join(5000);
        String sep = System.lineSeparator();
        assertEquals("one" + sep + "two" + sep, errMsg.toString());
        // waitFor reaps the child after its remaining output.
        process.waitFor();
    }
}
