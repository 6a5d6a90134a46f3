/*
 * Checks that LifeCycleStore keeps BLU lifecycles under the key name-version.
 * HealthStateListenerStore keeps, for each key, only the ServiceLoader listeners that enable
 * themselves for that lifecycle, and removing a lifecycle also drops its listeners. Adding
 * listeners needs a lifecycle: a null one throws IllegalArgumentException. Both stores are
 * singletons, so the test removes every lifecycle it adds; once the last is gone, the map clone is
 * null rather than empty.
 */
package com.huawei.dap.blu.common.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.dap.blu.common.BluLifeCycle;

import java.util.ServiceLoader;

import org.junit.Test;

public class LifeCycleStoreTest {
    /** Registered in META-INF/services; enables itself only for a healthy BLU. */
    public static class HealthyOnlyListener implements HealthStateListener {
        /**
         * Set by setListenerEnabled from the lifecycle's health, so the listener counts as enabled
         * only for a healthy BLU.
         */
        private boolean enabled;

        public void handleHealthState(boolean healthState) {
        }

        public void setListenerEnabled(BluLifeCycle bluLifeCycle) {
            enabled = bluLifeCycle.isHealthy();
        }

        public boolean isListenerEnabled() {
            return enabled;
        }
    }

    /**
     * A lifecycle with fixed health whose deploy and unload hooks do nothing.
     */
    private static BluLifeCycle blu(boolean healthy) {
        return new BluLifeCycle() {
            public boolean isHealthy() {
                return healthy;
            }

            public void doPreUnload() {
            }

            public boolean doPostDeploy() {
                return true;
            }
        };
    }

    @Test
    public void keepsLifecyclesWithTheirEnabledListenersUnderIdVersion() {
        LifeCycleStore lifeCycles = LifeCycleStore.getCycleStoreInstance();
        HealthStateListenerStore listeners = HealthStateListenerStore.getInstance();
        BluLifeCycle healthy = blu(true);
        BluLifeCycle sick = blu(false);
        lifeCycles.addLifeCycle(healthy, "order", "1.0");
        lifeCycles.addLifeCycle(sick, "pay", "2.0");
        // Listeners are keyed by the same name-version string the lifecycle store builds from its
        // two arguments.
        listeners.addListeners(healthy, "order-1.0", ServiceLoader.load(HealthStateListener.class));
        listeners.addListeners(sick, "pay-2.0", ServiceLoader.load(HealthStateListener.class));

        assertTrue(lifeCycles.containsBlu("order-1.0"));
        assertSame(healthy, lifeCycles.getLifeCycleMapClone().get("order-1.0"));
        assertEquals(1, listeners.getListeners("order-1.0").size());
        // The sick BLU keeps an empty list, not null: it is registered, but no listener enabled
        // itself.
        assertTrue(listeners.getListeners("pay-2.0").isEmpty());

        lifeCycles.removeLifeCycle("order", "1.0");
        assertFalse(lifeCycles.containsBlu("order-1.0"));
        // Removing the order lifecycle also removes its listener entry, which now reads null.
        assertNull(listeners.getListeners("order-1.0"));
        assertTrue(lifeCycles.containsBlu("pay-2.0"));
        lifeCycles.removeLifeCycle("pay", "2.0");
        // With pay gone the store is empty, and the clone is null, not an empty map.
        assertNull(lifeCycles.getLifeCycleMapClone());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesListenersWithoutLifecycle() {
        HealthStateListenerStore.getInstance().addListeners(null, "x-1", ServiceLoader.load(HealthStateListener.class));
    }
}
