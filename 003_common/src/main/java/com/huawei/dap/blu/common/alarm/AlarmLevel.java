/*
 * Alarm severities, each with a fixed integer code from 1 for CRITICAL to 4 for WARNING, read
 * through getTypeCode.
 */
package com.huawei.dap.blu.common.alarm;

/**
 * 告警等级定义<br/>
 * 值含义解释如下：<br/>
 * "CRITICAL":当前告警级别是致命，需要立即修复，否则会严重影响业务的正常运行<br/>
 * "MAJOR":当前告警级别是主要,需要立即修复，否则会对业务的正常运行有影响<br/>
 * "MINOR":当前告警级别是次要,需要及时修复，否则将来会对业务的正常运行有影响<br/>
 * "WARNING":当前告警值表示告警当前发生的趋势或潜在的问题<br/>
 *
 */
public enum AlarmLevel
{

    CRITICAL(1), MAJOR(2), MINOR(3), WARNING(4);

    private final int typeCode;

    public int getTypeCode()
    {
        return typeCode;
    }

    private AlarmLevel(int typeCode)
    {
        this.typeCode = typeCode;
    }
}
