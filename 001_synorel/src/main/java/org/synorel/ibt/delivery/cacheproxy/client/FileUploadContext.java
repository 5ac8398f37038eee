/*
 * Tracks which files of one candidate directory have been uploaded from the local server, and
 * saves itself as upload_history.xml inside that directory. The directory name must contain
 * exactly one hyphen: for example "12-345" gives regSysId "12" and apptId "345". findPending and
 * isUploaded compare files against the uploaded map, and markUploaded adds entries.
 * setProcessingFailed empties the map. Both methods that change the map rewrite the history file.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.util.xml.XMLSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the files uploaded to local server for a candidate directory.
 */
public class FileUploadContext implements Serializable {

    /** Logger object. */
    private static Logger LOGGER = LoggerFactory.getLogger(FileUploadContext.class);

    private static final long serialVersionUID = 6696467054027701075L;

    private File candDir;

    private String regSysId;

    private String apptId;

    private String serverCandDir;

    /**
     * Keyed by file name, so a newer entry for the same name replaces the older one.
     */
    private HashMap<String, LocalFileInfo> uploadedMap;

    private boolean processingFailed;

    private long uploadTimestamp;

    /**
     * appendLog only adds to this list in memory and does not write the history file.
     */
    private ArrayList<String> log = new ArrayList<String>();

    private String pkgId;

    public FileUploadContext(
            File candDir,
            long timestamp
    )
                throws java.io.IOException {
        uploadedMap = new HashMap<String, LocalFileInfo>();
        this.candDir = candDir;
        String name = candDir.getName();
        // A name such as "12-34-5" splits into three parts and a name without a hyphen into one,
        // and both make the constructor throw.
        String[] parts = name.split("-");
        if (parts.length != 2) {
            throw new RuntimeException("Unexpected candidate directory name from local server.");
        }
        regSysId = parts[0];
        apptId = parts[1];
        uploadTimestamp = timestamp;
        // Starts empty until the package-visible setter is called.
        serverCandDir = "";
    }

    public File getCandDir() {
        return candDir;
    }

    public String getVersion() {
        return "";
    }

    public LocalFileInfo[] getUploadedFiles() {
        // Order follows the HashMap and is not the upload order.
        return uploadedMap.values().toArray(new LocalFileInfo[uploadedMap.size()]);
    }

    public void writeUploadHistory()
                throws java.io.IOException {
        // Each write replaces the whole history file in the candidate directory.
        File historyFile = new File(candDir, "upload_history.xml");
        String xml = XMLSerializer.toXML(this);
        FileOutputStream fout = new FileOutputStream(historyFile);
        // String.getBytes() uses the platform default charset.
        fout.write(xml.getBytes());
        fout.flush();
        fout.close();
        LOGGER.info("History file " + historyFile.getAbsolutePath() + " written.");
    }

    public LocalFileInfo[] findPending(LocalFileInfo[] allFiles) {
        ArrayList<LocalFileInfo> pendingList = new ArrayList<LocalFileInfo>();
        for (LocalFileInfo file : allFiles) {
            boolean ignore = false;
            String fileName = file.getFileName();
            for (String fileToIgnore : LocalServerUploadManager.IGNORE_PENDING_FILES) {
                // Each entry is a regular expression, and String.matches requires it to match the
                // whole file name.
                if (fileName.matches(fileToIgnore)) {
                    ignore = true;
                    break;
                }
            }
            if (ignore) {
                continue;
            }
            LocalFileInfo uploaded = uploadedMap.get(file.getFileName());
            // A file is pending when its name was never uploaded or its stored LocalFileInfo is
            // not equal to the current one, so a changed file is sent again.
            if (uploaded == null || !uploaded.equals(file)) {
                pendingList.add(file);
            }
        }
        return pendingList.toArray(new LocalFileInfo[pendingList.size()]);
    }

    public boolean isUploaded(LocalFileInfo file) {
        LocalFileInfo fileInfo = uploadedMap.get(file.getFileName());
        return (fileInfo != null && fileInfo.equals(file));
    }

    public void markUploaded(LocalFileInfo[] files)
                throws java.io.IOException {
        for (LocalFileInfo file : files) {
            // Entries are stored by name, so re-marking a file overwrites its earlier record.
            uploadedMap.put(file.getFileName(), file);
        }
        // The history is written once, after the whole batch has been added.
        writeUploadHistory();
    }

    public boolean isProcessingFailed() {
        return processingFailed;
    }

    public void setProcessingFailed(
            boolean failed
    )
                throws java.io.IOException {
        this.processingFailed = failed;
        // The map is cleared whatever value is passed, so any call makes every file pending again
        // in findPending.
        uploadedMap = new HashMap<String, LocalFileInfo>();
        writeUploadHistory();
    }

    public long getUploadTimestamp() {
        return uploadTimestamp;
    }

    public void setUploadTimestamp(
            long uploadTimestamp
    ) {
        this.uploadTimestamp = uploadTimestamp;
    }

    public void appendLog(
            String msg
    ) {
        log.add(msg);
    }

    public String getApptId() {
        return apptId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public String getServerCandDir() {
        return serverCandDir;
    }

    protected void setServerCandDir(
            String serverCandDir
    ) {
        this.serverCandDir = serverCandDir;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(
            String pkgId
    ) {
        this.pkgId = pkgId;
    }

}
