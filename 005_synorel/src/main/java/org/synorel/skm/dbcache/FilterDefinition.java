/*
 * Declares accessors for a filter tied to a component id: three filter-type flags, case and
 * exclusivity flags, and indexed access to attribute values, item ids and selection-rule start and
 * stop positions. Each indexed getter has a matching count method that bounds its index.
 */
package org.synorel.skm.dbcache;

public interface FilterDefinition {

	public boolean isComponentIdEqual(String componentID); 

	public String getComponentId23(); 
	
	
	public boolean getAttributeFilterType (); 
	
	public boolean getItemId11FilterType(); 
	
	public boolean getSelectionRuleFilterType();

	public boolean getIgnoreCase();
	
	public boolean getExclusive();
	
	
	public String getAttributeType(); 
	
	public int getAttributeCount();
	
	public String getAttributeValues(int index);
	
	public String[] getAttributeValues();
	
	
	public String getItemId8Filter(int index);
	
	public int getItemId8Count();
	
	
	
	public int getSelectionRuleCount();
	
	public boolean getSelectionRuleExclusive(int index);
	
	public int getSelectionRuleStartPostion(int index);
	
	public int getSelectionRuleStopPostion(int index);
	
	
}
