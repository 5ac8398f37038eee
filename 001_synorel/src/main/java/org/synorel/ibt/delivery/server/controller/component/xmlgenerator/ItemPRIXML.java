/*
 * ItemXML variant whose result writing is inherited from ItemXML unchanged.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

public class ItemPRIXML extends ItemXML {

	private static final long serialVersionUID = 3208483678288742633L;

}
