/*
 * Serializable request naming a package id and a boolean flag, both fixed at construction. The
 * package id is read through getPackageId and the flag through isProcessIncomplete.
 */
package org.synorel.ibt.utilities.common.request;

public class ProcessAllResultData extends RequestBase {
    private static final long serialVersionUID = 498677600342036984L;
    private String pkgId;
    private boolean isProcessIncomplete;

    public ProcessAllResultData(String pkgId, boolean processIncomplete) {
        this.pkgId = pkgId;
        this.isProcessIncomplete = processIncomplete;
    }

    public String getPackageId() {
        return pkgId;
    }

    public boolean isProcessIncomplete() {
        return this.isProcessIncomplete;
    }
}
