package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.synorel.mst.cache.AdminControlDef;

/**
 * Cache used for administrator control definitions
 * 
 */
public class AdminControlDefCache implements Cacheable {

	private static final long serialVersionUID = 4223174722887854318L; 
	
	private List<AdminControlDef> acdList;

	public AdminControlDefCache() {
		acdList = new ArrayList<AdminControlDef>();
	}

	/**
	 * Add the admin control definition to the list
	 * @param acd the AdminControlDef object
	 */
	public void addACD(AdminControlDef acd) {
		acdList.add(acd);
	}

	/**
	 * Get the list of AdminControlDef objects
	 * @return list of AdminControlDef objects
	 */
	public List<AdminControlDef> getACDList() {
		return acdList;
	}

    /**
     * Get the identifier String for this cached object. This string may appear in log and display messages.
     * @return a String containing the identifier
     */
    public String getIdentifier() {
        return "ADMIN_CONTROL_DEFINITION";
    }

    /**
     * Is the specified Cache loaded or not.  Always returns true.
     * @return true
     */
    public boolean isLoaded() {
        return true;
    }

    /**
     * Get the timestamp value when the object was loaded into cache
     * @return a Timestamp object, or null if it was never loaded
     */
    public Timestamp getLoadTimestamp() {
		// The newest loaded timestamp across all definitions is returned. An empty list, or one
		// whose timestamps are all 0 or less, gives null.
		long time = 0;
		for (AdminControlDef acd : acdList) {
			if (acd.getLoadedTimestamp() > time) {
				time = acd.getLoadedTimestamp();
			}
		}
		if (time == 0) {
			return null;
		} else {
			return new Timestamp(time);
		}
    }

    /**
     * Get the status message for monitoring console
     * @return status message
     */
    public String getStatusMessage() {
		if (acdList.size() > 0) {
			return "Loaded";
		} else {
			return "Loaded/No Data";
		}
    }

}
