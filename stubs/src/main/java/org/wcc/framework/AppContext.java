// Stand-in for the application framework's AppContext: a process-wide holder of the app home path.
package org.wcc.framework;

public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private volatile String appHome;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Null until setAppHomePath is called.
     */
    public String getAppHome() {
        return appHome;
    }

    public void setAppHomePath(String appHomePath) {
        this.appHome = appHomePath;
    }
}
