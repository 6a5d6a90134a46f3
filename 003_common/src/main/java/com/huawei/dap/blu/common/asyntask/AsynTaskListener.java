/*
 * Catalina lifecycle listener that initialises the shared AsynTaskManager after its container
 * starts and calls shutdownNow on it just before the container stops. Other events are ignored.
 */
package com.huawei.dap.blu.common.asyntask;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

/**
 * 异步客户端监听器，用来监听客户端应用容器的生命周期，在启动时初始化，在停止时释放
 *
 */
public final class AsynTaskListener implements LifecycleListener {

    public AsynTaskListener()
    {

    }

    /**
     * 生命周期事件
     *
     * @param event 生命周期事件
     */
    public void lifecycleEvent(LifecycleEvent event)
    {
        Object type = event.getType();
        if (Lifecycle.AFTER_START_EVENT.equals(type))
        {
            AsynTaskManager.getInstance().init();
        }

        // The two checks are independent, but each event carries one type, so at most one branch
        // runs.
        if (Lifecycle.BEFORE_STOP_EVENT.equals(type))
        {
            AsynTaskManager.getInstance().shutdownNow();
        }

    }
}
