/*
 * Loads a scoring rule's byte payload from a BLOB column and its filter definitions from attribute
 * rows. Built rules are kept in two parallel static vectors, matched by component id and then by
 * test unit id. A separate static hashtable caches, per test unit or package id, the component ids
 * whose characters at indices 17 to 19 read "XCR". Cache entries are added only at the end of a
 * successful load. The clearCache methods drop everything, or just the entries tied to one test
 * unit or package. A cache hit hands back the same array references, so changing a returned array
 * affects every rule built for that component.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sql.BLOB;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

/**
 * This class represents the scoring rule of a testlet
 */
public class SKMCRScoringRule implements Serializable, CRScoringRule {

    /**
     * Test unit id. It is passed to the first filter query and compared on every cache hit.
     */
    private String strTunId;
    private String strComponentId23;
    /**
     * Stays null until a BLOB row is read or a cache hit copies another rule's reference; after a
     * completed load it is null only when the component id was null.
     */
    private byte[] scoringRuleByteArray = null;
    private FilterDefinition[] filterData = null;

    // cache
    private static Vector cachedRules = new Vector(2, 2);

    /**
     * Kept parallel to cachedRules, so index i of each list describes the same rule. It also
     * serves as the lock for load and for both clearCache methods.
     */
    private static Vector cachedComponentIds = new Vector(2, 2);

    // ////////////////////////////////////////////////////////////////////////
    // ---- public interface Scoring Interface
    // ////////////////////////////////////////////////////////////////////////

    public String getComponentName() {
        return this.strComponentId23;
    }

    /**
     * Returns the stored array itself, which may be shared with cached rules for the same
     * component and test unit.
     */
    public byte[] getScoringRule() {
        return this.scoringRuleByteArray;
    }

    public FilterDefinition[] getFilterDefinitions() {
        return this.filterData;
    }

    // ////////////////////////////////////////////////////////////////////////
    // ---- construction
    // ////////////////////////////////////////////////////////////////////////

    public SKMCRScoringRule(IDBAccessor objDBAccessor, String strTunId, String strComponentId23)
            throws SKM90DataFormatException {

        // Any exception from load, including the not-found case, reaches the caller as
        // SKM90DataFormatException carrying the component id and the original message.
        this.strTunId = strTunId;
        this.strComponentId23 = strComponentId23;
        try {
            load(objDBAccessor);
        } catch (Exception e) {
            throw new SKM90DataFormatException("Error loading Scoring Rule Definition " + this.strComponentId23 + " : " + e.getMessage());
        }
    }

    public SKMCRScoringRule(Connection hConnection, String strSchema, String strTunId, String strComponentId23)
            throws SKM90DataFormatException {

        this.strTunId = strTunId;
        this.strComponentId23 = strComponentId23;
        try {
            load(hConnection, strSchema);
        } catch (Exception e) {
            throw new SKM90DataFormatException("Error loading Scoring Rule Definition " + this.strComponentId23 + " : " + e.getMessage());
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // ---- helpers
    // ////////////////////////////////////////////////////////////////////////
    private void load(IDBAccessor objDBAccessor) throws SKM90DataNotFoundException {
        load(objDBAccessor.getConnection(), objDBAccessor.getSchema());
    }

    /**
     * Serves the rule from the cache when possible. Otherwise it reads the BLOB, then the filter
     * rows, and caches this instance only after both reads succeed.
     */
    private void load(Connection hConnection, String strSchema) throws SKM90DataNotFoundException {

        // The whole check-query-insert sequence holds one lock. Two loads of the same component
        // therefore run one after the other, and the second finds the first one's cache entry.
        synchronized (cachedComponentIds) {
            Statement stmt = null;
            ResultSet rsltSet = null;
            try {
                // A null id leaves both arrays null and adds no cache entry; the finally block
                // still runs, with nothing to close.
                if (strComponentId23 == null)
                    return;// allow null component IDs

                // check the cache for a match
                for (int i = 0; i < cachedComponentIds.size(); i++) {
                    // A cache hit copies the byte array and filter array references from the
                    // cached rule, so every rule built for the same component and test unit shares
                    // those arrays. The match is case-sensitive and also requires the same strTunId,
                    // since the filter data depends on the test unit.
                    if (strComponentId23.equals((String) cachedComponentIds.get(i))) {
                        SKMCRScoringRule r = (SKMCRScoringRule) cachedRules.get(i);
                        // Two null test unit ids count as equal here. A mismatch only skips this
                        // entry, so a later entry for the same component can still match.
                        if (strTunId == null ? r.strTunId != null : !strTunId.equals(r.strTunId))
                            continue;
                        this.scoringRuleByteArray = r.getScoringRule();
                        this.filterData = r.getFilterDefinitions();
                        return;
                    }
                }

                String strQuery;
                // Makes sure the schema ends in a dot, so "MYSCHEMA" becomes "MYSCHEMA." before it
                // is put into the queries.
                if (strSchema.endsWith(".")) {
                    strSchema = strSchema;
                } else {
                    strSchema = strSchema + '.';
                }
                // get the rule from the BLOB
                InterfaceSKMDbInterface objDBInterface = new SKMDbInterface();
                strQuery = objDBInterface.buildBlobComponentQuery(strSchema, strComponentId23);
                stmt = hConnection.createStatement();
                rsltSet = stmt.executeQuery(strQuery) ;

                // Only the first row is read, and its first column is cast to the Oracle driver's
                // BLOB class.
                if (null != rsltSet && rsltSet.next()) {
                    BLOB blob = (oracle.sql.BLOB) rsltSet.getBlob(1);

                    // BLOB offsets start at 1, and the length is cast to int, so the whole value
                    // is copied into one array.
                    scoringRuleByteArray = blob.getBytes((long) 1, (int) blob.length());
                }
                rsltSet.close();
                // With no row, the method throws before any filter query runs, and nothing is
                // cached.
                if (scoringRuleByteArray == null) {
                    throw new SKM90DataNotFoundException("No Rule found for Component ID:" + this.strComponentId23);
                }
                // Now get the filter definitions for this rule component
                try {
                    // Columns 1 and 2 become the filter definition's first two arguments; column 3
                    // is wrapped as a one-element value array, and the flag is always false.
                    strQuery = objDBInterface.buildCompAttributeQuery(strSchema, strTunId, strComponentId23);
                    rsltSet = stmt.executeQuery(strQuery) ;
                    java.util.ArrayList filterData = new java.util.ArrayList();
                    while (rsltSet.next()) {
                        String[] temp = new String[1];
                        temp[0] = rsltSet.getString(3);
                        filterData.add(new SKMFilterDefinition(rsltSet.getString(1), rsltSet.getString(2), temp, false));
                    }
                    rsltSet.close();
                    if (filterData.size() == 0) { // nothing for the test unit, query by component only
                        rsltSet = stmt.executeQuery(objDBInterface.buildCompAttributeQuery(strSchema, strComponentId23)) ;
                        while (rsltSet.next()) {
                            String[] temp = new String[1];
                            temp[0] = rsltSet.getString(3);
                            filterData.add(new SKMFilterDefinition(rsltSet.getString(1), rsltSet.getString(2), temp, false));
                        }
                        rsltSet.close();
                    }
                    // Closed again in the finally block, where any error from the second close is
                    // ignored.
                    stmt.close();
                    // Copies into a typed array; when both queries return no rows, the result is a
                    // zero-length array, not null.
                    Object[] filterDef = filterData.toArray();
                    this.filterData = new FilterDefinition[filterDef.length];
                    for (int i = 0; i < filterDef.length; i++) {
                        this.filterData[i] = (FilterDefinition) filterDef[i];
                    }
                } catch (SKM90DataFormatException e) {
                    // Only data format errors raised by filter construction are translated here;
                    // SQL errors fall through to the outer catch.
                    throw new SKM90DataNotFoundException("Filter Definition Error:" + e.getMessage() + " for Rule Component:" + this.strComponentId23);
                }
                // add to cache. only time cache is added to is from here
                cachedRules.add(this);
                cachedComponentIds.add(strComponentId23);
            } catch (SQLException f) {
                throw new SKM90DataNotFoundException(f.getErrorCode() + ":" + f.getMessage());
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
    }

    /**
     * Returns the "XCR" component ids for a test unit, or for a package via its test unit.
     * Non-empty results are cached under the id the caller passed.
     */
    public static String[] getScoringRulesComponentIDs(IDBAccessor objDBAccessor, String testUnitOrPkgId)
            throws SKM90DataNotFoundException {
        Statement stmt = null;
        ResultSet rsltSet = null;

        synchronized (componentIdsCache) {
            try {
                // A cache hit returns the same array instance every caller receives.
                String[] crsComponentIds = (String[]) componentIdsCache.get(testUnitOrPkgId);
                if (null != crsComponentIds) {
                    return crsComponentIds;
                }
                String strQuery;
                InterfaceSKMDbInterface objDbInterface = new SKMDbInterface();
                String strSchema = objDBAccessor.getSchema();

                if (!strSchema.endsWith(".")) {
                    strSchema = strSchema + ".";
                }

                Connection hConnection = objDBAccessor.getConnection();
                try {
                    stmt = hConnection.createStatement();
                } catch (SQLException f) {
                    throw new SKM90DataNotFoundException("Could not craete Statement from Connection: " + f.getMessage());
                }

                String strItemType;
                String strTestUnitId = null;
                // The id needs at least 20 characters, or substring throws, uncaught. "TUN" at
                // indices 17 to 19 uses the id as is and "PKG" looks up its test unit; any other
                // type leaves strTestUnitId null for the list query.
                strItemType = testUnitOrPkgId.substring(17, 20);
                if (strItemType.equals("TUN")) {
                    strTestUnitId = testUnitOrPkgId;
                }
                if (strItemType.equals("PKG")) {
                    strQuery = objDbInterface.getTUNIdForPKGId(strSchema, "?");
                    PreparedStatement pstmt = null;
                    try {
                        // Bound as a parameter. Only the first row is used, so with no row
                        // strTestUnitId stays null.
                        pstmt = hConnection.prepareStatement(strQuery);
                        pstmt.setString(1, testUnitOrPkgId);
                        rsltSet = pstmt.executeQuery();
                        if (rsltSet != null) {
                            if (rsltSet.next()) {
                                strTestUnitId = rsltSet.getString(1);
                            }
                        }
                        rsltSet.close();
                    } catch (SQLException f) {
                        throw new SKM90DataNotFoundException("No TUN Id found. db error occured\n" + f.getMessage());
                    } finally {
                        if (pstmt != null) {
                            try {
                                pstmt.close();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }

                String strComponentName;
                Vector crsList = new Vector(2, 2);
                int iCRSCount = 0;
                strQuery = objDbInterface.buildTestUnitComponentListQuery(strSchema, strTestUnitId);
                try {
                    rsltSet = stmt.executeQuery(strQuery);
                    while (rsltSet != null && rsltSet.next()) {
                        strComponentName = rsltSet.getString(1);
                        // Each returned name needs at least 20 characters; the type check ignores
                        // case, so "xcr" also matches.
                        String strRulePart = strComponentName.substring(17, 20);
                        if (strRulePart.equalsIgnoreCase("XCR")) {
                            crsList.add(strComponentName);
                            iCRSCount++;
                        }
                    }
                    rsltSet.close();
                    stmt.close();
                    // An empty result returns null and is not cached, so the next call queries
                    // again.
                    if (iCRSCount == 0) {
                        return null;
                    }

                    crsComponentIds = new String[iCRSCount];

                    for (int i = 0; i < iCRSCount; i++)
                        crsComponentIds[i] = (String) crsList.get(i);

                    // Keyed by the original package or test unit id, not by the resolved test unit
                    // id; the per-item clearCache removes under both ids for that reason.
                    componentIdsCache.put(testUnitOrPkgId, crsComponentIds);
                    return crsComponentIds;
                } catch (SQLException f) {
                    throw new SKM90DataNotFoundException("Unable to get CR Scoring Rule Comoponent: " + f.getMessage());
                }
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
    }

    /**
     * Maps a test unit or package id to its String[] of component ids; it is also the lock for
     * that cache.
     */
    private static Hashtable componentIdsCache = new Hashtable(3);

    /**
     * Method used to clear out the cache
     */
    public static void clearCache() {
        // The two locks are taken one after the other, never nested, so clearing the id lists and
        // the rule lists are separate steps.
        synchronized (componentIdsCache) {
            componentIdsCache.clear();
        }
        synchronized (cachedComponentIds) {
            cachedRules.clear();
            cachedComponentIds.clear();
        }
    }

    /**
     * Method used to clear out the cache for a given test unit or package. This
     * will allow any new items in the database that were added after the
     * previous use of the cache, up-to-date
     */
    public static void clearCache(SKMTestUnitComponents testUnitOrPackage) throws SKM90DataNotFoundException {
        synchronized (componentIdsCache) {
            if (testUnitOrPackage.getTestUnitID23() != null) {
                componentIdsCache.remove(testUnitOrPackage.getTestUnitID23());
            }
            if (testUnitOrPackage.getOriginTestPkgId23() != null) {
                componentIdsCache.remove(testUnitOrPackage.getOriginTestPkgId23());
            }
        }

        // Each rule's component is removed from the ID list and the rule list at the same index,
        // so the two lists stay parallel. Every match for each component is removed, whatever
        // test unit it was loaded for.
        synchronized (cachedComponentIds) {
            CRScoringRule[] scoreRules = null;

            try {
                // A null rule array means there is nothing to remove from the rule cache, although
                // the id cache entries above are already gone.
                if (testUnitOrPackage.getScoringRules() == null)
                    return;
                scoreRules = testUnitOrPackage.getScoringRules();
            } catch (SKM90DataNotFoundException f) {
                throw new SKM90DataNotFoundException("Unable to get CR Scoring Rule Comoponents. " + f.getMessage());
            }

            // remove all the scoring rules
            for (int i = 0; i < scoreRules.length; i++) {
                for (int j = 0; j < cachedComponentIds.size(); j++) {
                    // Unlike isComponentIdEqual in the sibling classes, this comparison is
                    // case-sensitive.
                    if (cachedComponentIds.get(j).equals(scoreRules[i].getComponentName())) {
                        removeCachedRule(j);
                        cachedComponentIds.remove(j);
                        // Stepping back re-checks the element that shifted into slot j. For ids
                        // [A, B, A], removing A gives [B, A] at j=0, then B and A are checked and
                        // the second A is removed.
                        j--;
                    }
                }
            }
        }
    }

    /**
     * Locks cachedRules as well; callers already hold the cachedComponentIds lock, so the two
     * locks are always taken in that order.
     */
    private static void removeCachedRule(int i) {
        synchronized (cachedRules) {
            cachedRules.remove(i);
        }
    }
}
