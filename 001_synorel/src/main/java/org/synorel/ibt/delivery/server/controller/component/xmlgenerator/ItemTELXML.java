/*
 * ItemXML variant whose result writing is inherited from ItemXML unchanged.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

public class ItemTELXML extends ItemXML {

	private static final long serialVersionUID = 5001945894443819647L;

}
