package org.synorel.ibt.system.server;

/**
 * Management interface for DbSchemaNamesBean; its getters and setters are the attributes exposed
 * over JMX.
 */
public interface DbSchemaNamesBeanMBean {
    /**
     * @return the packageSchemaName
     */
    public String getPackageSchemaName();

    /**
     * @param packageSchemaName
     *            the packageSchemaName to set
     */
    public void setPackageSchemaName(String packageSchemaName);

    /**
     * @return the result1SchemaName
     */
    public String getResult1SchemaName();

    /**
     * @param result1SchemaName
     *            the result1SchemaName to set
     */
    public void setResult1SchemaName(String result1SchemaName);

    /**
     * Lifecycle hooks called by the container hosting the bean.
     */
    public void start();

    public void stop();

}
