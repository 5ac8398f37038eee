/*
 * Contract for components that carry help screens and a help-suppression setting on top of the
 * help overrides of HelpIF. Screens follow a has, get and add pattern, while suppression holds a
 * single value.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;

public interface HelpExtensionIF extends HelpIF{

	public boolean hasHelpScreen();
	public HelpScreenData [] getHelpScreen();
	public void addHelpScreen(HelpScreenData helpScreen);
	
	public boolean hasHelpSuppress();
	public HelpSuppressedData getHelpSuppress();
}
