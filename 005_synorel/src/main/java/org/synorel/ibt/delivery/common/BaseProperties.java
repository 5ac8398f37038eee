package org.synorel.ibt.delivery.common;

import java.util.Properties;

/**
 * Base of the settings classes. A setting is looked up in the loaded settings first, then in the
 * JVM system properties (where the launch arguments are). The loaded settings are the Properties
 * object that a launcher hands over as the system property "ibt.client.properties"; without one
 * they start empty. Values set at run time go to the loaded settings.
 */
public abstract class BaseProperties {

    /** The system property that holds the loaded settings. */
    public static final String CLIENT_PROPERTIES_KEY = "ibt.client.properties";

    private Properties properties;

    public synchronized Properties getProperties() {
        if (properties == null) {
            Object handedOver = System.getProperties().get(CLIENT_PROPERTIES_KEY);
            properties = (handedOver instanceof Properties) ? (Properties) handedOver : new Properties();
        }
        return properties;
    }

    /**
     * @return the value of the setting, or null if it is not set
     */
    public String getPropertyValue(String key) {
        String value = getProperties().getProperty(key);
        return (value != null) ? value : System.getProperty(key);
    }

    public String getStringProperty(String key, String defaultValue) {
        String value = getPropertyValue(key);
        return (value != null) ? value : defaultValue;
    }

    public int getIntProperty(String key, String defaultValue) {
        return Integer.parseInt(getStringProperty(key, defaultValue).trim());
    }

    public long getLongProperty(String key, String defaultValue) {
        return Long.parseLong(getStringProperty(key, defaultValue).trim());
    }

    public boolean getBooleanProperty(String key, String defaultValue) {
        return Boolean.valueOf(getStringProperty(key, defaultValue).trim()).booleanValue();
    }
}
