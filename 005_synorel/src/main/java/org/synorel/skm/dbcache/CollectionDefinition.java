package org.synorel.skm.dbcache;

//
// Any consumer which needs to access collection information should use this interface.
//
public interface CollectionDefinition {

	public boolean isComponentIdEqual(String componentID);
	
	public String getTestEventTrigger();
	
	public int getFilterComponentCount();
	
	/**
	 * seq runs up to getFilterComponentCount.
	 */
	public FilterDefinition getFilterData(int seq);
	
	
}
