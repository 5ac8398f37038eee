/*
 * Records an application version row in the APLCTN_VRSN table, with a map text read from classpath
 * resources beside this class. updateVersion stamps a name with the current time and passes it to
 * updateDB. updateDB builds the map first, then looks up the version code: it returns if a row
 * exists, and otherwise inserts the version, name and map bytes. buildMap reads the required
 * mapping.ibt and, if present, appends mapping_standalone.ibt after OBFUS_MAP_SEPARATOR. A second
 * group of helpers walks a directory for jars and turns each manifest's specification version into
 * a name=version line.
 */
package org.synorel.ibt.system.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inserts the application version record, together with its obfuscation map, into the
 * application DB if no record exists for that version yet.
 */
public final class UpdateVersionInDB {
    private static final Logger LOG = LoggerFactory.getLogger(UpdateVersionInDB.class);

    /**
     * Table and column names concatenated directly into the SQL text built in updateDB.
     */
    public static final String TBL_APLCTN_VRSN = "APLCTN_VRSN";
    public static final String FLD_APP_VERSION = "APLCTN_VRSN_CDE";
    public static final String FLD_APP_NAME = "APLCTN_VRSN_NAM";
    public static final String FLD_BLOB = "APLCTN_VRSN_BLOB";
    public static final String FLD_MAP = "APLCTN_VRSN_OBFS_MAP_BLOB";
    /**
     * Both files are looked up in this class's package directory on the classpath; the first is
     * required, the standalone one optional.
     */
    static final String OBFUS_MAP_FILENAME = "mapping.ibt";
    static final String OBFUS_MAP_STANDALONE_FILENAME = "mapping_standalone.ibt";
    /**
     * Marks where the main map text ends and the standalone map text begins within the stored
     * value; it is left out when the standalone resource is absent.
     */
    public static final String OBFUS_MAP_SEPARATOR = "---OBFUS_MAP_SEPARATOR---";

    /**
     * Returned by buildMap in place of map text when mapping.ibt is not found; updateDB compares
     * against it by value to log a notice, but still inserts it as the map.
     */
    static final String MISSING_OBFUS_INFO = "Missing Obfuscation resources";

    /**
     * Call to update the version in the DB.
     */
    public static void updateVersion(int newVersion, Connection conn) throws Exception {
        //update db
        updateDB(newVersion, "Auto-inserted on [" + (new java.util.Date()) + "]", conn);
    }

    /**
     * Closes conn in its finally block in every outcome, including the early return when the row
     * exists, so callers must not use the connection afterwards. buildMap runs before the lookup,
     * so an unreadable resource throws ObfusResourceException even when nothing would be inserted.
     */
    static void updateDB(int newVersion, String newName, Connection conn) throws Exception {
        String newMap = buildMap();
        String sql = "";
        Statement stmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            //STEP 1: see if a record exists.
            sql = "SELECT " + FLD_APP_VERSION + " FROM " + ServerProperties.getResult1SchemaName() + TBL_APLCTN_VRSN + " WHERE " + TBL_APLCTN_VRSN + "." + FLD_APP_VERSION + "=" + newVersion;
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                //exists
                LOG.info("Application version info already exists in db for version {}", newVersion);
                return;
            } else {
                String msg;
                // A missing required map does not stop the insert: the row is still written with
                // the marker text, and the message asks for a restart with the proper jars so that
                // a real map is recorded.
                if (MISSING_OBFUS_INFO.equals(newMap)) {
                    msg = "No record exists for version: " + newVersion + ", but the current jars are not obfuscated."
                        + " Please start the IBT Server using obfuscated jars in order to create an obfuscated version record.";
                    LOG.info(msg);
                }

                //New record..
                LOG.info("App Version Info to be inserted:\n" +
                        "DB: {}\n\t\t" +
                        "Version: {}\n\t\t" +
                        "Name: {}\n\t\t" +
                        "Map:{}...",
                        conn.getCatalog(), newVersion, newName, newMap.substring(0, Math.min(50, newMap.length() - 1)));
                // The version is an int and the name goes through sqlQuoteString, so only the map
                // is bound as a parameter.
                sql = "INSERT INTO " + ServerProperties.getResult1SchemaName() + TBL_APLCTN_VRSN + " (" + FLD_APP_VERSION + "," + FLD_APP_NAME + "," + FLD_MAP + ") VALUES (" + newVersion + "," + StringHelper.sqlQuoteString(newName) + ", ?)";
            }
            // Only the insert path reaches this point; the single placeholder receives the map
            // encoded as bytes in the platform default charset.
            pstmt = conn.prepareStatement(sql);
            pstmt.setBytes(1, newMap.getBytes());
            pstmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            // The message carries the last SQL text assigned, which shows whether the lookup or
            // the insert failed.
            throw new Exception("Error modifying version table. SQL: " + sql, e);
        } finally {
            // Closes the result set, the query statement, the insert statement and then the
            // connection, in that order; a close failure is wrapped as "Error closing
            // DBConnection."
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
                throw new Exception("Error closing DBConnection.", e1);
            }
        }
    }

    /**
     * Builds one line per jar in the form parentDirName/jarName=specVersion, e.g. lib/core.jar=1.2
     * for /app/lib/core.jar whose manifest has Specification-Version 1.2. A jar that cannot be
     * read stops the whole build with an Exception naming the file.
     */
    private static String buildBlobFromJars(Vector jarList) throws Exception {
        String retVal = "";
        for (int i = 0; i < jarList.size(); i++) {
            File currFile = new File((String) jarList.elementAt(i));
            String currSpecVersion;
            try {
                currSpecVersion = readVersionFromJar(currFile);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Exception("Error reading Jar file: " + currFile, e);
            }
            retVal += currFile.getParentFile().getName() + "/" + currFile.getName() + '=' + currSpecVersion + '\n';
        }
        return retVal;
    }

    /**
     * The constructor is private, so only this class creates it; the message prefixes the resource
     * path so the failing file can be identified.
     */
    public static final class ObfusResourceException extends Exception {
        private ObfusResourceException(String resource, Throwable cause) {
            super("Error reading obfuscation resource: " + resource, cause);
        }
    }

    /**
     * The required resource decides the result: if it is absent, the standalone one is never
     * looked up. For a main map "a\n" and a standalone map "b\n", the result is "a\n" +
     * OBFUS_MAP_SEPARATOR + "b\n".
     */
    static String buildMap() throws ObfusResourceException {
        // deals with the ibt-rooted mapping file
        final String mapFQN = getMapResourceFQN(OBFUS_MAP_FILENAME);
        InputStream isMap = getMapInputStream(mapFQN);
        if (isMap == null) {
            System.out.println("************* Missing obfuscation resource: " + mapFQN);
            return MISSING_OBFUS_INFO;
        }
        String ibtMap = readInStreamToString(isMap, mapFQN);

        // deals with the optional standalone mapping file
        final String mapStandaloneFQN = getMapResourceFQN(OBFUS_MAP_STANDALONE_FILENAME);
        String standaloneMap = "";
        InputStream isMapStandalone = getMapInputStream(mapStandaloneFQN);

        if (isMapStandalone == null) {
            System.out.println("*****(Ignoring) Missing standalone obfuscation resource: "
                + mapStandaloneFQN);
        }
        else {
            standaloneMap = OBFUS_MAP_SEPARATOR + readInStreamToString(isMapStandalone,
                mapStandaloneFQN);
        }

        return ibtMap + standaloneMap;
    }

    /**
     * The stream is closed after reading, whether or not the read succeeded; a close failure is
     * only printed, so any content already read is still returned.
     */
    private static String readInStreamToString(InputStream mapStream, String mapStandaloneFQN)
        throws ObfusResourceException {
        String mapAsString = null;
        try {
            mapAsString = readInputStreamIntoString(mapStream, mapStandaloneFQN);
        } finally {
            try {
                mapStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mapAsString;
    }

    /**
     * Resolves the file relative to this class's package, e.g.
     * "org/synorel/ibt/system/server/mapping.ibt".
     */
    private static String getMapResourceFQN(String mapFilename) {
        return UpdateVersionInDB.class.getPackage().getName()
            .replace('.', '/') + "/" + mapFilename;
    }

    private static InputStream getMapInputStream(String mapFQN) {
        // Resolved through the class loader, so the path has no leading slash and starts at the
        // classpath root; a null result means the resource is not present.
        return UpdateVersionInDB.class.getClassLoader().getResourceAsStream(mapFQN);
    }

    static String readInputStreamIntoString(InputStream map, String mapFQN)
        throws ObfusResourceException {

        // Decodes with the platform default charset and rebuilds the text line by line. Every
        // line, the last included, therefore ends in a single \n, and \r\n or \r line endings
        // become \n.
        BufferedReader brMap = new BufferedReader(new InputStreamReader(map));
        StringBuffer mapContent = new StringBuffer("");

        String line;
        try {
            while ((line = brMap.readLine()) != null) {
                mapContent.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ObfusResourceException(mapFQN, e);
        } finally {
            try {
                brMap.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mapContent.toString();
    }

    private static void findAllJars(File startDir,
                                    Vector<String> jarList) {
        // Depth-first walk that collects jars as absolute paths. The ".jar" suffix match is
        // case-sensitive, and subdirectories are visited in the order listFiles returns them,
        // which is not guaranteed to be sorted.
        File[] filelist = startDir.listFiles();
        for (File file : filelist) {
            if (file.isFile() && file.getAbsolutePath().endsWith(".jar")) {
                jarList.add(file.getAbsolutePath());
            }
            if (file.isDirectory()) {
                findAllJars(file, jarList);
            }
        }
    }

    /*
     * @return The specification version of the jar file, or "unknown".
     */
    static String readVersionFromJar(File currFile) throws IOException {
        // The jar is closed in finally even when reading the manifest throws; a failure to open it
        // propagates to the caller as IOException.
        JarFile currJar = new JarFile(currFile);
        String currSpecVersion;
        try {
            Manifest manifest = currJar.getManifest();
            if (manifest != null) {
                String tmpVer = manifest.getMainAttributes().getValue(Attributes.Name.SPECIFICATION_VERSION);
                if (tmpVer != null) {
                    currSpecVersion = tmpVer;
                } else {
                    currSpecVersion = "unknown";
                }
            } else {
                currSpecVersion = "unknown";
            }
        } finally {
            currJar.close();
        }
        return currSpecVersion;
    }
}
