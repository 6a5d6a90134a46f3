/*
 * Checks four configuration readers: ContainerConfig values from the test class path, BluConfig
 * reading one BLU's blu.properties under the running BLU location, BluConfigUtil refusing bad
 * values, and NodeagentConfig reading the controller address under an agent home. The BluConfig
 * test makes a uniquely named BLU directory and deletes it in finally, so a failed run leaves
 * nothing behind. The NodeagentConfig test runs a child JVM, because the agent home comes from an
 * environment variable and a running JVM cannot change its own environment.
 */
package com.huawei.dap.blu.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ConfigTest {

    @Test
    public void containerConfigReadsItsKeysFromTheClassPath() {
        ContainerConfig conf = ContainerConfig.getInstance();
        // The int key reads as 8080 and the queue size as 900; the default 1 passed for the queue
        // size is ignored because the key is present.
        assertEquals("127.0.0.1", conf.getStrProp(ContainerConfig.CONTAINER_IP_KEY));
        assertEquals(Integer.valueOf(8080), conf.getIntProp(ContainerConfig.CONTAINER_PORT_KEY));
        assertEquals(Integer.valueOf(900), conf.getIntProp(ContainerConfig.ASYNTASK_POOL_QUEUE_SIZE_KEY, 1));
        // an int key is not a string key, a key not in the file takes the default, an empty key gives null
        assertNull(conf.getStrProp(ContainerConfig.CONTAINER_PORT_KEY));
        // The auth time difference key is absent, so the passed default 5 comes back.
        assertEquals(Integer.valueOf(5), conf.getIntProp(ContainerConfig.AUTH_TIME_DIFF_MINUTES_KEY, 5));
        assertNull(conf.getIntProp("", 5));
        assertNull(conf.getStrProp(null, "x"));
    }

    @Test
    public void bluConfigLoadsReloadsAndFallsBackToDefaults() throws Exception {
        // The nanoTime suffix gives a BLU name no earlier run left behind, since the directory
        // sits in a shared location.
        String blu = "cfgBlu" + System.nanoTime();
        // The BLU directory sits under running.blu.location from the container config, and
        // blu.properties is placed at the path inside it that BluConfig reads.
        File dir = new File(ContainerConfig.getInstance().getStrProp("running.blu.location"), blu);
        File file = new File(dir, "WEB-INF/classes/config/blu.properties");
        file.getParentFile().mkdirs();
        try {
            // Three keys are set, one of them empty: the empty value stays the empty string rather
            // than falling back, while the unset latency percentile shows its default 0.5.
            write(file, "blu.initial.operation.state=started\nblu.monitor.sampling.rate=0.3\nblu.manual.operation.mode=\n");
            BluConfig config = new BluConfig(blu);
            Map<String, String> props = config.getAllStrProps();
            assertEquals("started", props.get(BluConfigConstants.INITIAL_OP_STATE));
            assertEquals("0.3", props.get(BluConfigConstants.SAMPLING_RATE));
            assertEquals("", props.get(BluConfigConstants.OPERATION_MODE));
            assertEquals("0.5", props.get(BluConfigConstants.XTH_PERCENTILE_LATENCY));

            // load keeps a key dropped from the file, reload drops it
            write(file, "blu.initial.operation.state=stopped\n");
            // load merges: the state becomes stopped and the old sampling rate 0.3 survives.
            // reload returns true, yet the rate then reads null rather than a default, so a
            // successful reload keeps only what the file holds.
            assertTrue(config.load());
            assertEquals("stopped", config.getStrProp(BluConfigConstants.INITIAL_OP_STATE));
            assertEquals("0.3", config.getStrProp(BluConfigConstants.SAMPLING_RATE));
            assertTrue(config.reload());
            assertNull(config.getStrProp(BluConfigConstants.SAMPLING_RATE));

            // a missing file fails the load and leaves the values; reload then leaves the defaults
            FileUtils.deleteDirectory(dir);
            assertFalse(config.load());
            assertEquals("stopped", config.getStrProp(BluConfigConstants.INITIAL_OP_STATE));
            assertFalse(config.reload());
            assertEquals(config.getDefaultStrProps(), config.getAllStrProps());
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }

    /**
     * Files.write truncates by default, so each call replaces the whole file in UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void bluConfigUtilRefusesEachBadValue() {
        // A BLU with no file gives the defaults, which must themselves pass. Each bad pair is then
        // put over the defaults alone, and the key is the assert message, so a failure names the
        // one value that was accepted.
        BluConfig defaults = new BluConfig("noSuchBlu");
        assertTrue(BluConfigUtil.isConfigValueValid(defaults.getAllStrProps()));
        // Bad values: a state in the wrong case, an unknown mode, one latency fraction above one
        // and one below zero, and negative counts and rate.
        String[][] bad = {{BluConfigConstants.INITIAL_OP_STATE, "Started"}, {BluConfigConstants.OPERATION_MODE, "x"},
            {BluConfigConstants.XTH_PERCENTILE_LATENCY, "1.5"}, {BluConfigConstants.YTH_PERCENTILE_LATENCY, "-0.1"},
            {BluConfigConstants.OVER_THRESHOLDX_LATENCY_NUM, "-1"}, {BluConfigConstants.OVER_THRESHOLDY_LATENCY_NUM, "-1"},
            {BluConfigConstants.SAMPLING_RATE, "-1"}};
        for (String[] kv : bad) {
            Map<String, String> props = defaults.getAllStrProps();
            props.put(kv[0], kv[1]);
            assertFalse(kv[0], BluConfigUtil.isConfigValueValid(props));
        }
    }

    @Test
    public void nodeagentConfigReadsTheControllerIpUnderTheAgentHome() throws Exception {
        File home = Files.createTempDirectory("agent").toFile();
        try {
            File file = new File(home, "nodeagent/etc/agent/nodeagent.properties");
            file.getParentFile().mkdirs();
            write(file, "om.nodeagent.controller.ip=127.0.0.1\n");
            // the agent home comes only from the environment, so it is read in a child JVM
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), PrintControllerIp.class.getName());
            // Only the child sees the agent home variable; the test JVM's environment is
            // untouched.
            pb.environment().put("BIGDATA_OM_AGENT_HOME", home.getPath());
            // With stderr merged, any log lines also land in out, which is why the check uses
            // endsWith rather than equals.
            Process process = pb.redirectErrorStream(true).start();
            // All output is read before waitFor, so the child cannot block on a full pipe.
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(0, process.waitFor());
            assertTrue(out, out.endsWith("ip=127.0.0.1" + System.lineSeparator()));
        } finally {
            FileUtils.deleteDirectory(home);
        }
    }

    /**
     * Entry point of the child JVM: prints the controller ip behind an ip= prefix, so the parent
     * can find it as the last line.
     */
    public static final class PrintControllerIp {
        public static void main(String[] args) {
            System.out.println("ip=" + NodeagentConfig.getInstance().getStrProp(NodeagentConfig.OM_NODEAGENT_CONTROLLER_IP));
        }
    }
}
