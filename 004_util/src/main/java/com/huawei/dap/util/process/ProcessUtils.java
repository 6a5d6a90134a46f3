/*
 * Builds a thread that copies lines from a reader into a shared StringBuffer. Each copied line is
 * followed by the platform line separator.
 */
package com.huawei.dap.util.process;

import java.io.BufferedReader;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * process tool
 */
public class ProcessUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);
    /**
     * get Thread
     * @param errMsg
     * @param errReader
     * @return
     */
    public static Thread getThread(StringBuffer errMsg, BufferedReader errReader) {
        // The thread is returned unstarted, so the caller must call start and can join on it
        // before reading errMsg.
        return new Thread() {
            @Override
            public void run() {
                try {
                    String line;
                    // The loop stops at end of stream or at a line containing the marker. The
                    // interrupt flag is checked only after a line has been read.
                    while ((line = errReader.readLine()) != null && !isInterrupted()) {
                        if (line.contains("--EOF--")) {
                            LOGGER.debug("Exiting as received --EOF-- in errStream");
                            return;
                        }
                        errMsg.append(line);
                        errMsg.append(System.getProperty("line.separator"));
                    }
                } catch (IOException ioe) {
                    // A read error is only logged at debug level. The thread then ends, and
                    // whatever was appended so far stays in errMsg.
                    LOGGER.debug("Error reading the stream" + ioe);
                }
            }
        };
    }
}
