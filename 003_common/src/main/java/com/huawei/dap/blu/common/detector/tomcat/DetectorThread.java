/*
 * Samples the load on Tomcat's HTTP connector from a daemon thread and publishes it to the shared
 * ResStats singleton. Each 30-second cycle does one of two things. Until discovery succeeds, it
 * retries discovery, which uses reflection to reach the connector's thread pool, endpoint and
 * connection limit latch. After that, it reads the active thread and connection counts. Discovery
 * relies on ResDetectorListener having stored the engine before the thread starts.
 */
package com.huawei.dap.blu.common.detector.tomcat;

import com.huawei.dap.blu.common.detector.ResStats;
import com.huawei.dap.blu.common.detector.Utils;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.catalina.Service;
import org.apache.catalina.connector.Connector;
import org.apache.coyote.ProtocolHandler;
import org.apache.tomcat.util.net.AbstractEndpoint;
import org.apache.tomcat.util.threads.LimitLatch;

public class DetectorThread extends Thread{
    private long loop_interval_ms = 30000L;
    /**
     * Set only after executor, endPoint and limitLatch have all been taken from the same
     * connector; run uses this flag to switch from discovery to sampling.
     */
    boolean bInited = false;

    private ThreadPoolExecutor executor = null;
    private AbstractEndpoint endPoint = null;
    private LimitLatch limitLatch = null;

    private int activeThreads = 0;
    private int activeConns = 0;


    public DetectorThread() {
        super();

        this.setName("DetectorThread");
        this.setDaemon(true);
    }

    private void init() {
        if (!bInited) {
            Service service = ResDetectorListener.getEngine().getService();
            Connector[] connectors = service.findConnectors();

            for (Connector con : connectors) {
                // Only http-scheme connectors are inspected, and a connector is skipped if it has
                // no handler or its executor is not a ThreadPoolExecutor.
                if (con.getScheme().equals("http")) {
                    ProtocolHandler protocolHandler = con.getProtocolHandler();
                    if (protocolHandler == null)
                        continue;

                    Executor handlerExecutor = protocolHandler.getExecutor();
                    if (handlerExecutor instanceof ThreadPoolExecutor) {
                        executor = (ThreadPoolExecutor) handlerExecutor;
                    }
                    else
                        continue;

                    try {
                        Class<?> cls = protocolHandler.getClass();
                        // Climbs the class hierarchy to the class whose name ends in
                        // AbstractProtocol, because the endpoint field is declared there and
                        // getDeclaredField does not search superclasses.
                        while (!cls.getName().endsWith("AbstractProtocol")) {
                            cls = cls.getSuperclass();
                        }
                        Field fid = cls.getDeclaredField("endpoint");
                        fid.setAccessible(true);
                        endPoint = (AbstractEndpoint) fid.get(protocolHandler);
                    } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                        continue;
                    }

                    if (endPoint != null) {
                        try {
                            setLimitLatch(endPoint);
                        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                            continue;
                        }

                        // A connector counts as found only when its endpoint has a latch;
                        // otherwise the loop moves on, and if none qualifies, init runs again next
                        // cycle.
                        if (limitLatch != null) {
                            bInited = true;
                            break;
                        }
                    }
                }
            }

        }
        // The maximums are published only on the call that completes discovery, because run never
        // calls init again after that.
        if (bInited) {
            ResStats.getInstance().setMaxThreads(executor.getMaximumPoolSize());
            ResStats.getInstance().setMaxConnections((int) limitLatch.getLimit());
        }
    }

    /**
     * Reads the private connectionLimitLatch field declared on AbstractEndpoint, using the same
     * hierarchy walk as init.
     */
    private void setLimitLatch(AbstractEndpoint endPoint) throws NoSuchFieldException, IllegalAccessException {
        Class<?> cls = endPoint.getClass();
        while (!cls.getName().endsWith("AbstractEndpoint")) {
            cls = cls.getSuperclass();
        }
        Field fid = cls.getDeclaredField("connectionLimitLatch");
        fid.setAccessible(true);
        limitLatch = (LimitLatch) fid.get(endPoint);
    }

    @Override
    public void run() {
        while(true) {
            if (!bInited) {
                init();
            }
            else {
                getActiveCountsInternal();

                ResStats.getInstance().setActiveThreads(activeThreads);
                ResStats.getInstance().setActiveConnections(activeConns);
            }

            // Sleeps between cycles in both states, so a failed discovery is retried every 30
            // seconds.
            Utils.sleep(loop_interval_ms);
        }
    }

    private void getActiveCountsInternal() {
        activeThreads = executor.getActiveCount();
        // The latch counts every open connection, idle keep-alive ones included, and the one the
        // acceptor waits for.
        activeConns = (int) limitLatch.getCount();
    }
}
