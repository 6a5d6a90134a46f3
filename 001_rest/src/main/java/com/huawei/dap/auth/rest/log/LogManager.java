/*
 * Returns the slf4j logger named ROOT; the private constructor prevents instances.
 */
package com.huawei.dap.auth.rest.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogManager {

    private LogManager() {
    }

    public static Logger getRootLogger() {
        return LoggerFactory.getLogger("ROOT");
    }
}
