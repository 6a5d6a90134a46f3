/*
 * Remembers, for each blu, the contents this instance last wrote to its blackboard.
 * BDAdapter.write compares new contents with this record to set isChanged and updates it after a
 * successful write; BDAdapter.recover rewrites every entry.
 */
package com.huawei.dap.blu.common.blackboard.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstBDCache
{
    private Map<String, Map<String, String>> inst2BDContents = new ConcurrentHashMap<String, Map<String, String>>();

    private static class InstanceGenerator
    {
        static InstBDCache instance = new InstBDCache();
    }

    public static InstBDCache getInstance()
    {
        return InstanceGenerator.instance;
    }

    public Map<String, String> getAllWrittenContents(String warName)
    {
        // Returns a copy, or an empty map for an unknown blu, so a first write of empty contents
        // counts as unchanged.
        if (inst2BDContents.get(warName) != null)
        {
            return new HashMap<String, String>(inst2BDContents.get(warName));
        }
        return new HashMap<String, String>();
    }

    public Map<String, Map<String, String>> getAllWrittenContents()
    {
        // Copies only the outer map; the inner content maps are shared.
        return new ConcurrentHashMap<String, Map<String, String>>(inst2BDContents);
    }

    public void updateContents(String warName, Map<String, String> contents)
    {
        inst2BDContents.put(warName, contents);
    }

    public void removeCache(String warName)
    {
        inst2BDContents.remove(warName);
    }

    private InstBDCache()
    {

    }
}
