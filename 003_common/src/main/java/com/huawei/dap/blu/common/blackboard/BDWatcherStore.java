/*
 * Keeps, for each blu name, the set of BlackboardWatcher instances that a ServiceLoader yields, in
 * a lazily created singleton. addWatchers registers them, BDAdapter.notifyContentsChange reads
 * them through getWatchers, and BDAdapter.destroyBluBDAdpter drops them with removeWatchers.
 */
package com.huawei.dap.blu.common.blackboard;

import com.huawei.dap.blu.common.blackboard.itf.BlackboardWatcher;

import java.util.HashSet;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BDWatcherStore
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BDWatcherStore.class);

    private ConcurrentHashMap<String, Set<BlackboardWatcher>> store = new ConcurrentHashMap<String, Set<BlackboardWatcher>>();

    /**
     * Holder class: the instance is built when getInstance first touches it, and class
     * initialization makes that happen once.
     */
    private static class InstanceGenerator
    {
        static BDWatcherStore instance = new BDWatcherStore();
    }

    public static BDWatcherStore getInstance()
    {
        return InstanceGenerator.instance;
    }

    public void addWatchers(String warName, ServiceLoader<BlackboardWatcher> blackboardWatcherLoader)
    {
        // Replaces any earlier set under the same name, so calling addWatchers twice keeps only
        // the second loader's watchers.
        store.put(warName, new HashSet<BlackboardWatcher>());
        Set<BlackboardWatcher> watchers = store.get(warName);
        Iterator<BlackboardWatcher> iterator = blackboardWatcherLoader.iterator();
        while (iterator.hasNext())
        {
            BlackboardWatcher watcher = iterator.next();
            // The HashSet skips a watcher that is equal to one already added.
            watchers.add(watcher);
            LOGGER.info("blu name:" + warName + "  blackboard watcher:" + watcher.getClass());
        }
    }

    /**
     * Returns the live set, or null for a name never added or already removed.
     */
    public Set<BlackboardWatcher> getWatchers(String warName)
    {
        return this.store.get(warName);
    }

    public void removeWatchers(String warName)
    {
        // remove watchers
        LOGGER.info("try to remove HealthStateListeners of " + warName);
        store.remove(warName);
    }

    private BDWatcherStore()
    {

    }
}
