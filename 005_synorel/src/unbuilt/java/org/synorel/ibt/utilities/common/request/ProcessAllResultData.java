package org.synorel.ibt.utilities.common.request;

/**
 * Request to process all result data of one package. The flag selects whether incomplete results
 * are processed.
 */
public class ProcessAllResultData extends RequestBase {

    private String pkgId;
    private boolean isProcessIncomplete;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 498677600342036984L;

    /**
     * Creates a new ProcessAllResultData instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     * @param isProcessIncomplete - true if the request is to process incomplete results
     */
    public ProcessAllResultData(String pkgId, boolean isProcessIncomplete) {
        this.pkgId = pkgId;
        this.isProcessIncomplete = isProcessIncomplete;
    }

    /**
     * Returns the original identifier of the package being queried.
     * 
     * @return package id
     */
    public String getPackageId() {
        return pkgId;
    }

    /**
     * Returns true if the request is to process incomplete results.
     * 
     * @return true or false
     */
    public boolean isProcessIncomplete() {
        return isProcessIncomplete;
    }

}
