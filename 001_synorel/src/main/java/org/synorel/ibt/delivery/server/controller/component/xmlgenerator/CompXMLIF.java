package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * CompXMLIF is the interface that represents the abstract definition of the
 * xml generator component
 * 
 * @see CompBase
 */
public interface CompXMLIF extends CompIF {

	/**
	 * The component completed process - called at the completion of a component
	 * routine
	 * 
	 * @param candidateManagerProcessData
	 */
	public void compCompleted(DataBundleIF candidateManagerProcessData);

	/**
	 * Generate results for a section, item set or item based on input state
	 */
	public void generateXMLResults();
}
