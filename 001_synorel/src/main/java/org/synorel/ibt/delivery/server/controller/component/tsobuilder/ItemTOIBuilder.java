package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

/**
 * 
 * ItemTOIBuilder is the class that implements the builder pattern. It builds test
 * state object at the item level for the delivery engine.
 *
 */
public class ItemTOIBuilder extends ItemBuilder {

	/**
	 * Serialization version of this item builder.
	 */
	private static final long serialVersionUID = 2739987879064199867L;

	/**
	 * All behaviour comes from ItemBuilder.
	 */
	public ItemTOIBuilder() {
		super();
	}
	
}
