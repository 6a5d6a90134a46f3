/*
 * Alarm for a Blu, identified by a fixed alarm id plus the Blu id and version, which builds the
 * AlarmInfo to send. Both constructors resolve the host name and container id at construction
 * time, from the local machine and ContainerConfig. Equality and hashing use only the alarm id,
 * Blu id and version. Instances with different trigger conditions, hosts or containers therefore
 * count as the same alarm when used as map keys, as ContainerAlarmSender does.
 */
package com.huawei.dap.blu.common.alarm;

import com.huawei.dap.blu.common.config.ContainerConfig;
import com.omm.fmi.service.bean.AlarmInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 异常退出的blu MOI
 *
 */
public final class BluExeFailAlarm implements BluAlarm
{

    /**
     * The same value seeds the static alarmID field and is written into every AlarmInfo.
     */
    private static final int ALARM_ID = 33000;
    /**
     * The type and level codes are fixed, so every instance reports the same type to the sender's
     * suppression check, whatever its trigger condition.
     */
    private static final int ALARM_TYPE = 2;
    private static final int ALARM_LEVEL = 3;

    // Alarm.MocName
    private static final String MOC_NAME = "Containers";
    // Alarm.ResourceID
    private static final String RESOURCE_ID = "FusionInsight";
    private static final String INFO_SEPERATOR = ";";
    /**
     * No method assigns it, so every instance reports 33000 from getAlarmID.
     */
    private static long alarmID = ALARM_ID;
    private String bluID;
    private String bluVersion;
    private String hostName;
    private String containerID;
    private String triggerCondition;

    public BluExeFailAlarm()
    {
        init();
    }

    public BluExeFailAlarm(String bluID, String bluVersion, String triggerCondition)
    {
        this.bluID = bluID;
        this.bluVersion = bluVersion;
        this.triggerCondition = triggerCondition;
        init();
    }

    private void init()
    {
        try
        {
            // Falls back to the container.ip property only when the local host name cannot be
            // resolved.
            this.hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            this.hostName = ContainerConfig.getInstance().getStrProp("container.ip");
        }
        // Read on every construction, including through the no-argument constructor, which leaves
        // Blu id, version and trigger condition to the setters.
        this.containerID = ContainerConfig.getInstance().getStrProp("container.role.name");
    }

    public long getAlarmID()
    {
        return alarmID;
    }

    public String getBluID()
    {
        return bluID;
    }

    public void setBluID(String bluID)
    {
        this.bluID = bluID;
    }

    public String getBluVersion()
    {
        return bluVersion;
    }

    public void setBluVersion(String bluVersion)
    {
        this.bluVersion = bluVersion;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getContainerID()
    {
        return containerID;
    }

    public void setContainerID(String containerID)
    {
        this.containerID = containerID;
    }

    public String getTriggerCondition()
    {
        return triggerCondition;
    }

    public void setTriggerCondition(String triggerCondition)
    {
        this.triggerCondition = triggerCondition;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int. With 33000 the high half is zero, so this step gives 31
        // + 33000 = 33031 before the id and version hashes are mixed in.
        result = prime * result + (int) (alarmID ^ (alarmID >>> 32));
        result = prime * result + ((bluID == null) ? 0 : bluID.hashCode());
        result = prime * result + ((bluVersion == null) ? 0 : bluVersion.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        BluExeFailAlarm other = (BluExeFailAlarm) obj;
        // triggerCondition, hostName and containerID are not compared, which keeps equals
        // consistent with hashCode.
        if (alarmID != other.getAlarmID())
        {
            return false;
        }
        if (bluID == null)
        {
            if (other.bluID != null)
            {
                return false;
            }
        }
        else if (!bluID.equals(other.getBluID()))
        {
            return false;
        }
        if (bluVersion == null)
        {
            if (other.bluVersion != null)
            {
                return false;
            }
        }
        else if (!bluVersion.equals(other.getBluVersion()))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{alarmID:").append(alarmID).append(",bluID:").append(bluID).append(",bluVersion:").append(bluVersion)
                .append("}");
        return sb.toString();
    }

    @Override
    public AlarmInfo getAlarmInfo()
    {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setAlarmType(ALARM_TYPE);
        alarmInfo.setAlarmId(ALARM_ID);
        alarmInfo.setAlarmLevel(ALARM_LEVEL);
        StringBuilder locationInfoBuilder = new StringBuilder();
        // Location reads host;container;bluId;version, e.g. node1;role1;myBlu;1.0, and any null
        // part is printed as null.
        locationInfoBuilder.append(hostName).append(INFO_SEPERATOR).append(containerID).append(INFO_SEPERATOR)
                .append(bluID).append(INFO_SEPERATOR).append(bluVersion);
        alarmInfo.setLocationInfo(locationInfoBuilder.toString());
        StringBuilder additionInfoBuilder = new StringBuilder();
        // A null trigger condition becomes the text null.
        additionInfoBuilder.append(triggerCondition);
        alarmInfo.setAdditionalInfo(additionInfoBuilder.toString());
        alarmInfo.setMocName(MOC_NAME);
        alarmInfo.setResourceID(RESOURCE_ID);
        return alarmInfo;
    }

    @Override
    public String getGeneratorId()
    {
        // E.g. Blu myBlu at version 1.0 gives myBlu-1.0. ContainerAlarmSender.clearAllAlarm
        // matches against this string.
        return bluID + "-" + bluVersion;
    }

}
