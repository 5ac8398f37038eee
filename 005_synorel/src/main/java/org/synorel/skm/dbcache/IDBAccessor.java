/*
 * Pairs a JDBC connection with a schema name.
 */
package org.synorel.skm.dbcache;

import java.sql.Connection;

public interface IDBAccessor {
	public Connection getConnection();
	
	public String getSchema();
}
