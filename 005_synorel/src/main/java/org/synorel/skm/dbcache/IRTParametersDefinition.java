package org.synorel.skm.dbcache;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

//
// Any consumer which needs to access IRT parameter information should use this interface.
//
public interface IRTParametersDefinition {
	
	/**
	 * Throws when the item is absent, or when its stored parameters cannot be parsed.
	 */
	public double[] getItemAcessionABCParm(String itemAccessionId8) throws SKM90DataNotFoundException, SKM90DataFormatException;
	
	public String getItemAccessionId8(int index) throws SKM90DataNotFoundException;
	
	public boolean isComponentIdEqual(String componentID);
	
	public String getComponentId23();
}
