/*
 * Holds one process-wide map from program code to its policy screen data, read from files on disk.
 * checkForReload decides, under the instance lock, whether a program's screens must be read again,
 * either because they were never loaded or because a screen file is newer than the last load, and
 * then calls reloadData. reloadData reads every matching file, keys its text by the number in the
 * file name, stamps a checksum and load time, and puts the new entry in the map.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramSpecificScreenCache implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(ProgramSpecificScreenCache.class);

    private static final long serialVersionUID = -4366003304215618484L;
    private static ProgramSpecificScreenCache instance;
    /**
     * Program code to its screen data; an entry is replaced whole on reload, never merged.
     */
    private Map<String, ProgramSpecificScreenData> programScreenMap = new HashMap<>();

    private ProgramSpecificScreenCache() {
    }

    public static ProgramSpecificScreenCache getInstance() {
        if (instance == null) {
            instance = new ProgramSpecificScreenCache();
        }

        return instance;
    }

    public ProgramSpecificScreenData getScreenData(String programCode) {
        return programScreenMap.get(programCode);
    }

    /**
     * Keyed by the data's own program code, replacing any entry for that code.
     */
    public void setScreenData(ProgramSpecificScreenData data) {
        programScreenMap.put(data.getProgramCode(), data);
    }

    /**
     * Returns null when the program has no entry.
     */
    public ProgramSpecificScreenData.LoadParam getScreenParam(String programCode) {
        ProgramSpecificScreenData programSpecificScreenData = programScreenMap.get(programCode);

        if (programSpecificScreenData != null) {
            return programSpecificScreenData.getLoadParam();
        }

        return null;
    }

    public synchronized void checkForReload(String programCode) {
        boolean willReload = false;
        // Used for a program with no entry; its load time decides the never-loaded case below.
        ProgramSpecificScreenData.LoadParam param = new ProgramSpecificScreenData.LoadParam(programCode);

        if (programScreenMap.get(programCode) != null) {
            param = programScreenMap.get(programCode).getLoadParam();
        }
        logger.info("PROGRAM SPECIFIC SCREEN [{}]: Load = {}", programCode, new Timestamp(param.getLoadTime()));

        // Only the MASTER and LOCAL cache options look at the files; under any other option
        // nothing is reloaded here.
        if (ServerProperties.getCacheOption().equals("MASTER") || ServerProperties.getCacheOption().equals("LOCAL")) {
            if (param.getLoadTime() == -1) {
                logger.info("PROGRAM SPECIFIC SCREEN [{}]: data has never been loaded; triggering reload.", programCode);
                willReload = true;
            } else {
                // get the latest timestamp of screen files.
                File[] screenFiles = listScreenFiles(programCode);
                // A missing directory gives null and no reload; an empty one leaves modified at 0,
                // which is not later than a load time taken from the clock.
                if (screenFiles != null) {
                    // identify the latest modified file
                    long modified = 0;
                    for (File file : screenFiles) {
                        if (file.lastModified() > modified) {
                            modified = file.lastModified();
                        }
                    }

                    logger.info("PROGRAM SPECIFIC SCREEN [{}]: Load = {}; modified = {}", new Object[] {programCode, new Timestamp(param.getLoadTime()), new Timestamp(modified)});
                    // Example: last load at 1000 and newest file at 1500 triggers a reload; files
                    // all at or before 1000 do not.
                    if (modified > param.getLoadTime()) {
                        logger.info("PROGRAM SPECIFIC SCREEN [{}]: the file has changed; triggering reload.", programCode);
                        willReload = true;
                    }
                }
            }
        }

        if (willReload) {
            try {
                reloadData(programCode);
            } catch (Exception e) {
                // Any failure, including the PackageCacheException from reloadData, is wrapped
                // again with this method's name.
                throw new PackageCacheException("checkForReload()", e);
            }
        }
    }

    private synchronized void reloadData(String programCode) throws IOException {
        logger.info("PROGRAM SPECIFIC SCREEN [{}]: reloading data ......", programCode);

        File[] screenFiles = listScreenFiles(programCode);

        // With no directory the existing entry is kept unchanged.
        if (screenFiles != null) {
            try {
                ProgramSpecificScreenData psData = new ProgramSpecificScreenData(programCode, "Policy Screen");

                Map<Integer, String> screenContentMap = new HashMap<>();
                for (File file : screenFiles) {
                    String fileName = file.getName();
                    // The field number is the text between the last underscore and the first dot,
                    // so policy_screen_3.txt maps to 3; a non-numeric part fails the whole reload,
                    // and two files with the same number leave whichever was read last.
                    int fieldNo = Integer.parseInt(fileName.substring(fileName.lastIndexOf("_") + 1, fileName.indexOf(".")));
                    String content = readFileContent(file);
                    screenContentMap.put(fieldNo, content);

                    logger.info("PROGRAM SPECIFIC SCREEN [{}]: file [{}] is loaded", programCode, file.getName());
                }

                psData.setScreens(screenContentMap);

                // initialize load parameters
                ProgramSpecificScreenData.LoadParam loadParam = new ProgramSpecificScreenData.LoadParam(programCode);
                loadParam.setLoadTime(-1);

                // Generate CRC
                CRC32 crc32 = new CRC32();
                // The checksum is taken before the new load parameter is attached, so it covers
                // the screen contents but not this load time.
                crc32.update(ServerUtility.convertObjectToByte(psData));
                loadParam.setChecksum(crc32.getValue());

                loadParam.setLoadTime(System.currentTimeMillis());
                psData.setLoadParam(loadParam);

                // Only a fully read set replaces the map entry; on failure the previous entry
                // stays.
                programScreenMap.put(programCode, psData);

                logger.info("PROGRAM SPECIFIC SCREEN [{}]: reloading data completed.", programCode);
            } catch (Exception e) {
                logger.info("PROGRAM SPECIFIC SCREEN [{}]: reloading data is failed", programCode);
                logger.info("loadScreenData()", e);
                throw new PackageCacheException("reloadData()", e);
            }
        }
    }

    private File[] listScreenFiles(String programCode) {
        // list the policy screen files of the program
        return new File(ServerProperties.getScreenDataDirectory() + File.separator + programCode.toLowerCase()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains("policy_screen");
            }
        });
    }

    private String readFileContent(File psScreenFile) throws Exception {
        // Lines are joined with no separator, so line breaks are lost, and only the first line is
        // re-decoded as Cp1252 from the platform default encoding. An empty file makes the first
        // readLine return null, which throws.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(psScreenFile)));
        String line = new String(reader.readLine().getBytes(), "Cp1252");
        String screenContent = line;
        while (line != null) {
            line = reader.readLine();

            if (line != null) {
                screenContent += line;
            }
        }
        reader.close();
        return screenContent;
    }
}
