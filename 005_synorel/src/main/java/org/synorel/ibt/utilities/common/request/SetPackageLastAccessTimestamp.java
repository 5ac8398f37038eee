package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

/**
 * Request that records a package's last access time and its load flag for one instance.
 */
public class SetPackageLastAccessTimestamp extends RequestBase implements PackageRequestIF {

    private String pkgId;
    private boolean isLoad;
    private String instance;
    /**
     * The timestamp is a primitive long and is stored as given. Its unit and epoch are decided by
     * the caller.
     */
    private long lastAccess;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 3883951089373355392L;

    /**
     * Creates a new SetPackageLastAccessTimestamp instance.
     * 
     * @param pkgId - the original identifier of the package
     * @param isLoad - the load demand for the instance
     * @param instance - the instance name
     * @param lastAccess - the last access timestamp
     */
    public SetPackageLastAccessTimestamp(String pkgId,
        boolean isLoad,
        String instance,
        long lastAccess) {
        this.pkgId = pkgId;
        this.isLoad = isLoad;
        this.instance = instance;
        this.lastAccess = lastAccess;
    }

    /**
     * Returns the original identifier of the package.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Returns true to load the package contents.
     * 
     * @return true or false
     */
    public boolean isLoad() {
        return isLoad;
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
     * Returns the last access timestamp.
     * 
     * @return last access timestamp
     */
    public long getLastAccessTimestamp() {
        // Returns the stored value unchanged. No conversion is done.
        return lastAccess;
    }
}
