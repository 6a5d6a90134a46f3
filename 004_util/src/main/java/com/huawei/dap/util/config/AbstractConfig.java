/*
 * Loads a properties file named by a subclass into two in-memory maps, one for integer values and
 * one for string values, keeping only the keys the subclass lists. load reads the whole file first
 * and then refreshes both maps. reload empties the maps before loading, so keys removed from the
 * file disappear; load alone keeps earlier values for keys the file no longer has. Every public
 * method is synchronized on the instance, so getters never see a refresh that is only partly
 * applied.
 */
package com.huawei.dap.util.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfig implements IConfig {

    private Logger logger = null;

    /**
     * Maps each key to its current integer value; the entry is created the first time the key
     * parses as an int and is then updated in place.
     */
    private final Map<String, AtomicInteger> INT_PROP_MAP = new HashMap<>();

    /**
     * Maps each key to its current string value; the entry is created the first time the key
     * appears in the file.
     */
    private final Map<String, AtomicReference<String>> STR_PROP_MAP = new HashMap<>();

    /**
     * Logs under AbstractConfig's own class name.
     */
    public AbstractConfig() {
        this(AbstractConfig.class);
    }

    /**
     * The caller class only chooses the logger name.
     */
    public AbstractConfig(Class<?> caller) {
        logger = LoggerFactory.getLogger(caller);
    }

    @Override
    public synchronized void clear() {
        INT_PROP_MAP.clear();
        STR_PROP_MAP.clear();
    }

    @Override
    public synchronized boolean load() {

        // get property file and check
        String propFile = getPropFile();
        // A null or empty path fails at once and leaves both maps untouched.
        if (null == propFile || propFile.isEmpty()) {
            logger.error("[util] load config file illegal arguments. propFile:" + propFile);
            return false;
        }

        // check property file
        File configFile = new File(propFile);
        // A missing file returns false and keeps the maps as they were, which after reload means
        // empty.
        if (!configFile.exists()) {
            logger.warn(MessageFormat.format("[util] propFile:{0} not exists.", propFile));
            return false;
        }

        // load properties to map
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(propFile));
            Properties properties = new Properties();
            properties.load(inputStream);
            // The maps change only after the whole file has been parsed, so an error while reading
            // it leaves them as they were.
            refresh(properties);
        } catch (Exception e) {
            logger.error("[util] load config file exception.", e);
            return false;
        } finally {
            // The stream is closed on every path; an error while closing is only logged and does
            // not change the result.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error("[util] close config file exception.", e);
                }
            }
        }
        return true;
    }

    private void refresh(Properties properties) {
        refreshIntProp(properties);
        refreshStrProp(properties);
    }

    /**
     * Listed keys that are missing from the file or whose text is not an int are skipped and keep
     * any earlier value; for example "timeout=abc" leaves the previous timeout in place.
     */
    private void refreshIntProp(Properties properties) {
        // get int property key set and check
        Set<String> intKeySet = getIntPropKeys();
        if (null == intKeySet || intKeySet.isEmpty()) {
            return;
        }

        // load properties to map
        String strVal = null;
        AtomicInteger atom = null;
        int intVal = 0;
        for (String key : intKeySet) {
            strVal = properties.getProperty(key);
            if (!isInt(strVal)) {
                continue;
            }
            atom = INT_PROP_MAP.get(key);
            // Integer.valueOf accepts a leading sign, so "-5" and "+5" both load, while
            // "3000000000" is out of int range and already failed isInt.
            intVal = Integer.valueOf(strVal);
            // The first value seen for a key creates its holder; later loads set that same
            // AtomicInteger.
            if (null == atom) {
                atom = new AtomicInteger(intVal);
                INT_PROP_MAP.put(key, atom);
            } else if (intVal != atom.get()) {
                atom.set(intVal);
            }
        }
    }

    /**
     * Returns false for null, empty, non-numeric or out-of-range text, which is how missing keys
     * are filtered out.
     */
    private boolean isInt(String str) {
        try {
            Integer.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void refreshStrProp(Properties properties) {
        // get string property key set and check
        Set<String> strKeySet = getStrPropKeys();
        if (null == strKeySet || strKeySet.isEmpty()) {
            return;
        }

        // load properties to map
        AtomicReference<String> atom = null;
        String strVal = null;
        for (String key : strKeySet) {
            // Presence is tested rather than a null value, so a line like "name=" stores an empty
            // string.
            if (!properties.containsKey(key)) {
                continue;
            }
            atom = STR_PROP_MAP.get(key);
            strVal = properties.getProperty(key);
            if (null == atom) {
                atom = new AtomicReference<>(strVal);
                STR_PROP_MAP.put(key, atom);
            } else if (!atom.get().equals(strVal)) {
                atom.set(strVal);
            }
        }
    }

    @Override
    public synchronized boolean reload() {
        // Clearing first stops keys dropped from the file from being served; if the load then
        // fails, every getter returns null or its default until a later load succeeds.
        clear();
        return load();
    }

    /**
     * Returns null both for a null or empty key and for a key not loaded as an int.
     */
    public synchronized Integer getIntProp(String key) {
        if (null == key || key.isEmpty()) {
            return null;
        }
        AtomicInteger atom = INT_PROP_MAP.get(key);
        if (null == atom) {
            return null;
        }
        return atom.get();
    }

    /**
     * The default is used only for a key that was not loaded; a null or empty key still returns
     * null, so getIntProp("", 5) is null while getIntProp("absent", 5) is 5.
     */
    public synchronized Integer getIntProp(String key, int defaultVal) {
        if (null == key || key.isEmpty()) {
            return null;
        }
        AtomicInteger atom = INT_PROP_MAP.get(key);
        if (null == atom) {
            return defaultVal;
        }
        return atom.get();
    }

    public synchronized String getStrProp(String key) {
        if (null == key || key.isEmpty()) {
            return null;
        }
        AtomicReference<String> atom = STR_PROP_MAP.get(key);
        if (null == atom) {
            return null;
        }
        return atom.get();
    }

    /**
     * As with the int variant, a null or empty key returns null, not defaultVal.
     */
    public synchronized String getStrProp(String key, String defaultVal) {
        if (null == key || key.isEmpty()) {
            return null;
        }
        AtomicReference<String> atom = STR_PROP_MAP.get(key);
        if (null == atom) {
            return defaultVal;
        }
        return atom.get();
    }

    /**
     * Path of the properties file; null or empty makes load return false.
     */
    protected abstract String getPropFile();

    /**
     * Keys to read as ints; a null or empty set leaves the int map unchanged.
     */
    protected abstract Set<String> getIntPropKeys();

    /**
     * Keys to read as strings; a null or empty set leaves the string map unchanged.
     */
    protected abstract Set<String> getStrPropKeys();
}
