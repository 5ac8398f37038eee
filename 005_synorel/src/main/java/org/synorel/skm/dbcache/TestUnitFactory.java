/*
 * Keeps a process-wide, fixed-size array of loaded SKMTestUnitComponents keyed by their
 * 23-character id, so repeated lookups reuse a loaded unit instead of building it again. Each
 * getTestUnitCache overload first scans the filled slots through findCached, and only on a miss
 * builds a new unit and appends it; setTestUnitCache appends a unit built elsewhere. All public
 * methods are synchronized on the class, so the array and lastIndex change under one lock. The
 * clear methods also clear the scoring-rule and stat-extract caches, and clearCache resets the
 * item cache too.
 */
package org.synorel.skm.dbcache;

import java.sql.Connection;
import java.util.Arrays;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.itemcache.ItemFactory;

public class TestUnitFactory {

    /**
     * Slots 0 through lastIndex hold cached units in insertion order and the slots after them are
     * null; capacity is fixed at 1000.
     */
    private static final SKMTestUnitComponents [] cache = new SKMTestUnitComponents [1000];
    /**
     * Index of the last filled slot; -1 means the cache is empty, so lastIndex + 1 is the number
     * of cached units.
     */
    private static int lastIndex = -1;
    /**
     * When true, lookup misses and clears print trace lines to standard output; set through
     * setEcho.
     */
    private static boolean echo = false;

    // convenience method to get the cache
    public static synchronized SKMTestUnitComponents getTestUnitCache(
            IDBAccessor iDBTgt, String testUnitId23) 
    throws SKM90DataFormatException, SKM90DataNotFoundException, SKM90DataValueException {
        
        // A null iDBTgt passes a null connection and schema on; an id already cached is still
        // returned, because the cache lookup runs before any database use.
        Connection conn = null;
        String schemaName = null;
        
        if(iDBTgt != null){
            conn = iDBTgt.getConnection();
            schemaName = iDBTgt.getSchema();
        } 
        return getTestUnitCache(conn, schemaName, testUnitId23);
    }
    
    public static synchronized SKMTestUnitComponents getTestUnitCache(
            Connection connection, String schemaName, String testUnitId23) 
    throws SKM90DataFormatException, SKM90DataNotFoundException, SKM90DataValueException {
        // Validation is switched on by default for this overload.
        return getTestUnitCache( connection, schemaName, testUnitId23, true);
    }
    
    public static synchronized SKMTestUnitComponents getTestUnitCache(
            Connection connection, String schemaName, String testUnitId23, boolean flgValidate) 
    throws SKM90DataFormatException, SKM90DataNotFoundException, SKM90DataValueException {
        // The cache is keyed only by id, so a unit first built by any overload is returned here
        // whatever flgValidate is.
        SKMTestUnitComponents t = findCached(testUnitId23);
        if(t == null) {
            try {
                t = new SKMTestUnitComponents(connection, schemaName, testUnitId23, flgValidate);
            } catch(SKM90DataValueException e) {
                // On a failed load the ids of all cached units go into the new exception's
                // message, e.g. two cached units give a list of two ids and an empty cache gives
                // an empty list.
                String [] tuns = new String[0];
                if(lastIndex >= 0) tuns = new String[lastIndex+1];
                for(int i = 0; i < tuns.length; i++) {
                    tuns[i] = cache[i].getTestUnitID23();
                }
                throw new SKM90DataValueException("getTestUnitCache(): schema: " + schemaName + ", tun: " + testUnitId23 + 
                        ", cached tuns: " + Arrays.asList(tuns).toString());
            }
            if(t != null && lastIndex + 1 < cache.length) {
                // A new entry goes in the next slot; once all slots are filled the unit is
                // returned without being cached.
                lastIndex++;
                cache[lastIndex] = t;
            }
        }
        return t;
    }
    
    /**
     * Same lookup and append path as the validating overload, but a miss builds the unit from the
     * given rCodes; a cached hit ignores rCodes.
     */
    public static synchronized SKMTestUnitComponents getTestUnitCache(
            Connection connection, String schemaName, String testUnitId23, String [] rCodes) 
    throws SKM90DataFormatException, SKM90DataNotFoundException, SKM90DataValueException {
        SKMTestUnitComponents t = findCached(testUnitId23);
        if(t == null) {
            try {
                t = new SKMTestUnitComponents(connection, schemaName, testUnitId23, rCodes);
            } catch(SKM90DataValueException e) {
                String [] tuns = new String[0];
                if(lastIndex >= 0) tuns = new String[lastIndex+1];
                for(int i = 0; i < tuns.length; i++) {
                    tuns[i] = cache[i].getTestUnitID23();
                }
                throw new SKM90DataValueException("getTestUnitCache(parms): schema: " + schemaName + ", tun: " + testUnitId23 + 
                        ", cached tuns: " + Arrays.asList(tuns).toString());
            }
            if(t != null && lastIndex + 1 < cache.length) {
                lastIndex++;
                cache[lastIndex] = t;
            }
        }
        return t;
    }

    /**
     * The id is validated by findCached, so a null or wrong-length id throws rather than returning
     * false.
     */
    public static synchronized boolean isTestUnitCached(String testUnitId23) 
    throws SKM90DataValueException, SKM90DataFormatException {
        SKMTestUnitComponents t = findCached(testUnitId23);
        if(t == null) return false;
        return true;
    }
    
    /**
     * A unit whose id is already cached is ignored and the existing entry kept; when all slots are
     * filled the new unit is not stored.
     */
    public static synchronized void setTestUnitCache(SKMTestUnitComponents t)
    throws SKM90DataValueException, SKM90DataFormatException{
        if(t == null) {
            throw new SKM90DataValueException("testunit is null");
        }
        SKMTestUnitComponents cached = findCached(t.getTestUnitID23());
        if(cached == null && lastIndex + 1 < cache.length) {
            lastIndex++;
            cache[lastIndex] = t;
        }
    }
    
    public static synchronized void setEcho(boolean e){
        echo = e;
    }
    
    // Removes the cached test units matching the given TUN/PKG id
    // together with their sub component blocking data.
    public static synchronized void clearCacheByTunPkg( String tunPkg23)
    throws SKM90DataNotFoundException, SKM90DataValueException{

        // Survivors are packed to the front of newcache in their original order, then the first
        // arraysize slots are copied back, so the slots freed by removed units become null. E.g.
        // [A, B, C] with B matching gives [A, C, null] and lastIndex goes from 2 to 1.
        SKMTestUnitComponents [] newcache = new SKMTestUnitComponents[1000];
        int indx = 0, arraysize = lastIndex + 1;
        
        if(cache == null) return;

        // This check runs before any slot is touched, so when item data is cached the call throws
        // and the test unit cache is left unchanged.
        if (ItemFactory.isDataCached())
            throw new SKM90DataValueException("Item or Item Blocking Data is Cached.");

        for( int i = 0; i < arraysize ; i++ ) {

            // if its a match, remove it
            if( cache[i].isTestUnitIdEqual(tunPkg23)) {
                lastIndex--;
                // Each removed unit also has its scoring-rule and stat-extract entries dropped.
                SKMCRScoringRule.clearCache(cache[i]);
                // clear other test unit sub component blocking data
                SKMStatExtractDefinition.clearCache(cache[i]);

                if (echo)
                    System.out.println("Cache cleared for test unit: " + tunPkg23);
            } else {
                // if its not a match, add it to cache to the newcache
                newcache[indx++] = cache[i];
            }
        }
        // finally copy newcache back over the old cache
        System.arraycopy( newcache, 0, cache, 0, arraysize);
    }
    
    // Clears the test unit cache together with the sub component
    // blocking data and the item cache.
    public static synchronized void clearCache(Connection con, String schemaName){

        // Filled slots are nulled so the units are no longer referenced from the array, then
        // lastIndex returns to -1.
        for( int i = 0; i <= lastIndex ; i++ ) {
            cache[i] = null;
        }
        if (cache != null) {
            lastIndex = -1;
            if (echo)
                System.out.println("Clear cache " + lastIndex);
        }

        // clear other test unit sub component blocking data
        SKMCRScoringRule.clearCache();
        SKMStatExtractDefinition.clearCache();
        ItemFactory.clearItemCache();
    }
    
    /**
     * Delegates with no connection and an empty schema name.
     */
    public static synchronized void clearCache(){
        clearCache(null,"");
    }
    
    // finds the item in the cache.
    // if not found, returns null.
    private static SKMTestUnitComponents findCached(String testUnitId23) 
    throws SKM90DataFormatException, SKM90DataValueException {
        // Ids must be non-null and exactly 23 characters; both checks run before the scan, even
        // when the cache is empty.
        if (testUnitId23 == null)
            throw new SKM90DataValueException("testUnit id is null");

        if (testUnitId23.length() != 23)
            throw new SKM90DataFormatException("test unit id is invalid, length incorrect");

        // Linear scan over the filled slots only; with lastIndex 2 it checks slots 0 to 2 and
        // returns the first match.
        int arraysize = lastIndex + 1;
        
        for( int i = 0; i < arraysize; i++ ) {
            SKMTestUnitComponents t = cache[i];
            if(t.isTestUnitIdEqual(testUnitId23)) return t;
        }
        if(echo) {
            System.out.println(testUnitId23 + " test unit not found in cache, emptySlot " + lastIndex);
        }
        return null;
    }
}
