/*
 * Start, content and end output calls; the section, test set and test implementations build
 * missing result data in start, so start comes first.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.controller.component.testdelivery.InitialResultIF;

public interface WriteResultIF extends InitialResultIF {

	public void generateCompXMLStart();
	
	public void generateCompXMLContent();

	public void generateCompXMLEnd();
}
