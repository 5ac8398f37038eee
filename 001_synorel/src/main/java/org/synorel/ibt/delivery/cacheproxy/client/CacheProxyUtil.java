/*
 * Static helpers for the cache proxy client. The program-map getters read from the
 * ProgramDataProvider singleton, and getProgramFromId builds on the IBT map. sendLogToServer posts
 * station log events to the local server queue, and both checksum routines report their results
 * through it. For whole directories, collectFiles gathers regular files recursively in name order,
 * openEach opens them lazily, and a SequenceInputStream joins them. The digest therefore covers
 * the bytes of every file laid end to end. An IOException raised while opening a file inside the
 * enumeration travels as an UncheckedIOException and is unwrapped back into an IOException.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStationLogEvent;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateCFHandlerStandalone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util / Helper methods
 * 
 *
 */
public class CacheProxyUtil {

    private static final Logger LOG = LoggerFactory.getLogger(CacheProxyUtil.class);


    /**
     * @return Map<String,Program>
     */

    public static Map<String, Program> getProgramCodeMap() {
        try {
            // The singleton is asked again on every call, so callers always see the provider's
            // current data; any failure, checked or not, becomes a RuntimeException whose message
            // carries the original exception's text.
            return ProgramDataProvider.getInstance().getData().getPROGRAM_CODE_MAP();
        } catch (Exception e) {
            throw new RuntimeException("CacheProxy Instance could not be created.  Error = " + e);
        }
    }

    /**
     * @return Map<String,Program>
     */

    public static Map<String, Program> getIbtProgramCodeMap() {
        try {
            return ProgramDataProvider.getInstance().getData().getIBT_PROGRAM_CODE_MAP();
        } catch (Exception e) {
            throw new RuntimeException("CacheProxy Instance could not be created.  Error = " + e);
        }
    }

    public static Map<String, String> getRegSysCodeMap() {
        try {
            return ProgramDataProvider.getInstance().getData().getREGSYS_CODE_MAP();
        } catch (Exception e) {
            throw new RuntimeException("CacheProxy Instance could not be created.  Error = " + e);
        }
    }

    /**
     * 
     * @return Map<String,String>
     */
    public static Map<String, String> getRegSysCodeMapAll() {
        try {
            return ProgramDataProvider.getInstance().getData().getREGSYS_CODE_MAP_ALL();
        } catch (Exception e) {
            throw new RuntimeException("CacheProxy Instance could not be created.  Error = " + e);
        }
    }

    public static Program getProgramFromId(Program.ProgramId programId) {
        // Looks up by the id's IBT program code in the IBT map, so it returns null when no program
        // has that code.
        return getIbtProgramCodeMap().get(programId.getIbtProgramCode());
    }

    /**
     * Builds the candidate test launch properties
     * 
     * @param token:
     *            system-gen token
     * @param regSysId:
     *            appt id in regSys
     * @return Properties object
     */
    public static Properties getLaunchProperties(String token, String regSysId, String apptId) {

        Properties launchParams = new Properties();
        try {
            // The resource name is resolved relative to the package of
            // CandidateCFHandlerStandalone, not this class, so the properties file must sit beside
            // that class on the classpath.
            launchParams.load(CandidateCFHandlerStandalone.class
                    .getResourceAsStream("testlaunchparam.properties"));
        } catch (IOException ioe) {
            throw new RuntimeException("Could not find the file 'testlaunchparam.properties'");
        }

        // These four values are set after loading, so they replace any entries with the same keys
        // in the properties file; note that apptId is stored under "apntmtID".
        launchParams.setProperty("token", token);
        launchParams.setProperty("apntmtID", apptId);
        launchParams.setProperty("regSysID", regSysId);
        launchParams.setProperty("localMode", "false");
        return launchParams;
    }

    public static String convertToFormattedTime(long millis) {
        Date date = new Date(millis);
        // A new formatter per call keeps this free of shared SimpleDateFormat state; the default
        // time zone applies, so in UTC 3723004 ms gives "01:02:03:004".
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        return formatter.format(date);
    }

    public static void sendLogToServer(String logMessage) {
        // Every exception in this method is caught and dropped, so logging never fails the caller;
        // when CacheProxy.getInstance() returns null nothing is posted.
        String siteCode = null;
        CacheProxy cp = null;
        try {
            cp = CacheProxy.getInstance();
            StationId stationId =
                    StationId.generateUniqueStationId(StationType.LOCAL_SERVER);
            if (cp != null) {
                siteCode = cp.getSitecode();
                // For example, site code S1, station name N and message M give "site_code='S1',
                // station_id='N', log_text : {M}".
                String message = "site_code='" + siteCode + "', station_id='"
                        + stationId.getName() + "', log_text : {" + logMessage + "}";
                LSStationLogEvent event = new LSStationLogEvent(message);
                // send to server
                LSMessageQueue.getInstance().postMessage(event);
            }
        } catch (Exception e) {

        }
    }

    /**
     * method to generate checksum hash value for a given file name
     * 
     * @param directory
     * @param files
     * @throws IOException
     */
    public static void generateCheckSumHashFile(String directory, List<String> files)
            throws IOException {
        Instant start = Instant.now();
        // Files.walk descends into every subdirectory, so matching below is by bare file name: a
        // listed name found in two subfolders is hashed and logged twice.
        List<File> filesInFolder =
                Files.walk(Paths.get(directory)).filter(path -> Files.isRegularFile(path))
                        .map(Path::toFile).collect(Collectors.<File>toList());

        for (File file : filesInFolder) {
            if (files.contains(file.getName())) {
                // Each digest opens its own stream because a consumed stream cannot be read twice;
                // both streams are closed after hashing.
                try (FileInputStream shaInputStream = new FileInputStream(file);
                        FileInputStream md5InputStream = new FileInputStream(file)) {
                    String msgchecksum = "CacheProxyUtil:generateCheckSumForFile : checksumSHA256="
                            + org.apache.commons.codec.digest.DigestUtils
                                    .sha256Hex(shaInputStream)
                            + ",  checksumMD5="
                            + org.apache.commons.codec.digest.DigestUtils
                                    .md5Hex(md5InputStream)
                            + ": file_name=" + file.getName();
                    // One log event per matching file, followed by a single timing event after the
                    // loop.
                    sendLogToServer(msgchecksum);
                }
            }
        }
        Instant end = Instant.now();
        // Duration.toString uses ISO-8601 form, so the "Sec" value reads like "PT1.25S" rather
        // than a plain number.
        String timetakenMsg =
                "CacheProxyUtil:generateCheckSumForFile :  Start-Milli=" + start.toEpochMilli()
                        + " , End-Milli=" + end.toEpochMilli() + " : Timetaken in Sec="
                        + Duration.between(start, end);
        sendLogToServer(timetakenMsg);
    }

    /**
     * method to generate checksum hash value for a given directory path
     * 
     * 
     * @param directoryPath
     * @param includeHiddenFiles
     * @param excludeExtensions
     * @throws IOException
     */
    public static synchronized void generateCheckSumHashDirectory(String directoryPath,
            boolean includeHiddenFiles, String excludeExtensions) throws IOException {

        Instant start = Instant.now();
        File directory = new File(directoryPath);

        // Checked first because collectFiles treats a null listing as empty and would otherwise
        // hash nothing silently.
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("Not a directory");
        }
        // Each collected file is opened when the SequenceInputStream reaches it.
        Vector<File> fileStreams = new Vector<File>();
        // The order collectFiles produces decides the digest, so the same tree always yields the
        // same hash.
        collectFiles(directory, fileStreams, includeHiddenFiles, excludeExtensions);
        // SHA-256 reads the combined stream to its end, so the MD5 reads its own combined stream.
        try (SequenceInputStream sequenceInputStream = new SequenceInputStream(
                openEach(fileStreams));
                SequenceInputStream md5InputStream = new SequenceInputStream(
                        openEach(fileStreams))) {
            // Each openEach call takes a fresh iterator over the same list, so both digests see
            // the identical file sequence; an empty tree hashes zero bytes.
            String msgchecksum = "CacheProxyUtil:hashDirectory : checksumSHA256="
                    + org.apache.commons.codec.digest.DigestUtils
                            .sha256Hex(sequenceInputStream)
                    + ",  checksumMD5="
                    + org.apache.commons.codec.digest.DigestUtils
                            .md5Hex(md5InputStream)
                    + ": directoryPath=" + directoryPath;
            sendLogToServer(msgchecksum);
        } catch (UncheckedIOException e) {
            // This catch also covers building the two streams, since SequenceInputStream opens its
            // first element in its constructor.
            throw e.getCause();
        }

        Instant end = Instant.now();
        String timetakenMsg = "CacheProxyUtil:hashDirectory :  Start-Milli="
                + start.toEpochMilli() + " , End-Milli=" + end.toEpochMilli()
                + " : Timetaken in Sec=" + Duration.between(start, end);
        sendLogToServer(timetakenMsg);
    }

    /**
     * method to generate checksum SHA-256 hash value for a given directory path
     * 
     * @param directoryPath
     * @param includeHiddenFiles
     * @param excludeExtensions
     * @return
     * @throws IOException
     */

    public static synchronized String generateCheckSumSHA256Directory(String directoryPath,
            boolean includeHiddenFiles, String excludeExtensions) throws IOException {

        File directory = new File(directoryPath);
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("Not a directory");
        }

        Vector<File> fileStreams = new Vector<File>();
        // Same collection and ordering as generateCheckSumHashDirectory, so the returned SHA-256
        // equals the one that method logs for the same arguments.
        collectFiles(directory, fileStreams, includeHiddenFiles, excludeExtensions);

        // This stream is never closed, so the file being read when an exception is thrown stays
        // open.
        SequenceInputStream sequenceInputStream = new SequenceInputStream(openEach(fileStreams));
        try {
            return DigestUtils.sha256Hex(sequenceInputStream);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /** The files' streams, each opened when it is asked for (one open file at a time). */
    private static Enumeration<InputStream> openEach(List<File> files) {
        // The iterator is captured once, so the returned Enumeration can be walked only a single
        // time.
        final Iterator<File> fileIterator = files.iterator();
        return new Enumeration<InputStream>() {
            public boolean hasMoreElements() {
                return fileIterator.hasNext();
            }

            public InputStream nextElement() {
                try {
                    // FileNotFoundException is an IOException, so a file that vanished after
                    // collection surfaces here as an UncheckedIOException.
                    return new FileInputStream(fileIterator.next());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    /**
     * Recursively file the list of files in a given directory and store them in a List of
     * Files
     */

    private static void collectFiles(final File directory,
            final List<File> fileInputStreams, final boolean includeHiddenFiles,
            final String excludeExtensions) throws IOException {

        // The filter is applied to the listing, so it screens subdirectory names as well as file
        // names before recursion.
        ExtensionAwareFilenameFilter extensionAwareFilenameFilter =
                new ExtensionAwareFilenameFilter(excludeExtensions);
        File[] files = directory.listFiles(extensionAwareFilenameFilter);

        // listFiles returns null when the path cannot be listed, and such a directory simply
        // contributes nothing.
        if (files != null) {

            // Always iterate over files in a well defined order
            // i.e. sorted by filename
            Arrays.sort(files, Comparator.comparing(File::getName));

            for (File file : files) {
                // A hidden directory is skipped with everything under it unless includeHiddenFiles
                // is true; Files.isHidden may itself throw IOException.
                if (includeHiddenFiles || !Files.isHidden(file.toPath())) {
                    if (file.isDirectory()) {
                        collectFiles(file, fileInputStreams, includeHiddenFiles, excludeExtensions);
                    } else {
                        fileInputStreams.add(file);
                    }
                }
            }
        }
    }
}
