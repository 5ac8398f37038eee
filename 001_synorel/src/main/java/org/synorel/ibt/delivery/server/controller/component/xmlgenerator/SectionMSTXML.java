package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

/**
 * Custom extension for MST Tests
 */
public class SectionMSTXML extends SectionXML {

	/**
	 * Behaves exactly as SectionXML; it has no overrides.
	 */
	private static final long serialVersionUID = -81384302269698516L;
     
}
