/*
 * Supplies Result1 connections and the Result1 schema name from the server-wide ServerUtility and
 * ServerProperties, so subclasses can build and run queries against that database without their
 * own configuration.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.sql.Connection;

import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

public abstract class Result1AccessBase extends DataBaseAccessBase
{


    protected Connection getConnection()
    {
        return ServerUtility.getResult1DBConnection();
    }

    
    protected String getSchemaName()
    {
        return ServerProperties.getResult1SchemaName();
    }
}
