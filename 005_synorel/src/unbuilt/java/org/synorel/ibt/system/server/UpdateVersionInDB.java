package org.synorel.ibt.system.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdateVersionInDB {

   private static final Logger logger = LoggerFactory.getLogger(UpdateVersionInDB.class);

	public static final String TBL_APLCTN_VRSN = "APLCTN_VRSN";

	public static final String FLD_APP_VERSION = "APLCTN_VRSN_CDE";

	public static final String FLD_APP_NAME = "APLCTN_VRSN_NAM";

	public static final String FLD_BLOB = "APLCTN_VRSN_BLOB";

	/** Field that stores Obfuscation Mapping. */
	public static final String FLD_MAP = "APLCTN_VRSN_OBFS_MAP_BLOB";

	/**
	 * Separates the mapping.ibt resource from the mapping_standalone.ibt
	 * resource when both are contained in the obfuscation map field.
	 */
	public static final String OBFUS_MAP_SEPARATOR = "---OBFUS_MAP_SEPARATOR---";

	public UpdateVersionInDB() {

	}

	/**
	 * The description records the insert time; the connection is always closed afterwards.
	 */
	public static void updateVersion(int packageVersion, Connection conn) throws Exception {
		saveVersionRecord(packageVersion, ("Auto-inserted on [" + new Date() + "]"), conn);
	}

	/** Inserts a new version record with the obfuscation map unless a record
	 * for the version already exists; the connection is closed afterwards. */
	static void saveVersionRecord(int packageVersion, String description, Connection conn) throws Exception {

		// The map is loaded before querying, so a resource read error is raised before the
		// database is touched.
		String obfusMap = loadObfuscationMap();

		String sql = "";
		Statement cStmt = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			cStmt = conn.createStatement();
			// The schema name is prepended directly to the table name, so it must include its
			// trailing dot or be empty.
			sql = "SELECT " + FLD_APP_VERSION + " FROM " + ServerProperties.getResult1SchemaName() +  TBL_APLCTN_VRSN + " WHERE " + TBL_APLCTN_VRSN
					+ "." + FLD_APP_VERSION + "=" + packageVersion;
			rs = cStmt.executeQuery(sql);

			if (!rs.next()) {

				if ("Missing Obfuscation resources".equals(obfusMap)) {
					String msg = "No record exists for version: " + packageVersion + ", but the current jars are not obfuscated. "
								+ "Please start the IBT Server using obfuscated jars in order to create an obfuscated version record.";
					logger.info(msg);
					throw new IllegalStateException(msg);
				}

				// we have a new version
				logger.info("App Version Info to be inserted:\nDB: {}\n\t\tVersion: {}\n\t\tName: {}\n\t\tMap:{}..."
						, new Object[] { conn.getCatalog(), packageVersion, description, obfusMap.substring(0, Math.min(50, obfusMap.length() - 1)) });
				// Only the map goes through a bind parameter; the version is an int and the
				// description is quoted by the helper.
				sql = "INSERT INTO "+ ServerProperties.getResult1SchemaName() + TBL_APLCTN_VRSN + " (" + FLD_APP_VERSION + "," + FLD_APP_NAME + ","
						+ FLD_MAP + ") VALUES (" + packageVersion + ","
						+ StringHelper.sqlQuoteString(description) + ", ?)";
				pStmt = conn.prepareStatement(sql);
				// Stored in the platform default charset.
				pStmt.setBytes(1, obfusMap.getBytes());
				pStmt.execute();
			} else {			
				logger.info("Application version info already exists in db for version {}", packageVersion);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Exception("Error modifying version table. SQL: " + sql, e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (cStmt != null)
					cStmt.close();
				if (pStmt != null)
					pStmt.close();
				// The caller's connection is closed even on success, so it cannot be reused.
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new Exception("Error closing DBConnection.", e);
			}
		}
	}

	public static final class ObfusResourceException extends Exception {
		private ObfusResourceException(String resourcePath, Throwable cause) {
			super("Error reading obfuscation resource: " + resourcePath, cause);
		}
	}

	/**
	 * Loads the obfuscation mapping file, mapping.ibt, and the standalone
	 * obfuscation mapping file, mapping_standalone.ibt, both from the same
	 * package path as this class. If the mapping_standalone.ibt does not exist, it
	 * is ignored but if the mapping.ibt file does not exist an error message is
	 * printed and the string Missing Obfuscation resources is returned. The
	 * mapping_standalone.ibt contents are appended to the mapping.ibt
	 * contents, separated by OBFUS_MAP_SEPARATOR.
	 */
	static String loadObfuscationMap() throws ObfusResourceException {
		String resourcePath = buildResourcePath("mapping.ibt");
		InputStream resourceStream = getResourceStream(resourcePath);
		String obfusMap;
		if (resourceStream == null) {
			String missingMessage = "Missing Obfuscation resources";
			System.out.println("************* Missing obfuscation resource: "
					+ resourcePath);
			return missingMessage;
		} else {
			obfusMap = readResourceAndClose(resourceStream, resourcePath);
		}

		resourcePath = buildResourcePath("mapping_standalone.ibt");
		resourceStream = getResourceStream(resourcePath);
		if (resourceStream == null) {
			System.out.println("*****(Ignoring) Missing standalone obfuscation resource: "
					+ resourcePath);
			// With no standalone resource the map is just mapping.ibt, with no separator added.
			obfusMap += "";
		} else {
			obfusMap += OBFUS_MAP_SEPARATOR + readResourceAndClose(resourceStream, resourcePath);
		}

		return obfusMap;
	}

	/**
	 * Reads the given resource stream and then closes it by calling
	 * <code>readResourceText(resourceStream, resourcePath)</code> and wrapping
	 * such a call in a <code>try..finally()</code> block that closes the
	 * resourceStream.  If the resourceStream cannot be closed, then the error
	 * is printed and the obfuscation map is unaltered.  However, if the
	 * buffered reader cannot be read from and a exception results, then it is
	 * passed along to the caller.
	 */
	private static String readResourceAndClose(InputStream resourceStream, String resourcePath) throws ObfusResourceException {
		try {
			return readResourceText(resourceStream, resourcePath);
		} finally {
			// The try..finally() reports close() errors while still allowing exceptions
			// thrown while reading to pass up the calling stack.
			try {
				resourceStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// Still return obfus map even if error closing stream.
			}
		}
	}

	private static String buildResourcePath(String resourceFilename) {
		// Example: this package gives "org/synorel/ibt/system/server/mapping.ibt", looked up on the
		// classpath.
		return UpdateVersionInDB.class.getPackage().getName().replace('.', '/') + "/" + resourceFilename;
	}

	private static InputStream getResourceStream(String resourcePath) {
		return UpdateVersionInDB.class.getClassLoader().getResourceAsStream(resourcePath);
	}

	/** 
	 * Reads the entire resourceStream into a string buffer and returns the String.
	 * 
	 * @throws ObfusResourceException If unable to read from the stream. The message
	 * included in the exception uses the resourcePath.
	 */
	static String readResourceText(InputStream resourceStream, String resourcePath) throws ObfusResourceException {
		BufferedReader bReader = new BufferedReader(new InputStreamReader(resourceStream));
		StringBuffer obfusMap = new StringBuffer("");
		String nextLine = null;
		try {
			while ((nextLine = bReader.readLine()) != null) {
				// Every line, the last included, ends with "\n", whatever line endings the source
				// used.
				obfusMap.append(nextLine + "\n");
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new ObfusResourceException(resourcePath, ioe);
		} finally {
			try {
				bReader.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return obfusMap.toString();
	}
}
