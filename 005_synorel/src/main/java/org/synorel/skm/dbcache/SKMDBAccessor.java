package org.synorel.skm.dbcache;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

import org.synorel.skm.exception.SKM90Exception;

public class SKMDBAccessor implements IDBAccessor
{
	/**
	 * One accessor is shared per distinct server, user, password and schema combination. Access to
	 * the list is synchronized on the list itself.
	 */
	private static Vector accessors = new Vector(2, 2);
	private String server;
	private String user;
	private String pwd;
	private String schema;
	private Connection connection;
	
	/**
	 * @see org.synorel.skm.dbcache.IDBAccessor#getConnection()
	 */
	public Connection getConnection() 
	{
		return connection;
	}	
	
	/**
	 * @see org.synorel.skm.dbcache.IDBAccessor#getSchema()
	 */
	public String getSchema() 
	{
		return schema;
	}	

	public String getServer() {
		return server;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	/** 
	 * Hidden constructor.
	 * @param server connection URL
	 * @param user database user
	 * @param pwd database password
	 * @param schema database schema
	 */
	private SKMDBAccessor(String server, String user, String pwd, String schema) throws SKM90Exception
	{
		super();
		try {
			this.server = server;
			this.user = user;
			this.pwd = pwd;
			this.schema = schema;
			this.connection =
				DriverManager.getConnection(this.server, this.user, this.pwd);
			// Autocommit is off, so callers sharing this connection must commit or roll back their
			// own work.
			connection.setAutoCommit(false);			
		} catch (SQLException e) {
			throw new SKM90Exception(
				"Could not get a new Connection from Driver Manager: "
					+ e.toString());
		}
	}

	/**
	 * It is called by readers (clients) to get an instance of SKMDBAccessor
	 * @return An instance of SKMDBAccessor. It will return null if parameters passed is not valid
	 * @throws SKM90Exception
	 */
	public static SKMDBAccessor getDBAccessor(String server, String user, String pwd, String schema)
		throws SKM90Exception
	{
		SKMDBAccessor accessor = null;
		// Any null argument yields null instead of an exception.
		if (server == null || user == null || pwd == null || schema == null)
		{
			return accessor;
		}
		else
		{
			synchronized (SKMDBAccessor.accessors)
			{
				for (int i = 0; i < accessors.size(); i++)
				{
					accessor = (SKMDBAccessor) accessors.get(i);
					if (accessor.getServer().equals(server) && accessor.getUser().equals(user)
							&& accessor.getPwd().equals(pwd) && accessor.getSchema().equals(schema))
						return accessor;
				}
				// make sure the oracle driver is registered
				if (SKMDBAccessor.accessors.isEmpty())
				{
					try
					{
						DriverManager.registerDriver(
							new OracleDriver());

					}
					catch (SQLException e)
					{
						throw new SKM90Exception(
							"Could not register OracleDriver: " + e.toString());
					}
				}
				accessor = new SKMDBAccessor(server, user, pwd, schema);
				accessors.add(accessor);
				return accessor;
			}
		}
	}

}
