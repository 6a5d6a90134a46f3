/*
 * Servlet filter that times each request of a running blu and feeds the results into that blu's
 * monitor data. init finds the blu from the web application's directory name and reads latency
 * thresholds and a sampling rate from its config; without a matching running blu the filter only
 * passes requests on. doFilter times the downstream chain and records on return, or, for async
 * requests, when the async context completes, times out or fails. recordExit rereads the config
 * whenever the props held by the blu info change, then counts successes, failures, over-threshold
 * latencies and sampled latencies.
 */
package com.huawei.dap.blu.common.monitor;

import com.huawei.dap.blu.common.config.BluConfig;
import com.huawei.dap.blu.common.config.BluConfigUtil;
import com.huawei.dap.blu.common.store.ContainerStore;
import com.huawei.dap.util.CommonTools;
import com.huawei.dap.util.bean.BluInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor data calculator, server latency(xx milliseconds).
 * It is for normal blu.
 */
public class BluMonitorFilter implements Filter {
    /**
     * Class logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BluMonitorFilter.class);

    private static final long NANOSECONDS_PER_MILLISECOND = 1000000;
    private static final String URL_BLU = "/blu/";
    private static final String CONTAINER_ENGINE = "ContainerEngine";

    /**
     * Stays null unless init found a running blu, and doFilter uses that null to skip all
     * measurement.
     */
    private BluInfo bluInfo = null;
    private String warName;
    private Map<String, String> bluProps;
    /**
     * Latency limits in milliseconds; a request counts against one only when its latency is
     * strictly greater.
     */
    private long overThresholdXNum;
    private long overThresholdYNum;
    private long denominator;
    /**
     * Volatile so a config change applied by one request thread is seen by others without a lock.
     */
    private volatile boolean needPercentile = false;

    public void init(FilterConfig filterConfig) throws ServletException {
        if (!CommonTools.isWindows() && CommonTools.isInWebContainer()) {
            // The war name is the last element of the context's real directory, so a context
            // deployed in a directory named "shop" gives "shop".
            warName = new File(filterConfig.getServletContext().getRealPath("/")).getName();
            if (!CONTAINER_ENGINE.equals(warName) && warName != null) {
                bluInfo = ContainerStore.getInstance().getRunningBluInfo(warName);
                if (bluInfo == null) {
                    return;
                }
                BluConfig bluConfig = new BluConfig(warName);
                if (!BluConfigUtil.isConfigValueValid(bluConfig.getAllStrProps())) {
                    bluProps = bluConfig.getDefaultStrProps();
                    LOGGER.error("[BluMonitorFilter] Blu [{}] config in blu.properties is invalid, will use default:{}.", warName, bluProps);
                } else {
                    bluProps = bluConfig.getAllStrProps();
                }
                // Storing the chosen map in the blu info makes the equals check in recordExit pass
                // until something replaces these props.
                bluInfo.setBluProps(bluProps);
                overThresholdXNum = Long.parseLong(bluProps.get("blu.monitor.latency.threshold1"));
                overThresholdYNum = Long.parseLong(bluProps.get("blu.monitor.latency.threshold2"));

                // A rate of 0 leaves needPercentile false; otherwise the denominator is its
                // inverse truncated, so 0.25 gives 4.
                float samplingRate = Float.parseFloat(bluProps.get("blu.monitor.sampling.rate"));
                if (samplingRate != 0) {
                    needPercentile = true;
                    denominator = (long) (1.0f / samplingRate);
                }
                LOGGER.info("[BluMonitorFilter] Finished to init BLU monitor filter in {}.", warName);
            }
        }
    }

    public void doFilter(ServletRequest request, final ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (bluInfo == null) {
            chain.doFilter(request, response);
            return;
        }

        // invoke rate limiting strategy
        // if current limiting, then return
        if (current_limit()) {
            return;
        }
        final long opStartTime = System.nanoTime();
        // Path relative to the context: URI "/shop/blu/status" under context "/shop" yields
        // "/blu/status", which recordExit then ignores.
        final String path = (((HttpServletRequest) request).getRequestURI()).substring(((HttpServletRequest) request)
                .getContextPath().length());
        final HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        final HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        chain.doFilter(request, response);

        // If the request went async, the response is not finished when chain.doFilter returns, so
        // recording waits for the async listener.
        if (!request.isAsyncStarted()) {
            recordExit(path, opStartTime, httpServletResponse.getStatus());
        } else {
            try {
                request.getAsyncContext().addListener(new AsyncListener() {
                    // The container completes a request after its timeout or error, so only the
                    // first of these events records it.
                    private final AtomicBoolean recorded = new AtomicBoolean();

                    @Override
                    public void onStartAsync(AsyncEvent event) throws IOException {
                        // Calling startAsync again clears registered listeners, so the listener
                        // adds itself to the new async context to still see the final event.
                        event.getAsyncContext().addListener(this);
                    }

                    @Override
                    public void onComplete(AsyncEvent event) throws IOException {
                        recordOnce();
                    }

                    @Override
                    public void onTimeout(AsyncEvent event) throws IOException {
                        recordOnce();
                    }

                    @Override
                    public void onError(AsyncEvent event) throws IOException {
                        recordOnce();
                    }

                    private void recordOnce() {
                        if (recorded.compareAndSet(false, true)) {
                            BluMonitorFilter.this.recordExit(path, opStartTime, httpServletResponse.getStatus());
                        }
                    }
                }, httpServletRequest, httpServletResponse);
            } catch (IllegalStateException ex) {
                // If getting the async context or adding the listener throws
                // IllegalStateException, the request is recorded at once so it is still counted.
                recordExit(path, opStartTime, httpServletResponse.getStatus());
            }
        }
    }

    public void destroy() {
        LOGGER.info("[BluMonitorFilter] Finished to destroy BLU monitor filter in {}.", warName);
    }

    private void recordExit(String path, long opStartTime, int httpStatus) {
        if (path == null) {
            LOGGER.warn("[BluMonitorFilter] Invalid request with null path");
            return;
        }

        // Requests under the blu management path are not recorded
        if (path.startsWith(URL_BLU)) {
            return;
        }

        // The props map in the blu info may be replaced after init; any difference reloads
        // thresholds and sampling, and a rate of 0 now also turns sampling off.
        if (!bluInfo.getBluProps().equals(bluProps)) {
            bluProps = bluInfo.getBluProps();
            overThresholdXNum = Long.parseLong(bluProps.get("blu.monitor.latency.threshold1"));
            overThresholdYNum = Long.parseLong(bluProps.get("blu.monitor.latency.threshold2"));

            float samplingRate = Float.parseFloat(bluProps.get("blu.monitor.sampling.rate"));
            if (samplingRate != 0) {
                // The denominator is set first, so a request that sees needPercentile sees it too.
                denominator = (long) (1.0f / samplingRate);
                needPercentile = true;
            } else {
                needPercentile = false;
            }
        }

        // Statuses 100 through 399 count as successes; anything else, including 4xx and 5xx,
        // increments the failed count.
        if (httpStatus < HttpServletResponse.SC_BAD_REQUEST && httpStatus >= HttpServletResponse.SC_CONTINUE) {
            // Integer division truncates, so 2,700,000 ns becomes 2 ms.
            long latency = (System.nanoTime() - opStartTime) / NANOSECONDS_PER_MILLISECOND; // milliseconds

            bluInfo.getBluMonitorData().recordSuccess(latency);
            // With denominator 4, a start time of 1,000,000,008 ns gives remainder 0 and its
            // latency is stored, while 1,000,000,009 gives 1 and is not.
            if (needPercentile && opStartTime % denominator < 1) {
                bluInfo.getBluMonitorData().storeLatency(latency);
            }

            if (latency > overThresholdXNum) {
                bluInfo.getBluMonitorData().increOverThresholdXLatencyNum();
            }
            if (latency > overThresholdYNum) {
                bluInfo.getBluMonitorData().increOverThresholdYLatencyNum();
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("blu: {} handle request failed with http status:{}.", bluInfo.getId(), httpStatus);
            }
            bluInfo.getBluMonitorData().increFailedOpsNum();
        }
    }

    public boolean current_limit() {
        return false;
    }
}
