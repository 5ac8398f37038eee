package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sql.BLOB;

import org.synorel.skm.core.common.exception.DBConnectionException;
import org.synorel.skm.core.common.exception.SKMSystemException;
import org.synorel.skm.core.database.exception.DBRecordNotFoundException;
import org.synorel.skm.core.database.exception.DataBaseException;
import org.synorel.skm.core.database.exception.DuplicateRecordFoundException;
import org.synorel.skm.core.database.exception.SKMSQLException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

/**
 * Class for holding Stat Extract definition per Test and Form.
 */
public class SKMStatExtractDefinition implements Serializable,
    StatExtractDefinition {
	/**
	 * component ID.
	 */
	private String strComponentId23;

	/**
	 * Stat Extract Definition in byte array
	 */
	private byte[] statExtractDefinitionByteArray;

	/**
	 * vector of stat definition array.
	 */
	private static Vector definitionCache = new Vector(1, 1);

	/**
	 * vector of component id.
	 */
	private static Vector componentIdCache = new Vector(1, 1);
	/**
	 * Stat extract component IDs keyed by test unit or package ID.
	 */
	private static Hashtable componentIdByKey = new Hashtable(3);

	/**
	 * Returns component ID.
	 * 
	 * @return strComponent23ID.
	 */
	public String getComponentName() {
		return this.strComponentId23;
	}

	/**
	 * Returns staExtrcatDefinitionByteArray. 
	 * 
	 * @return statExtractDefinitionByteArray.
	 */
	public byte[] getStatExtractDefinition() {
		return this.statExtractDefinitionByteArray;
	}

	/**
	 * Constructor.
	 * 
	 * @param accessor Instance of DBAccessor.
	 * @param strComponentid Component Id.
	 * @throws DataBaseException in case problem connecting to database.
	 * @throws SKMSystemException in case of SKMSystemException.
	 */
	public SKMStatExtractDefinition(final IDBAccessor accessor,
			final String strComponentid) throws DataBaseException,
			SKMSystemException {
		strComponentId23 = new String(strComponentid);
		loadDefinition(accessor);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param conn Database connection.
	 * @param schemaName Schema name.
	 * @param strComponentid Component Id.
	 * @throws DataBaseException in case problem connecting to database.
	 * @throws SKMSystemException in case of SKMSystemException.
	 */
	public SKMStatExtractDefinition(final Connection conn,
			final String schemaName, final String strComponentid) 
			throws DataBaseException,
			SKMSystemException {
		strComponentId23 = new String(strComponentid);
		loadDefinition(conn, schemaName);
	}	
	
	/**
	 * Loads the Stat Extract Definition Byte Array into memory.
	 * 
	 * @param accessor IDBAccessor Instance.
	 * @throws DataBaseException in case problem with database.
	 * @throws SKMSystemException in case of SKMSystemException.
	 */
	private void loadDefinition(final IDBAccessor accessor)
		throws DataBaseException, SKMSystemException 
	{
		loadDefinition(accessor.getConnection(), accessor.getSchema()); 
	}
	
	/**
	 * Loads the Stat Extract Definition Byte Array into memory.
	 * 
	 * @param con Database connection.
	 * @param schemaName Schema name.
	 * @throws DataBaseException in case problem with database.
	 * @throws SKMSystemException in case of SKMSystemException.
	 */
	private void loadDefinition(final Connection con, final String schemaName)
		throws DataBaseException, SKMSystemException {
		// The lookup and the load both happen under one lock, so two threads cannot load and
		// append the same component twice.
		synchronized (componentIdCache) {
			for (int index = 0; index < componentIdCache.size(); index++) {
				if (strComponentId23.equals((String) componentIdCache
						.get(index))) {
					statExtractDefinitionByteArray = (byte[]) definitionCache
							.get(index);
					return;
				}
			}

			ResultSet res = null;
			BLOB blobToRead = null;
			String sQuery = "";
			Statement stmt;
			try {
				stmt = con.createStatement();

			} catch (SQLException e) {
				throw new DBConnectionException(
						"Could not craete Statement from Connection.", e);
			}
			try {
				String str = null;

				// Makes sure the schema ends with a dot before it is placed in front of table
				// names.
				if (schemaName.endsWith(".")) {
					str = schemaName;
				} else {
					str = schemaName + '.';
				}
				sQuery = new SKMDbInterface().buildBlobComponentQuery(str,
						strComponentId23);
				res = stmt.executeQuery(sQuery);

				if (null != res && res.next()) {
					blobToRead = (BLOB) res.getBlob(1);
					// BLOB offsets start at 1. The length is cast to int, which limits a
					// definition to 2 GB.
					statExtractDefinitionByteArray = blobToRead.getBytes(1L,
							(int) blobToRead.length());
				}
			} catch (SQLException e) {
				throw new SKMSQLException(e.getErrorCode() + ":"
						+ e.getMessage() + ":SQL-" + sQuery, e);
			} finally {
				if (res != null) {
					try {
						res.close();
					} catch (Exception ignored) {
					}
				}
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception ignored) {
					}
				}

			}
			// A missing row and an empty BLOB are both treated as not found, and neither is
			// cached.
			if (statExtractDefinitionByteArray == null
					|| statExtractDefinitionByteArray.length == 0) {
				throw new DBRecordNotFoundException(
						"Failed to get Start Extract Definition for component: "
								+ this.strComponentId23);
			}
			// The two appends must stay paired to keep the parallel lists aligned by index.
			definitionCache.add(statExtractDefinitionByteArray);
			componentIdCache.add(strComponentId23);
		}

	}
	/**
	 * @param accessor IDBAccessor
	 * @param strTestUnit23Id  TUN ID 
	 * @return Stat extract Id 
	 * @throws DataBaseException exception
	 * @throws SKMSystemException exception
	 */
	public static String getStatExtractComponentId(final IDBAccessor accessor,
			final String strTestUnit23Id) throws DataBaseException,
			SKMSystemException {
		String strStatExtractComId = null;
		Statement dbStatement = null;
		ResultSet resultSet = null;
		synchronized (componentIdByKey) {
			try {
				strStatExtractComId = (String) componentIdByKey
						.get(strTestUnit23Id);
				if (strStatExtractComId != null) {

					return strStatExtractComId;
				}
				InterfaceSKMDbInterface skmDbInterfaceObj = new SKMDbInterface();
				String schemaName = accessor.getSchema();

				if (!schemaName.endsWith(".")) {
					schemaName = schemaName + ".";
				}

				try {
					dbStatement = accessor.getConnection().createStatement();
				} catch (SQLException e) {
					throw new DBConnectionException(
							"Could not craete Statement from Connection.", e);
				}
				if (dbStatement == null) {
					throw new DBConnectionException(
							"DB Statement is null ");
				}
				// Characters 18 to 20 give the id type. TUN is used directly, and PKG is first
				// mapped to its test unit. Any other type ends in DBRecordNotFoundException.
				String tunId = strTestUnit23Id.substring(17, 20);
				String testUnitId = null;
				if (tunId.equals("TUN")) {
					testUnitId = strTestUnit23Id;
				} else if (tunId.equals("PKG")) {

					String query = skmDbInterfaceObj
							.getTUNIdForPKGId(schemaName,
									toSqlStringLiteral(strTestUnit23Id));
					try {
						resultSet = dbStatement.executeQuery(query);
						if (resultSet != null && resultSet.next()) {
							testUnitId = resultSet.getString(1);
						}

					} catch (SQLException e) {
						throw new SKMSQLException("No TUN Id found for ID: "
								+ strTestUnit23Id + " db error occured\n"
								+ "SQL:-" + query + " :Error Code:"
								+ e.getErrorCode() + " ,SQL State:"
								+ e.getSQLState(), e);
					} finally {
						if (resultSet != null) {
							try {
								resultSet.close();
							} catch (Exception ignored) {
							}
						}
					}

				}
				if (testUnitId == null) {
					throw new DBRecordNotFoundException(
							"No TUN Id found for ID: " + strTestUnit23Id);
				}
				int count = 0;

				String query = skmDbInterfaceObj
						.buildTestUnitComponentListQuery(schemaName,
								testUnitId);
				try {
					// The same Statement is executed again, which closes any earlier result set on
					// it.
					resultSet = dbStatement.executeQuery(query);
					while (resultSet != null && resultSet.next()) {
						String id = resultSet.getString(1);
						if (id.substring(17, 20).equalsIgnoreCase("XSE")) {

							strStatExtractComId = id;
							count++;
						}
					}
				} catch (SQLException e) {
					throw new SKMSQLException(
							"Unable to get Stat Extract Comoponent for TUN ID: "
									+ testUnitId
									+ ":SQL-"
									+ query
									+ " \nError Code:"
									+ e.getErrorCode()
									+ " ,SQL State:" + e.getSQLState(), e);
				}

				
				// Exactly one XSE component must exist. Zero also fails with this exception type.
				// Only a successful lookup is cached, keyed by the original TUN or PKG id.
				if (count != 1) {
					throw new DuplicateRecordFoundException("Found "
							+ Integer.toString(count)
							+ " Stat Extract Definition components.");
				}
				componentIdByKey.put(strTestUnit23Id,strStatExtractComId);
			} finally {
				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Exception ignored) {
					}
				}
				if (dbStatement != null) {
					try {
						dbStatement.close();
					} catch (Exception ignored) {
					}
				}
			}
			return strStatExtractComId;
		}
	}

	/**
	 * @param value text to quote
	 * @return value as a quoted SQL string literal
	 */
	private static String toSqlStringLiteral(final String value) {
		// Doubling each single quote keeps the value inside the literal. For example, O'X becomes
		// 'O''X'.
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * @param index index of the cached definition to remove
	 */
	private static void removeCachedDefinition(final int index) {
		synchronized (definitionCache) {
			definitionCache.remove(index);
		}
	}
	
	/**
	 * To clear the Cache.
	 */
	public static void clearCache() {
		// definitionCache is cleared under the componentIdCache lock, which keeps the two lists in
		// step.
		synchronized (componentIdCache) {
			definitionCache.clear();
			componentIdCache.clear();
		}
		synchronized (componentIdByKey) {
			componentIdByKey.clear();
        }
    }
	/**
	 * @param skmTestUnitComponents SKMTestUnitComponents object.
	 * @throws SKM90DataNotFoundException exception.
	 */
	public static void clearCache(final SKMTestUnitComponents skmTestUnitComponents)
	    throws SKM90DataNotFoundException 
	{
		
		// Both the test-unit key and the origin-package key are dropped, since either one may have
		// been used to cache the id.
		synchronized (componentIdByKey) 
		{
			if (skmTestUnitComponents.getTestUnitID23() != null) 
			{
				componentIdByKey.remove(skmTestUnitComponents.getTestUnitID23());
			}
			if (skmTestUnitComponents.getOriginTestPkgId23() != null)
            {
				componentIdByKey.remove(skmTestUnitComponents.getOriginTestPkgId23());
			}
		}
		synchronized (componentIdCache) 
		{

			StatExtractDefinition statExtractDefinition = null;
			try 
			{
				if (skmTestUnitComponents.getStatExtract() == null) 
				{
					return;
				}
				statExtractDefinition = skmTestUnitComponents
						.getStatExtract();
			} 
			catch (SKM90DataNotFoundException e) 
			{
				throw new SKM90DataNotFoundException(
						"Unable to get Stat Extract Definition Comoponent: "
								+ e.getMessage());
			}

			for (int index = 0; index < componentIdCache.size(); index++) 
			{
				if (componentIdCache.get(index).equals(
						statExtractDefinition.getComponentName())) {
					// The definition is removed before the id at the same index, while the
					// componentIdCache lock is held, so the lists never go out of alignment. The
					// loop stops after the first match because ids are added only once.
					removeCachedDefinition(index);
					componentIdCache.remove(index);
					break;
				}
			}
		}

	}
}
