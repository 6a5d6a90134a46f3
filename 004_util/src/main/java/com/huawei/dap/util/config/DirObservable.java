/*
 * Watches one directory for files being created, modified or deleted, and hands each change to the
 * registered Observers as a DirWatchEvent. startObserve blocks its calling thread in an endless
 * take loop, so it needs a thread of its own and observers must be added first. The loop ends when
 * the watch key becomes invalid; an interrupt, or stopObserve closing the watcher from another
 * thread, makes take throw out of it instead. Observers run on the watching thread, one event at a
 * time.
 */
package com.huawei.dap.util.config;

import com.huawei.dap.util.exception.OperateFailedException;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Observable;

import org.apache.commons.io.FileUtils;
import org.wcc.framework.log.AppLogger;

public class DirObservable extends Observable {
    private AppLogger logger = null;
    private String dirName;
    /**
     * Set by startObserve and null before it, so stopObserve called earlier does nothing.
     */
    WatchService watcher;
    
    public DirObservable(String dirName) {
        this(dirName, DirObservable.class);
    }
    
    /**
     * The path must name an existing directory at construction time; null or empty names, plain
     * files and a null caller are rejected.
     */
    public DirObservable(String dirName, Class<?> caller) {
        if (null == dirName || dirName.isEmpty() 
                || !FileUtils.getFile(dirName).isDirectory() || null == caller) {
            StringBuilder sb = new StringBuilder();
            sb.append("dirName:").append(dirName).append(",caller:").append(caller);
            throw new IllegalArgumentException(sb.toString());
        }
        this.dirName = dirName;
        logger = AppLogger.getInstance(caller);
    }
    
    public String getDirName() {
        return dirName;
    }
    
    public void startObserve() throws Exception {
        // With no observers nothing would receive events, so watching is refused with
        // OperateFailedException.
        if(0 == countObservers()) {
            throw new OperateFailedException("No observer.");            
        }
        watcher = FileSystems.getDefault().newWatchService();
        Path dir = FileUtils.getFile(dirName).toPath();
        try {
            // If registration fails, the new watcher is closed before the error is rethrown so it
            // is not left open.
            dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
        } catch (Exception e) {
            stopObserve();
            throw e;
        }
        for (;;) {
            // Blocks until the directory has events; if stopObserve closes the watcher meanwhile,
            // take throws ClosedWatchServiceException.
            WatchKey key = watcher.take();
            for (WatchEvent<?> event : key.pollEvents()) {
                WatchEvent.Kind<?> kind = event.kind();
                // OVERFLOW means events were lost and carries no file name, so it is skipped.
                if (StandardWatchEventKinds.OVERFLOW == kind) {
                    continue;
                }
                // For create, modify and delete events the context is the entry's Path, relative
                // to the watched directory.
                WatchEvent<Path> ev = castWatchEvent(event);
                Path path = ev.context();
                logger.debug("[util] Dir watch event kind:{}, file name:{}.", new Object[]{kind, path});
                if(StandardWatchEventKinds.ENTRY_CREATE == kind
                    || StandardWatchEventKinds.ENTRY_MODIFY == kind
                    || StandardWatchEventKinds.ENTRY_DELETE == kind) {
                    DirWatchEvent dirWatchEvent = new DirWatchEvent();
                    dirWatchEvent.setEventKind(kind);
                    dirWatchEvent.setFileName(path.toString());
                    // Observable only notifies after setChanged, and notifyObservers clears the
                    // flag, so it must be set again for each event.
                    setChanged();
                    notifyObservers(dirWatchEvent);
                }
            }
            // reset rearms the key for further events; it returns false once the directory is no
            // longer reachable or the watcher is closed.
            boolean valid = key.reset();
            if (!valid) {
                logger.error("[util] Dir watch key is invalid so exit the loop.");
                stopObserve();
                break;
            }
        }
    }
    
    /**
     * Closing an already closed WatchService has no effect, so this may be called more than once.
     */
    public void stopObserve() {
        if(null != watcher) {
            try {
                watcher.close();
            } catch (Exception e) {
                logger.error("[util] close watcher service failed: ", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> WatchEvent<T> castWatchEvent(WatchEvent<?> event) {
        return (WatchEvent<T>)event;
    }    
}
