package org.synorel.ibt.delivery.server.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads every file in the SQL config directory once into a map keyed by file name and serves each
 * statement with its _REPLACE_ markers resolved.
 */
public class ServerSql {

    private static final Logger Log = LoggerFactory.getLogger(ServerSql.class);

    private static final String REPLACE_PATTERN = "_REPLACE_";

    /**
     * Variable for matching properties usage of syntax: _REPLACE_[propertyname]_REPLACE_
     * E.g. _REPLACE_schemaName_REPLACE_
     */
    final static Pattern REPLACEABLE_PROP_MATCH_PATTERN = Pattern.compile("(" + REPLACE_PATTERN + ")(.+?)("
            + REPLACE_PATTERN + ")");
    /** Property name of the server version which is contained within properties */
    private static final String SERVER_VERSION_REPLACE_PATTERN = REPLACE_PATTERN + "ibt.system.version" + REPLACE_PATTERN;
    /** String to lock list of sql loaded from files */
    private static final String LOCK_OBJECT_SQL_LIST = "SQL_LIST_LOCK";

    /** Singleton instance */
    private static ServerSql instance;

    private File sqlDirectory;

    /** Map of all sql loaded from files. Key = filename, Value = sql */
    private HashMap<String, String> sqlList = new HashMap<String, String>();

    /**
     * Constructor for singleton object, loads all sql from files
     */
    public ServerSql() throws ServerSqlLoadingException {
        // The field is always null at this point, so the directory always comes from the
        // jboss.server.config.dir system property plus ibt/properties/sql.
        if (sqlDirectory == null) {
            sqlDirectory = new File(System.getProperty("jboss.server.config.dir") +
                    File.separator + "ibt"+ File.separator + "properties" + File.separator + "sql");
        }
        // A missing directory fails construction outright, while an existing but empty directory
        // only logs and leaves the map empty.
        if (!sqlDirectory.exists() || !sqlDirectory.isDirectory()) {
            throw new ServerSqlLoadingException("SQL files directory " + sqlDirectory + " does not exist or is not a directory");
        }
        loadQueries();

    }

    /**
     * Get singleton instance of class
     */
    private static ServerSql getInstance() throws ServerSqlLoadingException {
        // No synchronization here, so two first callers can each build an instance and load the
        // files twice.
        if (instance == null) {
            instance = new ServerSql();
        }
        return instance;
    }

    /**
     * Clear singleton instance of class, this should mainly be used by test cases
     */
    static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the live map, not a copy; after a reload, callers holding the old reference keep
     * seeing the old contents.
     */
    public HashMap<String, String> getSqlList() {
        return sqlList;
    }

    /**
     * Load sql from all files in config sql directory into the hashmap.
     * @throws ServerSqlLoadingException if attempt to load from files fails
     */
    public void loadQueries() throws ServerSqlLoadingException {

        Log.info("Loading all sql from directory: " + sqlDirectory.getPath());
        // Files are read into a fresh map and swapped in whole, so a read failure partway leaves
        // the previous map in use.
        HashMap<String, String> newSqlList = new HashMap<String, String>();

        File[] sqlFiles = sqlDirectory.listFiles();

        if (sqlFiles == null || sqlFiles.length == 0) {
            Log.info("No files found in sql directory: " + sqlDirectory.getPath());

            return;
        }
        Log.info("Loading {} total sql files", sqlFiles.length);

        // Read all the queries from the queries file
        BufferedReader bufReader = null;
        FileReader fileReader = null;
        // Every line, the last one included, gets the platform line separator appended, so a
        // two-line file ends with a trailing separator.
        String ls = System.getProperty("line.separator");

        // Subdirectories are not filtered out; opening one with FileReader fails and aborts the
        // whole load.
        for (File file : sqlFiles) {
            Log.info("Reading sql file " + file.getName());
            StringBuilder sqlText = new StringBuilder();
            try {
                try {
                    fileReader = new FileReader(file);
                    bufReader = new BufferedReader(fileReader);
                    String line = null;
                    while ((line = bufReader.readLine()) != null) {
                        sqlText.append(line);
                        sqlText.append(ls);
                    }
                } finally {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                    if (bufReader != null) {
                        bufReader.close();
                    }
                }
            } catch (Exception ie) {
                // Any I/O failure becomes the unchecked loading exception naming the file, so one
                // unreadable file stops the reload.
                throw new ServerSqlLoadingException("Cannot read sql file " + file.getName(), ie);
            }
            newSqlList.put(file.getName(), sqlText.toString());
        }

        // Locks on a string literal, which is interned and so shared with any other code locking
        // the same literal.
        synchronized (LOCK_OBJECT_SQL_LIST) {
            sqlList = newSqlList;
        }
        Log.info("Sql load complete");
    }

    /**
     * Given sql statement, replace any values in format _REPLACE_[propname]_REPLACE_ with server value. The system
     * version is replaced with the given server version, other values are looked up in the server properties.
     * @param sqlName - Name of sql statement to replace (used for error message)
     * @param   sqlTextIn sql statement to replace.
     * @param serverVersion - Version of server being replaced
     * @return If replacement value found or no replacement necessary, return sql with any replaceable portions replaces.
     * If no replacement value found, throws exception.
     */
    public static String replaceServerPropertiesInSql(String sqlName, String sqlTextIn, String serverVersion) throws ServerSqlLoadingException {
        // Replacements run in two passes: first the system version marker, then each remaining
        // _REPLACE_name_REPLACE_ from server properties.
        Log.trace("Replacing server properties in sql: " + sqlTextIn);
        StringBuilder sqlTextOut = new StringBuilder(sqlTextIn);
        // The version is a regex replacement string, so a '$' or '\' in it would be read as a
        // group reference or escape.
        sqlTextOut = new StringBuilder(Pattern.compile(SERVER_VERSION_REPLACE_PATTERN).matcher(sqlTextOut)
                .replaceAll(serverVersion));

        final Properties serverProps = ServerProperties.getServerProperties();
        // Each pass resolves the first marker found and replaces all its occurrences, so the loop
        // ends once no marker remains or throws on the first unknown one.
        while (true) {
            Matcher matcher = REPLACEABLE_PROP_MATCH_PATTERN.matcher(sqlTextOut);
            if (!matcher.find()) {
                break;
            }

            // group() is the whole marker including both _REPLACE_ ends, e.g.
            // "_REPLACE_schemaName_REPLACE_".
            String propName = matcher.group();
            Log.trace("Found property '{}', looking up property value...", propName);

            // Remove replacement pattern ending and trailing '_REPLACE_' string
            String propNameForLookup = Pattern.compile(REPLACE_PATTERN).matcher(propName).replaceAll("");

            String propValue = serverProps.getProperty(propNameForLookup);
            if (propValue != null) {
                Log.trace("Found replaceable property '{}' and replacing with value '{}'", propName, propValue);
                // The marker is compiled as a regex, so dots in a property name match any
                // character; a property value containing a marker would be matched again on the
                // next pass.
                sqlTextOut = new StringBuilder(Pattern.compile(propName).matcher(sqlTextOut).replaceAll(propValue));
                continue;
            } else {
                // Couldn't find property value so throw exception so that caller of sql query will know something is wrong
                String message = "Unable to load sql: " + sqlName + "; cannot find value for replaceable property '"
                        + propName + "' in server properties";
                Log.error(message);
                throw new ServerSqlLoadingException(message);
            }

        }
        Log.trace("Sql after replacements: " + sqlTextOut);
        return sqlTextOut.toString();
    }

    /**
     * Get sql statement (String) with the specified name from the loaded sql files.
     * If statement contains replaceable portions of text (e.g. the value of a server property), they will be replaced
     * by that value. E.g. '_REPLACE_jboss.server.name_REPLACE_' would be replaced with the server name.
     * @param sqlPropertyName Name of sql statement to return
     * @return Sql contained in the file, with replaced values
     */
    public static String getSql(String sqlPropertyName) {
        // Concatenating with "" turns the version into a string, giving "null" if the getter
        // returns null.
        return getSql(sqlPropertyName, "" + ServerProperties.getSystemVersion());
    }

    /**
     * Get sql statement (String) with the specified name from the loaded sql files.
     * If statement contains replaceable portions of text (e.g. the value of a server property), they will be replaced
     * by that value. E.g. '_REPLACE_jboss.server.name_REPLACE_' would be replaced with the server name.
     * @param sqlPropertyName Name of sql statement to return
     * @param serverVersion Version of server used for the system version replacement
     * @return Sql contained in the file, with replaced values
     */
    public static String getSql(String sqlPropertyName, String serverVersion) {
        // Holding the lock across replacement keeps the map from being swapped mid-lookup but
        // serialises all callers.
        synchronized (LOCK_OBJECT_SQL_LIST) {
            String sqlText = getInstance().getSqlList().get(sqlPropertyName);
            if (sqlText == null) {
                // An unknown name returns null rather than throwing.
                return null;
            } else {
                return replaceServerPropertiesInSql(sqlPropertyName, sqlText, serverVersion);
            }
        }
    }

}
