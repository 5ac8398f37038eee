/*
 * Reads every row of the CNFGN_PARM table into an in-memory map of group name to key/value pairs,
 * resolves host and instance overrides for the running server, and serves trimmed lookups from
 * that map. When enabled, it also pulls one JSON secret from AWS Secrets Manager into a separate
 * map. A single instance comes from getInstance, which derives the host name and port from the
 * server name. start must then run once: it loads the table, loads secrets if enabled, and
 * schedules reloads. Each reload builds new maps aside, swaps the reference under configGroupLock,
 * then re-reads load-initial-delay and load-interval to reschedule itself.
 */
package org.synorel.ibt.delivery.server.config;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.secretsmanager.AWSSecretsManager;
import com.amazonaws.services.secretsmanager.AWSSecretsManagerClientBuilder;
import com.amazonaws.services.secretsmanager.model.DecryptionFailureException;
import com.amazonaws.services.secretsmanager.model.GetSecretValueRequest;
import com.amazonaws.services.secretsmanager.model.GetSecretValueResult;
import com.amazonaws.services.secretsmanager.model.InternalServiceErrorException;
import com.amazonaws.services.secretsmanager.model.InvalidParameterException;
import com.amazonaws.services.secretsmanager.model.InvalidRequestException;
import com.amazonaws.services.secretsmanager.model.ResourceNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.synorel.ibt.delivery.common.JsonifyUtil;
import org.synorel.ibt.delivery.server.utility.SchedulerService;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and Caches configuration info from CNFGN_PARM for the server.
 *
 * NOTE: This is implemented as a singleton class
 *
 */
public class ConfigParamCache {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigParamCache.class);

    /**
     * Live lookup map of group name to property name to resolved value. loadConfig replaces the
     * whole reference rather than editing it, so the map is empty until the first load.
     */
    private Map<String, Map<String, String>> configGroupMap = Collections
            .synchronizedMap(new HashMap<String, Map<String, String>>());
    
    /**
     * Secret keys to string values from Secrets Manager. Entries are only added or overwritten by
     * loadAwsSecretsManagerConfig, so a key removed from the secret keeps its earlier value for
     * the life of the instance.
     */
    private Map<String, String> secretsManagerConfigMap = Collections
            .synchronizedMap(new HashMap<String, String>());

    /**
     * Set once by getInstance. The scheduling methods also read it directly and assume it already
     * exists.
     */
    private static ConfigParamCache uniqueInstance = null;

    /**
     * Raw server name from ServerProperties, expected as host_port outside cloud mode.
     */
    private String serverName = null;

    /**
     * Host and port of this server, fixed in the constructor. handleOverrides matches keys
     * prefixed with host. or host_port. against them.
     */
    private String hostName = null;

    private String port = null;

    /**
     * Table and column names used by loadConfig. Each row gives a group, a key, a value, and a
     * sequence used only for ordering.
     */
    public static final String TABLE_NAME_CONFIG_PARAM = "CNFGN_PARM";

    public static final String COL_NAME_CONFIG_GROUP_PREFIX = "CNFGN_PARM_GRP_NAM";

    public static final String COL_NAME_CNFGN_PARM_SEQ = "CNFGN_PARM_SEQ";

    public static final String COL_NAME_KEY = "CNFGN_PARM_ID";

    public static final String COL_NAME_VALUE = "CNFGN_PARM_VAL_TXT";

    /**
     * Fallback group: getParamValue reads from it only when the requested group has no map at all.
     */
    public static final String CONFIG_GROUP_NAME_ALL_GROUP = "all-group";

    /**
     * Group holding the reload settings. load-initial-delay and load-interval must both resolve to
     * numeric values, or start and every reload fail in Long.parseLong.
     */
    public static final String CONFIG_GROUP_NAME_CONFIG = "config";

    public static final String CONFIG_GROUP_NAME_HEALTH_CHECK = "health-check";
    
    public static final String CONFIG_GROUP_NAME_PPV = "ppv";
    
    public static final String CONFIG_GROUP_NAME_APCJ_ADA = "apcj.ada";
    
    public static final String CONFIG_GROUP_NAME_APCJ_AUTH = "apcj";

    public static final String CONFIG_NAME_LOAD_INTERVAL = "load-interval";

    public static final String CONFIG_NAME_LOAD_INITIAL_DELAY = "load-initial-delay";

    public static final String CONFIG_NAME_MONITOR_INTERVAL = "monitor-interval";

    public static final String CONFIG_NAME_MONITOR_INITIAL_DELAY = "monitor-initial-delay";

    public static final String CONFIG_NAME_FORCE_LOAD = "force_reload";

    public static final String CONFIG_NAME_EMAIL_SENDER = "email-sender";

    public static final String CONFIG_NAME_EMAIL_RECEIVER_LIST = "email-receiver-list";

    public static final String CONFIG_NAME_VIDEO_INTERVIEW_EMAIL_SENDER = "video-interview-email-sender";

    public static final String CONFIG_NAME_VIDEO_INTERVIEW_SKIP_OPTION = "video-interview-skip-option";
    
    public static final String CONFIG_NAME_VIDEO_INTERVIEW_ENABLE = "global-video-interview-flag";
    
    public static final String CONFIG_GROUP_NAME_ELASTIC_CACHE = "elastic.cache";
    
    public static final String CONFIG_NAME_ELASTICACHE_ENABLED = "enabled";
    
    public static final String CONFIG_NAME_ELASTICACHE_PACKAGES = "package";
    
    public static final String CONFIG_NAME_ELASTICACHE_REDIS_WR_SERVER = "redis.cluster-wr.server";
    
    public static final String CONFIG_NAME_ELASTICACHE_REDIS_RO_SERVER = "redis.cluster-ro.server";
    
    public static final String CONFIG_NAME_ELASTICACHE_NUMBER_OF_VERSIONS = "number.versions.keep";
    
    public static  final String CONFIG_NAME_APCJ_ADA_CODE_DESC = "ada-code-desc" ;
    
    public static  final String CONFIG_NAME_APCJ_ADA_CODE_TM = "ada-code-tm" ;
    
    public static String CONFIG_NAME_APCJ_ADA_CODE_OS_LIST = "code-list" ;
    
    public static final String CONFIG_NAME_APCJ_OS = "OS";
    
    public static final String CONFIG_NAME_HEALTH_CHECK_ENABLED = "health-check-enabled";

    public static final String CONFIG_NAME_TOTAL_STATUS = "total-stats";

    public static final String CONFIG_NAME_STATUS_EXPRESSION = "stats";

    public static final String CONFIG_NAME_HEALTH_CHECK_SENDER = "email-sender";

    public static final String CONFIG_NAME_HEALTH_CHECK_RECEIVER_LIST = "email-receiver-list";
    
    public static final String CONFIG_NAME_SUB_TEST = "is.subtest";
    
    public static final String CONFIG_NAME_PPV_MODE_FLAG = "ppv-mode-flag";
    
    public static final String CONFIG_NAME_PPV_START_TIME = "start-time";
    
    public static final String CONFIG_NAME_PPV_END_TIME = "end-time";
    
    public static final String CONFIG_NAME_OAUTH_REQ_FLAG = "oauth-validation-req-flag";    
    
    public static final String CONFIG_NAME_OAUTH_NOT_REQ_API_CALLS = "oauth-not-req-api-calls-list"; 
    
    public static final String CONFIG_NAME_S3_RETRY_COUNT = "s3-retry-count";
    
    public static final String CONFIG_NAME_S3_RETRY_INTERVAL = "s3-retry-interval";
    
    public static final String CONFIG_NAME_CP_DISCONNECTED_LAUNCH_SALT = "cp-disconnected-launch-pwd-salt";
    
    public static final String CONFIG_NAME_CP_DISCONNECTED_LAUNCH_KEY1 = "cp-disconnected-launch-KEY1";
    
    public static final String CONFIG_NAME_CP_DISCONNECTED_LAUNCH_KEY2 = "cp-disconnected-launch-KEY2";
    
    public static final String CONFIG_GROUP_NAME_CP_DISCONNECTED = "cp-disconnected";

    /**
     * Created by schedulePeriodicLoading. shutdown and loadConfigScheduled use it, so they depend
     * on start having run.
     */
    private SchedulerService schedulerService = null;

    /**
     * Monitor guarding the swap of configGroupMap and the reads in getParamValue and
     * getAwsSecretsManagerParamValue. It is separate from the instance lock, so lookups wait only
     * for the brief swap, not for a whole reload.
     */
    private final String configGroupLock = "configGroupLockObject";

    /**
     * Lazily creates the one instance on first call, and the class lock ensures concurrent first
     * calls create only one. It loads nothing, so the caller must still call start.
     */
    public static synchronized ConfigParamCache getInstance() {
        try {
            if (uniqueInstance == null) {
                LOG.info("ConfigParamCache create instance ...");
                uniqueInstance = new ConfigParamCache();
            }

        } catch (final Throwable t) {
            // Any constructor failure, including the invalid server name case, reaches callers
            // wrapped in a RuntimeException. uniqueInstance then stays null, so the next call
            // tries again.
            throw new RuntimeException("Error while creating 'ConfigParamLoader'.  Error = ", t);
        }
        return uniqueInstance;
    }

    // This code is using the Default Credential provider chain.
	AWSSecretsManager client = null;
    /**
     * Builds the Secrets Manager client for the us-east-1 region, then derives the hostName and
     * port used for override resolution.
     */
    private ConfigParamCache() {
    	 client = AWSSecretsManagerClientBuilder.standard()
								            .withRegion(Regions.US_EAST_1)
								            .build();

        serverName = ServerProperties.getServerName();

        LOG.info("serverName = {}", serverName);

        if (ServerProperties.isServerCloudMode()) {
            hostName = "ibt2-cloud-server";
            port = "8001";
        } else {
            // Splits at the first underscore: web01_8001 gives host web01 and port 8001, while
            // a_b_c gives host a and port b_c. A name with no underscore fails construction.
            if (serverName != null && serverName.length() > 0 && serverName.indexOf("_") != -1) {
                final int indexSep = serverName.indexOf("_");
                hostName = serverName.substring(0, indexSep);
                port = serverName.substring(indexSep + 1);
            } else {
                throw new RuntimeException("Server Name is empty or invalid");
            }
        }
    }

    /**
     * Order matters: the table is loaded before scheduling because the schedule's delay and
     * interval come from the loaded config. Secrets are loaded only here, so scheduled reloads
     * never refresh them.
     */
    public synchronized void start() {
        loadConfig();
        if (ServerProperties.isAwsSecretManagerEnabled()) {
        	 LOG.info("ConfigParamCache::Start:loading AWS Secret Manager config");
        	loadAwsSecretsManagerConfig();
        }
        schedulePeriodicLoading();
    }

    /**
     * Both values are parsed before the scheduler is created. If either value is missing,
     * Long.parseLong throws and no task is scheduled.
     */
    public synchronized void schedulePeriodicLoading() {
        final long initialDelay = Long
                .parseLong(uniqueInstance.getParamValue(ConfigParamCache.CONFIG_GROUP_NAME_CONFIG,
                        ConfigParamCache.CONFIG_NAME_LOAD_INITIAL_DELAY));
        final long interval = Long.parseLong(uniqueInstance.getParamValue(
                ConfigParamCache.CONFIG_GROUP_NAME_CONFIG, ConfigParamCache.CONFIG_NAME_LOAD_INTERVAL));
        final Runnable taskMethod = new Runnable() {
            public void run() {
                // Each run reloads the table, then reapplies the schedule from the freshly loaded
                // values.
                loadConfigScheduled();
            }
        };
        schedulerService = new SchedulerService("config-load-task", taskMethod, initialDelay, interval);
        schedulerService.scheduleTask();
    }

    /**
     * Stops the reload task created by schedulePeriodicLoading, which must have run first.
     */
    public synchronized void shutdown() {
        LOG.info("ConfigParamCache.shutdown() - shutdown ...");
        schedulerService.shutdown();
    }

    /**
     * Strips an instance or host prefix from a raw key, cutting at the first dot, to get the plain
     * property name. With host web01 and port 8001, web01_8001.timeout and web01.timeout both give
     * timeout, while timeout and web02.timeout stay as they are. A prefixed key with no dot stays
     * whole, since indexOf returns -1 and substring(0) is the full string.
     */
    private String getActualPropertyName(final String inputPropertyName) {
        String actualProperty = null;
        if (inputPropertyName != null && inputPropertyName.startsWith(hostName + "_" + port)) {
            actualProperty = inputPropertyName.substring(inputPropertyName.indexOf(".") + 1);
        } else if (inputPropertyName != null && inputPropertyName.startsWith(hostName)) {
            actualProperty = inputPropertyName.substring(inputPropertyName.indexOf(".") + 1);
        } else {
            actualProperty = inputPropertyName;
        }
        return actualProperty;
    }

    /**
     * If loadConfig throws, the exception leaves before updateSchedule, so the schedule is not
     * changed and the previous map stays live.
     */
    public synchronized void loadConfigScheduled() {
        LOG.debug("ConfigParamCache.loadConfigScheduled() - Scheduled call");
        loadConfig();

        final long initialDelay = Long
                .parseLong(uniqueInstance.getParamValue(ConfigParamCache.CONFIG_GROUP_NAME_CONFIG,
                        ConfigParamCache.CONFIG_NAME_LOAD_INITIAL_DELAY));
        final long interval = Long.parseLong(uniqueInstance.getParamValue(
                ConfigParamCache.CONFIG_GROUP_NAME_CONFIG, ConfigParamCache.CONFIG_NAME_LOAD_INTERVAL));

        // Pushes any changed delay or interval from the database to the running task.
        schedulerService.updateSchedule(initialDelay, interval);
    }

    /**
     * Builds the new config entirely in local maps and only then replaces configGroupMap. On any
     * failure the previous map stays in use and the error is rethrown wrapped.
     */
    public synchronized void loadConfig() {
        LOG.info("ConfigParamCache.loadConfig() - configuration load started ...");

        Connection connection = null;
        ResultSet resultSet = null;
        Statement stmnt = null;
        String sql = null;

        String configGroupName = null;
        String key = null;
        String value = null;

        final Map<String, Map<String, String>> configGroupMapLocal = Collections
                .synchronizedMap(new HashMap<String, Map<String, String>>());

        final Map<String, Map<String, String>> configGroupMapFinal = Collections
                .synchronizedMap(new HashMap<String, Map<String, String>>());

        // Per group, the set of plain property names seen after prefixes are stripped. This set
        // decides which names end up in the final map.
        final Map<String, TreeSet<String>> configGroupMapPropNamesLocal = Collections
                .synchronizedMap(new HashMap<String, TreeSet<String>>());

        try {

            connection = ServerUtility.getResult1DBConnection();

            // The schema name is joined straight onto the table name, with no separator added
            // here. Because rows are ordered by sequence, when two rows share a group and key, the
            // later sequence overwrites the earlier one in the HashMap.
            sql = "SELECT * FROM " + ServerProperties.getResult1SchemaName()
                    + ConfigParamCache.TABLE_NAME_CONFIG_PARAM + " c ORDER BY "
                    + ConfigParamCache.COL_NAME_CNFGN_PARM_SEQ;
            stmnt = connection.createStatement();
            resultSet = stmnt.executeQuery(sql);

            while (resultSet.next()) {
                configGroupName = resultSet.getString(ConfigParamCache.COL_NAME_CONFIG_GROUP_PREFIX);
                key = resultSet.getString(ConfigParamCache.COL_NAME_KEY);
                value = resultSet.getString(ConfigParamCache.COL_NAME_VALUE);

                // Rows with a null group, key or value are skipped entirely, so a null value never
                // overrides anything.
                if (configGroupName != null && key != null && value != null) {
                    getConfigGroupMap(configGroupMapLocal, configGroupName).put(key, value);
                    // The local map keeps the raw key with its prefix, while the set records only
                    // the stripped name.
                    getConfigGroupSetForPropNames(configGroupMapPropNamesLocal, configGroupName)
                            .add(getActualPropertyName(key));
                }
            }

            handleOverrides(configGroupMapLocal, configGroupMapFinal, configGroupMapPropNamesLocal, hostName,
                    port);

            // Only the swap happens under the lock. The assigned map is already complete, so a
            // reader holding the lock sees either the whole old map or the whole new one.
            synchronized (configGroupLock) {
                configGroupMap = configGroupMapFinal;
            }

            LOG.info("ConfigParamCache.loadConfig() - configuration load ended ...");
        } catch (Exception t) {
            LOG.error("ConfigParamCache.loadConfig() - Error", t);
            throw new RuntimeException(t);
        } finally {
            // Closed in reverse order of opening. closeSqlObject logs rather than throws, so a
            // failure closing one object still lets the others close.
            closeSqlObject(resultSet);
            closeSqlObject(stmnt);
            closeSqlObject(connection);
        }
    }
    
    /**
     * Fetches one secret, parses its string as a JSON object, and copies each value, converted
     * with toString, into secretsManagerConfigMap. A missing or empty secret name is a hard
     * failure.
     */
    public synchronized void loadAwsSecretsManagerConfig(){
    	String secretName = ServerProperties.getAwsSecretsManagerSecretName();
    	if(null == secretName || secretName.isEmpty()) {
    		LOG.error("ConfigParamCache.loadAwsSecretsManagerConfig() - Error secretName is null");
    		throw new RuntimeException("ConfigParamCache.loadAwsSecretsManagerConfig() - Error secretName is null");
    	} else {
    		GetSecretValueRequest getSecretValueRequest = new GetSecretValueRequest()
                    								.withSecretId(secretName);
    		GetSecretValueResult getSecretValueResult = null;
    		// Only the listed service exceptions are logged and wrapped here. Any other exception
    		// from the call or the JSON parse propagates as is.
    		try {
				getSecretValueResult = client.getSecretValue(getSecretValueRequest);
				 Map<String, Object> secretMap = JsonifyUtil.unjsonifyTypeReference(getSecretValueResult.getSecretString()); 
				 for (Map.Entry<String, Object> secretEntry : secretMap.entrySet()) {
					 LOG.debug("secretEntry.getKey() {}", secretEntry.getKey());
					 secretsManagerConfigMap.put(secretEntry.getKey(),secretEntry.getValue().toString());
				 }
			} catch (DecryptionFailureException e) {
				LOG.error("ConfigParamCache.loadAwsSecretsManagerConfig() - Error", e);
				throw new RuntimeException(e);
			} catch (InternalServiceErrorException e) {
				LOG.error("ConfigParamCache.loadAwsSecretsManagerConfig() - Error", e);
				throw new RuntimeException(e);
			} catch (InvalidParameterException e) {
				LOG.error("ConfigParamCache.loadAwsSecretsManagerConfig() - Error", e);
				throw new RuntimeException(e);
			} catch (InvalidRequestException e) {
				LOG.error("ConfigParamCache.loadAwsSecretsManagerConfig() - Error", e);
				throw new RuntimeException(e);
			} catch (ResourceNotFoundException e) {
				LOG.error("ConfigParamCache.loadAwsSecretsManagerConfig() - Error", e);
				throw new RuntimeException(e);
			} 
    	}
       
    }
    
    /**
     * Returns the trimmed secret value, or null when the key is absent.
     */
    public String getAwsSecretsManagerParamValue(final String key) {
    	String value = null;
        synchronized (configGroupLock) {

            if (secretsManagerConfigMap.get(key) != null) {
            	value = secretsManagerConfigMap.get(key);
            }
        }
		return value != null ? value.trim() : value;
    }

    /**
     * Looks up a key in its group, falling back to all-group only when the group itself is
     * missing. If group ppv exists but lacks a key, the result is null even when all-group has
     * that key. Values are trimmed, and a missing key gives null.
     */
    public String getParamValue(final String groupName, final String key) {
        String value = null;

        synchronized (configGroupLock) {

            if (configGroupMap.get(groupName) != null) {
                value = configGroupMap.get(groupName).get(key);
            } else if (configGroupMap.get(ConfigParamCache.CONFIG_GROUP_NAME_ALL_GROUP) != null) {
                value = configGroupMap.get(ConfigParamCache.CONFIG_GROUP_NAME_ALL_GROUP).get(key);
            }
        }
        return value != null ? value.trim() : value;
    }

    /**
     * Uses defaultValue only when the lookup gives null, and logs the fallback. The default is
     * trimmed too, and a null default comes back as null.
     */
    public String getParamValue(final String groupName, final String key, final String defaultValue) {
        String value = getParamValue(groupName, key);
        if (null == value) {
            value = defaultValue;
            LOG.info("Assigned defaulValue={} for groupName={} and key={}", defaultValue, groupName, key);
        }
        return value != null ? value.trim() : value;
    }
    
    
    /**
     * For every loaded group that has the key, collects group name to raw value. Values are not
     * trimmed, and an unknown key gives an empty map.
     */
    public Map<String, String> getConfigMap(String key){
    	Map<String, String> values = new HashMap<String, String>();    	
        for (String grpName : configGroupMap.keySet()) {
        	Map<String, String> params = configGroupMap.get(grpName);        	
        	if (params != null && params.containsKey(key)) {
        		String value = params.get(key);
        		values.put(grpName, value);        		
        	}
        }        
        return values;
    }

    /**
     * Get-or-create for a group's inner map. It is used both while building and when writing the
     * final map, so calling it can add an empty group to the map passed in.
     */
    private Map<String, String> getConfigGroupMap(final Map<String, Map<String, String>> configGroupMap,
            final String groupName) {
        if (configGroupMap.get(groupName) == null) {
            configGroupMap.put(groupName, new HashMap<String, String>());
        }

        return configGroupMap.get(groupName);
    }

    /**
     * The same get-or-create for the name sets. TreeSet keeps names sorted, so overrides are
     * resolved in name order.
     */
    private Set<String> getConfigGroupSetForPropNames(final Map<String, TreeSet<String>> configGroupMapPropNames,
            final String groupName) {
        if (configGroupMapPropNames.get(groupName) == null) {
            configGroupMapPropNames.put(groupName, new TreeSet<String>());
        }

        return configGroupMapPropNames.get(groupName);
    }

    /**
     * Resolves each plain property name by precedence: base, then host, then instance, with each
     * later hit replacing the earlier. With host web01 and port 8001, rows timeout=10,
     * web01.timeout=20 and web01_8001.timeout=30 give timeout=30 in the final map; without the
     * instance row the result is 20. Keys prefixed for this host are carried over only under their
     * stripped names, while keys for other hosts keep their full name.
     */
    private synchronized void handleOverrides(final Map<String, Map<String, String>> configGroupMapLocal,
            final Map<String, Map<String, String>> configGroupMapFinal,
            final Map<String, TreeSet<String>> configGroupMapPropNames, final String hostName,
            final String port) {

        Set<String> propNameSet = null;
        String actualPropertyValue = null;
        String value = null;

        for (String groupName : configGroupMapPropNames.keySet()) {
            propNameSet = configGroupMapPropNames.get(groupName);
            for (String propertyName : propNameSet) {
                actualPropertyValue = null;

                // BASE Value
                value = getConfigGroupMap(configGroupMapLocal, groupName).get(propertyName);
                if (value != null) {
                    actualPropertyValue = value;
                    LOG.debug("BASE Value : (config_group_name:{}, {}={})", groupName, propertyName, value);
                }

                // HOST Value
                value = getConfigGroupMap(configGroupMapLocal, groupName).get(hostName + "." + propertyName);
                if (value != null) {
                    actualPropertyValue = value;
                    LOG.debug("HOST Value : (config_group_name:{}, {}={})", groupName,
                            hostName + "." + propertyName, value);
                }

                // INSTANCE Value
                value = getConfigGroupMap(configGroupMapLocal, groupName)
                        .get(hostName + "_" + port + "." + propertyName);
                if (value != null) {
                    actualPropertyValue = value;
                    LOG.debug("INSTANCE Value : (config_group_name:{}, {}={})", groupName,
                            hostName + "_" + port + "." + propertyName, value);
                }

                // Every name in the set gets an entry, so the final map holds exactly the names
                // collected by loadConfig for this group.
                getConfigGroupMap(configGroupMapFinal, groupName).put(propertyName, actualPropertyValue);
            }
        }
    }

    /**
     * Closes a JDBC ResultSet, Statement or Connection and ignores null or any other type. Close
     * failures are logged, never thrown.
     */
    public static void closeSqlObject(final Object o) {

        try {
            if (o != null) {
                if (o instanceof ResultSet) {
                    ((ResultSet) o).close();
                } else if (o instanceof PreparedStatement) {
                    ((PreparedStatement) o).close();
                } else if (o instanceof Statement) {
                    ((Statement) o).close();
                } else if (o instanceof Connection) {
                    ((Connection) o).close();
                }
            }
        } catch (final Exception e) {
            LOG.error("Closing SQL object failed", e);
        }
    }

    /**
     * Returns the live reference, not a copy. A caller holding it keeps the old map after the next
     * reload swaps in a new one.
     */
    public Map<String, Map<String, String>> getConfigGroupMap() {
        return configGroupMap;
    }
}
