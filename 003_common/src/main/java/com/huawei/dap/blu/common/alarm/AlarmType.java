package com.huawei.dap.blu.common.alarm;

/**
 * 
 * <p/>
 * 告警事件的类别。<br/>
 * 值含义解释如下：<br/>
 * 0:产生告警事件<br/>
 * "GENERATE"：产生告警事件<br/>
 * 1:取消告警事件<br/>
 * "CLEAR":取消告警事件<br/>
 * 2:当前的告警标识被解析完成<br/>
 * "EVENT":当前的告警标识被解析完成<br/>
 * 4:告警升级上报<br/>
 * "UPDATE":告警升级上报<br/>
 *
 */
public enum AlarmType
{

    /**
     * Code 3 is unused, so UPDATE has code 4 while its ordinal is 3. Callers should compare
     * getTypeCode values, not ordinals.
     */
    GENERATE(0), CLEAR(1), EVENT(2), UPDATE(4);

    private final int typeCode;

    public int getTypeCode()
    {
        return typeCode;
    }

    private AlarmType(int alarmTypeCode)
    {
        this.typeCode = alarmTypeCode;
    }
}
