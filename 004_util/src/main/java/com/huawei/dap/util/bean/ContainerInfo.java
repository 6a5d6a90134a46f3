/*
 * Describes one container: its address, a ContainerMonInfo snapshot, a group name and lists of
 * running and ready BluInfo entries. Equality and hashing use only the address, so two instances
 * with different lists or monitoring data count as the same container in sets and maps.
 */
package com.huawei.dap.util.bean;

import java.util.List;

/**
 * <p>container basic info</p>
 *
 *
 */
public class ContainerInfo
{
    /**
     * <p>container node address</p>
     *
     */
    private String addrress;

    /**
     * <p>container node mon info</p>
     *
     */
    private ContainerMonInfo monInfo;
    
    /**
     * <p>group name</p>
     */
    private String groupName;

    /**
     * <p>running BLUs in this container</p>
     *
     */
    private List<BluInfo> runningBluList = null;
    /**
     * <p>ready BLUs in this container</p>
     *
     */
    private List<BluInfo> readyBluList = null;
    
    public ContainerInfo()
    {
    }

    public ContainerInfo(String addrress)
    {
        this.addrress = addrress;
    }

    public String getAddrress()
    {
        return addrress;
    }

    public void setAddrress(String addrress)
    {
        this.addrress = addrress;
    }

    public ContainerMonInfo getMonInfo()
    {
        return monInfo;
    }

    public void setMonInfo(ContainerMonInfo monInfo)
    {
        this.monInfo = monInfo;
    }

    public String getGroupName()
    {
       return groupName;
    }    

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }    
    
    /**
     * Returns the stored list itself, or null until a setter supplies one.
     */
    public List<BluInfo> getRunningBluList()
    {
        return runningBluList;
    }

    public void setRunningBluList(List<BluInfo> runningBluList)
    {
        this.runningBluList = runningBluList;
    }
    
    
    public List<BluInfo> getReadyBluList()
    {
        return readyBluList;
    }

    public void setReadyBluList(List<BluInfo> readyBluList)
    {
        this.readyBluList = readyBluList;
    }    

    
    /**
     * The hash is 31 plus the address hash, or exactly 31 when the address is null, which matches
     * equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((addrress == null) ? 0 : addrress.hashCode());
        return result;
    }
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
        // instanceof accepts subclasses, so a subclass instance with the same address is equal.
        if (!(obj instanceof ContainerInfo))
        {
            return false;
        }
        ContainerInfo other = (ContainerInfo)obj;
        if (addrress == null)
        {
            if (other.addrress != null)
            {
                return false;
            }
        }
        else if (!addrress.equals(other.addrress))
        {
            return false;
        }
        return true;
    }    
    
    @Override
    public String toString()
    {
        // Produces JSON-like text in which only the address is quoted. groupName is left out, and
        // monInfo and the lists render through their own toString or as null.
        StringBuilder sb = new StringBuilder();
        sb.append("{addrress:\"").append(addrress).append("\",")
        .append("monInfo:").append(monInfo).append(",")
        .append("runningBluList:").append(runningBluList).append(",")
        .append("readyBluList:").append(readyBluList)
        .append("}");
        
        return sb.toString();
    }
}
