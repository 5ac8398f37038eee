/*
 * Exports one package's components from an Oracle database into a directory tree on disk. main
 * passes a package id and an output directory to buildDataStructure. That method clears any
 * earlier output, lists the package's components whose code contains CTL, and for each one gathers
 * its own row plus every row reachable through the dependency table. Each row's payload is read
 * from the fourth selected column and inflated when a compressed size is stored. It is then
 * written as a file named after its component code, inside a folder named from part of the top
 * component's code.
 */
package org.synorel.ibt.delivery.server.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Inflater;

public class PackageDataUtility {
	// the package database, settings of the program (system properties) with the given defaults
	private String dbURL = System.getProperty("ibt.delivery.server.sourcedb.url", "jdbc:oracle:thin:@localhost:1526/ibtd");
	private String dbUser = System.getProperty("ibt.delivery.server.sourcedb.username", "PKGUSER");
	private String dbPassword = System.getProperty("ibt.delivery.server.sourcedb.password", "CHANGE_ME");
	/**
	 * The trailing dot lets the schema be put directly in front of table names in every SQL
	 * string.
	 */
	private String dbSchema = System.getProperty("ibt.delivery.server.sourcedb.schema", "IBTPKGSB") + ".";

	/**
	 * Component types, taken from characters 17 to 19 of a code, whose dependency rows are never
	 * queried; fillWithChildrenComponents treats them as leaves and stops there.
	 */
	private static Set<String> noChildCompTypeSet = new HashSet<String>();
	static {
		noChildCompTypeSet.add("AXX");
		noChildCompTypeSet.add("VXX");
		noChildCompTypeSet.add("GXX");
		noChildCompTypeSet.add("IXX");
		noChildCompTypeSet.add("FMT");
		noChildCompTypeSet.add("GIF");
		noChildCompTypeSet.add("JPG");
		noChildCompTypeSet.add("OGG");
		noChildCompTypeSet.add("PNG");
	}

	public static void main(String[] args) {
		// package id and output directory may be given as arguments
		new PackageDataUtility().buildDataStructure(args.length > 0 ? args[0] : "TELXMLISD00045000PKG001",
				args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Any exception is printed and ends the run, and the finally block closes the connection
	 * whether or not the run succeeded.
	 */
	private void buildDataStructure(String pkgId, String sourceLocation) {
		Connection conn = null;
		try {
			File pkgDir = new File(sourceLocation, pkgId);
			// remove any previous output of this package
			if (pkgDir.exists()) {
				Path path = Paths.get(sourceLocation + "/" + pkgId);
				// Files are deleted first and each directory only after its contents, because
				// Files.delete fails on a directory that is not empty.
				Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
						Files.delete(file);
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
						Files.delete(dir);
						return FileVisitResult.CONTINUE;
					}
				});
			}
			// mkdir returns false if the directory could not be made, for example when
			// sourceLocation does not exist; the printout shows that result.
			System.out.println("Create the directory [" + pkgId + "] = " + pkgDir.mkdir());
			Class.forName("oracle.jdbc.driver.OracleDriver");
			conn = DriverManager.getConnection(dbURL, dbUser, dbPassword);
			// getAllComponent prints and swallows query errors, so a failed query gives an empty
			// list and the run reports zero components.
			List<String> compIdList = getAllComponent(conn, pkgId);
			System.out.println("Building " + compIdList.size() + " components");
			for (int i = 0; i < compIdList.size(); i++) {
				String compId = compIdList.get(i);
				System.out.println("Building " + compId + " (" + (i + 1) + " of " + compIdList.size() + ") ......");
				List<ComponentData> compList = readCompDataXref(conn, pkgId, compId);
				// A null list means a child query or read threw; the loop stops here, so the
				// components after this one are not built.
				if (compList == null) {
					System.out.println("Unable to build the component " + compId);
					break;
				}
				// The folder name is the eight characters at indices 6 to 13 of the code; a code
				// shorter than 14 characters throws and ends the run.
				String accName = compId.substring(6, 14);
				File compDir = new File(pkgDir, accName);
				compDir.mkdir();
				String type;
				for (ComponentData compData : compList) {
					// The three characters at indices 17 to 19 serve as both the type test and the
					// file extension.
					type = compData.getCompId().substring(17, 20);
					// CTL and FMT files go directly in the component folder; every other type goes
					// in a shared resource subfolder.
					if (type.equalsIgnoreCase("CTL") || type.equalsIgnoreCase("FMT")) {
						// getData can be null when inflation did not give the expected size, and
						// write then throws, which ends the whole run.
						byte[] data = compData.getData();
						File file = new File(compDir, compData.getCompId() + "." + type);
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					} else {
						File resourceDir = new File(compDir, "resource");
						if (!resourceDir.exists()) {
							resourceDir.mkdir();
						}
						byte[] data = compData.getData();
						File file = new File(resourceDir, compData.getCompId() + "." + type);
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
				}
				System.out.println("Building " + compId + " is completed");
			}
			System.out.println("Done, total " + compIdList.size() + " components");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the codes of the package's components that contain CTL; on an error it returns
	 * whatever was collected before the error, possibly nothing.
	 */
	private List<String> getAllComponent(Connection conn, String pkgId) {
		Statement stmt = null;
		ResultSet resultSet = null;
		List<String> resultList = new ArrayList<String>();
		String sql;
		try {
			sql = "SELECT TST_CMPNT_CDE FROM " + dbSchema + "TST_CMPNT WHERE TST_PKG_CDE = '" + pkgId
					+ "' AND TST_CMPNT_CDE like '%CTL%'";
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery(sql);
			while (resultSet.next()) {
				resultList.add(resultSet.getString("TST_CMPNT_CDE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}

	/**
	 * Returns the component's own row first, if one was found, followed by the rows of all its
	 * descendants; returns null only if the descendant query or a read throws.
	 */
	private List<ComponentData> readCompDataXref(Connection conn, String pkgId, String compId) {
		List<ComponentData> dataList = new ArrayList<ComponentData>();
		ComponentData componentData = readComponentTable(conn, pkgId, compId);
		if (componentData != null) {
			dataList.add(componentData);
		}
		Map<String, String> compMap = new HashMap<String, String>();
		// compMap maps each descendant code to its direct parent code; a code reached from two
		// parents keeps the parent stored last.
		fillWithChildrenComponents(conn, pkgId, compId, compMap);
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			if (compMap.size() > 0) {
				List<String> compIdList = new ArrayList<String>(compMap.keySet());
				stmt = conn.createStatement();
				// With children A and B this builds WHERE TST_PKG_CDE='p' AND (TST_CMPNT_CDE='A'
				// OR TST_CMPNT_CDE='B'); rows come back in database order, not map order.
				String sqlWhere = "WHERE TST_PKG_CDE='" + pkgId + "' AND (TST_CMPNT_CDE='" + compIdList.get(0) + "'";
				for (int i = 1; i < compIdList.size(); i++) {
					sqlWhere += " OR TST_CMPNT_CDE='" + compIdList.get(i) + "'";
				}
				sqlWhere += ")";
				String sqlString = "SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO,TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_BLOB_TXT FROM " + dbSchema
						+ "TST_CMPNT " + sqlWhere;
				resultSet = stmt.executeQuery(sqlString);
				while (resultSet.next()) {
					String ctlCompId = resultSet.getString("TST_CMPNT_CDE").trim();
					int compressedSize = resultSet.getInt("TST_CMPNT_CMPRS_SZ_NO");
					int unCompressedSize = resultSet.getInt("TST_CMPNT_UCMPRS_SZ_NO");
					// The lookup uses the trimmed code, so parentId is null when compMap holds
					// that code in another form.
					String parentId = compMap.get(ctlCompId);
					byte[] data;
					// A nonzero compressed size means the stored bytes are deflated, so that many
					// bytes are read and then inflated; otherwise the uncompressed size of raw
					// bytes is read.
					if (compressedSize != 0) {
						data = readBytes(4, resultSet, compressedSize);
						data = uncompressData(data, unCompressedSize);
					} else {
						data = readBytes(4, resultSet, unCompressedSize);
					}
					dataList.add(new ComponentData(parentId, ctlCompId, data));
				}
				resultSet.close();
				stmt.close();
			}
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the single row for compId and returns it with a null parent; returns null when no row
	 * matches or when reading throws.
	 */
	private ComponentData readComponentTable(Connection conn, String pkgId, String compId) {
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			stmt = conn.createStatement();
			String sqlString = "SELECT TST_CMPNT_CDE,TST_CMPNT_CMPRS_SZ_NO,TST_CMPNT_UCMPRS_SZ_NO,TST_CMPNT_BLOB_TXT FROM " + dbSchema
					+ "TST_CMPNT WHERE TST_PKG_CDE = '" + pkgId + "' AND TST_CMPNT_CDE = '" + compId + "'";
			resultSet = stmt.executeQuery(sqlString);
			if (resultSet.next()) {
				int compressedSize = resultSet.getInt("TST_CMPNT_CMPRS_SZ_NO");
				int unCompressedSize = resultSet.getInt("TST_CMPNT_UCMPRS_SZ_NO");
				byte[] data;
				if (compressedSize != 0) {
					data = readBytes(4, resultSet, compressedSize);
					data = uncompressData(data, unCompressedSize);
				} else {
					data = readBytes(4, resultSet, unCompressedSize);
				}
				return new ComponentData(null, compId, data);
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks the dependency tree depth first; all child rows at one level are read into childList
	 * before recursing, so each query's rows are consumed before nested queries run on the same
	 * connection.
	 */
	private void fillWithChildrenComponents(Connection conn, String pkgId, String compId, Map<String, String> compMap) {
		if (noChildCompTypeSet.contains(compId.substring(17, 20))) {
			return;
		}
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			stmt = conn.createStatement();
			String sqlString = "SELECT TST_CMPNT_CDE FROM " + dbSchema + "TST_CMPNT_DEP WHERE TST_PKG_CDE_P='" + pkgId
					+ "' AND TST_CMPNT_CDE_P='" + compId + "' ORDER BY TST_CMPNT_CDE";
			resultSet = stmt.executeQuery(sqlString);
			List<String> childList = new ArrayList<String>();
			while (resultSet.next()) {
				String componentId = resultSet.getString("TST_CMPNT_CDE");
				compMap.put(componentId, compId);
				childList.add(componentId);
			}
			for (String childId : childList) {
				fillWithChildrenComponents(conn, pkgId, childId, compMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads len bytes from column pos; if the stream ends early, the unread tail stays zero, and a
	 * len of 0 gives an empty array.
	 */
	private byte[] readBytes(int pos, ResultSet rs, int len) throws Exception {
		byte[] byteArray = new byte[len];
		InputStream byteStream = rs.getBinaryStream(pos);
		// a single read may return fewer bytes than requested
		int offset = 0;
		while (offset < len) {
			int count = byteStream.read(byteArray, offset, len - offset);
			if (count < 0) {
				break;
			}
			offset += count;
		}
		byteStream.close();
		return byteArray;
	}

	/**
	 * The buffer is 20 bytes larger than expected, so extra output shows up as a size mismatch.
	 * With uncompSize 100, a 100-byte result returns 100 bytes and a 105-byte result returns null;
	 * a result of 0 bytes also returns null.
	 */
	private byte[] uncompressData(byte[] data, int uncompSize) {
		try {
			byte[] buffer = new byte[uncompSize + 20];
			Inflater inf = new Inflater();
			inf.setInput(data);
			int actual = inf.inflate(buffer);
			inf.end();
			if (actual != uncompSize) {
				return null;
			}
			byte[] unCompressedData = null;
			if (actual > 0) {
				unCompressedData = new byte[actual];
				System.arraycopy(buffer, 0, unCompressedData, 0, actual);
			}
			return unCompressedData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * One exported row: the parent code (null for the top component), the component code and the
	 * payload bytes.
	 */
	private class ComponentData {
		private String parentId;
		private String compId;
		private byte[] data;

		public ComponentData(String parentId, String compId, byte[] data) {
			this.parentId = parentId;
			this.compId = compId;
			this.data = data;
		}

		public String getParentId() {
			return parentId;
		}

		public String getCompId() {
			return compId;
		}

		public byte[] getData() {
			return data;
		}
	}
}
