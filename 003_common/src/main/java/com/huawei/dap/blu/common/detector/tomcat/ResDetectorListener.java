package com.huawei.dap.blu.common.detector.tomcat;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.core.StandardEngine;

public class ResDetectorListener implements LifecycleListener {
    private static StandardEngine engine = null;

    public void lifecycleEvent(LifecycleEvent event) {
        Object obj = event.getSource();

        if ( obj instanceof StandardEngine) {
            engine = (StandardEngine)obj;

            engine.removeLifecycleListener(this);

            new DetectorThread().start();
        }
    }

    public static StandardEngine getEngine() {
        return engine;
    }
}
