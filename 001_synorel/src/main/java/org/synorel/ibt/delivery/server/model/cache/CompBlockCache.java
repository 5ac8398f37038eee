/*
 * Holds a package's component blocking records, keyed by component id, together with item scoring
 * blocking data and a PIN version read from the package database. All loading happens in the
 * constructor: the records come through the package reader, and the PIN data comes through a
 * package database connection that is closed afterwards. getCompBlockData hides records whose end
 * date has passed, while getAllCompBlockData returns every record.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.synorel.businessdata.component.IBTPINDataImpl;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.itemscoring.ItemScoringBlocking;
import org.synorel.util.db.DBConnectionTrans;
import org.synorel.util.db.DBConnectionTransFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches item blocking data.
 */
public class CompBlockCache extends CacheableImpl
{
    // Constants ------------------------------------------------------------------------------------------------------
    private final static Logger Log = LoggerFactory.getLogger(CompBlockCache.class);

    private static final long serialVersionUID = -5378431331840435323L;

    private String pkgId;
    private ItemScoringBlocking itemBlockingData;
    private String pinVersionCode;

    private HashMap<String, CompBlockData> compBlockList = new HashMap<String, CompBlockData>();

    public CompBlockCache(String pkgId, PackageReaderIF packageReader)
    {
        this.pkgId = pkgId;
        // The reader must be set before loadBlockingData, which reads through getPackageReader;
        // nothing else here uses it after construction.
        this.setPackageReader(packageReader);

        compBlockList.clear();
        loadBlockingData();
        loadItemBlockingPin();
    }

    @Override
    public String getIdentifier()
    {
        return (TYPE_COMP_BLOCK);
    }

    @Override
    public boolean isLoaded()
    {
        // Always true, because loading finishes or throws inside the constructor.
        return true;
    }

    @Override
    public String getStatusMessage()
    {
        // The status reflects only the component blocking records, not the PIN data.
        if (compBlockList.isEmpty())
        {
            return "Loaded/No Data";
        }

        return "Loaded";
    }

    private void loadBlockingData()
    {
        List<CompBlockData> dataList = this.getPackageReader().getCompBlockData(pkgId);

        for (CompBlockData data : dataList)
        {
            // A later record with the same component id replaces the earlier one.
            compBlockList.put(data.getCompId(), data);
        }
    }

    private void loadItemBlockingPin()
    {
        IBTPINDataImpl pindata = null;
        Connection conn = null;
        try
        {
            pindata = new IBTPINDataImpl(ServerProperties.getPackageSchemaName(), this.pkgId);
            conn = ServerUtility.getPackageDBConnection();
            DBConnectionTrans dbConn = DBConnectionTransFactory.createNoAuto(conn);
            itemBlockingData = pindata.createPINDataObject(dbConn);
            this.pinVersionCode = pindata.getPinID(dbConn);
        }
        catch (SQLException e)
        {
            // Only SQLException is wrapped, and it aborts construction; a failure while closing
            // the connection is only logged.
            Log.error("Error while constructing CompBlockCache", e);
            throw new PackageCacheException("CompBlockCache.loadItemBlockingPin()", e);
        }
        finally
        {
            if (conn != null)
            {
                try
                {
                    conn.close();
                }
                catch (SQLException e)
                {
                    Log.error("Error while close the connection", e);
                }
            }
        }
    }

    /**
     * Returns the comp block data of the component if it has not expired
     * 
     * @return the comp block data, or null if none or expired
     */
    public CompBlockData getCompBlockData(String compId)
    {
        Calendar date = Calendar.getInstance();

        CompBlockData compBlockData = compBlockList.get(compId);
        if (compBlockData != null)
        {
            // A record counts as expired once now is strictly after its end date, and at the exact
            // end millisecond it is still returned. Example: an end of 10:00:00.000 with now at
            // 10:00:00.001 gives null. Expired records stay in the map.
            if ((date.getTimeInMillis() > compBlockData.getEndDate().getTime()))
            {
                return null;
            }
        }

        return compBlockData;
    }

    public CompBlockData[] getAllCompBlockData()
    {
        Collection<CompBlockData> collection = compBlockList.values();
        // A new array holding every record in HashMap order, expired ones included.
        CompBlockData[] compBlockList = new CompBlockData[collection.size()];
        collection.toArray(compBlockList);

        return compBlockList;
    }

    /**
     * @return the itemBlockingData
     */
    public ItemScoringBlocking getItemBlockingData()
    {
        return itemBlockingData;
    }

    public String getPinVersionCode()
    {
        return pinVersionCode;
    }

}
