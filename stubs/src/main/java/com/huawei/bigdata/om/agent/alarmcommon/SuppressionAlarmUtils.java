// Stand-in for the node agent's alarm service: writes each alarm it is handed to the log.
package com.huawei.bigdata.om.agent.alarmcommon;

import com.omm.fmi.service.bean.AlarmInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends alarms; here each one is logged with its id, type, level and location.
 */
public final class SuppressionAlarmUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SuppressionAlarmUtils.class);

    private SuppressionAlarmUtils() {
    }

    public static void sendAlarm(AlarmInfo alarmInfo) {
        if (alarmInfo == null) {
            return;
        }
        LOGGER.info("alarm id:{}, type:{}, level:{}, location:{}, additional:{}", alarmInfo.getAlarmId(),
            alarmInfo.getAlarmType(), alarmInfo.getAlarmLevel(), alarmInfo.getLocationInfo(),
            alarmInfo.getAdditionalInfo());
    }
}
