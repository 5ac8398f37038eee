/*
 * Declares the management interface for the schema-name bean: a getter and setter pair for each
 * schema name, plus start and stop calls. It matches the implementing class member for member.
 */
package org.synorel.ibt.system.server;

public abstract interface DbSchemaNamesBeanMBean {
    public abstract String getPackageSchemaName();

    public abstract void setPackageSchemaName(String pkgSchema);

    public abstract String getResult1SchemaName();

    public abstract void setResult1SchemaName(String resultSchema);

    public abstract String getSkmSchemaName();

    public abstract void setSkmSchemaName(String skmSchema);

    public abstract String getStnSchemaName();

    public abstract void setStnSchemaName(String stnSchema);
    
    public abstract void start();

    public abstract void stop();
}
