package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;

import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;

/**
 * Wrapper class for the cached objects. It initially loads the cache info.
 * 
 */
public abstract class CacheableImpl implements Cacheable
{

    /**
     * The fixed serialVersionUID keeps previously serialized subclasses readable. Change it only
     * when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 2568619995717134166L;

    private Timestamp loadTimestamp;

    /**
     * The reader is transient, so it is null after deserialization until setPackageReader is
     * called again.
     */
    private transient PackageReaderIF packageReader;

    @Override
    public Timestamp getLoadTimestamp()
    {
        return loadTimestamp;
    }

    /**
     * @param loadTimestamp the loadTimestamp to set
     */
    public void setLoadTimestamp(long loadTimestamp)
    {
        // Zero means "not loaded" and maps to a null timestamp, so getLoadTimestamp never returns
        // the epoch for that case.
        if(loadTimestamp != 0)
        {
            this.loadTimestamp = new Timestamp(loadTimestamp);
        }
        else
        {
            this.loadTimestamp = null;
        }
    }

    public void resetLoadTimestamp()
    {
        this.loadTimestamp = null;
    }

    @Override
    public String getStatusMessage()
    {
        // Subclasses override this with "Loaded" or "Loaded/No Data". The literal "NULL" is
        // returned only when a subclass does not override it.
        return "NULL";
    }

    /**
     * @return the packageReader
     */
    public PackageReaderIF getPackageReader()
    {
        return packageReader;
    }

    /**
     * @param packageReader the packageReader to set
     */
    public void setPackageReader(PackageReaderIF packageReader)
    {
        this.packageReader = packageReader;
    }

}
