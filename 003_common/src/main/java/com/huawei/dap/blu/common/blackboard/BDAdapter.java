/*
 * Static front end for the blackboard of each blu: it writes this instance's contents, glances,
 * and tells registered watchers what changed. Every call goes through the one InstBDClientItf set
 * by setBlackboardClient, and write and glance do no remote work while that client is null or
 * unavailable. initBluBDAdpter must run for a blu before notifyContentsChange, because
 * notifyContentsChange takes that blu's lock. destroyBluBDAdpter clears the state kept for the blu
 * here and in BDWatcherStore, BluBDCache and InstBDCache.
 */
package com.huawei.dap.blu.common.blackboard;

import com.huawei.dap.blu.common.blackboard.helper.BluBDCache;
import com.huawei.dap.blu.common.blackboard.helper.InstBDCache;
import com.huawei.dap.blu.common.blackboard.itf.BlackboardWatcher;
import com.huawei.dap.blu.common.blackboard.itf.InstBDClientItf;
import com.huawei.dap.util.exception.OperateFailedException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description:The entry to operate blackboard including write,read,notify listener.
 */
public class BDAdapter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BDAdapter.class);

    private static InstBDClientItf bdClient = null;

    /**
     * Used as a concurrent set of blus whose last glance failed; the empty-string value carries no
     * meaning.
     */
    private static ConcurrentHashMap<String, String> bluFailedGlanceBD = new ConcurrentHashMap<String, String>();

    // one lock per blu, held while notifying watchers to prevent multiple notifications at the same
    // time which will cause concurrency problems in the watchers
    private static ConcurrentMap<String, ReentrantLock> lock2NotifyChange = new ConcurrentHashMap<String, ReentrantLock>();

    /**
     * create the notify lock of the blu and add its blackboard if the client is available
     */
    public static void initBluBDAdpter(String blu)
    {
        // putIfAbsent keeps an existing lock, so a repeated init does not replace the lock while a
        // notification holds it.
        lock2NotifyChange.putIfAbsent(blu, new ReentrantLock());
        if (bdClient != null && bdClient.isAvailable())
        {
            try
            {
                bdClient.addBD(blu);
            }
            catch (OperateFailedException e)
            {
                LOGGER.warn("add blackboard for blu:[" + blu
                        + "]failed, will try again when you write content.", e);
            }
        }
        else
        {
            LOGGER.warn("blackboard client is not available, please try later.");
        }
    }

    public static void glanceBD(String blu)
    {
        if (bdClient != null && bdClient.isAvailable())
        {
            try
            {
                LOGGER.info("glance blackboard for blu[" + blu + "]");
                bdClient.glance(blu);
                // On success the blu leaves the retry set; on failure, or when the client is
                // unavailable, it is added so that notifyToGlance tries it again.
                bluFailedGlanceBD.remove(blu);
            }
            catch (OperateFailedException e)
            {
                LOGGER.warn("glance blackboard for blu[" + blu
                        + "] failed, will try again when the blackboard is available", e);
                bluFailedGlanceBD.put(blu, "");
            }
        }
        else
        {
            LOGGER.warn("blackboard client is not available, will try again when the blackboard is available");
            bluFailedGlanceBD.put(blu, "");
        }
    }

    public static void notifyToGlance()
    {
        for (String blu : bluFailedGlanceBD.keySet())
        {
            // The keySet iterator is weakly consistent, so a blu removed after iteration began,
            // for example by a concurrent glance or destroy, can still show up; this check skips
            // it. A retried blu that fails again is put back by glanceBD.
            if (!bluFailedGlanceBD.containsKey(blu))
            {
                LOGGER.info("blu[" + blu + "] already glanced its blackboard.");
                continue;
            }
            glanceBD(blu);
        }
    }

    public static void destroyBluBDAdpter(String blu)
    {
        // remove reentrantlock
        lock2NotifyChange.remove(blu);
        // Only a null client skips removeBD; availability is not checked here. A failure is
        // logged, and the local cleanup below still runs.
        if (bdClient != null)
        {
            try
            {
                bdClient.removeBD(blu);
            }
            catch (OperateFailedException e)
            {
                LOGGER.error("remove blackboard for blu:[" + blu + "]failed.", e);
            }
        }
        else
        {
            LOGGER.error("blackboard client is not available");
        }
        BDWatcherStore.getInstance().removeWatchers(blu);
        BluBDCache.getInstance().removeCache(blu);
        InstBDCache.getInstance().removeCache(blu);
        bluFailedGlanceBD.remove(blu);
    }

    public synchronized static void setBlackboardClient(InstBDClientItf clientImpl)
    {
        // The first client set stays; later calls leave it unchanged and only log a warning.
        if (bdClient == null)
        {
            bdClient = clientImpl;
        }
        else
        {
            LOGGER.warn(
                    "blackboard writer shouldn't be set more than onece, maybe some errors is here.");
        }
    }

    public static InstBDClientItf getBlackboardClient()
    {
        return bdClient;
    }

    public static void write(String blu, Map<String, String> contents)
            throws OperateFailedException
    {
        if (bdClient != null && bdClient.isAvailable())
        {
            // Compares the new contents with the copy cached from the last successful write. For
            // example, writing {k=v} twice passes isChanged as true and then false, and the client
            // still receives both writes.
            boolean isChanged = !(contents
                    .equals(InstBDCache.getInstance().getAllWrittenContents(blu)));
            bdClient.write(blu, contents, isChanged);
            if (isChanged)
            {
                // The cache is updated only after bdClient.write returns, so if the write throws,
                // the next write of the same contents again counts as changed.
                InstBDCache.getInstance().updateContents(blu, contents);
            }
        }
        else
        {
            throw new OperateFailedException(
                    "blackboard client is not available, please try later.");
        }
    }

    public static void recover() throws OperateFailedException
    {
        for (Map.Entry<String, Map<String, String>> entry : InstBDCache.getInstance()
                .getAllWrittenContents().entrySet())
        {
            // Rewrites each cached blu with isChanged true; the first OperateFailedException ends
            // the loop and leaves the remaining blus unwritten.
            bdClient.write(entry.getKey(), entry.getValue(), true);
        }
    }

    public static boolean notifyContentsChange(String blu)
    {
        ReentrantLock lock = lock2NotifyChange.get(blu);
        // tryLock does not wait: if another thread is notifying this blu, false comes back at once
        // and the caller has to retry.
        boolean lockResult = lock.tryLock();
        if (!lockResult)
        {
            LOGGER.info("another notify task is in progress, try later.");
            return false;
        }
        try
        {
            Set<BlackboardWatcher> watchers = BDWatcherStore.getInstance().getWatchers(blu);
            if (!watchers.isEmpty())
            {
                Map<String, String> all = new HashMap<String, String>();
                Map<String, String> news = new HashMap<String, String>();
                Map<String, String> removed = new HashMap<String, String>();

                BluBDCache.getInstance().getChangedDetail(blu, all, news, removed);
                for (BlackboardWatcher watcher : watchers)
                {
                    try
                    {
                        // Each watcher gets fresh copies, so a watcher that changes its maps
                        // cannot alter what the next watcher receives or what is stored below.
                        watcher.onChange(new HashMap<String, String>(all),
                                new HashMap<String, String>(news),
                                new HashMap<String, String>(removed));
                    }
                    catch (Exception e)
                    {
                        // A failing watcher is logged and the remaining watchers are still called.
                        LOGGER.error(
                                "watcher[ +"
                                        + watcher.getClass() + " + ] failed to handle contents change.",
                                e);
                    }
                }
                // The delivered map becomes the read snapshot, so the next diff is taken against
                // it; this runs even if watchers threw. With no watchers the snapshot stays as it
                // was, and true is still returned.
                BluBDCache.getInstance().updateReadContents(blu, all);
            }
            return true;
        }
        finally
        {
            // Unlocking in finally means an exception from getChangedDetail or updateReadContents
            // cannot leave the blu locked.
            lock.unlock();
        }
    }
}
