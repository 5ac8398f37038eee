package org.synorel.ibt.delivery.server.utility;

/**
 * Reading and changing the server settings of a running server (bean ServerPropertiesAccess).
 */
public interface ServerPropertiesAccessIF {

    String getProperty(String name);

    void setProperty(String name, String value);

    void removeProperty(String propName);

    int getSystemVersion();

    String getServerId();
}
