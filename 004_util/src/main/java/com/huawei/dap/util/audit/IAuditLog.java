/*
 * Contract for recording one audit entry of type T and returning a boolean result.
 */
package com.huawei.dap.util.audit;

public interface IAuditLog<T extends Object>
{
    boolean logAudit(T log);
}
