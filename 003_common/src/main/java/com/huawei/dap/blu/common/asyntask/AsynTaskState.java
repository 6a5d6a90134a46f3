/*
 * Lists the lifecycle states an asynchronous task passes through.
 */
package com.huawei.dap.blu.common.asyntask;

public enum AsynTaskState
{
    // 异步任务状态
    INITIALIED, SUBMITED, EXECUTED, COMPLETED, CANCELED;
}
