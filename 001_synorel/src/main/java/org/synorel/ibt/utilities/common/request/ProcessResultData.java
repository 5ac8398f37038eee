/*
 * Holds a source directory string and a mode string, both set in the constructor. Neither is
 * validated, so null or empty values are kept as given.
 */
package org.synorel.ibt.utilities.common.request;

public class ProcessResultData extends RequestBase {
    private static final long serialVersionUID = -6231856351837071401L;
    private String sourceDir;
    private String mode;

    public ProcessResultData(String sourceDir, String mode) {
        this.sourceDir = sourceDir;
        this.mode = mode;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public String getMode() {
        return mode;
    }

}
