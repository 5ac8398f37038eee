/*
 * Loads a package's component block records and its item blocking PIN data once, at construction,
 * and serves them from memory. Block records come from the package reader, keyed by component id.
 * The PIN data and its version code come from a package database connection that is opened and
 * closed during loading. getCompBlockData hides blocks whose end date has passed, while
 * getAllCompBlockData returns every stored record.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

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

public class CompBlockCache
    extends CacheableImpl {
    private static final Logger logger = LoggerFactory.getLogger( AIDICache.class );
    private static final long serialVersionUID = -5378431331840435323L;
    private String pkgId;

    /**
     * The component blocking data.
     */
    private ItemScoringBlocking itemBlockingData;
    /**
     * The PIN version code of the component blocking data.
     */
    private String pinVersionCode;

    /**
     * The loaded component block data.
     */
    private HashMap<String, CompBlockData> compBlockList = new HashMap<String, CompBlockData> ();

    /**
     * Constructor
     */
    public CompBlockCache(String pkgId1, PackageReaderIF packageReader) {
        super();
        pkgId = pkgId1;
        // Must run before loadCompBlocks, which reads the blocks through getPackageReader.
        setPackageReader(packageReader);
        compBlockList.clear();
        loadCompBlocks();
        // A SQL failure here leaves the constructor as PackageCacheException, so no partly loaded
        // instance is returned.
        loadItemBlockingPin();
    }

    public String getIdentifier() {
        return TYPE_COMP_BLOCK;
    }

    /**
     * Always true, since the constructor either finishes both loads or throws.
     */
    public boolean isLoaded() {
        return true;
    }

    public java.lang.String getStatusMessage() {
        // An empty block map still counts as loaded and is reported as Loaded/No Data.
        if (compBlockList.isEmpty()) {
            return "Loaded/No Data";
        }
        else {
            return "Loaded";
        }
    }

    private void loadCompBlocks() {
        // A null array from the reader leaves the map empty; if a component id repeats, the last
        // record wins.
        CompBlockData[] compBlocks = getPackageReader().getCompBlockData(pkgId);
        if (compBlocks != null) {
            for (CompBlockData item : compBlocks) {
                compBlockList.put(item.getCompId(), item);
            }
        }
    }

    private void loadItemBlockingPin()
    {
        //This Connection is closed at the end of this method.
        Connection packageConn  = null;

        try {
            IBTPINDataImpl pinReader = new IBTPINDataImpl(
                ServerProperties.getPackageSchemaName(), pkgId);
            packageConn = ServerUtility.getPackageDBConnection();
            // Both PIN reads below share this one wrapper over the same connection.
            DBConnectionTrans connTrans = DBConnectionTransFactory.createNoAuto(packageConn);
            itemBlockingData = pinReader.createPINDataObject(connTrans);
            pinVersionCode = pinReader.getPinID(connTrans);
        }
        catch (SQLException e) {
            logger.error("Error while constructing CompBlockCache", e);
            // Only SQLException is wrapped here, with the method name as context.
            throw new PackageCacheException("CompBlockCache.loadItemBlockingPin()", e);
        }
        finally {
            // Runs whether loading succeeded or failed; a failed close is only logged, so it does
            // not replace an exception already being thrown.
            if (packageConn != null) {
                try {
                    packageConn.close();
                }
                catch (SQLException ex) {
                    logger.error("Error while close the connection", ex);
                }
            }
        }
    }

    public CompBlockData getCompBlockData(String inputId) {
        Calendar now = Calendar.getInstance();
        CompBlockData compBlock = compBlockList.get(inputId);
        // Expired blocks read as absent: with an end date of 10:00, a lookup at 10:01 returns
        // null. A stored record must have a non-null end date for this check.
        if (compBlock == null || now.getTimeInMillis() > compBlock.getEndDate().getTime()) {
            return null;
        }
        else {
            return compBlock;
        }
    }

    /**
     * Returns every stored record, expired ones included, and an empty array when none were
     * loaded.
     */
    public CompBlockData[] getAllCompBlockData() {
        Collection<CompBlockData> items = compBlockList.values();
        CompBlockData[] result = new CompBlockData[items.size()];
        items.toArray(result);
        return result;
    }

    /**
     * Provide the component blocking data loaded in cache.
     * @return ItemScoringBlocking
     */
    public ItemScoringBlocking getItemBlockingData() {
        return itemBlockingData;
    }

    /**
     * Provide the PIN version code of component blocking data loaded in cache.
     * @return String
     */
    public String getPinVersionCode() {
        return pinVersionCode;
    }
}
