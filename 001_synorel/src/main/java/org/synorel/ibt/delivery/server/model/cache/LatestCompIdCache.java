package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * This class contains the latest component Id and internal accession Id of the component Id version 000 cached.
 * This cache is used for convert a component Id to the latest version of the component Id. Also, it is used to retrieved the latest component Id version based on a given internal
 * accession Id.
 */
public class LatestCompIdCache extends CacheableImpl
{
    private static final long serialVersionUID = 3921739676192584279L;
    private String pkgId;
    private HashMap<String, String> compIdMap = new HashMap<String, String>();
    private HashMap<String, String> accIdMap = new HashMap<String, String>();

    /**
     * Each latest component Id is indexed twice: by its first 20 characters (the Id without its
     * version) and by its accession name. When two Ids share a key, the later one in the reader's
     * list wins. Every Id must have at least 20 characters.
     */
    public LatestCompIdCache(String pkgId, PackageReaderIF packageReader)
    {
        this.pkgId = pkgId;
        setPackageReader(packageReader);
        List<String> list = getPackageReader().getLatestCompId(pkgId);
        for(String compId : list)
        {
            compIdMap.put(compId.substring(0, 20), compId);
            accIdMap.put(ServerUtility.getAccessionName(compId), compId);
        }
        setLoadTimestamp(System.currentTimeMillis());
    }

    @Override
    public String getIdentifier()
    {
        return "LATEST_COMP_ID";
    }

    @Override
    public boolean isLoaded()
    {
        // False when the package returned no component Ids.
        return !(compIdMap.isEmpty());
    }

    /**
     * If a component Id version is 000, find and return the corresponding latest version component Id. Otherwise return original component Id.
     * 
     * @param compId The component Id
     * @return returns latest corresponding version of the input component Id.
     */
    public String[] getLatestCompId(String[] compId)
    {
        // Each element is mapped on its own, and null elements stay null.
        String[] ids = new String[compId.length];
        for(int j = 0; j < ids.length; j++)
        {
            ids[j] = getLatestCompId(compId[j]);
        }
        return ids;
    }

    /**
     * If a component Id version is 000, find and return the corresponding latest version component Id. Otherwise return original component Id.
     * 
     * @param compId The component Id
     * @return return latest corresponding version of the input component Id.
     */
    public String getLatestCompId(String compId)
    {
        // Only Ids of at least 23 characters whose characters 20 to 22 are "000" are resolved. Any
        // other Id, including null, comes back unchanged. For example, an Id ending in "000" maps
        // to the cached Id with the same first 20 characters, such as one ending in "004".
        if(compId == null || compId.length() < 23 || !compId.substring(20, 23).equals("000"))
        {
            return compId;
        }
        // An unknown prefix also returns the input unchanged, so a non-null Id never maps to null.
        String id = compIdMap.get(compId.substring(0, 20));
        if(id == null)
        {
            return compId;
        }
        else
        {
            return id;
        }
    }

    /**
     * Find and return the corresponding latest version component Id based on the given accession Id.
     * 
     * @param accId The accession Id of the product. e.g. accId = CCSS_ELARL_GR3_GRDL_127895.
     * @return returns latest corresponding version component Id of the given accession Id.
     */
    public String getLatestCompIdByAccessionId(String accId)
    {
        // Returns null when no latest Id has that accession name.
        return accIdMap.get(accId);
    }
}
