/*
 * Starts an embedded Tomcat with AsynTaskListener on the server and ResDetectorListener on the
 * engine. It checks that the task manager accepts work only while the server runs, and that
 * ResStats reports the connector's configured limits and its live load. A servlet blocking on a
 * latch holds one worker thread while a raw socket stays idle, so the stats should show one active
 * thread and at least two connections. Order matters: the manager is shut down before start to
 * show that start lets tasks in again, and stop comes before the last refused submit.
 */
package com.huawei.dap.blu.common.detector.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.blu.common.asyntask.AsynTask;
import com.huawei.dap.blu.common.asyntask.AsynTaskListener;
import com.huawei.dap.blu.common.asyntask.AsynTaskManager;
import com.huawei.dap.blu.common.detector.ResStats;

import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lifecycle listeners on the server and the engine of an embedded Tomcat.
 */
public class TomcatListenersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A minimal task whose doCall counts down the given latch and returns done, so a caller can
     * wait for proof that the task ran; the other hooks do nothing.
     */
    private static AsynTask<String> task(CountDownLatch ran) {
        return new AsynTask<String>(5, TimeUnit.SECONDS) {
            protected String taskType() {
                return "test";
            }

            protected boolean doPreSubmit() {
                return true;
            }

            protected String doCall() {
                ran.countDown();
                return "done";
            }

            protected void doPostCancel() {
            }

            protected void doKeepAlive() {
            }
        };
    }

    @Test
    public void listenersFollowTheServerAndReadTheConnector() throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(tmp.newFolder().getPath());
        // Port 0 lets the system pick a free port, read back later through getLocalPort.
        tomcat.setPort(0);
        // Distinct limits, so the later assertions show that ResStats took them from this
        // connector.
        tomcat.getConnector().setProperty("maxThreads", "17");
        tomcat.getConnector().setProperty("maxConnections", "33");
        tomcat.getServer().addLifecycleListener(new AsynTaskListener());
        tomcat.getEngine().addLifecycleListener(new ResDetectorListener());
        CountDownLatch inRequest = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "slow", new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                inRequest.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                resp.getWriter().write("slow");
            }
        });
        context.addServletMappingDecoded("/*", "slow");

        // The manager is shut down first, so the refused submit shows it is the starting server
        // that lets tasks in again.
        AsynTaskManager.getInstance().shutdownNow();
        assertFalse(AsynTaskManager.getInstance().submit(task(new CountDownLatch(1))));
        tomcat.start();
        CountDownLatch ran = new CountDownLatch(1);
        assertTrue(AsynTaskManager.getInstance().submit(task(ran)));
        // Waiting on the latch proves the task ran, not only that submit accepted it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // an open connection that holds no worker thread counts as well
        Socket idle = new Socket("127.0.0.1", tomcat.getConnector().getLocalPort());
        // The request reaches the slow servlet and stays there, keeping one worker thread busy.
        CompletableFuture<HttpResponse<String>> slow = HttpClient.newHttpClient().sendAsync(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Waits until the servlet holds its thread; release is counted down only after the stats
        // have been read.
        assertTrue(inRequest.await(10, TimeUnit.SECONDS));
        ResStats stats = ResStats.getInstance();
        // The detector sleeps between its rounds; an interrupt wakes it for the next one.
        for (int i = 0; i < 100 && (stats.getActiveThreads() < 1 || stats.getActiveConnections() < 2); i++) {
            Thread.getAllStackTraces().keySet().stream().filter(t -> "DetectorThread".equals(t.getName()))
                    .forEach(Thread::interrupt);
            Thread.sleep(100);
        }
        assertEquals(17, stats.getMaxThreads());
        assertEquals(33, stats.getMaxConnections());
        // Exactly one worker is busy: the idle socket has sent no request, so it takes no thread.
        assertEquals(1, stats.getActiveThreads());
        assertTrue(stats.getActiveConnections() >= 2);
        // The idle socket is closed and the servlet freed, so the slow request finishes before
        // stop.
        idle.close();
        release.countDown();
        assertEquals("slow", slow.get(10, TimeUnit.SECONDS).body());

        // After stop, submit is refused again.
        tomcat.stop();
        assertFalse(AsynTaskManager.getInstance().submit(task(new CountDownLatch(1))));
        tomcat.destroy();
    }
}
