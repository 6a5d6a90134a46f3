/*
 * Holds two snapshots for each blu: the latest blackboard contents and the contents last delivered
 * to watchers, and computes the difference between them. BDAdapter.notifyContentsChange calls
 * getChangedDetail and, after notifying, stores the delivered map with updateReadContents.
 * updateBluBDContents sets the current side, and removeCache clears both.
 */
package com.huawei.dap.blu.common.blackboard.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BluBDCache
{
    private Map<String, Map<String, String>> blu2BDContents = new ConcurrentHashMap<String, Map<String, String>>();

    private Map<String, Map<String, String>> blu2ReadContents = new ConcurrentHashMap<String, Map<String, String>>();

    private static class InstanceGenerator
    {
        static BluBDCache instance = new BluBDCache();
    }

    public static BluBDCache getInstance()
    {
        return InstanceGenerator.instance;
    }

    /**
     * Fills the caller's maps. all gets the current contents, news gets the keys that are new or
     * whose value differs from the read snapshot, and removed gets the read keys no longer
     * present. For example, read {a=1,b=2,d=5} and current {a=1,b=3,c=4} give news {b=3,c=4} and
     * removed {d=5}.
     */
    public void getChangedDetail(String warName, Map<String, String> all, Map<String, String> news,
            Map<String, String> removed)
    {
        // A working copy, so removing matched keys below leaves the stored snapshot intact.
        Map<String, String> readContents = new HashMap<String, String>();
        if (blu2ReadContents.get(warName) != null)
        {
            readContents.putAll(blu2ReadContents.get(warName));
        }
        if (blu2BDContents.get(warName) != null)
        {
            all.putAll(blu2BDContents.get(warName));
        }
        for (Map.Entry<String, String> entry : all.entrySet())
        {
            String k = entry.getKey();
            String v = entry.getValue();
            if (!readContents.containsKey(k) || !v.equals(readContents.get(k)))
            {
                news.put(k, v);
            }
            readContents.remove(k);
        }
        removed.putAll(readContents);
    }

    public Map<String, String> getAllReadContents(String warName)
    {
        if (blu2ReadContents.get(warName) != null)
        {
            return new HashMap<String, String>(blu2ReadContents.get(warName));
        }
        return new HashMap<String, String>();
    }

    public void updateBluBDContents(String warName, Map<String, String> contents)
    {
        // Stores the given map object itself.
        blu2BDContents.put(warName, contents);
    }

    public void updateReadContents(String warName, Map<String, String> contents)
    {
        blu2ReadContents.put(warName, contents);
    }

    public void removeCache(String warName)
    {
        blu2BDContents.remove(warName);
        blu2ReadContents.remove(warName);
    }

    private BluBDCache()
    {

    }
}
