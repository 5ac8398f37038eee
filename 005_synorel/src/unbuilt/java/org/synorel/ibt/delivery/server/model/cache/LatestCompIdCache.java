/*
 * Maps component ids to the latest stored version that shares their first 20 characters. The table
 * is loaded once, at construction, from the package reader. HelpCache uses it to rewrite ids
 * inside help data.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;

public class LatestCompIdCache extends CacheableImpl {
    private static final long serialVersionUID = -7747210954736424246L;
    private String pkgId;
    private HashMap<String, String> compIdList = new HashMap<String, String>();

    public LatestCompIdCache(String pkgId, PackageReaderIF packageReader) {
        super();
        this.pkgId = pkgId;
        setPackageReader(packageReader);
        
        String[] temp = getPackageReader().getLatestCompId(pkgId);

        if (temp != null) {
            for (int i = 0; i < temp.length; i++) {
                // Every id from the reader must be at least 20 characters long. When several share
                // a prefix, the last one read wins.
                compIdList.put((temp[i]).substring(0, 20), temp[i]);
            }

            temp = null;
        }
        setLoadTimestamp(System.currentTimeMillis());
    }

    @Override
    public String getIdentifier() {
        return "LATEST_COMP_ID";
    }

    @Override
    public boolean isLoaded() {
        return !compIdList.isEmpty();
    }

    /**
     * Converts each element with the single-id version; compId must not be null.
     */
    public String[] getLatestCompId(String[] compId) {
        String[] result = new String[compId.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = getLatestCompId(compId[i]);
        }

        return result;
    }

    public String getLatestCompId(String compId) {
        // Only ids of 23 or more characters whose characters 20 to 22 are "000" are replaced; any
        // other id is returned unchanged.
        if ((compId == null) || (compId.length() < 23) ||
                !compId.substring(20, 23).equals("000")) {
            return compId;
        }

        String retVal = (String) compIdList.get(compId.substring(0, 20));

        // An unknown prefix leaves the id as given.
        if (retVal == null) {
            retVal = compId;
        }

        return retVal;
    }
}
