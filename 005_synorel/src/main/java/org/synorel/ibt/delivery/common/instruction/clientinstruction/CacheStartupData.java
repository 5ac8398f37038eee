package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.DisplayComp;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.util.str.StringHelper;

/** A bean used to transfer data between the server and client for cache
 * initialization */

public class CacheStartupData implements Serializable
{

    private static final long serialVersionUID = -1346510717242048777L;

    private List<DependencyData> cacheList;

    private String packageID;

    private Map<String, byte[]> md5checksums;

    /**
     * @param packageID
     * @param cacheList
     */
    public CacheStartupData( String packageID, List<DependencyData> cacheList )
    {
        super();
        this.packageID = packageID;
        this.cacheList = cacheList;
    }

    public CacheStartupData()
    {
    }
    
    /**
     * Constructor with checksum info
     * @param packageID
     * @param cacheList
     * @param md5checksums
     */
    public CacheStartupData( String packageID, List<DependencyData> cacheList, Map<String, byte[]> md5checksums)
    {
        // Reuses the two-argument constructor so packageID and cacheList are set the same way
        // before the checksums are added.
        this(packageID, cacheList);
        this.md5checksums = md5checksums;
    }
    

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // Each of the three fields prints as "null" when absent, so a partly filled bean can still
        // be logged.
        sb.append( ( packageID == null ) ? "null" : packageID ).append( ", " )
                .append(
                        ( cacheList == null ) ? "null" : StringHelper
                                .listToString( "CacheData", cacheList ) ).append( ", " )
                .append(
                        (md5checksums == null) ? "null" : StringHelper
                                .hashToString("CheckSums", md5checksums));

        return sb.toString();
    }

    /**
     * @return the packageID
     */
    public String getPackageID()
    {
        return packageID;
    }

    /**
     * @return the cacheList
     */
    public List<DependencyData> getCacheList()
    {
        return cacheList;
    }

    /**
     * Map of package/component ID's and associated checksums.
     * @return the md5checksums
     */
    public Map<String, byte[]> getMd5checksums()
    {
        return md5checksums;
    }

    /**
     * @param md5checksums the md5checksums to set
     */
    public void setMd5checksums( Map<String, byte[]> md5checksums )
    {
        this.md5checksums = md5checksums;
    }


    /**
     * @return the total compressed size in bytes of the components of the cache list
     */
    public long getTotalSize()
    {
        long total = 0;
        if (cacheList != null) {
            for (DependencyData data : cacheList) {
                for (DisplayComp comp : data.getDisplayData()) {
                    total += comp.getCompressedSize();
                }
            }
        }
        return total;
    }
}
