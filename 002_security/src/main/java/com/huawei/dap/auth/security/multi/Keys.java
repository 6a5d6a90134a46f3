/*
 * Holds a map of usage names to key bytes and offers them one at a time to a KeyHandler in a fixed
 * order until the handler accepts one.
 */
package com.huawei.dap.auth.security.multi;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 一次性获取多个密钥
 *
 */
public class Keys {
    /**
     * 密钥
     */
    private final Map<String, byte[]> keys;

    /**
     * 处理顺序
     */
    private final String[] orders;

    /**
     * 密钥
     *
     * @param orders keys应用的顺序，如果没有，默认用keys中键的顺序
     * @param keys   所有的key对
     */
    public Keys(Map<String, byte[]> keys, String... orders) {
        // The caller's map is kept, not copied, so later changes to it show up in handle.
        this.keys = keys;
        this.orders = ArrayUtils.clone(orders);
    }

    /**
     * 密钥
     *
     * @param orders keys应用的顺序，如果没有，默认用keys中键的顺序
     * @param keys   所有的key对
     */
    public Keys(Map<String, byte[]> keys, List<String> orders) {
        this.keys = keys;
        this.orders = orders.toArray(new String[orders.size()]);
    }

    /**
     * 获取密钥使用方法
     *
     * @param handler 对密钥的处理，当处理返回为true时，终止处理
     * @return true表示某个密钥已被处理，false表示没有密钥被处理
     */
    public boolean handle(KeyHandler handler) {
        String[] runOrders = orders;
        // With no order given, the map's own key iteration order is used.
        if (ArrayUtils.isEmpty(runOrders)) {
            runOrders = keys.keySet().toArray(new String[keys.size()]);
        }

        for (String usage : runOrders) {
            byte[] key = keys.get(usage);
            // Usages missing from the map or mapped to an empty array are skipped, so the handler
            // never sees an empty key.
            if (ArrayUtils.isEmpty(key)) {
                continue;
            }

            if (handler.handle(key, usage)) {
                return true;
            }
        }

        return false;
    }
}
