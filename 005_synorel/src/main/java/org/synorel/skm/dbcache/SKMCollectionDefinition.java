/*
 * Holds a collection's trigger event and its filter definitions. They are loaded from the database
 * by three queries plus one filter load per filter id, or built in memory as a single filter with
 * the trigger "TEST_ID". Both constructors reset every field before filling it, and the accessors
 * only read what construction set.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

/**
 * This class provides a client interface for Collection Definition on the
 * client side
 */
public class SKMCollectionDefinition implements Serializable, CollectionDefinition {
    private String strComponentId23;

    private String strTestEventTrigger;

    private int iFilterComponentCount;

    /**
     * Parallel to filterData: entry i is the id used to load filter i.
     */
    private String[] strarrFilterComponentId23s;

    private FilterDefinition[] filterData;

    // ////////////////////////////////////////////////////////////////////////
    // ---- public interface CollectionDefinition
    // ////////////////////////////////////////////////////////////////////////
    public boolean isComponentIdEqual(String strTestedComponentId23) {
        if (strComponentId23.equalsIgnoreCase(strTestedComponentId23))
            return true;
        return false;
    }

    public String getTestEventTrigger() {
        return this.strTestEventTrigger;
    }

    public int getFilterComponentCount() {
        return this.iFilterComponentCount;
    }

    public FilterDefinition getFilterData(int i) {
        // Valid indices run from 0 to getFilterComponentCount() - 1.
        return this.filterData[i];
    }

    // ////////////////////////////////////////////////////////////////////////
    // ---- construction
    // ////////////////////////////////////////////////////////////////////////
    /**
     * This is the client-side constructor that will load data from the database
     * for the specified component identifier. Once the Collection Definition
     * object is constructed this way, its existence its sufficient to indicate
     * to the caller that the supplied component id identifies a valid collection
     * definition for this test unit.
     */

    public SKMCollectionDefinition(Connection hConnection, String strSchema, String strComponentId23)
            throws SKM90DataFormatException, SKM90DataNotFoundException {
        // A null component id throws NullPointerException here, before any query runs.
        this.strComponentId23 = new String(strComponentId23);
        this.strTestEventTrigger = null;
        this.iFilterComponentCount = 0;
        this.strarrFilterComponentId23s = null;
        this.filterData = null;
        loadFromDb(hConnection, strSchema);
    }

    /**
     * This is the client-side constructor that will access create collection
     * definition information for deliver test scenario's
     */

    public SKMCollectionDefinition(String strComponentId23, String filterComponent, String[] filterValues,
            boolean bFilterMeasuredEntity) throws SKM90DataFormatException, SKM90DataNotFoundException {
        this.strComponentId23 = new String(strComponentId23);
        this.strTestEventTrigger = null;
        this.iFilterComponentCount = 0;
        this.strarrFilterComponentId23s = null;
        this.filterData = null;
        initialize(strComponentId23, filterComponent, filterValues, bFilterMeasuredEntity);
    }

    // ////////////////////////////////////////////////////////////////////////
    // ---- helpers
    // ////////////////////////////////////////////////////////////////////////
    private void loadFromDb(Connection hConnection, String strSchema) throws SKM90DataFormatException,
            SKM90DataNotFoundException {
        // The order matters: the trigger is read first, the count sizes both arrays, the list
        // query fills the ids, and only then is each filter definition loaded.
        String strQuery;
        ResultSet rsltSet = null;
        Statement stmt = null;

        try {
            stmt = hConnection.createStatement();

            // load the database tables
            // get the collection parameter
            InterfaceSKMDbInterface objDBInterface = new SKMDbInterface();
            strQuery = objDBInterface.buildCollectionTriggerEventQuery(strSchema, strComponentId23);
            rsltSet = stmt.executeQuery(strQuery);
            // Only the first row is used; without a row the trigger stays null.
            if (null != rsltSet && rsltSet.next()) {
                this.strTestEventTrigger = new String(rsltSet.getString(1));
            }
            rsltSet.close();

            // get the number of filters for perform this collection
            strQuery = objDBInterface.buildCollectionFilterCountQuery(strSchema, strComponentId23);
            rsltSet = stmt.executeQuery(strQuery);
            if (null != rsltSet && rsltSet.next()) {
                // Without a row the count stays 0, so both arrays are empty and no filter is
                // loaded.
                this.iFilterComponentCount = rsltSet.getInt(1);
            }
            rsltSet.close();
            this.strarrFilterComponentId23s = new String[this.iFilterComponentCount];
            this.filterData = new FilterDefinition[this.iFilterComponentCount];

            // get the list of filters and build the filter object
            stmt.setFetchSize(this.iFilterComponentCount);
            strQuery = objDBInterface.buildCollectionFilterListQuery(strSchema, strComponentId23);
            rsltSet = stmt.executeQuery(strQuery);
            int nCount = 0;
            // The list must return exactly as many rows as the count query reported. Extra rows
            // overflow the array, and missing rows leave null ids for the filter loads below.
            while (null != rsltSet && rsltSet.next()) {
                this.strarrFilterComponentId23s[nCount] = new String(rsltSet.getString(1));
                nCount++;
            }
            rsltSet.close();
            Object objFilterData = null;
            for (int i = 0; i < this.iFilterComponentCount; i++) {
                // Each filter is loaded over the same connection while this statement is still
                // open.
                objFilterData = new SKMFilterDefinition(hConnection, strSchema, this.strarrFilterComponentId23s[i]);
                this.filterData[i] = (FilterDefinition) objFilterData;
            }
            stmt.close();
        } catch (SQLException e) {
            // The SQL error code is put before the message so the caller can tell causes apart.
            throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage());
        } finally {
            if (rsltSet != null) {
                try {
                    rsltSet.close();
                } catch (Exception ignore) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Sets the component id a second time and hardcodes one filter. The caller's value array is
     * handed to the filter definition as it is.
     */
    private void initialize(String strComponentId23, String filterComponent, String[] filterValues,
            boolean bFilterMeasuredEntity) throws SKM90DataFormatException, SKM90DataNotFoundException {
        this.strComponentId23 = strComponentId23;
        // hardcode the value
        this.strTestEventTrigger = "TEST_ID";

        // a single filter
        this.iFilterComponentCount = 1;
        this.strarrFilterComponentId23s = new String[this.iFilterComponentCount];
        this.filterData = new FilterDefinition[this.iFilterComponentCount];
        this.strarrFilterComponentId23s[0] = filterComponent;

        Object objFilterData = null;
        for (int i = 0; i < this.iFilterComponentCount; i++) {
            objFilterData = new SKMFilterDefinition(this.strarrFilterComponentId23s[i], filterValues,
                    bFilterMeasuredEntity);
            this.filterData[i] = (FilterDefinition) objFilterData;
        }
    }
}
