package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.synorel.mst.cache.AdminControlDef;

/**
 * This object holds the loaded administrative control definitions.
 * 
 */
public class AdminControlDefCache implements Cacheable
{
	/** Serial version UID */
    private static final long serialVersionUID = 4223174722887854318L;

    /** List of administrative control definitions */
    private List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();

    /**
     * Add an administrative control definition to the list.
     * 
     * @param acd - Administrative control definition
     */
    public void addACD(AdminControlDef acd)
    {
        // No duplicate check is made; adding the same definition twice stores it twice.
        acdList.add(acd);
    }

    /**
     * Get the list of administrative control definitions.
     * 
     * @return List of administrative control definitions.
     */
    public List<AdminControlDef> getACDList()
    {
        // Returns the live list, so changes made by the caller alter the cache.
        return acdList;
    }

    /* 
     * @see org.synorel.ibt.delivery.server.model.cache.Cacheable#getIdentifier()
     */
    @Override
    public String getIdentifier()
    {
        return "ADMIN_CONTROL_DEFINITION";
    }

    /* 
     * @see org.synorel.ibt.delivery.server.model.cache.Cacheable#isLoaded()
     */
    @Override
    public boolean isLoaded()
    {
    	// Always reports as loaded, even when the list is empty; getStatusMessage tells those two
    	// cases apart.
    	return true;	
    }

    /* 
     * @see org.synorel.ibt.delivery.server.model.cache.Cacheable#getLoadTimestamp()
     */
    @Override
    public Timestamp getLoadTimestamp()
    {
        // Zero stands for no timestamp; a definition with a load time of 0 or less never raises
        // the result.
        long loadTime = 0L;

        // Get the newest load timestamp from the cache objects in the list
        for (AdminControlDef acd : acdList)
        {
            if (acd.getLoadedTimestamp() > loadTime)
                loadTime = acd.getLoadedTimestamp();
        }

        // Null means the list is empty or no definition has a positive load time.
        if (loadTime == 0L)
            return null;
        else
            return new Timestamp(loadTime);
    }

    /* 
     * @see org.synorel.ibt.delivery.server.model.cache.Cacheable#getStatusMessage()
     */
    @Override
    public String getStatusMessage()
    {
        if (acdList.size() > 0)
            return "Loaded";
        else
            return "Loaded/No Data";
    }
}
