package com.huawei.dap.util.log;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.wcc.framework.log.AppLogger;

/**
 * Description: reloads the log4j configuration when its file changes.
 */
public class LogWatcher extends Thread {
    private AppLogger LOGGER;

    /**
     * Poll interval in milliseconds: 60000 ms is one minute.
     */
    private static final long DEFAULT_INTERVAL = 60000;

    private String filename = null;
    private File file = null;
    private long delay = DEFAULT_INTERVAL;
    /**
     * Starts at 0, so the first check applies an existing file that has a positive timestamp.
     */
    private long lastModify = 0;

    /**
     * Ends the run loop. It is set when shutdown's join fails, or when the file cannot be checked
     * or is missing.
     */
    private boolean interrupted = false;

    public LogWatcher(String filename, long delay, Class<?> parentClass) {
        // The thread name carries the file name, so each watcher can be told apart.
        super("LogWatcher:" + filename);
        this.filename = filename;
        this.file = new File(filename);
        this.delay = delay;
        LOGGER = AppLogger.getInstance(parentClass);
    }

    public LogWatcher(String filename, long delay) {
        this(filename, delay, LogWatcher.class);
    }

    /**
     * Description: stops the watcher thread. <br>
     */
    public void shutdown() {
        if (this.isAlive()) {
            // Wakes the sleep in run(), which then returns.
            this.interrupt();
            try {
                // Waits at most 60 seconds for the thread to end.
                join(60000);
            } catch (Exception e) {
                LOGGER.error(
                        "LogWatcher: shut down thread interrupted, exit.", e);
                interrupted = true;
            }
            LOGGER.info("LogWatcher: shut down log watcher thread success.");
        }
    }

    /**
     * Description: reloads the configuration if the file was modified. <br>
     */
    private void checkAndConfigure() {
        boolean fileExists;
        try {
            fileExists = file.exists();
        } catch (SecurityException e) {
            LOGGER.warn("LogWatcher: was not allowed to read check file existance, file:["
                    + filename + "].", e);
            interrupted = true; // there is no point in continuing
            return;
        }

        if (fileExists) {
            long lastModified = file.lastModified(); // this can also throw a
            // SecurityException
            if (lastModified > lastModify) { // however, if we reached this point this
                // is very unlikely.
                lastModify = lastModified; // awaiting next modification to change lastModify
                // again.
                LOGGER.info("LogWatcher: log file has been changed.");
                doOnChange();
            }
        } else {
            LOGGER.warn("LogWatcher: log file " + file + " is not exist.");
            // A missing file stops the watcher for good. It does not wait for the file to return.
            interrupted = true; // there is no point in continuing
        }
    }

    /**
     * Description: applies the log4j configuration from the file. <br>
     */
    private void doOnChange() {
        // Loads the properties file into the current log4j repository.
        new PropertyConfigurator().doConfigure(filename,
                LogManager.getLoggerRepository());
    }

    @Override
    public void run() {
        while (!interrupted) {
            try {
                // Sleeps before checking, so the first configuration is applied only after one
                // full delay.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                LOGGER.warn("LogWatcher: log watcher thread interrupted.", e);
                // Restores the interrupt flag before leaving the loop.
                Thread.currentThread().interrupt();
                return;
            }
            checkAndConfigure();
        }
    }
}
