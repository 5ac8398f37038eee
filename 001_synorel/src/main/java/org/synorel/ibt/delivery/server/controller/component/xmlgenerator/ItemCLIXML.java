/*
 * ItemXML variant whose result writing is inherited from ItemXML unchanged.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

public class ItemCLIXML extends ItemXML {

	private static final long serialVersionUID = 1414447841182180797L;

}
