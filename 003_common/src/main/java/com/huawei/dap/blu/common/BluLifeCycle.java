package com.huawei.dap.blu.common;

/*
 * 
 * Blu生命周期管理接口
 */
public interface BluLifeCycle
{
    /**
     * 是否健康
     */
    boolean isHealthy();

    /**
     * 卸载前处理
     */
    void doPreUnload();

    /**
     * 发布后处理
     */
    boolean doPostDeploy();
}
