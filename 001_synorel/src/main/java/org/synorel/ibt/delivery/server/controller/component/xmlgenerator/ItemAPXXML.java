/*
 * ItemXML variant whose result writing is inherited from ItemXML unchanged.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

public class ItemAPXXML extends ItemXML {

	private static final long serialVersionUID = -4073515869009718244L;

}
