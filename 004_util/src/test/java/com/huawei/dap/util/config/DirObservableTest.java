/*
 * Runs DirObservable's blocking startObserve on its own thread over a temporary folder. The
 * observer must hear the create, modify and delete of one file as DirWatchEvents, and stopObserve
 * must make the thread end. The second test checks the two refusals: a plain file given as the
 * folder, and a start with no observer.
 */
package com.huawei.dap.util.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.dap.util.exception.OperateFailedException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirObservableTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 100 times 50 ms, then fails and lists the events seen so far.
     */
    private static void await(List<String> events, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(expected); i++) {
            Thread.sleep(50);
        }
        assertTrue(expected + " not in " + events, events.contains(expected));
    }

    @Test
    public void tellsObserversUntilStopped() throws Exception {
        DirObservable observable = new DirObservable(tmp.getRoot().getPath());
        List<String> events = new CopyOnWriteArrayList<>();
        observable.addObserver((o, arg) -> {
            DirWatchEvent event = (DirWatchEvent) arg;
            events.add(event.getEventKind().name() + " " + event.getFileName());
        });
        Thread thread = new Thread(() -> {
            try {
                observable.startObserve();
            } catch (Exception e) {
                // closed by stopObserve
            }
        });
        thread.start();
        // The watcher field is set once startObserve has begun, so files written before then could
        // go unseen; the extra 300 ms gives registration time to finish.
        while (observable.watcher == null) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        File file = new File(tmp.getRoot(), "a.txt");
        Files.write(file.toPath(), "one".getBytes());
        await(events, "ENTRY_CREATE a.txt");
        // Spaces the rewrite from the create before waiting for its modify event.
        Thread.sleep(100);
        Files.write(file.toPath(), "two".getBytes());
        await(events, "ENTRY_MODIFY a.txt");
        Files.delete(file.toPath());
        await(events, "ENTRY_DELETE a.txt");
        // stopObserve closes the watcher, which ends startObserve with an exception that the
        // thread catches; join then waits up to 5 s for it to finish.
        observable.stopObserve();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void refusesFileAndMissingObserver() throws Exception {
        try {
            new DirObservable(tmp.newFile("plain").getPath());
            fail("file accepted as folder");
        } catch (IllegalArgumentException expected) {
            // not a folder
        }
        try {
            new DirObservable(tmp.getRoot().getPath()).startObserve();
            fail("started without observer");
        } catch (OperateFailedException expected) {
            // no observer
        }
    }
}
