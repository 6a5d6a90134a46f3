// Stand-in for the application framework's AppLogger: hands each call on to slf4j.
package org.wcc.framework.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logger for a class; messages use slf4j's {} placeholders and a trailing Throwable is logged
 * with its stack trace.
 */
public final class AppLogger {
    private final Logger logger;

    private AppLogger(Logger logger) {
        this.logger = logger;
    }

    public static AppLogger getInstance(Class<?> clazz) {
        return new AppLogger(LoggerFactory.getLogger(clazz));
    }

    public void debug(String msg, Object... args) {
        logger.debug(msg, args);
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }
}
