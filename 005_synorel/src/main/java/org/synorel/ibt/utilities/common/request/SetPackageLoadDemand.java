package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

/**
 * Request to set whether a package's contents should be loaded.
 */
public class SetPackageLoadDemand extends RequestBase implements PackageRequestIF {

    private String pkgId;
    private String instance;
    private long lastAccess;
    private boolean isLoadContents;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 8275921787929014252L;

    /**
     * Creates a new SetPackageLoadDemand instance.
     * 
     * @param pkgId - package identifier
     * @param isLoadContents - the load demand for the contents
     */
    public SetPackageLoadDemand(String pkgId, boolean isLoadContents) {
        // The constructor sets only the package id and the flag. The instance stays null and
        // lastAccess stays 0 until their setters are called.
        this.pkgId = pkgId;
        this.isLoadContents = isLoadContents;
    }

    /**
     * Returns the package identifier.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Returns the instance name.
     * 
     * @return instance
     */
    public String getInstance() {
        return instance;
    }

    /**
     * Sets the instance name.
     * 
     * @param instance
     */
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * Returns the last access timestamp.
     * 
     * @return last access
     */
    public long getLastAccessTimestamp() {
        return lastAccess;
    }

    /**
     * Sets the last access timestamp.
     * 
     * @param lastAccess
     */
    public void setLastAccessTimestamp(long lastAccess) {
        // Before this setter is called, the value is the default long of 0.
        this.lastAccess = lastAccess;
    }

    /**
     * Returns true to load the contents.
     * 
     * @return isLoadContents
     */
    public boolean isLoadContents() {
        return isLoadContents;
    }

}
