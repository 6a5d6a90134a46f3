/*
 * Runs an embedded Tomcat with two web applications, each passing every request through
 * BluMonitorFilter to a servlet whose reply depends on the last path segment: a 30 ms pause, the
 * same pause finished asynchronously, a 404, or an async request left to time out after 50 ms.
 * Only the /shop application is paired with a BLU registered as running in the shared
 * ContainerStore, and the test reads that BLU's BluMonitorData after a fixed set of calls. The
 * BLU's settings are swapped between start-up and the first request, so the counts show whether
 * the filter uses the new thresholds.
 */
package com.huawei.dap.blu.common.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.blu.common.config.BluConfigConstants;
import com.huawei.dap.blu.common.store.ContainerStore;
import com.huawei.dap.util.bean.BluInfo;
import com.huawei.dap.util.bean.BluMonitorData;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BluMonitorFilter in the web application of a running BLU and in another one.
 */
public class BluMonitorFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void addApp(Tomcat tomcat, String path, File docBase) {
        Context context = tomcat.addContext(path, docBase.getPath());
        FilterDef filterDef = new FilterDef();
        filterDef.setFilterName("monitor");
        filterDef.setFilterClass(BluMonitorFilter.class.getName());
        // Async support is set on the filter as well as on the servlet, because the servlet API
        // refuses startAsync when any member of the chain lacks it.
        filterDef.setAsyncSupported("true");
        context.addFilterDef(filterDef);
        FilterMap filterMap = new FilterMap();
        filterMap.setFilterName("monitor");
        filterMap.addURLPattern("/*");
        context.addFilterMap(filterMap);
        Wrapper wrapper = Tomcat.addServlet(context, "work", new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                if (req.getRequestURI().endsWith("/fail")) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                } else if (req.getRequestURI().endsWith("/async")) {
                    // Runs the pause on a container thread and completes afterwards, so the
                    // response ends about 30 ms after the request arrives, outside doGet.
                    AsyncContext async = req.startAsync();
                    async.start(() -> {
                        pause();
                        async.complete();
                    });
                } else if (req.getRequestURI().endsWith("/timeout")) {
                    // With no listener and no complete call, the container ends the request itself
                    // after 50 ms, which the client sees as a 500.
                    req.startAsync().setTimeout(50);
                } else {
                    pause();
                }
            }
        });
        wrapper.setAsyncSupported(true);
        // Mapping the servlet to every path sends ok, async, fail, timeout and blu/state alike to
        // the one doGet.
        context.addServletMappingDecoded("/*", "work");
    }

    /**
     * Restores the interrupt flag instead of losing it; an interrupt can only shorten the pause.
     */
    private static void pause() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void requestsOfARunningBluAreCounted() throws Exception {
        BluInfo blu = new BluInfo("shop", "1.0", "127.0.0.1:8080");
        // ContainerStore is a process-wide singleton, so this BLU stays registered for any later
        // test in the same JVM.
        ContainerStore.getInstance().addRunningBlu(blu);
        File shop = tmp.newFolder("shop-1.0");
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(tmp.newFolder().getPath());
        // Port 0 lets Tomcat pick a free port, which is read back below through getLocalPort.
        tomcat.setPort(0);
        addApp(tomcat, "/shop", shop);
        addApp(tomcat, "/other", tmp.newFolder("other"));
        tomcat.start();
        try {
            // The filter took BluConfig's defaults; new settings are picked up on the next request.
            assertEquals(BluConfigConstants.SAMPLING_RATE_DEFAULT, blu.getBluProps().get(BluConfigConstants.SAMPLING_RATE));
            // Copies the current settings and installs a new map instead of editing the old one;
            // with X at 10 ms and Y at 60000 ms, each 30 ms request passes X but not Y.
            Map<String, String> props = new HashMap<>(blu.getBluProps());
            props.put(BluConfigConstants.OVER_THRESHOLDX_LATENCY_NUM, "10");
            props.put(BluConfigConstants.OVER_THRESHOLDY_LATENCY_NUM, "60000");
            props.put(BluConfigConstants.SAMPLING_RATE, "1");
            blu.setBluProps(props);

            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
            HttpClient client = HttpClient.newHttpClient();
            StringBuilder statuses = new StringBuilder();
            // Expected tally: ok and async succeed, fail is a failure, blu/state answers 200
            // without being counted, and /other has no BLU, giving 2 successes and 1 failure.
            for (String path : new String[] {"/shop/ok", "/shop/async", "/shop/fail", "/shop/blu/state", "/other/ok"}) {
                statuses.append(client.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
                        HttpResponse.BodyHandlers.ofString()).statusCode()).append(' ');
            }
            assertEquals("200 200 404 200 200 ", statuses.toString());
            BluMonitorData data = blu.getBluMonitorData();
            // The async request can be recorded after its response reaches the client, so this
            // polls up to 50 times 20 ms before checking.
            for (int i = 0; i < 50 && data.getSuccessOpsNum() < 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(2, data.getSuccessOpsNum());
            assertEquals(1, data.getFailedOpsNum());
            // Two successes of at least 30 ms each give a total of at least 60, and the latency
            // list holds only those two entries.
            assertTrue(data.getTotalLatency() >= 60);
            assertTrue(data.getMaxLatency() >= 30);
            assertEquals(2, data.getOverThresholdXLatencyNum());
            assertEquals(0, data.getOverThresholdYLatencyNum());
            assertEquals(2, data.getLantencyList().size());

            // an async request that times out is recorded once, not again when the container completes it
            assertEquals(500, client.send(HttpRequest.newBuilder(URI.create(base + "/shop/timeout")).build(),
                    HttpResponse.BodyHandlers.ofString()).statusCode());
            // Leaves time for a second recording of the timed-out request; with 3 earlier calls
            // counted, a sum of 4 means it was added once.
            Thread.sleep(200);
            assertEquals(4, data.getSuccessOpsNum() + data.getFailedOpsNum());
        } finally {
            // Stop and destroy sit in finally so the port and threads are freed even when an
            // assertion fails.
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
