/*
 * ItemXML variant whose result writing is inherited from ItemXML unchanged.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

public class ItemTOIXML extends ItemXML {

	private static final long serialVersionUID = 1995389755316349629L;

}
