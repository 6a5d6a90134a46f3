/*
 * Carries one directory change, the file name and the kind of watch event, from DirObservable to
 * its observers; toString shows both for logging.
 */
package com.huawei.dap.util.config;

import java.nio.file.WatchEvent;

public class DirWatchEvent {
    /**
     * file name in this dir
     */
    private String fileName;
    
    /**
     * watch event
     */
    private WatchEvent.Kind<?> eventKind;

    /**
     * The name is relative to the watched directory, as DirObservable takes it from the event
     * context.
     */
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public WatchEvent.Kind<?> getEventKind() {
        return eventKind;
    }
    
    public void setEventKind(WatchEvent.Kind<?> eventKind) {
        this.eventKind = eventKind;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("DirWatchEvent:[watchevent=").append(this.eventKind)
            .append("][filename=").append(this.fileName).append("].");
        return sBuilder.toString();
    }
}
