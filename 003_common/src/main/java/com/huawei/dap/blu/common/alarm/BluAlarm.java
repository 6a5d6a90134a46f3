/*
 * Contract for alarms that build an AlarmInfo and give a generator id.
 */
package com.huawei.dap.blu.common.alarm;

import com.omm.fmi.service.bean.AlarmInfo;

/**
 * 可转换成告警信息的业务实体
 *
 */
public interface BluAlarm
{

    public AlarmInfo getAlarmInfo();

    public String getGeneratorId();

}
