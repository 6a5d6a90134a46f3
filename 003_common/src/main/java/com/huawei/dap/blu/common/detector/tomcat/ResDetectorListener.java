/*
 * Lifecycle listener that, on the first event from a StandardEngine, stores the engine for
 * DetectorThread, unregisters itself so later events are ignored, and starts one detector thread.
 */
package com.huawei.dap.blu.common.detector.tomcat;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.core.StandardEngine;

public class ResDetectorListener implements LifecycleListener {
    private static StandardEngine engine = null;

    public void lifecycleEvent(LifecycleEvent event) {
        Object source = event.getSource();

        if ( source instanceof StandardEngine) {
            engine = (StandardEngine)source;

            engine.removeLifecycleListener(this);

            new DetectorThread().start();
        }
    }

    public static StandardEngine getEngine() {
        return engine;
    }
}
