/*
 * Sends Blu alarms through SuppressionAlarmUtils and drops repeats, using a static map from each
 * alarm to the nanoTime and alarm type of its last send. Map keys follow the alarm's equals and
 * hashCode, so alarms that compare equal share one entry. sendBluAlarm checks and updates the map
 * while holding a lock on it. clearAllAlarm removes entries by generator id, so the next alarm
 * from that generator is sent at once.
 */
package com.huawei.dap.blu.common.alarm;

import com.huawei.bigdata.om.agent.alarmcommon.SuppressionAlarmUtils;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 告警发送器组件
 *
 */
public final class ContainerAlarmSender
{

    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerAlarmSender.class);
    // 已上报的告警时间和类型
    private static final Map<BluAlarm, Object[]> SENDED_ALARM_MAP = new ConcurrentHashMap<BluAlarm, Object[]>();

    // 告警抑制时间 (10s)
    private static final long ALARM_SUPPRESS_PERIOD = 10 * 1000 * 1000 * 1000L;

    /**
     * 发送告警
     *
     * @param bluAlarm 告警实体MOC
     * @return true:发送成功，false：发送失败
     */
    public static boolean sendBluAlarm(BluAlarm bluAlarm)
    {
        if (null == bluAlarm)
        {
            LOGGER.error("[container-alarm] the blu alarm for sending is null.");
            return false;
        }

        // A suppressed alarm still returns true; false is returned only for a null alarm.
        if (!isNeedSendBluAlarm(bluAlarm))
        {
            return true;
        }

        SuppressionAlarmUtils.sendAlarm(bluAlarm.getAlarmInfo());

        return true;
    }

    /**
     * 判断是否需要发送该告警
     *
     * @param bluAlarm bluAlarm
     * @return true:需要发送，false：不需要发送
     */
    private static boolean isNeedSendBluAlarm(BluAlarm bluAlarm)
    {
        // Monotonic nanoseconds, the same unit as the 10,000,000,000 ns suppression window, so
        // changes to the wall clock do not affect it.
        Long nowTime = System.nanoTime();

        // The read, check and put run under one lock, so two threads sending equal alarms at the
        // same moment cannot both pass the check.
        synchronized (SENDED_ALARM_MAP)
        // 同一类型的同一个告警10秒内只上报一次
        {
            Object[] alarmTimeAndType = SENDED_ALARM_MAP.get(bluAlarm);
            // Example: a GENERATE alarm sent at 0 s and repeated at 4 s is dropped, but a repeat
            // at 12 s is sent, and so is a CLEAR for the same alarm at 4 s.
            if (null != alarmTimeAndType
                    // 同一个告警的告警时间在抑制时间内，则直接抑制
                    && (nowTime - (Long) alarmTimeAndType[0]) < ALARM_SUPPRESS_PERIOD
                    // 同一个告警的告警类型与上次不同，允许上报
                    && bluAlarm.getAlarmInfo().getAlarmType() == (Integer) alarmTimeAndType[1])
            {
                return false;
            }
            // 上次上报的是清除告警时，不再重复上报清除告警
            if (null != alarmTimeAndType
                    && bluAlarm.getAlarmInfo().getAlarmType() == AlarmType.CLEAR.getTypeCode()
                    && ((Integer) alarmTimeAndType[1]).intValue() == AlarmType.CLEAR.getTypeCode())
            {
                // Applies whatever time has passed: once a CLEAR is recorded, further CLEARs for
                // that alarm are dropped until another type is sent or the entry is removed.
                return false;
            }
            // 需要上报告警，并更新SENDED_ALARM_MAP
            LOGGER.info(MessageFormat.format("[container-alarm] need to send. bluAlarm:{0}, nowTime:{1}, "
                    + "AlarmType:{2}", bluAlarm, nowTime, bluAlarm.getAlarmInfo().getAlarmType()));
            // Replaces any earlier entry, so the window restarts from now with the new type.
            SENDED_ALARM_MAP.put(bluAlarm, new Object[] {nowTime, bluAlarm.getAlarmInfo().getAlarmType()});
        }
        return true;
    }

    /**
     * Clears all alarm with the generatorId that equals to param provided
     *
     * @param generatorId generatorId
     */
    public static void clearAllAlarm(String generatorId)
    {
        if (null == generatorId || generatorId.isEmpty())
        {
            LOGGER.error("empty alarm generator id!",
                    new IllegalArgumentException("the alarm generator id can not be empty."));
            return;
        }
        // ConcurrentHashMap iterators tolerate removal during traversal, so matching entries can
        // be removed while the loop runs.
        Iterator<BluAlarm> it = SENDED_ALARM_MAP.keySet().iterator();
        while (it.hasNext())
        {
            BluAlarm item = it.next();
            if (generatorId.equals(item.getGeneratorId()))
            {
                LOGGER.info("remove all alarm of:[" + generatorId + "].");
                SENDED_ALARM_MAP.remove(item);
            }
        }
    }

}
