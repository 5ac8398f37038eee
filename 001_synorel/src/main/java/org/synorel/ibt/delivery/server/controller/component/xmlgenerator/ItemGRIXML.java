/*
 * ItemXML variant whose result writing is inherited from ItemXML unchanged.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

public class ItemGRIXML extends ItemXML {

	private static final long serialVersionUID = 8665451189165182420L;

}
