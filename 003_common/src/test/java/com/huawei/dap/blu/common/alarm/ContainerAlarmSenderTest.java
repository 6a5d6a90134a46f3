/*
 * Checks that ContainerAlarmSender holds back a repeat alarm for the same BLU name and version,
 * lets another version through, and sends again after clearAllAlarm. What was sent is read from
 * the System.err output.
 */
package com.huawei.dap.blu.common.alarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Test;

public class ContainerAlarmSenderTest {

    /** Runs the action and gives what the alarm service logged meanwhile. */
    private static String logged(Runnable action) {
        // Swaps System.err for a buffer and restores it in finally, even when an assertion inside
        // the action fails.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    public void sendsOnceWithinTenSecondsUntilCleared() throws Exception {
        String location = InetAddress.getLocalHost().getHostName() + ";container;alarmBlu;1.0";
        String first = logged(() -> assertTrue(ContainerAlarmSender.sendBluAlarm(
            new BluExeFailAlarm("alarmBlu", "1.0", "exit 1"))));
        assertTrue(first, first.contains("alarm id:33000, type:2, level:3, location:" + location + ","));

        // A repeat within ten seconds still returns true but logs nothing.
        assertFalse(logged(() -> assertTrue(ContainerAlarmSender.sendBluAlarm(
            new BluExeFailAlarm("alarmBlu", "1.0", "exit 2")))).contains("alarm id:"));
        // another BLU is not held back by the first one
        assertTrue(logged(() -> ContainerAlarmSender.sendBluAlarm(new BluExeFailAlarm("alarmBlu", "2.0", "x")))
            .contains(";alarmBlu;2.0"));

        // The key is name-version; clearing it lets the same alarm be sent again.
        ContainerAlarmSender.clearAllAlarm("alarmBlu-1.0");
        assertTrue(logged(() -> ContainerAlarmSender.sendBluAlarm(new BluExeFailAlarm("alarmBlu", "1.0", "exit 3")))
            .contains(location));
        // A null alarm is refused.
        assertFalse(ContainerAlarmSender.sendBluAlarm(null));
    }
}
