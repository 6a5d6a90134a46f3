/*
 * Maps a work key type name to a factory that creates an empty work key of that type with the
 * given description. The names "single", "HA" and "multi" match each class's getType. The map is
 * filled once in the static initializer and only read afterwards.
 */
package com.huawei.dap.auth.security.workkey;

import java.util.HashMap;
import java.util.Map;

/**
 * WorkKeyBuilders
 */
public class WorkKeyBuilders {

    private interface WorkkeyBuilder {

        WorkKey newWorkKey(String keyID, String description);
    }

    /**
     * Keyed by type name; a missed lookup is how an unknown type is detected.
     */
    private static Map<String, WorkkeyBuilder> builders = new HashMap<>();

    static {
        builders.put("single", new SingleWorkKeyBuilder());
        builders.put("HA", new HAWorkKeyBuilder());
        builders.put("multi", new MultiWorkKeyBuilder());
    }

    /**
     * newWorkKey
     *
     * @param type        type
     * @param keyID       key ID
     * @param description description
     * @return WorkKey
     */
    public static WorkKey newWorkKey(String type, String keyID, String description) {
        WorkkeyBuilder builder = builders.get(type);
        // An unknown or null type yields null rather than an exception, so callers must check.
        // None of the three builders stores keyID; each new work key holds only the description.
        return builder == null ? null : builder.newWorkKey(keyID, description);
    }

    private static class SingleWorkKeyBuilder implements WorkkeyBuilder {
        @Override
        public SingleWorkKey newWorkKey(String keyID, String description) {
            SingleWorkKey workKey = new SingleWorkKey();
            workKey.setDescription(description);

            return workKey;
        }
    }

    private static class HAWorkKeyBuilder implements WorkkeyBuilder {
        @Override
        public HAWorkKey newWorkKey(String keyID, String description) {
            HAWorkKey workKey = new HAWorkKey();
            workKey.setDescription(description);

            return workKey;
        }
    }

    private static class MultiWorkKeyBuilder implements WorkkeyBuilder {
        @Override
        public MultiWorkKey newWorkKey(String keyID, String description) {
            MultiWorkKey workKey = new MultiWorkKey();
            workKey.setDescription(description);

            return workKey;
        }
    }

}
