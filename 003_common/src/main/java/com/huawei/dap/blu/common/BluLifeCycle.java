package com.huawei.dap.blu.common;

/*
 * 
 * Blu生命周期管理接口
 */
public interface BluLifeCycle
{
    /**
     * 题意：是否健康
     * 解题思路：是否健康
     */
    boolean isHealthy();

    /**
     * 题意：卸载前处理
     * 解题思路：卸载前处理
     */
    void doPreUnload();

    /**
     * 题意：发布后处理
     * 解题思路：发布后处理
     */
    boolean doPostDeploy();
}
