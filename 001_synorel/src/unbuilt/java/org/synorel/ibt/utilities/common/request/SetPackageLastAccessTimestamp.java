/*
 * Package request carrying a package id, a load flag, an instance name and a last-access value
 * held as a long, all fixed at construction. getPkgId fulfils the package request interface.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class SetPackageLastAccessTimestamp extends RequestBase implements PackageRequestIF {
    private static final long serialVersionUID = 3883951089373355392L;
    private String pkgId;
    private boolean isLoad;
    private String instance;
    /**
     * Returned by getLastAccessTimestamp exactly as passed. No range check is made, so zero or
     * negative values are kept.
     */
    private long lastAccess;

    public SetPackageLastAccessTimestamp(String pkgId, boolean isLoad, String instance, long lastAccess) {
        this.pkgId = pkgId;
        this.isLoad = isLoad;
        this.instance = instance;
        this.lastAccess = lastAccess;
    }

    @Override
    public String getPkgId() {
        return pkgId;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public String getInstance() {
        return instance;
    }

    public long getLastAccessTimestamp() {
        return lastAccess;
    }
}
