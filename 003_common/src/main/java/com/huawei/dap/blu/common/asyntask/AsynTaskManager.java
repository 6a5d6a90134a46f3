/*
 * Runs asynchronous tasks on one bounded thread pool and watches them from a single scanner
 * thread. init() must be called first: it builds the pool and then starts the scanner. submit()
 * hands a task to the pool and records its Future in a shared concurrent map. The scanner walks
 * that map each period to drop finished tasks, cancel those past their timeout and renew the rest,
 * while asynTaskCompleted() lets a task remove itself early. lookup() reports the map size, and
 * shutdown() or shutdownNow() close the pool and then stop the scanner.
 */
package com.huawei.dap.blu.common.asyntask;

import com.huawei.dap.blu.common.config.ContainerConfig;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AsynTaskManager
{
    
    private static final Logger LOGGER = LoggerFactory.getLogger(AsynTaskManager.class);
    
    private static final String ASYN_TASK_SCANNER = "AsynTask-Scanner";
    
    private static final String TASK_PREFIX = "AsynTask-";
    
    private static final AsynTaskManager INSTANCE = new AsynTaskManager();
    
    private static final long WAIT_THREAD_DIE_TIMEOUT = 2000L;
    
    /**
     * Volatile so that submit() on other threads sees the pool built by init() and the null
     * written by shutdown.
     */
    private volatile ExecutorService executorService;
    
    private Thread asynTaskScanner;
    
    /**
     * Keyed by the task object itself, so lookups and removals rely on AsynTask's equals and
     * hashCode; the value is the pool's Future, used for isDone and cancel.
     */
    private final ConcurrentMap<AsynTask<?>, Future<?>> asynTaskMap =
        new ConcurrentHashMap<AsynTask<?>, Future<?>>();
    
    /**
     * Holds the maximum thread count only; tasks waiting in the queue are not counted in it.
     */
    private int asynTaskCapacity = 0;
    
    /**
     * Milliseconds; keeps the default until initAsynTaskScanner reads the configured value.
     */
    private long scanPeriod = ContainerConfig.ASYNTASK_SCAN_PERIOD_DEFAULT;
    
    private AsynTaskManager()
    {
        
    }
    
    /**
     * 获取单例实例
     * @return 单例实例
     */
    public static AsynTaskManager getInstance()
    {
        return INSTANCE;
    }
    
    public void init()
    {
        initAsynTaskPool();
        initAsynTaskScanner();
    }
    
    private void initAsynTaskPool()
    {
        int corePoolSize =
            ContainerConfig.getInstance().getIntProp("asyntask.pool.size.core", ContainerConfig.ASYNTASK_POOL_SIZE_CORE_DEFAULT);
        int maximumPoolSize =
            ContainerConfig.getInstance().getIntProp("asyntask.pool.size.max", ContainerConfig.ASYNTASK_POOL_SIZE_MAX_DEFAULT);
        // Read as an int but applied in seconds by the TimeUnit below.
        long keepAliveTime =
            ContainerConfig.getInstance().getIntProp("asyntask.pool.alive.time", ContainerConfig.ASYNTASK_POOL_ALIVE_TIME_DEFAULT);
        int queueSize = ContainerConfig.getInstance().getIntProp(
            "asyntask.pool.queue.size",
            ContainerConfig.ASYNTASK_POOL_QUEUE_SIZE_DEFAULT);
        // Fixed capacity: once the queue is full and maximumPoolSize threads are busy, AbortPolicy
        // makes the pool throw, and submit() turns that into false.
        BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(queueSize);
        
        // 用于提供信息
        asynTaskCapacity = maximumPoolSize;
        
        final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
        // Wraps the default factory only to prefix the name, so a thread named pool-1-thread-1
        // becomes AsynTask-pool-1-thread-1 and pool threads are easy to spot in thread dumps.
        ThreadFactory threadFactory = new ThreadFactory()
        {
            
            public Thread newThread(Runnable r)
            {
                Thread t = defaultThreadFactory.newThread(r);
                t.setName(TASK_PREFIX + t.getName());
                return t;
            }
        };
        
        executorService =
            new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                TimeUnit.SECONDS,
                blockingQueue,
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(MessageFormat.format("[container-asyntask] initialize asynchronous task pool with following parameters. corePoolSize:{0}, maximumPoolSize:{1}, queueSize:{2}",
                corePoolSize,
                maximumPoolSize,
                queueSize));
        }
    }
    
    /**
     * 创建异步任务扫描线程，轮询扫描所有异步任务
     */
    private void initAsynTaskScanner()
    {
        // 获取扫描周期
        scanPeriod =
            ContainerConfig.getInstance().getIntProp("asyntask.scan.period",
                ContainerConfig.ASYNTASK_SCAN_PERIOD_DEFAULT);
        // Any Throwable ends the scan loop and this thread; it is logged, the scanner is not
        // started again, and timeouts stop being enforced.
        asynTaskScanner = new Thread(new Runnable()
        {
            
            public void run()
            {
                try
                {
                    scanAsynTasks(scanPeriod);
                }
                catch (Throwable t)
                {
                    LOGGER.error("[container-asyntask]  there is error or exception while scanning asynchronous tasks.",
                        t);
                }
            }
        }, ASYN_TASK_SCANNER);
        asynTaskScanner.start();
        
    }
    
    /** 
     * 获取扫描周期
     */
    public long getScanPeriod()
    {
        return scanPeriod;
    }
    
    /**
     * 扫描异步任务
     */
    private void scanAsynTasks(long scanPeriodMillis)
    {
        Iterator<Map.Entry<AsynTask<?>, Future<?>>> iterator = null;
        Map.Entry<AsynTask<?>, Future<?>> entry = null;
        AsynTask<?> asynTask = null;
        Future<?> future = null;
        long startTime = System.nanoTime();
        // Thread.interrupted() clears the flag it tests; here it serves only as the exit signal
        // set by closeScanner() or by the sleep handler below.
        while (!Thread.interrupted())
        {
            // ConcurrentHashMap iterators are weakly consistent, so a task submitted during a pass
            // may be seen now or on the next pass, and iterator.remove() works while other threads
            // write.
            iterator = asynTaskMap.entrySet().iterator();
            while (iterator.hasNext())
            {
                entry = iterator.next();
                asynTask = entry.getKey();
                future = entry.getValue();
                if (future.isDone())
                {
                    LOGGER.info("[container-asyntask] Asynchronous task is done. asynTask:" + asynTask);
                    // 已执行完毕
                    iterator.remove();
                }
                else
                {
                    // 是否超时
                    long passedTimeNanos = System.nanoTime() - asynTask.getSubmitTime();
                    long timeoutNanos = asynTask.getTimeout();
                    // A timeout of zero or less means no limit. Example: a 5,000,000,000 ns
                    // timeout with 6 s elapsed calls cancel(true), which interrupts the running
                    // thread.
                    if (timeoutNanos > 0 && passedTimeNanos >= timeoutNanos)
                    {
                        // cancel returns false if the task finished in the meantime; it is then
                        // neither post-cancelled nor removed, gets renewed below, and is dropped
                        // on a later pass once isDone.
                        if (future.cancel(true))
                        {
                            // 异步任务被取消
                            if (LOGGER.isWarnEnabled())
                            {
                                LOGGER.warn(MessageFormat.format("[container-asyntask] cancel the timeout asynchronous task. asynTask:{0}, taskCount:{1}, passedTime:{2}, timeout:{3}",
                                    asynTask,
                                    asynTaskMap.size(),
                                    passedTimeNanos,
                                    timeoutNanos));
                            }
                            asynTask.postCancel();
                            iterator.remove();
                            continue;
                        }
                    }
                    
                    // 续约
                    asynTask.keepAlive();
                }
            }
            
            long scanTimeNanos = System.nanoTime() - startTime;
            long scanPeriodNanos = TimeUnit.MILLISECONDS.toNanos(scanPeriodMillis);
            // The full period is slept, not the remainder, so a 1000 ms period with a 200 ms scan
            // starts the next pass about 1200 ms after this one began. A scan that takes a whole
            // period or more skips the sleep and starts the next pass at once.
            if (scanTimeNanos < scanPeriodNanos)
            {
                try
                {
                    Thread.sleep(scanPeriodMillis);
                }
                catch (InterruptedException e)
                {
                    // Setting the flag again makes the while test see it, so the loop ends after
                    // this pass.
                    LOGGER.warn("[container-asyntask] scanning thread is interupted and exit.");
                    // 恢复中断标志，使扫描循环退出
                    Thread.currentThread().interrupt();
                }
            }
            else if (LOGGER.isWarnEnabled())
            {
                LOGGER.warn(MessageFormat.format("[container-asyntask] scanning time is more than period and scanning goes busy. scanTimeNanos:{0}, scanPeriodNanos:{1}, scanTasksCount:{2}",
                    scanTimeNanos,
                    scanPeriodNanos,
                    asynTaskMap.size()));
            }
            // Reset after the sleep so the next measurement covers only the scan itself.
            startTime = System.nanoTime();
        }
        
    }
    
    /**
     * 提交异步任务
     * @param asynTask 需要提交的异步任务
     * @return 是否提交成功
     */
    public boolean submit(AsynTask<?> asynTask)
    {
        // Also false after shutdown or shutdownNow, since both set the pool to null. The pool is
        // read once, so a concurrent shutdown cannot null it between the check and the submit.
        ExecutorService pool = executorService;
        if (null == pool || pool.isShutdown())
        {
            LOGGER.error("[container-asyntask] thread pool for submiting is null or closed.");
            return false;
        }
        
        if (null == asynTask)
        {
            LOGGER.error("[container-asyntask] Asynchronous task to submit is null.");
            return false;
        }
        // preSubmit() can veto the task; on false nothing is queued or recorded.
        if (!asynTask.preSubmit())
        {
            // 预提交异常，停止提交
            return false;
        }
        Future<?> future = null;
        try
        {
            // Throws RejectedExecutionException when both queue and threads are full; the catch
            // below handles it.
            future = pool.submit(asynTask);
        }
        catch (Exception e)
        {
            LOGGER.error("[container-asyntask] submit asynchronous task to manager exception. taskCount:"
                + asynTaskMap.size(), e);
            return false;
        }
        // Recorded only after the pool accepted the task, so a rejected task never enters the map.
        asynTaskMap.put(asynTask, future);
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug(MessageFormat.format("[container-asyntask] submit a asynchronous task to manager. asynTask:{0}, taskCount:{1}",
                asynTask,
                asynTaskMap.size()));
        }
        return true;
    }
    
    /**
     * 移除mgr中的异步任务
     * @param asynTask 需要移除的异步任务
     */
    public void asynTaskCompleted(AsynTask<?> asynTask)
    {
        if (null == asynTask)
        {
            LOGGER.error("[container-asyntask] Asynchronous task completed is null.");
            return;
        }
        
        // Removing a task that is absent, for example one the scanner already dropped, has no
        // effect.
        asynTaskMap.remove(asynTask);
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(MessageFormat.format("[container-asyntask] Asynchronous task completed is removed. asynTask:{0}, taskCount:{1}",
                asynTask,
                asynTaskMap.size()));
        }
        
    }
    
    /**
     * 关闭异步任务管理器
     * @throws Exception 
     */
    public void shutdown()
        throws Exception
    {
        // shutdown() lets running and queued tasks finish but takes no new ones; their map entries
        // stay, while the scanner is stopped right after.
        if (null != executorService && !executorService.isShutdown())
        {
            executorService.shutdown();
            executorService = null;
        }
        closeScanner();
        LOGGER.info("[container-asyntask] shutdown asynchronous task manager.");
    }
    
    /**
     * 立刻关闭异步任务管理器
     */
    public void shutdownNow()
    {
        if (null != executorService && !executorService.isShutdown())
        {
            // shutdownNow() interrupts running tasks and discards queued ones.
            executorService.shutdownNow();
            executorService = null;
        }
        closeScanner();
        LOGGER.info("[container-asyntask] shutdown asynchronous task manager right now and finished.");
    }
    
    /**
     * 关闭异步任务扫描线程
     */
    private void closeScanner()
    {
        if (null != asynTaskScanner)
        {
            // The interrupt ends either the sleep or the loop test; join waits at most 2 s and
            // returns even if the thread is still alive.
            asynTaskScanner.interrupt();
            try
            {
                asynTaskScanner.join(WAIT_THREAD_DIE_TIMEOUT);
            }
            catch (Exception e)
            {
                LOGGER.error("[container-asyntask] interrupted during shutdown.", e);
            }
        }
    }
    
    /**
     * 
     * info for asynchronous task pool.
     */
    public AsynTaskInfo lookup()
    {
        // Capacity is maximumPoolSize from init, or 0 before it; the count includes tasks that
        // have finished but that the scanner has not yet removed.
        return new AsynTaskInfo(asynTaskCapacity, asynTaskMap.size());
    }
}
