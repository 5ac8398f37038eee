/*
 * Decides whether a site folder still holds candidate result files that have not been uploaded.
 * resultsPending walks from the site folder to its data folder. It then visits each candidate
 * directory from findCandDirs and stops at the first one where pendingCount is positive.
 * pendingCount trusts upload_history.xml when present. Otherwise it counts every file, but only if
 * appointment.bin marks a started launch.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.synorel.util.io.FileUtil;
import org.synorel.util.xml.XMLSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckResultsFolderUtility {

    private static Logger LOGGER = LoggerFactory.getLogger(CheckResultsFolderUtility.class);

    /**
     * Returns false for a missing or empty site folder, a missing data folder, or no candidate
     * directories; true as soon as one directory reports a pending count above zero.
     */
    public static boolean resultsPending(File parentFolder) throws Exception {
        if (!parentFolder.exists() || parentFolder.list().length == 0) {
            LOGGER.info("Site folder:{} does not exist or empty", parentFolder);
            return false;
        }
        File dataFolder = new File(parentFolder.getAbsolutePath() + File.separator + "data");
        if (!dataFolder.exists() || parentFolder.list().length == 0) {
            LOGGER.info("data folder:{} does not exist or empty", dataFolder);
            return false;
        }
        File[] candDirs = findCandDirs(dataFolder);
        if (candDirs == null || candDirs.length == 0) {
            LOGGER.info("No candidate directories exist");
            return false;
        }
        for (File candDir : candDirs) {
            int pendingCount = pendingCount(candDir);
            if (pendingCount > 0) {
                LOGGER.info("candidate directory:{} has pending results", candDir.getName());
                return true;
            }
        }
        return false;
    }


    public static File[] findCandDirs(File dataDir) throws Exception {

        // A directory qualifies when splitting on "-" leaves exactly two parts: "abc-123" and
        // "-abc" pass, while "abc", "a-b-c" and "abc-" fail, because split drops trailing empty
        // strings.
        File[] candDirs = dataDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    String dirname = pathname.getName();
                    String[] parts = dirname.split("-");
                    return parts.length == 2;
                }
                return false;
            }
        });
        return candDirs;
    }

    public static int pendingCount(File candDir) throws Exception {
        File historyFile = new File(candDir, "upload_history.xml");
        // The recursive total is computed up front and is returned whenever no parsed history is
        // available.
        int total = LocalFileInfo.listFilesRecursive(candDir).length;
        if (historyFile.exists()) {
            String xml = FileUtil.readAllToString(historyFile);
            FileUploadContext history = (FileUploadContext) XMLSerializer.fromXML(xml);
            if (history != null) {
                // With a readable history, the pending list from LocalServerUploadManager decides
                // the count, not the total.
                return LocalServerUploadManager.getPendingList(candDir, history).length;
            }
            // history file empty
            return total;
        } else {
            // no history file. folder may be in the middle of a launch
            File appointmentFile = new File(candDir, "appointment.bin");
            // Without history, appointment.bin means a launch wrote files, so all of them count as
            // pending; with neither file the directory counts as zero.
            if (appointmentFile.exists()) {
                return total;
            } else {
                return 0;
            }
        }
    }


    public LocalFileInfo[] findPending(LocalFileInfo[] allFiles) {

        ArrayList<LocalFileInfo> pendingList = new ArrayList<LocalFileInfo>();
        for (LocalFileInfo file : allFiles) {
            String fileName = file.getFileName();
            boolean ignore = false;
            for (String fileToIgnore : LocalServerUploadManager.IGNORE_PENDING_FILES) {
                // String.matches needs the whole file name to match the pattern, so a pattern that
                // fits only part of the name does not exclude the file.
                if (fileName.matches(fileToIgnore)) {
                    ignore = true;
                    break;
                }
            }
            if (!ignore) {
                pendingList.add(file);
            }
        }
        return pendingList.toArray(new LocalFileInfo[pendingList.size()]);
    }

    public static void main(String[] args) throws Exception {
        // The site folder to check may be given; by default the one of a Windows test centre.
        System.out.println(resultsPending(new File(args.length > 0 ? args[0] : "C:/ProgramData/ETS/IBT/cacheproxy")));
    }
}
