/*
 * Holds the container's settings in one eagerly built instance. It declares each property key,
 * often with a fallback value, and sorts the keys into an integer set and a string set. It hands
 * those sets and the properties file path to AbstractConfig through the three overridden getters.
 * The constructor finds container.properties on the class path, runs clear() and then init() to
 * fill the key sets, and calls load() only when a path was found. On Windows it returns before any
 * of this, so the path stays null and both key sets stay empty. Callers reach the object through
 * getInstance().
 */
package com.huawei.dap.blu.common.config;

import com.huawei.dap.util.config.AbstractConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainerConfig extends AbstractConfig {
    /**
     * Static fields initialize in textual order, so this logger already exists when the static
     * instance further down is built and its constructor needs to log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerConfig.class);

    /**
     * blu container config
     */
    private static final String CONTAINER_CONFIG = "container.properties";
    /**
     * Path part of the class path URL of container.properties. It stays null on Windows or when
     * the resource cannot be found, and getPropFile() returns it as is.
     */
    private String platformConfig = null;

    /**
     * the container node IP
     */
    public static final String CONTAINER_IP_KEY = "container.ip";
    /**
     * the container node IP default value
     */
    public static final String CONTAINER_IP_DEFAULT = "127.0.0.1";

    /**
     * the container node port
     */
    public static final String CONTAINER_PORT_KEY = "container.port";
    /**
     * the container node port default value
     */
    public static final int CONTAINER_PORT_DEFAULT = 8080;

    /**
     * socketserver.ip.list
     */
    public static final String SOCKETSERVER_SERVER_IP_LIST_KEY = "socketserver.ip.list";

    /**
     * container.security.enabled
     */
    public static final String CONTAINER_SECURITY_ENABLED = "container.security.enabled";
    /**
     * container ssl enabled
     */
    public static final String CONTAINER_SSL_ENABLED ="containers.ssl.enabled";

    /**
     * the registration authority ip
     */
    public static final String REGISTRATION_AUTHORITY_IP_KEY = "registration.authority.ip";
    /**
     * the registration authority ip list default value
     */
    public static final String REGISTRATION_AUTHORITY_IP_DEFAULT = "127.0.0.1";

    /**
     * the registration authority port
     */
    public static final String REGISTRATION_AUTHORITY_PORT_KEY = "registration.authority.port";
    /**
     * the registration authority port
     */
    public static final int REGISTRATION_AUTHORYTI_PORT_DEFAULT = 21506;

    /**
     * If failed to resister to the registration center, retry the other ip
     */
    public static final String REGISTRATION_AUTHORITY_MAX_FAILOVER_TIMES_KEY = "registration.authority.max.failover.times";
    /**
     * DEFAULT VALUE FOR FAILOVER when failed to resister to the registration center
     */
    public static final int REGISTRATION_AUTHORITY_MAX_FAILOVER_TIMES_DEFAULT = 2;

    /**
     * If failed to resister to the registry center, retry the same ip using the interval time
     */
    public static final String REGISTRATION_AUTHORITY_MAX_RETRY_TIMES_KEY = "registration.authority.max.retry.times";
    /**
     * DEFAULT VALUE FOR RETRY TIME when failed to resister to the registry center, retry the same ip using the interval time
     */
    public static final int REGISTRATION_AUTHORITY_MAX_RETRY_TIMES_DEFAULT = 1;

    /**
     * the timer interval for execute container timer task.
     */
    public static final String CONTAINER_TIMER_INTERVAL_KEY = "container.timer.interval";
    /**
     * the container timer interval default value
     */
    public static final int CONTAINER_TIMER_INTERVAL_DEFALUT = 5000;

    /**
     * the location for ready BLU
     */
    public static final String READY_BLU_LOCATION_KEY = "ready.blu.location";
    /**
     * Like READY_BLU_LOCATION_KEY, these location keys have no default constant in this class.
     */
    public static final String RUNNING_BLU_LOCATION_KEY = "running.blu.location";
    public static final String COMMON_BLU_LOCATION_KEY = "common.blu.location";

    /**
     * the data path for all containers
     */
    public static final String CONTAINER_DATA_PATH_KEY = "container.data.path";
    public static final String CONTAINER_DATA_PATH_DEFAULT = "/srv/BigData/containers";

    public static final String BLU_LOG_LOCATION_KEY = "blu.log.location";

    public static final String ASYNTASK_POOL_SIZE_CORE_KEY = "asyntask.pool.size.core";
    public static final int ASYNTASK_POOL_SIZE_CORE_DEFAULT = 7;

    public static final String ASYNTASK_POOL_SIZE_MAX_KEY = "asyntask.pool.size.max";
    public static final int ASYNTASK_POOL_SIZE_MAX_DEFAULT = 14;

    public static final String ASYNTASK_POOL_ALIVE_TIME_KEY = "asyntask.pool.alive.time";
    public static final int ASYNTASK_POOL_ALIVE_TIME_DEFAULT = 60;

    public static final String ASYNTASK_POOL_QUEUE_SIZE_KEY = "asyntask.pool.queue.size";
    public static final int ASYNTASK_POOL_QUEUE_SIZE_DEFAULT = 900;

    public static final String ASYNTASK_SCAN_PERIOD_KEY = "asyntask.scan.period";
    public static final int ASYNTASK_SCAN_PERIOD_DEFAULT = 60000;

    public static final String ZOOKEEPER_QUORUM_ADDRESS_KEY = "zookeeper.quorum.address";

    public static final String CONTAINER_DEPLOY_MODE = "container.deploy.mode";

    public static final String CONTAINER_ROLE_NAME = "container.role.name";

    public static final String BLU_HISTORYLOG_NUM = "blu.historylog.number";

    public static final String CONTAINER_MONITOR_PORT_KEY = "container.monitor.port";

    public static final String KEYSTORE_PATH_KEY = "keystore.path";
    public static final String KEYSTORE_PASSWD_KEY = "keystore.password";
    public static final String SSL_ENABLED_PROTOCOLS_KEY = "ssl.enabled.protocols";
    /**
     * Comma-separated list. The cipher default below has the same form: its pieces join into one
     * string with a comma between each name and none at the end.
     */
    public static final String SSL_ENABLED_PROTOCOLS_DEFAULT ="TLSv1.2,TLSv1.3";
    public static final String SSL_CIPHERS_KEY = "ssl.ciphers";
    public static final String SSL_CIPHERS_DEFAULT = "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,"
            + "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,"
            + "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,"
            + "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,"
            + "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,"
            + "TLS_DHE_DSS_WITH_AES_256_GCM_SHA384,"
            + "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,"
            + "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256";

    /**
     * Registered in init() with the integer keys, beside its default of 5.
     */
    public static final String AUTH_TIME_DIFF_MINUTES_KEY = "auth.max.time.diff.minutes";
    public static final int AUTH_TIME_DIFF_MINUTES_DEFAULT = 5;

    public static final String KRB5_REPOSITORY_PATH_KEY = "krb5.repository.path";

    public static final String DBSERVICE_FLOATIP_KEY = "dbservice.floatip";
    public static final String DBSERVICE_PORT_KEY = "dbservice.port";
    public static final String DBSERVICE_USERNAME_KEY = "dbservice.username";
    public static final String DBSERVICE_PASSWD_KEY = "dbservice.password";

    public static final String DBSERVICE_SSL_ENABLED = "dbservice.ssl.enabled";
    public static final String ZOOKEEPER_SSL_ENABLED = "zk.ssl.enabled";

    public static final String DBSERVICE_CLIENT_TRUSTSTORE = "dbservice.client.truststore";
    public static final String DBSERVICE_CLIENT_JKS = "dbservice.client.jks";
    public static final String DBSERVICE_CLIENT_PASSWORD = "dbservice.client.password";

    public static final String CONTAINER_BLU_REFRESH_INTERVAL_KEY = "container.blu.refresh.interval";
    public static final int CONTAINER_BLU_REFRESH_INTERVAL_DEFAULT = 10000;
    public static final String CONTAINER_BLU_TASK_TIMEOUT_KEY = "container.blu.task.timeout";
    public static final int CONTAINER_BLU_TASK_TIMEOUT_DEFAULT = 1800000;/*default 30 minutes*/
    public static final String CONTAINER_CHECK_UNDEPLOYFINISHED_NUM_KEY = "container.blu.check.undeployfinished.num";
    public static final int CONTAINER_CHECK_UNDEPLOYFINISHED_NUM_DEFAULT = 60;
    public static final String  BLU_HEALTH_CHECK_PERIOD = "blu.health.check.period";
    public static final int BLU_HEALTH_CHECK_DEFAULT_PERIOD = 30000;

    /**
     * Integer-valued keys. Between this set and STRPROPKEY_SET, init() places each key constant
     * declared above in exactly one set. None of the *_DEFAULT constants is placed in either set
     * or used anywhere in this class.
     */
    private final Set<String> INTPROPKEY_SET = new HashSet<>();
    /**
     * String-valued keys. Flags such as container.security.enabled and dbservice.ssl.enabled, and
     * also dbservice.port, are registered here rather than with the integer keys.
     */
    private final Set<String> STRPROPKEY_SET = new HashSet<>();


    /**
     * Built during class initialization, which runs once per class loader, so getInstance() hands
     * every caller in that loader the same object.
     */
    private static ContainerConfig containerConfig = new ContainerConfig();

    private ContainerConfig() {
        // Any os.name containing "windows" in any case, e.g. "Windows 10", skips clear(), init()
        // and load(). The instance is left with empty key sets and a null file path.
        if (System.getProperty("os.name").toLowerCase(Locale.getDefault()).indexOf("windows") >= 0) {
            return;
        }
        try {
            // If the resource is absent, getResource returns null and the getPath call throws
            // NullPointerException. The catch below logs it and platformConfig stays null.
            platformConfig = ContainerConfig.class.getClassLoader().getResource(CONTAINER_CONFIG).getPath();
        } catch (Exception e) {
            LOGGER.error("get container.properties path error!!!", e);
        }
        // clear() and init() run whether or not a path was found, so the key sets are filled even
        // when no file gets loaded.
        clear();
        init();
        // load() runs only with a known path. Without one, the instance keeps just what clear()
        // and init() left.
        if (platformConfig != null) {
            load();
        }
    }

    /**
     * Does not return null: the field is set during class initialization and is not reassigned
     * anywhere in this class.
     */
    public static ContainerConfig getInstance() {
        return containerConfig;
    }

    /**
     * Called once, from the constructor after clear(). A new key constant must be added here to
     * one of the two sets before getIntPropKeys() or getStrPropKeys() report it.
     */
    private void init(){
        INTPROPKEY_SET.add(CONTAINER_PORT_KEY);
        INTPROPKEY_SET.add(CONTAINER_TIMER_INTERVAL_KEY);

        INTPROPKEY_SET.add(ASYNTASK_POOL_SIZE_CORE_KEY);
        INTPROPKEY_SET.add(ASYNTASK_POOL_SIZE_MAX_KEY);
        INTPROPKEY_SET.add(ASYNTASK_POOL_ALIVE_TIME_KEY);
        INTPROPKEY_SET.add(ASYNTASK_POOL_QUEUE_SIZE_KEY);
        INTPROPKEY_SET.add(ASYNTASK_SCAN_PERIOD_KEY);

        INTPROPKEY_SET.add(REGISTRATION_AUTHORITY_MAX_FAILOVER_TIMES_KEY);
        INTPROPKEY_SET.add(REGISTRATION_AUTHORITY_PORT_KEY);

        INTPROPKEY_SET.add(REGISTRATION_AUTHORITY_MAX_RETRY_TIMES_KEY);

        INTPROPKEY_SET.add(BLU_HISTORYLOG_NUM);
        INTPROPKEY_SET.add(CONTAINER_MONITOR_PORT_KEY);
        INTPROPKEY_SET.add(CONTAINER_BLU_REFRESH_INTERVAL_KEY);
        INTPROPKEY_SET.add(CONTAINER_BLU_TASK_TIMEOUT_KEY);
        INTPROPKEY_SET.add(CONTAINER_CHECK_UNDEPLOYFINISHED_NUM_KEY);
        INTPROPKEY_SET.add(BLU_HEALTH_CHECK_PERIOD);


        /*authentication max time difference, default 5 minutes */
        INTPROPKEY_SET.add(AUTH_TIME_DIFF_MINUTES_KEY);

        STRPROPKEY_SET.add(CONTAINER_IP_KEY);
        STRPROPKEY_SET.add(REGISTRATION_AUTHORITY_IP_KEY);

        STRPROPKEY_SET.add(READY_BLU_LOCATION_KEY);
        STRPROPKEY_SET.add(RUNNING_BLU_LOCATION_KEY);
        STRPROPKEY_SET.add(COMMON_BLU_LOCATION_KEY);
        STRPROPKEY_SET.add(BLU_LOG_LOCATION_KEY);

        STRPROPKEY_SET.add(SOCKETSERVER_SERVER_IP_LIST_KEY);
        STRPROPKEY_SET.add(CONTAINER_SECURITY_ENABLED);
        STRPROPKEY_SET.add(CONTAINER_SSL_ENABLED);

        STRPROPKEY_SET.add(CONTAINER_DATA_PATH_KEY);
        STRPROPKEY_SET.add(ZOOKEEPER_QUORUM_ADDRESS_KEY);
        STRPROPKEY_SET.add(CONTAINER_DEPLOY_MODE);
        STRPROPKEY_SET.add(CONTAINER_ROLE_NAME);
        STRPROPKEY_SET.add(KEYSTORE_PASSWD_KEY);

        STRPROPKEY_SET.add(KEYSTORE_PATH_KEY);
        STRPROPKEY_SET.add(SSL_ENABLED_PROTOCOLS_KEY);
        STRPROPKEY_SET.add(SSL_CIPHERS_KEY);

        STRPROPKEY_SET.add(KRB5_REPOSITORY_PATH_KEY);

        STRPROPKEY_SET.add(DBSERVICE_FLOATIP_KEY);
        STRPROPKEY_SET.add(DBSERVICE_PORT_KEY);
        STRPROPKEY_SET.add(DBSERVICE_USERNAME_KEY);
        STRPROPKEY_SET.add(DBSERVICE_PASSWD_KEY);
        STRPROPKEY_SET.add(DBSERVICE_SSL_ENABLED);
        STRPROPKEY_SET.add(DBSERVICE_CLIENT_TRUSTSTORE);
        STRPROPKEY_SET.add(DBSERVICE_CLIENT_JKS);
        STRPROPKEY_SET.add(DBSERVICE_CLIENT_PASSWORD);
        STRPROPKEY_SET.add(ZOOKEEPER_SSL_ENABLED);
    }

    @Override
    protected String getPropFile() {
        // Null on Windows or when container.properties was not found on the class path.
        return platformConfig;
    }

    @Override
    protected Set<String> getIntPropKeys() {
        // Returns the field itself, not a copy, so anything a caller adds or removes changes the
        // set this instance keeps.
        return INTPROPKEY_SET;
    }

    @Override
    protected Set<String> getStrPropKeys() {
        // The same live set as the field: the string keys added in init(), or empty on Windows.
        return STRPROPKEY_SET;
    }
}
