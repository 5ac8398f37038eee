package org.synorel.ibt.delivery.server.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the iBT server settings: the properties the server startup publishes as the system
 * property object "ibt.server.properties". A program started outside the server reads them from
 * ibt.server.properties on the class path the first time they are needed.
 */
public class ServerPropertiesBase implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger Log = LoggerFactory.getLogger(ServerPropertiesBase.class);

    /** name of the settings, both as system property object and as file on the class path */
    private static final String SERVER_PROPERTIES = "ibt.server.properties";

    /**
     * @return the server settings
     */
    public static synchronized Properties getServerProperties() {
        Properties props = (Properties) System.getProperties().get(SERVER_PROPERTIES);
        if (props == null) {
            props = new Properties();
            try (InputStream in = ServerPropertiesBase.class.getResourceAsStream("/" + SERVER_PROPERTIES)) {
                if (in != null) {
                    props.load(in);
                } else {
                    Log.error("{} is neither loaded by the server nor on the class path", SERVER_PROPERTIES);
                }
            } catch (IOException e) {
                Log.error("Cannot read {}", SERVER_PROPERTIES, e);
            }
            System.getProperties().put(SERVER_PROPERTIES, props);
        }
        return props;
    }

    /**
     * @param key a property name
     * @return the server setting, or null if it is not set
     */
    public static String getServerPropertyImpl(String key) {
        return getServerProperties().getProperty(key);
    }

    /**
     * Standalone install (e.g. the GRE practice test, whose server runs inside the client): the settings of
     * ${ibt.standalone.installDir}/ibt/cfg/standalone.properties are laid over the server settings, and
     * ibt/cfg/client.properties (read again on each call) are the client settings the server hands out,
     * published as the system property object "ibt.client.properties" as the server start does.
     */
    public static synchronized void loadStandaloneProperties() {
        String installDir = System.getProperty("ibt.standalone.installDir");
        java.io.File file = new java.io.File(installDir + "/ibt/cfg/standalone.properties");
        Properties props = getServerProperties();
        try (InputStream in = new java.io.FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            Log.error("Cannot read the standalone settings {}", file, e);
        }
        Properties clientProps = (Properties) System.getProperties().get("ibt.client.properties");
        if (clientProps == null) {
            clientProps = new Properties();
            System.getProperties().put("ibt.client.properties", clientProps);
        }
        file = new java.io.File(installDir + "/ibt/cfg/client.properties");
        try (InputStream in = new java.io.FileInputStream(file)) {
            clientProps.load(in);
        } catch (IOException e) {
            Log.error("Cannot read the standalone client settings {}", file, e);
        }
    }

    /** @return the iBT system (major) version */
    public static int getSystemVersion() {
        return getInt("ibt.system.version", 0);
    }

    /** @return the subversion of the iBT system */
    public static int getSystemSubversion() {
        return getInt("ibt.system.subversion", 0);
    }

    /** @return the subversion of the package format of the iBT system */
    public static int getSystemPkgSubversion() {
        return getInt("ibt.system.pkg.subversion", 0);
    }

    /**
     * @return the trimmed value of a setting, or defaultValue if it is not set
     */
    protected static String getString(String key, String defaultValue) {
        String value = getServerProperties().getProperty(key);
        return (value == null) ? defaultValue : value.trim();
    }

    /**
     * @return the integer value of a setting, or defaultValue if it is not set or not a number
     */
    protected static int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.error("Property {} = {} is not a number, {} is used", key, value, defaultValue);
            return defaultValue;
        }
    }

    /**
     * @return the long value of a setting, or defaultValue if it is not set or not a number
     */
    protected static long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.error("Property {} = {} is not a number, {} is used", key, value, defaultValue);
            return defaultValue;
        }
    }

    /**
     * @return the comma separated values of a setting (of defaultValue if it is not set), without
     *         blanks; an empty list if there are none
     */
    protected static List<String> getList(String key, String defaultValue) {
        List<String> list = new ArrayList<String>();
        String value = getString(key, defaultValue);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /**
     * @return the "name=value" pairs (comma separated) of a setting; an empty map if it is not set
     */
    protected static Map<String, String> getMap(String key) {
        Map<String, String> map = new HashMap<String, String>();
        for (String item : getList(key, null)) {
            int pos = item.indexOf('=');
            if (pos > 0) {
                map.put(item.substring(0, pos).trim(), item.substring(pos + 1).trim());
            } else {
                map.put(item, item);
            }
        }
        return map;
    }
}
