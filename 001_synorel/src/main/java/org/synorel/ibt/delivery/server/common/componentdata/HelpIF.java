/*
 * Contract for components that carry help lookup overrides. They are read back as an array, added
 * one at a time or replaced from an ArrayList.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;

public interface HelpIF {

	public boolean hasHelpOverride();

	public HelpLookupData [] getHelpOverride();
	
	public void addHelpOverride(HelpLookupData helpOverride);
	
	public void setHelpOverride(ArrayList<HelpLookupData> helpOverrides);
}
