/*
 * Declares lookups over a component's item table: item ids by index in two forms, the reverse
 * lookup from an id to its sequence number, and component id or name matching. Attribute-value
 * pairs come back as raw Vectors, and a missing item is reported through
 * SKM90DataNotFoundException.
 */
package org.synorel.skm.dbcache;

import java.util.Vector;

import org.synorel.skm.exception.SKM90DataNotFoundException;

//
// Any consumer which needs to access item table information should use this interface.
//
public interface ItemTableDefinition {

	public String getItemId8(int index) throws SKM90DataNotFoundException;
	public String getItemId11(int index) throws SKM90DataNotFoundException;
	public String getComponentId23();
	
	public int getItemSequenceNumber(String itemId8) throws SKM90DataNotFoundException;
	
	public boolean isComponentIdEqual( String cid23 );
	public boolean isComponentNameEqual( String cName );

	public Vector getAttrValuePairs();
	public Vector getItemAttrValuePairs(String strItemID) throws SKM90DataNotFoundException;

}
