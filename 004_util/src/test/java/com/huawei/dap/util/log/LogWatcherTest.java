/*
 * Runs LogWatcher as a thread over a temporary log4j properties file. It applies the logger level
 * from the file, applies it again after the file changes, and ends once the file is deleted.
 * shutdown ends it at once.
 */
package com.huawei.dap.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogWatcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls the level up to 100 times 50 ms.
     */
    private static void awaitLevel(Level level) throws InterruptedException {
        for (int i = 0; i < 100 && Logger.getLogger("watched").getLevel() != level; i++) {
            Thread.sleep(50);
        }
        assertEquals(level, Logger.getLogger("watched").getLevel());
    }

    @Test
    public void appliesChangesUntilFileIsGone() throws Exception {
        File file = tmp.newFile("log4j.properties");
        Files.write(file.toPath(), "log4j.logger.watched=DEBUG\n".getBytes());
        LogWatcher watcher = new LogWatcher(file.getPath(), 100);
        watcher.start();
        awaitLevel(Level.DEBUG);
        Files.write(file.toPath(), "log4j.logger.watched=WARN\n".getBytes());
        // Moves the modification time 2 s ahead, so the change is seen even where file times are
        // coarse.
        file.setLastModified(file.lastModified() + 2000);
        awaitLevel(Level.WARN);
        Files.delete(file.toPath());
        watcher.join(5000);
        assertFalse(watcher.isAlive());
    }

    @Test
    public void shutdownStopsWatcher() throws Exception {
        // With a 60 s interval the thread is waiting when shutdown comes, yet it must have ended
        // by the time shutdown returns.
        LogWatcher watcher = new LogWatcher(tmp.newFile("log4j.properties").getPath(), 60000);
        watcher.start();
        watcher.shutdown();
        assertFalse(watcher.isAlive());
    }
}
