// Stand-in for the alarm service's AlarmInfo bean: holds the fields an alarm is sent with.
package com.omm.fmi.service.bean;

/**
 * One alarm as handed to the alarm service.
 */
public class AlarmInfo {
    private int alarmId;
    private int alarmType;
    private int alarmLevel;
    private String locationInfo;
    private String additionalInfo;
    private String mocName;
    private String resourceID;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setMocName(String mocName) {
        this.mocName = mocName;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }
}
