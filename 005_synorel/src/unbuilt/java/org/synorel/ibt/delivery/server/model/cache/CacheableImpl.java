/*
 * Supplies the load timestamp and package reader shared by cache entries, leaving getIdentifier
 * and isLoaded to subclasses.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;

import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;

public abstract class CacheableImpl
    implements Cacheable {

    private static final long serialVersionUID = 2568619995717134166L;
    private Timestamp loadTimestamp;
    /**
     * Transient, so it is not serialized and is null after deserialization until setPackageReader
     * runs again.
     */
    private transient PackageReaderIF packageReader;

    public Timestamp getLoadTimestamp() {
        return loadTimestamp;
    }

    public void setLoadTimestamp(long loadTimestamp) {
        // Zero means no load time and clears the stamp instead of storing the epoch.
        if (loadTimestamp != 0) {
            this.loadTimestamp = new Timestamp(loadTimestamp);
        }
        else {
            this.loadTimestamp = null;
        }
    }

    public void resetLoadTimestamp() {
        this.loadTimestamp = null;
    }

    //subclasses override this if needed.
    public java.lang.String getStatusMessage() {
        // The default is the literal text NULL, not a null reference.
        return "NULL";
    }

    public PackageReaderIF getPackageReader() {
        return packageReader;
    }

    public void setPackageReader(PackageReaderIF packageReader) {
        this.packageReader = packageReader;
    }
}
