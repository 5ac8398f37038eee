/*
 * Holds a package schema name and a result1 schema name behind DbSchemaNamesBeanMBean, whose name
 * follows the JMX standard MBean pattern of class name plus MBean. start and stop only print the
 * package schema name to standard output.
 */
package org.synorel.ibt.system.server;

public class DbSchemaNamesBean implements DbSchemaNamesBeanMBean {
    /**
     * @return the packageSchemaName
     */
    @Override
    public String getPackageSchemaName() {
        return packageSchemaName;
    }

    /**
     * @param packageSchemaName
     *            the packageSchemaName to set
     */
    @Override
    public void setPackageSchemaName(String packageSchemaName) {
        this.packageSchemaName = packageSchemaName;
    }

    /**
     * @return the result1SchemaName
     */
    @Override
    public String getResult1SchemaName() {
        return result1SchemaName;
    }

    /**
     * @param result1SchemaName
     *            the result1SchemaName to set
     */
    @Override
    public void setResult1SchemaName(String result1SchemaName) {
        this.result1SchemaName = result1SchemaName;
    }

    @Override
    public void start() {
        System.out.println("Starting with message=" + packageSchemaName);
        
    }

    @Override
    public void stop() {
        System.out.println("Stopping with message=" + packageSchemaName);
        
    }
 
    /**
     * Both names start empty rather than null, so calling start or stop before any setter prints
     * an empty name.
     */
    private String packageSchemaName = "";
    private String result1SchemaName = "";
}
