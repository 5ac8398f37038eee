package org.synorel.ibt.utilities.common.request;

import java.io.File;

/**
 * Request to process result data found in a source directory.
 */
public class ProcessResultData extends RequestBase {

    private String sourceDir;
    private boolean isCompletedPath;
    private Boolean isForceOverride;
    private boolean isProcessRegData;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -8469666312552565091L;

    /**
     * Creates a new ProcessResultData instance.
     * 
     * @param sourceDir - the source path
     * @param isProcessRegData - true if registration data should be processed
     */
    public ProcessResultData(String sourceDir, boolean isProcessRegData) {
        // The path from this constructor is taken as given. isCompletedPath stays false here, and
        // isForceOverride stays null.
        this.sourceDir = sourceDir;
        this.isProcessRegData = isProcessRegData;
    }

    /**
     * Creates a new ProcessResultData instance.
     * 
     * @param dir - a File object
     * @param isForceOverride - true if exceptions can be ignored
     * @param isProcessRegData - true if registration data should be processed
     * 
     */
    public ProcessResultData(File dir, Boolean isForceOverride, boolean isProcessRegData) {
        // This throws NullPointerException if dir is null. The absolute path is resolved against
        // the working directory at the time the request is built.
        sourceDir = dir.getAbsolutePath();
        this.isForceOverride = isForceOverride;
        this.isProcessRegData = isProcessRegData;
        // Only the File constructor marks the path as completed.
        isCompletedPath = true;
    }

    /**
     * Returns the source path.
     * 
     * @return source path
     */
    public String getSourceDir() {
        return sourceDir;
    }

    /**
     * Returns true if exceptions can be ignored.
     * 
     * @return true or false
     */
    public Boolean isForceOverride() {
        return isForceOverride;
    }

    /**
     * Returns true if the target path is complete.
     * 
     * @return true or false
     */
    public boolean isCompletedPath() {
        return isCompletedPath;
    }

    /**
     * Returns true if the registration data should be processed.
     * 
     * @return true or false
     */
    public boolean isProcessRegData() {
        return isProcessRegData;
    }
}
